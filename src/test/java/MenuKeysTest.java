/*
 * The main menu opens on row 1, so UP reaches 0, a second UP wraps to row 6, and DOWN wraps back.
 * The left soft key takes row 2, and after its movie the menu returns on that row, so DOWN and
 * FIRE open Help.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuKeysTest {

    @Test
    public void upAndDownWrapAndTheLeftSoftKeyOrFireTakesTheRow() {
        MenuScreen menu = Game.begin();
        Game.tap(Game.UP);
        assertEquals(0, menu.selectedIndex);
        Game.tap(Game.UP);
        assertEquals(6, menu.selectedIndex);
        Game.tap(Game.DOWN);
        assertEquals(0, menu.selectedIndex);
        Game.tap(Game.DOWN);
        Game.tap(Game.DOWN);

        Game.tap(Game.SOFT_LEFT);
        Game.movie(10);
        Game.tap(Game.FIRE);
        menu = Game.menu();
        assertEquals("the menu comes back on the row taken", "高分榜", menu.lines[menu.selectedIndex]);

        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.titled("帮助");
    }
}

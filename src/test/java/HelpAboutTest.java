/*
 * Opens Help and About from the main menu. Help's first line must begin text 38 of Strings.texts,
 * and Help has more lines than fit, so DOWN and UP move the first visible line by one. The right
 * soft key returns to the menu from both screens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {

    @Test
    public void helpAndAboutShowTheirTextsScrollAndGoBack() {
        Game.begin();
        Game.choose("Help");
        MenuScreen help = Game.titled("帮助");
        assertTrue(Strings.texts[38].startsWith(help.lines[0]));
        assertTrue(help.lineCount > help.visibleRows);
        Game.tap(Game.DOWN);
        assertEquals(1, help.firstVisible);
        Game.tap(Game.UP);
        assertEquals(0, help.firstVisible);
        Game.tap(Game.SOFT_RIGHT);
        Game.menu();

        Game.choose("About");
        MenuScreen about = Game.titled("关于");
        assertEquals("提供商:示例软件公司", about.lines[0]);
        Game.tap(Game.SOFT_RIGHT);
        Game.menu();
    }
}

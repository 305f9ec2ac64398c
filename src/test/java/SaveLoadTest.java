/*
 * Saves after two steps on level 1, takes two more steps, then loads. Level, position, tiles,
 * inventory, score, lives, gold, enemies and the wanderer's box must all come back as saved. It
 * then saves while the pit has left the player at 0 hp and loads again; the lost-life spirit
 * returns and the player still rises to 30 health.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SaveLoadTest {

    @Test
    public void saveGameStoresThePlayAndLoadGameRestoresIt() {
        Game.begin();
        // Before any save, the menu has no Load Game row.
        assertFalse("no Load row without a save", Game.rows().contains("Load Game"));
        Game.play("New Game", 1);
        Game.step(Game.RIGHT);
        Game.step(Game.RIGHT);
        save();
        assertNotNull(Game.record("S"));

        Game.step(Game.RIGHT);
        Game.step(Game.RIGHT);
        load();
        assertEquals(1, GameEngine.levelIndex);
        // Two steps from 180 put the player at 220, column 11, with the chest and swords taken.
        // Inventory holds 2 swords and 1 chest, score is 50, and the bomb's tile at column 12 is
        // still 6.
        assertEquals(220, Actor.player.posX);
        assertEquals(100, Actor.player.posY);
        assertEquals(15, Game.tile(11, 11));
        assertEquals(6, Game.tile(12, 11));
        assertArrayEquals(new int[] {0, 2, 1, 0, 1}, Actor.inventory);
        assertEquals(50, Actor.score);
        assertEquals(3, GameEngine.startHealth);
        assertEquals(0, GameEngine.gold);
        for (int type = 0; type < 4; type++) {
            assertNotNull("enemy " + type, Game.actor(type));
        }
        Actor wanderer = Game.actor(2);
        assertEquals("the wanderer's box", "280,40,320,40", Game.get(Actor.class, wanderer, "minX") + ","
                + Game.get(Actor.class, wanderer, "minY") + "," + Game.get(Actor.class, wanderer, "maxX") + ","
                + Game.get(Actor.class, wanderer, "maxY"));

        Game.waitFor("play", () -> Actor.title == null);
        Game.press(Game.RIGHT);
        Game.waitFor("the pit", () -> Actor.player.posY == 120);
        Game.release(Game.RIGHT);
        // Saving while hp is 0 stores a player in the middle of dying.
        Game.waitFor("a fatal hit", () -> Actor.player.hp == 0);
        save();
        load();
        assertNotNull("the spirit of the lost life is back", Game.actor(8));
        Game.waitFor("the player to rise", () -> Actor.player.hp == 30);
    }

    private static void save() {
        Game.tap(Game.SOFT_LEFT);
        Game.choose("Save Game");
        // Saving returns to play by itself behind the Game Saved title, and both waits make the
        // next steps start once play is back.
        Game.waitFor("Game Saved", () -> "Game Saved".equals(Actor.title));
        Game.waitFor("play", () -> Actor.title == null);
    }

    private static void load() {
        Game.tap(Game.SOFT_LEFT);
        Game.choose("Load Game");
        Game.waitFor("Game Loaded", () -> "Game Loaded".equals(Actor.title));
    }
}

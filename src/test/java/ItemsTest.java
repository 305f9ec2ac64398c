/*
 * Tours level 1's five item counters in Actor.inventory, whose index order the steps fix: 0
 * elixir, 1 swords, 2 bombs, 3 picks, 4 chests. The player walks over the items to collect them
 * and fires a bomb through the selector. It then uses a sword with key 5, and uses the elixir and
 * a pick with key 3 after moving the selection with key 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest {

    @Test
    public void itemsAreCollectedChosenAndUsed() {
        Game.begin();
        Game.play("New Game", 1);
        int[] items = Actor.inventory;
        assertArrayEquals(new int[] {0, 0, 1, 0, 0}, items);
        // Each step right lands on the next item: the chest first, worth 50 score, then swords,
        // bomb, pick and elixir. A taken chest or elixir leaves tile 15 behind.
        Game.step(Game.RIGHT);
        assertEquals("chest", 1, items[4]);
        assertEquals(50, Actor.score);
        assertEquals(15, Game.tile(10, 11));
        Game.step(Game.RIGHT);
        assertEquals("swords", 2, items[1]);
        Game.step(Game.RIGHT);
        assertEquals("bomb", 2, items[2]);
        Game.step(Game.RIGHT);
        assertEquals("pick", 1, items[3]);
        Game.step(Game.RIGHT);
        assertEquals("elixir", 1, items[0]);
        assertEquals(15, Game.tile(14, 11));

        Game.walkTo(19);
        Actor pitEnemy = Game.actor(3);
        // Key 1 moves the selection held in speedMode to 2, the bomb's index, and shows the
        // selector; FIRE then uses the bomb and hides the selector.
        Game.tap(49);
        assertEquals(2, GameEngine.speedMode);
        assertTrue(selector());
        Game.tap(Game.FIRE);
        assertTrue("FIRE hides the selector", !selector());
        // The blast changes the two tiles below the player and the two at column 21, brings the
        // type 3 enemy to 0 hp or less, and costs one bomb. With the floor gone, the player falls
        // to posY 170.
        Game.waitFor("the blast", () -> Game.tile(19, 12) == 15);
        Game.still();
        assertEquals(15, Game.tile(19, 13));
        assertEquals(14, Game.tile(21, 12));
        assertEquals(14, Game.tile(21, 13));
        assertTrue(pitEnemy.hp <= 0);
        assertEquals(1, items[2]);
        assertEquals("fell through the broken floor", 170, Actor.player.posY);

        Game.walkTo(4);
        Game.climb(Game.UP, 100);
        Game.walkTo(7);
        Game.climb(Game.UP, 40);
        Actor wanderer = Game.actor(2);
        Game.tap(53);
        // Key 5 spends a sword, and the wanderer drops to 1 hp.
        Game.waitFor("the sword to hit", () -> wanderer.hp == 1);
        assertEquals(1, items[1]);

        // Walking into the wanderer takes health below the full 30, so the elixir has something to
        // restore.
        Game.press(Game.RIGHT);
        Game.waitFor("a touch", () -> Actor.player.hp < 30);
        Game.release(Game.RIGHT);
        Game.still();
        Game.walkTo(9);
        Game.tap(49);
        Game.tap(49);
        Game.tap(49);
        // Three more presses of key 1 bring the selection to 0, the elixir, and key 3 uses the
        // selected item.
        assertEquals(0, GameEngine.speedMode);
        Game.tap(51);
        Game.waitFor("the elixir", () -> Actor.player.hp == 30);
        assertEquals(0, items[0]);

        Game.tap(49);
        Game.tap(49);
        // After two more presses, key 3 uses the pick, which digs out tile 8,6.
        Game.tap(51);
        Game.waitFor("the dig", () -> Game.tile(8, 6) == 15);
        assertEquals(0, items[3]);
    }

    private static boolean selector() {
        // showSelector is a private static flag of GameEngine.
        return (Boolean) Game.get(GameEngine.class, null, "showSelector");
    }
}

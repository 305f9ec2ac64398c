/*
 * Sets the score and chest count just before level 1's first chest and steps onto it, then reads
 * the footer and inventory. 950 plus the chest's 50 ends at 1000 and adds three bombs to the one
 * held. 1950 plus 50 ends at 2000 and gives a pick instead.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChestSetTest {

    @Test
    public void aSetOfTwentyChestsGivesThreeBombsOrAPickWhenItEndsAtTwoThousand() {
        Game.begin();
        Game.play("New Game", 1);
        twentiethChest(950);
        assertEquals("3 BOMBS", Actor.footer);
        assertEquals(4, Actor.inventory[2]);
        assertEquals(0, Actor.inventory[3]);
        assertEquals(0, Actor.inventory[4]);

        Game.waitFor("play", () -> Actor.title == null);
        Game.tap(Game.SOFT_LEFT);
        Game.play("Restart Level", 1);
        twentiethChest(1950);
        assertEquals("a PICK", Actor.footer);
        assertEquals(1, Actor.inventory[2]);
        assertEquals(1, Actor.inventory[3]);
    }

    /** Walks onto the level's first chest as the twentieth of a set, with the score before it. */
    private static void twentiethChest(int score) {
        Actor.score = score;
        // Nineteen chests already counted make the next one the twentieth; after it the count is
        // back at 0.
        Actor.inventory[4] = 19;
        Game.step(Game.RIGHT);
    }
}

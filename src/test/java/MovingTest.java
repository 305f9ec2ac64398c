/*
 * Moves the player over level 1 and checks each position. Key 4 walks left and key 6 right, and a
 * press in a new direction first only turns. UP, 8 and 2 climb, stairs move a column and a row
 * together, and a hole drops the player to the floor below. Columns are 20 pixels wide and rows
 * 10, so posX 180 is column 9.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MovingTest {

    @Test
    public void keysWalkTurnClimbAndTakeStairsAndThePlayerFallsWhereThereIsNoGround() {
        Game.begin();
        Game.play("New Game", 1);
        Game.step(Game.LEFT);
        // Facing is 1 after LEFT and 0 after key 6.
        assertEquals("a new direction only turns", 1, Actor.facing);
        assertEquals(180, Actor.player.posX);
        Game.step(52);
        assertEquals(160, Actor.player.posX);
        Game.step(54);
        assertEquals(0, Actor.facing);
        Game.step(Game.RIGHT);
        assertEquals(180, Actor.player.posX);

        Game.walkTo(7);
        Game.climb(Game.UP, 40);
        Game.step(Game.LEFT);
        assertEquals("stairs up", 120, Actor.player.posX);
        assertEquals(30, Actor.player.posY);
        // The first key 6 only turns right; the second takes the stairs down to column 7, row 40.
        Game.step(54);
        Game.step(54);
        assertEquals("stairs down", 140, Actor.player.posX);
        assertEquals(40, Actor.player.posY);
        Game.climb(56, 100);

        Game.walkTo(3);
        // Key 4 at column 3 steps over the hole, and the player lands at column 2 on row 170.
        Game.step(52);
        assertEquals("fell through the hole", 40, Actor.player.posX);
        assertEquals(170, Actor.player.posY);
        Game.walkTo(6);
        assertEquals("stairs up to the right", 160, Actor.player.posY);
        Game.walkTo(8);
        assertEquals(170, Actor.player.posY);
        Game.walkTo(6);
        assertEquals(160, Actor.player.posY);
        Game.walkTo(4);
        assertEquals("stairs down to the left", 170, Actor.player.posY);
        Game.climb(50, 100);
        Game.climb(Game.DOWN, 170);
    }
}

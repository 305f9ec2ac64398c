/*
 * Walks right into the pit on level 1. The first touch leaves startHealth at 2, the type 8 spirit
 * appears, and the player rises with 30 health. Once the lives are gone, movie 7 shows. The right
 * soft key then restarts with 3 lives and 0 gold, while FIRE goes to movie 10 and keeps the gold
 * as the best.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LivesTest {

    @Test
    public void touchesCostHealthThenLivesAndTheLostScreenRestartsOrShowsTheScores() {
        Game.begin();
        Game.play("New Game", 1);
        intoThePit();
        Game.waitFor("a touch", () -> Actor.player.hp < 30);
        Game.waitFor("the spirit of a lost life", () -> Game.actor(8) != null);
        assertEquals(2, GameEngine.startHealth);
        Game.waitFor("the player to rise", () -> Actor.player.hp == 30);
        // Up to 120 seconds, since the remaining lives are lost one after another.
        Game.movie(7, 120);

        Game.tap(Game.SOFT_RIGHT);
        Game.waitFor("the level to restart", () -> GameEngine.running && GameEngine.pendingAction == 0 && Actor.player.posX == 180);
        assertEquals(3, GameEngine.startHealth);
        assertEquals(0, GameEngine.gold);

        Game.waitFor("play", () -> Actor.title == null);
        intoThePit();
        Game.movie(7, 120);
        int gold = GameEngine.gold;
        assertTrue(gold > 0);
        Game.tap(Game.FIRE);
        Game.movie(10);
        assertEquals("the best gold is kept", gold, Game.storedBest());
    }

    private static void intoThePit() {
        Game.press(Game.RIGHT);
        Game.waitFor("the pit", () -> Actor.player.posY == 120);
        Game.release(Game.RIGHT);
    }
}

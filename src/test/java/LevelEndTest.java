/*
 * Finishes all five levels by walking onto the armour and checks what each end brings. Movie 11
 * counts a time bonus into gold while the music is stopped, and FIRE starts the next level. After
 * the fifth level, movies 6 and 13 lead to a menu with no Continue row. The bonus is a third of
 * the seconds left of a 1000-second par.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class LevelEndTest {

    @Test
    public void armourEndsEachLevelWithItsBonusAndTheFifthLeadsToTheWonScreenAndTheMenu() throws Exception {
        Game.begin();
        Game.play("New Game", 1);
        Game.press(Game.LEFT);
        Game.waitFor("the armour", () -> "Level Passed".equals(Actor.title));
        Game.release(Game.LEFT);
        Game.movie(11);
        assertNotEquals("the music stops", Player.STARTED, MusicPlayer.player.getState());
        int seconds = (Integer) Game.get(GameEngine.class, null, "elapsedSeconds");
        counted();
        // With elapsedSeconds at 100, the bonus is (1000 - 100) / 3 = 300 gold, and integer
        // division drops any remainder. Gold starts at 0, so after level 1 it equals the bonus.
        assertEquals("a third of the par time left", (1000 - seconds) / 3, GameEngine.gold);
        Game.tap(Game.FIRE);

        Game.playing(2);
        Field start = GameEngine.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Moving startTime 1600 seconds back makes the elapsed time exceed the par, so finishing
        // level 2 adds nothing to gold.
        start.setLong(null, System.currentTimeMillis() - 1600 * 1000L);
        int gold = GameEngine.gold;
        finish(3);
        assertEquals("no time bonus past the par time", gold, GameEngine.gold);
        finish(4);
        finish(5);
        finish(6);

        Game.movie(6);
        Game.tap(Game.FIRE);
        Game.movie(13);
        Game.tap(Game.FIRE);
        Game.menu();
        assertFalse(Game.rows().contains("Continue"));
    }

    private static void finish(int next) {
        Game.press(Game.RIGHT);
        Game.waitFor("the armour", () -> "Level Passed".equals(Actor.title));
        Game.release(Game.RIGHT);
        Game.movie(11);
        counted();
        Game.tap(Game.FIRE);
        // Level 5 has no next level, so the caller goes on to the won movies instead of waiting
        // for play.
        if (next <= 5) {
            Game.playing(next);
        }
    }

    private static void counted() {
        // The count is done only when both CartoonCanvas counters are at 0 and the movie's step
        // has passed 10.
        Game.waitFor("the bonus to be counted", () -> CartoonCanvas.remainingBonus == 0 && CartoonCanvas.pendingScore == 0
                && ((CartoonCanvas) Game.screen()).step > 10);
    }
}

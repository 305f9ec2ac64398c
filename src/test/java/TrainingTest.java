/*
 * During the Training demo keys are ignored, so key 1 leaves speedMode at 1, and the script moves
 * the player until scriptIndex passes scriptKeys. The test then climbs to row 70 at column 12 and
 * goes right onto the end tile. That shows Complete over Training and leads to level 1 with 0
 * gold, 0 score and 3 lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrainingTest {

    @Test
    public void theDemoPlaysAloneThenTheEndTileCompletesTrainingAndLevelOneFollows() {
        Game.begin();
        Game.play("Training", 0);
        int startX = Actor.player.posX;
        Game.tap(49);
        assertEquals("keys are ignored during the demo", 1, GameEngine.speedMode);
        Game.waitFor("the demo to move the player", () -> Actor.player.posX != startX);
        // Allows up to 400 seconds for the whole script to play.
        Game.waitFor("the demo's end", 400, () -> GameEngine.scriptIndex >= GameEngine.scriptKeys.length);
        Game.still();

        Game.walkTo(12);
        Game.climb(Game.UP, 70);
        Game.press(Game.RIGHT);
        Game.waitFor("the end tile", () -> "Complete".equals(Actor.title));
        Game.release(Game.RIGHT);
        assertEquals("Training", Actor.subtitle);

        Game.waitFor("level 1", () -> GameEngine.levelIndex == 1 && "Adventure 1".equals(Actor.title));
        assertEquals(0, GameEngine.gold);
        assertEquals(0, Actor.score);
        assertEquals(3, GameEngine.startHealth);
    }
}

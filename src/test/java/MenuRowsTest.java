/*
 * Pausing with the left soft key shows rows that follow the game. During training, Continue and
 * Restart Level come above the main rows, and during level 1 Save Game is added as well. Restart
 * Level puts training back to its start, and Continue returns to level 1.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MenuRowsTest {

    @Test
    public void rowsFollowTheGameStateAndEachRowKeepsItsCommand() {
        Game.begin();
        Game.play("Training", 0);
        // Pausing only after 20 demo frames lets the restart check below tell a fresh start from
        // the paused demo by frameCounter under 10.
        Game.waitFor("the demo", () -> GameEngine.frameCounter > 20);
        Game.tap(Game.SOFT_LEFT);
        assertEquals("no Save Game in training", Arrays.asList("Continue", "Restart Level", "New Game", "Training", "高分榜",
                "Help", "设置", "About", "Exit"), Game.rows());
        Game.choose("About");
        Game.titled("关于");
        Game.tap(Game.SOFT_RIGHT);
        Game.choose("Restart Level");
        Game.waitFor("training from its start", () -> GameEngine.running && GameEngine.pendingAction == 0
                && GameEngine.levelIndex == 0 && GameEngine.frameCounter < 10);

        Game.tap(Game.SOFT_LEFT);
        Game.play("New Game", 1);
        Game.tap(Game.SOFT_LEFT);
        assertEquals(Arrays.asList("Continue", "Restart Level", "New Game", "Training", "Save Game", "高分榜", "Help", "设置",
                "About", "Exit"), Game.rows());
        Game.choose("Continue");
        Game.waitFor("play", () -> Game.screen() == DungeonCprs.gameCanvas && GameEngine.running);
        assertEquals(1, GameEngine.levelIndex);
    }
}

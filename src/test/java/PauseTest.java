/*
 * The left soft key pauses level 1 with Continue and Restart Level at the top and the music out of
 * STARTED. Continue keeps the state, with the player at 200 and the chest taken. Restart Level
 * after a lost life brings back 3 lives, 0 gold, the start at 180 and chest tile 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {

    @Test
    public void theLeftSoftKeyPausesAndContinueOrRestartLevelGoesBack() {
        Game.begin();
        Game.play("New Game", 1);
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
        // One step right takes the chest at column 10, so that tile shows whether the state was
        // kept or reset.
        Game.step(Game.RIGHT);

        Game.tap(Game.SOFT_LEFT);
        assertEquals("Continue", Game.menu().lines[0]);
        assertEquals("Restart Level", Game.menu().lines[1]);
        assertNotEquals("the music stops", Player.STARTED, MusicPlayer.player.getState());
        Game.choose("Continue");
        Game.waitFor("play", () -> Game.screen() == DungeonCprs.gameCanvas && GameEngine.running);
        assertEquals(200, Actor.player.posX);
        assertEquals(15, Game.tile(10, 11));

        Game.press(Game.RIGHT);
        // Holding RIGHT runs into the pit and costs a life, which Restart Level must give back.
        Game.waitFor("a lost life", () -> GameEngine.startHealth == 2);
        Game.release(Game.RIGHT);
        Game.tap(Game.SOFT_LEFT);
        Game.choose("Restart Level");
        Game.waitFor("the restarted level", () -> GameEngine.running && GameEngine.pendingAction == 0 && Actor.player.posX == 180);
        assertEquals(3, GameEngine.startHealth);
        assertEquals(0, GameEngine.gold);
        assertEquals("the chest is back", 2, Game.tile(10, 11));
    }
}

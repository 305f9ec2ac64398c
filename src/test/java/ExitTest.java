/*
 * Chooses Exit from the main menu while there is no high-score record, and checks that the thanks
 * text shows and a best gold of 0 is stored. It then checks that the right soft key ends the
 * MIDlet, which shows as MicroEmulator dropping its MIDlet context.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void theExitRowThanksKeepsTheBestGoldAndTheRightSoftKeyEndsTheMidlet() {
        MenuScreen menu = Game.begin();
        assertNull(Game.record("B"));
        Game.choose("Exit");
        assertTrue(menu.thanksShown);
        assertEquals(0, Game.storedBest());

        assertNotNull(MIDletBridge.getMIDletContext(DungeonCprs.instance));
        Game.tap(Game.SOFT_RIGHT);
        Game.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(DungeonCprs.instance) == null);
    }
}

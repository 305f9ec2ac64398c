/*
 * An unpaid launch shows nothing and has no overlay. Once the trial class's paid flag is set,
 * startApp goes through loading movie 12 to the main menu. Its seven rows leave out Continue and
 * the save rows, and its choice starts on Training.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.fourthpass.billing.midp.TrialOnLaunches;

public class StartTest {

    @Test
    public void unpaidStartStaysAtTheTrialCheckAndBehindItTheLoadingScreensLeadToTheMenu() throws Exception {
        Game.launch();
        assertNull("an unpaid start shows nothing", Game.screen());
        assertNull(DungeonCprs.overlay);

        TrialOnLaunches.paid = true;
        DungeonCprs.instance.startApp();
        Game.movie(12);
        MenuScreen menu = Game.menu();
        assertEquals(Arrays.asList("New Game", "Training", "高分榜", "Help", "设置", "About", "Exit"), Game.rows());
        assertEquals("Training", menu.lines[menu.selectedIndex]);
    }
}

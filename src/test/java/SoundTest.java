/*
 * Opens the 设置 screen, a SoundMenu. Key 4 and LEFT choose off, RIGHT and key 6 choose on, and the
 * chosen label is painted red. Taking the choice writes it as the first byte of the skyland store:
 * 0 for off, 1 for on. Play follows it: with off the music never reaches STARTED. Turning it on
 * from the pause menu starts a new player and closes the old one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void theSoundScreenStoresTheChoiceThatPlayFollows() {
        Game.begin();
        Game.choose("设置");
        SoundMenu sound = screen();
        assertTrue("the stored choice", sound.onSelected);
        // The on label starts at x 118 and off at x 44, both checked in the band at y 90.
        assertTrue("the chosen setting is drawn red", red(sound, 118));
        Game.tap(52);
        assertTrue(sound.offSelected);
        Game.tap(Game.RIGHT);
        assertTrue(sound.onSelected);
        Game.tap(Game.LEFT);
        assertTrue(sound.offSelected);
        assertTrue(red(sound, 44));
        assertFalse(red(sound, 118));
        // FIRE takes the choice and returns to the menu; from the pause, the left soft key does
        // the same.
        Game.tap(Game.FIRE);
        Game.menu();
        assertEquals(0, Game.record("skyland")[0]);
        Game.play("New Game", 1);
        assertNotEquals("no music", Player.STARTED, MusicPlayer.player.getState());

        Game.tap(Game.SOFT_LEFT);
        Game.choose("设置");
        screen();
        Game.tap(54);
        Game.tap(Game.SOFT_LEFT);
        Game.menu();
        assertEquals(1, Game.record("skyland")[0]);
        // Kept before Continue so its state can be checked after play has replaced it.
        Player replaced = MusicPlayer.player;
        Game.choose("Continue");
        Game.waitFor("play", () -> GameEngine.running);
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
        assertEquals("the replaced player is closed", Player.CLOSED, replaced.getState());
    }

    private static SoundMenu screen() {
        Game.waitFor("the sound screen", () -> Game.screen() instanceof SoundMenu);
        return (SoundMenu) Game.screen();
    }

    /** Paints the screen and looks for red in the label that starts at x. */
    private static boolean red(SoundMenu sound, int x) {
        // paint draws the whole menu into an off-screen 178 by 210 image whose pixels can be read
        // back.
        Image image = Image.createImage(178, 210);
        sound.paint(image.getGraphics());
        int[] pixels = new int[20 * 20];
        // Reads the 20 by 20 block at x, 90, with rows packed 20 wide.
        image.getRGB(pixels, 0, 20, x, 90, 20, 20);
        for (int pixel : pixels) {
            // pixel >> 16 & 0xff is the red byte of the packed ARGB value; above 0x80 counts as
            // red, whatever green and blue are.
            if ((pixel >> 16 & 0xff) > 0x80) {
                return true;
            }
        }
        return false;
    }
}

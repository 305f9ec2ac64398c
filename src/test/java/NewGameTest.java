/*
 * Starts a new game and checks level 1's opening: the Adventure 1 title, the player at 180,100,
 * enemies of types 0 to 3, and a type 11 speech box once the title goes. It then reads the 178 by
 * 20 HUD image for the item icon's colour, dark text in the count and gold areas, and a full
 * health bar up to its white end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameStartsLevelOneWithItsTitleSpeechAndHud() {
        Game.begin();
        Game.choose("New Game");
        Game.waitFor("the level title", () -> "Adventure 1".equals(Actor.title));
        assertEquals(1, GameEngine.levelIndex);
        assertEquals(180, Actor.player.posX);
        assertEquals(100, Actor.player.posY);
        for (int type = 0; type < 4; type++) {
            assertNotNull("enemy " + type, Game.actor(type));
        }
        Game.waitFor("the first speech box", () -> Actor.title == null && Game.actor(11) != null);

        Game.waitFor("the HUD", () -> !GameEngine.needsRedraw);
        Image hud = (Image) Game.get(GameEngine.class, null, "hudImage");
        // With a scan length of 178, rows follow one another, so pixel x,y is at y * 178 + x;
        // pixel 5,10 is entry 1785.
        int[] pixels = new int[178 * 20];
        hud.getRGB(pixels, 0, 178, 0, 0, 178, 20);
        // & 0xffffff drops the alpha byte so only the RGB value is compared.
        assertEquals("item icon", 0xffd000, pixels[10 * 178 + 5] & 0xffffff);
        assertTrue("item count", dark(pixels, 11, 40));
        assertTrue("gold", dark(pixels, 42, 80));
        assertEquals("health, full", 0x404040, pixels[9 * 178 + 168] & 0xffffff);
        assertEquals("health bar end", 0xffffff, pixels[9 * 178 + 169] & 0xffffff);
    }

    private static boolean dark(int[] pixels, int from, int to) {
        for (int y = 0; y < 20; y++) {
            for (int x = from; x < to; x++) {
                // The comparison is on the packed value, so red decides first: 0x2fffff counts as
                // dark.
                if ((pixels[y * 178 + x] & 0xffffff) < 0x303030) {
                    return true;
                }
            }
        }
        return false;
    }
}

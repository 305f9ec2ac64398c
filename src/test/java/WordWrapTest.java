/*
 * Gives MenuScreen.setText three texts and checks the lines against a width of canvasWidth minus
 * 8. Words break only at spaces, the joined lines give back the text, and a newline starts a line.
 * A long run of wide characters is cut by width, and a comma stays with the character before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WordWrapTest {

    @Test
    public void wordsWrapAtSpacesAndLongLinesWithoutSpacesAreCutByWidth() {
        Game.begin();
        MenuScreen screen = new MenuScreen("t", 0, 0, 0, 0, false, null);
        int limit = screen.canvasWidth - 8;
        String words = "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu";
        screen.setText(words + "\nnu");
        // Joining all lines but the last gives the words back, so breaking spaces stay in the
        // lines, at their ends, since no line may start with one.
        assertEquals(words, String.join("", java.util.Arrays.copyOf(screen.lines, screen.lineCount - 1)));
        assertEquals("nu", screen.lines[screen.lineCount - 1]);
        assertTrue(screen.lineCount > 2);
        for (String line : screen.lines) {
            assertTrue(line, screen.itemFont.stringWidth(line.trim()) <= limit && !line.startsWith(" "));
        }

        String wide = "中".repeat(60);
        screen.setText(wide);
        int cut = screen.lines[0].length();
        assertEquals(wide, String.join("", screen.lines));
        assertTrue(screen.lineCount > 1 && screen.itemFont.stringWidth(screen.lines[0]) <= limit);

        screen.setText(wide.substring(0, cut) + "，" + wide.substring(cut));
        assertEquals("a comma does not open a line", "中，", screen.lines[1].substring(0, 2));
    }
}

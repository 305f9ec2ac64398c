/*
 * Opens the high-score movie 10 three times. With no record the best is 0, and after a record of
 * 120 is added it shows 120. Leaving with FIRE stores the current gold only when it beats the
 * stored best, so 80 leaves 120 and 200 replaces it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void theHighScoreRowShowsTheBestGoldWhichOnlyRises() throws Exception {
        Game.begin();
        Game.choose("高分榜");
        Game.movie(10);
        assertEquals("no record yet", 0, best());
        Game.tap(Game.FIRE);
        Game.menu();

        RecordStore store = RecordStore.openRecordStore("B", true);
        // A version byte 1, then 120 as a big-endian int, which is the layout storedBest reads.
        byte[] record = {1, 0, 0, 0, 120};
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        Game.choose("高分榜");
        Game.movie(10);
        assertEquals(120, best());

        GameEngine.gold = 80;
        Game.tap(Game.FIRE);
        Game.menu();
        assertEquals("a lower gold leaves the best", 120, Game.storedBest());
        Game.choose("高分榜");
        Game.movie(10);
        GameEngine.gold = 200;
        Game.tap(Game.FIRE);
        Game.menu();
        assertEquals(200, Game.storedBest());
    }

    private static int best() {
        // highScores is a private static array in CartoonCanvas; entry 0 is the best shown.
        return ((int[]) Game.get(CartoonCanvas.class, null, "highScores"))[0];
    }
}

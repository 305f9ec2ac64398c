/*
 * Runs the game loop on its own thread. Each pass applies a queued pendingAction (save, load, new
 * game, start or restart a level), updates the actors, replays scripted keys on level 0 and
 * repaints. Level data is read once in the constructor from a resource into levelData and split
 * into six blocks through levelOffsets. Each level's map is copied from its block into Actor.map.
 * The map is drawn through two cached 10 by 21 tile buffers that renderViewport reuses while the
 * scroll origin stays the same. Game state lives in static fields shared with Actor and
 * DungeonCprs, and RecordStore "S" holds a single save record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameEngine extends FullCanvas implements Runnable {

    /**
     * Top-left pixel of the map area shown on screen, set by drawFrame from the player position
     * and clamped to the map.
     */
    public static int scrollX;
    public static int scrollY;
    public static int itemCount;
    public static int enemyCount;
    /**
     * Index of the inventory slot and icon frame shown in the HUD; key 1 cycles it through 0-3.
     */
    public static int speedMode;
    public static int startHealth;
    public static int gold;
    public static int levelIndex;
    public static boolean gameReady;
    public static boolean hasSave;
    public static boolean needsRedraw;
    /**
     * maxLives and experience hold startHealth and gold as they were when the current level
     * started (copied by startLevel), so reloadLevel can restore them.
     */
    public static int maxLives;
    public static int experience;
    /**
     * running is cleared while the canvas is hidden or after a finished level; stopped ends the
     * run loop.
     */
    public static boolean running;
    public static boolean stopped;
    public static Thread engineThread;
    private static boolean showSelector;
    /**
     * Whole seconds since startTime, updated each frame unless an alert is shown; calculateReward
     * compares it with the level's par time.
     */
    private static int elapsedSeconds;
    /**
     * startTime is shifted by pauses: elapsedTime keeps the played milliseconds while hidden or
     * saved, and startTime = now - elapsedTime resumes the count.
     */
    private static long startTime;
    private static long elapsedTime;
    /**
     * True once paint has drawn the current frame, or while hidden; the loop clears it before each
     * repaint so paint draws at most once per request.
     */
    private static boolean paintPending;
    /**
     * Number of 32-cell map rows in the current level, read from byte 2 of its block.
     */
    private static int tileCount;
    /**
     * Work queued for the loop thread: 1 save, 2 load, 3 new game, 4 start level, 5 restart level,
     * 0 none. Key input is ignored while it is nonzero.
     */
    public static int pendingAction;
    /**
     * Off-screen 178x20 status bar, rebuilt by drawHud only when needsRedraw is set.
     */
    private static Image hudImage;
    /**
     * Loop frames since startLevel, compared with scriptFrames to time the demo keys.
     */
    public static short frameCounter;
    /**
     * Next script entry; once it reaches scriptKeys.length the player's own keys are accepted on
     * level 0.
     */
    public static short scriptIndex;
    // Frame numbers at which the scripted demo on level 0 sends its next key
    private static short scriptFrames[] = {
        17, 60, 65, 75, 82, 96, 99, 105, 109, 118, 134, 136, 141, 143, 151, 154, 176, 193, 206,
        215, 220, 223, 257, 260, 273, 275, 283, 286, 298, 301, 347, 350, 359, 362, 379, 383, 395, 455, 457,
        485, 487, 567, 571, 581, 629, 632, 641, 644, 654, 658, 673, 704, 707, 741, 744, 755, 759, 761, 778,
        782, 797, 806, 809, 820, 824, 886, 914, 929, 938, 943, 950, 956, 964, 979, 998, 1002, 1019, 1023,
        1049, 1053, 1072, 1112, 1117, 1131, 1134, 1141, 1145, 1162, 1164, 1199, 1220, 1221
    };
    // Key codes of the scripted demo; 0 releases the key
    public static byte scriptKeys[] = {
        -3, 0, -4, 0, -1, 0, -4, 0, -3, 0, 49, 0, 49, 0, 51, 0, -3, 0, -4, 0, -3,
        0, 49, 0, 49, 0, 49, 0, 51, 0, 49, 0, 49, 0, 51, 0, -3, 0, -4, 0, -3, 0,
        -4, 0, 49, 0, 49, 0, 51, 0, -4, 0, -3, 0, -2, 0, -4, 0, 51, 0, -3, 0, -2,
        0, -4, 0, -1, 0, 51, 0, 51, 0, -2, 0, 49, 0, 51, 0, 51, 0, -4, 0, -1, 0,
        -4, 0, -2, 0, -4, 0, -3, 0
    };
    /**
     * Tile origin each of the two view buffers was last drawn at; -1000 marks a buffer as holding
     * nothing usable.
     */
    private static int[] viewCacheX = {0, 0};
    private static int[] viewCacheY = {0, 0};
    /**
     * Start of each of the six level blocks inside levelData, filled by the constructor.
     */
    private static int[] levelOffsets = new int[6];

    /**
     * Allocates the two 190x208 view buffers only if they are missing; resetting their origins
     * first keeps renderViewport from treating a blank image as cached.
     */
    public static final void createBuffers() {
        System.gc();
        if (viewGfx[0] == null) {
            resetBufferOrigins();
            viewImages[0] = Image.createImage(190, 208);
            viewGfx[0] = viewImages[0].getGraphics();
            viewImages[1] = Image.createImage(190, 208);
            viewGfx[1] = viewImages[1].getGraphics();
            System.gc();
        }
    }

    /**
     * After this, renderViewport returns null and drawFrame skips the map and actors until
     * createBuffers runs again.
     */
    public static final void releaseBuffers() {
        viewGfx[0] = viewGfx[1] = null;
        viewImages[0] = viewImages[1] = null;
        System.gc();
    }

    /**
     * Redraws one map cell in each cached buffer that contains it, so a changed cell shows without
     * a full redraw.
     */
    public static final void drawTileOverlay(final int tileX, final int tileY, final int tileID) {
        // vo is in tile rows: 1 row (10 px) down the strip on levels 0-2, matching the 10 px
        // offset in renderViewport.
        final int vo = (levelIndex > 2) ? 0 : 1;
        for (int b = 0; b < 2; b++) {
            final int tx = tileX - viewCacheX[b];
            final int ty = tileY - viewCacheY[b];
            // The cell is drawn only if it falls inside the 10-column by 21-row window the buffer
            // holds; cell (12, 5) with buffer origin (10, 0) lands at column 2, row 5.
            if (tx >= 0 && tx < 10 && ty >= 0 && ty < 21) {
                viewGfx[b].setClip(tx * 20, ty * 10, 20, 10);
                viewGfx[b].drawImage(DungeonCprs.images[0], (tx - tileID) * 20, (ty - vo) * 10, 20);
            }
        }
    }

    /**
     * -1000 never equals a real origin, which is scrollX / 20 and scrollY / 10 with both scrolls
     * clamped at 0 or more, so the next renderViewport redraws.
     */
    public static final void resetBufferOrigins() {
        for (int i = 0; i < 2; i++) {
            viewCacheX[i] = -1000;
            viewCacheY[i] = -1000;
        }
    }

    private static Image viewImages[] = {null, null};
    private static Graphics viewGfx[] = {null, null};

    /**
     * Returns the image for tile origin (originX, originY), reusing whichever buffer already holds
     * it; otherwise it redraws the BUFFER_INDEX buffer. Returns null while the buffers are
     * released.
     */
    private static Image renderViewport(final int originX, final int originY) {
        if (viewGfx[0] == null || viewGfx[1] == null) {
            return null;
        }
        // A hit on either buffer skips the 210-cell redraw; a redraw happens only when the origin
        // changes, after scrolling past a 20 px column or a 10 px row.
        if (originX == viewCacheX[GameEngine.BUFFER_INDEX] && originY == viewCacheY[GameEngine.BUFFER_INDEX]) {
            return viewImages[GameEngine.BUFFER_INDEX];
        }
        final int otherIndex = 1 - GameEngine.BUFFER_INDEX;
        if (originX == viewCacheX[otherIndex] && originY == viewCacheY[otherIndex]) {
            return viewImages[otherIndex];
        }
        final int verticalOffset = (GameEngine.levelIndex > 2) ? 0 : 10;
        for (int i = 0; i < 21; ++i) {
            for (int j = 0; j < 10; ++j) {
                // Actor.map is row-major with 32 cells per row: origin (2, 3) makes the first cell
                // 3 * 32 + 2 = 98.
                final int cell = (originY + i) * 32 + (originX + j);
                // Rows past the bottom of the map are skipped and keep whatever the buffer already
                // held.
                if (cell < GameEngine.tileCount * 32) {
                    final byte tile = Actor.map[cell];
                    final int x = j * 20;
                    final int y = i * 10;
                    viewGfx[GameEngine.BUFFER_INDEX].setClip(x, y, 20, 10);
                    // The tile byte picks the tile-th 20 px frame of the strip; levels 0-2 use the
                    // strip row 10 px down.
                    viewGfx[GameEngine.BUFFER_INDEX].drawImage(DungeonCprs.images[0], x - tile * 20, y - verticalOffset, 20);
                }
            }
        }
        // The origin is recorded only after the redraw, so a later call with the same origin
        // reuses this buffer.
        viewCacheX[GameEngine.BUFFER_INDEX] = originX;
        viewCacheY[GameEngine.BUFFER_INDEX] = originY;
        return viewImages[GameEngine.BUFFER_INDEX];
    }

    private static int BUFFER_INDEX;
    /**
     * Content of resource "99" after its 2-byte header: six level blocks, each a 2-byte big-endian
     * length followed by that many bytes.
     */
    private static byte[] levelData = new byte[5884];

    /**
     * Time bonus for the finished level: a third of the seconds left under the level's par time,
     * or 0 once it is passed. Level 1 at 400 s gives (1000 - 400) / 3 = 200. levelIndex must be
     * 0-5 to index parTimes.
     */
    private static int calculateReward() {
        final int[] parTimes = {600, 1000, 1500, 1500, 2000, 2999};
        final int remaining = parTimes[GameEngine.levelIndex] - GameEngine.elapsedSeconds;
        if (remaining <= 0) {
            return 0;
        }
        return remaining / 3;
    }

    /**
     * Writes level, health, played time, gold, maxLives, experience, the whole map, each actor's
     * own save data and a closing byte 63; loadGame reads the fields back in this order, so the
     * two must change together.
     */
    private void saveGame() {
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(byteStream);
            out.writeByte(GameEngine.levelIndex);
            out.writeByte(GameEngine.startHealth);
            out.writeLong(GameEngine.elapsedTime);
            out.writeInt(GameEngine.gold);
            out.writeByte(GameEngine.maxLives);
            out.writeInt(GameEngine.experience);
            out.write(Actor.map, 0, Actor.map.length);
            for (int i = 0; i < 50; ++i) {
                if (Actor.actors[i] != null) {
                    Actor.actors[i].save(out);
                }
            }
            // loadGame stops reading actors at the first byte 63 found where a type is expected.
            out.writeByte(63);
            final byte[] byteArray = byteStream.toByteArray();
            final RecordStore recordStore = RecordStore.openRecordStore("S", true);
            // The store keeps one record: the first save adds record 1 and later saves overwrite
            // it. It is closed even when the write fails.
            try {
                if (0 == recordStore.getNumRecords()) {
                    recordStore.addRecord(byteArray, 0, byteArray.length);
                } else {
                    recordStore.setRecord(1, byteArray, 0, byteArray.length);
                }
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            return;
        }
        new Actor(Strings.texts[17], null, null, false, false);
        GameEngine.hasSave = true;
    }

    /**
     * Reads back the record written by saveGame. The world is cleared only after the record has
     * been fetched, so a missing store leaves the current game untouched.
     */
    private void loadGame() {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("S", false);
            GameEngine.hasSave = (0 != recordStore.getNumRecords());
            if (!GameEngine.hasSave) {
                recordStore.closeRecordStore();
                return;
            }
            // getNextRecordID is one past the last added ID; with the single record saveGame
            // keeps, next ID 2 gives record 1.
            int nextRecordID;
            if ((nextRecordID = recordStore.getNextRecordID()) > 0) {
                --nextRecordID;
            }
            final byte[] record = recordStore.getRecord(nextRecordID);
            recordStore.closeRecordStore();
            clearWorld();
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            GameEngine.levelIndex = in.readByte();
            GameEngine.startHealth = in.readByte();
            GameEngine.elapsedTime = in.readLong();
            GameEngine.gold = in.readInt();
            GameEngine.maxLives = in.readByte();
            GameEngine.experience = in.readInt();
            // Back-dating startTime by the saved play time makes elapsedSeconds continue from
            // where the save left off.
            GameEngine.startTime = System.currentTimeMillis() - GameEngine.elapsedTime;
            // The map length is not in the save; it comes from the level block's row count, so the
            // saved map must match that level's size.
            tileCount = GameEngine.levelData[GameEngine.levelOffsets[GameEngine.levelIndex] + 2];
            Actor.map = new byte[tileCount * 32];
            in.read(Actor.map, 0, Actor.map.length);
            // Each actor record begins with its type, then position and velocity as shorts;
            // Actor.load reads the rest. The list ends at type 63.
            for (byte type = in.readByte(); type != 63; type = in.readByte()) {
                final short x = in.readShort();
                final short y = in.readShort();
                final short velX = in.readShort();
                final short velY = in.readShort();
                final Actor actor = new Actor(x, y, 0, 0, type, velX);
                actor.velY = velY;
                actor.load(in);
            }
            System.gc();
            GameEngine.speedMode = 1;
            GameEngine.needsRedraw = true;
        } catch (Exception ex) {
            GameEngine.hasSave = false;
            return;
        }
        new Actor(Strings.texts[18], null, null, false, false);
        GameEngine.gameReady = true;
    }

    /**
     * Drops every actor, the map and the overlay texts, and invalidates both view buffers because
     * the next map will differ.
     */
    public static final void clearWorld() {
        resetBufferOrigins();
        for (int i = 0; i < 50; ++i) {
            Actor.actors[i] = null;
        }
        Actor.player = null;
        Actor.inventory = null;
        Actor.footer = (Actor.subtitle = (Actor.title = null));
        Actor.busy = false;
        Actor.chain = false;
        Actor.map = null;
        Actor.levelIndex = 0;
        GameEngine.itemCount = 0;
        GameEngine.enemyCount = 0;
        Actor.timer = (Actor.active = 0);
        System.gc();
    }

    /**
     * Resets progress to level 0 with 3 lives but loads no map; the run loop's case 3 falls into
     * case 4 to start the level.
     */
    public static final void newGame() {
        clearWorld();
        GameEngine.levelIndex = 0;
        GameEngine.gold = 0;
        GameEngine.experience = 0;
        GameEngine.maxLives = 3;
        GameEngine.startHealth = 3;
    }

    /**
     * Restarts the current level with the gold and health it began with. startLevel overwrites
     * experience and maxLives with the current gold and startHealth, so the checkpoint is saved
     * first. If the level began with gold 120 and the player now has 300, gold and experience both
     * end at 120.
     */
    private static void reloadLevel() {
        final int maxLives = GameEngine.maxLives;
        final int experience = GameEngine.experience;
        startLevel();
        GameEngine.startHealth = (GameEngine.maxLives = maxLives);
        GameEngine.experience = (GameEngine.gold = experience);
    }

    /**
     * Loads the current level fresh, restarts its clock and demo script, and records gold and
     * startHealth as the level's checkpoint.
     */
    private static void startLevel() {
        System.out.println("Engine test 0");
        clearWorld();
        loadLevelTiles();
        GameEngine.startTime = System.currentTimeMillis();
        GameEngine.elapsedTime = 0L;
        GameEngine.gameReady = true;
        GameEngine.scriptIndex = (GameEngine.frameCounter = 0);
        if (GameEngine.levelIndex > 0) {
            // Levels after 0 get an intro text actor built from two string entries and the level
            // number; the last flag is true only for level 1.
            new Actor(Strings.texts[23] + GameEngine.levelIndex + Strings.texts[64], null, null, false, GameEngine.levelIndex == 1);
        }
        GameEngine.experience = GameEngine.gold;
        GameEngine.maxLives = GameEngine.startHealth;
        GameEngine.showSelector = false;
    }

    /**
     * Copies the level's map out of its block and creates the player and the placed actors. Layout
     * from levelStart: 2 length bytes, row count at byte 2, map from byte 4, then the player and
     * the actor list.
     */
    private static void loadLevelTiles() {
        final int levelStart = GameEngine.levelOffsets[GameEngine.levelIndex];
        GameEngine.tileCount = GameEngine.levelData[levelStart + 2];
        System.out.println("Background height is:" + GameEngine.tileCount);
        // Each row has 32 cells, so 20 rows give a 640-byte map.
        Actor.map = new byte[GameEngine.tileCount * 32];
        System.arraycopy(GameEngine.levelData, levelStart + 4, Actor.map, 0, Actor.map.length);
        final int listBase = levelStart + Actor.map.length + 2;
        // The player record follows the map: a big-endian x at listBase+2 and y at listBase+4,
        // each a signed high byte joined with a masked low byte. With tileCount 20 the map is 640
        // bytes, listBase is levelStart+642 and the player sits at levelStart+644.
        new Actor((GameEngine.levelData[listBase + 2] << 8 | (GameEngine.levelData[listBase + 3] & 0xFF)), (GameEngine.levelData[listBase + 4] << 8 | (GameEngine.levelData[listBase + 5] & 0xFF)), 0, 0, 4, 0);
        // The byte at listBase+6 counts the placed actors; each entry is a type byte and two
        // shorts (5 bytes), but type 2 carries two more shorts, hence the extra i += 4.
        for (int i = listBase + 7, placed = 0; placed < GameEngine.levelData[listBase + 6]; ++placed, i += 5) {
            if (GameEngine.levelData[i] == 2) {
                new Actor((GameEngine.levelData[i + 1] << 8 | (GameEngine.levelData[i + 2] & 0xFF)), (GameEngine.levelData[i + 3] << 8 | (GameEngine.levelData[i + 4] & 0xFF)), (GameEngine.levelData[i + 5] << 8 | (GameEngine.levelData[i + 6] & 0xFF)), (GameEngine.levelData[i + 7] << 8 | (GameEngine.levelData[i + 8] & 0xFF)), 2, 0);
                i += 4;
            } else {
                new Actor((GameEngine.levelData[i + 1] << 8 | (GameEngine.levelData[i + 2] & 0xFF)), (GameEngine.levelData[i + 3] << 8 | (GameEngine.levelData[i + 4] & 0xFF)), 0, 0, GameEngine.levelData[i], 0);
            }
        }
        // speedMode 1 and needsRedraw make the next frame rebuild the HUD for the new level.
        System.gc();
        GameEngine.speedMode = 1;
        GameEngine.needsRedraw = true;
    }

    /**
     * Reads all level data once and notes whether a save exists; an IOException from reading the
     * resource reaches the caller.
     */
    public GameEngine() throws IOException {
        System.gc();
        System.out.println(" Engine Constructed Finished.");
        GameEngine.hudImage = Image.createImage(178, 20);
        System.gc();
        final InputStream resourceAsStream = this.getClass().getResourceAsStream("99");
        // The resource's first 2 bytes are skipped, so levelData starts at the first level block.
        resourceAsStream.skip(2L);
        // A read may return fewer bytes than asked, so reading goes on until the stream ends.
        for (int got = 0, read; (read = resourceAsStream.read(GameEngine.levelData, got, GameEngine.levelData.length - got)) > 0; got += read) {
        }
        resourceAsStream.close();
        System.gc();
        // Walks the six blocks by their length prefixes: a first block of length 1000 puts level 1
        // at offset 1002.
        int offset = 0;
        for (int i = 0; i < 6; ++i) {
            GameEngine.levelOffsets[i] = offset;
            offset += 2 + (GameEngine.levelData[offset] << 8 | (GameEngine.levelData[offset + 1] & 0xFF));
        }
        // A missing store raises RecordStoreException, which leaves hasSave false.
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("S", false);
            GameEngine.hasSave = (0 != recordStore.getNumRecords());
            recordStore.closeRecordStore();
            System.gc();
        } catch (RecordStoreException ex) {
        }
        System.out.println("Engine Constructed ok.");
    }

    /**
     * Queues pendingAction (0 keeps any already queued), starts the loop thread on the first call
     * only, and makes this canvas current, after which showNotify sets running.
     */
    public final void launch(final int pendingAction) {
        GameEngine.stopped = false;
        if (pendingAction != 0) {
            GameEngine.pendingAction = pendingAction;
        }
        if (GameEngine.engineThread == null) {
            createBuffers();
            System.out.println("engieThrea again start");
            (GameEngine.engineThread = new Thread(this)).start();
        }
        DungeonCprs.display.setCurrent(this);
    }

    @Override
    public final void run() {
        // The loop runs until stopped; while running is false each pass only sleeps 40 ms.
        while (!GameEngine.stopped) {
            if (GameEngine.running) {
                // Queued actions run here on the loop thread, before this pass updates the actors.
                switch (GameEngine.pendingAction) {
                    case 1: {
                        saveGame();
                        break;
                    }
                    case 2: {
                        loadGame();
                        break;
                    }
                    // No break: a new game resets progress and then starts level 0 through case 4.
                    case 3: {
                        newGame();
                    }
                    case 4: {
                        startLevel();
                        break;
                    }
                    case 5: {
                        reloadLevel();
                        break;
                    }
                    // With nothing queued, the HUD image is rebuilt only when needsRedraw is set.
                    case 0: {
                        if (GameEngine.needsRedraw) {
                            drawHud();
                            break;
                        }
                        break;
                    }
                }
                GameEngine.pendingAction = 0;
                ++GameEngine.frameCounter;
                // The clock stops counting while an alert is up, so the reward uses the time at
                // which it appeared.
                if (Actor.alert == 0) {
                    GameEngine.elapsedSeconds = (int) ((System.currentTimeMillis() - GameEngine.startTime) / 1000L);
                }
                final boolean titleShowing = Actor.title != null;
                // An alert with no title over it ends the level. After level 0 the loop stops and
                // shows the score with the time bonus. On level 0 scores and gold are reset, the
                // level becomes 1, and action 4 is queued so the next pass starts it.
                if (Actor.alert != 0 && !titleShowing && GameEngine.running) {
                    if (GameEngine.levelIndex > 0) {
                        GameEngine.running = false;
                        clearWorld();
                        DungeonCprs.showMessage(Actor.score + Actor.totalScore, calculateReward());
                        System.out.println("You win");
                        continue;
                    }
                    Actor.score = (Actor.totalScore = 0);
                    GameEngine.gold = 0;
                    CartoonCanvas.initRecord();
                    ++GameEngine.levelIndex;
                    GameEngine.startHealth = 3;
                    GameEngine.pendingAction = 4;
                    GameEngine.paintPending = false;
                    this.repaint();
                    continue;
                } else {
                    // While a title is shown, only actors of types 10, 4 and 8 keep updating (type
                    // 4 is the player created by loadLevelTiles).
                    if (!titleShowing) {
                        for (int i = 0; i < 50; ++i) {
                            if (Actor.actors[i] != null) {
                                Actor.actors[i].update();
                            }
                        }
                    } else {
                        for (int j = 0; j < 50; ++j) {
                            if (Actor.actors[j] != null) {
                                final int type = Actor.actors[j].type;
                                if (type == 10 || type == 4 || type == 8) {
                                    Actor.actors[j].update();
                                }
                            }
                        }
                    }
                    // Demo input on level 0: when the frame count reaches the next scripted frame,
                    // that entry's key is replayed through handleNavigationKey, or a 0 entry
                    // releases it. The first entry fires at frame 17 with key -3.
                    if (GameEngine.levelIndex == 0 && GameEngine.scriptIndex < GameEngine.scriptKeys.length && GameEngine.frameCounter == GameEngine.scriptFrames[GameEngine.scriptIndex]) {
                        if (GameEngine.scriptKeys[GameEngine.scriptIndex] != 0) {
                            handleNavigationKey(GameEngine.scriptKeys[GameEngine.scriptIndex]);
                        } else {
                            Actor.clearIdleState();
                        }
                        ++GameEngine.scriptIndex;
                    }
                    // Clearing paintPending lets paint draw this frame once; serviceRepaints waits
                    // for it, and this 50 ms sleep plus the 40 ms below keep frames at least 90 ms
                    // apart.
                    GameEngine.paintPending = false;
                    this.repaint();
                    this.serviceRepaints();
                    try {
                        Thread.sleep(50L);
                    } catch (Exception ex) {
                    }
                }
            }
            try {
                Thread.sleep(40L);
            } catch (Exception ex2) {
            }
        }
    }

    @Override
    protected final void keyPressed(final int keyCode) {
        // -6 runs the reset command in any state, before the guard below.
        if (keyCode == -6) {
            DungeonCprs.instance.commandAction(DungeonCprs.resetCommand, this);
            DungeonCprs.replaying = true;
        }
        // Keys are ignored while a title is up, an action is queued or the game is paused.
        if (Actor.title != null || GameEngine.pendingAction != 0 || !GameEngine.running) {
            return;
        }
        switch (keyCode) {
            case KEY_NUM1: {
                // On level 0 the player's keys stay locked until the demo script has run out.
                if (GameEngine.levelIndex == 0 && GameEngine.scriptIndex < GameEngine.scriptKeys.length) {
                    return;
                }
                Actor.clearLevelTitle();
                ++GameEngine.speedMode;
                GameEngine.speedMode %= 4;
                GameEngine.needsRedraw = true;
                GameEngine.showSelector = true;
                return;
            }
            default: {
                if (GameEngine.levelIndex == 0 && GameEngine.scriptIndex < GameEngine.scriptKeys.length) {
                    return;
                }
                switch (keyCode) {
                    case KEY_NUM4: {
                        GameEngine.showSelector = false;
                        Actor.setPlayerAction(4);
                        return;
                    }
                    case KEY_NUM6: {
                        GameEngine.showSelector = false;
                        Actor.setPlayerAction(6);
                        return;
                    }
                    case KEY_NUM2: {
                        GameEngine.showSelector = false;
                        Actor.setPlayerAction(2);
                        return;
                    }
                    case KEY_NUM8: {
                        GameEngine.showSelector = false;
                        Actor.setPlayerAction(8);
                        return;
                    }
                    default: {
                        // Keys with no numeric case are matched by game action, so the arrow keys
                        // and fire give the same actions as 4, 6, 2, 8 and 5.
                        if (keyCode == this.getKeyCode(LEFT)) {
                            GameEngine.showSelector = false;
                            Actor.setPlayerAction(4);
                            return;
                        }
                        if (keyCode == this.getKeyCode(RIGHT)) {
                            GameEngine.showSelector = false;
                            Actor.setPlayerAction(6);
                            return;
                        }
                        if (keyCode == this.getKeyCode(UP)) {
                            GameEngine.showSelector = false;
                            Actor.setPlayerAction(2);
                            return;
                        }
                        if (keyCode == this.getKeyCode(DOWN)) {
                            GameEngine.showSelector = false;
                            Actor.setPlayerAction(8);
                            return;
                        }
                        if (keyCode == this.getKeyCode(FIRE)) {
                            GameEngine.showSelector = false;
                            Actor.setPlayerAction(5);
                            return;
                        }
                        return;
                    }
                    case KEY_NUM3: {
                        GameEngine.showSelector = false;
                        Actor.setPlayerAction(5);
                        return;
                    }
                    case KEY_NUM5: {
                        GameEngine.showSelector = false;
                        Actor.setPlayerAction(5);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Key handler used by the demo script. It maps the raw codes -1, -2, -3 and -4 to actions 2,
     * 8, 4 and 6, plus keys 1 and 3, and has no level 0 lock, so scripted keys get through.
     */
    protected final void handleNavigationKey(final int keyCode) {
        if (Actor.title != null || GameEngine.pendingAction != 0 || !GameEngine.running) {
            return;
        }
        switch (keyCode) {
            case -2: {
                GameEngine.showSelector = false;
                Actor.setPlayerAction(8);
                return;
            }
            case -1: {
                GameEngine.showSelector = false;
                Actor.setPlayerAction(2);
                return;
            }
            case -3: {
                GameEngine.showSelector = false;
                Actor.setPlayerAction(4);
                return;
            }
            case -4: {
                GameEngine.showSelector = false;
                Actor.setPlayerAction(6);
                return;
            }
            case KEY_NUM1: {
                ++GameEngine.speedMode;
                GameEngine.speedMode %= 4;
                GameEngine.needsRedraw = true;
                GameEngine.showSelector = true;
                return;
            }
            case KEY_NUM3: {
                GameEngine.showSelector = false;
                Actor.setPlayerAction(5);
                return;
            }
        }
    }

    @Override
    protected final void keyReleased(final int keyCode) {
        // While the demo script runs, releases are ignored; the script's own 0 entries release
        // keys instead.
        if (GameEngine.levelIndex != 0 || GameEngine.scriptIndex >= GameEngine.scriptKeys.length) {
            Actor.clearIdleState();
        }
    }

    @Override
    protected final void hideNotify() {
        // Pausing saves the played time so showNotify can resume the clock, and blocks painting
        // until the canvas is shown again.
        GameEngine.paintPending = true;
        GameEngine.running = false;
        GameEngine.elapsedTime = System.currentTimeMillis() - GameEngine.startTime;
        if (GameEngine.levelIndex != 0 || GameEngine.scriptIndex >= GameEngine.scriptKeys.length) {
            Actor.clearIdleState();
        }
        // If this canvas is still current, the reset command runs, the same as pressing -6.
        if (DungeonCprs.display.getCurrent() == this) {
            DungeonCprs.instance.commandAction(DungeonCprs.resetCommand, this);
            DungeonCprs.replaying = true;
        }
    }

    @Override
    protected final void showNotify() {
        // Resumes the clock with startTime shifted past the pause: 60 000 ms played before hiding
        // and shown again at time T gives startTime = T - 60 000.
        if (!GameEngine.running) {
            GameEngine.startTime = System.currentTimeMillis() - GameEngine.elapsedTime;
            GameEngine.running = true;
            System.out.println("Changed engineRuning");
        }
        GameEngine.paintPending = false;
        GameEngine.needsRedraw = true;
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (GameEngine.running) {
            // While an action is queued the world may be half built, so only a centred wait image
            // is drawn.
            if (GameEngine.pendingAction != 0) {
                System.out.println("paint wait");
                GameEngine.paintPending = true;
                graphics.drawImage(DungeonCprs.images[14], 89, 105, 3);
                return;
            }
            if (!GameEngine.paintPending) {
                GameEngine.paintPending = true;
                drawFrame(graphics);
            }
        }
    }

    /**
     * Builds the status bar into hudImage: the selected slot's icon and count, inventory slot 4
     * times 50 after string 22, and a health bar whose fill width is the player's hp.
     */
    private void drawHud() {
        GameEngine.needsRedraw = false;
        final Graphics graphics = GameEngine.hudImage.getGraphics();
        graphics.setFont(DungeonCprs.smallFont);
        graphics.setColor(1827835);
        graphics.fillRect(0, 0, 178, 20);
        // speedMode 3 on levels 0-2 shows the next 10 px icon frame along the strip.
        final int frameShift = (GameEngine.speedMode == 3 && GameEngine.levelIndex < 3) ? 1 : 0;
        graphics.setClip(1, 6, 10, 9);
        graphics.drawImage(DungeonCprs.images[1], 1 - 10 * (GameEngine.speedMode + frameShift), -4, 20);
        graphics.setGrayScale(0);
        graphics.setClip(0, 0, 178, 20);
        graphics.drawString(":" + Actor.inventory[GameEngine.speedMode], 11, 3, 20);
        graphics.drawString(Strings.texts[22] + Actor.inventory[4] * 50, 42, 3, 20);
        System.out.println("Locale.string [22]" + Strings.texts[22] + Actor.inventory[4] * 50);
        graphics.setGrayScale(255);
        graphics.fillRect(138, 6, 32, 8);
        graphics.setGrayScale(64);
        // The white box spans x 138-169, so an hp of up to 30 leaves its right edge column white.
        graphics.fillRect(139, 7, Actor.player.hp, 6);
    }

    /**
     * Draws one frame: the HUD and bottom bar, then the map scrolled to follow the player, then
     * every actor and the selector. Does nothing until a player exists.
     */
    private static void drawFrame(final Graphics graphics) {
        if (Actor.player == null) {
            return;
        }
        // The view keeps the player 79 px from the left and 74 px from the top, clamped to the
        // map. With 40 rows the map is 400 px tall and scrollY stops at 400 - 168 = 232, 168 being
        // the map area's height.
        GameEngine.scrollX = Actor.player.posX - 79;
        if (GameEngine.scrollX < 0) {
            GameEngine.scrollX = 0;
        }
        if (GameEngine.scrollX > 462) {
            GameEngine.scrollX = 462;
        }
        GameEngine.scrollY = Actor.player.posY - 79 + 5;
        if (GameEngine.scrollY < 0) {
            GameEngine.scrollY = 0;
        }
        if (GameEngine.scrollY > tileCount * 10 - 168) {
            GameEngine.scrollY = GameEngine.tileCount * 10 - 168;
        }
        graphics.setClip(0, 0, 178, 210);
        graphics.drawImage(GameEngine.hudImage, 0, 168, 20);
        graphics.setColor(16711680);
        graphics.fillRect(0, 188, 176, 20);
        graphics.setColor(16777215);
        graphics.drawRect(0, 188, 176, 20);
        graphics.setColor(5592405);
        graphics.drawLine(0, 207, 176, 207);
        graphics.drawLine(175, 188, 175, 207);
        graphics.setColor(0);
        graphics.setFont(DungeonCprs.smallFont);
        graphics.drawString("\u6682\u505c", 2, 195, 20);
        // The buffer is chosen by whole tiles and shifted by the remainder: scrollX 45 gives tile
        // column 2, drawn 5 px to the left.
        final Image viewport = renderViewport(GameEngine.scrollX / 20, GameEngine.scrollY / 10);
        if (viewport != null && GameEngine.running) {
            graphics.setClip(0, 0, 190, 168);
            graphics.drawImage(viewport, -(GameEngine.scrollX % 20), -(GameEngine.scrollY % 10), 20);
            // running is rechecked on each step, so actor drawing stops partway if the game
            // pauses.
            for (int i = 0; i < 50 && GameEngine.running; ++i) {
                if (Actor.actors[i] != null) {
                    Actor.actors[i].draw(graphics);
                }
            }
            if (GameEngine.showSelector) {
                graphics.setClip(1, 143, 24, 24);
                // Selector frames are 24 px wide; speedMode 3 on levels 0-2 uses frame 4, as the
                // HUD icon also shifts.
                final int selectorFrame = (GameEngine.speedMode == 3 && GameEngine.levelIndex < 3) ? 4 : GameEngine.speedMode;
                graphics.drawImage(DungeonCprs.images[1], 1 - selectorFrame * 24, 123, 20);
            }
        }
    }

}

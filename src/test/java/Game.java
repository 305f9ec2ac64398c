/*
 * Plays the game from tests the way a player would. launch starts the MIDlet headless, and begin
 * gets past the trial check and returns the main menu. choose, play, step, walkTo and climb send
 * key codes by reflection to whatever screen is current. Because the game runs on its own threads,
 * every helper polls game state through waitFor, which fails with an AssertionError naming what
 * never happened. Reflection also reads private fields, and record and storedBest read the record
 * stores the game writes. Each shown test starts with launch or begin.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.app.Headless;

/**
 * Starts the DungeonCprs MIDlet in MicroEmulator's headless mode and plays it by keys, as a player
 * does: key codes go to the current screen's keyPressed and keyReleased.
 */
final class Game {
    /**
     * The negative codes are what these tests send for arrows, FIRE and the soft keys; number keys
     * are sent as their character codes, 49 for 1 up to 57 for 9.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet; an unpaid start stops at its trial check. */
    static void launch() {
        // The system class loader loads the MIDlet, so classes the tests reach, such as
        // DungeonCprs and Actor, are the ones the MIDlet runs.
        Headless.main(new String[] {"--appclassloader", "system", "DungeonCprs"});
        // Done once the MIDlet instance exists while soundOptions is still null, the state
        // StartTest checks before paying.
        waitFor("the MIDlet", () -> DungeonCprs.instance != null && DungeonCprs.soundOptions == null);
    }

    /** Starts the MIDlet, goes on behind the trial check and waits for the main menu. */
    static MenuScreen begin() {
        launch();
        // Goes on past the trial check by calling startGameFlow directly, without setting the paid
        // flag; StartTest covers the startApp path.
        DungeonCprs.instance.startGameFlow();
        return menu();
    }

    static MenuScreen menu() {
        return titled("菜单");
    }

    /** Waits until the screen is the menu, help or about screen under this title. */
    static MenuScreen titled(String title) {
        Displayable[] shown = new Displayable[1];
        // Each poll reads the screen once into shown, so the type check, the title check and the
        // returned value all use the same Displayable.
        waitFor(title, () -> (shown[0] = screen()) instanceof MenuScreen && ((MenuScreen) shown[0]).title.equals(title));
        return (MenuScreen) shown[0];
    }

    static List<String> rows() {
        // Each call waits for the menu again, so the list reflects the screen at that moment.
        return Arrays.asList(menu().lines);
    }

    /**
     * Waits until the movie is on the screen and takes keys. A player's key comes after the engine
     * loop that was told to stop has ended; a key within that last tick would start a second loop.
     */
    static CartoonCanvas movie(int id) {
        return movie(id, 20);
    }

    static CartoonCanvas movie(int id, int seconds) {
        // isShown is part of the condition so that keys are not sent to the overlay before the
        // display has switched to it.
        waitFor("movie " + id, seconds, () -> screen() == DungeonCprs.overlay && CartoonCanvas.movieId == id && screen().isShown());
        // Passes at once while the engine is not stopped; otherwise it waits until no thread is
        // inside GameEngine.run.
        waitFor("the engine loop to end", () -> !GameEngine.stopped || !engineLoops());
        return (CartoonCanvas) screen();
    }

    private static boolean engineLoops() {
        // Scans every live thread's stack for a GameEngine.run frame; this is how a loop told to
        // stop is seen to have returned.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals("GameEngine") && frame.getMethodName().equals("run"));
    }

    /** Moves the menu's choice to the row by DOWN and takes it by FIRE. */
    static void choose(String row) {
        MenuScreen menu = menu();
        int index = rows().indexOf(row);
        if (index < 0) {
            throw new AssertionError(row + " is not in the menu " + rows());
        }
        // DOWN wraps from the last row to the first, as MenuKeysTest shows, so moving only down
        // reaches any row from any start.
        while (menu.selectedIndex != index) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** Chooses a row that starts play and waits until the level's title has gone. */
    static void play(String row, int level) {
        choose(row);
        playing(level);
    }

    /** Waits until the level has started and its title has gone. */
    static void playing(int level) {
        // A level counts as playing only when the engine runs on that index with a player, no
        // pendingAction is queued, and Actor.title has been cleared.
        waitFor("level " + level, () -> GameEngine.running && GameEngine.levelIndex == level && Actor.player != null
                && GameEngine.pendingAction == 0 && Actor.title == null);
    }

    static Displayable screen() {
        return DungeonCprs.display.getCurrent();
    }

    static void press(int key) {
        call("keyPressed", key);
    }

    static void release(int key) {
        call("keyReleased", key);
    }

    static void tap(int key) {
        press(key);
        release(key);
    }

    private static void call(String name, int key) {
        // Press and release each go to whatever screen is current at that call, so a screen change
        // between them splits the key across two screens.
        Displayable target = screen();
        try {
            // Walks up the class chain because the handler may be declared only in a superclass;
            // setAccessible lets a protected or private declaration be called.
            for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
                try {
                    Method method = type.getDeclaredMethod(name, int.class);
                    method.setAccessible(true);
                    method.invoke(target, key);
                    return;
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside the screen's handler arrives as an
            // InvocationTargetException and becomes a test failure here.
            throw new AssertionError(e);
        }
    }

    /** Holds the key until the player has moved or turned, then lets go and waits until it stands. */
    static void step(int key) {
        // Position and facing are captured before the press, so a key that only turns the player
        // also counts as the move.
        int x = Actor.player.posX, y = Actor.player.posY, facing = Actor.facing;
        press(key);
        waitFor("a move", () -> Actor.player.posX != x || Actor.player.posY != y || Actor.facing != facing);
        release(key);
        still();
    }

    /** Steps until the player's column is col. */
    static void walkTo(int col) {
        // Columns are 20 pixels wide, so walkTo(19) stops at posX 380.
        while (Actor.player.posX != col * 20) {
            step(Actor.player.posX < col * 20 ? RIGHT : LEFT);
        }
    }

    /** Holds the key until the player's row is posY, then lets go. */
    static void climb(int key, int posY) {
        press(key);
        // Only an exact posY match ends the wait; rows move in steps of 10 pixels.
        waitFor("the row " + posY, () -> Actor.player.posY == posY);
        release(key);
        still();
    }

    /** Waits until the player stands on the grid through two engine frames. */
    static void still() {
        // The player stands when it has no velocity and sits on the grid of 20-pixel columns and
        // 10-pixel rows.
        BooleanSupplier standing = () -> Actor.player.velX == 0 && Actor.player.velY == 0
                && Actor.player.posX % 20 == 0 && Actor.player.posY % 10 == 0;
        // Standing must still hold after two more engine frames, because a moving player can pass
        // through a grid point. A stopped engine also ends the frame wait, since frameCounter no
        // longer rises.
        do {
            waitFor("the player to stand", standing);
            int frame = GameEngine.frameCounter;
            waitFor("two frames", () -> GameEngine.frameCounter >= frame + 2 || !GameEngine.running);
        } while (!standing.getAsBoolean());
    }

    static Actor actor(int type) {
        // Returns the first match in slot order and skips null slots; null means there is no actor
        // of that type.
        for (Actor actor : Actor.actors) {
            if (actor != null && actor.type == type) {
                return actor;
            }
        }
        return null;
    }

    /** Reads a field that the game keeps private. */
    static Object get(Class<?> type, Object target, String name) {
        try {
            // Only fields declared on type itself are found, not inherited ones; target is null
            // for a static field.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Record 1 of a record store, or null when the store has none. */
    static byte[] record(String store) {
        try {
            // With createIfNecessary set to true, a missing store is created empty, so the result
            // is null rather than an exception.
            RecordStore records = RecordStore.openRecordStore(store, true);
            try {
                // In a fresh MIDP record store, record IDs start at 1, so record 1 is the first
                // record added.
                return records.getNumRecords() == 0 ? null : records.getRecord(1);
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    /** The best gold in the high-score record (a version byte, then the gold). */
    static int storedBest() {
        try {
            // Needs the record to exist. For the bytes {1, 0, 0, 0, 120}, the version byte is
            // skipped and readInt reads the next four bytes big-endian as 120.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("B")));
            in.readByte();
            return in.readInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static int tile(int col, int row) {
        // The map is stored row by row, 32 tiles to a row, so tile(10, 11) is entry 11 * 32 + 10 =
        // 362.
        return Actor.map[row * 32 + col];
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20, condition);
    }

    static void waitFor(String what, int seconds, BooleanSupplier condition) {
        // seconds * 1000L multiplies as a long, so the deadline cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is tried before any sleep, so a condition that is already true costs no
        // wait.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being lost.
            throw new AssertionError(e);
        }
    }
}

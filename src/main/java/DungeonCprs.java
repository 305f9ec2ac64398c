/*
 * Checks a launch-count trial on first start, then runs the game's screen flow: cartoon overlays,
 * a main menu built on demand, option, help and credit screens, and the game canvas. Every command
 * from every screen goes to commandAction, which stops the running overlay and engine and then
 * dispatches. The class shares static state (display, instance, overlay, currentMenu,
 * menuCommandIds) across its static and instance methods. showMainMenu records an action code for
 * each visible row, and commandAction reads it back through the selected row index. The sound
 * setting is kept as one byte in the record store "skyland" and mirrored into two flags on the
 * sound option screen.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DungeonCprs extends MIDlet implements CommandListener {

    /**
     * The trial check runs only until it first passes. If it reports expiry, the method returns
     * without setting the flag or starting the game, so the next startApp checks again. Once it
     * passes, the static flag makes later startApp calls, such as a resume after pauseApp, go
     * straight to startGameFlow.
     */
    protected void startApp() throws MIDletStateChangeException {
        if (!isMasTrialStarted) {
            if (TrialOnLaunches.expirationOnLaunches(this)) {
                return;
            }

            isMasTrialStarted = true;

            TrialOnLaunches.setIsCheckedExpiration();
        }
        startGameFlow();
    }

    private static boolean isMasTrialStarted = false;

    /**
     * Creates SoundSettings on first use. A stored flag of 1 selects "on" and any other value
     * selects "off", and the two option flags are always set as opposites. soundOptions must
     * already exist; startGameFlow creates it.
     */
    public final void loadSoundSettings() {
        if (soundSettings == null) {
            soundSettings = new SoundSettings();
        }
        if (soundSettings.readMusicFlag() == 1) {
            soundOptions.onSelected = true;
            soundOptions.offSelected = false;
        }else{
            soundOptions.onSelected = false;
            soundOptions.offSelected = true;
        }
        
    }

    /**
     * Reopens the store on each call and closes it in the finally block. Open and read errors are
     * printed and swallowed, so the option flags keep their previous values.
     */
    public final void loadSaveData() {
        try {
            recordStore = RecordStore.openRecordStore("skyland", true);
        } catch (Exception e) {
            System.out.println("Error in init rms "+e);
        }

        try {
            // On first run, record 1 is created with the single byte 1, so sound defaults to on.
            if (recordStore.getNumRecords()==0) {
                saveData[0] = 1;
                recordStore.addRecord(saveData, 0, 1);
                soundOptions.onSelected = true;
                soundOptions.offSelected = false;
            } else {
                 // The stored record replaces the saveData array, and only its first byte is read.
                 saveData = recordStore.getRecord(1);
                if (saveData[0] == 1) {
                    soundOptions.onSelected = true;
                    soundOptions.offSelected = false;
                } else {
                    soundOptions.onSelected = false;
                    soundOptions.offSelected = true;
                }
            }
        } catch (Exception e) {
            System.out.println("error bbbbbbbb "+e);
        }finally{
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }

        }
        
    }

    public final void destroyApp(boolean unconditional) {
        System.out.println("destroy in DC");
    }

    /**
     * destroyApp only logs here, so the application keeps running until the user picks the error
     * command, which reaches the errorCommand branch of commandAction and calls notifyDestroyed.
     */
    public static final void showError() {
        instance.destroyApp(true);
        System.gc();
        errorCommand = new Command(Strings.texts[29], Command.SCREEN, 1);
        Form errorForm = new Form(Strings.texts[39]);
        errorForm.append("We defined Error:");
        errorForm.append(Strings.texts[50]);
        errorForm.addCommand(errorCommand);
        errorForm.setCommandListener(instance);
        display.setCurrent(errorForm);
    }

    /**
     * Routes through commandAction, which tears down the overlay and menu before the
     * hiScoreCommand branch shows the main menu. If the display has no current screen,
     * commandAction does nothing.
     */
    public final void showHiScore() {
        System.out.println("HiScore in CommandAction");
        commandAction(hiScoreCommand, display.getCurrent());
    }

    public static final void showOptions() {
        display.setCurrent(soundOptions);
    }

    public static final void showHelp() {
        display.setCurrent(helpScreen);
    }

    public static final void showCredits() {
        display.setCurrent(creditsScreen);
    }

    /**
     * Builds the text screens that showHelp and showCredits later put on the display.
     */
    public static final void initMenus() {
        creditsScreen = new MenuScreen(Strings.texts[37], 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, false, null);
        creditsScreen.setText(Strings.texts[38]);
        helpScreen = new MenuScreen(Strings.texts[35], 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, false, null);
        helpScreen.setText(Strings.texts[36]);
        exitScreen = new MenuScreen("退出", 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, false, null);
        exitScreen.setText("         感谢使用\n        示例游戏产品\n       更多精彩游戏\n      过来看..\n \n \n \n \n \n \n \n看                                 不看\n");
    }

    /**
     * Each appended row writes its action code at the same index of menuCommandIds, which is how
     * commandAction maps a selected row back to an action. Example: with gameReady false and
     * hasSave false, the rows hold codes 2, 3, 6, 7, 8, 9, 10 at indices 0 to 6, so row 2 yields
     * code 6. At most 11 rows are appended, matching the array length.
     */
    public static final void showMainMenu() {
        System.out.println("menuScreen.Not append.");
        if (overlay != null) {
            System.out.println("menuScreen.Not1 append.");
            overlay.stop();
            System.out.println("menuScreen.Not2 append.");
            overlay = null;
        }
        System.gc();
        menuOpen = false;
        System.out.println("menuScreen.Not3append.");
        String menuText = "";
        int menuIndex = 0;
        currentMenu = new MenuScreen(Strings.texts[65], 0xffffff, 0xff0000, 0xff, 0xff0000, true, logoImage);
        if (GameEngine.gameReady) {
            menuText += Strings.texts[66];
            menuText += "\n";
            menuCommandIds[menuIndex++] = 0;
            menuText += Strings.texts[67];
            menuText += "\n";
            menuCommandIds[menuIndex++] = 1;
        }
        menuText += Strings.texts[68];
        menuText += "\n";
        menuCommandIds[menuIndex++] = 2;
        menuText += Strings.texts[69];
        menuText += "\n";
        menuCommandIds[menuIndex++] = 3;
        // Code 4 needs positive start health, a ready game, Actor.dying equal to 0 and a non-zero
        // level index.
        if ((GameEngine.startHealth > 0) && GameEngine.gameReady && (Actor.dying == 0) && (GameEngine.levelIndex != 0)) {
            menuText += Strings.texts[70];
            menuText += "\n";
            menuCommandIds[menuIndex++] = 4;
        }
        if (GameEngine.hasSave) {
            menuText += Strings.texts[71];
            menuText += "\n";
            menuCommandIds[menuIndex++] = 5;
        }
        menuText += Strings.texts[72];
        menuText += "\n";
        menuCommandIds[menuIndex++] = 6;
        menuText += Strings.texts[73];
        menuText += "\n";
        menuCommandIds[menuIndex++] = 7;
        menuText += Strings.texts[74];
        menuText += "\n";
        menuCommandIds[menuIndex++] = 8;
        menuText += Strings.texts[75];
        menuText += "\n";
        menuCommandIds[menuIndex++] = 9;
        menuText += Strings.texts[76];
        menuText += "\n";
        // The last row does not advance menuIndex because nothing is appended after it.
        menuCommandIds[menuIndex] = 10;
        currentMenu.setText(menuText);
        System.out.println("menuScreen.append.");
        // CartoonCanvas.mode doubles as the remembered row: menu cases 6 to 9 store the chosen
        // index there, so returning here reselects it.
        currentMenu.selectItem(CartoonCanvas.mode, true);
        display.setCurrent(currentMenu);
    }

    /**
     * Newlines become spaces before trimming. A name longer than 6 characters is cut to its first
     * 5: "ABCDEFG" becomes "ABCDE", while a 6-character name is kept whole. A non-empty name is
     * saved and overlay 10 plays; an empty one returns to the menu through showHiScore.
     */
    private final void submitName() {
        // No screen sets a name field, so a submit without one counts as an empty name.
        playerName = (nameField != null) ? nameField.getString() : "";
        nameField = null;
        playerName = playerName.replace('\n', ' ').trim();
        if (playerName.length() > 6) {
            playerName = playerName.substring(0, 5);
        }
        if (playerName.length() > 0) {
            CartoonCanvas.saveHighScore(playerName);
            CartoonCanvas.mode = 0;
            showOverlay(10);
        } else {
            showHiScore();
        }
    }

    /**
     * Synchronized, so command handling never runs twice at once. Empty and list SELECT commands
     * are ignored, as is any command from the game canvas while it has a pending action. All other
     * handling happens only when a screen is given.
     */
    public synchronized final void commandAction(Command command, Displayable screen) {
        System.out.println("commandAction 1");
        if ((command == emptyCommand) || (command == List.SELECT_COMMAND)) {
            return;
        }
        if (screen != null) {
            if ((screen == gameCanvas) && (GameEngine.pendingAction != 0)) {
                return;
            }
            // The engine is stopped before any branch runs, so every command pauses the game loop.
            GameEngine.running = false;
            int menuIndex = 0,
                    menuCommand = 0;
            if (overlay != null) {
                overlay.stop();
                overlay = null;
            }
            if (currentMenu != null) {
                // The selection is read before currentMenu is cleared. When no menu was showing,
                // menuCommand stays 0, so a select command from another screen takes case 0.
                menuIndex = currentMenu.selectedIndex;
                menuCommand = menuCommandIds[menuIndex];
                currentMenu = null;
            }
            System.gc();


        // Saves the option flags as the music byte, then returns to the menu. Later checks do not
        // match continueCommand.
        if (command == continueCommand){ //читаем настройки на экране музыки
            if (soundOptions.onSelected) {
                soundSettings.writeMusicFlag(1);
             } else if (soundOptions.offSelected) {
                soundSettings.writeMusicFlag(0);
             }
            showMainMenu();
        }

        System.out.println("commandAction 2");
            if (command == selectCommand) {
                switch (menuCommand) {
                    case 0:
                        replaying = false;
                        CartoonCanvas.mode = 0;
                        gameCanvas.launch(0);
                        backgroundMusic.startPlayback();
                        return;
                    case 1:
                        CartoonCanvas.mode = 0;
                        gameCanvas.launch(5);
                        backgroundMusic.startPlayback();
                        replaying = false;
                        return;
                    // Cases 2 and 3 both reset through newGame and launch with 4; they differ only
                    // in the starting level index, 1 or 0.
                    case 2:
                        CartoonCanvas.mode = 0;
                        System.out.println("New Game START:");

                        GameEngine.newGame();
                        GameEngine.levelIndex = 1;
                        gameCanvas.launch(4);
                        backgroundMusic.startPlayback();
                        replaying = false;
                        return;

                    case 3:
                        CartoonCanvas.mode = 0;
                        GameEngine.newGame();
                        GameEngine.levelIndex = 0;
                        gameCanvas.launch(4);
                        backgroundMusic.startPlayback();
                        replaying = false;
                        return;

                    case 4:
                        gameCanvas.launch(1);
                        backgroundMusic.startPlayback();
                        return;
                    case 5:
                        gameCanvas.launch(2);
                        backgroundMusic.startPlayback();
                        return;
                    case 6:
                        CartoonCanvas.mode = menuIndex;
                        showOverlay(10);
                        return;
                    case 7:
                        CartoonCanvas.mode = menuIndex;
                        menuOpen = true;
                        showCredits();
                        return;
                    case 8:
                        CartoonCanvas.mode = menuIndex;
                        // Both loads set the option flags; loadSoundSettings runs second, so its
                        // value is what the screen shows.
                        loadSaveData();
                        loadSoundSettings();
                        showOptions();
                        return;
                    case 9:
                        CartoonCanvas.mode = menuIndex;
                        showHelp();
                        return;
                    case 10:
                        return;

                }
            }

            if (command == restartCommand) {
                CartoonCanvas.mode = 0;
                gameCanvas.launch(5);
                backgroundMusic.startPlayback();
                System.out.println("RestartLevel");
            } else if (command == hiScoreCommand) {
                showMainMenu();
            } else if ((command == okCommand) || (command == cancelCommand)) {
                if (command != cancelCommand) {
                    GameEngine.gold = 0;
                }
                nameField = null;
                if (exitRequested) {
                    destroyApp(true);
                    notifyDestroyed();
                } else if (pendingNewGameLevel != 0) {
                    GameEngine.newGame();
                    // The pending level values are 1-based, and 0 means none is pending. For
                    // example, pendingNewGameLevel 3 starts levelIndex 2.
                    GameEngine.levelIndex = pendingNewGameLevel - 1;
                    pendingNewGameLevel = 0;
                    gameCanvas.launch(4);
                    System.out.println("Menu Ok");
                } else if (pendingRestartLevel != 0) {
                    GameEngine.levelIndex = pendingRestartLevel - 1;
                    pendingRestartLevel = 0;
                    gameCanvas.launch(5);
                } else if (resumePending) {
                    resumePending = false;
                    gameCanvas.launch(2);
                } else {
                    showMainMenu();
                }
            } else if (command == cancelCommand) {
                showMainMenu();
            } else if (command == startCommand) {
                GameEngine.levelIndex = 1;
                GameEngine.stopped = true;
                GameEngine.running = false;
                GameEngine.engineThread = null;
                showOverlay(13);
            } else if (command == clearNameCommand) {
                CartoonCanvas.saveHighScore("");
                showOverlay(10);
                return;
            } else if (command == scoreCommand) {
                CartoonCanvas.saveHighScore("");
                GameEngine.gold += CartoonCanvas.pendingScore;
                GameEngine.gold += CartoonCanvas.remainingBonus;
                if (GameEngine.levelIndex <= 5) {
                    gameCanvas.launch(4);
                    backgroundMusic.startPlayback();
                } else {
                    showOverlay(6);
                }
            } else if (command == nextCommand) {
                showMainMenu();
            } else if (command == submitCommand) {
                submitName();
            } else if (((command == backCommand) && !menuOpen) || (command == mainCommand)) {
                gameCanvas.launch(0);
            } else if (command == backCommand) {
                showMainMenu();
            } else if (command == resetCommand) {
                backgroundMusic.stopPlayback();
                CartoonCanvas.mode = 0;
                showMainMenu();
            } else if (command == creditsCommand) {
                showCredits();


            }
            // Checked after the whole chain, so error and quit always end the application.
            if ((command == errorCommand) || (command == quitCommand)) {
                destroyApp(true);
                notifyDestroyed();
            }
        }
    }

    /**
     * Stores the score and bonus that the scoreCommand branch later adds to gold, then plays
     * overlay 11.
     */
    public static final void showMessage(int score, int bonus) {
        if (overlay != null) {
            overlay.stop();
            overlay = null;
        }
        CartoonCanvas.pendingScore = score;
        CartoonCanvas.remainingBonus = bonus;
        showOverlay(11);
    }

    public final void pauseApp() {
        if (gameCanvas != null) {
            // Passes key code 0 to keyReleased on the game canvas.
            gameCanvas.keyReleased(0);
        }
    }

    /**
     * Only one CartoonCanvas is kept: the previous one is stopped and dropped, and memory is
     * collected before the new one is built and started.
     */
    public static final void showOverlay(int movieId) {
        if (overlay != null) {
            overlay.stop();
            overlay = null;
        }
        System.gc();
        overlay = new CartoonCanvas(instance);
        overlay.startMovie(movieId);
    }

    /**
     * soundOptions is created once. The opening overlay 12 plays only on the first call per
     * instance because appStarted is an instance field.
     */
    public final void startGameFlow() {
        // A player that is still playing is closed along with the background music, and its
        // failures are ignored.
        if ((musicPlayer != null) && (musicPlayer.getState() == Player.STARTED)) {
            try {
                musicPlayer.close();
            } catch (Exception _ex) {
            }
            musicPlayer = null;
            backgroundMusic = null;
            System.gc();
        }
        if (soundOptions == null) {
            soundOptions = new SoundMenu();
        }
        if (!appStarted) {
            appStarted = true;
            showOverlay(12);
        }
    }

    /**
     * Font, command and display fields are set here before any screen uses them. A failed
     * GameEngine or logo load leaves that field null.
     */
    public DungeonCprs() {
        System.gc();
        try {
            gameCanvas = new GameEngine();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        emptyCommand = new Command("", Command.SCREEN, 1);
        resources = new Strings();
        resources.initCommands();
        instance = this;
        display = Display.getDisplay(this);
        menuCommandIds = new int[11];
        try {
            logoImage = Image.createImage("/logod.png");
        } catch (Exception e) {
        }
        backgroundMusic = new MusicPlayer();
        // Images load in slotOrder order into images[slot]. Single-digit slots get a leading zero,
        // so slot 6 loads "/06" and slot 13 loads "/13". A failed load prints the error and leaves
        // the entry null.
        for (int idx = 0; idx < slotOrder.length; idx++) {
            int slot = slotOrder[idx];
            // slots 10 to 12 are not loaded from files
            if ((slot >= 10) && (slot <= 12)) {
                continue;
            }
            try {
                images[slot] = Image.createImage(slot < 10 ? "/0" + slot: "/" + slot);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    static Player musicPlayer;
    static MusicPlayer backgroundMusic;
    public SoundSettings soundSettings;
    /**
     * One byte holding the music flag, where 1 means on.
     */
    public static byte[] saveData = new byte[1];
    RecordStore recordStore;
    public static Image logoImage;
    /**
     * Indexed by slot number; entries 10 to 12 are never loaded here.
     */
    public static Image[] images = new Image[16];
    public static boolean menuOpen;
    public static boolean resumePending;
    private boolean appStarted;
    public static boolean exitRequested;
    /**
     * Holds a 1-based level, or 0 when no restart is pending.
     */
    public static int pendingRestartLevel;
    /**
     * Holds a 1-based level, or 0 when no new game is pending.
     */
    public static int pendingNewGameLevel;
    private String playerName;
    private static TextField nameField;
    public static boolean replaying = false;
    static SoundMenu soundOptions;
    public static MenuScreen currentMenu;
    private static MenuScreen helpScreen;
    private static MenuScreen exitScreen;
    private static MenuScreen creditsScreen;
    private static Command errorCommand;
    public static Command resetCommand;
    public static Command creditsCommand;
    public static Command restartCommand;
    public static Command continueCommand;
    public static Command cancelCommand;
    public static Command backCommand;
    public static Command nextCommand;
    public static Command scoreCommand;
    public static Command clearNameCommand;
    public static Command startCommand;
    public static Command emptyCommand;
    public static Command mainCommand;
    public static Command quitCommand;
    public static Command selectCommand;
    public static Command hiScoreCommand;
    public static Command submitCommand;
    public static Command okCommand;
    public static Font largeFont;
    public static Font smallFont;
    public static CartoonCanvas overlay;
    public static Strings resources;
    public static GameEngine gameCanvas;
    public static Display display;
    public static DungeonCprs instance;
    /**
     * Lists each index from 0 to 15 exactly once and sets the order in which images load.
     */
    private static int[] slotOrder = new int[]{6, 5, 0, 4, 7, 2, 1, 13, 8, 3, 15, 9, 10, 11, 12, 14};
    /**
     * Maps each main menu row index to the action code that commandAction switches on.
     */
    private static int[] menuCommandIds;
}

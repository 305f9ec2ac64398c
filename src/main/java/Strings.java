/*
 * Holds the game's text table and builds the shared commands from it. texts starts with built-in
 * defaults. loadTexts overlays entries read from a bundled resource, overwrites fixed indices with
 * Chinese strings, and finally calls initCommands. initCommands creates the Command objects stored
 * in DungeonCprs fields and fills the highScoreLabels, characterNames and lifeMessages arrays from
 * texts. Entries are used by position, so the order of every entry matters.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;

public final class Strings {

    /**
     * The resource and the overrides in loadTexts replace entries by position, so inserting or
     * removing an entry shifts every later index, including those used in initCommands and the
     * fixed assignments, which reach index 74.
     */
    public static String[] texts = {"EXIT", "Loading ",
                "Good has triumphed over evil! You've found the entire Armor and peace has been restored. Your name will be kept in the minds of old and young people. It will be associated with courage, boldness and strength of mind of a real HERO.\n",
                "ACME TEAM\n \nProducer:\nPat Doe\n \nAssociate Producer:\nKim Roe\n \nLead Tester:\nSam Poe\n \nTesters:\nJo Smith\nMax Brown\nRay Green\nAnn White\n \nDEVELOPMENT\nTEAM\n\nProgrammer:\nBen Black\n\nDesigner:\nCy Gray\n\nArtists:\nDee Stone\nEli Wood\nFay Hill\n\nTechnical Writer:\nGus Field\n\nQA and Testing:\nHal Brook\nIvy Lane\n\nProducers:\nJay Moss\nKay Reed\n\nExecutive Producer:\nLou Park\n",
                "Level Bonus", "Time Bonus", "Total Score", "Leo", "Ab-m", "Snow", "John", "Eva", "", "Ply", "Game Over", "One Life Remains...", "Two Lives Remain...", "Game Saved", "Game Loaded", "Level Passed", "Training", "Complete", "$", "Adventure ", "You are", "awarded", "3 BOMBS", "a PICK", "CANCEL", "OK", "SELECT", "BACK", "PLAY", "HELP", "PAUSE", "About", "游戏名称：\n青蛙过河\n容 量：111K\n版本号：1.0.1\n提供商：Sample Soft\n开发商：Acme\n客服电话：00000000\nEMAIL：\nservice@samplesoft.example", "Help",

                "The object of this single player game is to pass all the levels of the dungeon by collecting each piece of Armor with your hero, Angel.\nUse the <Navigation Keys> or <2>, <4>, <6>, <8> to move Angel.\nUse <1> to toggle between available objects and weapons (swords, bombs, picks or life-giving elixirs).\nPress <3> or <5> to use the chosen item.\nThe Holy Armor consists of five parts: headpiece, boots, sword, shield and chain mail. There is one piece of armor on each level. When the piece is found, you pass to the next level.\nContact with the dungeon dwellers (Skeleton, Ghost, Zombie, and Rat) takes some of your health. Skeletons and Ghosts require two hits before they are killed. Zombies take 3 hits, and Rats take one.\nPick up objects lying in the dungeon. They can be gathered and selected for use whenever you want:\n- BOMB - destroys walls and ladders. The bomb blasts everything in its immediate surroundings.\n- SWORD - kills enemies.\n- PICK and AXE - breaks through floors.\n- LIFE-GIVING ELIXIR - restores health.\n- GOLD - each chest is worth $50. When you collect $1000 you get a game object.\nEach level should be completed in a limited amount of time. If you are successful, the remaining time will be converted into points. When Angel collects all the pieces of armor, the game ends and YOU WIN!",
                "Dungeon Capers(TM)", "GAME OVER.\nYour score is ", ". This is the ", " score!\n", "Highest Score: ", "Enter your name:", "HIGHEST", "#2", "#3", "#4", "#5", "LOW MEMORY.\nUnable to access data.", "FIRST PLACE!", "NEW CHAMPION!", "HIGH SCORES", "NEW #", " Score!", "Credits", "Bonus +",
            "Now I will\nshow what\nI can do.\nLearn!\n",
            "Oops...\nThat wall\ncan't be\ncut through.\n",
            "Oops...\nThat wall\ncan't be\nexploded.\n",
            "Wow...\n",
            "Now it's your\nturn. Use <1> to\nchoose inventory,\nthen <3> or <5>\nto use it.\n",
            "Collect $1000\nfor 3 additional\nbombs.\nRemember, rash\nuse of inventory\nmight lead up\na blind alley.\n",
            "",
            "Dungeon Capers(TM)",
            "Continue",
            "Restart Level",
            "New Game",
            "Training",
            "Save Game",
            "Load Game",
            "High Scores",
            "Help",
            "Credits",
            "About",
            "Exit",
            ".\n",
    };
     /**
      * initCommands fills these from texts 45-49, from 7-11 plus an empty name, and from 14-16
      * respectively; they are null until it runs.
      */
     public static String[] highScoreLabels;
    public static String[] characterNames;
    public static String[] lifeMessages;

    /**
     * The resource is a short count followed by that many UTF strings, applied to texts in order:
     * an entry starting with '=' keeps the default, and anything else replaces it.
     */
    public final void loadTexts() {
        try {
            DataInputStream in = null;
            in = new DataInputStream(getClass().getResourceAsStream(("zh").substring(0,2)));
            // A missing resource or a read error, including a count beyond the table's length,
            // jumps to the empty catch. Entries already read stay in place, but the fixed
            // overrides and close are skipped.
            int count = in.readShort();
            for (int n = 0; n < count; n++) {
                String value = in.readUTF();
                if (value.length() > 0) {
                    if (value.charAt(0) != '=') {
                        texts[n] = value;
                    }
                } else {
                    texts[n] = "";
                }
                value = null;
                System.gc();
            }
            
            // These run after the resource loop, so they win over it for these indices.
            texts[72]="高分榜";
            texts[53]="高分榜";
            texts[39]="影牢寻魂";
            texts[32]="重玩";
            texts[74]="设置";
            texts[36]="提供商:示例软件公司\nwww.games.example\n开发商:示例软件\n客服电话:\n000-00000000\nEmail:\nservice@games.example";
            texts[38]="这个单人游戏要求玩家顺利通过每个关卡并收集齐主角的铠甲的每一部分。按方向键或2/4/6/8键来移动主角。按1键切换可用的物品和武器(剑、炸弹、锄头或者恢复药剂)。按3键或5键来使用已被选择的道具。圣铠甲由五部分组成:头盔靴子,剑,盾牌和锁子甲。分别散落在五个关卡里。玩家每找到一部分就可以进入下一关。玩家碰到地牢里的怪物(骷髅,鬼魂,僵尸还有老鼠)都会损失一定的生命值。消灭骷髅和鬼魂需要攻击2次：僵尸需要攻击3次：老鼠需要攻击1次。玩家可以拾取地牢中的物品，并把它们收集起来供以后使用。–炸弹:摧毁墙壁。在爆炸的瞬间会摧毁其周围所有东西。–剑：消灭敌人。–锄头和斧子：挖穿墙壁 –恢复药剂：恢复生命值 –金子:每个宝箱内有$50。每收集到$1000后玩家会得到一个意外的惊喜。有可能是过关必须的哦！当玩家带领我们的主角收集齐铠甲所有的组件后，才能获得最终的胜利，同时游戏结束。";
            in.close();
        } catch (Exception ex) {
        }
        // Runs whether or not loading succeeded, so the commands get labels from the defaults if
        // needed.
        initCommands();
    }

    /**
     * Creates new Command objects on each call, replacing earlier ones in the DungeonCprs fields;
     * MenuScreen.keyPressed passes the current selectCommand, backCommand and cancelCommand built
     * here. Many commands share texts[29] as their label, so they differ only by object identity;
     * the last argument is the MIDP priority, where lower means more important.
     */
    public final void initCommands() {
        DungeonCprs.quitCommand = new Command(texts[0], Command.SCREEN, 2);
        DungeonCprs.okCommand = new Command(texts[28], Command.SCREEN, 2);
        DungeonCprs.submitCommand = new Command(texts[29], Command.SCREEN, 1);
        DungeonCprs.hiScoreCommand = new Command(texts[29], Command.SCREEN, 1);
        DungeonCprs.selectCommand = new Command(texts[30], Command.SCREEN, 1);
        DungeonCprs.mainCommand = new Command(texts[31], Command.SCREEN, 2);

        DungeonCprs.startCommand = new Command(texts[29], Command.SCREEN, 1);
        DungeonCprs.clearNameCommand = new Command(texts[29], Command.SCREEN, 1);
        DungeonCprs.scoreCommand = new Command(texts[29], Command.SCREEN, 1);
        DungeonCprs.nextCommand = new Command(texts[29], Command.SCREEN, 1);
        DungeonCprs.backCommand = new Command(texts[29], Command.SCREEN, 1);
        DungeonCprs.cancelCommand = new Command(texts[29], Command.SCREEN, 1);

        // The only command label not taken from texts, so loadTexts does not change it.
        DungeonCprs.continueCommand = new Command("返回", Command.SCREEN, 1);
        DungeonCprs.restartCommand = new Command(texts[32], Command.SCREEN, 2);
        DungeonCprs.creditsCommand = new Command(texts[33], Command.SCREEN, 2);
        DungeonCprs.resetCommand = new Command(texts[34], Command.SCREEN, 1);

        // With the defaults, these are "HIGHEST" followed by "#2" to "#5".
        highScoreLabels = new String[5];
        highScoreLabels[0] = texts[45];
        highScoreLabels[1] = texts[46];
        highScoreLabels[2] = texts[47];
        highScoreLabels[3] = texts[48];
        highScoreLabels[4] = texts[49];

        characterNames = new String[6];
        characterNames[0] = texts[7];
        characterNames[1] = texts[8];
        characterNames[2] = texts[9];
        characterNames[3] = texts[10];
        characterNames[4] = texts[11];
        characterNames[5] = "";

        // With the defaults, index 0 is "Game Over", 1 is "One Life Remains..." and 2 is "Two
        // Lives Remain...", so each index matches the count named in its message.
        lifeMessages = new String[3];
        lifeMessages[0] = texts[14];
        lifeMessages[1] = texts[15];
        lifeMessages[2] = texts[16];
    }

}

/*
 * Runs every moving or on-screen object of the game from one class. A fixed table of 50 slots
 * holds all live actors, and each actor's type code picks its update and draw routine through the
 * switches in update() and draw(). Static fields hold the single player's state, the shared
 * 32-column tile map and the overlay texts, so constructors, remove() and the update routines all
 * read and write them. Movement runs on a grid of 20 px columns and 10 px rows, and most choices
 * are made only when an actor sits exactly on a grid point. Input arrives through
 * setPlayerAction(), which only records a mode that updatePlayer() acts on at the next grid point;
 * save() and load() persist types 0 to 8.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    /**
     * Shared slot table. The constructors for types 8 to 13 fill it from index 49 downward, and
     * the six-argument constructor fills it from index 0 upward. remove() frees the slot holding
     * this actor. The scans that look for a null slot expect one to exist: with all 50 in use, the
     * index leaves the array and throws.
     */
    public static Actor[] actors = new Actor[50];
    private static Random random = new Random();
    /**
     * Selects the routine in update(), draw(), damage() and remove(). Types 0 to 3 are rows of
     * actionTable and 4 is the player. Types 5 to 9 remove themselves after a while or on contact,
     * 10 is the title overlay, 11 a text box, and 12 and 13 are messages in the strip below the
     * play area.
     */
    public int type;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int hp;
    public int spriteIndex;
    /**
     * Animation column for most types, but also reused as a counter. It holds the lifetime for
     * types 7, 8, 9, 10, 12 and 13, the travel direction for type 6 (0 right, 1 left) and the line
     * count for type 11.
     */
    public int frame;
    private Image image;
    public static Actor player;
    /**
     * Tile bytes in rows of 32 columns. A tile is 20 px wide and 10 px tall, so an actor's cell is
     * (posX / 20, posY / 10).
     */
    public static byte[] map;
    public static int score;
    public static int totalScore;
    /**
     * Set to 1 by the type-8 constructor and back to 0 by its remove(). setPlayerAction() ignores
     * input while it is non-zero.
     */
    public static int active;
    /**
     * Count-down decremented once per player update. Enemies deal contact damage only while it is
     * 0, and drawPlayer() blinks the sprite while it runs, so a value of 100 gives 100 updates of
     * blinking without contact damage.
     */
    public static int timer;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    /**
     * Set to 1 when the player touches tiles 9 to 13, 18 or 19. While it is non-zero,
     * damagePlayer() subtracts nothing.
     */
    public static int alert;
    /**
     * Five counters, created by the player constructor and nulled by its remove(). Slots 0 to 3
     * are spent by actions 1 to 4, and slot 4 counts tile-2 pickups up to 20.
     */
    public static int[] inventory;
    /**
     * While true, updatePlayer() holds sprite 26 and skips all movement. Title overlays set it and
     * their remove() clears it.
     */
    public static boolean busy;
    /**
     * Movement request: 2, 4, 5, 6 or 8 come from setPlayerAction(), 0 means idle and 1 is set by
     * damagePlayer(). updatePlayer() reads it only at grid points. Modes 4 and 6 keep velX between
     * grid points, and modes 2 and 8 keep velY.
     */
    private static int mode;
    private static int playerFacing;
    /**
     * Queued one-shot action from 1 to 6, run at a grid point when frame is 0 and then reset to 0.
     * Actions 1 to 4 spend inventory slots 0 to 3, 5 hides the dying player and 6 starts the
     * respawn count-down.
     */
    private static int pendingAction;
    public static int facing;
    /**
     * Non-zero from the moment action 5 runs until respawn. While it is set, the player's frame
     * stops advancing.
     */
    public static int dying;
    /**
     * Set to 1 for a diagonal step over tile 4 or 5, so that both velocities apply in each update.
     * Cleared at every grid point.
     */
    private static int pushing;
    public static String title;
    public static String subtitle;
    public static String footer;
    private static final byte[] itemSprites = new byte[] { 21, 31, 36, 16 }; //アイテムの画像の順番
    /**
     * One row per type 0 to 3. Columns 0 and 1 are sprites for moving right and left, 2 and 3 for
     * falling right and left, and 4 and 5 for striking with the player to the right or left.
     * Columns 6 and 7 are death sprites for facing right or left. Column 8 is the starting hp, 9
     * the downward reach of the contact box, and 10 the value posted as a type-12 message on
     * death. For example, type 1 starts with 1 hp, reaches 8 px down and posts 20.
     */
    private static final byte[][] actionTable = new byte[][] { { 0, 5, 15, 15, 20, 25, 10, 10, 2, 10, 10 }, { 0, 5, 0, 5, 20, 25, 10, 15, 1, 8, 20 }, { 0, 0, 0, 0, 5, 5, 10, 10, 2, 10, 40 }, { 0, 5, 0, 5, 20, 25, 10, 15, 3, 10, 30 } };
    public static int levelIndex;
    /**
     * When true, removing the title overlay opens a type-11 text box through new Actor(6, 7, 89).
     */
    public static boolean chain;
    /**
     * When set, drawSpeech() spaces lines by the small font's height instead of a fixed 12 px.
     */
    private static boolean chineseText;
    
    /**
     * Builds the type-10 title overlay. Its texts are static fields shared by every type-10 actor.
     * The first loop therefore reuses the slot of an existing one, searching down from slot 49,
     * and only when none exists does the second loop take the highest free slot.
     */
    public Actor(final String text, final String subText, final String footText, final boolean isBusy, final boolean isChain) {
        System.gc();
        this.type = 10;
        // While title is non-null, updatePlayer() keeps frame at 0 and skips movement, and
        // setPlayerAction() ignores input.
        Actor.title = text;
        Actor.subtitle = subText;
        Actor.footer = footText;
        Actor.busy = isBusy;
        Actor.chain = isChain;
        for (int i = 49; i >= 0; --i) {
            if (Actor.actors[i] != null && Actor.actors[i].type == 10) {
                Actor.actors[i] = this;
                return;
            }
        }
        for (int i = 49; ; --i) {
            if (Actor.actors[i] == null) {
                Actor.actors[i] = this;
                return;
            }
        }
    }
    
    /**
     * Builds the type-12 strip message showing hpValue and replaces any existing type-12 actor.
     * The value is also added to totalScore, both for an enemy's column-10 value from hurt() and
     * for the startHealth value passed by damagePlayer().
     */
    public Actor(final int hpValue) {
        System.gc();
        this.type = 12;
        Actor.totalScore += hpValue;
        this.hp = hpValue;
        for (int i = 49; i >= 0; --i) {
            if (Actor.actors[i] != null && Actor.actors[i].type == 12) {
                Actor.actors[i] = this;
                return;
            }
        }
        for (int i = 49; ; --i) {
            if (Actor.actors[i] == null) {
                Actor.actors[i] = this;
                return;
            }
        }
    }
    
    /**
     * Builds the type-13 message that blinks the tile-2 pickup total. Only one exists at a time,
     * because an existing type-13 slot is reused. Its hp stays 0, which gives it the longer
     * lifetime in updateTimedBurst().
     */
    public Actor() {
        System.gc();
        this.type = 13;
        for (int i = 49; i >= 0; --i) {
            if (Actor.actors[i] != null && Actor.actors[i].type == 13) {
                Actor.actors[i] = this;
                return;
            }
        }
        for (int i = 49; ; --i) {
            if (Actor.actors[i] == null) {
                Actor.actors[i] = this;
                return;
            }
        }
    }
    
    /**
     * Builds a type-9 puff at (startX, startY); flag is not read. Because an existing type-9 slot
     * is reused, a new puff takes over the slot of the current one.
     */
    public Actor(final int startX, final int startY, final boolean flag) {
        System.gc();
        this.posX = startX;
        this.posY = startY;
        this.type = 9;
        for (int i = 49; i >= 0; --i) {
            if (Actor.actors[i] != null && Actor.actors[i].type == 9) {
                Actor.actors[i] = this;
                return;
            }
        }
        for (int i = 49; ; --i) {
            if (Actor.actors[i] == null) {
                Actor.actors[i] = this;
                return;
            }
        }
    }
    
    /**
     * Sets active to 1, which makes setPlayerAction ignore input until remove() clears it. Takes
     * the slot of an existing type-8 actor if there is one.
     */
    public Actor(final int startX, final int startY) {
        System.gc();
        this.type = 8;
        Actor.active = 1;
        this.posX = startX;
        this.posY = startY;
        this.image = DungeonCprs.images[15];
        for (int i = 49; i >= 0; --i) {
            if (Actor.actors[i] != null && Actor.actors[i].type == 8) {
                Actor.actors[i] = this;
                return;
            }
        }
        for (int i = 49; ; --i) {
            if (Actor.actors[i] == null) {
                Actor.actors[i] = this;
                return;
            }
        }
    }
    
    /**
     * Builds a type-11 text box showing Strings.texts[57 + levelIndex] with page lines. It needs
     * Actor.player, whose screen position sets the box height. It takes the highest free slot
     * without replacing older boxes; showLevelTitle() and clearLevelTitle() drop those straight
     * from the table.
     */
    public Actor(final int levelIndex, int page, final int spriteIndex) {
        System.gc();
        final String language = "zh";
        if (language.startsWith("zh")) {
            Actor.chineseText = true;
        }
        this.type = 11;
        // For level 1, the box is told to draw one line more than the count passed in.
        if (levelIndex == 1) {
            page += 1;
        }
        Actor.levelIndex = levelIndex;
        this.hp = levelIndex;
        this.frame = page;
        this.spriteIndex = spriteIndex;
        this.posX = ((Actor.facing == 0) ? 1 : 67);
        // If the player is more than 74 px below the top of the view, the box goes to the top;
        // otherwise its lines end just above y 168. For example, page 7 gives 168 - 9 * 12 - 1 =
        // 59. A page of 12 or more comes out below 1 and is clamped to 1 below.
        this.posY = ((Actor.player.posY - GameEngine.scrollY > 74) ? 1 : (168 - (page + 2) * 12 - 1));
        if (this.posY < 1) {
            this.posY = 1;
        }
        for (int i = 49; ; --i) {
            if (Actor.actors[i] == null) {
                Actor.actors[i] = this;
                return;
            }
        }
    }
    
    /**
     * Builds enemies 0 to 3, the player (4) and types 5, 6 and 7. Unlike the other constructors,
     * it never replaces an actor and always fills the lowest free slot. Only type 2 reads rangeX
     * and rangeY, and velocity becomes velX.
     */
    public Actor(final int initX, final int initY, final int rangeX, final int rangeY, final int kind, final int velocity) {
        this.posX = initX;
        this.posY = initY;
        this.type = kind;
        this.velX = velocity;
        // Types 0 to 7 use image slots 2 to 9, each a strip of 20 px cells.
        this.image = DungeonCprs.images[2 + kind];
        if (kind < 4) {
            this.hp = Actor.actionTable[kind][8];
        }
        switch (kind) {
            case 0: {
                // A type-0 actor spawned with motion starts at frame 14. updateChase() counts that
                // down to 9 before acting, so the actor stands for four updates and moves on the
                // fifth.
                if (velocity != 0) {
                    this.frame = 14;
                    break;
                }
                break;
            }
            case 2: {
                // Type 2 wanders inside the box from (initX, initY) to (initX + rangeX, initY +
                // rangeY). A corner off the 20 x 10 grid can pin a clamped actor where it never
                // re-rolls direction.
                this.minX = initX;
                this.minY = initY;
                this.maxX = initX + rangeX;
                this.maxY = initY + rangeY;
                break;
            }
            case 4: {
                // Resets all shared player state, so a new player replaces the previous inventory
                // and scores. It starts with one unit in inventory slot 2 and 30 hp.
                Actor.inventory = new int[5];
                Actor.inventory[2] = 1;
                // A starting x beyond 320 makes the player face left (facing 1); otherwise it
                // faces right.
                Actor.facing = ((initX > 320) ? 1 : 0);
                Actor.player = this;
                Actor.score = 0;
                Actor.totalScore = 0;
                Actor.playerFacing = 0;
                Actor.mode = 0;
                Actor.pendingAction = 0;
                Actor.dying = 0;
                Actor.alert = 0;
                this.hp = 30;
                break;
            }
            case 6: {
                // frame carries the direction for updateProjectile(): 1 for leftward flight, 0 for
                // rightward.
                if (velocity < 0) {
                    this.frame = 1;
                    break;
                }
                break;
            }
            case 7: {
                // Starting at -1, the frame reaches 8 and the actor is removed on the ninth
                // update. If drawAnimated() draws first, it clamps -1 to 0 and the life is one
                // update shorter.
                this.frame = -1;
                break;
            }
        }
        System.gc();
        int i = 0;
        while (true) {
            if (Actor.actors[i] == null) {
                Actor.actors[i] = this;
                return;
            }
            ++i;
        }
    }
    
    public final void save(final DataOutputStream data) throws IOException {
        // Types 0-8 are written; the rising spirit (8) gets its image back in load(). Positions
        // and velocities go out as shorts and must fit -32768..32767; hp, frame, spriteIndex and
        // the inventory counts go out as single bytes.
        if (this.type < 9) {
            data.writeByte(this.type);
            data.writeShort(this.posX);
            data.writeShort(this.posY);
            data.writeShort(this.velX);
            data.writeShort(this.velY);
            data.writeByte(this.hp);
            data.writeByte(this.frame);
            data.writeByte(this.spriteIndex);
            switch (this.type) {
                // Type 2 falls through into case 5, so it writes maxX, maxY, then minX, minY; the
                // bomb (5) keeps its tick counter and armed flag there. load() reads in the same
                // order, so the two must change together.
                case 2: {
                    data.writeShort(this.maxX);
                    data.writeShort(this.maxY);
                }
                case 5: {
                    data.writeShort(this.minX);
                    data.writeShort(this.minY);
                    break;
                }
                case 4: {
                    data.writeByte(Actor.alert);
                    data.writeInt(Actor.score);
                    data.writeInt(Actor.totalScore);
                    data.writeByte(Actor.active);
                    data.writeByte(Actor.mode);
                    data.writeByte(Actor.playerFacing);
                    data.writeByte(Actor.pendingAction);
                    data.writeByte(Actor.facing);
                    data.writeByte(Actor.dying);
                    data.writeByte(Actor.pushing);
                    data.writeInt(Actor.timer);
                    data.writeByte(Actor.inventory[0]);
                    data.writeByte(Actor.inventory[1]);
                    data.writeByte(Actor.inventory[2]);
                    data.writeByte(Actor.inventory[3]);
                    data.writeByte(Actor.inventory[4]);
                    break;
                }
            }
        }
    }
    
    /**
     * Restores what save() wrote after the type, position and velocity fields. The stream must
     * already be past those fields, and this actor must already carry the saved type. For type 4,
     * the inventory array must exist, which the player constructor provides.
     */
    public final void load(final DataInputStream data) throws IOException {
        this.hp = data.readByte();
        this.frame = data.readByte();
        this.spriteIndex = data.readByte();
        switch (this.type) {
            // Falls through into case 5, matching the order in save().
            case 2: {
                this.maxX = data.readShort();
                this.maxY = data.readShort();
            }
            case 5: {
                this.minX = data.readShort();
                this.minY = data.readShort();
                break;
            }
            case 8: {
                this.image = DungeonCprs.images[15];
                break;
            }
            case 4: {
                Actor.alert = data.readByte();
                Actor.score = data.readInt();
                Actor.totalScore = data.readInt();
                Actor.active = data.readByte();
                Actor.mode = data.readByte();
                Actor.playerFacing = data.readByte();
                Actor.pendingAction = data.readByte();
                Actor.facing = data.readByte();
                Actor.dying = data.readByte();
                Actor.pushing = data.readByte();
                Actor.timer = data.readInt();
                Actor.inventory[0] = data.readByte();
                Actor.inventory[1] = data.readByte();
                Actor.inventory[2] = data.readByte();
                Actor.inventory[3] = data.readByte();
                Actor.inventory[4] = data.readByte();
                break;
            }
        }
    }
    
    /**
     * Types 0, 1 and 3 reach updateChase() through default. Type 11 has no update routine, so it
     * lasts until it is cleared from the table.
     */
    public final void update() {
        switch (this.type) {
            case 4: {
                this.updatePlayer();
                break;
            }
            case 6: {
                this.updateProjectile();
                break;
            }
            case 8: {
                this.updateRising();
                break;
            }
            case 11: {
                break;
            }
            case 5: {
                this.updateBomb();
                break;
            }
            case 2: {
                this.updateWandering();
                break;
            }
            case 7: {
                this.updateFading();
                break;
            }
            case 12:
            case 13: {
                this.updateTimedBurst();
                break;
            }
            case 9: {
                this.updateShortLived();
                break;
            }
            case 10: {
                this.updateTimedLong();
                break;
            }
            default: {
                this.updateChase();
                break;
            }
        }
    }
    
    /**
     * Removes a type-9 puff on its sixth update; drawPuff() already skips it at frame 5.
     */
    private final void updateShortLived() {
        if (++this.frame > 5) {
            this.remove();
        }
    }
    
    /**
     * Keeps a title overlay for ten updates; the eleventh update removes it.
     */
    private final void updateTimedLong() {
        if (++this.frame > 10) {
            this.remove();
        }
    }
    
    /**
     * Moves up 2 px per update and is removed once frame passes 30, which happens 62 px above its
     * start.
     */
    private final void updateRising() {
        this.posY -= 2;
        if (++this.frame > 30) {
            this.remove();
        }
        // While this actor lives, active is 1, so setPlayerAction() returns at once. On the update
        // that removes it, remove() has just reset active to 0, so this call goes through and, for
        // a dying player, either queues respawn or ends the game.
        if (Actor.pendingAction == 0 && Actor.dying != 0) {
            setPlayerAction(5);
        }
    }
    
    /**
     * Lifetime depends on hp. A value of 10 or more is removed on the sixth update and a smaller
     * one on the sixteenth; hp exactly 10 meets the first test.
     */
    private final void updateTimedBurst() {
        ++this.frame;
        if (this.frame > 5 && this.hp >= 10) {
            this.remove();
        }
        else if (this.frame > 15 && this.hp <= 10) {
            this.remove();
        }
    }
    
    /**
     * Draws the title centred at x 89, with the subtitle 15 px above and the footer 15 px below.
     * Anchor 17 is TOP | HCENTER.
     */
    private final void drawTitle(final Graphics g) {
        g.setClip(0, 0, 178, 210);
        g.setGrayScale(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        // Only the four diagonal offsets pass this test, since both x and y must be non-zero. The
        // black copies at (±1, ±1) outline the white text drawn after them.
        for (int x = -1; x <= 1; ++x) {
            for (int y = -1; y <= 1; ++y) {
                if (x != 0 && y != 0) {
                    g.drawString(Actor.title, 89 + x, 84 + y, 17);
                    if (Actor.subtitle != null) {
                        g.drawString(Actor.subtitle, 89 + x, 84 + y - 15, 17);
                    }
                    if (Actor.footer != null) {
                        g.drawString(Actor.footer, 89 + x, 84 + y + 15, 17);
                    }
                }
            }
        }
        g.setGrayScale(255);
        g.drawString(Actor.title, 89, 84, 17);
        if (Actor.subtitle != null) {
            g.drawString(Actor.subtitle, 89, 69, 17);
        }
        if (Actor.footer != null) {
            g.drawString(Actor.footer, 89, 99, 17);
        }
    }
    
    /**
     * Shows the tile-2 pickup count times 50 in the strip below the play area; for example, 3
     * pickups show as 150. It returns on even frames, so the text blinks, and draws nothing while
     * the count is 0.
     */
    private final void drawScoreBonus(final Graphics g) {
        if (this.frame % 2 == 0) {
            return;
        }
        if (Actor.inventory[4] == 0) {
            return;
        }
        g.setClip(0, 0, 178, 210);
        g.setGrayScale(255);
        g.setFont(DungeonCprs.smallFont);
        g.drawString(Strings.texts[22] + Actor.inventory[4] * 50, 42, 171, 20);
    }
    
    /**
     * Fills a white 178 x 20 strip from y 168 and writes hp in black. A value of 10 or more is
     * shown as Strings.texts[57] followed by the number. A smaller value indexes
     * Strings.lifeMessages directly, so that array needs an entry for each such value that reaches
     * here.
     */
    private final void drawHealthBar(final Graphics g) {
        g.setClip(0, 0, 178, 210);
        g.setGrayScale(255);
        g.fillRect(0, 168, 178, 20);
        g.setGrayScale(0);
        g.setFont(DungeonCprs.smallFont);
        if (this.hp >= 10) {
            g.drawString(Strings.texts[57] + this.hp, 89, 171, 17);
        }
        else {
            g.drawString(Strings.lifeMessages[this.hp], 89, 171, 17);
        }
    }
    
    /**
     * Types 0 to 3 and 6 fall to drawSprite() through default; types 5, 7, 8 and 9 have their own
     * routines.
     */
    public final void draw(final Graphics g) {
        switch (this.type) {
            case 4: {
                this.drawPlayer(g);
                break;
            }
            case 5: {
                this.drawLongSprite(g);
                break;
            }
            case 7: {
                this.drawAnimated(g);
                break;
            }
            case 8: {
                this.drawSpinning(g);
                break;
            }
            case 9: {
                this.drawPuff(g);
                break;
            }
            case 13: {
                this.drawScoreBonus(g);
                break;
            }
            case 12: {
                this.drawHealthBar(g);
                break;
            }
            case 10: {
                this.drawTitle(g);
                break;
            }
            case 11: {
                this.drawSpeech(g);
                break;
            }
            default: {
                this.drawSprite(g);
                break;
            }
        }
    }
    
    /**
     * Only types 0 to 4 take damage; calls on any other type do nothing.
     */
    public final void damage(final int amount) {
        if (this.type < 4) {
            this.hurt(amount);
        }
        else if (this.type == 4) {
            this.damagePlayer(amount);
        }
    }
    
    /**
     * Undoes each type's shared side effects before freeing the slot. The player clears player and
     * inventory, and type 5 zeroes the two GameEngine counters it kept changing. A title clears
     * the overlay texts and busy, and type 8 clears active.
     */
    public final void remove() {
        switch (this.type) {
            case 4: {
                Actor.player = null;
                Actor.inventory = null;
                break;
            }
            case 5: {
                GameEngine.enemyCount = 0;
                GameEngine.itemCount = 0;
                break;
            }
            case 10: {
                Actor.title = null;
                Actor.subtitle = null;
                Actor.footer = null;
                Actor.busy = false;
                // A chained title opens the next text box. new Actor(6, 7, 89) shows
                // Strings.texts[63] with 7 lines and also sets levelIndex to 6.
                if (Actor.chain) {
                    Actor.chain = false;
                    new Actor(6, 7, 89);
                    break;
                }
                break;
            }
            case 8: {
                Actor.active = 0;
                break;
            }
            default: {}
        }
        // Finds this actor by identity, starting at slot 0, and relies on it being in the table.
        int i = 0;
        while (true) {
            if (Actor.actors[i] == this) {
                Actor.actors[i] = null;
                System.gc();
                return;
            }
            ++i;
        }
    }
    
    /**
     * A live enemy loses amount hp. At 0 or below, it posts its column-10 value as a type-12
     * message, drops to exactly 0 hp and takes its death sprite; its update routine then removes
     * it when frame reaches 5. An enemy already at 0 ignores further hits.
     */
    private final void hurt(final int amount) {
        if (this.hp > 0) {
            this.hp -= amount;
            if (this.hp <= 0) {
                // For example, a type-3 enemy with 3 hp that takes 14 damage goes to -11, posts 30
                // and is reset to 0.
                new Actor(Actor.actionTable[this.type][10]);
                this.frame = 0;
                this.hp = 0;
                this.spriteIndex = Actor.actionTable[this.type][(this.velX > 0) ? 6 : 7];
                return;
            }
            // Survivors other than type 2 slow to 1 px per update in their current direction. They
            // creep to the next grid point, where updateChase() restores 4 px.
            if (this.type != 2) {
                if (this.velX > 0) {
                    this.velX = 1;
                }
                else if (this.velX < 0) {
                    this.velX = -1;
                }
            }
        }
    }
    
    /**
     * Type 2 animates over 5 frames, strikes the player on contact and re-rolls its direction at
     * each grid point. It moves 2 px per axis per update inside its box, and a dead one is removed
     * when frame reaches 5.
     */
    private final void updateWandering() {
        ++this.frame;
        if (this.hp <= 0) {
            if (this.frame == 5) {
                this.remove();
            }
            return;
        }
        this.frame %= 5;
        this.spriteIndex = Actor.actionTable[2][0];
        boolean canMove = true;
        if (Actor.player.hp > 0) {
            final int difX = this.posX - Actor.player.posX;
            final int difY = this.posY - Actor.player.posY;
            // The contact box reaches 10 px either way on both axes. The actor deals 1 damage per
            // update while timer is 0 and does not move during that update.
            if (difX <= 10 && difX >= -10 && difY <= 10 && difY >= -10) {
                if (Actor.timer == 0) {
                    Actor.player.damage(1);
                }
                this.spriteIndex = Actor.actionTable[2][4];
                canMove = false;
            }
        }
        if (0 == this.posX % 20 && 0 == this.posY % 10) {
            // random.nextInt() & 3 gives 0 to 3 for each axis: 0 sets -2, 1 sets +2, 2 stops, and
            // 3 keeps the current speed. For example, rolls of 1 and 2 send it right along its
            // row.
            final int dirX = random.nextInt() & 0x3;
            if (dirX == 0) {
                this.velX = -2;
            }
            else if (dirX == 1) {
                this.velX = 2;
            }
            else if (dirX == 2) {
                this.velX = 0;
            }
            final int dirY = random.nextInt() & 0x3;
            if (dirY == 0) {
                this.velY = -2;
            }
            else if (dirY == 1) {
                this.velY = 2;
            }
            else if (dirY == 2) {
                this.velY = 0;
            }
        }
        if (canMove) {
            this.posX += this.velX;
            this.posY += this.velY;
            if (this.posX < this.minX) {
                this.posX = this.minX;
            }
            if (this.posY < this.minY) {
                this.posY = this.minY;
            }
            if (this.posX > this.maxX) {
                this.posX = this.maxX;
            }
            if (this.posY > this.maxY) {
                this.posY = this.maxY;
            }
        }
    }
    
    /**
     * Drives types 0, 1 and 3. They walk floors at 4 px per update, fall 2 px per update where
     * nothing holds them, turn at blocked columns, and stop and strike while the player is inside
     * their contact box.
     */
    private final void updateChase() {
        // A frame of 5 or more is a start-up delay. It counts down, and only on reaching 9 does it
        // reset to 0 and let the actor act; the modulo below keeps the live cycle at 0 to 4.
        if (this.frame >= 5) {
            --this.frame;
            if (this.frame != 9) {
                return;
            }
            this.frame = 0;
        }
        else {
            ++this.frame;
        }
        if (this.hp <= 0) {
            if (this.frame == 5) {
                this.remove();
            }
            return;
        }
        this.frame %= 5;
        if (Actor.player.hp > 0) {
            final int dx = this.posX - Actor.player.posX;
            final int dy = this.posY - Actor.player.posY;
            // The contact box reaches 10 px left, right and up, and down by the type's column 9 (8
            // for type 1). The enemy turns toward the player and keeps a 1 px velocity, which lets
            // it creep back onto the grid later. It does not move during this update.
            if (dx <= 10 && dx >= -10 && dy <= Actor.actionTable[this.type][9] && dy >= -10) {
                if (Actor.timer == 0) {
                    Actor.player.damage(1);
                }
                if (dx < 0) {
                    this.spriteIndex = Actor.actionTable[this.type][4];
                    this.velX = 1;
                }
                else {
                    this.spriteIndex = Actor.actionTable[this.type][5];
                    this.velX = -1;
                }
                return;
            }
        }
        if (0 == this.posX % 20 && 0 == this.posY % 10) {
            if (this.velX > 0) {
                this.velX = 4;
                this.spriteIndex = Actor.actionTable[this.type][0];
            }
            if (this.velX < 0) {
                this.velX = -4;
                this.spriteIndex = Actor.actionTable[this.type][1];
            }
            final int posX = this.posX / 20;
            final int posY = this.posY / 10;
            // Row + 2 is the row under its two-row body. If that row is not tile 0, 1, 4, 5 or 14,
            // the enemy falls and makes no horizontal choice.
            if (!this.isGround(posX, posY + 2)) {
                this.velY = 2;
                this.spriteIndex = ((this.velX > 0) ? Actor.actionTable[this.type][2] : Actor.actionTable[this.type][3]);
            }
            else {
                this.velY = 0;
                // A side counts as blocked when tile 0 or 14 fills either body row in the next
                // column. A blocked forward side reverses the enemy, or stops it when both sides
                // are blocked.
                final boolean blockedLeft = this.isSupported(posX - 1, posY) || this.isSupported(posX - 1, posY + 1);
                final boolean blockedRight = this.isSupported(posX + 1, posY) || this.isSupported(posX + 1, posY + 1);
                if (this.velX <= 0 && blockedLeft) {
                    if (!blockedRight) {
                        this.velX = 4;
                        this.spriteIndex = Actor.actionTable[this.type][0];
                    }
                    else {
                        this.velX = 0;
                    }
                }
                else if (this.velX >= 0 && blockedRight) {
                    if (!blockedLeft) {
                        this.velX = -4;
                        this.spriteIndex = Actor.actionTable[this.type][1];
                    }
                    else {
                        this.velX = 0;
                    }
                }
                // A stopped enemy restarts toward a free side, trying left first. This also starts
                // an enemy whose velX was 0 from the beginning.
                if (this.velX == 0) {
                    if (!blockedLeft) {
                        this.velX = -4;
                        this.spriteIndex = Actor.actionTable[this.type][1];
                    }
                    else if (!blockedRight) {
                        this.velX = 4;
                        this.spriteIndex = Actor.actionTable[this.type][0];
                    }
                }
            }
        }
        // Vertical motion wins: velX is applied only in updates without a fall.
        if (this.velY != 0) {
            this.posY += this.velY;
        }
        else {
            this.posX += this.velX;
        }
    }
    
    /**
     * hp picks Strings.texts[57 + hp], and hp 0 draws nothing. frame is the number of lines to
     * show.
     */
    private final void drawSpeech(final Graphics g) {
        if (this.hp == 0) {
            return;
        }
        String s = Strings.texts[57 + this.hp];
        // The clip limits the following full-screen fillRect to the box, starting at posY. The box
        // is 31 px tall for fewer than 2 lines, otherwise 89 px. The clip is then reset to the 178
        // x 168 play area so the text is not cut.
        if (this.frame < 2) {
            clipToScreen(g, 2, this.posY, 174, 31);
        }
        else {
            clipToScreen(g, 2, this.posY, 174, 89);
        }
        g.setGrayScale(255);
        g.fillRect(0, 0, 178, 210);
        clipToScreen(g, 0, 0, 178, 210);
        g.setFont(DungeonCprs.smallFont);
        g.setGrayScale(0);
        int y = 3;
        g.setGrayScale(0);
        int sh = DungeonCprs.smallFont.getHeight();
        // Lines sit 12 px apart unless chineseText is set, which is the same step the
        // constructor's height formula uses.
        if (!Actor.chineseText) {
            sh = 12;
        }
        // Each pass cuts one line at '\n'. When the text has fewer lines than frame, indexOf
        // returns -1, substring(0, -1) throws, and the empty catch ends the drawing there.
        try {
            for (int i = 0; i < this.frame; ++i) {
                g.drawString(s.substring(0, s.indexOf('\n')), 89, this.posY + y + 1, 17);
                s = s.substring(s.indexOf('\n') + 1);
                y += sh;
            }
        }
        catch (final Exception e) {}
    }
    
    /**
     * Type 7 is drawn as a 20 x 30 cell without an early cull. Its column is spriteIndex + frame,
     * with a frame of -1 clamped to 0 here.
     */
    private final void drawAnimated(final Graphics g) {
        if (this.frame < 0) {
            this.frame = 0;
        }
        final int y = this.posY - GameEngine.scrollY;
        final int x = this.posX - GameEngine.scrollX;
        if (clipToScreenBounds(g, x, y, 20, 30)) {
            // Every sprite routine works the same way: the clip exposes one cell, and the whole
            // strip is drawn shifted left by the column times 20. For example, column 3 draws the
            // image at x - 60. Anchor 20 is TOP | LEFT.
            g.drawImage(this.image, x - (this.spriteIndex + this.frame) * 20, y, 20);
        }
    }
    
    /**
     * Returns early for actors fully outside the 178 x 168 play area, then draws column
     * spriteIndex + frame of the actor's strip.
     */
    private final void drawSprite(final Graphics g) {
        final int y = this.posY - GameEngine.scrollY;
        if (y <= -20) {
            return;
        }
        if (y > 168) {
            return;
        }
        final int x = this.posX - GameEngine.scrollX;
        if (x <= -20) {
            return;
        }
        if (x > 178) {
            return;
        }
        if (clipToScreenBounds(g, x, y, 20, 20)) {
            g.drawImage(this.image, x - (this.spriteIndex + this.frame) * 20, y, 20);
        }
    }
    
    /**
     * Type 8 cycles through columns 0 to 3 of its strip, one per update, ignoring spriteIndex.
     */
    private final void drawSpinning(final Graphics g) {
        final int y = this.posY - GameEngine.scrollY;
        if (y <= -20) {
            return;
        }
        if (y > 168) {
            return;
        }
        final int x = this.posX - GameEngine.scrollX;
        if (x <= -20) {
            return;
        }
        if (x > 178) {
            return;
        }
        if (clipToScreenBounds(g, x, y, 20, 20)) {
            g.drawImage(this.image, x - (this.frame % 4) * 20, y, 20);
        }
    }
    
    /**
     * Type 9 draws from image slot 8, the type-6 strip, showing its columns 2 to 6 for frames 0 to
     * 4.
     */
    private final void drawPuff(final Graphics g) {
        final int y = this.posY - GameEngine.scrollY;
        if (y <= -20) {
            return;
        }
        if (y > 168) {
            return;
        }
        final int x = this.posX - GameEngine.scrollX;
        if (x <= -20) {
            return;
        }
        if (x > 178) {
            return;
        }
        if (this.frame < 0) {
            this.frame = 0;
        }
        if (this.frame >= 5) {
            return;
        }
        if (clipToScreenBounds(g, x, y, 20, 20)) {
            g.drawImage(DungeonCprs.images[8], x - (this.frame + 2) * 20, y, 20);
        }
    }
    
    /**
     * An armed type 5 (minY != 0) is drawn 60 px wide, starting 20 px left of posX so that it is
     * centred on its column. An unarmed one uses the normal 20 px sprite.
     */
    private final void drawLongSprite(final Graphics g) {
        if (this.minY != 0) {
            final int y = this.posY - GameEngine.scrollY;
            if (y <= -20) {
                return;
            }
            if (y > 168) {
                return;
            }
            final int x = this.posX - GameEngine.scrollX - 20;
            if (x <= -60) {
                return;
            }
            if (x > 178) {
                return;
            }
            if (clipToScreenBounds(g, x, y, 60, 20)) {
                // Each armed frame spans three cells starting at column 5: frame 0 uses columns 5
                // to 7, frame 1 columns 8 to 10, and frame 4 columns 17 to 19.
                g.drawImage(this.image, x - (5 + this.frame * 3) * 20, y, 20);
            }
        }
        else {
            this.drawSprite(g);
        }
    }
    
    /**
     * While unarmed, type 5 counts updates in minX and falls 2 px per update until it rests. It
     * arms once it has existed for 10 or more updates and is resting at a grid point. Armed, it
     * goes off when its 0-to-4 frame cycle returns to 0, five updates later.
     */
    private final void updateBomb() {
        System.out.println("NextBomb Exec");
        ++this.frame;
        this.frame %= 5;
        if (this.minY != 0) {
            if (this.frame == 0) {
                final int x = this.posX / 20;
                final int y = this.posY / 10;
                // Sets every cell of the 3 x 2 block around it to tile 15, except cells holding
                // tile 14. The block spans columns x - 1 to x + 1 and rows y and y + 1; for
                // example, at column 5, row 8 it covers columns 4 to 6, rows 8 and 9.
                for (int i = x - 1; i <= x + 1; ++i) {
                    if (this.tileAt(i, y) != 14) {
                        setTile(i, y, 15);
                    }
                    if (this.tileAt(i, y + 1) != 14) {
                        setTile(i, y + 1, 15);
                    }
                }
                // Deals 14 damage, more than any actionTable hp, to each type 0 to 3 actor whose
                // posY equals its own and whose posX is less than 40 px away.
                for (int i = 0; i < 50; ++i) {
                    if (Actor.actors[i] != null && Actor.actors[i].type < 4 && Actor.actors[i].posX > this.posX - 40 && Actor.actors[i].posX < this.posX + 40 && Actor.actors[i].posY == this.posY) {
                        Actor.actors[i].damage(14);
                    }
                }
                this.remove();
            }
            else {
                // Each armed update shifts both GameEngine counters by 2 in a random direction,
                // then flips their sign; for example, 1 becomes 3 and then -3.
                GameEngine.itemCount += ((random.nextInt() > 0) ? -2 : 2);
                GameEngine.enemyCount += ((random.nextInt() > 0) ? -2 : 2);
                GameEngine.itemCount = -GameEngine.itemCount;
                GameEngine.enemyCount = -GameEngine.enemyCount;
            }
        }
        else {
            ++this.minX;
            if (0 == this.posX % 20 && 0 == this.posY % 10 && this.minY == 0) {
                // At grid points it stops over tile 0, 1 or 14 under its body; over any other tile
                // it keeps falling at 2 px per update.
                this.velY = (this.isWalkable(this.posX / 20, this.posY / 10 + 2) ? 0 : 2);
                if (this.minX >= 10 && this.velY == 0) {
                    this.minY = 1;
                    GameEngine.itemCount = ((random.nextInt() > 0) ? -1 : 1);
                    GameEngine.enemyCount = ((random.nextInt() > 0) ? -1 : 1);
                    this.frame = 0;
                }
            }
            this.posY += this.velY;
        }
    }
    
    private final void updateFading() {
        if (++this.frame == 8) {
            this.remove();
        }
    }
    
    /**
     * Type 6 moves 10 px per update and ends on its first contact. It deals 1 damage to every type
     * 0 to 3 actor inside its hit box, leaves a type-9 puff and removes itself. Slot 0 is not
     * checked.
     */
    private final void updateProjectile() {
        boolean hit = false;
        for (int i = 1; i < 50; ++i) {
            if (Actor.actors[i] != null && Actor.actors[i].type < 4) {
                final int x = this.posX - Actor.actors[i].posX;
                final int y = this.posY - Actor.actors[i].posY;
                // The hit box covers offsets from -20 up to 19 px on both axes.
                if (x < 20 && x >= -20) {
                    if (y < 20 && y >= -20) {
                        Actor.actors[i].damage(1);
                        hit = true;
                    }
                }
            }
        }
        if (hit) {
            new Actor(this.posX, this.posY, true);
            this.remove();
            return;
        }
        // Only at grid points does it look at the next column in its direction, and tile 0 or 14
        // in either row there ends it with a puff. For example, thrown right from column 3, it
        // starts at x 70, reaches 80 and tests column 5.
        if (0 == this.posX % 20 && 0 == this.posY % 10) {
            final int posX = this.posX / 20 + ((this.frame == 0) ? 1 : -1);
            final int posY = this.posY / 10;
            if (this.isSupported(posX, posY) || this.isSupported(posX, posY + 1)) {
                new Actor(this.posX, this.posY, true);
                this.remove();
            }
        }
        this.posX += this.velX;
    }
    
    /**
     * Runs at fixed values of GameEngine.frameCounter, and only while GameEngine.levelIndex is 0.
     * Level texts 1 to 4 show over the spans 1 to 15, 155 to 175, 320 to 340 and 383 to 394. Level
     * 5 shows from 1222 with no scheduled clear.
     */
    private final void showLevelTitle() {
        switch (GameEngine.frameCounter) {
            case 1: {
                Actor.levelIndex = 1;
                break;
            }
            case 15: {
                Actor.levelIndex = 0;
                break;
            }
            case 155: {
                Actor.levelIndex = 2;
                break;
            }
            case 175: {
                Actor.levelIndex = 0;
                break;
            }
            case 320: {
                Actor.levelIndex = 3;
                break;
            }
            case 340: {
                Actor.levelIndex = 0;
                break;
            }
            case 383: {
                Actor.levelIndex = 4;
                break;
            }
            case 394: {
                Actor.levelIndex = 0;
                break;
            }
            case 1222: {
                Actor.levelIndex = 5;
                break;
            }
            default: {
                return;
            }
        }
        // Any existing type-11 box is dropped straight from the table, without remove().
        for (int i = 0; i < 50; ++i) {
            if (Actor.actors[i] != null && Actor.actors[i].type == 11) {
                Actor.actors[i] = null;
            }
        }
        if (Actor.levelIndex != 0) {
            String text = Strings.texts[57 + Actor.levelIndex];
            int i = 0;
            int spriteIndex = 0;
            // Counts lines by cutting after each '\n'. The text must end with '\n' for the loop to
            // finish.
            while (text.length() > 0) {
                text = text.substring(text.indexOf('\n') + 1, text.length());
                ++i;
            }
            if (i > 3) {
                spriteIndex = 31;
            }
            new Actor(Actor.levelIndex, i, spriteIndex);
        }
    }
    
    /**
     * Runs in a fixed order: timer and animation, the respawn count-down, the freeze while an
     * overlay shows, and the level text schedule. At grid points it then handles the queued
     * action, the mode, falling and tile pickups, and last it moves the player.
     */
    private final void updatePlayer() {
        // x is the player's column, and y is the lower of the two rows its 20 px body covers. y -
        // 1 is the upper row and y + 1 the row under its feet.
        final int x = this.posX / 20;
        final int y = this.posY / 10 + 1;
        if (Actor.timer > 0) {
            --Actor.timer;
        }
        // Walking and action sprites cycle frames 0 to 4. Idle sprites from 46 upward run frames 0
        // to 9 and then fall back to sprite 0.
        if (Actor.dying == 0) {
            ++this.frame;
            if (this.spriteIndex < 46) {
                this.frame %= 5;
            }
            else if (0 == (this.frame %= 10)) {
                this.spriteIndex = 0;
            }
        }
        // Respawn. setPlayerAction() queues action 6 with frame 0, and the frame is not advanced
        // above while dying is set. The first update therefore takes frame to -1 and restores 30
        // hp, mode 0 and 100 updates of blinking immunity.
        if (Actor.pendingAction == 6) {
            --this.frame;
            if (this.frame <= 0) {
                this.hp = 30;
                this.velY = 0;
                this.velX = 0;
                Actor.mode = 0;
                Actor.pendingAction = 0;
                this.spriteIndex = 0;
                Actor.dying = 0;
                this.frame = 0;
                GameEngine.needsRedraw = true;
                Actor.timer = 100;
            }
        }
        // The overlay checks come after the timer and animation but before any movement, so the
        // velocities are left as they were.
        if (Actor.busy) {
            this.spriteIndex = 26;
            return;
        }
        if (Actor.title != null) {
            this.frame = 0;
            return;
        }
        if (GameEngine.levelIndex == 0) {
            this.showLevelTitle();
        }
        // Between grid points the player keeps the velocities chosen here; for example, at 4 px
        // per update it takes 5 updates to cross a column.
        if (0 == this.posX % 20 && 0 == this.posY % 10) {
            // Walking (modes 4 and 6) keeps velX, and climbing (modes 2 and 8) keeps velY; every
            // other velocity is reset at each grid point.
            if (Actor.mode != 4 && Actor.mode != 6) {
                this.velX = 0;
            }
            if (Actor.mode != 2 && Actor.mode != 8) {
                this.velY = 0;
            }
            // A queued action waits for a grid point where frame is 0, which can take up to four
            // more updates of the 0-to-4 cycle.
            if (Actor.pendingAction != 0 && this.frame == 0) {
                // newX is the column in front of the player; facing 1 looks left.
                final int dir = (Actor.facing == 1) ? -1 : 1;
                final int newX = x + dir;
                switch (Actor.pendingAction) {
                    case 5: {
                        Actor.dying = 1;
                        this.frame = 4;
                        break;
                    }
                    case 6: {
                        this.frame = 0;
                        Actor.timer = 100;
                        break;
                    }
                    case 4: {
                        // Action 4 spends slot 3 when the cell under the front column is tile 0
                        // and both front body cells are tile 15, 16 or 17. It places a type-7
                        // actor in that lower cell and turns the cell into tile 15.
                        if (this.tileAt(newX, y + 1) == 0 && this.isHazard(newX, y) && this.isHazard(newX, y - 1) && Actor.inventory[3] != 0) {
                            --Actor.inventory[3];
                            new Actor(newX * 20, this.posY + 20, 0, 0, 7, 0);
                            setTile(newX, y + 1, 15);
                            // After actions 1, 3 and 4, GameEngine.speedMode returns to 1. Mode 5
                            // uses it to choose the item.
                            GameEngine.speedMode = 1;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        System.out.println("Throw");
                        // Action 2 spends slot 1 when neither front body cell is tile 0 or 14. It
                        // launches a type-6 actor from half a column ahead at 10 px per update.
                        if (!this.isSupported(newX, y) && !this.isSupported(newX, y - 1) && Actor.inventory[1] != 0) {
                            --Actor.inventory[1];
                            new Actor(x * 20 + dir * 10, this.posY, 0, 0, 6, dir * 10);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (Actor.inventory[2] != 0) {
                            // Action 3 places a type 5 in the front column if both of its body
                            // cells are tile 1, 4, 5, 15, 16 or 17. Failing that, it tries the
                            // player's own column with the same test; if both fail, nothing is
                            // spent.
                            if (this.isDanger(newX, y) && this.isDanger(newX, y - 1)) {
                                --Actor.inventory[2];
                                new Actor(newX * 20, this.posY, 0, 0, 5, 0);
                                GameEngine.speedMode = 1;
                                break;
                            }
                            if (this.isDanger(x, y) && this.isDanger(x, y - 1)) {
                                --Actor.inventory[2];
                                new Actor(x * 20, this.posY, 0, 0, 5, 0);
                                GameEngine.speedMode = 1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Action 1 restores 30 hp, spending slot 0 only while hp is below 30.
                        if (this.hp < 30 && Actor.inventory[0] != 0) {
                            --Actor.inventory[0];
                            this.hp = 30;
                            GameEngine.speedMode = 1;
                            break;
                        }
                        break;
                    }
                }
                // The action is cleared whether or not it ran, so a use that fails its test is
                // dropped.
                GameEngine.needsRedraw = true;
                Actor.pendingAction = 0;
            }
            Actor.pushing = 0;
            // Modes are read only with no death in progress and no action queued, so a queued
            // action always finishes first.
            if (Actor.dying == 0 && Actor.pendingAction == 0) {
                switch (Actor.mode) {
                    case 0: {
                        this.velY = 0;
                        this.velX = 0;
                        if (this.spriteIndex < 46) {
                            this.frame = (this.spriteIndex = 0);
                            break;
                        }
                        break;
                    }
                    // Mode 1, set by damagePlayer(), queues action 5 with sprite 11. Once action 5
                    // sets frame 4, spriteIndex + frame equals 15, which drawPlayer() does not
                    // draw.
                    case 1: {
                        Actor.pendingAction = 5;
                        this.frame = 0;
                        this.velY = 0;
                        this.velX = 0;
                        this.spriteIndex = 11;
                        break;
                    }
                    // Climbs up while the player's lower body cell is tile 1; otherwise the player
                    // stands.
                    case 2: {
                        if (this.tileAt(x, y) == 1) {
                            this.velY = -2;
                            this.frame = 0;
                            this.velX = 0;
                            this.spriteIndex = 6;
                            break;
                        }
                        this.frame = 0;
                        this.spriteIndex = 0;
                        this.velY = 0;
                        this.velX = 0;
                        break;
                    }
                    // A press against the current facing only turns the player for this grid step.
                    // Tile 0 or 14 ahead stops it. Tile 4 ahead, with no tile 15 to 17 underfoot,
                    // steps up diagonally 4 px right and 2 px up per update, and tile 5 underfoot
                    // steps down. Either diagonal covers one column and one row in 5 updates.
                    case 6: {
                        if (Actor.facing != Actor.playerFacing) {
                            this.velY = 0;
                            this.frame = 0;
                            this.velX = 0;
                            this.spriteIndex = 0;
                            Actor.facing = Actor.playerFacing;
                            break;
                        }
                        if (this.isSupported(x + 1, y)) {
                            this.frame = 0;
                            this.spriteIndex = 0;
                            this.velY = 0;
                            this.velX = 0;
                            break;
                        }
                        if (this.tileAt(x + 1, y) == 4 && !this.isHazard(x, y + 1)) {
                            this.spriteIndex = 1;
                            this.velX = 4;
                            this.velY = -2;
                            Actor.pushing = 1;
                            break;
                        }
                        if (this.tileAt(x, y + 1) == 5) {
                            Actor.pushing = 1;
                            this.spriteIndex = 1;
                            this.velX = 4;
                            this.velY = 2;
                            break;
                        }
                        this.velY = 0;
                        this.velX = 4;
                        break;
                    }
                    // Mirrors mode 6 with the slope tiles swapped: tile 5 ahead steps up, and tile
                    // 4 underfoot steps down.
                    case 4: {
                        if (Actor.facing != Actor.playerFacing) {
                            this.velY = 0;
                            this.frame = 0;
                            this.velX = 0;
                            this.spriteIndex = 0;
                            Actor.facing = Actor.playerFacing;
                            break;
                        }
                        if (this.isSupported(x - 1, y)) {
                            this.frame = 0;
                            this.spriteIndex = 0;
                            this.velY = 0;
                            this.velX = 0;
                            break;
                        }
                        if (this.tileAt(x - 1, y) == 5 && !this.isHazard(x, y + 1)) {
                            this.spriteIndex = 1;
                            this.velX = -4;
                            this.velY = -2;
                            Actor.pushing = 1;
                            break;
                        }
                        if (this.tileAt(x, y + 1) == 4) {
                            this.velX = -4;
                            this.velY = 2;
                            Actor.pushing = 1;
                            this.spriteIndex = 1;
                            break;
                        }
                        this.velY = 0;
                        this.velX = -4;
                        break;
                    }
                    // Climbs down while the cell under the feet is tile 1.
                    case 8: {
                        if (this.tileAt(x, y + 1) == 1) {
                            this.velY = 2;
                            this.frame = 0;
                            this.velX = 0;
                            this.spriteIndex = 6;
                            break;
                        }
                        this.frame = 0;
                        this.spriteIndex = 0;
                        this.velY = 0;
                        this.velX = 0;
                        break;
                    }
                    // Returns to mode 0. If the item chosen by GameEngine.speedMode (0 to 3) is in
                    // stock, it shows that item's sprite and queues action speedMode + 1; for
                    // example, speedMode 2 shows sprite 36 and queues action 3. Below
                    // GameEngine.levelIndex 3, sprite 16 becomes 41.
                    case 5: {
                        this.frame = 0;
                        this.velX = 0;
                        this.velY = 0;
                        Actor.mode = 0;
                        if (Actor.inventory[GameEngine.speedMode] != 0) {
                            this.spriteIndex = itemSprites[GameEngine.speedMode];
                            if (GameEngine.levelIndex < 3 && this.spriteIndex == 16) {
                                this.spriteIndex = 41;
                            }
                            Actor.pendingAction = GameEngine.speedMode + 1;
                            break;
                        }
                        break;
                    }
                }
            }
            // Sprite 11, set by mode 1, skips this block, so the dying player neither falls nor
            // resets its sprite.
            if (this.spriteIndex != 11) {
                if (this.velY == 0) {
                    // With no vertical motion, a row under the feet that is not tile 0, 1, 4, 5 or
                    // 14 starts a fall at 5 px per update, two updates per row.
                    if (!this.isGround(x, y + 1)) {
                        this.velY = 5;
                        this.velX = 0;
                        this.spriteIndex = 26;
                    }
                }
                else if (this.velY > 0 && Actor.pushing == 0) {
                    // Downward motion, such as climbing down, stops over tile 0 or 14; diagonal
                    // steps are exempt.
                    if (this.isSupported(x, y + 1)) {
                        this.velY = 0;
                    }
                }
                else if (this.velY < 0 && Actor.pushing == 0 && this.isSupported(x, y - 2)) {
                    // Upward motion stops under tile 0 or 14 in row y - 2, just above the head.
                    this.velY = 0;
                }
                // Any vertical motion drops a queued action.
                if (this.velY != 0) {
                    Actor.pendingAction = 0;
                }
                if (this.velY == 0 && this.velX == 0 && Actor.pendingAction == 0 && this.spriteIndex < 46) {
                    this.frame = 0;
                    this.spriteIndex = 0;
                }
            }
            // Checks both body cells. Each matched tile is replaced by tile 15 below, so each one
            // triggers once.
            for (int i = 0; i < 2; ++i) {
                boolean collected = true;
                switch (this.tileAt(x, y - i)) {
                    // These tiles open a busy title overlay and set alert.
                    case 18:
                    case 19: {
                        Actor.alert = 1;
                        new Actor(Strings.texts[21], Strings.texts[20], null, true, false);
                        break;
                    }
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13: {
                        Actor.alert = 1;
                        new Actor(Strings.texts[19], null, null, true, false);
                        break;
                    }
                    // Tiles 16 and 17 spawn a type-0 enemy two columns to the left or right,
                    // walking away from the player.
                    case 16: {
                        new Actor(this.posX - 40, this.posY, 0, 0, 0, -4);
                        break;
                    }
                    case 17: {
                        new Actor(this.posX + 40, this.posY, 0, 0, 0, 4);
                        break;
                    }
                    case 3: {
                        Actor.inventory[1] += 2;
                        break;
                    }
                    case 8: {
                        ++Actor.inventory[0];
                        break;
                    }
                    case 6: {
                        ++Actor.inventory[2];
                        break;
                    }
                    case 7: {
                        ++Actor.inventory[3];
                        break;
                    }
                    // Tile 2 adds 50 to score, opens the type-13 message and counts toward 20. At
                    // 20, a busy overlay awards three units of slot 2, or one of slot 3 when score
                    // is exactly 2000. The count then restarts and the player stops.
                    case 2: {
                        Actor.score += 50;
                        new Actor();
                        final int count = Actor.inventory[4] + 1;
                        Actor.inventory[4] = count;
                        if (count == 20) {
                            if (Actor.score != 2000) {
                                new Actor(Strings.texts[25], Strings.texts[24], Strings.texts[26], true, false);
                                Actor.inventory[2] += 3;
                            }
                            else {
                                new Actor(Strings.texts[25], Strings.texts[24], Strings.texts[27], true, false);
                                ++Actor.inventory[3];
                            }
                            Actor.inventory[4] = 0;
                            Actor.mode = 0;
                            this.velY = 0;
                            this.velX = 0;
                            break;
                        }
                        break;
                    }
                    default: {
                        collected = false;
                        break;
                    }
                }
                if (collected) {
                    setTile(x, y - i, 15);
                    System.out.println("NextCybiko clear SetItem");
                    GameEngine.needsRedraw = true;
                }
            }
            // A player standing still in mode 0 sometimes starts an idle animation.
            // random.nextInt() % 150 ranges from -149 to 149, so 0 (sprite 46) comes up about once
            // in 150 updates. 1 (sprite 56) comes up about once in 300, because negative values
            // never give 1.
            if (this.spriteIndex == 0 && this.frame == 0 && this.velY == 0 && this.velX == 0 && Actor.pushing == 0 && Actor.mode == 0) {
                switch (random.nextInt() % 150) {
                    case 0: {
                        this.spriteIndex = 46;
                        break;
                    }
                    case 1: {
                        this.spriteIndex = 56;
                        break;
                    }
                }
            }
        }
        // Diagonal steps apply both velocities. Otherwise vertical motion takes precedence, and
        // horizontal motion also sets walking sprite 1.
        if (Actor.pushing != 0) {
            this.posX += this.velX;
            this.posY += this.velY;
        }
        else if (this.velY != 0) {
            this.posY += this.velY;
        }
        else if (this.velX != 0) {
            this.posX += this.velX;
            this.spriteIndex = 1;
        }
    }
    
    /**
     * Picks the image row by facing (row 1 faces left) and the column by spriteIndex + frame.
     */
    private final void drawPlayer(final Graphics g) {
        final int x1 = this.posX - GameEngine.scrollX;
        final int y1 = this.posY - GameEngine.scrollY;
        g.setClip(x1, y1, 20, 20);
        // Skipped at column 15 and whenever timer % 4 is 2 or 3, which makes the sprite blink:
        // timer 7 and 6 hide it, 5 and 4 show it.
        if (this.spriteIndex + this.frame != 15 && 2 > Actor.timer % 4) {
            g.drawImage(this.image, x1 - (this.spriteIndex + this.frame) * 20, y1 - Actor.facing * 20, 20);
        }
    }
    
    /**
     * Returns the movement mode to 0, but leaves modes 5 and 1 so that an item use or death in
     * progress is not cut off. Does nothing while a title shows.
     */
    public static final void clearIdleState() {
        if (Actor.title != null || Actor.mode == 5 || Actor.mode == 1) {
            return;
        }
        Actor.mode = 0;
    }
    
    /**
     * Drops the level text box once GameEngine.levelIndex is above 0 or GameEngine.scriptIndex has
     * reached the length of scriptKeys.
     */
    public static final void clearLevelTitle() {
        if (Actor.levelIndex != 0 && (GameEngine.levelIndex > 0 || GameEngine.scriptIndex >= GameEngine.scriptKeys.length)) {
            Actor.levelIndex = 0;
            for (int i = 0; i < 50; ++i) {
                if (Actor.actors[i] != null && Actor.actors[i].type == 11) {
                    Actor.actors[i] = null;
                }
            }
        }
    }
    
    /**
     * Ignored while active is set or a title shows. Modes 6 and 4 also set the wanted facing (0
     * right, 1 left), modes 2, 5 and 8 pass straight through, and any other value is dropped.
     */
    public static final void setPlayerAction(final int newMode) {
        if (Actor.active != 0 || Actor.title != null) {
            return;
        }
        clearLevelTitle();
        // For a dead player, the call instead checks what comes next. Once dying has begun and
        // respawn is not yet queued, a positive startHealth queues respawn through mode 5.
        // Otherwise the game stops, score and totalScore move into GameEngine.gold, and overlay 7
        // is shown.
        if (Actor.player.hp <= 0 || Actor.player.spriteIndex == 11) {
            if (Actor.dying != 0 && Actor.pendingAction != 6) {
                if (GameEngine.startHealth > 0) {
                    Actor.pendingAction = 6;
                    Actor.player.frame = 0;
                    Actor.mode = 5;
                    System.out.println("Const.rise in actor");
                }
                else {
                    GameEngine.stopped = true;
                    GameEngine.running = false;
                    GameEngine.engineThread = null;
                    GameEngine.gold += Actor.score + Actor.totalScore;
                    Actor.score = (Actor.totalScore = 0);
                    DungeonCprs.showOverlay(7);
                    System.out.println("Const.MOVIE_LOSE in actor");
                }
            }
            return;
        }
        switch (newMode) {
            case 6: {
                playerFacing=0;
                break;
            }
            case 4: {
                playerFacing=1;
                break;
            }
            case 2:
            case 5:
            case 8: {
                break;
            }
            default: {
                return;
            }
        }
        Actor.mode = newMode;
    }
    
    /**
     * Subtracts damage only while alert is 0 and the player is alive. The first drop to 0 or below
     * uses up one startHealth if any are left, posts the remaining count as a type-12 message, and
     * starts a type-8 actor at the player's position. It also sets mode 1 with hp 0.
     */
    private final void damagePlayer(final int amount) {
        if (Actor.alert == 0 && this.hp > 0) {
            this.hp -= amount;
            if (this.hp <= 0) {
                if (GameEngine.startHealth > 0) {
                	GameEngine.startHealth--;
                }
                new Actor(GameEngine.startHealth);
                new Actor(this.posX, this.posY);
                this.frame = 0;
                this.hp = 0;
                Actor.mode = 1;
                Actor.pendingAction = 0;
            }
        }
        GameEngine.needsRedraw = true;
    }
    
    /**
     * Reads cell (col, row) at index row * 32 + col; for example, column 3 of row 2 is byte 67.
     */
    private final int tileAt(final int col, final int row) {
        return Actor.map[row * 32 + col];
    }
    
    private final boolean isSupported(final int col, final int row) {
        // Tests the tile value as a bit in the mask. 0x4001 has bits 0 and 14 set, so tiles 0 and
        // 14 count. Java uses only the low five bits of the shift count, so tile values outside 0
        // to 31 wrap around.
        if (0 == ((1 << Actor.map[row * 32 + col]) & 0x4001)) {
            return false;
        }
        return true;
    }
    
    private final boolean isGround(final int col, final int row) {
        // Mask 0x4033 accepts tiles 0, 1, 4, 5 and 14.
        if (0 == ((1 << Actor.map[row * 32 + col]) & 0x4033)) {
            return false;
        }
        return true;
    }
    
    private final boolean isWalkable(final int col, final int row) {
        // Mask 0x4003 accepts tiles 0, 1 and 14.
        if (0 == ((1 << Actor.map[row * 32 + col]) & 0x4003)) {
            return false;
        }
        return true;
    }
    
    private final boolean isHazard(final int col, final int row) {
        // Mask 0x38000 accepts tiles 15, 16 and 17.
        if (0 == ((1 << Actor.map[row * 32 + col]) & 0x38000)) {
            return false;
        }
        return true;
    }
    
    private final boolean isDanger(final int col, final int row) {
        // Mask 0x38032 accepts tiles 1, 4, 5, 15, 16 and 17.
        if (0 == ((1 << Actor.map[row * 32 + col]) & 0x38032)) {
            return false;
        }
        return true;
    }
    
    /**
     * Writes the tile only when a map is set, but always passes the change to
     * GameEngine.drawTileOverlay().
     */
    private static final void setTile(final int col, final int row, final int tile) {
        if (Actor.map != null) {
            Actor.map[row * 32 + col] = (byte)tile;
        }
        GameEngine.drawTileOverlay(col, row, tile);
        System.out.println("SetItem Exec");
    }
    
    /**
     * Clips to the part of the rectangle inside the 178 x 168 play area. It returns false without
     * touching the clip when nothing is left. For example, x -5 with width 20 gives a clip from 0
     * that is 15 wide, and x 170 gives a width of 8.
     */
    private static final boolean clipToScreen(final Graphics graphics, final int x, final int y, final int width, final int height) {
        int clipWidth = width;
        int clipX = x;
        int clipHeight = height;
        int clipY = y;
        if (clipX < 0) {
            clipWidth += clipX;
            clipX = 0;
        }
        if (clipY < 0) {
            clipHeight += clipY;
            clipY = 0;
        }
        if (clipWidth > 178 - clipX) {
            clipWidth = 178 - clipX;
        }
        if (clipHeight > 168 - clipY) {
            clipHeight = 168 - clipY;
        }
        if (clipWidth <= 0 || clipHeight <= 0) {
            return false;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return true;
    }
    
    /**
     * Same clipping as clipToScreen(). The sprite routines draw only when it returns true.
     */
    private static final boolean clipToScreenBounds(final Graphics graphics, final int x, final int y, final int width, final int height) {
        int clipWidth = width;
        int clipX = x;
        int clipHeight = height;
        int clipY = y;
        if (clipX < 0) {
            clipWidth += clipX;
            clipX = 0;
        }
        if (clipY < 0) {
            clipHeight += clipY;
            clipY = 0;
        }
        if (clipWidth > 178 - clipX) {
            clipWidth = 178 - clipX;
        }
        if (clipHeight > 168 - clipY) {
            clipHeight = 168 - clipY;
        }
        if (clipWidth <= 0 || clipHeight <= 0) {
            return false;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return true;
    }
}

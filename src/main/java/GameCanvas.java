/*
 * Runs a complete vertical-scrolling shooter on one canvas. A worker thread started by the
 * constructor calls updateFrame and then repaints synchronously, about every 40 ms, while key
 * callbacks arrive on the UI thread and mostly set flags and states that the next frame reads.
 * gameState, changed through setState, chooses the update logic, the drawing routine and the key
 * handling together, and moves through the sound prompt, title, main menu, character select, stage
 * loading, play, pause, ending and text screens. Play keeps every bullet, enemy, enemy shot and
 * item in fixed-size parallel arrays whose slots are reused through active flags, with bullet and
 * shot positions held in tenths of a pixel. Parts of play, such as bullet hit tests, boss defeat,
 * respawn and stage clearing, run inside paint, so both halves of each frame must run, and images
 * are loaded and released in groups through loadStep as states change.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Fields are read and written both by the loop thread and by the key callbacks without any
 * synchronization, so a key press can change gameState or movement flags between updateFrame and
 * paint of the same frame.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    /**
     * Built in the constructor with this canvas and the layout size; showPrompt loads its images
     * and text and then shows it.
     */
    public MenuScreen menu;
    /**
     * Fifteen title frames indexed 0 to 14 by drawTitle; loadImageTitle creates a new array each
     * time, and loadTitleImages(false) empties its slots but keeps the array.
     */
    public Image[] titleImages;
    /**
     * Counts title frames from 0; updateFrame raises it once every four updates and leaves the
     * title screen once it has passed 110.
     */
    public int titleFrame;
    /**
     * Whether music may play; startSound checks it each frame, and hideNotify and showNotify save
     * and restore it through savedSound.
     */
    public boolean canPlaySound = true;
    /**
     * The single looping MIDI player; it stays null when loadSound fails, and start and stop then
     * throw inside their own try blocks, where the error is ignored.
     */
    public Player music;
    /**
     * This is the fixed layout size. Many positions are laid out for 176 x 220 directly, so those
     * must change along with it.
     */
    public static short scWidth = 176;
    public static short scHeight = 220;
    /**
     * Record IDs of the score store, in the order loadScores enumerated them, plus any IDs added
     * by saveScore; saveScore's id argument is a position in this list, not a record ID.
     */
    private Vector scores = new Vector();
    /**
     * The five best scores, sorted highest first by loadScores and kept in that order by
     * updateHighScores; places not yet filled hold 0.
     */
    private int[] highScores = new int[5];
    /**
     * Current run's score; resetStage sets it to 0 only when stage 1 starts, so it carries over
     * from stage to stage.
     */
    private int score = 0;
    private AppMidlet midlet;
    private Thread thread;
    /**
     * Shared random source for waves, enemy pattern choices and item directions. The code takes
     * nextInt() % n, which can be negative, so results go through Math.abs or are only compared
     * with 0.
     */
    private Random rand = new Random();
    /**
     * The boss being fought, one element of bosses; play updates, hit tests and drawGame read it
     * without a null check, so loading step 2 of loadStageImages must have created it before play
     * starts.
     */
    private Boss boss;
    /**
     * True from the start of stage 1 until the player leaves for the menu; keyPressed uses it so
     * the soft key on the help, about and ranking screens returns to the pause menu instead of the
     * main menu.
     */
    private boolean ingame = false;
    /**
     * Loop flag of run(); only run itself clears it, once exitRequested has been seen.
     */
    public boolean running = true;
    /**
     * Counts painted frames; paint wraps it before it could overflow and resetStage sets it to 0.
     * Drawing takes animation phases from it, for example tick % 20 / 10 for a two-image cycle.
     */
    private int tick = 0;
    /**
     * Countdown started at 100 when the last boss is gone; updateStageClear lowers it by one per
     * frame and uses it to speed up the plane's exit.
     */
    private int stageState = 0;
    /**
     * Screen state read by updateFrame, drawScreen and keyPressed: 0 start-up, 1 sound prompt, 2
     * title, 3 main menu, 4 character select, 5 stage loading, 6 about, 7 play, 8 help, 9 ending,
     * 10 pause menu, 11 ranking, 14 plain pause screen. Change it through setState so that
     * subState restarts at 0.
     */
    public static byte gameState = 0;
    /**
     * Step counter inside a state: drawMainMenu counts 0 to 3 before the menu reacts to keys, and
     * drawLoading walks 0 to 2 through its phases. Several callers set it to 3 straight after
     * setState to skip the menu's lead-in.
     */
    public static byte subState = 0;
    // 敌方散射弹的方向表
    private final byte[] burstDx = {10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10,
            -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
    /**
     * Pairs with burstDx by index, entry k being the step (burstDx[k], burstDy[k]) with components
     * between -10 and 10. checkEnemyShotHits reads every second index from 0 to 32, so a burst has
     * 17 shots, each moving at twice these values in tenths of a pixel.
     */
    private final byte[] burstDy = {0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0,
            2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
    /**
     * Player collision half-width and half-height in pixels; every player hit test adds these to
     * the other object's half-size, so the player's hitbox is 8 by 10 px around myX, myY.
     */
    private byte[] hitHalfSize = new byte[]{4, 5};
    /**
     * Divider for the title: it counts 0 to 3 so titleFrame advances once every four updates,
     * about every 160 ms at the 40 ms frame.
     */
    private byte animTick = 0;
    private static Image[] Image_lunx2 = new Image[9];
    /**
     * Top of the one-line main menu window, 190 with the 220 px height; drawMainMenu clips the
     * menu strip to 15 px starting here.
     */
    private int menuListY = scHeight - 30;
    private static Image[] menuBackground = new Image[1];
    private static Image[] selectImages = new Image[4];
    /**
     * Y of the two arrows on the select screen; updateSlide pushes one of them down 5 px and back
     * when a slide starts, so both rest at 150.
     */
    private int leftArrowY = 150;
    private int rightArrowY = 150;
    /**
     * X of the two hero cards. The shown card rests at 46 and the hidden one at 176 or -84;
     * updateHeroSwitch moves both 10 px per frame and tests for these exact values, so the
     * positions must stay multiples of 10 px apart.
     */
    private int firstCardX = 46;
    private int secondCardX = 176;
    private byte arrowPressFrame = 0;
    /**
     * Chosen hero, 1 or 2; it picks which plane images are drawn and loaded, the starting weapon
     * in resetStage and the pair of weapons the 7 key toggles between.
     */
    private byte hero = 1;
    private byte selectPlaneFrame = 0;
    /**
     * Shot pattern shown on the select screen: 1 and 2 belong to hero 1, 3 and 4 to hero 2, and
     * drawCharSelect draws nothing when the pattern does not belong to the shown hero.
     */
    private byte demoPattern = 1;
    private byte demoShotX = 78;
    private byte demoShotY = 40;
    private byte demoRepeats = 0;
    private byte demoSpread = 0;
    /**
     * Set while the cards are moving; updateHeroSwitch clears it and flips hero when the moving
     * card arrives, and keyPressed ignores the select key while either flag is set.
     */
    private boolean slidingLeft = false;
    private boolean slidingRight = false;
    /**
     * Arrow presses on the select screen; keyPressed sets one, updateSlide clears it after its
     * 10-frame press animation, and a new press is accepted only while both are clear.
     */
    private boolean left = false;
    private boolean right = false;
    /**
     * Map shown behind the loading bar; drawLoading loads it on its first frame and the first play
     * update releases it.
     */
    private Image imgmap = null;
    private static Image[] weaponIcons = new Image[3];
    private static Image[] chargeImages = new Image[5];
    /**
     * Background of the current stage, a single image tiled vertically by drawBackground; it is
     * null between stages until loading step 7 creates it.
     */
    private static Image[] stageBackground;
    /**
     * Plane images: 0 and 1 are hero 1's two animation frames, 2 and 3 hero 2's; the select screen
     * loads all four, while loadGameImages loads and releases only the chosen hero's pair.
     */
    private static Image[] myplaneImage = new Image[4];
    private static Image[] myBulletImages = new Image[1];
    /**
     * Shot images by bullet type as drawBullets uses them: type 1 uses 0, type 2 uses 1, type 13
     * uses 2, type 14 uses 3 and type 15 uses 4.
     */
    private static Image[] myShotImages = new Image[5];
    private static Image[] sideShotImages = new Image[1];
    private static Image subShotImage;
    /**
     * Side-gun bullet images; drawBullets uses 0 for type 10, 1 for type 11 and 3 for type 12.
     */
    private static Image[] subShotBulletImages = new Image[4];
    private static Image[] hitImages = new Image[2];
    private static Image[] fireImages = new Image[3];
    private static Image[] shadowImages = new Image[1];
    private static Image[] bombBlastImages = new Image[1];
    /**
     * Horizontal strip of glyphs read by drawNumber, each digitWidth px wide and starting with the
     * glyph for '0'.
     */
    private static Image numberImage;
    private static Image soundSwitchImage;
    private static Image pauseSwitchImage;
    private static Image menuStrImage;
    public static Image dangerImage = null;
    public static Image uiImage = null;
    public static byte stageFlag = 0;
    private static Image mainMenuImage = null;
    public static boolean over = false;
    private static Image gameOverImage = null;
    private static Image endImage = null;
    private Image pauseCursorImage = null;
    private Image pausePanelImage = null;
    /**
     * Frames since the last bomb; updatePlayerTimers advances it only while a bomb flag is set,
     * and drawGame flashes the screen while it is 2, 4, 6 or 8.
     */
    private int bombTimer = 0;
    /**
     * One flag per weapon type, set by useBomb at index weaponType. Flags 0 and 1 end by time in
     * updatePlayerTimers, while flag 2 is recomputed on each paint by checkBulletHits from whether
     * any bomb bullet is still active.
     */
    private boolean[] bombActive = new boolean[3];
    /**
     * Player centre in whole pixels, unlike bullets and shots, which use tenths; it is also the
     * point aimed enemy shots head for through calcVelocity.
     */
    private int myX;
    private int myY;
    private int moveSpeed = 3;
    /**
     * Extra damage carried by a released charge, powerLevel * 20; the first bullet hit after the
     * release adds it and sets it back to 0.
     */
    private int chargeBonus;
    /**
     * Charge energy from 0 to 110, drawn as the yellow bar's width in pixels. Starting a charge
     * needs 40, a successful release costs 25, and it regains one point every 16 updates while not
     * charging.
     */
    private int powerGauge = 110;
    /**
     * Charge progress while the fire key is held: +4 per update until it reaches at least 110, so
     * a full charge from 0 takes 28 updates and ends at 112. keyReleased always sets it back to 0.
     */
    private int chargeLevel;
    private int gaugeTimer;
    /**
     * False from onPlayerHit until drawMyPlane finishes the 40-frame death animation and calls
     * resetPlayer; firing, pickups, collisions and movement all check it.
     */
    private boolean alive = true;
    /**
     * True while the fire key is held after a charge was allowed; the main gun stops firing and
     * only the charge animation runs.
     */
    private boolean charging = false;
    private int deathFrame = 0;
    /**
     * Frames of the 4 px-per-update climb after a respawn; the keys move the plane only once it
     * reaches 0.
     */
    private int entryTime = 0;
    /**
     * Invulnerability frames left; every damage test requires it to be 0 or less, and drawMyPlane
     * shows the plane only on every third frame while it is positive.
     */
    private int plUnBeatableT = 0;
    /**
     * Lives including the current one; the HUD shows lives - 1, and the game-over sequence starts
     * once it reaches 0.
     */
    private int lives = 3;
    private int bombs = 3;
    /**
     * Shield points from 0 to 110, drawn as the green bar. Body collisions cost 45 and enemy shots
     * 30, and the player dies once it drops to 0 or below, for example after three collisions from
     * full: 65, 20, -25.
     */
    private int Plshield = 110;
    /**
     * Set by resetStage for the stage-entry flight, during which movePlayer flies the plane and
     * bullets are not drawn.
     */
    private boolean entering = false;
    /**
     * Which side of the sound switch image the menus show; it is flipped together with
     * canPlaySound by the menu keys, but hideNotify does not touch it.
     */
    private boolean menuSoundOn = true;
    private byte entryCounter = 0;
    /**
     * 0 idle, 1 charging, 2 charged shot waiting; firePlayerShots turns 2 into the special volley
     * and sets it back to 0.
     */
    private byte chargeShotState = 0;
    private byte shieldTimer = 0;
    private byte chargeFrame = 0;
    /**
     * Current weapon: 0 or 2 for hero 1, 1 or 2 for hero 2. It indexes weaponIcons and bombActive,
     * picks the shot and side-gun patterns, and chooses the bomb flash colour.
     */
    private int weaponType = 2;
    /**
     * Main gun level 1 to 5, raised by power items and lowered by body hits and death;
     * firePlayerShots sets it to 6 for a single charged volley and restores it from
     * savedPowerLevel.
     */
    private int powerLevel = 1;
    private int savedPowerLevel;
    /**
     * Player bullet pool of 40 slots in parallel arrays. Positions and speeds are in tenths of a
     * pixel, so a speed of -90 moves a bullet 9 px up per update; when every slot is in use, new
     * bullets are dropped.
     */
    private boolean[] bulletActive = new boolean[40];
    private int[] bulletType = new int[40];
    private int[] bulletX = new int[40];
    private int[] bulletY = new int[40];
    private int[] bulletDx = new int[40];
    private int[] bulletDy = new int[40];
    /**
     * Updates until the main gun fires again; it keeps counting down while charging, so the
     * release fires on the very next update.
     */
    private int fireCooldown;
    /**
     * Main gun delay, 8 updates at start, lowered by one per rate item down to 3.
     */
    private int fireInterval = 8;
    private int subShotCooldown;
    /**
     * Scroll counter, raised by scrollSpeed on each play update from 20; it drives the background
     * scroll, the spawn steps every 30 units and the plane's two-frame animation.
     */
    private int counter;
    /**
     * Added to counter each update and part of several enemy speeds; resetStage sets it to 1.
     */
    public int scrollSpeed = 1;
    /**
     * Held movement keys during play, set by keyPressed and cleared by keyReleased; resetMoveKeys
     * clears all four whenever play is left, so the plane does not keep moving on return.
     */
    private boolean keyUp = false;
    private boolean keyDown = false;
    private boolean keyLeft = false;
    private boolean keyRight = false;
    private static Image explosionImage = null;
    /**
     * Enemy images by type number and frame; some types have no file of their own and share
     * another type's image, so 41 and 42 hold the same image as 40.
     */
    private static Image[][] enemyImages = new Image[60][6];
    /**
     * Enemy pool of 20 slots in parallel arrays, positions in whole pixels. A slot is reused only
     * when inactive and its deathRecount is 15 or more, so an explosion keeps its slot for a
     * while.
     */
    private boolean[] monsterActive = new boolean[20];
    private int[] monsterType = new int[20];
    private int[] monsterX = new int[20];
    private int[] monsterY = new int[20];
    /**
     * Per-type movement state; several spawn calls pass a start value that moveMonster turns into
     * a speed, and fireEnemies shoots when the state equals a value particular to the type.
     */
    private int[] monsterState = new int[20];
    private int[] monsterSpeedX = new int[20];
    private int[] monsterSpeedY = new int[20];
    /**
     * Enemy hit size taken from its image at spawn; hit tests use half of each.
     */
    private int[] enemyW = new int[20];
    private int[] enemyH = new int[20];
    /**
     * Hit points; monsterMaxLife keeps the starting value, which killMonster multiplies by 10 for
     * the score.
     */
    private int[] monsterLife = new int[20];
    private int[] monsterMaxLife = new int[20];
    /**
     * Item type dropped on death, 0 to 3; 99 means none, as killMonster drops only values below 4.
     */
    private int[] dropType = new int[20];
    /**
     * Explosion frame counter: 0 right after a kill, raised by the draw code up to 25 for small
     * enemies and 15 for large ones, and 99 when there is nothing to show.
     */
    private int[] deathRecount = new int[20];
    /**
     * Per-enemy update count; type 13 fires once, when it reaches 30.
     */
    private int[] monsterTimer = new int[20];
    /**
     * Set when a bullet damages the enemy and cleared after each draw; monsterFiring is likewise
     * set by addEnemyShot and cleared by the draw pass, so both last only until the next paint.
     */
    private boolean[] bloodColor = new boolean[20];
    private boolean[] monsterFiring = new boolean[20];
    /**
     * Enemy shot images by shot type; types 0 to 3 have one frame and type 4 has four.
     */
    private Image[][] enemyShotImages = new Image[5][4];
    /**
     * Enemy shot pool of 80 slots; like player bullets, positions and speeds are in tenths of a
     * pixel, and a shot is dropped when every slot is in use.
     */
    private boolean[] enemyShotActive = new boolean[80];
    private int[] epType = new int[80];
    private int[] epX = new int[80];
    private int[] epY = new int[80];
    private int[] epSpeedX = new int[80];
    private int[] epSpeedY = new int[80];
    /**
     * Per-shot countdown lowered once per update: type 3 starts at 10 and bursts below 0, while
     * type 4 follows the boss as long as it stays above -26.
     */
    private int[] epTimer = new int[80];
    /**
     * Last velocity computed for an aimed shot, replaced on each one; Boss code can read and
     * replace it through getAim and setAim.
     */
    private int[] aim = new int[2];
    private static Image[][] itemImages = new Image[4][2];
    /**
     * Item pool of 10 slots; itemLife counts the 500 updates an item bounces around before it
     * drifts off screen.
     */
    private boolean[] itemActive = new boolean[10];
    private int[] itemType = new int[10];
    private int[] itemX = new int[10];
    private int[] itemY = new int[10];
    private int[] itemDx = new int[10];
    private int[] itemDy = new int[10];
    private int[] itemLife = new int[10];
    /**
     * Step number passed as gauge to the staged loaders; drawLoading sets it to -1 at each phase
     * change and raises it after every frame, so each phase starts at 0.
     */
    private int loadProgress = 0;
    private int menuTimer = 0;
    /**
     * Stage 1 to 4; it picks the spawn table, boss kind, enemy images, loading-map spot and tips.
     */
    private byte currentStage = 1;
    private boolean spawnTableReady = false;
    private int[] spawnTable = null;
    /**
     * True from the end of the spawn table until the last boss's death animation has finished.
     */
    private boolean inBoss = false;
    private int gameOverTimer = 0;
    /**
     * Set when the last boss is gone; updateStageClear then flies the plane out, and player
     * bullets stop being drawn.
     */
    private boolean stageCleared = false;
    private String[] stageTips = new String[]{"贯通箭攻击力很强",
            "扩散箭范围广但威力稍弱",
            "按7键切换武器",
            "按5键蓄力后能发动强力攻击",
            "按0键可使用龙焰保命"};
    private Image cloudImage;
    private int swayTimer = 0;
    private int scoreOffsetX = 0;
    public boolean exitRequested = false;
    public boolean savedSound = canPlaySound;
    private byte bossIndex = 0;
    /**
     * Boss kinds per stage, indexed by currentStage - 1; each stage has one boss, of the kind
     * equal to its number. A boss's kind - 1 indexes bossHitSize and bossBodySize.
     */
    private byte[][] bossKinds = new byte[][]{{1}, {2}, {3}, {4}};
    private Boss[] bosses;
    /**
     * Half-sizes used for the boss's body collision with the player, indexed by kind - 1.
     */
    private short[][] bossHitSize = new short[][]{{27, 27}, {27, 27}, {27, 27}, {27, 27}};
    private int menuIndex = 0;
    private byte bgFrame = 0;
    /**
     * Spot of the current stage on the loading map, set by loadGameImages for each stage and
     * marked with a dot by drawLoading.
     */
    public int mapX = 0;
    public int mapY = 0;
    public int loadBar = -1;
    /**
     * Value that swings between 0 and 50, one step per 52 play updates; it is reset to 0 when a
     * stage background loads.
     */
    public int swayOffset = 0;
    private int entryFlameTimer = 10;
    private int entryFlameOffset = 0;
    /**
     * Width of one glyph in the number strip; digitSpacing is the gap drawNumber leaves between
     * digits.
     */
    public int digitWidth = 6;
    public int digitSpacing = 1;
    private byte subShotPhase = 0;
    /**
     * Half-sizes of the boss target for player bullets, indexed by kind - 1; bomb bullets widen
     * them by 8 and 66 px.
     */
    private final short[][] bossBodySize = new short[][]{{41, 20}, {50, 4}, {18, 14}, {15, 25}};
    private boolean blink = false;
    private boolean swayReverse = false;
    /**
     * Position in bonusLifeScores of the next threshold; addScore advances it once per threshold
     * passed.
     */
    private byte bonusLifeIndex = 0;
    private final int[] bonusLifeScores = new int[]{200000, 800000, 1000000};
    private int spawnIndex;
    /**
     * Starting life by enemy type - 10, so type 40 reads index 30; addMonsterInFreeSlot maps types
     * 43 and 45 to index 30 and type 49 to index 3. A kill scores ten times the starting life, so
     * a type 40 gives 100.
     */
    public short[] enemyLifeTable = new short[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            0, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 500,
            10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    /**
     * Half-sizes of each enemy shot type, added to the player's hitHalfSize in checkEnemyShotHits;
     * type 4, the laser, is 50 px wide on each side.
     */
    private byte[][] enemyShotSize = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
    /**
     * Four item steps in pixels per update; dropItem picks one of eight directions by using these
     * as given or negated.
     */
    public byte[][] itemDirections = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
    private String[] aboutLines;
    private String[] helpLines;
    /**
     * Line width for splitLines, 156 px, leaving 10 px on each side of the 176 px layout.
     */
    private static final int textWidth = scWidth - 20;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one wide character in the small font, falling back to the width of two Latin
     * letters when the device reports 0 or less.
     */
    public static final int charWidth = font.charWidth('\u4e2d') <= 0 ? font.stringWidth("qn") : font.charWidth('\u4e2d');
    /**
     * Spacing between text lines in drawTextLines: the font height plus 3, or charWidth + 2 when
     * the device reports no height.
     */
    public static final int lineHeight = font.getHeight() <= 0 ? charWidth + 2 : font.getHeight() + 3;
    /**
     * Top-left of the first cloud of the pair; updateClouds moves it down and restarts it for each
     * new pass.
     */
    private int[] cloudPos = new int[2];
    private int cloudPattern = 1;
    private int cloudTimer;

    // 付费提示，未通过时直接进入选人界面
    private void showPrompt() {
        // When menu.check returns true, the prompt's images and text are loaded into menu and it
        // is shown; otherwise play goes straight to character select. keyPressed loads the select
        // images right after this call in both cases.
        if (this.menu.check(1, 3, 0, -1, null, true, false)) {
            this.menu.loadImages(new String[]{"/001.png", "/002.png"}, 30);
            this.menu.setText("想体验IMAX3D身临其境的影音效果吗？立刻化身阿凡达感受天神下凡的史诗冒险，仅需支付信息费6元，需破解3条短信，2元/条（不含通信费）。购买成功后游戏自动保存。客服电话 ：12345678901");
            // keyReleased acts only in the play state, so called from the main menu it changes
            // nothing.
            this.keyReleased(0);
            this.menu.show(this.menu);
            return;
        }
        GameCanvas.setState((byte) 4);
    }

    /**
     * Maps the menu's result: action 3 continues to character select and action 4 returns to the
     * main menu; any other action leaves the state as it is.
     */
    public final void onMenuAction(MenuScreen screen) {
        switch (screen.action) {
            case 3:
                GameCanvas.setState((byte) 4);
                break;
            case 4:
                GameCanvas.setState((byte) 3);
                return;
            default:
                break;
        }
    }

    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, scWidth, scHeight);
    }

    private void fillTitleBand(Graphics g, int color) {
        g.setColor(color);
        // Fills the band the title images occupy, from a third of the height down by the first
        // image's height; drawTitle passes -1, which setColor reads as white because only the low
        // 24 bits are used.
        g.fillRect(0, scHeight / 3, scWidth, this.titleImages[0].getHeight());
    }

    private void loadImageTitle() {
        this.titleImages = new Image[15];
        for (int i = 0; i < this.titleImages.length; ++i) {
            this.titleImages[i] = GameCanvas.myCreateImage(new StringBuffer("/title/").append(i).append(".png").toString());
        }
    }

    // 按帧数依次播放片头画面
    private void drawTitle(Graphics g) {
        // Maps titleFrame to a picture: frames 0 to 2 show image 0, 3 to 14 image 1, 20 and 21 a
        // white flash, 85 to 87 a black screen, and 90 to 110 the last image. Frame 111 draws only
        // the black fill until updateFrame leaves the state four updates later.
        GameCanvas.fillScreen(g, 0);
        int y = scHeight / 3;
        if (this.titleFrame < 3) {
            g.drawImage(this.titleImages[0], 0, y, 0);
            return;
        }
        if (this.titleFrame < 15) {
            g.drawImage(this.titleImages[1], 0, y, 0);
            return;
        }
        if (this.titleFrame < 20) {
            g.drawImage(this.titleImages[2], 0, y, 0);
            return;
        }
        if (this.titleFrame < 22) {
            this.fillTitleBand(g, -1);
            return;
        }
        if (this.titleFrame < 32) {
            g.drawImage(this.titleImages[3], 0, y, 0);
            return;
        }
        if (this.titleFrame < 34) {
            this.fillTitleBand(g, -1);
            return;
        }
        if (this.titleFrame < 44) {
            g.drawImage(this.titleImages[4], 0, y, 0);
            return;
        }
        if (this.titleFrame < 49) {
            g.drawImage(this.titleImages[5], 0, y, 0);
            return;
        }
        if (this.titleFrame < 54) {
            g.drawImage(this.titleImages[6], 0, y, 0);
            return;
        }
        if (this.titleFrame < 59) {
            g.drawImage(this.titleImages[7], 0, y, 0);
            return;
        }
        if (this.titleFrame < 61) {
            this.fillTitleBand(g, -1);
            return;
        }
        if (this.titleFrame < 66) {
            g.drawImage(this.titleImages[8], 0, y, 0);
            return;
        }
        if (this.titleFrame < 73) {
            g.drawImage(this.titleImages[9], 0, y, 0);
            return;
        }
        if (this.titleFrame < 78) {
            g.drawImage(this.titleImages[10], 0, y, 0);
            return;
        }
        if (this.titleFrame < 83) {
            g.drawImage(this.titleImages[11], 0, y, 0);
            return;
        }
        if (this.titleFrame < 85) {
            this.fillTitleBand(g, -1);
            return;
        }
        if (this.titleFrame < 88) {
            GameCanvas.fillScreen(g, 0);
            return;
        }
        if (this.titleFrame < 89) {
            g.drawImage(this.titleImages[12], 0, y, 0);
            return;
        }
        if (this.titleFrame < 90) {
            g.drawImage(this.titleImages[13], 0, y, 0);
            return;
        }
        if (this.titleFrame <= 110) {
            g.drawImage(this.titleImages[14], 0, y, 0);
        }
    }

    private void loadSound() {
        try {
            // Prepares the looping MIDI player; realize and prefetch are done here so a later
            // start only has to begin playback. setLoopCount(-1) repeats it without end, and any
            // failure is swallowed, leaving music null or partly set up.
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/0.mid"), "audio/midi");
            this.music.realize();
            this.music.prefetch();
            this.music.setLoopCount(-1);
        }
        catch (Exception e) {
        }
    }

    private void startSound() {
        // drawScreen calls this on every frame of most states; start on a player that is already
        // started has no effect under the media API, so repeated calls keep a single playback.
        if (this.canPlaySound) {
            try {
                this.music.start();
            }
            catch (Exception e) {
            }
        }
    }

    private void stopSound() {
        try {
            this.music.stop();
        }
        catch (Exception e) {
        }
    }

    private void changeGame_canPlaySound() {
        // Turning sound on does not start the player here; the next drawScreen call to startSound
        // does, while turning it off stops the music at once.
        this.canPlaySound = !this.canPlaySound;
        if (!this.canPlaySound) {
            this.stopSound();
        }
    }

    public GameCanvas(AppMidlet midlet) {
        // The loop thread starts before loadScores runs, so the first frames can run while scores
        // are still loading; state 0 makes the first paint call enterTitle.
        this.menu = new MenuScreen(midlet, this, "sms", scWidth, scHeight);
        this.midlet = midlet;
        this.setFullScreenMode(true);
        GameCanvas.setState((byte) 0);
        this.thread = new Thread(this);
        this.thread.start();
        this.loadScores();
    }

    // 切换游戏状态，同时重置子状态
    private static void setState(byte state) {
        GameCanvas.gameState = state;
        GameCanvas.subState = 0;
    }

    public final void run() {
        // Frame budget of 40 ms, 25 frames per second: the time spent updating and painting is
        // subtracted from the sleep, and a frame that takes longer is followed at once by the
        // next.
        long time = 40L;
        while (this.running) {
            if (!this.exitRequested) {
                long startTime = System.currentTimeMillis();
                Thread.yield();
                this.updateFrame();
                this.repaint();
                // Blocks until paint has run, so updates and drawing strictly alternate on this
                // thread; the play rules that live in the draw pass depend on this.
                this.serviceRepaints();
                long spendTime = System.currentTimeMillis() - startTime;
                if (spendTime < time) {
                    try {
                        Thread.sleep(time - spendTime);
                    }
                    catch (Exception e) {
                        GameCanvas.logError("sleep error in run()");
                    }
                }
                continue;
            }
            // Once a menu sets exitRequested, the loop stops after the current frame and the
            // MIDlet is told it is destroyed.
            this.running = false;
            this.midlet.notifyDestroyed();
        }
    }

    private void resetMoveKeys() {
        this.keyUp = false;
        this.keyDown = false;
        this.keyLeft = false;
        this.keyRight = false;
    }

    public final void hideNotify() {
        // Called when the canvas is hidden: remembers the sound choice and stops the music, and
        // during play switches to the pause menu with its cursor on the first entry and movement
        // keys cleared, so play stops while hidden.
        this.savedSound = this.canPlaySound;
        if (this.canPlaySound) {
            this.changeGame_canPlaySound();
        }
        if (gameState == 7) {
            GameCanvas.setState((byte) 10);
            this.menuIndex = 0;
            this.resetMoveKeys();
        }
    }

    public final void showNotify() {
        // Restores the saved sound choice and starts music if it is on; a paused game stays in the
        // pause menu until the player resumes.
        this.canPlaySound = this.savedSound;
        this.startSound();
    }

    private void updateSlide(boolean toLeft, boolean toRight) {
        this.left = toLeft;
        this.right = toRight;
        // The arrow press animation takes 10 frames: down 1 px for 5 frames and back for 5, then
        // the direction flag clears. The left flag alone picks the arrow, so right moves
        // rightArrowY.
        if (this.arrowPressFrame < 5) {
            ++this.arrowPressFrame;
            if (this.left) {
                ++this.leftArrowY;
                return;
            }
            ++this.rightArrowY;
            return;
        }
        if (this.arrowPressFrame >= 5 && this.arrowPressFrame < 10) {
            ++this.arrowPressFrame;
            if (this.left) {
                --this.leftArrowY;
            } else {
                --this.rightArrowY;
            }
            if (this.arrowPressFrame == 10) {
                this.arrowPressFrame = 0;
                if (this.left) {
                    this.left = false;
                    return;
                }
                if (!this.left) {
                    this.right = false;
                }
            }
        }
    }

    // 选人界面两张角色卡左右滑动切换
    private void updateHeroSwitch() {
        // A left or right press first parks the hidden card on the side it enters from, 176 for a
        // left slide and -84 for a right slide, then both cards move 10 px per frame. For hero 1
        // sliding left, firstCardX goes from 46 to -84 in 13 frames while secondCardX goes from
        // 176 to 46, and hero then becomes 2.
        if (this.left && this.hero == 1 && !this.slidingLeft && !this.slidingRight) {
            this.secondCardX = 176;
            this.slidingLeft = true;
        }
        if (this.right && this.hero == 1 && !this.slidingLeft && !this.slidingRight) {
            this.secondCardX = -84;
            this.slidingRight = true;
        }
        if (this.left && this.hero == 2 && !this.slidingLeft && !this.slidingRight) {
            this.firstCardX = 176;
            this.slidingLeft = true;
        }
        if (this.right && this.hero == 2 && !this.slidingLeft && !this.slidingRight) {
            this.firstCardX = -84;
            this.slidingRight = true;
        }
        if (this.slidingLeft) {
            // The == tests match only because every start and end position lies a multiple of 10
            // px away from the others.
            if (this.firstCardX > -84 && this.hero == 1) {
                this.firstCardX -= 10;
                this.secondCardX -= 10;
            } else if (this.firstCardX == -84 && this.hero == 1) {
                this.slidingLeft = false;
                this.hero = 2;
            } else if (this.secondCardX > -84 && this.hero == 2) {
                this.firstCardX -= 10;
                this.secondCardX -= 10;
            } else if (this.secondCardX == -84 && this.hero == 2) {
                this.slidingLeft = false;
                this.hero = 1;
            }
        }
        if (this.slidingRight) {
            if (this.firstCardX < 176 && this.hero == 1) {
                this.firstCardX += 10;
                this.secondCardX += 10;
                return;
            }
            if (this.firstCardX == 176 && this.hero == 1) {
                this.slidingRight = false;
                this.hero = 2;
                return;
            }
            if (this.secondCardX < 176 && this.hero == 2) {
                this.firstCardX += 10;
                this.secondCardX += 10;
                return;
            }
            if (this.secondCardX == 176 && this.hero == 2) {
                this.slidingRight = false;
                this.hero = 1;
            }
        }
    }

    // 选人界面的射击演示动画
    private void updateShotDemo() {
        if (!this.left && !this.right && this.hero == 1) {
            // Each demo shot flies from demoShotY 40 or 50 down to 0 in 5 px steps and is replayed
            // once; then the hero's other pattern starts. Pattern 2 spreads its outer shots 2 px
            // per frame.
            if (this.demoPattern == 1) {
                if (this.demoShotY > 0) {
                    this.demoShotY -= 5;
                } else if (this.demoShotY <= 0 && this.demoRepeats < 1) {
                    ++this.demoRepeats;
                    this.demoShotX = 82;
                    this.demoShotY = 40;
                } else if (this.demoShotY <= 0 && this.demoRepeats >= 1) {
                    this.demoPattern = 2;
                    this.demoShotX = 85;
                    this.demoShotY = 50;
                    this.demoSpread = 0;
                    this.demoRepeats = 0;
                }
            } else if (this.demoPattern == 2) {
                if (this.demoShotY > 0) {
                    this.demoShotY -= 5;
                    this.demoSpread += 2;
                } else if (this.demoShotY <= 0 && this.demoRepeats < 1) {
                    ++this.demoRepeats;
                    this.demoShotX = 85;
                    this.demoShotY = 50;
                    this.demoSpread = 0;
                } else if (this.demoShotY <= 0 && this.demoRepeats >= 1) {
                    this.demoPattern = 1;
                    this.demoShotX = 82;
                    this.demoShotY = 40;
                    this.demoRepeats = 0;
                }
            }
        }
        // Hero 2's patterns follow the same replay rule without a spread: pattern 3 is a single
        // shot from x 84 and pattern 4 two shots from x 82, each played twice before switching to
        // the other.
        if (!this.left && !this.right && this.hero == 2) {
            if (this.demoPattern == 3) {
                if (this.demoShotY > 0) {
                    this.demoShotY -= 5;
                    return;
                }
                if (this.demoShotY <= 0 && this.demoRepeats < 1) {
                    ++this.demoRepeats;
                    this.demoShotX = 84;
                    this.demoShotY = 40;
                    return;
                }
                if (this.demoShotY <= 0 && this.demoRepeats >= 1) {
                    this.demoPattern = 4;
                    this.demoShotX = 82;
                    this.demoShotY = 50;
                    this.demoSpread = 0;
                    this.demoRepeats = 0;
                    return;
                }
            } else if (this.demoPattern == 4) {
                if (this.demoShotY > 0) {
                    this.demoShotY -= 5;
                    return;
                }
                if (this.demoShotY <= 0 && this.demoRepeats < 1) {
                    ++this.demoRepeats;
                    this.demoShotX = 82;
                    this.demoShotY = 50;
                    this.demoSpread = 0;
                    return;
                }
                if (this.demoShotY <= 0 && this.demoRepeats >= 1) {
                    this.demoPattern = 3;
                    this.demoShotX = 84;
                    this.demoShotY = 40;
                    this.demoRepeats = 0;
                }
            }
        }
    }

    private void advanceAnimFrame() {
        // selectPlaneFrame counts 0 to 8. drawCharSelect shows the first plane frame for 0 to 4
        // and the second for 5 to 8.
        if (this.selectPlaneFrame < 8) {
            ++this.selectPlaneFrame;
            return;
        }
        this.selectPlaneFrame = 0;
    }

    private void updateFrame() {
        switch (gameState) {
            // Title state: titleFrame advances every fourth update; after frame 110 the title
            // images are released, the menu images loaded again and the main menu shown.
            case 2: {
                if (this.animTick < 3) {
                    ++this.animTick;
                    return;
                }
                this.animTick = 0;
                if (this.titleFrame <= 110) {
                    ++this.titleFrame;
                    return;
                }
                this.loadStep(5, false, 0);
                this.loadStep(0, true, 30);
                GameCanvas.setState((byte) 3);
                return;
            }
            case 4:
                // The press animation runs only while exactly one arrow flag is set; updateSlide
                // clears that flag when it is done.
                if (this.left && !this.right || !this.left && this.right) {
                    this.updateSlide(this.left, this.right);
                }
                this.updateHeroSwitch();
                this.advanceAnimFrame();
                this.updateShotDemo();
                return;
            // Play update. The order matters: player timers (which also move the plane, fire and
            // move bullets), boss, enemies and their shots, clouds, items, then body collisions,
            // so collisions use this update's positions.
            case 7:
                // The loading map is not drawn during play, so it is dropped on the first play
                // update and memory reclaimed.
                if (this.imgmap != null) {
                    this.imgmap = null;
                    System.gc();
                }
                // swayOffset climbs by 1 every 52 updates up to 50 and then falls back to 0 the
                // same way, about 2600 updates per direction.
                ++this.swayTimer;
                if (this.swayOffset >= 50) {
                    this.swayReverse = true;
                } else if (this.swayOffset <= 0) {
                    this.swayReverse = false;
                }
                if (this.swayReverse) {
                    if (this.swayTimer >= 52) {
                        --this.swayOffset;
                        this.swayTimer = 0;
                    }
                } else if (this.swayTimer >= 52) {
                    ++this.swayOffset;
                    this.swayTimer = 0;
                }
                this.counter += this.scrollSpeed;
                this.blink = !this.blink;
                this.updatePlayerTimers();
                this.updateBoss();
                this.updateObjects();
                if (this.currentStage == 1) {
                    this.updateClouds();
                }
                this.updateItemsAndHits();
                this.checkPlayerHits();
                break;
            default:
                break;
        }
    }

    /**
     * Loads (load true) or releases (load false) one image group: 0 menu, 1 play graphics, 2 stage
     * graphics, 3 menu release, 4 select screen, 5 title, 6 pause menu. For the staged groups 1
     * and 2, gauge is the step number and true means the group is complete.
     */
    private boolean loadStep(int step, boolean load, int gauge) {
        switch (step) {
            case 0:
                return this.loadMenuImages(load);
            case 1:
                return this.loadGameImages(load, gauge);
            case 2:
                return this.loadStageImages(load, gauge);
            case 3:
                return GameCanvas.releaseMenuImages(load);
            case 4:
                return this.loadSelectImages(load);
            case 5:
                return this.loadTitleImages(load);
            case 6:
                return this.loadPauseImages(load);
            default:
                // An unknown step only logs and returns false.
                GameCanvas.logError("error in loadData(int step,boolean is)");
                GameCanvas.logError(new StringBuffer("step = ").append(step).toString());
                return false;
        }
    }

    private boolean loadPauseImages(boolean load) {
        // Loads each pause image only when missing, so repeated calls keep the same images;
        // releasing drops all three.
        if (load) {
            if (this.pauseCursorImage == null) {
                this.pauseCursorImage = GameCanvas.myCreateImage("/imgChos.png");
            }
            if (this.pausePanelImage == null) {
                this.pausePanelImage = GameCanvas.myCreateImage("/imgChBg.png");
            }
            if (GameCanvas.pauseSwitchImage == null) {
                GameCanvas.pauseSwitchImage = GameCanvas.myCreateImage("/kaiguan1.png");
            }
        } else {
            this.pauseCursorImage = null;
            this.pausePanelImage = null;
            GameCanvas.pauseSwitchImage = null;
            System.gc();
        }
        return true;
    }

    private static boolean releaseMenuImages(boolean load) {
        // Only releases: a load request does nothing. Like loadMenuImages(false) it drops the
        // backgrounds and the menu strip while keeping the number and sound switch images.
        if (!load) {
            for (int i = 0; i < GameCanvas.menuBackground.length; ++i) {
                GameCanvas.menuBackground[i] = null;
            }
            GameCanvas.mainMenuImage = null;
            System.gc();
            return true;
        }
        return true;
    }

    private boolean loadSelectImages(boolean load) {
        // Loads all four plane images because the select screen shows both heroes. Releasing
        // empties every slot of selectImages and myplaneImage and the shot images the demo uses.
        if (load) {
            for (int i = 0; i < 4; ++i) {
                GameCanvas.selectImages[i] = GameCanvas.myCreateImage(new StringBuffer("/SelectPlayer/SelectPlayer_").append(i).append(".png").toString());
            }
            for (int i = 0; i < 4; ++i) {
                GameCanvas.myplaneImage[i] = GameCanvas.myCreateImage(new StringBuffer("/player_").append(i).append(".png").toString());
            }
            GameCanvas.myBulletImages[0] = GameCanvas.myCreateImage("/shot1.png");
            GameCanvas.myShotImages[0] = GameCanvas.myCreateImage("/shot2_0.png");
            GameCanvas.myShotImages[1] = GameCanvas.myCreateImage("/shot2_1.png");
            return true;
        }
        for (int i = 0; i < GameCanvas.selectImages.length; ++i) {
            GameCanvas.selectImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.myplaneImage.length; ++i) {
            GameCanvas.myplaneImage[i] = null;
        }
        GameCanvas.myBulletImages[0] = null;
        GameCanvas.myShotImages[0] = null;
        GameCanvas.myShotImages[1] = null;
        System.gc();
        return true;
    }

    private boolean loadTitleImages(boolean load) {
        if (!load) {
            for (int i = 0; i < this.titleImages.length; ++i) {
                this.titleImages[i] = null;
            }
            System.gc();
            return true;
        }
        this.loadImageTitle();
        return true;
    }

    private boolean loadMenuImages(boolean load) {
        // soundSwitchImage is loaded only once and is never released here, while the backgrounds,
        // menu strip and number strip are reloaded on every call.
        if (load) {
            System.gc();
            for (int i = 0; i < GameCanvas.menuBackground.length; ++i) {
                GameCanvas.menuBackground[i] = GameCanvas.myCreateImage(new StringBuffer("/menu_").append(i).append(".png").toString());
            }
            GameCanvas.mainMenuImage = GameCanvas.myCreateImage("/mainMenu.png");
            GameCanvas.numberImage = GameCanvas.myCreateImage("/num.png");
            if (GameCanvas.soundSwitchImage == null) {
                GameCanvas.soundSwitchImage = GameCanvas.myCreateImage("/kaiguan.png");
            }
            return true;
        }
        for (int i = 0; i < GameCanvas.menuBackground.length; ++i) {
            GameCanvas.menuBackground[i] = null;
        }
        GameCanvas.mainMenuImage = null;
        System.gc();
        return true;
    }

    // 按进度分步加载游戏资源，返回 true 表示加载完毕或卸载完成
    private boolean loadGameImages(boolean load, int gauge) {
        // Called once per loading frame with gauge 0 to 30; each gauge value loads its share (10,
        // 14, 16 and 18 to 29 load nothing), and only gauge 30 returns true, which ends the phase.
        // Releasing returns true at once and drops only the chosen hero's two plane images.
        if (gauge < 0) {
            GameCanvas.logError("error in loadData_1 guage < 0");
            return false;
        }
        if (load) {
            switch (gauge) {
                case 0:
                    GameCanvas.uiImage = GameCanvas.myCreateImage("/UI.png");
                    GameCanvas.dangerImage = GameCanvas.myCreateImage("/danger.png");
                    if (this.hero == 1) {
                        GameCanvas.myplaneImage[0] = GameCanvas.myCreateImage("/player_0.png");
                        GameCanvas.myplaneImage[1] = GameCanvas.myCreateImage("/player_1.png");
                        break;
                    }
                    GameCanvas.myplaneImage[2] = GameCanvas.myCreateImage("/player_2.png");
                    GameCanvas.myplaneImage[3] = GameCanvas.myCreateImage("/player_3.png");
                    break;
                case 1:
                    GameCanvas.subShotImage = GameCanvas.myCreateImage("/subShot_0.png");
                    break;
                case 2:
                    GameCanvas.myBulletImages[0] = GameCanvas.myCreateImage("/shot1.png");
                    break;
                case 3:
                    GameCanvas.myShotImages[0] = GameCanvas.myCreateImage("/shot2_0.png");
                    GameCanvas.menuStrImage = GameCanvas.myCreateImage("/menu_Str.png");
                    GameCanvas.myCreateImage("/sideFire.png");
                    break;
                case 4:
                    GameCanvas.myShotImages[1] = GameCanvas.myCreateImage("/shot2_1.png");
                    GameCanvas.myShotImages[2] = GameCanvas.myCreateImage("/shot2_2.png");
                    GameCanvas.myShotImages[3] = GameCanvas.myCreateImage("/shot2_3.png");
                    GameCanvas.myShotImages[4] = GameCanvas.myCreateImage("/shot2_4.png");
                    for (int i = 0; i < GameCanvas.shadowImages.length; ++i) {
                        GameCanvas.shadowImages[i] = GameCanvas.myCreateImage(new StringBuffer("/imgMyShipshadow_").append(i).append(".png").toString());
                    }
                    break;
                case 5:
                    // The side shot image is the same object as subShotImage, loaded at step 1.
                    GameCanvas.sideShotImages[0] = GameCanvas.subShotImage;
                    for (int i = 0; i < GameCanvas.fireImages.length; ++i) {
                        GameCanvas.fireImages[i] = GameCanvas.myCreateImage(new StringBuffer("/fire_").append(i).append(".png").toString());
                    }
                    break;
                case 6:
                    // Clears the static game-over flag for the new run.
                    GameCanvas.over = false;
                    GameCanvas.gameOverImage = GameCanvas.myCreateImage("/over.png");
                    GameCanvas.explosionImage = GameCanvas.myCreateImage("/bomb_enemy.png");
                    break;
                case 7:
                    for (int i = 0; i < 3; ++i) {
                        GameCanvas.weaponIcons[i] = GameCanvas.myCreateImage(new StringBuffer("/weapon/").append(i).append(".png").toString());
                    }
                    break;
                case 8:
                    for (int i = 0; i < 5; ++i) {
                        GameCanvas.chargeImages[i] = GameCanvas.myCreateImage(new StringBuffer("/imgsaveen/imgsaveen").append(i).append(".png").toString());
                    }
                    break;
                case 9:
                    for (int i = 0; i < GameCanvas.bombBlastImages.length; ++i) {
                        GameCanvas.bombBlastImages[i] = GameCanvas.myCreateImage(new StringBuffer("/sa3_").append(i).append(".png").toString());
                    }
                    break;
                case 11:
                    GameCanvas.hitImages[0] = GameCanvas.myCreateImage("/hited_0.png");
                    GameCanvas.hitImages[1] = GameCanvas.myCreateImage("/hited_1.png");
                    break;
                case 12:
                    for (int i = 0; i < this.enemyShotImages.length; ++i) {
                        // Rows 0 to 3 load column 0; row 4, the laser, loads its four frames.
                        int limit = 4;
                        if (i <= 3) {
                            limit = 1;
                        }
                        for (int j = 0; j < limit; ++j) {
                            this.enemyShotImages[i][j] = GameCanvas.myCreateImage(new StringBuffer("/enemyshot").append(i).append("_").append(j)
                                    .append(".png").toString());
                        }
                    }
                    break;
                case 13:
                    for (int i = 0; i < GameCanvas.itemImages.length; ++i) {
                        GameCanvas.itemImages[i][0] = GameCanvas.myCreateImage(new StringBuffer("/item_").append(i).append("_0.png").toString());
                        GameCanvas.itemImages[i][1] = GameCanvas.myCreateImage(new StringBuffer("/item_").append(i).append("_1.png").toString());
                    }
                    break;
                case 15:
                    GameCanvas.numberImage = GameCanvas.myCreateImage("/num.png");
                    break;
                case 17:
                    GameCanvas.subShotBulletImages[0] = GameCanvas.myCreateImage("/subShotDan_0.png");
                    GameCanvas.subShotBulletImages[1] = GameCanvas.myCreateImage("/subShotDan_3.png");
                    GameCanvas.subShotBulletImages[2] = GameCanvas.myCreateImage("/subShotDan_2.png");
                    GameCanvas.subShotBulletImages[3] = GameCanvas.myCreateImage("/subShotDan_3.png");
                    break;
                case 30:
                    return true;
                default:
                    break;
            }
            // Runs on every step below 30, so these settings are applied again on each loading
            // frame; mapX and mapY place the marker on the loading map, and stage 1 also sets the
            // clouds' start position and loads their image.
            switch (this.currentStage) {
                case 1:
                    this.mapX = 131;
                    this.mapY = 85;
                    this.cloudPos[0] = 20;
                    this.cloudPos[1] = -70;
                    this.cloudImage = GameCanvas.myCreateImage("/imgcloud.png");
                    break;
                case 2:
                    this.mapX = 106;
                    this.mapY = 107;
                    this.cloudImage = null;
                    System.gc();
                    break;
                case 3:
                    this.mapX = 77;
                    this.mapY = 106;
                    break;
                case 4:
                    this.mapX = 35;
                    this.mapY = 61;
                    break;
                default:
                    break;
            }
            return false;
        }
        // Release branch: everything the staged load created is dropped, and true is returned so
        // callers need not repeat it.
        GameCanvas.uiImage = null;
        GameCanvas.dangerImage = null;
        if (this.hero == 1) {
            GameCanvas.myplaneImage[0] = null;
            GameCanvas.myplaneImage[1] = null;
        } else {
            GameCanvas.myplaneImage[2] = null;
            GameCanvas.myplaneImage[3] = null;
        }
        GameCanvas.subShotImage = null;
        GameCanvas.myBulletImages[0] = null;
        GameCanvas.myShotImages[0] = null;
        GameCanvas.menuStrImage = null;
        GameCanvas.myShotImages[1] = null;
        GameCanvas.myShotImages[2] = null;
        GameCanvas.myShotImages[3] = null;
        GameCanvas.myShotImages[4] = null;
        for (int i = 0; i < GameCanvas.shadowImages.length; ++i) {
            GameCanvas.shadowImages[i] = null;
        }
        GameCanvas.sideShotImages[0] = null;
        for (int i = 0; i < GameCanvas.fireImages.length; ++i) {
            GameCanvas.fireImages[i] = null;
        }
        GameCanvas.gameOverImage = null;
        GameCanvas.explosionImage = null;
        for (int i = 0; i < 3; ++i) {
            GameCanvas.weaponIcons[i] = null;
        }
        for (int i = 0; i < 5; ++i) {
            GameCanvas.chargeImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.bombBlastImages.length; ++i) {
            GameCanvas.bombBlastImages[i] = null;
        }
        GameCanvas.hitImages[0] = null;
        GameCanvas.hitImages[1] = null;
        for (int i = 0; i < this.enemyShotImages.length; ++i) {
            int limit = 4;
            if (i <= 3) {
                limit = 1;
            }
            for (int j = 0; j < limit; ++j) {
                this.enemyShotImages[i][j] = null;
            }
        }
        for (int i = 0; i < GameCanvas.itemImages.length; ++i) {
            GameCanvas.itemImages[i][0] = null;
            GameCanvas.itemImages[i][1] = null;
        }
        GameCanvas.numberImage = null;
        GameCanvas.subShotBulletImages[0] = null;
        GameCanvas.subShotBulletImages[1] = null;
        GameCanvas.subShotBulletImages[2] = null;
        GameCanvas.subShotBulletImages[3] = null;
        return true;
    }

    // 根据不同关卡加载 Boss、背景与小怪图片
    private boolean loadStageImages(boolean load, int gauge) {
        // Staged like loadGameImages: gauge 2 creates the boss objects, 7 the background, and 10
        // to 14 the enemy images of the current stage; only gauge 30 returns true. Releasing drops
        // the bosses, the background and every enemy image and returns false, which callers
        // ignore.
        if (gauge < 0) {
            GameCanvas.logError("error in loadData_2 guage < 0");
            return false;
        }
        if (!load) {
            if (this.bosses != null) {
                for (int i = 0; i < this.bosses.length; ++i) {
                    if (this.bosses[i].parts != null) {
                        for (int j = 0; j < this.bosses[i].parts.length; ++j) {
                            this.bosses[i].parts[j] = null;
                        }
                        this.bosses[i].parts = null;
                    }
                }
                this.bosses = null;
                this.boss = null;
            }
            if (GameCanvas.stageBackground != null) {
                for (int i = 0; i < GameCanvas.stageBackground.length; ++i) {
                    GameCanvas.stageBackground[i] = null;
                }
                GameCanvas.stageBackground = null;
            }
            for (int i = 0; i < GameCanvas.enemyImages.length; ++i) {
                for (int j = 0; j < GameCanvas.enemyImages[i].length; ++j) {
                    GameCanvas.enemyImages[i][j] = null;
                }
            }
            System.gc();
            return false;
        }
        switch (gauge) {
            case 2:
                // Bosses are created only when missing; their kinds come from bossKinds for the
                // current stage, and the first one becomes the boss in play.
                if (this.bosses == null) {
                    this.bosses = new Boss[this.bossKinds[this.currentStage - 1].length];
                    for (int i = 0; i < this.bosses.length; ++i) {
                        this.bosses[i] = new Boss(this, this.bossKinds[this.currentStage - 1][i]);
                    }
                    this.boss = this.bosses[0];
                    this.bossIndex = 0;
                }
                break;
            case 7:
                this.swayOffset = 0;
                GameCanvas.stageBackground = new Image[1];
                for (int i = 0; i < GameCanvas.stageBackground.length; ++i) {
                    GameCanvas.stageBackground[i] = GameCanvas.myCreateImage(new StringBuffer("/stage2/").append(i).append(".png").toString());
                }
                break;
            default:
                break;
        }
        switch (this.currentStage) {
            case 1:
                switch (gauge) {
                    case 11:
                        GameCanvas.enemyImages[40][0] = GameCanvas.myCreateImage("/enemy/e40_0.png");
                        // Types 41 and 42 share type 40's image, so their hit sizes in
                        // addMonsterInFreeSlot come from that image too.
                        GameCanvas.enemyImages[41][0] = GameCanvas.enemyImages[40][0];
                        GameCanvas.enemyImages[42][0] = GameCanvas.enemyImages[40][0];
                        break;
                    case 13:
                        GameCanvas.enemyImages[46][0] = GameCanvas.myCreateImage("/enemy/e46_0.png");
                        break;
                    case 14:
                        GameCanvas.enemyImages[13][0] = GameCanvas.myCreateImage("/enemy/e13_0.png");
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (gauge) {
                    case 10:
                        GameCanvas.enemyImages[11][0] = GameCanvas.myCreateImage("/enemy/e_2_11_0.png");
                        break;
                    case 11:
                        GameCanvas.enemyImages[12][0] = GameCanvas.myCreateImage("/enemy/e_2_12_0.png");
                        break;
                    case 12:
                        GameCanvas.enemyImages[46][0] = GameCanvas.myCreateImage("/enemy/e46_0.png");
                        break;
                    case 13:
                        GameCanvas.enemyImages[13][0] = GameCanvas.myCreateImage("/enemy/e13_0.png");
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (gauge) {
                    case 10:
                        GameCanvas.enemyImages[50][0] = GameCanvas.myCreateImage("/enemy/e_3_50_0.png");
                        break;
                    case 11:
                        GameCanvas.enemyImages[51][0] = GameCanvas.myCreateImage("/enemy/e_3_51_0.png");
                        break;
                    case 12:
                        GameCanvas.enemyImages[46][0] = GameCanvas.myCreateImage("/enemy/e46_0.png");
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (gauge) {
                    case 10:
                        // The stage 4 enemy image is stored under type 59, the type wave 70
                        // spawns.
                        GameCanvas.enemyImages[59][0] = GameCanvas.myCreateImage("/enemy/e_4_61_0.png");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (gauge == 30) {
            return true;
        }
        return false;
    }

    private static Image myCreateImage(String filename) {
        // Returns null when the image cannot be created and only prints the error, so a missing
        // file shows up later, when the image is drawn or measured.
        Image img = null;
        try {
            img = Image.createImage(filename);
        } catch (Exception e) {
            System.out.println(new StringBuffer("initImage ### ").append(filename).append(" ### error  &&  ").append(e.toString()).toString());
        }
        return img;
    }

    // 玩家与大型敌机、Boss 的碰撞
    private void checkPlayerHits() {
        // Body collisions count only for large enemies (type 40 and above) and type 13, using half
        // the enemy's size plus the player's half-size on each axis. Each hit costs 45 shield and,
        // if the shield holds, gives 20 invulnerable frames and lowers powerLevel by one, not
        // below 1.
        for (int i = 0; i < 20; ++i) {
            if ((this.monsterType[i] >= 40 || this.monsterType[i] == 13) && this.monsterActive[i] && this.alive
                    && Math.abs(this.monsterX[i] - this.myX) <= this.enemyW[i] / 2 + this.hitHalfSize[0]
                    && Math.abs(this.monsterY[i] - this.myY) <= this.enemyH[i] / 2 + this.hitHalfSize[1] && this.plUnBeatableT <= 0) {
                this.Plshield -= 45;
                if (this.Plshield <= 0) {
                    this.onPlayerHit();
                } else {
                    this.plUnBeatableT = 20;
                    if (this.powerLevel > 1) {
                        --this.powerLevel;
                    }
                }
            }
        }
        // Boss collision uses bossHitSize directly as half-sizes, so a kind-1 boss touches the
        // player when within 31 px horizontally and 32 px vertically.
        if (this.alive && this.boss.active && Math.abs(this.boss.x - this.myX) <= this.bossHitSize[this.boss.kind - 1][0] + this.hitHalfSize[0]
                && Math.abs(this.boss.y - this.myY) <= this.bossHitSize[this.boss.kind - 1][1] + this.hitHalfSize[1]
                && this.plUnBeatableT <= 0) {
            this.Plshield -= 45;
            if (this.Plshield <= 0) {
                this.onPlayerHit();
                return;
            }
            this.plUnBeatableT = 20;
            if (this.powerLevel > 1) {
                --this.powerLevel;
            }
        }
    }

    private void resetPlayer() {
        // Respawn after a lost life: full shield, bombs back to 3, 60 invulnerable frames, and the
        // plane placed 20 px below the screen so the 20 entry frames at 4 px lift it to y 160.
        // Lives and score are not changed here.
        this.alive = true;
        this.deathFrame = 0;
        this.Plshield = 110;
        this.bombs = 3;
        this.plUnBeatableT = 60;
        this.entryTime = 20;
        // Half the entry time: the gun waits about 10 updates, so it starts firing while the plane
        // is still climbing.
        this.fireCooldown = this.entryTime >> 1;
        this.subShotCooldown = 0;
        this.myX = scWidth / 2;
        this.myY = scHeight + 20;
    }

    private void updatePlayerTimers() {
        // Per-update player bookkeeping, run before the enemies move: charge and gauge, shield
        // regeneration, charge animation, movement, timers, main and side guns, bullet movement
        // and bombs.
        if (this.charging && this.chargeLevel < 110) {
            this.chargeLevel += 4;
        }
        if (!this.charging && this.powerGauge < 110) {
            if (this.gaugeTimer >= 15) {
                ++this.powerGauge;
                this.gaugeTimer = 0;
            } else {
                ++this.gaugeTimer;
            }
        }
        // Shield regeneration: a damaged shield that is still above 0 gains 2 points every 41
        // updates and stops once it reaches 110 or more.
        if (this.Plshield > 0 && this.Plshield < 110) {
            if (this.shieldTimer < 40) {
                ++this.shieldTimer;
            } else {
                this.shieldTimer = 0;
                this.Plshield += 2;
            }
        }
        // Charge glow frames: chargeFrame cycles 0 to 3 while chargeLevel is below 100 and 0 to 5
        // once it is 100 or more; drawMyPlane picks the glow image from it.
        if (this.charging) {
            if (this.chargeLevel < 100) {
                if (this.chargeFrame < 4) {
                    ++this.chargeFrame;
                }
                if (this.chargeFrame >= 4) {
                    this.chargeFrame = 0;
                }
            } else {
                if (this.chargeFrame < 6) {
                    ++this.chargeFrame;
                }
                if (this.chargeFrame >= 6) {
                    this.chargeFrame = 0;
                }
            }
        }
        this.movePlayer();
        if (this.entryTime > 0) {
            --this.entryTime;
        }
        if (this.plUnBeatableT > 0) {
            --this.plUnBeatableT;
        }
        // The cooldown keeps falling while charging, so releasing the key fires on the next
        // update; each firing call resets it to fireInterval.
        --this.fireCooldown;
        if (this.fireCooldown < 0 && !this.charging) {
            this.firePlayerShots();
        }
        // From power 4 the side guns fire whenever subShotCooldown reaches 0; fireSubShots sets it
        // back to 7, so they fire every 7 updates.
        if (this.powerLevel >= 4) {
            if (this.subShotCooldown > 0) {
                --this.subShotCooldown;
            }
            if (this.subShotCooldown == 0) {
                this.fireSubShots();
            }
        }
        this.moveBullets();
        // 必杀技持续期间清空所有敌弹
        for (int i = 0; i < this.bombActive.length; ++i) {
            if (this.bombActive[i]) {
                for (int j = 0; j < this.enemyShotActive.length; ++j) {
                    this.enemyShotActive[j] = false;
                }
                // Only the first active bomb is handled, and the method returns after it. Bomb 0
                // lasts 70 updates and bomb 1 lasts 89; bomb 2 has no timer here, because
                // checkBulletHits ends it when its bullets are gone.
                switch (i) {
                    case 0:
                        if (this.bombTimer >= 70) {
                            this.bombActive[0] = false;
                        }
                        break;
                    case 1:
                        if (this.bombTimer >= 89) {
                            this.bombActive[1] = false;
                        }
                        break;
                    default:
                        break;
                }
                ++this.bombTimer;
                return;
            }
        }
    }

    private void updateObjects() {
        // A spawn step happens when counter % 30 == 1. With scrollSpeed 1 and counter starting at
        // 20, the first step at 31 only builds the table and the first wave follows 30 updates
        // later; a scrollSpeed that steps over the residue 1 would skip steps.
        if (this.counter % 30 == 1) {
            this.updateStageSpawns();
        }
        this.moveMonster();
        this.fireEnemies();
        this.moveEnemyShots();
        this.checkEnemyShotHits();
        if (this.currentStage == 2) {
            ++this.bgFrame;
            if (this.bgFrame > 4) {
                this.bgFrame = 0;
            }
        }
    }

    private void updateBoss() {
        // The boss moves only during the boss phase while it is active, and shoots only while it
        // is vulnerable.
        if (this.inBoss && this.boss.active) {
            Boss.tick(this.boss);
            if (this.boss.vulnerable) {
                Boss.shoot(this.boss);
            }
        }
    }

    private void updateItemsAndHits() {
        this.moveItems();
        this.pickUpItems();
    }

    private static void drawPauseScreen(Graphics g) {
        // Plain pause screen for state 14, reached with the left soft key; its label sits at the
        // bottom right, matching the right soft key that resumes play.
        g.setColor(0);
        g.fillRect(0, 0, scWidth, scHeight);
        g.setColor(255, 255, 0);
        g.drawString("暂停游戏", 58, 100, 0);
        g.drawString("返回", scWidth - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).stringWidth("返回"),
                scHeight - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight(), 0);
    }

    private void drawPauseMenu(Graphics g) {
        // The cursor moves 22 px per entry from y 67, and the sound switch is clipped to a 20 by
        // 21 px window, drawn 20 px further left when sound is off so the image's other half
        // shows.
        g.drawImage(this.pausePanelImage, scWidth >> 1, scHeight >> 1, 3);
        g.drawImage(this.pauseCursorImage, scWidth >> 1, scHeight / 3 + this.menuIndex * 22 - 6, 17);
        g.drawImage(GameCanvas.menuStrImage, scWidth >> 1, 66, 17);
        g.setClip(107, 87, 20, 21);
        if (this.canPlaySound) {
            g.drawImage(GameCanvas.pauseSwitchImage, 107, 87, 0);
        } else {
            g.drawImage(GameCanvas.pauseSwitchImage, 87, 87, 0);
        }
        g.setClip(0, 0, scWidth, scHeight);
    }

    public final void paint(Graphics graphics) {
        // Counts the frame, wrapping before the int could overflow, then draws the current state;
        // the count drives animations and the choice between the two hit-spark images.
        this.tick = (this.tick + 1) % 2147483646;
        this.drawScreen(graphics);
    }

    private void drawScreen(Graphics g) {
        // Besides drawing, several states run logic here: state 0 loads the title, 5 loads stages
        // step by step, and 7 does hit tests, boss defeat, respawn and stage clearing. Music is
        // started on most screens each frame and stopped on both pause screens.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        switch (gameState) {
            case 0:
                // enterTitle switches the state to 1 at once, so it runs on a single frame.
                this.enterTitle();
                return;
            case 1:
                this.drawSoundPrompt(g);
                return;
            case 2:
                this.startSound();
                this.drawTitle(g);
                return;
            case 3:
                this.startSound();
                this.drawMainMenu(g);
                return;
            case 4:
                this.startSound();
                this.drawCharSelect(g);
                return;
            case 5:
                this.startSound();
                this.drawLoading(g);
                return;
            case 6:
                this.startSound();
                this.drawAbout(g);
                return;
            case 7:
                this.startSound();
                this.drawGame(g);
                return;
            case 8:
                this.startSound();
                this.drawHelp(g);
                return;
            case 9:
                this.startSound();
                GameCanvas.drawEnding(g);
                return;
            case 10:
                this.stopSound();
                this.drawPauseMenu(g);
                break;
            case 11:
                this.startSound();
                this.drawRanking(g);
                return;
            case 14:
                this.stopSound();
                GameCanvas.drawPauseScreen(g);
                return;
            default:
                break;
        }
    }

    private void enterTitle() {
        // Runs from the first paint: loads the title and menu images and the music, then state 1
        // waits for the sound answer.
        System.gc();
        GameCanvas.setState((byte) 1);
        this.menuTimer = 0;
        this.menuIndex = 0;
        this.loadStep(5, true, 0);
        this.loadStep(0, true, 30);
        this.loadSound();
    }

    private void drawSoundPrompt(Graphics graphics) {
        // Asks whether to turn sound on; the left soft-key label means yes and the right one no,
        // matching keyPressed, where the right soft key (-7) switches sound off.
        GameCanvas.fillScreen(graphics, 0);
        graphics.setColor(-1);
        // The shift binds after the subtraction, so x is (scWidth - text width) / 2 and the
        // question is centred.
        graphics.drawString("是否开启声音", scWidth - font.stringWidth("是否开启声音") >> 1, scHeight >> 1, 0);
        graphics.drawString("是", 0, scHeight, 36);
        graphics.drawString("否", scWidth - 12, scHeight, 36);
    }

    private void drawMainMenu(Graphics graphics) {
        ++this.menuTimer;
        graphics.setColor(0);
        graphics.fillRect(0, 0, scWidth, scHeight);
        graphics.drawImage(GameCanvas.menuBackground[0], 0, 0, 20);
        // The first three frames after entering only advance subState, and keyPressed ignores menu
        // keys until it reaches 3, so presses during that lead-in are lost.
        switch (subState) {
            case 0:
                ++subState;
                return;
            case 1:
                ++subState;
                return;
            case 2:
                ++subState;
                return;
            case 3:
                // mainMenuImage is a vertical strip of entries 16 px apart; the 64 by 15 px window
                // shows entry menuIndex, so index 2 draws the strip 32 px higher.
                graphics.setClip(60, this.menuListY, 64, 15);
                graphics.drawImage(GameCanvas.mainMenuImage, 60, this.menuListY - this.menuIndex * 16, 0);
                // For the sound entry, index 4, a 12 px window shows half of the switch image:
                // drawn at x 97 when on, or 12 px further left at 85 so its right half shows when
                // off.
                graphics.setClip(97, this.menuListY + 2, 12, 12);
                if (this.menuSoundOn && this.menuIndex == 4) {
                    graphics.drawImage(GameCanvas.soundSwitchImage, 97, this.menuListY + 2, 0);
                    return;
                }
                if (!this.menuSoundOn && this.menuIndex == 4) {
                    graphics.drawImage(GameCanvas.soundSwitchImage, 85, this.menuListY + 2, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first card's plane is always drawn; the second's only while its card is between -66 and
     * 158, so nothing is drawn for it while that card is parked off screen.
     */
    private void drawCharSelect(Graphics graphics) {
        graphics.drawImage(GameCanvas.selectImages[2], 0, 0, 0);
        graphics.drawImage(GameCanvas.selectImages[0], this.firstCardX, 128, 0);
        graphics.drawImage(GameCanvas.selectImages[1], this.secondCardX, 128, 0);
        graphics.drawImage(GameCanvas.selectImages[3], 10, this.leftArrowY, 0);
        // The same arrow image is drawn mirrored on the right.
        graphics.drawRegion(GameCanvas.selectImages[3], 0, 0, GameCanvas.selectImages[3].getWidth(), GameCanvas.selectImages[3].getHeight(), Sprite.TRANS_MIRROR, 130, this.rightArrowY, 0);
        if (this.selectPlaneFrame >= 0 && this.selectPlaneFrame <= 4) {
            graphics.drawImage(GameCanvas.myplaneImage[0], this.firstCardX + 42, 70, 17);
        } else {
            graphics.drawImage(GameCanvas.myplaneImage[1], this.firstCardX + 42, 70, 17);
        }
        if (this.secondCardX > -66 && this.secondCardX < 158) {
            if (this.selectPlaneFrame >= 0 && this.selectPlaneFrame <= 4) {
                graphics.drawImage(GameCanvas.myplaneImage[2], this.secondCardX + 42, 70, 17);
            } else {
                graphics.drawImage(GameCanvas.myplaneImage[3], this.secondCardX + 42, 70, 17);
            }
        }
        // Demo shots are drawn only when no arrow press is animating and the pattern belongs to
        // the shown hero.
        if (!this.left && !this.right && this.hero == 1) {
            if (this.demoPattern == 1) {
                graphics.drawImage(GameCanvas.myShotImages[0], this.demoShotX, this.demoShotY, 0);
                graphics.drawImage(GameCanvas.myShotImages[0], this.demoShotX + 11, this.demoShotY, 0);
            }
            if (this.demoPattern == 2) {
                graphics.drawImage(GameCanvas.myBulletImages[0], this.demoShotX - this.demoSpread, this.demoShotY, 0);
                graphics.drawImage(GameCanvas.myBulletImages[0], this.demoShotX, this.demoShotY, 0);
                graphics.drawImage(GameCanvas.myBulletImages[0], this.demoShotX + this.demoSpread, this.demoShotY, 0);
            }
        }
        if (!this.left && !this.right && this.hero == 2) {
            if (this.demoPattern == 3) {
                graphics.drawImage(GameCanvas.myShotImages[1], this.demoShotX, this.demoShotY, 0);
            }
            if (this.demoPattern == 4) {
                graphics.drawImage(GameCanvas.myShotImages[0], this.demoShotX, this.demoShotY, 0);
                graphics.drawImage(GameCanvas.myShotImages[0], this.demoShotX + 11, this.demoShotY, 0);
            }
        }
    }

    /**
     * Draws small enemies, types 10 to 29, from slot 19 down. Drawing also clears the per-frame
     * hit and firing flags and advances each dead enemy's explosion, which runs for 25 frames.
     */
    private void drawMon(Graphics graphics) {
        for (int i = 19; i >= 0; --i) {
            if (this.monsterType[i] >= 10 && this.monsterType[i] <= 29) {
                if (this.monsterActive[i]) {
                    switch (this.monsterType[i]) {
                        case 10:
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[i]][0], this.monsterX[i], this.monsterY[i], 3);
                            break;
                        case 11:
                            // Type 11 is drawn only in stage 2.
                            if (this.currentStage == 2) {
                                graphics.drawImage(GameCanvas.enemyImages[this.monsterType[i]][0], this.monsterX[i], this.monsterY[i], 3);
                            }
                            break;
                        case 12:
                        case 13:
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[i]][0], this.monsterX[i], this.monsterY[i], 3);
                            break;
                        case 29:
                            // Two images, switching every 10 painted frames.
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[i]][this.tick % 20 / 10], this.monsterX[i], this.monsterY[i], 3);
                            break;
                        default:
                            break;
                    }
                    this.monsterFiring[i] = false;
                    this.bloodColor[i] = false;
                } else if (this.deathRecount[i] < 25) {
                    GameCanvas.drawEnemyExplosion(graphics, this.deathRecount[i], this.monsterX[i], this.monsterY[i]);
                    ++this.deathRecount[i];
                    graphics.setClip(0, 0, scWidth, scHeight);
                }
            }
        }
    }

    /**
     * Draws types 40 and above; 43, 44, 45 and 47 reuse type 40's image and 49 reuses type 13's.
     * Explosions here run 15 frames, the point at which addMonsterInFreeSlot may reuse the slot.
     */
    private void drawLargeEnemies(Graphics graphics) {
        for (int j = 19; j >= 0; --j) {
            if (this.monsterType[j] >= 40) {
                if (this.monsterActive[j]) {
                    switch (this.monsterType[j]) {
                        case 40:
                        case 41:
                        case 42:
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[j]][0], this.monsterX[j], this.monsterY[j], 3);
                            break;
                        case 43:
                        case 44:
                        case 45:
                        case 47:
                            graphics.drawImage(GameCanvas.enemyImages[40][0], this.monsterX[j], this.monsterY[j], 3);
                            break;
                        case 46:
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[j]][0], this.monsterX[j], this.monsterY[j], 3);
                            break;
                        case 49:
                            graphics.drawImage(GameCanvas.enemyImages[13][0], this.monsterX[j], this.monsterY[j], 3);
                            break;
                        case 50:
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[j]][0], this.monsterX[j], this.monsterY[j], 3);
                            break;
                        case 51:
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[j]][0], this.monsterX[j], this.monsterY[j], 3);
                            break;
                        case 52:
                            // Type 52 changes image with its state: frame 1 while approaching
                            // (states 1 to 3), frame 0 in state 4; other states draw nothing.
                            switch (this.monsterState[j]) {
                                case 1:
                                case 2:
                                case 3:
                                    graphics.drawImage(GameCanvas.enemyImages[this.monsterType[j]][1], this.monsterX[j], this.monsterY[j], 3);
                                    break;
                                case 4:
                                    graphics.drawImage(GameCanvas.enemyImages[this.monsterType[j]][0], this.monsterX[j], this.monsterY[j], 3);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 59:
                            graphics.drawImage(GameCanvas.enemyImages[this.monsterType[j]][0], this.monsterX[j], this.monsterY[j], 3);
                            break;
                        default:
                            break;
                    }
                    this.monsterFiring[j] = false;
                    this.bloodColor[j] = false;
                } else if (this.deathRecount[j] < 15) {
                    GameCanvas.drawEnemyExplosion(graphics, this.deathRecount[j], this.monsterX[j], this.monsterY[j]);
                    ++this.deathRecount[j];
                    graphics.setClip(0, 0, scWidth, scHeight);
                }
            }
        }
    }

    /**
     * Draws one play frame from back to front and performs the play steps that live in the draw
     * pass: boss defeat, bullet hit tests inside drawBullets, the death animation and respawn in
     * drawMyPlane, game over and stage clearing.
     */
    private void drawGame(Graphics g) {
        this.drawBackground(g);
        // A bomb flashes the screen on frames 2, 4, 6 and 8 of bombTimer.
        if (this.bombTimer > 0 && this.bombTimer < 10 && this.bombTimer % 2 == 0) {
            this.drawBombFlash(g);
        }
        this.drawMon(g);
        if (this.currentStage == 1) {
            this.drawClouds(g);
        }
        if (this.inBoss) {
            Boss.drawEffects(this.boss, g);
            // The boss counts as defeated once its life is below 0: it scores once, all enemy
            // shots vanish, and drawDeath plays its explosion on the following frames.
            if (this.boss.life < 0 && this.boss.active) {
                this.boss.active = false;
                this.addScore(this.boss.scoreValue);
                for (int i = 0; i < 80; ++i) {
                    this.enemyShotActive[i] = false;
                }
            }
            if (this.boss.active) {
                Boss.draw(this.boss, g);
            } else if (Boss.drawDeath(this.boss, g)) {
                // 当前 Boss 爆炸结束后换下一个，全部结束则过关
                if (this.bossIndex < this.bosses.length - 1) {
                    this.boss = this.bosses[++this.bossIndex];
                    this.boss.active = true;
                    // The next boss starts where the previous one died.
                    this.boss.x = this.bosses[this.bossIndex - 1].x;
                    this.boss.y = this.bosses[this.bossIndex - 1].y;
                } else {
                    // Last boss done: stageCleared with stageState 100 hands control to
                    // updateStageClear.
                    this.inBoss = false;
                    this.stageCleared = true;
                    this.stageState = 100;
                    GameCanvas.stageFlag = 0;
                    GameCanvas.over = false;
                }
            }
        }
        this.drawLargeEnemies(g);
        this.drawItems(g);
        this.drawBullets(g);
        this.drawHud(g);
        this.drawMyPlane(g);
        this.drawEnemyShots(g);
        this.drawGameOver(g);
        this.updateStageClear();
    }

    // 关卡载入画面，分步加载资源并显示进度条
    private void drawLoading(Graphics g) {
        switch (subState) {
            case 0:
                // First frame: loads the map and pause images and releases the previous stage's
                // images and the select screen's images before the staged loads begin.
                this.imgmap = GameCanvas.myCreateImage("/map.png");
                this.loadStep(6, true, 0);
                this.loadStep(2, false, 30);
                this.loadStep(4, false, 0);
                this.loadProgress = -1;
                ++subState;
                break;
            case 1:
                // Phase 1 loads play graphics with gauge 0 to 30; the bar uses half the step and
                // reaches 15 when loadGameImages returns true at 30.
                this.loadBar = this.loadProgress / 2;
                if (this.loadStep(1, true, this.loadProgress)) {
                    this.loadProgress = -1;
                    ++subState;
                }
                break;
            case 2:
                // Phase 2 adds half the current step on every frame; the 152 px clip below keeps
                // the bar inside its frame whatever value this reaches.
                this.loadBar += this.loadProgress / 2;
                if (this.loadStep(2, true, this.loadProgress)) {
                    // Stage images are ready: the stage is reset and play begins with the next
                    // frame.
                    this.resetStage();
                    this.loadProgress = -1;
                    this.loadBar = this.loadProgress;
                    GameCanvas.setState((byte) 7);
                }
                break;
            default:
                break;
        }
        // Raised after the phase code, so a phase that set it to -1 starts the next frame at 0.
        ++this.loadProgress;
        g.drawImage(this.imgmap, 0, 0, 20);
        g.setClip(10, 10, scWidth - 20, scHeight - 70);
        // Marks the stage's spot on the map with a 4 px dot centred on mapX, mapY.
        g.fillArc(this.mapX - 2, this.mapY - 2, 4, 4, 0, 360);
        g.setClip(12, 185, 152, 2);
        g.setColor(16711680);
        // The width maps loadBar from 0 to 30 onto 152 px, so 15 draws 76 px.
        g.fillRect(12, 185, this.loadBar * 152 / 30, 2);
        g.setClip(0, 0, scWidth, scHeight);
        g.setColor(0);
        if (this.currentStage == 1) {
            g.drawString(this.stageTips[0], 88, 142, 17);
            g.drawString(this.stageTips[1], 88, 163, 17);
        }
        if (this.currentStage == 2) {
            g.drawString(this.stageTips[2], 15, 145, 0);
        }
        if (this.currentStage == 3) {
            g.drawString(this.stageTips[3], 5, 145, 0);
        }
        if (this.currentStage == 4) {
            g.drawString(this.stageTips[4], 15, 145, 0);
        }
    }

    private void resetStage() {
        // Prepares a stage. Score, lives, bombs, weapon and power are reset only on stage 1, so
        // they carry into later stages; every stage resets the player's position, shield and
        // timers, the spawn table and all object pools.
        if (this.currentStage == 1) {
            this.ingame = true;
            this.score = 0;
            this.lives = 3;
            this.bombs = 3;
            if (this.hero == 1) {
                this.weaponType = 0;
            } else {
                this.weaponType = 1;
            }
            this.powerLevel = 1;
        }
        this.resetMoveKeys();
        this.alive = true;
        this.deathFrame = 0;
        this.plUnBeatableT = 60;
        this.entryTime = 20;
        this.fireCooldown = 20;
        this.subShotCooldown = 20;
        this.myX = scWidth >> 1;
        this.myY = scHeight + 20;
        this.Plshield = 110;
        GameCanvas.stageFlag = 0;
        this.spawnTableReady = false;
        this.tick = 0;
        this.entering = true;
        // counter starts at 20, so the first spawn step, at 31, comes 11 updates later, and the
        // background starts 20 px down.
        this.counter = 20;
        this.scrollSpeed = 1;
        this.inBoss = false;
        this.stageCleared = false;
        for (int i = 0; i < this.bombActive.length; ++i) {
            this.bombActive[i] = false;
        }
        for (int i = 0; i < 40; ++i) {
            this.bulletActive[i] = false;
        }
        for (int i = 0; i < 20; ++i) {
            this.monsterActive[i] = false;
            // 99 means both "no explosion to draw" and "no item to drop". Since 99 >= 15,
            // addMonsterInFreeSlot also treats the slot as free.
            this.deathRecount[i] = 99;
            this.dropType[i] = 99;
        }
        for (int i = 0; i < 80; ++i) {
            this.enemyShotActive[i] = false;
        }
        for (int i = 0; i < 10; ++i) {
            this.itemActive[i] = false;
        }
    }

    private void drawSoftKeys(Graphics g, String leftText, String rightText) {
        // Anchor 36 is bottom-left and 40 bottom-right; an empty label draws nothing.
        g.setColor(16777215);
        if (leftText.length() != 0) {
            GameCanvas.drawOutlinedString(g, leftText, 1, scHeight - 1, 16777215, 0, 36);
        }
        if (rightText.length() != 0) {
            GameCanvas.drawOutlinedString(g, rightText, scWidth - 1, scHeight - 1, 16777215, 0, 40);
        }
    }

    /**
     * Lists the five stored scores with the number strip: the rank at x 20 and the score at x 118,
     * one row per 20 px from y 50.
     */
    private void drawRanking(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, scWidth, scHeight);
        GameCanvas.fillScreen(g, 0);
        g.setColor(16777215);
        GameCanvas.drawOutlinedString(g, "排行榜", scWidth >> 1, 10, 16777215, 0, 17);
        for (int i = 0; i < this.highScores.length; ++i) {
            this.drawNumber(g, 1, String.valueOf(i + 1), 20, 50 + i * 20);
            this.drawNumber(g, 1, String.valueOf(this.highScores[i]), (scWidth >> 1) + 30, 50 + i * 20);
        }
        this.drawSoftKeys(g, "", "返回");
    }

    private void drawHelp(Graphics g) {
        GameCanvas.fillScreen(g, 0);
        g.setColor(16777215);
        GameCanvas.drawOutlinedString(g, "帮助", scWidth >> 1, 10, 16777215, 0, 17);
        // Only the second line of help.txt is shown, broken at '^' and at the text width in the
        // font it is drawn with, so the file needs at least two lines.
        Vector vector = GameCanvas.splitLines(this.helpLines[1], g.getFont(), textWidth, '^');
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        GameCanvas.drawTextLines(g, lines, 10, 45, scWidth, scHeight, 16777215, 0, 0);
        this.drawSoftKeys(g, "", "返回");
    }

    private void drawAbout(Graphics g) {
        // Like drawHelp, shows only the second line of about.txt, broken at '^' and at textWidth.
        GameCanvas.fillScreen(g, 0);
        g.setColor(16777215);
        GameCanvas.drawOutlinedString(g, "关于", scWidth >> 1, 10, 16777215, 0, 17);
        Vector vector = GameCanvas.splitLines(this.aboutLines[1], g.getFont(), textWidth, '^');
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        GameCanvas.drawTextLines(g, lines, 10, 45, scWidth, scHeight, 16777215, 0, 0);
        this.drawSoftKeys(g, "", "返回");
    }

    private static void drawEnding(Graphics g) {
        g.drawImage(GameCanvas.endImage, 0, 0, 0);
    }

    private void drawBackground(Graphics g) {
        // Tiles the background every 208 px: the copy at counter % 209 and the one 208 px above it
        // cover the screen, so with counter 100 they sit at 100 and -108, and the picture moves
        // down one pixel per counter step.
        g.drawImage(GameCanvas.stageBackground[0], 0, this.counter % 209, 20);
        g.drawImage(GameCanvas.stageBackground[0], 0, this.counter % 209 - 208, 20);
    }

    private void drawGameOver(Graphics g) {
        // Runs on each painted frame once lives reach 0: from frame 40 the game-over image blinks
        // 10 frames on and 10 off, and at frame 100 the stage images are released, menu and select
        // images loaded, and the main menu shown without its lead-in. The final score then goes
        // into the high scores.
        if (this.lives <= 0) {
            if (this.gameOverTimer >= 40 && this.gameOverTimer % 20 < 10) {
                // The shift binds after the subtraction, so the clip starts at (scWidth - image
                // width) / 2.
                g.setClip(scWidth - GameCanvas.gameOverImage.getWidth() >> 1, scHeight >> 1, GameCanvas.gameOverImage.getWidth(), GameCanvas.gameOverImage.getHeight());
                g.drawImage(GameCanvas.gameOverImage, scWidth >> 1, scHeight >> 1, 17);
            }
            if (this.gameOverTimer >= 100) {
                this.gameOverTimer = 0;
                GameCanvas.setState((byte) 3);
                subState = 3;
                this.menuTimer = 0;
                this.menuIndex = 0;
                this.ingame = false;
                this.loadStep(2, false, 30);
                this.loadStep(0, true, 30);
                this.loadStep(4, true, 0);
                this.updateHighScores();
                return;
            }
            ++this.gameOverTimer;
        }
    }

    // 过关后飞机飞出屏幕，再进入下一关或结局
    private void updateStageClear() {
        if (this.stageCleared) {
            if (this.stageState > 0) {
                --this.stageState;
            }
            // The plane starts climbing when stageState falls below 70, faster as it falls: at 50
            // it rises (70 - 50) / 10 = 2 px per frame, and at 0 it rises 7 px.
            if (this.stageState < 70 && this.myY + 10 > 0) {
                this.myY -= (70 - this.stageState) / 10;
            }
            // The stage ends when the countdown is over or the plane is more than 10 px above the
            // top; stages 1 to 3 lead to loading the next one, stage 4 to the ending screen with
            // play images released.
            if (this.stageState <= 0 || this.myY + 10 < 0) {
                if (this.currentStage < 4) {
                    ++this.currentStage;
                    GameCanvas.setState((byte) 5);
                    return;
                }
                GameCanvas.endImage = GameCanvas.myCreateImage("/imgend.png");
                this.loadStep(1, false, 0);
                this.loadStep(6, false, 0);
                GameCanvas.setState((byte) 9);
                this.updateHighScores();
            }
        }
    }

    private void drawMyPlane(Graphics g) {
        if (this.alive) {
            // During the entry flight the plane and its shadow are drawn without blinking or side
            // guns; entryFlameTimer and entryFlameOffset are counted here and reset by movePlayer
            // when the flight ends.
            if (this.entering) {
                ++this.entryFlameTimer;
                if (this.entryFlameTimer >= 60) {
                    this.entryFlameOffset += 5;
                }
                if (this.entryFlameTimer >= 30) {
                    ++this.entryFlameOffset;
                }
                if (this.hero == 1) {
                    g.drawImage(GameCanvas.myplaneImage[0], this.myX, this.myY, 3);
                } else {
                    g.drawImage(GameCanvas.myplaneImage[2], this.myX, this.myY, 3);
                }
                g.drawRegion(GameCanvas.shadowImages[0], 0, 0, GameCanvas.shadowImages[0].getWidth(), GameCanvas.shadowImages[0].getHeight(), Sprite.TRANS_NONE, this.myX + 5, this.myY + 20, 3);
            } else {
                // A full charge (100 or more) shows a cycling glow from chargeImages 2 to 4 under
                // the plane; a partial charge uses images 0 and 1, drawn after the plane.
                if (this.charging && this.chargeLevel >= 100) {
                    if (this.chargeFrame >= 0 && this.chargeFrame < 2) {
                        g.drawImage(GameCanvas.chargeImages[2], this.myX, this.myY, 3);
                    } else if (this.chargeFrame >= 2 && this.chargeFrame < 4) {
                        g.drawImage(GameCanvas.chargeImages[3], this.myX, this.myY, 3);
                    } else if (this.chargeFrame >= 4 && this.chargeFrame < 6) {
                        g.drawImage(GameCanvas.chargeImages[4], this.myX, this.myY, 3);
                    }
                }
                // 无敌时间内闪烁
                if (this.plUnBeatableT > 0 && this.plUnBeatableT % 3 == 0 || this.plUnBeatableT <= 0) {
                    g.drawImage(GameCanvas.shadowImages[0], this.myX + 5, this.myY + 20, 3);
                    // The plane alternates between its two images every four counter steps.
                    if (this.counter % 8 >= 0 && this.counter % 8 <= 3) {
                        if (this.hero == 1) {
                            g.drawImage(GameCanvas.myplaneImage[0], this.myX, this.myY, 3);
                        } else {
                            g.drawImage(GameCanvas.myplaneImage[2], this.myX, this.myY, 3);
                        }
                    } else if (this.counter % 8 >= 4 && this.counter % 8 <= 7) {
                        if (this.hero == 1) {
                            g.drawImage(GameCanvas.myplaneImage[1], this.myX, this.myY, 3);
                        } else {
                            g.drawImage(GameCanvas.myplaneImage[3], this.myX, this.myY, 3);
                        }
                    }
                }
                // Side gun pods are drawn 20 px to each side from power 4 on.
                if (this.powerLevel >= 4) {
                    g.drawImage(GameCanvas.subShotImage, this.myX - 20, this.myY + 4, 3);
                    g.drawImage(GameCanvas.subShotImage, this.myX + 20, this.myY + 4, 3);
                }
            }
            if (this.charging && this.chargeLevel < 100) {
                if (this.chargeFrame >= 0 && this.chargeFrame < 2) {
                    g.drawImage(GameCanvas.chargeImages[0], this.myX, this.myY, 3);
                    return;
                }
                g.drawImage(GameCanvas.chargeImages[1], this.myX, this.myY, 3);
                return;
            }
        } else {
            // Death animation of 40 frames: the big explosion plays for the first 18 frames while
            // the plane sinks 1 px a frame, then it falls faster each frame, 17, 18, and so on.
            // Afterwards the player respawns if a life remains; with none left nothing is drawn
            // and drawGameOver takes over.
            if (this.deathFrame < 40) {
                if (this.deathFrame < 18) {
                    GameCanvas.drawBigExplosion(g, this.deathFrame, this.myX, this.myY);
                    ++this.myY;
                } else {
                    this.myY += this.deathFrame - 1;
                }
                ++this.deathFrame;
                return;
            }
            if (this.lives > 0) {
                this.resetPlayer();
            }
        }
    }

    private void movePlayer() {
        // Stage entry: the plane rises 2 px per update for 39 updates, from 240 to 162, then waits
        // until update 60, when entering ends.
        if (this.entering) {
            ++this.entryCounter;
            if (this.entryCounter < 40) {
                this.myY -= 2;
            }
            if (this.entryCounter >= 60) {
                this.entering = false;
                this.entryCounter = 0;
                this.entryFlameTimer = 10;
                this.entryFlameOffset = 0;
                return;
            }
        } else {
            // After a respawn the plane climbs 4 px per update while entryTime lasts, ignoring the
            // keys.
            if (this.entryTime > 0) {
                this.myY -= 4;
                return;
            }
            if (this.alive && this.entryTime <= 0) {
                // Held keys move 3 px per update within x 7 to 169 and y 10 to 210; a step can
                // pass a limit by up to 2 px, and the position is set onto the limit when that key
                // is still held on a later update.
                if (this.keyUp) {
                    if (this.myY <= 10) {
                        this.myY = 10;
                    } else {
                        this.myY -= this.moveSpeed;
                    }
                }
                if (this.keyDown) {
                    if (this.myY >= scHeight - 10) {
                        this.myY = scHeight - 10;
                    } else {
                        this.myY += this.moveSpeed;
                    }
                }
                if (this.keyLeft) {
                    if (this.myX <= 7) {
                        this.myX = 7;
                    } else {
                        this.myX -= this.moveSpeed;
                    }
                }
                if (this.keyRight) {
                    if (this.myX >= scWidth - 7) {
                        this.myX = scWidth - 7;
                        return;
                    }
                    this.myX += this.moveSpeed;
                }
            }
        }
    }

    // 用数字图片绘制字符串
    private void drawNumber(Graphics g, int style, String text, int x, int y) {
        // Each character's code comes from the hashCode of its one-character string, which equals
        // the char value. (code - 32 - 16) is code - 48, so the strip starts at '0': for '7' (55)
        // it is drawn 42 px left so the 6 px clip shows its eighth glyph. Only style 1 draws
        // anything.
        for (int i = 0; i < text.length(); ++i) {
            int code = text.substring(i, i + 1).hashCode();
            int drawX = i * (this.digitWidth + this.digitSpacing) + x;
            int index = code - 32;
            if (style == 1) {
                g.setClip(drawX, y, this.digitWidth, GameCanvas.numberImage.getHeight());
                g.drawImage(GameCanvas.numberImage, drawX - (index - 16) * this.digitWidth, y, 20);
            }
        }
        g.setClip(0, 0, scWidth, scHeight);
    }

    private void drawHud(Graphics g) {
        g.setColor(16777215);
        g.drawImage(GameCanvas.uiImage, 0, 0, 0);
        // HUD: weapon icon, then the yellow gauge and green shield bars whose widths are their
        // values in pixels, 110 at most, then spare lives (never below 0), bombs and score.
        g.drawImage(GameCanvas.weaponIcons[this.weaponType], 17, 6, 0);
        g.setColor(255, 255, 0);
        g.fillRect(58, 8, this.powerGauge, 3);
        g.setColor(0, 255, 0);
        g.fillRect(58, 5, this.Plshield, 3);
        if (this.lives - 1 < 0) {
            this.drawNumber(g, 1, "0", 65, 20);
        } else {
            this.drawNumber(g, 1, String.valueOf(this.lives - 1), 65, 20);
        }
        this.drawNumber(g, 1, String.valueOf(this.bombs), 87, 20);
        this.drawNumber(g, 1, String.valueOf(this.score), this.scoreOffsetX + 120, 20);
    }

    /**
     * explosionImage is a strip of 32 px frames; each frame shows for 5 calls, and frame n appears
     * by shifting the image n * 32 px left inside a clip at the explosion's top-left. This clip is
     * 64 px tall, the other two 24 px, and frames 25 and later draw nothing.
     */
    private static void drawBigExplosion(Graphics g, int frame, int x, int y) {
        g.setClip(x - 14, y - 13, 32, 64);
        if (frame >= 0 && frame < 5) {
            g.drawImage(GameCanvas.explosionImage, x - 14, y - 13, 0);
            return;
        }
        if (frame >= 5 && frame < 10) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 32, y - 13, 0);
            return;
        }
        if (frame >= 10 && frame < 15) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 64, y - 13, 0);
            return;
        }
        if (frame >= 15 && frame < 20) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 96, y - 13, 0);
            return;
        }
        if (frame >= 20 && frame < 25) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 128, y - 13, 0);
        }
    }

    /**
     * Same frames as drawBigExplosion inside a 24 px tall clip; the draw passes call it for dead
     * enemies.
     */
    private static void drawEnemyExplosion(Graphics g, int frame, int x, int y) {
        g.setClip(x - 14, y - 13, 32, 24);
        if (frame >= 0 && frame < 5) {
            g.drawImage(GameCanvas.explosionImage, x - 14, y - 13, 0);
            return;
        }
        if (frame >= 5 && frame < 10) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 32, y - 13, 0);
            return;
        }
        if (frame >= 10 && frame < 15) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 64, y - 13, 0);
            return;
        }
        if (frame >= 15 && frame < 20) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 96, y - 13, 0);
            return;
        }
        if (frame >= 20 && frame < 25) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 128, y - 13, 0);
        }
    }

    /**
     * Same drawing as drawEnemyExplosion; drawSmallBomb gives other classes access to it.
     */
    private static void drawSmallExplosion(Graphics g, int frame, int x, int y) {
        g.setClip(x - 14, y - 13, 32, 24);
        if (frame >= 0 && frame < 5) {
            g.drawImage(GameCanvas.explosionImage, x - 14, y - 13, 0);
            return;
        }
        if (frame >= 5 && frame < 10) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 32, y - 13, 0);
            return;
        }
        if (frame >= 10 && frame < 15) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 64, y - 13, 0);
            return;
        }
        if (frame >= 15 && frame < 20) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 96, y - 13, 0);
            return;
        }
        if (frame >= 20 && frame < 25) {
            g.drawImage(GameCanvas.explosionImage, x - 14 - 128, y - 13, 0);
        }
    }

    // 拾取道具的效果
    private void applyItem(int type) {
        // Item effects by type: 0 raises power up to 5, 1 adds a bomb and 2 a life, each up to 9,
        // and 3 shortens fireInterval by one down to 3. At a limit the item is used up with no
        // effect.
        switch (type) {
            case 0:
                if (this.powerLevel < 5) {
                    ++this.powerLevel;
                    return;
                }
                break;
            case 1:
                if (this.bombs < 9) {
                    ++this.bombs;
                    return;
                }
                break;
            case 2:
                if (this.lives < 9) {
                    ++this.lives;
                    return;
                }
                break;
            case 3:
                if (this.fireInterval > 3) {
                    --this.fireInterval;
                }
                break;
            default:
                break;
        }
    }

    private void drawBombFlash(Graphics g) {
        // Fills the screen with a light colour chosen by weapon, then leaves white selected.
        switch (this.weaponType) {
            case 0:
                g.setColor(205, 243, 250);
                break;
            case 1:
                g.setColor(207, 255, 172);
                break;
            case 2:
                g.setColor(252, 241, 143);
                break;
            default:
                break;
        }
        g.fillRect(0, 0, scWidth, scHeight);
        g.setColor(16777215);
    }

    private void useBomb() {
        // A bomb needs a bomb in stock, a living player and no bomb running. It gives 50
        // invulnerable frames and launches five bomb bullets from 66 to 190 px below the screen at
        // x 35, 140, 70, 105 and 50; moveBullets accelerates them upward, and each damages a wide
        // column as it passes.
        if (this.bombs > 0 && this.alive && !this.bombActive[0] && !this.bombActive[1] && !this.bombActive[2]) {
            this.plUnBeatableT = 50;
            this.bombTimer = 0;
            --this.bombs;
            this.bombActive[this.weaponType] = true;
            switch (this.weaponType) {
                case 0:
                    this.addPlayerBullet(5, 0, -10, scWidth / 5, scHeight + 66);
                    this.addPlayerBullet(5, 0, -15, scWidth / 5 * 4, scHeight + 132);
                    this.addPlayerBullet(5, 0, 0, scWidth / 5 * 2, scHeight + 150);
                    this.addPlayerBullet(5, 0, -5, scWidth / 5 * 3, scHeight + 150);
                    this.addPlayerBullet(5, 0, -10, scWidth / 5 + 15, scHeight + 190);
                    return;
                case 1:
                    this.addPlayerBullet(5, 0, -10, scWidth / 5, scHeight + 66);
                    this.addPlayerBullet(5, 0, -15, scWidth / 5 * 4, scHeight + 132);
                    this.addPlayerBullet(5, 0, 0, scWidth / 5 * 2, scHeight + 150);
                    this.addPlayerBullet(5, 0, -5, scWidth / 5 * 3, scHeight + 150);
                    this.addPlayerBullet(5, 0, -10, scWidth / 5 + 15, scHeight + 190);
                    return;
                case 2:
                    this.addPlayerBullet(5, 0, -10, scWidth / 5, scHeight + 66);
                    this.addPlayerBullet(5, 0, -15, scWidth / 5 * 4, scHeight + 132);
                    this.addPlayerBullet(5, 0, 0, scWidth / 5 * 2, scHeight + 150);
                    this.addPlayerBullet(5, 0, -5, scWidth / 5 * 3, scHeight + 150);
                    this.addPlayerBullet(5, 0, -10, scWidth / 5 + 15, scHeight + 190);
                    break;
                default:
                    break;
            }
        }
    }

    // 火力 4 级以上时两侧僚机发射的子弹
    private void fireSubShots() {
        // Side-gun volley from 15 px on each side of the plane; weapons 0 and 1 fire a straight
        // pair, while weapon 2 cycles subShotPhase 0 to 4 through staggered pairs. Phase 4 gives 4
        // % 4 == 0, so the first pair repeats and the cycle is five volleys long.
        switch (this.weaponType) {
            case 0:
                this.addPlayerBullet(10, 0, -30, this.myX - 15, this.myY);
                this.addPlayerBullet(10, 0, -30, this.myX + 15, this.myY);
                break;
            case 1:
                this.addPlayerBullet(11, 0, -30, this.myX - 15, this.myY);
                this.addPlayerBullet(11, 0, -30, this.myX + 15, this.myY);
                break;
            case 2:
                ++this.subShotPhase;
                if (this.subShotPhase > 4) {
                    this.subShotPhase = 0;
                }
                if (this.subShotPhase % 4 == 0) {
                    this.addPlayerBullet(12, 0, -50, this.myX - 15, this.myY - 6);
                    this.addPlayerBullet(12, 0, -50, this.myX + 15, this.myY - 6);
                    break;
                }
                if (this.subShotPhase % 4 == 1) {
                    this.addPlayerBullet(12, 0, -50, this.myX - 10, this.myY - 9);
                    this.addPlayerBullet(12, 0, -50, this.myX + 10, this.myY - 3);
                    break;
                }
                if (this.subShotPhase % 4 == 2) {
                    this.addPlayerBullet(12, 0, -50, this.myX - 5, this.myY - 12);
                    this.addPlayerBullet(12, 0, -50, this.myX + 5, this.myY);
                    break;
                }
                this.addPlayerBullet(12, 0, -50, this.myX + 10, this.myY - 9);
                this.addPlayerBullet(12, 0, -50, this.myX - 10, this.myY - 3);
                break;
            default:
                return;
        }
        this.subShotCooldown = 7;
    }

    /**
     * Kills the player: at power 1 or 2 one item is dropped, at 3 or 4 two, none at 5, each of the
     * item type numbered like the current weapon, plus a rate item (type 3) when 3 or more bombs
     * are held. Then a life is lost and power returns to 1.
     */
    private void onPlayerHit() {
        if (this.plUnBeatableT <= 0) {
            switch (this.powerLevel) {
                case 1:
                case 2:
                    this.dropItem(this.weaponType, this.myX, this.myY - 30);
                    break;
                case 3:
                case 4:
                    this.dropItem(this.weaponType, this.myX - 20, this.myY - 50);
                    this.dropItem(this.weaponType, this.myX + 10, this.myY - 30);
                    break;
                default:
                    break;
            }
            if (this.bombs >= 3) {
                this.dropItem(3, this.myX, this.myY - 50);
            }
            --this.lives;
            this.alive = false;
            this.powerLevel = 1;
        }
    }

    private void addPlayerBullet(int type, int dx, int dy, int x, int y) {
        // Takes pixel positions and speeds in tenths, multiplying x and y by 10 here. Nothing is
        // added while the player is dead or when all 40 slots are in use.
        if (this.alive) {
            int slot = 0;
            while (true) {
                if (slot >= 40) {
                    return;
                }
                if (!this.bulletActive[slot]) {
                    break;
                }
                ++slot;
            }
            this.bulletActive[slot] = true;
            this.bulletType[slot] = type;
            this.bulletDx[slot] = dx;
            this.bulletDy[slot] = dy;
            this.bulletX[slot] = 10 * x;
            this.bulletY[slot] = 10 * y;
        }
    }

    // 按武器类型和火力等级发射主武器，蓄力释放时临时使用 6 级火力
    private void firePlayerShots() {
        // A waiting charged shot (chargeShotState 2) turns weapons 0 and 2 into their power-6
        // volley for this call; the level is saved here and restored inside that case.
        if (this.chargeShotState == 2 && (this.weaponType == 2 || this.weaponType == 0)) {
            this.savedPowerLevel = this.powerLevel;
            this.powerLevel = 6;
        }
        switch (this.weaponType) {
            case 0:
                // Weapon 0 fans its bullets out with sideways speed: level 1 fires two and each
                // level up to 5 adds one, with upward speed rising from 9 to 12 px per update.
                switch (this.powerLevel) {
                    case 1:
                        this.addPlayerBullet(0, -10, -90, this.myX - 5, this.myY - 10);
                        this.addPlayerBullet(0, 10, -90, this.myX + 5, this.myY - 10);
                        break;
                    case 2:
                        this.addPlayerBullet(0, -15, -100, this.myX - 5, this.myY - 10);
                        this.addPlayerBullet(0, 0, -100, this.myX - 2, this.myY - 10);
                        this.addPlayerBullet(0, 15, -100, this.myX + 5, this.myY - 10);
                        break;
                    case 3:
                        this.addPlayerBullet(0, -20, -100, this.myX - 10, this.myY - 8);
                        this.addPlayerBullet(0, -5, -110, this.myX - 5, this.myY - 10);
                        this.addPlayerBullet(0, 5, -110, this.myX + 5, this.myY - 10);
                        this.addPlayerBullet(0, 20, -100, this.myX + 10, this.myY - 8);
                        break;
                    case 4:
                        this.addPlayerBullet(0, 0, -120, this.myX - 2, this.myY - 10);
                        this.addPlayerBullet(0, -15, -120, this.myX - 7, this.myY - 8);
                        this.addPlayerBullet(0, 15, -120, this.myX + 7, this.myY - 8);
                        this.addPlayerBullet(0, -25, -110, this.myX - 14, this.myY - 6);
                        this.addPlayerBullet(0, 25, -110, this.myX + 14, this.myY - 6);
                        break;
                    case 5:
                        this.addPlayerBullet(0, -5, -120, this.myX - 2, this.myY - 10);
                        this.addPlayerBullet(0, 5, -120, this.myX + 2, this.myY - 10);
                        this.addPlayerBullet(0, -15, -120, this.myX - 7, this.myY - 8);
                        this.addPlayerBullet(0, 15, -120, this.myX + 7, this.myY - 8);
                        this.addPlayerBullet(0, -25, -110, this.myX - 14, this.myY - 6);
                        this.addPlayerBullet(0, 25, -110, this.myX + 14, this.myY - 6);
                        break;
                    case 6:
                        this.addPlayerBullet(15, -13, -120, this.myX - 5, this.myY - 10);
                        this.addPlayerBullet(15, 13, -120, this.myX + 5, this.myY - 10);
                        this.addPlayerBullet(15, -21, -120, this.myX - 9, this.myY - 8);
                        this.addPlayerBullet(15, 0, -120, this.myX, this.myY - 12);
                        this.addPlayerBullet(15, 21, -120, this.myX + 9, this.myY - 8);
                        this.addPlayerBullet(15, -25, -110, this.myX - 17, this.myY - 6);
                        this.addPlayerBullet(15, 25, -110, this.myX + 17, this.myY - 6);
                        this.chargeShotState = 0;
                        this.fireCooldown = this.fireInterval;
                        this.powerLevel = this.savedPowerLevel;
                        return;
                    default:
                        return;
                }
                break;
            case 1:
                // Weapon 1 fires one or two shots straight up, the second starting 5 px higher per
                // level; a charged shot replaces them with a single type 13 shot. Each level's
                // case sets the cooldown itself.
                switch (this.powerLevel) {
                    case 1:
                        if (this.chargeShotState != 2) {
                            this.addPlayerBullet(2, 0, -90, this.myX, this.myY - 19);
                        } else {
                            this.addPlayerBullet(13, 0, -90, this.myX, this.myY - 19);
                            this.chargeShotState = 0;
                        }
                        this.fireCooldown = this.fireInterval;
                        return;
                    case 2:
                        if (this.chargeShotState != 2) {
                            this.addPlayerBullet(2, 0, -100, this.myX, this.myY - 19);
                            this.addPlayerBullet(2, 0, -90, this.myX, this.myY - 24);
                        } else {
                            this.addPlayerBullet(13, 0, -90, this.myX, this.myY - 19);
                            this.chargeShotState = 0;
                        }
                        this.fireCooldown = this.fireInterval;
                        return;
                    case 3:
                        if (this.chargeShotState != 2) {
                            this.addPlayerBullet(2, 0, -100, this.myX, this.myY - 19);
                            this.addPlayerBullet(2, 0, -90, this.myX, this.myY - 29);
                        } else {
                            this.addPlayerBullet(13, 0, -90, this.myX, this.myY - 19);
                            this.chargeShotState = 0;
                        }
                        this.fireCooldown = this.fireInterval;
                        return;
                    case 4:
                        if (this.chargeShotState != 2) {
                            this.addPlayerBullet(2, 0, -120, this.myX, this.myY - 19);
                            this.addPlayerBullet(2, 0, -90, this.myX, this.myY - 34);
                        } else {
                            this.addPlayerBullet(13, 0, -90, this.myX, this.myY - 19);
                            this.chargeShotState = 0;
                        }
                        this.fireCooldown = this.fireInterval;
                        return;
                    case 5:
                        if (this.chargeShotState != 2) {
                            this.addPlayerBullet(2, 0, -120, this.myX, this.myY - 19);
                            this.addPlayerBullet(2, 0, -90, this.myX, this.myY - 39);
                            break;
                        }
                        this.addPlayerBullet(13, 0, -90, this.myX, this.myY - 19);
                        this.chargeShotState = 0;
                        break;
                    default:
                        return;
                }
                break;
            case 2:
                // Weapon 2 fires parallel bolts, two at level 1 up to six at level 5, and its
                // charged volley fires six type 14 bolts staggered back from the nose.
                switch (this.powerLevel) {
                    case 1:
                        this.addPlayerBullet(1, 0, -110, this.myX - 3, this.myY - 19);
                        this.addPlayerBullet(1, 0, -110, this.myX + 3, this.myY - 19);
                        break;
                    case 2:
                        this.addPlayerBullet(1, 0, -110, this.myX - 5, this.myY - 15);
                        this.addPlayerBullet(1, 0, -110, this.myX, this.myY - 19);
                        this.addPlayerBullet(1, 0, -110, this.myX + 5, this.myY - 15);
                        break;
                    case 3:
                        this.addPlayerBullet(1, 0, -120, this.myX - 2, this.myY - 19);
                        this.addPlayerBullet(1, 0, -120, this.myX + 2, this.myY - 19);
                        this.addPlayerBullet(1, 0, -120, this.myX - 5, this.myY - 17);
                        this.addPlayerBullet(1, 0, -120, this.myX + 5, this.myY - 17);
                        break;
                    case 4:
                        this.addPlayerBullet(1, 0, -120, this.myX, this.myY - 19);
                        this.addPlayerBullet(1, 0, -120, this.myX - 4, this.myY - 16);
                        this.addPlayerBullet(1, 0, -120, this.myX + 4, this.myY - 16);
                        this.addPlayerBullet(1, 0, -120, this.myX - 8, this.myY - 13);
                        this.addPlayerBullet(1, 0, -120, this.myX + 8, this.myY - 13);
                        break;
                    case 5:
                        this.addPlayerBullet(1, 0, -120, this.myX - 2, this.myY - 19);
                        this.addPlayerBullet(1, 0, -120, this.myX + 2, this.myY - 19);
                        this.addPlayerBullet(1, 0, -120, this.myX - 5, this.myY - 16);
                        this.addPlayerBullet(1, 0, -120, this.myX + 5, this.myY - 16);
                        this.addPlayerBullet(1, 0, -120, this.myX - 8, this.myY - 13);
                        this.addPlayerBullet(1, 0, -120, this.myX + 8, this.myY - 13);
                        break;
                    case 6:
                        this.addPlayerBullet(14, 0, -120, this.myX - 3, this.myY - 38);
                        this.addPlayerBullet(14, 0, -120, this.myX + 3, this.myY - 38);
                        this.addPlayerBullet(14, 0, -120, this.myX - 11, this.myY - 32);
                        this.addPlayerBullet(14, 0, -120, this.myX + 11, this.myY - 32);
                        this.addPlayerBullet(14, 0, -120, this.myX - 17, this.myY - 26);
                        this.addPlayerBullet(14, 0, -120, this.myX + 17, this.myY - 26);
                        this.chargeShotState = 0;
                        this.fireCooldown = this.fireInterval;
                        this.powerLevel = this.savedPowerLevel;
                        return;
                    default:
                        return;
                }
                break;
            default:
                return;
        }
        this.fireCooldown = this.fireInterval;
    }

    private void moveBullets() {
        // Moves every active bullet by its speed. Side-gun bullets (10 to 12) gain 2 tenths of
        // upward speed each update, and bomb bullets (5) gain i % 5 tenths, or 1 when that is 0,
        // so the slot sets the acceleration: slot 7 gains 2 per update.
        for (int i = 39; i >= 0; --i) {
            if (this.bulletActive[i]) {
                if (this.bulletType[i] == 10 || this.bulletType[i] == 11 || this.bulletType[i] == 12) {
                    this.bulletDy[i] -= 2;
                }
                if (this.bulletType[i] == 5) {
                    this.bulletDy[i] -= i % 5 == 0 ? 1 : i % 5;
                }
                this.bulletX[i] += this.bulletDx[i];
                this.bulletY[i] += this.bulletDy[i];
            }
        }
    }

    // 玩家子弹与敌机、Boss 的命中判定
    private void checkBulletHits(Graphics g) {
        // Runs inside paint. bombActive[2] is cleared first and set again below while any bomb
        // bullet is live, so the third weapon's bomb lasts as long as its bullets.
        this.bombActive[2] = false;
        for (int i = 0; i < 40; ++i) {
            if (this.bulletActive[i]) {
                switch (this.bulletType[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // Normal bullets are tested only while no more than 10 px above the top
                        // and within 0 to scWidth horizontally; outside that they are deactivated.
                        if (this.bulletY[i] / 10 >= -10 && this.bulletX[i] / 10 >= 0 && this.bulletX[i] / 10 <= scWidth) {
                            for (int j = 0; j < 20; ++j) {
                                // Hits use half the enemy size on each axis. While weapon 1 is
                                // selected a bullet stays active after a hit and can damage
                                // several enemies; otherwise it is removed. Each hit deals 10 plus
                                // chargeBonus, which only the first hit gets.
                                if (this.bulletType[i] != 13 && this.monsterActive[j] && Math.abs(this.bulletX[i] / 10 - this.monsterX[j]) <= this.enemyW[j] >> 1
                                        && Math.abs(this.bulletY[i] / 10 - this.monsterY[j]) <= this.enemyH[j] >> 1) {
                                    if (this.weaponType != 1) {
                                        this.bulletActive[i] = false;
                                    }
                                    if (this.monsterLife[j] > 0) {
                                        this.bloodColor[j] = true;
                                        this.monsterLife[j] -= 10 + this.chargeBonus;
                                        if (this.chargeBonus != 0) {
                                            this.chargeBonus = 0;
                                        }
                                        if (this.tick % 4 < 2) {
                                            g.drawImage(GameCanvas.hitImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                        } else {
                                            g.drawImage(GameCanvas.hitImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                        }
                                    }
                                    // At 0 life or less the enemy is killed; killMonster clears
                                    // monsterActive, so later bullets skip it.
                                    if (this.monsterLife[j] <= 0) {
                                        this.killMonster(j);
                                    }
                                }
                                // Type 13, weapon 1's charged shot, uses a fixed half-box of 20 by
                                // 45 px.
                                if (this.bulletType[i] == 13 && this.monsterActive[j] && Math.abs(this.bulletX[i] / 10 - this.monsterX[j]) <= 20
                                        && Math.abs(this.bulletY[i] / 10 - this.monsterY[j]) <= 45) {
                                    if (this.weaponType != 1) {
                                        this.bulletActive[i] = false;
                                    }
                                    if (this.monsterLife[j] > 0) {
                                        this.bloodColor[j] = true;
                                        this.monsterLife[j] -= 10 + this.chargeBonus;
                                        if (this.chargeBonus != 0) {
                                            this.chargeBonus = 0;
                                        }
                                        if (this.tick % 4 < 2) {
                                            g.drawImage(GameCanvas.hitImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                        } else {
                                            g.drawImage(GameCanvas.hitImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                        }
                                    }
                                    if (this.monsterLife[j] <= 0) {
                                        this.killMonster(j);
                                    }
                                }
                            }
                            // Boss hits need it active and vulnerable, with bossBodySize as the
                            // half-box for its kind.
                            if (this.boss.active && this.boss.vulnerable && Math.abs(this.bulletX[i] / 10 - this.boss.x) <= this.bossBodySize[this.boss.kind - 1][0]
                                    && Math.abs(this.bulletY[i] / 10 - this.boss.y) <= this.bossBodySize[this.boss.kind - 1][1]) {
                                if (this.weaponType != 1) {
                                    this.bulletActive[i] = false;
                                }
                                Boss.damage(this.boss, 10 + this.chargeBonus);
                                if (this.chargeBonus != 0) {
                                    this.chargeBonus = 0;
                                }
                                if (this.tick % 4 < 2) {
                                    g.drawImage(GameCanvas.hitImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                    break;
                                }
                                g.drawImage(GameCanvas.hitImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            }
                            break;
                        }
                        this.bulletActive[i] = false;
                        break;
                    case 5:
                        // Bomb bullets are removed once 66 px above the top. Every frame they deal
                        // 100 damage to each enemy inside a box widened by 8 and 66 px; an enemy
                        // already at 0 life or below is killed on that later frame instead of
                        // being damaged again.
                        this.bombActive[2] = true;
                        if (this.bulletY[i] / 10 + 66 < 0) {
                            this.bulletActive[i] = false;
                            break;
                        }
                        for (int j = 0; j < 20; ++j) {
                            if (this.monsterActive[j] && Math.abs(this.bulletX[i] / 10 - this.monsterX[j]) <= (this.enemyW[j] >> 1) + 8
                                    && Math.abs(this.bulletY[i] / 10 - this.monsterY[j]) <= (this.enemyH[j] >> 1) + 66) {
                                if (this.monsterLife[j] <= 0) {
                                    this.killMonster(j);
                                } else {
                                    this.bloodColor[j] = true;
                                    this.monsterLife[j] -= 100;
                                }
                            }
                        }
                        if (this.boss.active && this.boss.vulnerable && Math.abs(this.bulletX[i] / 10 - this.boss.x) <= this.bossBodySize[this.boss.kind - 1][0] + 8
                                && Math.abs(this.bulletY[i] / 10 - this.boss.y) <= this.bossBodySize[this.boss.kind - 1][1] + 66) {
                            Boss.damage(this.boss, 100);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hit tests run even when no bullets are drawn, which happens while the player is dead,
     * entering, or leaving a cleared stage.
     */
    private void drawBullets(Graphics g) {
        g.setClip(0, 0, scWidth, scHeight);
        this.checkBulletHits(g);
        if (this.alive && !this.entering && !this.stageCleared) {
            for (int i = 0; i < 40; ++i) {
                if (this.bulletActive[i]) {
                    switch (this.bulletType[i]) {
                        case 0:
                            g.drawImage(GameCanvas.myBulletImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 1:
                            g.drawImage(GameCanvas.myShotImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 2:
                            g.drawImage(GameCanvas.myShotImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 5:
                            g.drawImage(GameCanvas.bombBlastImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 10:
                            g.drawImage(GameCanvas.subShotBulletImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 11:
                            g.drawImage(GameCanvas.subShotBulletImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 12:
                            g.drawImage(GameCanvas.subShotBulletImages[3], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 13:
                            g.drawImage(GameCanvas.myShotImages[2], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 14:
                            g.drawImage(GameCanvas.myShotImages[3], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        case 15:
                            g.drawImage(GameCanvas.myShotImages[4], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        g.setClip(0, 0, scWidth, scHeight);
    }

    // 加分，分数达到阈值时奖励一条命
    private void addScore(int n) {
        // Awards a life each time the score passes the next of 200000, 800000 and 1000000, at most
        // one per call. The index returns to 0 when the score is below the first threshold, as
        // after a new run starts.
        this.score += n;
        if (this.score < this.bonusLifeScores[0] && this.bonusLifeIndex != 0) {
            this.bonusLifeIndex = 0;
        }
        if (this.bonusLifeIndex < this.bonusLifeScores.length && this.score >= this.bonusLifeScores[this.bonusLifeIndex]) {
            ++this.bonusLifeIndex;
            ++this.lives;
        }
    }

    /**
     * Draws the text in borderColor at all nine offsets of a 3 by 3 block, then in color at the
     * centre.
     */
    private static void drawOutlinedString(Graphics g, String text, int x, int y, int color, int borderColor, int anchor) {
        g.setColor(borderColor);
        for (byte dx = -1; dx <= 1; ++dx) {
            for (byte dy = -1; dy <= 1; ++dy) {
                g.drawString(text, x + dx, y + dy, anchor);
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // 首次调用时建立本关出怪表，之后每次取一项出怪，出完后进入 Boss 战
    private void updateStageSpawns() {
        if (!this.spawnTableReady) {
            switch (this.currentStage) {
                case 1: {
                    // Each entry is a wave number for spawnWave, used one per spawn step of 30
                    // counter units; 0 entries are pauses. Stage 1's 46 entries, with counter
                    // starting at 20, bring the boss at counter 1441, about 57 seconds of play at
                    // scrollSpeed 1.
                    this.spawnTable = new int[46];
                    this.spawnTable[3] = 45;
                    this.spawnTable[5] = 44;
                    this.spawnTable[7] = 46;
                    this.spawnTable[9] = 44;
                    this.spawnTable[12] = 46;
                    this.spawnTable[16] = 40;
                    this.spawnTable[18] = 42;
                    this.spawnTable[20] = 43;
                    this.spawnTable[23] = 43;
                    this.spawnTable[24] = 45;
                    this.spawnTable[28] = 49;
                    this.spawnTable[30] = 43;
                    this.spawnTable[32] = 43;
                    this.spawnTable[36] = 42;
                    this.spawnTable[39] = 41;
                    this.spawnTable[40] = 41;
                    this.spawnTable[42] = 40;
                    break;
                }
                case 2: {
                    this.spawnTable = new int[110];
                    this.spawnTable[2] = 16;
                    this.spawnTable[3] = 12;
                    this.spawnTable[5] = 20;
                    this.spawnTable[8] = 46;
                    this.spawnTable[9] = 16;
                    this.spawnTable[11] = 11;
                    this.spawnTable[12] = 12;
                    this.spawnTable[13] = 14;
                    this.spawnTable[14] = 46;
                    this.spawnTable[17] = 18;
                    this.spawnTable[19] = 19;
                    this.spawnTable[21] = 20;
                    this.spawnTable[22] = 15;
                    this.spawnTable[25] = 18;
                    this.spawnTable[26] = 18;
                    this.spawnTable[27] = 18;
                    this.spawnTable[29] = 46;
                    this.spawnTable[31] = 19;
                    this.spawnTable[32] = 20;
                    this.spawnTable[33] = 18;
                    this.spawnTable[34] = 20;
                    this.spawnTable[35] = 13;
                    this.spawnTable[37] = 11;
                    this.spawnTable[38] = 20;
                    this.spawnTable[41] = 16;
                    this.spawnTable[44] = 46;
                    this.spawnTable[45] = 12;
                    this.spawnTable[46] = 11;
                    this.spawnTable[47] = 46;
                    this.spawnTable[48] = 18;
                    this.spawnTable[49] = 20;
                    this.spawnTable[52] = 18;
                    this.spawnTable[53] = 18;
                    this.spawnTable[54] = 19;
                    this.spawnTable[55] = 19;
                    this.spawnTable[56] = 18;
                    this.spawnTable[58] = 11;
                    this.spawnTable[61] = 12;
                    this.spawnTable[62] = 11;
                    this.spawnTable[63] = 46;
                    this.spawnTable[65] = 20;
                    this.spawnTable[67] = 18;
                    this.spawnTable[68] = 15;
                    this.spawnTable[71] = 18;
                    this.spawnTable[72] = 11;
                    this.spawnTable[74] = 13;
                    this.spawnTable[76] = 13;
                    this.spawnTable[78] = 16;
                    this.spawnTable[81] = 15;
                    this.spawnTable[83] = 11;
                    this.spawnTable[84] = 12;
                    this.spawnTable[85] = 11;
                    this.spawnTable[86] = 46;
                    this.spawnTable[87] = 11;
                    this.spawnTable[91] = 18;
                    this.spawnTable[92] = 12;
                    this.spawnTable[93] = 11;
                    this.spawnTable[94] = 12;
                    this.spawnTable[95] = 11;
                    this.spawnTable[96] = 46;
                    this.spawnTable[97] = 12;
                    this.spawnTable[99] = 19;
                    this.spawnTable[101] = 20;
                    this.spawnTable[103] = 13;
                    this.spawnTable[105] = 14;
                    this.spawnTable[107] = 18;
                    break;
                }
                case 3: {
                    this.spawnTable = new int[120];
                    this.spawnTable[1] = 50;
                    this.spawnTable[2] = 51;
                    this.spawnTable[5] = 50;
                    this.spawnTable[6] = 51;
                    this.spawnTable[8] = 51;
                    this.spawnTable[11] = 50;
                    this.spawnTable[13] = 58;
                    this.spawnTable[14] = 50;
                    this.spawnTable[16] = 46;
                    this.spawnTable[18] = 50;
                    this.spawnTable[21] = 51;
                    this.spawnTable[22] = 51;
                    this.spawnTable[24] = 50;
                    this.spawnTable[26] = 51;
                    this.spawnTable[28] = 51;
                    this.spawnTable[29] = 50;
                    this.spawnTable[31] = 50;
                    this.spawnTable[32] = 46;
                    this.spawnTable[35] = 50;
                    this.spawnTable[37] = 50;
                    this.spawnTable[39] = 51;
                    this.spawnTable[41] = 51;
                    this.spawnTable[42] = 58;
                    this.spawnTable[43] = 46;
                    this.spawnTable[44] = 51;
                    this.spawnTable[47] = 59;
                    this.spawnTable[48] = 50;
                    this.spawnTable[49] = 58;
                    this.spawnTable[51] = 59;
                    this.spawnTable[54] = 51;
                    this.spawnTable[57] = 51;
                    this.spawnTable[60] = 50;
                    this.spawnTable[62] = 51;
                    this.spawnTable[64] = 59;
                    this.spawnTable[66] = 51;
                    this.spawnTable[68] = 58;
                    this.spawnTable[71] = 58;
                    this.spawnTable[73] = 51;
                    this.spawnTable[75] = 59;
                    this.spawnTable[77] = 58;
                    this.spawnTable[79] = 46;
                    this.spawnTable[81] = 51;
                    this.spawnTable[83] = 52;
                    this.spawnTable[85] = 51;
                    this.spawnTable[87] = 50;
                    this.spawnTable[91] = 59;
                    this.spawnTable[94] = 50;
                    this.spawnTable[95] = 52;
                    this.spawnTable[96] = 50;
                    this.spawnTable[98] = 51;
                    this.spawnTable[101] = 53;
                    this.spawnTable[103] = 52;
                    this.spawnTable[105] = 51;
                    this.spawnTable[108] = 50;
                    this.spawnTable[111] = 51;
                    this.spawnTable[113] = 52;
                    this.spawnTable[114] = 58;
                    break;
                }
                case 4: {
                    this.spawnTable = new int[16];
                    this.spawnTable[2] = 70;
                    this.spawnTable[3] = 70;
                    this.spawnTable[5] = 70;
                    this.spawnTable[6] = 70;
                    this.spawnTable[9] = 70;
                    this.spawnTable[11] = 70;
                    this.spawnTable[13] = 70;
                    break;
                }
                default:
                    break;
            }
            this.spawnTableReady = true;
            this.spawnIndex = 0;
            return;
        }
        // The post-increment pushes spawnIndex past the table length on the call that starts the
        // boss, so the boss is started exactly once.
        if (this.spawnIndex < this.spawnTable.length) {
            this.spawnWave(this.spawnTable[this.spawnIndex++]);
            return;
        }
        if (this.spawnIndex++ == this.spawnTable.length) {
            this.inBoss = true;
            this.boss.active = true;
        }
    }

    private void addMonsterInFreeSlot(int type, int x, int y, int state, int drop) {
        // Searches from slot 19 down for a slot that is inactive and at least 15 explosion frames
        // in; with none free the enemy is not spawned. The type's image must already be loaded,
        // since its width and height become the hitbox.
        for (int i = 19; i >= 0; i--) {
            if (!this.monsterActive[i] && this.deathRecount[i] >= 15) {
                this.monsterActive[i] = true;
                // 99 stops any leftover explosion from being drawn in the reused slot.
                this.deathRecount[i] = 99;
                this.monsterTimer[i] = 0;
                this.bloodColor[i] = false;
                this.monsterFiring[i] = false;
                this.monsterType[i] = type;
                this.monsterX[i] = x;
                this.monsterY[i] = y;
                this.monsterState[i] = state;
                this.dropType[i] = drop;
                this.monsterSpeedX[i] = 0;
                this.monsterSpeedY[i] = 0;
                // Type 49 uses type 13's image and life; types 43 and 45 use type 40's image and
                // life entry 30. Every other type uses its own image and enemyLifeTable[type -
                // 10].
                if (type == 49) {
                    this.enemyW[i] = GameCanvas.enemyImages[13][0].getWidth();
                    this.enemyH[i] = GameCanvas.enemyImages[13][0].getHeight();
                    this.monsterLife[i] = this.enemyLifeTable[3];
                    this.monsterMaxLife[i] = this.monsterLife[i];
                    return;
                }
                if (type != 43 && type != 45) {
                    this.enemyW[i] = GameCanvas.enemyImages[type][0].getWidth();
                    this.enemyH[i] = GameCanvas.enemyImages[type][0].getHeight();
                    this.monsterLife[i] = this.enemyLifeTable[type - 10];
                    this.monsterMaxLife[i] = this.monsterLife[i];
                    return;
                }
                this.enemyW[i] = GameCanvas.enemyImages[40][0].getWidth();
                this.enemyH[i] = GameCanvas.enemyImages[40][0].getHeight();
                this.monsterLife[i] = this.enemyLifeTable[30];
                this.monsterMaxLife[i] = this.monsterLife[i];
                return;
            }
        }
    }

    /**
     * Spawns an enemy that drops nothing, drop type 99.
     */
    private void addMonster(int type, int x, int y, int state) {
        this.addMonsterInFreeSlot(type, x, y, state, 99);
    }

    private void addMonsterDropping(int type, int x, int y, int state, int drop) {
        this.addMonsterInFreeSlot(type, x, y, state, drop);
    }

    // 按出怪表中的编号生成一波敌机
    private void spawnWave(int wave) {
        // Turns a wave number into enemies at fixed spots above, below or beside the screen; x
        // values are fractions of scWidth, so scWidth / 5 * 3 is 105. The start state passed with
        // each enemy selects its path in moveMonster.
        switch (wave) {
            case 0:
                return;
            case 10:
                this.addMonster(10, scWidth / 5, -10, 0);
                this.addMonster(10, scWidth / 5 * 2, -60, 0);
                this.addMonster(10, scWidth / 5 * 3, -20, 0);
                this.addMonster(10, scWidth / 5 * 4, -70, 0);
                this.addMonster(10, scWidth / 5, -70, 0);
                return;
            case 11:
                this.addMonster(11, scWidth / 3, -22, 1);
                this.addMonster(11, scWidth / 3 * 2, -66, 2);
                return;
            case 12:
                this.addMonster(12, scWidth >> 2, -23, 1);
                this.addMonster(12, scWidth >> 1, -50, 2);
                this.addMonster(12, scWidth / 3 * 2, -50, 1);
                return;
            case 13:
                this.addMonster(13, -15, 0, 1);
                this.addMonster(13, -45, 0, 1);
                this.addMonster(13, scWidth + 15, 0, -1);
                this.addMonster(13, scWidth + 45, 0, -1);
                return;
            case 14:
                // Waves 14 to 16 pass their own number as the start state: moveMonster sends type
                // 13 with state 14 or 15 into a fast dive, and type 12 with state 16 gets speed
                // scrollSpeed + 16.
                this.addMonsterDropping(13, scWidth / 3, -22, 14, 1);
                return;
            case 15:
                this.addMonsterDropping(13, scWidth >> 1, -22, 15, 2);
                return;
            case 16:
                this.addMonsterDropping(12, scWidth / 3 * 2, -22, 16, 3);
                return;
            case 17:
                this.addMonster(11, scWidth / 3, -22, 1);
                this.addMonster(12, scWidth >> 1, -80, 3);
                this.addMonster(11, scWidth / 3 * 2, -66, 2);
                this.addMonster(12, scWidth / 3, -22, 2);
                return;
            case 18: {
                // Random row of 3 to 5 type 12 enemies spread evenly across the width, each
                // starting 0 to 91 px above the top with a speed bonus of 1 to 4. nextInt() % n
                // can be negative, so abs is applied after the arithmetic.
                byte count = (byte) (Math.abs(this.rand.nextInt() % 3) + 3);
                for (int i = 1; i <= count; ++i) {
                    this.addMonster(12, scWidth / (count + 1) * i, -Math.abs(this.rand.nextInt() % 70 + 22), Math.abs(this.rand.nextInt() % 4) + 1);
                }
                return;
            }
            case 19: {
                // Count is 0 to 2, so this wave may spawn nothing.
                byte count = (byte) Math.abs(this.rand.nextInt() % 3);
                for (int i = 1; i <= count; ++i) {
                    this.addMonster(11, scWidth / (count + 1) * i, -Math.abs(this.rand.nextInt() % 70 + 22), Math.abs(this.rand.nextInt() % 4) + 1);
                }
                return;
            }
            case 20: {
                // Count 0 to 3, placed at 44 px steps, each randomly type 11 or 12.
                byte count = (byte) Math.abs(this.rand.nextInt() % 4);
                for (int i = 1; i <= count; ++i) {
                    if (this.rand.nextInt() < 0) {
                        this.addMonster(12, scWidth / 4 * i, -Math.abs(this.rand.nextInt() % 70 + 22), Math.abs(this.rand.nextInt() % 4) + 1);
                    } else {
                        this.addMonster(11, scWidth / 4 * i, -Math.abs(this.rand.nextInt() % 70 + 22), Math.abs(this.rand.nextInt() % 4) + 1);
                    }
                }
                return;
            }
            case 29:
                return;
            case 40:
                this.addMonster(40, scWidth >> 2, -20, 0);
                this.addMonster(40, scWidth >> 1, 0, 0);
                this.addMonster(40, (scWidth >> 2) * 3, -20, 0);
                return;
            case 41:
                this.addMonster(13, -15, -30, 1);
                this.addMonster(13, -75, 0, 1);
                this.addMonster(13, scWidth + 15, -30, -1);
                this.addMonster(13, scWidth + 45, 0, -1);
                return;
            case 42:
                this.addMonsterDropping(41, -20, -20, 0, 3);
                this.addMonster(41, scWidth + 20, -20, 0);
                return;
            case 43:
                this.addMonsterDropping(42, -30, -30, 0, 3);
                this.addMonsterDropping(42, scWidth + 30, -30, 1, 0);
                return;
            case 44:
                this.addMonsterDropping(43, -30, scHeight + 30, 0, 0);
                this.addMonsterDropping(43, scWidth + 30, scHeight + 30, 1, 2);
                return;
            case 45:
                this.addMonsterDropping(40, 5, -30, 0, 0);
                this.addMonster(40, (scWidth >> 2) * 3, -20, 0);
                this.addMonsterDropping(40, scWidth - 5, -30, 0, 1);
                this.addMonster(40, scWidth >> 2, -20, 0);
                return;
            case 46:
                this.addMonsterDropping(46, scWidth / 3, 0, 0, 0);
                return;
            case 47:
                this.addMonsterDropping(46, scWidth / 3 * 2, 0, 0, this.weaponType);
                return;
            case 48:
                this.addMonsterDropping(46, scWidth >> 1, 0, 0, 3);
                return;
            case 49:
                this.addMonsterDropping(49, scWidth >> 2, 0, 0, 3);
                this.addMonster(49, scWidth >> 1, -30, 0);
                this.addMonster(49, (scWidth >> 2) * 3, -20, 0);
                return;
            case 50:
                this.addMonsterDropping(50, scWidth >> 2, -36, 2, 3);
                this.addMonster(50, scWidth >> 1, -18, 1);
                this.addMonster(50, scWidth / 4 * 3, -25, 2);
                return;
            case 51:
                this.addMonster(51, scWidth / 5, -10, 0);
                this.addMonster(51, scWidth / 5 * 3, -10, 0);
                this.addMonster(51, scWidth / 5 * 2, -80, 0);
                this.addMonster(51, scWidth / 5 * 4, -80, 0);
                return;
            case 52:
                this.addMonster(50, 35, -22, 1);
                this.addMonsterDropping(51, 85, -69, 1, 3);
                this.addMonster(50, 133, -40, 1);
                return;
            case 53: {
                byte count = (byte) (Math.abs(this.rand.nextInt() % 3) + 3);
                for (int i = 1; i <= count; ++i) {
                    this.addMonster(50, scWidth / (count + 1) * i, -Math.abs(this.rand.nextInt() % 70 + 22), Math.abs(this.rand.nextInt() % 3) + 1);
                }
                return;
            }
            case 54: {
                byte count = (byte) (Math.abs(this.rand.nextInt() % 3) + 3);
                for (int i = 1; i <= count; ++i) {
                    this.addMonster(51, scWidth / (count + 1) * i, -Math.abs(this.rand.nextInt() % 70 + 22), Math.abs(this.rand.nextInt() % 3) + 1);
                }
                return;
            }
            case 55:
                return;
            case 58:
                this.addMonsterDropping(46, scWidth / 3, -18, 58, this.weaponType);
                return;
            case 59:
                this.addMonster(51, scWidth / 5 * 2, -80, 0);
                this.addMonster(51, scWidth / 5 * 4, -80, 0);
                this.addMonsterDropping(46, scWidth >> 1, -18, 59, this.weaponType);
                return;
            case 60:
                this.addMonster(50, scWidth / 5 * 2, -80, 0);
                this.addMonster(50, scWidth / 5 * 4, -80, 0);
                this.addMonsterDropping(46, scWidth / 3 * 2, -18, 60, this.weaponType);
                return;
            case 70:
                // Four type 59 enemies at random x from 10 to 165 and up to 99 px above the top;
                // stage 4's table uses this wave.
                this.addMonster(59, 10 + Math.abs(this.rand.nextInt() % 156), -Math.abs(this.rand.nextInt() % 100), 1);
                this.addMonster(59, 10 + Math.abs(this.rand.nextInt() % 156), -Math.abs(this.rand.nextInt() % 100), 1);
                this.addMonster(59, 10 + Math.abs(this.rand.nextInt() % 156), -Math.abs(this.rand.nextInt() % 100), 1);
                this.addMonster(59, 10 + Math.abs(this.rand.nextInt() % 156), -Math.abs(this.rand.nextInt() % 100), 1);
                break;
            default:
                break;
        }
    }

    // 按敌机类型更新移动状态机，离开屏幕较远的敌机失效
    private void moveMonster() {
        // Enemies outside the box from -100 to scWidth + 100 and -100 to scHeight + 50 are
        // deactivated with no explosion, which also frees the slot. Otherwise each type sets its
        // speeds from its state, and the position then moves by them.
        for (int i = 0; i < 20; ++i) {
            if (this.monsterX[i] >= -100 && this.monsterX[i] <= scWidth + 100 && this.monsterY[i] >= -100 && this.monsterY[i] <= scHeight + 50) {
                if (this.monsterActive[i]) {
                    switch (this.monsterType[i]) {
                        case 10:
                            // Type 10 falls at scrollSpeed + 1; state 1 lasts a single update
                            // after it passes a third of the height, so fireEnemies shoots exactly
                            // one volley.
                            this.monsterSpeedY[i] = this.scrollSpeed + 1;
                            switch (this.monsterState[i]) {
                                case 0:
                                    if (this.monsterY[i] >= scHeight / 3) {
                                        ++this.monsterState[i];
                                    }
                                    break;
                                case 1:
                                    ++this.monsterState[i];
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 11:
                            // Type 11 falls at 2 px and fires once, in the single update its state
                            // is 101, after passing a third of the height; the stage 1 branch and
                            // the later one give it the same path.
                            if (this.currentStage == 1) {
                                if (this.monsterState[i] < 100 && this.monsterState[i] >= 0) {
                                    this.monsterSpeedY[i] = 2;
                                    this.monsterState[i] = 100;
                                }
                                switch (this.monsterState[i]) {
                                    case 100:
                                        if (this.monsterType[i] == 11 && this.monsterY[i] >= scHeight / 3) {
                                            ++this.monsterState[i];
                                        }
                                        if (this.monsterType[i] == 12 && this.monsterY[i] >= scHeight >> 1) {
                                            ++this.monsterState[i];
                                        }
                                        break;
                                    case 101:
                                        ++this.monsterState[i];
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            if (this.monsterState[i] < 100 && this.monsterState[i] >= 0) {
                                if (this.monsterType[i] == 11) {
                                    this.monsterSpeedY[i] = 2;
                                }
                                if (this.monsterType[i] == 12) {
                                    this.monsterSpeedY[i] = 5;
                                }
                                this.monsterState[i] = 100;
                            }
                            switch (this.monsterState[i]) {
                                case 100:
                                    if (this.monsterType[i] == 11 && this.monsterY[i] >= scHeight / 3) {
                                        ++this.monsterState[i];
                                    }
                                    if (this.monsterType[i] == 12 && this.monsterY[i] >= scHeight >> 1) {
                                        ++this.monsterState[i];
                                    }
                                    break;
                                case 101:
                                    ++this.monsterState[i];
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 12:
                            // Type 12's start state is its speed bonus: state 2 gives scrollSpeed
                            // + 2, 3 px per update. It fires once after passing half the height.
                            if (this.monsterState[i] < 100 && this.monsterState[i] >= 0) {
                                this.monsterSpeedY[i] = this.scrollSpeed + this.monsterState[i];
                                this.monsterState[i] = 100;
                            }
                            switch (this.monsterState[i]) {
                                case 100:
                                    if (this.monsterType[i] == 11 && this.monsterY[i] >= scHeight / 3) {
                                        ++this.monsterState[i];
                                    }
                                    if (this.monsterType[i] == 12 && this.monsterY[i] >= scHeight >> 1) {
                                        ++this.monsterState[i];
                                    }
                                    break;
                                case 101:
                                    ++this.monsterState[i];
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 13:
                            // Type 13 enters from a side diagonally at 4 px on both axes (state 1
                            // moving right, -1 left) and keeps that speed in state 0; states 14 to
                            // 16 dive straight down at 7.
                            switch (this.monsterState[i]) {
                                case -1:
                                    this.monsterSpeedY[i] = 4;
                                    this.monsterSpeedX[i] = -4;
                                    this.monsterState[i] = 0;
                                    break;
                                case 1:
                                    this.monsterSpeedY[i] = 4;
                                    this.monsterSpeedX[i] = 4;
                                    this.monsterState[i] = 0;
                                    break;
                                case 14:
                                case 15:
                                case 16:
                                    this.monsterSpeedY[i] = 7;
                                    this.monsterState[i] = 99;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 29:
                            switch (this.monsterState[i]) {
                                case 0:
                                    this.monsterSpeedX[i] = 3;
                                    this.monsterSpeedY[i] = 5;
                                    break;
                                case 1:
                                    this.monsterSpeedX[i] = -3;
                                    this.monsterSpeedY[i] = 5;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 39:
                            switch (this.monsterState[i]) {
                                case 0:
                                    this.monsterSpeedX[i] = 3;
                                    this.monsterSpeedY[i] = -5;
                                    break;
                                case 1:
                                    this.monsterSpeedX[i] = -3;
                                    this.monsterSpeedY[i] = -5;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 40:
                            // Type 40 falls at 3 and fires once after passing a quarter of the
                            // height, 55 px.
                            this.monsterSpeedY[i] = 3;
                            switch (this.monsterState[i]) {
                                case 0:
                                    if (this.monsterY[i] >= scHeight >> 2) {
                                        ++this.monsterState[i];
                                    }
                                    break;
                                case 1:
                                    ++this.monsterState[i];
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 41:
                            // Type 41 flies in diagonally until 58 px from the left or 116 px from
                            // the right edge's side, fires once in state 2, then in state 3 loses
                            // 1 px of fall speed on each update where its y is a multiple of 4.
                            switch (this.monsterState[i]) {
                                case 0:
                                    this.monsterSpeedX[i] = 3;
                                    this.monsterSpeedY[i] = 5;
                                    if (this.monsterX[i] >= scWidth / 3) {
                                        this.monsterState[i] = 2;
                                    }
                                    break;
                                case 1:
                                    this.monsterSpeedX[i] = -3;
                                    this.monsterSpeedY[i] = 5;
                                    if (this.monsterX[i] <= scWidth / 3 * 2) {
                                        this.monsterState[i] = 2;
                                    }
                                    break;
                                case 2:
                                    ++this.monsterState[i];
                                    break;
                                case 3:
                                    if (this.monsterY[i] % 4 == 0) {
                                        --this.monsterSpeedY[i];
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 42:
                            // Type 42 flies in diagonally, halts at x 58 or 116, fires once, then
                            // falls at 3.
                            switch (this.monsterState[i]) {
                                case 0:
                                    this.monsterSpeedX[i] = 3;
                                    this.monsterSpeedY[i] = 3;
                                    if (this.monsterX[i] >= scWidth / 3) {
                                        this.monsterSpeedX[i] = 0;
                                        this.monsterSpeedY[i] = 0;
                                        this.monsterState[i] = 2;
                                    }
                                    break;
                                case 1:
                                    this.monsterSpeedX[i] = -3;
                                    this.monsterSpeedY[i] = 3;
                                    if (this.monsterX[i] <= scWidth / 3 * 2) {
                                        this.monsterSpeedX[i] = 0;
                                        this.monsterSpeedY[i] = 0;
                                        this.monsterState[i] = 2;
                                    }
                                    break;
                                case 2:
                                    ++this.monsterState[i];
                                    break;
                                case 3:
                                    this.monsterSpeedY[i] = 3;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 43:
                            // Type 43 starts below the screen and climbs diagonally until x
                            // reaches 132 (or 44 coming from the right), then falls at 3;
                            // fireEnemies shoots in the one update where state is 2 with speed 3.
                            // From x -30 the climb takes 54 updates, lifting it from y 250 to 88.
                            switch (this.monsterState[i]) {
                                case 0:
                                    this.monsterSpeedX[i] = 3;
                                    this.monsterSpeedY[i] = -3;
                                    if (this.monsterX[i] >= scWidth / 4 * 3) {
                                        this.monsterSpeedX[i] = 0;
                                        this.monsterSpeedY[i] = 3;
                                        this.monsterState[i] = 2;
                                    }
                                    break;
                                case 1:
                                    this.monsterSpeedX[i] = -3;
                                    this.monsterSpeedY[i] = -3;
                                    if (this.monsterX[i] <= scWidth / 4) {
                                        this.monsterSpeedX[i] = 0;
                                        this.monsterSpeedY[i] = 3;
                                        this.monsterState[i] = 2;
                                    }
                                    break;
                                case 2:
                                    this.monsterState[i] = 3;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 46:
                            // Type 46 falls at 2 * scrollSpeed + 1, 3 px at speed 1, and never
                            // fires.
                            this.monsterSpeedY[i] = (this.scrollSpeed << 1) + 1;
                            break;
                        case 47:
                            // Type 47 zigzags: right and down until past the centre, then left and
                            // down until past x 0.
                            switch (this.monsterState[i]) {
                                case 0:
                                    this.monsterSpeedX[i] = 2;
                                    this.monsterSpeedY[i] = 2;
                                    if (this.monsterX[i] > scWidth >> 1) {
                                        this.monsterState[i] = 1;
                                    }
                                    break;
                                case 1:
                                    this.monsterSpeedX[i] = -2;
                                    this.monsterSpeedY[i] = 2;
                                    if (this.monsterX[i] < 0) {
                                        this.monsterState[i] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 49:
                            // Type 49 falls at 6; once below 55 px its state cycles 1 to 5 and
                            // back to 0, one step per update, and fireEnemies shoots at state 2,
                            // so it fires every 6 updates.
                            this.monsterSpeedY[i] = 6;
                            switch (this.monsterState[i]) {
                                case 0:
                                    if (this.monsterY[i] >= scHeight >> 2) {
                                        ++this.monsterState[i];
                                    }
                                    break;
                                case 1:
                                    ++this.monsterState[i];
                                    break;
                                case 2:
                                    ++this.monsterState[i];
                                    break;
                                case 3:
                                    ++this.monsterState[i];
                                    break;
                                case 4:
                                    ++this.monsterState[i];
                                    break;
                                case 5:
                                    this.monsterState[i] = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 50:
                            // Type 50's start state below 10 is its speed bonus; it fires once
                            // after passing a third of the height.
                            if (this.monsterState[i] >= 0 && this.monsterState[i] < 10) {
                                this.monsterSpeedX[i] = 0;
                                this.monsterSpeedY[i] = this.scrollSpeed + this.monsterState[i];
                                this.monsterState[i] = 10;
                            }
                            if (this.monsterState[i] == 58) {
                                this.monsterSpeedX[i] = 0;
                                this.monsterSpeedY[i] = this.scrollSpeed + 1;
                                ++this.monsterState[i];
                            }
                            switch (this.monsterState[i]) {
                                case 10:
                                    if (this.monsterY[i] >= scHeight / 3) {
                                        this.monsterState[i] = 11;
                                    }
                                    break;
                                case 11:
                                    this.monsterState[i] = 12;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 51:
                            // Type 51 falls at 4 to a third of the height, slows to 2, counts
                            // states 1 to 10, firing at 5, four updates after slowing, and then
                            // falls at 5.
                            switch (this.monsterState[i]) {
                                case 0:
                                    this.monsterSpeedY[i] = 4;
                                    if (this.monsterY[i] >= scHeight / 3) {
                                        this.monsterSpeedY[i] = 2;
                                        ++this.monsterState[i];
                                    }
                                    break;
                                case 10:
                                    this.monsterSpeedY[i] = 5;
                                    break;
                                default:
                                    ++this.monsterState[i];
                                    break;
                            }
                            break;
                        case 52:
                            // Type 52 falls at scrollSpeed + 1 until within one step of a third of
                            // the height, then speeds up to 4 * scrollSpeed and sets
                            // monsterFiring, which fireEnemies uses as its trigger.
                            switch (this.monsterState[i]) {
                                case 1:
                                    this.monsterSpeedY[i] = this.scrollSpeed + 1;
                                    ++this.monsterState[i];
                                    break;
                                case 2:
                                    if (Math.abs(this.monsterY[i] - scHeight / 3) < this.monsterSpeedY[i]) {
                                        ++this.monsterState[i];
                                    }
                                    break;
                                case 3:
                                    this.monsterSpeedY[i] = this.scrollSpeed << 2;
                                    this.monsterFiring[i] = true;
                                    ++this.monsterState[i];
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 59:
                            this.monsterSpeedY[i] = 15;
                            break;
                        default:
                            break;
                    }
                    this.monsterX[i] += this.monsterSpeedX[i];
                    this.monsterY[i] += this.monsterSpeedY[i];
                }
            } else {
                this.monsterActive[i] = false;
            }
        }
    }

    // 敌机弹幕样式
    private void enemyFire(int pattern, int x, int y, int owner) {
        // Adds one volley of a pattern from (x, y), speeds in tenths of a pixel per update: 1 is a
        // three-way spread, 2 two shots aimed at the player and 10 px right of them, 3 one fast
        // shot, 0 and 4 four-way fans, and 5 a fast pair.
        switch (pattern) {
            case 0:
                this.addEnemyShot(2, x, y, -40, 20, owner);
                this.addEnemyShot(2, x, y, -10, 25, owner);
                this.addEnemyShot(2, x, y, 10, 25, owner);
                this.addEnemyShot(2, x, y, 40, 25, owner);
                return;
            case 1:
                this.addEnemyShot(0, x, y, -8, 15, owner);
                this.addEnemyShot(0, x, y, 0, 18, owner);
                this.addEnemyShot(0, x, y, 8, 15, owner);
                return;
            case 2:
                // calcVelocity with scale 4 gives 16 tenths, 1.6 px per update, on the longer
                // axis.
                this.aim = GameCanvas.calcVelocity(x, y, this.myX, this.myY, 4);
                this.addEnemyShot(0, x, y, this.aim[0], this.aim[1], owner);
                this.aim = GameCanvas.calcVelocity(x, y, this.myX + 10, this.myY, 4);
                this.addEnemyShot(0, x, y, this.aim[0], this.aim[1], owner);
                return;
            case 3:
                this.addEnemyShot(0, x - 5, y, 0, 35, owner);
                return;
            case 4:
                this.addEnemyShot(0, x, y, -40, 60, owner);
                this.addEnemyShot(0, x, y, -10, 65, owner);
                this.addEnemyShot(0, x, y, 10, 65, owner);
                this.addEnemyShot(0, x, y, 40, 65, owner);
                return;
            case 5:
                this.addEnemyShot(0, x - 5, y, 0, 80, owner);
                this.addEnemyShot(0, x + 5, y, 0, 80, owner);
                break;
            default:
                break;
        }
    }

    private void fireEnemies() {
        // Each type fires when its movement state reaches one value that moveMonster holds for a
        // single update, so most enemies fire one volley; several types choose between two
        // patterns by the sign of nextInt.
        for (int i = 0; i < 20; ++i) {
            if (this.monsterActive[i]) {
                switch (this.monsterType[i]) {
                    case 10:
                        if (this.monsterState[i] == 1) {
                            if (this.rand.nextInt() < 0) {
                                this.enemyFire(1, this.monsterX[i], this.monsterY[i], i);
                                break;
                            }
                            this.enemyFire(2, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 11:
                    case 12:
                        if (this.monsterState[i] == 101) {
                            if (this.rand.nextInt() < 0) {
                                this.enemyFire(1, this.monsterX[i], this.monsterY[i], i);
                                break;
                            }
                            this.enemyFire(2, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 13:
                        // Type 13 fires once, on its 30th update, if it is then in the cruising
                        // state 0.
                        if (++this.monsterTimer[i] == 30 && this.monsterState[i] == 0) {
                            this.enemyFire(1, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 20:
                        ++this.monsterTimer[i];
                        break;
                    case 40:
                        if (this.monsterState[i] == 1) {
                            this.enemyFire(5, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 41:
                        if (this.monsterState[i] == 2) {
                            this.enemyFire(2, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 42:
                        if (this.monsterState[i] == 2) {
                            this.enemyFire(4, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 43:
                        if (this.monsterSpeedY[i] == 3 && this.monsterState[i] == 2) {
                            this.enemyFire(4, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 49:
                        if (this.monsterState[i] == 2) {
                            this.enemyFire(5, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 50:
                        if (this.monsterState[i] == 11) {
                            if (this.rand.nextInt() < 0) {
                                this.enemyFire(2, this.monsterX[i], this.monsterY[i], i);
                                break;
                            }
                            this.enemyFire(1, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 51:
                        if (this.monsterState[i] == 5) {
                            if (this.rand.nextInt() < 0) {
                                this.enemyFire(1, this.monsterX[i], this.monsterY[i], i);
                                break;
                            }
                            this.enemyFire(2, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    case 52:
                        if (this.monsterFiring[i]) {
                            this.enemyFire(1, this.monsterX[i], this.monsterY[i], i);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void killMonster(int index) {
        // Drops the enemy's item if it has one, scores ten times its starting life, and starts its
        // explosion by setting deathRecount to 0.
        if (this.dropType[index] < 4) {
            this.dropItem(this.dropType[index], this.monsterX[index], this.monsterY[index]);
        }
        this.addScore(this.monsterMaxLife[index] * 10);
        this.monsterActive[index] = false;
        this.deathRecount[index] = 0;
    }

    // owner 为 999 表示不属于任何敌机
    private void addEnemyShot(int type, int x, int y, int dx, int dy, int owner) {
        // Takes pixel positions and speeds in tenths, filling the highest free of the 80 slots;
        // with none free the shot is dropped. Type 3 gets a 10-update fuse before it bursts.
        for (int i = 79; i >= 0; --i) {
            if (this.enemyShotActive[i]) {
                continue;
            }
            this.enemyShotActive[i] = true;
            this.epType[i] = type;
            this.epX[i] = 10 * x;
            this.epY[i] = 10 * y;
            this.epSpeedX[i] = dx;
            this.epSpeedY[i] = dy;
            if (type == 3) {
                this.epTimer[i] = 10;
            } else {
                this.epTimer[i] = 0;
            }
            if (owner != 999) {
                // Marks the owner as having fired this frame; the draw pass clears the mark again.
                this.monsterFiring[owner] = true;
            }
            return;
        }
    }

    private void drawEnemyShots(Graphics graphics) {
        // Type 4, the laser, cycles four images, each shown for 2 painted frames.
        for (int i = 79; i >= 0; --i) {
            if (this.enemyShotActive[i]) {
                switch (this.epType[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        graphics.drawImage(this.enemyShotImages[this.epType[i]][0], this.epX[i] / 10, this.epY[i] / 10, 3);
                        break;
                    case 4:
                        graphics.drawImage(this.enemyShotImages[this.epType[i]][this.tick % 8 / 2], this.epX[i] / 10, this.epY[i] / 10, 3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void moveEnemyShots() {
        for (int i = 79; i >= 0; --i) {
            if (this.enemyShotActive[i]) {
                // 激光类子弹跟随 Boss
                if (this.epType[i] == 4 && this.epTimer[i] > -26) {
                    // checkEnemyShotHits lowers the timer by one per update from 0, so the laser
                    // follows the boss for 26 updates and then moves by its own speed.
                    this.epX[i] = this.boss.x * 10;
                    this.epY[i] = (this.boss.y + this.boss.offsets[7][1] + this.boss.shifts[0] + 84) * 10;
                } else {
                    this.epX[i] += this.epSpeedX[i];
                    this.epY[i] += this.epSpeedY[i];
                }
            }
        }
    }

    private void checkEnemyShotHits() {
        // Per shot: lowers its timer, bursts expired timed shots, removes shots outside the screen
        // and tests the rest against the player.
        for (int i = 79; i >= 0; --i) {
            if (this.enemyShotActive[i]) {
                --this.epTimer[i];
                // 定时弹到时间后炸开成散射弹
                if (this.epType[i] == 3 && this.epTimer[i] < 0) {
                    this.enemyShotActive[i] = false;
                    int baseX = this.epX[i] / 10;
                    int baseY = this.epY[i] / 10;
                    // Takes every second direction pair, 17 in all, doubled: the first pair (10,
                    // 0) becomes a shot moving 2 px per update to the right. Owner 999 marks the
                    // new shots as belonging to no enemy.
                    for (int k = 0; k < this.burstDx.length; k += 2) {
                        this.addEnemyShot(0, baseX, baseY, this.burstDx[k] * 2, this.burstDy[k] * 2, 999);
                    }
                }
                // A shot whose centre leaves 0 to scWidth or 0 to scHeight is removed.
                if (this.epX[i] / 10 >= 0 && this.epX[i] / 10 <= scWidth && this.epY[i] / 10 >= 0 && this.epY[i] / 10 <= scHeight) {
                    // A hit costs 30 shield, so a full 110 survives three hits (80, 50, 20) and
                    // the fourth kills; a survived hit gives 20 invulnerable frames. Lasers (type
                    // 4) stay active and can hit again once invulnerability ends.
                    if (this.alive && Math.abs(this.epX[i] / 10 - this.myX) <= this.hitHalfSize[0] + this.enemyShotSize[this.epType[i]][0]
                            && Math.abs(this.epY[i] / 10 - this.myY) <= this.hitHalfSize[1] + this.enemyShotSize[this.epType[i]][1] && this.plUnBeatableT <= 0) {
                        if (this.epType[i] != 4) {
                            this.enemyShotActive[i] = false;
                        }
                        this.Plshield -= 30;
                        if (this.Plshield <= 0) {
                            this.onPlayerHit();
                        } else {
                            this.plUnBeatableT = 20;
                        }
                    }
                } else {
                    this.enemyShotActive[i] = false;
                }
            }
        }
    }

    private void drawItems(Graphics g) {
        // Items flash between their two images every 5 painted frames.
        for (int i = 9; i >= 0; --i) {
            if (this.itemActive[i] && this.itemType[i] <= 3) {
                g.drawImage(GameCanvas.itemImages[this.itemType[i]][this.tick % 10 / 5], this.itemX[i], this.itemY[i], 3);
            }
        }
    }

    // 在空位生成道具，随机选择一个斜向移动方向
    private void dropItem(int type, int x, int y) {
        // Fills the highest free of the 10 item slots, or drops nothing when all are taken. A
        // random value 0 to 7 picks the direction: 0 to 3 use itemDirections as given and 4 to 7
        // negate them, so 5 gives (-1, 2).
        int slot = 9;
        while (true) {
            if (slot < 0) {
                return;
            }
            if (!this.itemActive[slot]) {
                break;
            }
            --slot;
        }
        this.itemActive[slot] = true;
        this.itemType[slot] = type;
        this.itemLife[slot] = 500;
        this.itemX[slot] = x;
        this.itemY[slot] = y;
        byte dir = (byte) Math.abs(this.rand.nextInt() % 8);
        if (dir < 4) {
            this.itemDx[slot] = this.itemDirections[dir][0];
            this.itemDy[slot] = this.itemDirections[dir][1];
            return;
        }
        this.itemDx[slot] = -this.itemDirections[dir - 4][0];
        this.itemDy[slot] = -this.itemDirections[dir - 4][1];
    }

    // 道具在存活时间内在屏幕边缘反弹，到期后飞出屏幕消失
    private void moveItems() {
        for (int i = 9; i >= 0; --i) {
            if (this.itemActive[i]) {
                // While its life lasts, an item bounces off a 10 px margin by clamping its
                // position and reversing that speed; afterwards it keeps moving and is removed
                // once more than 10 px outside the screen. At 40 ms per update the 500-update life
                // is about 20 seconds.
                if (--this.itemLife[i] > 0) {
                    if (this.itemX[i] < 10 || this.itemX[i] > scWidth - 10) {
                        if (this.itemX[i] < 10) {
                            this.itemX[i] = 10;
                        }
                        if (this.itemX[i] > scWidth - 10) {
                            this.itemX[i] = scWidth - 10;
                        }
                        this.itemDx[i] *= -1;
                    }
                    if (this.itemY[i] < 10 || this.itemY[i] > scHeight - 10) {
                        if (this.itemY[i] < 10) {
                            this.itemY[i] = 10;
                        }
                        if (this.itemY[i] > scHeight - 10) {
                            this.itemY[i] = scHeight - 10;
                        }
                        this.itemDy[i] *= -1;
                    }
                } else if (this.itemX[i] < -10 || this.itemX[i] > scWidth + 10 || this.itemY[i] < -10 || this.itemY[i] > scHeight + 10) {
                    this.itemActive[i] = false;
                }
                this.itemX[i] += this.itemDx[i];
                this.itemY[i] += this.itemDy[i];
            }
        }
    }

    private void pickUpItems() {
        for (int i = 9; i >= 0; --i) {
            // The pickup box reaches 21 px horizontally and 12 px vertically from the plane's
            // centre, and the item's effect applies at once.
            if (this.itemActive[i] && this.alive && Math.abs(this.myX - this.itemX[i]) <= 21 && Math.abs(this.myY - this.itemY[i]) <= 12) {
                this.applyItem(this.itemType[i]);
                this.itemActive[i] = false;
            }
        }
    }

    // 计算从 (fromX, fromY) 指向 (toX, toY) 的速度，长轴分量为 4，再乘以 scale
    public static int[] calcVelocity(int fromX, int fromY, int toX, int toY, int scale) {
        int vx;
        int vy;
        // The shorter axis is scaled by integer division: from (100, 50) to (40, 80), dx 60 > dy
        // 30 gives vx -4 and vy 30 * 4 / 60 = 2, returned as (-16, 8) with scale 4. Equal
        // distances, the same point included, give a diagonal of 4 without dividing by zero.
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
            if (toX < fromX) {
                vx = -4;
            } else {
                vx = 4;
            }
            if (toY < fromY) {
                vy = -(Math.abs(fromY - toY) * 4 / Math.abs(fromX - toX));
            } else {
                vy = Math.abs(fromY - toY) * 4 / Math.abs(fromX - toX);
            }
        } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
            if (toY < fromY) {
                vy = -4;
            } else {
                vy = 4;
            }
            if (toX < fromX) {
                vx = -(Math.abs(fromX - toX) * 4 / Math.abs(fromY - toY));
            } else {
                vx = Math.abs(fromX - toX) * 4 / Math.abs(fromY - toY);
            }
        } else {
            if (toX < fromX) {
                vx = -4;
            } else {
                vx = 4;
            }
            if (toY < fromY) {
                vy = -4;
            } else {
                vy = 4;
            }
        }
        return new int[]{vx * scale, vy * scale};
    }

    private static void logError(String string) {
        System.out.println(string);
    }

    /**
     * The keypad digits are 0 bomb, 5 fire/charge and 7 weapon switch. The negative codes are
     * used below for up (-1), down (-2), left (-3), right (-4), select (-5) and the two soft keys
     * (-6, -7).
     */
    public final void keyPressed(int keyCode) {
        switch (gameState) {
            case 1:
                switch (keyCode) {
                    // Right soft key answers no: sound is switched off and the menu switch
                    // flipped; the left soft key, select and 5 keep sound on. Either way the title
                    // follows.
                    case -7:
                        this.changeGame_canPlaySound();
                        this.menuSoundOn = !this.menuSoundOn;
                        GameCanvas.setState((byte) 2);
                        System.gc();
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        GameCanvas.setState((byte) 2);
                        System.gc();
                        return;
                    default:
                        break;
                }
                return;
            case 3:
                // Menu keys react only after the three-frame lead-in. Left and right cycle the six
                // entries with wrap-around, and select opens entry menuIndex: 0 start, 1 ranking,
                // 2 help, 3 about, 4 sound switch, 5 exit.
                if (subState == 3) {
                    switch (keyCode) {
                        case -4:
                        case Canvas.KEY_NUM6:
                            if (++this.menuIndex >= 6) {
                                this.menuIndex = 0;
                            }
                            this.menuTimer = 0;
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            if (--this.menuIndex < 0) {
                                this.menuIndex = 5;
                            }
                            this.menuTimer = 0;
                            return;
                        default:
                            if (keyCode != -6 && keyCode != -5 && keyCode != Canvas.KEY_NUM5) {
                                break;
                            }
                            switch (this.menuIndex) {
                                case 0:
                                    this.showPrompt();
                                    // The select images load here whether or not the prompt was
                                    // shown, so character select has them when it is reached.
                                    this.loadStep(4, true, 0);
                                    break;
                                case 1:
                                    GameCanvas.setState((byte) 11);
                                    break;
                                case 2:
                                    // The text file is read again each time the screen is opened.
                                    this.loadHelp("/help.txt");
                                    GameCanvas.setState((byte) 8);
                                    break;
                                case 3:
                                    this.loadAbout("/about.txt");
                                    GameCanvas.setState((byte) 6);
                                    break;
                                case 4:
                                    this.changeGame_canPlaySound();
                                    this.menuSoundOn = !this.menuSoundOn;
                                    break;
                                case 5:
                                    this.changeGame_canPlaySound();
                                    this.exitRequested = true;
                                    break;
                                default:
                                    break;
                            }
                            this.menuTimer = 0;
                            return;
                    }
                }
                break;
            case 4:
                switch (keyCode) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Starting needs the cards at rest; the menu images are released and stage
                        // 1 loading begins.
                        if (!this.slidingRight && !this.slidingLeft) {
                            this.loadStep(0, false, 0);
                            this.loadStep(3, false, 30);
                            this.currentStage = 1;
                            GameCanvas.setState((byte) 5);
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // A press starts a slide only when none is running, and primes the demo
                        // with the other hero's first pattern, since hero switches when the slide
                        // ends.
                        if (!this.right && !this.left) {
                            this.right = true;
                            if (this.hero == 1) {
                                this.demoPattern = 3;
                                this.demoShotX = 82;
                                this.demoShotY = 40;
                                this.demoRepeats = 0;
                                return;
                            }
                            if (this.hero == 2) {
                                this.demoSpread = 0;
                                this.demoPattern = 1;
                                this.demoShotX = 82;
                                this.demoShotY = 50;
                                this.demoRepeats = 0;
                                return;
                            }
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (!this.left && !this.right) {
                            this.left = true;
                            if (this.hero == 1) {
                                this.demoPattern = 3;
                                this.demoShotX = 82;
                                this.demoShotY = 40;
                                this.demoRepeats = 0;
                                return;
                            }
                            if (this.hero == 2) {
                                this.demoSpread = 0;
                                this.demoPattern = 1;
                                this.demoShotX = 82;
                                this.demoShotY = 50;
                                this.demoRepeats = 0;
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 6:
            case 8:
            case 11:
                // Right soft key leaves a text screen: back to the pause menu during a game,
                // otherwise to the main menu with its lead-in skipped.
                if (keyCode == -7) {
                    if (this.ingame) {
                        GameCanvas.setState((byte) 10);
                        return;
                    }
                    GameCanvas.setState((byte) 3);
                    this.menuTimer = 0;
                    subState = 3;
                    return;
                }
                break;
            case 7:
                // Play keys: 0 bombs, 5 or select starts charging when the gauge holds 40, 7
                // toggles between the hero's two weapons, arrows and 2, 4, 6, 8 set movement
                // flags, the left soft key opens the plain pause screen and the right soft key the
                // pause menu.
                if (keyCode == Canvas.KEY_NUM0) {
                    this.useBomb();
                    return;
                }
                if ((keyCode == Canvas.KEY_NUM5 || keyCode == -5) && this.powerGauge >= 40) {
                    this.charging = true;
                    this.chargeShotState = 1;
                }
                if (keyCode == Canvas.KEY_NUM7) {
                    if (this.hero == 1) {
                        if (this.weaponType == 2) {
                            this.weaponType = 0;
                        } else {
                            this.weaponType = 2;
                        }
                    } else if (this.weaponType == 1) {
                        this.weaponType = 2;
                    } else {
                        this.weaponType = 1;
                    }
                }
                switch (keyCode) {
                    case -4:
                    case Canvas.KEY_NUM6:
                        this.keyRight = true;
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        this.keyLeft = true;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        this.keyDown = true;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.keyUp = true;
                        return;
                    default:
                        if (keyCode == -6) {
                            GameCanvas.setState((byte) 14);
                            this.menuIndex = 0;
                            this.resetMoveKeys();
                        }
                        if (keyCode == -7) {
                            GameCanvas.setState((byte) 10);
                            this.menuIndex = 0;
                            this.resetMoveKeys();
                            return;
                        }
                        break;
                }
                break;
            // Any key on the ending releases the stage images, reloads the menu images and returns
            // to the menu.
            case 9:
                this.loadStep(2, false, 30);
                this.loadStep(0, true, 30);
                GameCanvas.endImage = null;
                System.gc();
                GameCanvas.setState((byte) 3);
                this.menuIndex = 0;
                this.menuTimer = 0;
                subState = 3;
                this.ingame = false;
                break;
            case 10:
                // Pause menu: up and down wrap over four entries; select, 5 or the right soft key
                // acts on menuIndex: 0 resume, 1 sound, 2 quit to the menu releasing play images
                // and recording the score, 3 exit.
                switch (keyCode) {
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (++this.menuIndex > 3) {
                            this.menuIndex = 0;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (--this.menuIndex < 0) {
                            this.menuIndex = 3;
                        }
                        return;
                    default:
                        if (keyCode != -5 && keyCode != Canvas.KEY_NUM5 && keyCode != -7) {
                            break;
                        }
                        switch (this.menuIndex) {
                            case 0:
                                this.resetMoveKeys();
                                GameCanvas.setState((byte) 7);
                                return;
                            case 1:
                                this.changeGame_canPlaySound();
                                this.menuSoundOn = !this.menuSoundOn;
                                return;
                            case 2:
                                this.resetMoveKeys();
                                GameCanvas.setState((byte) 3);
                                this.menuIndex = 0;
                                this.menuTimer = 0;
                                subState = 3;
                                this.ingame = false;
                                this.loadStep(6, false, 0);
                                this.loadStep(1, false, 0);
                                this.loadStep(2, false, 30);
                                this.loadStep(0, true, 30);
                                this.updateHighScores();
                                return;
                            case 3:
                                this.changeGame_canPlaySound();
                                this.exitRequested = true;
                                break;
                            default:
                                break;
                        }
                        return;
                }
                break;
            case 14:
                // Only the right soft key leaves the plain pause screen.
                if (keyCode == -7) {
                    this.resetMoveKeys();
                    GameCanvas.setState((byte) 7);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (gameState) {
            case 7:
                switch (keyCode) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Releasing fire always ends charging; the charge counts only if
                        // chargeLevel reached 110 and the gauge still holds 40. chargeBonus is
                        // powerLevel * 20, so at power 3 the next hit deals 70.
                        this.charging = false;
                        // 蓄满后松开，消耗能量发动强力攻击
                        if (this.powerGauge >= 40 && this.chargeLevel >= 110) {
                            this.powerGauge -= 25;
                            this.chargeBonus = this.powerLevel * 20;
                            this.chargeShotState = 2;
                        }
                        this.chargeLevel = 0;
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        this.keyRight = false;
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        this.keyLeft = false;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        this.keyDown = false;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.keyUp = false;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void loadHelp(String path) {
        this.helpLines = GameCanvas.readTextLines(path);
    }

    private void loadAbout(String path) {
        this.aboutLines = GameCanvas.readTextLines(path);
    }

    /**
     * Draws the text in borderColor at the eight surrounding 1 px offsets, then in color on top.
     */
    private static void drawStringWithBorder(Graphics g, String text, int x, int y, int borderColor, int color, int anchor) {
        g.setColor(borderColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the lines lineHeight apart from y + offset inside a clip starting at (x, y), then
     * restores the full-screen clip; it returns offset unchanged.
     */
    private static int drawTextLines(Graphics g, String[] lines, int x, int y, int width, int height, int color, int borderColor, int offset) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        for (int i = 0; i < lines.length; ++i) {
            GameCanvas.drawStringWithBorder(g, lines[i], x, y + offset + i * lineHeight, borderColor, color, 0);
        }
        g.setClip(0, 0, scWidth, scHeight);
        return offset;
    }

    /**
     * True when the char's value, read as a signed short, is below 255.
     */
    private static boolean isSingleByte(char c) {
        if ((short) c < 255) {
            return true;
        }
        return false;
    }

    // 按宽度和分隔符把文本拆成多行
    private static Vector splitLines(String text, Font font, int width, char separator) {
        // Splits text into lines no wider than width in font, also breaking at separator, which is
        // not kept. A separator is appended first so the last piece is flushed, so "ab^cd" becomes
        // "ab" and "cd". When a character makes the line too wide, the line ends before it and
        // that character starts the next line.
        Vector lines = new Vector();
        try {
            String source = new StringBuffer(String.valueOf(text)).append(separator).toString();
            int breakAt = 0;
            int start = 0;
            for (int i = 0; i < source.length(); ++i) {
                char ch = source.charAt(i);
                boolean isSeparator = ch == separator;
                if ((ch == ' ' || ch == ',') && GameCanvas.isSingleByte(ch) || isSeparator || !GameCanvas.isSingleByte(ch)) {
                    breakAt = i;
                }
                boolean tooWide = font.stringWidth(source.substring(start, i + 1)) > width;
                if (tooWide || isSeparator) {
                    if (tooWide) {
                        breakAt = i;
                    }
                    lines.addElement(source.substring(start, breakAt));
                    if (isSeparator) {
                        start = breakAt + 1;
                    } else {
                        start = breakAt;
                    }
                }
            }
            return lines;
        } catch (Exception e) {
        }
        return lines;
    }

    // 读取 UTF-16 文本资源，跳过开头 2 字节的字节序标记
    private static String[] readTextLines(String path) {
        // Reads the resource as big-endian UTF-16 characters after the 2-byte mark, each newline
        // ending one element. The loop ends when readChar throws at the end of the stream; the
        // catch keeps what was read, and an unfinished last line is added after closing.
        StringBuffer sb = new StringBuffer();
        Vector vec = new Vector();
        DataInputStream in = GameCanvas.openTextResource(path);
        try {
            in.skip(2L);
            char read;
            while ((read = in.readChar()) != -1) {
                if (read == '\n') {
                    System.out.println();
                    // Removes the character before the newline, which is the carriage return in a
                    // file with CRLF line endings.
                    sb.deleteCharAt(sb.length() - 1);
                    vec.addElement(sb.toString());
                    sb.delete(0, sb.length());
                    continue;
                }
                sb.append(read);
            }
        } catch (Exception e) {
        } finally {
            GameCanvas.closeQuietly(in);
        }
        if (sb.length() > 0) {
            vec.addElement(sb.toString());
        }
        String[] lines = new String[vec.size()];
        vec.copyInto(lines);
        return lines;
    }

    private static void closeQuietly(DataInputStream in) {
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    private static DataInputStream openTextResource(String path) {
        // getResourceAsStream on the String class with an absolute path reads from the root of the
        // application's resources.
        return new DataInputStream("QQ".getClass().getResourceAsStream(path));
    }

    private void loadScores() {
        int lowest = 0;
        RecordStore recordStore = null;
        try {
            this.scores.removeAllElements();
            // All scores live in one store, created on first use. scores keeps every record ID in
            // enumeration order. Each value replaces the lowest entry of highScores when it is
            // higher, so the five highest are kept whatever order the store enumerates them in.
            recordStore = RecordStore.openRecordStore("QX84", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
            while (re.hasNextElement()) {
                int key = re.nextRecordId();
                String value = new String(recordStore.getRecord(key));
                for (int i = 0; i <= 4; ++i) {
                    if (this.highScores[i] < this.highScores[lowest]) {
                        lowest = i;
                    }
                }
                // Each record holds a score as decimal text.
                if (Integer.parseInt(value) > this.highScores[lowest]) {
                    this.highScores[lowest] = Integer.parseInt(value);
                }
                this.scores.addElement(new Integer(key));
            }
        } catch (RecordStoreException e) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
        // Bubble sort into descending order, so highScores[0] is the best; stored values 300, 100
        // and 500 end up as 500, 300, 100, 0, 0.
        for (int l = 0; l < 5 - 1; ++l) {
            for (int j = 0; j < 5 - l - 1; ++j) {
                if (this.highScores[j] < this.highScores[j + 1]) {
                    int tem = this.highScores[j];
                    this.highScores[j] = this.highScores[j + 1];
                    this.highScores[j + 1] = tem;
                }
            }
        }
    }

    // id >= 0 时修改或删除已有记录，否则新增一条
    private boolean saveScore(int id, String value) {
        // id >= 0 is a position in scores, mapped to its record ID; a non-empty value replaces
        // that record and an empty one deletes it. Otherwise a new record is added only when the
        // store reports enough free space, and its ID is appended to scores. Store errors or lack
        // of space return false.
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("QX84", true);
            if (id >= 0) {
                int key = ((Integer) this.scores.elementAt(id)).intValue();
                if (value.length() > 0) {
                    byte[] data = value.getBytes();
                    recordStore.setRecord(key, data, 0, data.length);
                    return true;
                }
                recordStore.deleteRecord(key);
                return true;
            }
            int sizeAvailable = recordStore.getSizeAvailable();
            byte[] data = value.getBytes();
            if (sizeAvailable >= data.length) {
                int newId = recordStore.addRecord(data, 0, data.length);
                this.scores.addElement(new Integer(newId));
                return true;
            }
        } catch (RecordStoreException e) {
            return false;
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
        return false;
    }

    /**
     * Inserts the current score before the first entry it beats, shifting the rest down and
     * dropping the last, and stores it as a new record. For 500, 300, 100, 0, 0 a score of 200
     * gives 500, 300, 200, 100, 0; a score not above the fifth entry changes nothing and is not
     * saved.
     */
    private void updateHighScores() {
        for (int i = 0; i <= 4; i++) {
            if (this.score > this.highScores[i]) {
                for (int j = 4; j > i; j--) {
                    this.highScores[j] = this.highScores[j - 1];
                }
                this.highScores[i] = this.score;
                this.saveScore(-1, String.valueOf(this.score));
                return;
            }
        }
    }

    /**
     * Draws a pair of clouds 80 px apart horizontally and 15 px apart vertically, the second to
     * the right in pattern 1 and to the left in pattern 2, while the first is above the bottom.
     */
    private void drawClouds(Graphics g) {
        if (this.cloudPos[1] < scHeight) {
            switch (this.cloudPattern) {
                case 1:
                    g.drawImage(this.cloudImage, this.cloudPos[0], this.cloudPos[1], 0);
                    g.drawImage(this.cloudImage, this.cloudPos[0] + 80, this.cloudPos[1] + 15, 0);
                    return;
                case 2:
                    g.drawImage(this.cloudImage, this.cloudPos[0], this.cloudPos[1], 0);
                    g.drawImage(this.cloudImage, this.cloudPos[0] - 80, this.cloudPos[1] + 15, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clouds fall 2 px per update until y 230, 150 updates from the start at -70. A new pass on
     * the other side starts once cloudTimer has reached 500 and counter has reached 2150.
     */
    private void updateClouds() {
        if (this.cloudTimer >= 500 && this.counter >= 2150) {
            this.cloudTimer = 0;
            if (this.cloudPattern == 1) {
                this.cloudPos[0] = 100;
                this.cloudPos[1] = -70;
                this.cloudPattern = 2;
            } else {
                this.cloudPos[0] = 20;
                this.cloudPos[1] = -70;
                this.cloudPattern = 1;
            }
        } else {
            ++this.cloudTimer;
        }
        if (this.cloudPos[1] < 230) {
            this.cloudPos[1] += 2;
        }
    }

    /**
     * Ignores canvas and goes through myCreateImage, so it also returns null on failure.
     */
    public static Image loadImage(GameCanvas canvas, String path) {
        return GameCanvas.myCreateImage(path);
    }

    public static int getTick(GameCanvas canvas) {
        return canvas.tick;
    }

    public static boolean isInBoss(GameCanvas canvas) {
        return canvas.inBoss;
    }

    public static void drawSmallBomb(GameCanvas canvas, Graphics g, int frame, int x, int y) {
        GameCanvas.drawSmallExplosion(g, frame, x, y);
    }

    public static Boss getBoss(GameCanvas canvas) {
        return canvas.boss;
    }

    public static void drawBigBomb(GameCanvas canvas, Graphics g, int frame, int x, int y) {
        GameCanvas.drawBigExplosion(g, frame, x, y);
    }

    /**
     * Replaces the aim array itself; the next aimed enemyFire call replaces it again.
     */
    public static void setAim(GameCanvas canvas, int[] aim) {
        canvas.aim = aim;
    }

    public static int[] getAim(GameCanvas canvas) {
        return canvas.aim;
    }

    /**
     * Returns the live array, not a copy, so writes through it change the enemies directly; the
     * other array getters here behave the same way.
     */
    public static int[] getMonsterTypes(GameCanvas canvas) {
        return canvas.monsterType;
    }

    public static boolean[] getMonsterActive(GameCanvas canvas) {
        return canvas.monsterActive;
    }

    /**
     * owner must be an enemy slot from 0 to 19, or 999 for none, because addEnemyShot marks
     * monsterFiring[owner].
     */
    public static void spawnEnemyShot(GameCanvas canvas, int type, int x, int y, int dx, int dy, int owner) {
        canvas.addEnemyShot(type, x, y, dx, dy, owner);
    }

    public static byte[] getBurstDx(GameCanvas canvas) {
        return canvas.burstDx;
    }

    public static byte[] getBurstDy(GameCanvas canvas) {
        return canvas.burstDy;
    }

    public static Random getRandom(GameCanvas canvas) {
        return canvas.rand;
    }

    public static int getMyX(GameCanvas canvas) {
        return canvas.myX;
    }

    public static int getMyY(GameCanvas canvas) {
        return canvas.myY;
    }

    /**
     * Goes through addScore, so bonus lives are awarded as well.
     */
    public static void addScoreTo(GameCanvas canvas, int n) {
        canvas.addScore(n);
    }
}

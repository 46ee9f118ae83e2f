/*
 * Runs the whole game on one canvas and its own thread. The run loop takes the latest key from
 * lastKeyCode, steps the simulation, then paints and waits for the paint to finish. gameState
 * picks the top-level screen (splash, title, loading, menu, play). During play, screenState picks
 * the sub-screen, and menuState does the same in the menu. Static, fixed-size pools hold the
 * player's enemies, bullets, effects, path robots, popups, items and turrets; slots are reused by
 * searching for an inactive one. Per-level tables in Input feed the spawners as the camera reaches
 * them, and experience in three weapon families decides which mode the player's robot fires in.
 */
package newfire;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable because the constructor starts gameThread on this object, and run() then drives every
 * update and repaint.
 */
public class GameCanvas extends Canvas implements Runnable {


    /**
     * Selected entry of whichever list is on screen. The main menu uses 0 to 3 and the pause list
     * uses 0 to menuOptions[1].length - 1; stepMenuUp and stepMenuDown wrap it at those ends.
     */
    private int menuIndex;
    /**
     * Set on the Graphics in every paint. wrapText measures line widths with it, and
     * drawWrappedText spaces rows by its height.
     */
    static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Negative values are the device key codes compared against lastKeyCode. Number keys are
     * matched by character instead ('5', '#'), since Canvas reports those keys by their character
     * value.
     */
    public static final int KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7, KEY_SELECT = -5, KEY_UP = -1, KEY_DOWN = -2,  KEY_LEFT = -3, KEY_RIGHT = -4;
    /**
     * Top-level state read by both paint and the loop. Setting it to -1 ends run(). The value 6,
     * set when the splash ends, is turned into STATE_TITLE by updateState on the next frame.
     */
    private static byte gameState;
    public static final byte STATE_SPLASH = 0;
    public static final byte STATE_TITLE = 1;
    public static final byte STATE_LOADING = 2;
    public static final byte STATE_MENU = 3;
    public static final byte STATE_PLAYING = 4;

    public static final byte missionKind = 6;

    /**
     * Sub-screen while gameState is STATE_MENU. It is changed only through setMenuState, so
     * entering a screen also does its setup.
     */
    private byte menuState;
    public static final byte MENU_MAIN = 0;
    public static final byte MENU_PLAY = 1;
    public static final byte MENU_ABOUT = 2;
    public static final byte MENU_HELP = 3;
    public static final byte MENU_OPTIONS = 4;
    public static final byte MENU_EXIT = 5;
    public static final byte MENU_INTRO = 6;
    /**
     * Sub-screen while gameState is STATE_PLAYING. updatePlaying, handleGameKeys and drawGame all
     * switch on it, so a new value needs a case in each of them.
     */
    public static byte screenState;
    public static final byte SCREEN_GAME = 0;
    public static final byte SCREEN_PAUSE = 1;
    public static final byte SCREEN_CLEARED = 2;
    public static final byte SCREEN_ENDING = 3;
    public static final byte SCREEN_GAME_OVER = 4;
    public static final byte SCREEN_QUIT = 6;
    /**
     * Pause sub-state: 0 shows the list, 3 shows help, and 1 and 4 are one-frame requests.
     * updatePlaying turns 1 into a resume and 4 into a quit.
     */
    private byte pauseState;

    private final byte startKind;
    private final byte moveKind;
    private final byte attackKind;
    private final byte idleKind;

    /**
     * Many offsets below use the literal 128 for the same view size, for example in the camera
     * clamps and the spawn edges.
     */
    public static final int SCREEN_WIDTH = 128;
    public static final int SCREEN_HEIGHT = 128;


    public final int viewSize;



    /**
     * World coordinates of the view's top-left corner. Sprites are tested for visibility at their
     * position minus the camera, and spawners compare table positions against the camera edges.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * hudImages[0] is the splash image, title background and scrolling tile. hudImages[1] is
     * released on leaving play and in resetLevelState to save memory.
     */
    public static Image[] menuImages = new Image[2];
    public static Image[] hudImages= new Image[3];
    public static Image[] bottomBarImages = new Image[3];
    /**
     * Index into every per-level table here (levelRowMap, itemRowMap, Input.levelTypes,
     * input.eventIds). Play runs from 0 to 18, and advanceLevel skips 12 to 15.
     */
    public static byte levelId;
    public static Input input = new Input();
    /**
     * Holds only the most recent key. It is written on the system event thread and read by the
     * game loop. 0 means no key, and handlers write 0 through keyReleased so that a press acts
     * only once.
     */
    public static int lastKeyCode;
    /**
     * The single player robot. It is created in initSprites and survives clearPools, which empties
     * only the arrays below.
     */
    public static Robot player;
    /**
     * Capacities: 10 enemies, 20 bullets, 25 effects, 16 path robots, 10 popups, 10 items and 7
     * turrets. When a pool is full, a spawn call returns false and nothing is created.
     */
    public static Enemy[] enemies = new Enemy[10];
    public static Sprite[] bullets = new Sprite[20];
    public static Sprite[] effects = new Sprite[25];
    public static PathEnemy[] robots = new PathEnemy[16];
    public static Stats[] popups = new Stats[10];
    public static Item[] items = new Item[10];
    public static Particle[] turrets = new Particle[7];
    Thread gameThread;
    /**
     * Cycles 0..3 and is advanced by the pause screen's paint. The cursor is white on 3 and grey
     * otherwise, which makes it flicker.
     */
    private int cursorBlink;

    /**
     * Counts splash frames first. In play, drawIndicator reuses it as a 0..2 blink index into
     * blinkColors.
     */
    private int titleTimer;
    int spareA;
    int spareB;
    String helpText;
    static String creditsText = "Robot Planet\nVersion\uff1a2008.9.5\nSample Studio product\nSample Studio Ltd\nProducer\nAlexMorgan\nScript\uff1a\nSamRivers\nProgrammer\uff1a\nJamieLee\nArtist\uff1a\nAlexMorgan\nTest\uff1a\nChrisPark";
    String[] menuItems;

    /**
     * Four x,y screen positions where drawMainMenu repeats the same 8x22 image region.
     */
    int[][] buttonPositions;

    /**
     * Runs 0..20 while the loading screen is shown. Its value modulo 10 makes the loading text
     * blink.
     */
    private byte loadingTimer;
    int sceneTicks;
    /**
     * Lets updateLoading start the loading sound once per load. It is set back to true once the
     * level has been placed.
     */
    static boolean firstTick = true;
    /**
     * The sliding label that shows the shooting mode. bannerX is how far it has come in from the
     * right edge, and bannerPhase counts the frames it holds still.
     */
    public boolean showBanner;
    public byte bannerX;
    public byte bannerPhase;
    /**
     * Six colours, read in pairs by drawIndicator: titleTimer picks from 0..2 for the first
     * cursor, and titleTimer + 3 picks from 3..5 for the second.
     */
    private int[] blinkColors ;
    /**
     * Starts at 128 and is restored by resetLevelState. During a special level's exit it drops 5
     * per tick while it is above 47.
     */
    private int shakeAmount ;
    /**
     * Position 0..2 in the '#' weapon-family rotation. It is set back to 0 at the start of each
     * level group.
     */
    private int cycleIndex ;
    /**
     * Player modes chosen for families 0, 1 and 2 when '#' is pressed. They hold 0..2, 3..5 and
     * 6..8 respectively, as in applyTier.
     */
    int modeA;
    int modeB;
    int modeC;
    /**
     * Marks that the intro roll has been seen. The first game start shows the intro and later
     * starts skip it. advanceLevel clears it before the ending roll, whose end sets it again to
     * release the ending screen.
     */
    private boolean introSeen;
    /**
     * Y of the first scrolled line. It starts at 160, below the 128-pixel view, so the roll enters
     * from the bottom, and it restarts at 180.
     */
    private int rollY ;
    /**
     * Animation step of the family icon in drawHud: 0..2 for families 0 and 2, and 0, 4, 8, 12 for
     * family 1, where it indexes four-int rectangles. A '#' press restarts it at 0.
     */
    int pulseFrame;
    /**
     * Toggles 0/1 each HUD paint while the power gauge is full, choosing between the two
     * pulseColors.
     */
    int colorPhase;

    int[] pulseColors ;


    /**
     * Power gauge points, shown as a 24-pixel bar. It is zeroed on quit, game over, ending and
     * resetMission.
     */
    static int powerGauge = 0;
    /**
     * Experience of each weapon family. The tier thresholds are 150 and 300 in checkLevelUp, and
     * 80 and 160 in the '#' handler.
     */
    static int experience0 = 0;
    static int experience1 = 0;
    static int experience2 = 0;

    /**
     * Starts at -1. updateTargetMarker moves it through 0..3 before the marker's animation frames
     * are read.
     */
    static int markerFrame = -1;
    private String[] helpLines;
    int animTicks;
    /**
     * Draw list of up to 60 rows of {pool index, kind tag, depth}. One frame can add at most 1 +
     * 10 + 7 + 10 + 16 = 44 rows, so the list never fills.
     */
    int[][] drawableList ;
    /**
     * drawableCount is the fill cursor while collecting. drawableTotal keeps the final count,
     * which the sort and drawSortedDrawables use.
     */
    int drawableTotal;
    int drawableCount;
    public int lastEnemyType;
    public int spareC;
    /**
     * Tier 0..2 of each weapon family. The player's mode is weaponFamily * 3 +
     * familyTiers[weaponFamily], as applyTier spells out.
     */
    public int[] familyTiers;
    /**
     * Family whose tier applyTier applies and whose experience checkLevelUp watches. The other
     * families do not level while they are not selected.
     */
    public int weaponFamily;
    /**
     * While true, updateWorld skips applyTier, so a mode set directly (by '#', a quit or a
     * special) is not overwritten by the tier mode.
     */
    public boolean modeLocked ;
    /**
     * Counted up once per paint by drawLevelUp. applyTier hides the text once it passes 30, about
     * 31 frames of a 2-pixel-per-frame rise.
     */
    int levelUpTimer;
    boolean showLevelUp;
    public int spareD;
    /**
     * Live enemy count, recounted in every updateWorld. Both the level exit and the exit indicator
     * wait for it to reach 0.
     */
    private int enemiesAlive;
    /**
     * Tile size used for the scrolling backgrounds. drawBackground divides by it and scrollWorld
     * wraps scrollOffset at it, so it must be nonzero whenever those run.
     */
    public static int bgTileWidth;
    /**
     * Scroll position within one background tile. scrollWorld adds 4 per tick and wraps it to 0 at
     * bgTileWidth.
     */
    private int scrollOffset;
    private final byte spareE;
    /**
     * scrollDir is the current key direction (0 none, 1 up, 2 down, 3 left, 4 right). scrollPhase
     * keeps the last direction after the key is released, so moveCamera can ease toward it.
     */
    int scrollDir;
    int scrollPhase;
    /**
     * Point the camera follows. setCameraTarget copies the player's position into it each time a
     * direction is read.
     */
    int targetX;
    int targetY;
    int spareF;
    int spareG;
    /**
     * Next turret entry in the current level's spawn row. It only moves forward and is rewound by
     * resetLevelState.
     */
    private byte rowSpawnIndex;
    private byte[] levelRowMap ;
    /**
     * Next robot event of the current level. At most one event fires per tick.
     */
    private byte eventIndex;
    /**
     * Next item entry in the level's item row, advanced one per tick at most.
     */
    private byte itemSpawnIndex;
    private byte[] itemRowMap;

    /**
     * Colours of the four one-pixel rows that make up each enemy health bar at the top of the
     * screen.
     */
    private int[] barColors ;

    /**
     * Boss-wave row (0 or 1) that spawnBossWave alternates. Level 9 also writes 2 and 3 when it
     * moves on to its timed rows.
     */
    public static byte waveStage;
    /**
     * Position within the current wave row, shared by spawnTimedWave and spawnBossWave.
     */
    private static byte waveIndex;
    public static byte waveTimer;
    // x positions of the wave robots, per wave set and row
    private static final int[][][] wavePositions = {{{751, 816, 881, 946}, {783, 848, 913, 978}, {304, 337, 368, 401}},
            {{624, 688, 752, 816}, {656, 720, 784, 848}, {977, 1009, 1041}, {1169, 1201, 1233}}};
    /**
     * Counts 0..12, and drawTitleLines uses it modulo 4 as the colour index.
     */
    static byte titleLinesColor;
    /**
     * True from loadLevel until the camera has moved past x 50 on level 0. After that the title
     * lines stay hidden for the rest of the level.
     */
    private static boolean titleLinesVisible = true;
    private int markerOffsetY;
    private int markerOffsetX;
    public int starSpeed;
    /**
     * Marker position, 18 pixels left of and 40 above the player, recomputed each tick while the
     * marker shows.
     */
    static int markerX ;
    static int markerY;
    int markerColumn;
    /**
     * The marker lasts 90 ticks after it is shown (about 6.3 s at 70 ms a frame), counted by
     * markerTicks.
     */
    public boolean showMarker;
    public int markerTicks;
    /**
     * Family 1's special lasts 10 calls of checkSpecialEnd, counted here, while specialActive is
     * true.
     */
    public int specialShots;
    public boolean specialActive;

    /**
     * Counts ticks spent at the exit, and also ticks after the player's death. resetLevelState
     * sets it back to 0.
     */
    private int exitTimer;
    /**
     * Cleared by loadLevel. checkLevelExit moves on only while it is true.
     */
    public boolean exitEnabled;

    private final int[] cameraLimits;
    /**
     * Index into cameraLimits for the current dialog, or -1 when the level has no limit.
     */
    private int limitIndex;
    /**
     * False forces loadLevel to rebuild every pool through initSprites. It must be false after
     * clearPools, and resetMissionFlags makes it so.
     */
    private boolean spritesReady;
    /**
     * Next unit in the level's enemy list (input.enemyTypes and its sibling arrays), advanced by
     * spawnPendingUnits.
     */
    public static byte spawnIndex = 0;
    /**
     * Six spawn slots of six bytes each: [0] action (0 one spawn, 1 repeating), [1] unit index,
     * [2] repeat counter, [3] repeat interval, [4] busy flag, [5] edge code for repeating spawns.
     */
    byte[][] spawnSlots;
    final byte slotA;
    final byte slotB;
    final byte slotC;
    final byte slotD;
    final byte slotE;
    final byte slotF;

    /**
     * A repeating slot stays busy only while the post-incremented delayTimer is below delayLimit.
     * With delayLimit at its constructor value of 0 and delayTimer not negative, the slot frees
     * after its first tick.
     */
    int delayTimer;
    int delayLimit;


    /**
     * Output buffer of wrapText, at most 60 lines. A longer text throws inside wrapText, the
     * exception is caught and printed, and the lines made so far are kept.
     */
    static String[] wrapBuffer = new String[60];
    /**
     * Set once the current help page has been fully typed out. The paging keys clear it to start
     * the next page.
     */
    static boolean pageDone;
    static int spareH = -1;
    static final int LINE_LIMIT = 50;
    /**
     * Pager state shared by the help and about screens: lines per page, current page, line being
     * typed, total wrapped lines, and characters shown of that line.
     */
    static int linesPerPage;
    static int menuPage;
    static int pageLine = 0;
    static int pageCount = -1;
    static int pageChars = 0;
    /**
     * Text modes for drawWrappedText. MODE_MULTI shows the current line whole, MODE_TIMED shows
     * the whole page at once, and any other value types one character per call.
     */
    static final int MODE_NORMAL = 0;
    static final int MODE_MULTI = 1;
    static final int MODE_TIMED = 2;
    /**
     * Cached wrap of the help text. It stays until resetTextPager nulls it, so a different text is
     * wrapped only after that reset.
     */
    static String[] wrappedLines;
    static int[] spareList = null;
    /**
     * Number of lines wrapText has written. It keeps adding across calls until resetTextPager
     * zeroes it.
     */
    static int wrapLineCount;

    /**
     * gameState is a static byte that defaults to 0 (STATE_SPLASH), so the thread started here
     * sees the splash state from its first frame. The closing setState call loads the splash
     * image.
     */
    public GameCanvas() {
        startKind = 0; moveKind= 1; attackKind = 3; idleKind = 4;
        scrollOffset = 4;
        spareE = 4;
        rowSpawnIndex = 0;
        // Maps levelId to a turret spawn table row, with -1 meaning no turret wave. Its length of
        // 19 covers levelId 0 to 18, and the same holds for itemRowMap.
        levelRowMap = new byte[]{0, -1, -1, -1, 1, -1, -1, -1, -1, 2, -1, -1, 3, 4, 5, -1, 6, -1, -1};
        eventIndex = 0;
        itemSpawnIndex = 0;
        itemRowMap = new byte[]{ -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, -1};
        barColors = new int[]{
            16777011, 16763904, 16763904, 16750848
        };
        starSpeed = 2;
        markerColumn = 0;
        showMarker = false;
        markerTicks = 0;
        specialShots = 0;
        specialActive = false;
        exitTimer = 0;
        exitEnabled = false;
        // These are cameraY lower bounds used on levels 4 and 12 while dialog is showing, indexed
        // by limitIndex.
        cameraLimits = new int[]{530, 25};
        limitIndex = -1;
        // Each slot's [4] busy flag starts at 0, so spawnUnitInSlot finds all six free.
        spawnSlots = new byte[6][6];
        slotA = 0;
        slotB = 1;
        slotC = 2;
        slotD = 3;
        slotE = 4;
        slotF = 5;
        delayLimit = 0;
        // The thread is created before the fields below are set and is started further down.
        gameThread = new Thread(this);
        
        viewSize = 128;
        
        lastEnemyType = 0;
      
        pulseFrame = 0;
        colorPhase = 0;
        pulseColors  = new int[]{8906520, 15602451};
        spareA = 0;
        spareB = 0;
        // drawMainMenu shows menuItems[menuIndex] with menuIndex 0..3, so this option set needs at
        // least four entries.
        menuItems = Input.menuOptions[0];
       
        // The screen positions of the four copies of the same image region drawn on the title
        // menu.
        buttonPositions = new int[][] {
            { 18, 67 }, { 5, 120 }, { 108, 72 }, { 108, 130 }
        };
        shakeAmount = 128;
        cycleIndex = 0;
        // Starting at 160 puts the first line below the 128-pixel view, so the roll scrolls in
        // from the bottom.
        rollY = 160;
        animTicks = 0;
        // 60 rows is well above the 44 entries one frame can add.
        drawableList =  new int[60][3];
        familyTiers = new int[3];
        showLevelUp = false;
        modeLocked = false;
        levelUpTimer = 0;
        spareD = 0;
        targetX = 10;
        targetY = 10;
        spareF = 16;
        spareG = 16;
        // Newline-separated. wrapText breaks at each newline when the text before it fits, so each
        // key and its action end up on their own lines.
        helpText = "Left Soft Key:\nOpen Menu\nRight Soft Key:\nClose Menu\n2,4,6,8,PAD :\nMove\n5 key :\nUnique Skill\n0 key :\nChange shooting mode\n# key :\nChange the weapon";
        blinkColors = new int[]{0x00ff0000, 0x00ffff00, 0x000000ff, 0x000000ff, 0x00ff0000, 0x00ffff00};
        sceneTicks = 0;
        // From here the loop runs in parallel with the rest of this constructor.
        gameThread.start();
       
       setFullScreenMode(true);
     
        cameraY = 0;
        cameraX = 0;
        targetY = 0;
        targetX = 0;
        // Loads the splash image into hudImages[0] and sets gameState to the splash state.
        setState(STATE_SPLASH);
    }

    /**
     * Fills each pool slot with a fresh object bound to this canvas, and creates the player.
     * loadLevel calls it when spritesReady is false: on the first level, and after clearPools has
     * nulled the slots.
     */
    private void initSprites() {
        player = new Robot(this);
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Sprite(this);
        }
     
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Sprite(this);
        }
      
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy(this);
        }
     
        for (int i = 0; i < robots.length; i++) {
            robots[i] = new PathEnemy(this);
        }
       
        for (int i = 0; i < popups.length; i++) {
            popups[i] = new Stats(this);
        }
       
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item(this);
        }

        for (int i = 0; i < turrets.length; i++) {
            turrets[i] = new Particle(this);
        }
        // Zero repeat interval means a repeating slot spawns on every tick it stays busy.
        for (int i = 0; i < spawnSlots.length; i++) {
            spawnSlots[i][3] = 0;
        }
    }

    /**
     * Canvas calls this on the event thread. Only the newest code is kept, so of two held keys the
     * later one wins.
     */
    public void keyPressed(int key_code) {
        lastKeyCode = key_code;
    }

    /**
     * Clears the key whichever key was released. Handlers also call it directly to consume a
     * press.
     */
    public void keyReleased(int key_code) {
        lastKeyCode = 0;
    }

    /**
     * First step of each frame, run before updateLogic, so key handling sees this frame's key
     * before the simulation does.
     */
    public void updateState() {
        switch (gameState) {
            case STATE_MENU: {
                handleMenuKeys();
                break;
            }
            case STATE_PLAYING: {
                handleGameKeys();
                break;
            }
            // Value 6 marks the end of the splash. It is turned into the title state here instead
            // of directly in updateLogic.
            case 6: {
                setState(STATE_TITLE);
                break;
            }
        }
    }

    /**
     * Runs the entry work for the new state and then stores it. Entering play resets menuIndex, so
     * the pause list opens on its first entry.
     */
    public void setState(byte state) {
        switch (state) {
            case STATE_SPLASH: {
                // A failed image load is ignored and hudImages[0] keeps its old value.
                try {
                    hudImages[0] = Input.loadImage(Input.lookup("L0"));
                } catch (Exception ex) {
                }
                break;
            }
            case STATE_TITLE: {
                // The title state and the menu state both reuse input.prepare.
                input.prepare();
                break;
            }
            case STATE_MENU: {
                input.prepare();
                break;
            }
            case STATE_PLAYING: {
                menuIndex = 0;
                break;
            }
        }
        // The store comes after the switch, so during the entry work gameState still holds the
        // previous state.
        gameState = state;
    }

    /**
     * Leaving play for the ending screen drops hudImages[1] and asks for a GC, to free memory.
     */
    private void setScreenState(byte state) {
        switch (state) {
            case SCREEN_ENDING: {
                hudImages[1] = null;
                System.gc();
                break;
            }
        }
        screenState = state;
    }

    /**
     * Entering play or the intro calls input.reset. The about and help screens choose their text
     * block from Input.helpBlocks.
     */
    private void setMenuState(byte state) {
        switch (state) {
            case MENU_PLAY:
            case MENU_INTRO: {
                input.reset();
                break;
            }
            case MENU_ABOUT: {
                helpLines = Input.helpBlocks[1];
                break;
            }
            case MENU_HELP: {
                helpLines = Input.helpBlocks[0];
                break;
            }
        }
        menuState = state;
    }

    /**
     * MIDP calls this when the canvas leaves the screen, for example for an incoming call. Only
     * active gameplay is moved to the pause screen; other screens are left as they are.
     */
    public void hideNotify() {

        if (screenState == SCREEN_GAME) {
            setScreenState(SCREEN_PAUSE);
        }
    }

    /**
     * Main loop, one update plus paint about every 70 ms. serviceRepaints blocks until paint is
     * done, so logic and drawing never overlap. The loop ends when gameState is set to -1 (menu
     * exit) or an exception stops it, and then the MIDlet is destroyed.
     */
    public void run() {
        try {
            while (gameState != -1) {
                long startTime = System.currentTimeMillis();
                updateState();
                updateLogic();
                this.repaint();
                this.serviceRepaints();
                Thread.yield();
                long frameTime = System.currentTimeMillis() - startTime;
                // The sleep pads each frame to 70 ms: a 50 ms frame sleeps 20 ms. A frame of 70 ms
                // or more still sleeps 1 ms, so other threads get a turn.
                final int FRAME_DELAY = 70;
                if (frameTime < FRAME_DELAY) {
                    Thread.sleep(FRAME_DELAY - frameTime);
                } else {
                    Thread.sleep(1);
                }
            }
        } catch (Exception ex) {
            System.out.println("run " + ex);
        }
        GroundFire.instance.destroyApp(true);
    }

    /**
     * Value 6 and the -1 exit value match no case, and those frames paint nothing new.
     */
    public void paint(Graphics g) {
        g.setFont(font);
        switch (gameState) {
            case STATE_SPLASH:
            case STATE_TITLE: {
                drawTitle(g);
                break;
            }
            case STATE_LOADING: {
                drawLoadingScreen(g);
                break;
            }
            case STATE_MENU: {
                drawMenu(g);
                break;
            }
            case STATE_PLAYING: {
                drawGame(g);
                break;
            }
        }
    }

    /**
     * Draws the title menu. It also forces gameState to the menu state, so one paint moves the
     * title on to the menu.
     */
    public void drawMainMenu(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x00240040);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(hudImages[0], 0, 0, Graphics.TOP| Graphics.LEFT);
        // The same 8x22 region is repeated at each of the four buttonPositions.
        for (int i = 0; i < 4; i++) {
            Input.drawRegion(g, 0, 0, 8, 22, buttonPositions[i][0], buttonPositions[i][1], hudImages[0]);
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x00ffffff);
        // The selected option's label, centred under the buttons at y 93.
        g.drawString(menuItems[menuIndex], SCREEN_WIDTH / 2, 93, Graphics.TOP | Graphics.HCENTER);
        gameState = STATE_MENU;
    }

    /**
     * The splash draws hudImages[0] on white, centred at x 64. The title state hands over to
     * drawMainMenu.
     */
    private void drawTitle(Graphics g) {
        switch (gameState) {
            case STATE_SPLASH: {
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(hudImages[0], 64, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case STATE_TITLE: {
                drawMainMenu(g);
                break;
            }
        }
    }

    /**
     * loadingTimer goes 0..20 and then wraps, and the text is hidden when it is 0, 10 or 20, so it
     * blinks off for 3 of every 21 frames.
     */
    private void drawLoading(Graphics g) {
       
        if (loadingTimer < 20)loadingTimer++;else loadingTimer = 0;
        
       
        if (loadingTimer % 10 != 0) {
            input.drawText(g, "Loading...", SCREEN_WIDTH / 2, 103, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * On a black backdrop. The roll's end sets introSeen, and the next key pass then moves from
     * the intro to MENU_PLAY.
     */
    private void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawScrollingText(g,Input.introLines,50);
    }

    private void drawLoadingScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawLoading(g);
    }
 
    
    /**
     * Waits, one tick at a time, for Input.levelReady. Then loadLevel places the camera and player
     * before play starts, so the first play frame already has a valid scene.
     */
    private void updateLoading() {
         sceneTicks++;
         
         // firstTick limits the loading sound to one start per load.
         if (firstTick) {
             firstTick = false;
             input.startSound(1);
         }
         
         // sceneTicks is set back to 0, so it counts again from the start of play.
         if (Input.levelReady) {
             loadLevel();
             sceneTicks = 0;
             setState(STATE_PLAYING);
             firstTick = true;
        }
    }

    /**
     * Draws the current shooting mode sliding in from the right. From bannerX 0 it steps 3, 6,
     * ..., 63, 66 and is then pinned at 65, where bannerPhase counts frames. After phase 11 it
     * slides out 3 pixels a frame, and once bannerX goes below 0 the banner is hidden, leaving
     * bannerX -1 and bannerPhase 11.
     */
    public void drawBanner(Graphics g) {
        if (!showBanner) return;

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        g.setColor(0xffffff);
        if (player.normalMode) {
            g.setColor(0xff0000);
            g.drawString("Normal", SCREEN_WIDTH - bannerX, 94, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0xff);
            g.drawString("Fixed", SCREEN_WIDTH - bannerX, 94, Graphics.TOP | Graphics.LEFT);
        }
        // In phase 0 the label slides in, phases 1 to 10 hold it, and phases above 10 slide it
        // back out.
        if (bannerPhase == 0) {
            if (bannerX >= 65) {
                bannerX = 65;
            } else {
                bannerX = (byte) (bannerX + 3);
            }
        } else if (bannerPhase > 10) {
            bannerX = (byte) (bannerX - 3);
        }
        // The phase counts only while the label sits exactly at 65, so it stops at 11 once the
        // slide-out has moved it off that value.
        if (bannerX == 65) {
            bannerPhase = (byte) (bannerPhase + 1);
        } else if (bannerX < 0) {
            showBanner = !showBanner;
        }
    }

    /**
     * Points the way out once every enemy is gone, on levels of any type other than 1. Two cursors
     * are drawn 7 pixels apart at the top centre, each blinking through three colours.
     */
    public void drawIndicator(Graphics g) {
       
       if (Input.levelTypes[levelId] == 1 || enemiesAlive != 0) {
           return;
       }
        
       g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
       
       
       // titleTimer cycles 0, 1, 2, which picks blinkColors 0..2 for the upper cursor and 3..5 for
       // the lower one.
       if (titleTimer < 2) titleTimer++;else titleTimer = 0;
       
       for (int i = 0; i < 2; i++) {
           if (i == 0) {
               g.setColor(blinkColors[ titleTimer]);
           } else {
               g.setColor(blinkColors[ titleTimer + 3]);
           }
           input.drawCursor(g, 64, (i *7) + 2);
       }
    }

    /**
     * These levels need every enemy cleared and get the special exit sequence in
     * checkLevelExit.
     */
    public boolean isSpecialLevel() {
        return levelId == 3 || levelId == 7 || levelId == 11 || levelId == 15 || levelId == 18;
    }

    /**
     * The simulation step for the current top-level state. It runs after updateState in each
     * frame, and the menu state has no step here.
     */
    public void updateLogic() {

        switch (gameState) {
            case STATE_SPLASH: {
                // The post-increment leaves the splash once titleTimer reaches 6, on its seventh
                // frame, by way of state 6.
                if (titleTimer++ > 5) {
                    setState((byte)6);
                }
                break;
            }
            case STATE_TITLE: {
                // On the title screen the left soft key only sets delayTimer to 300.
                if (lastKeyCode == GameCanvas.KEY_SOFT_LEFT) delayTimer = 300;
                 
                break;
            }
            case STATE_LOADING: {
                // These levels start a new group, so the family cycle, the saved tier and the
                // families' tiers all reset before loading.
                if (levelId == 0 || levelId == 4 || levelId == 8 || levelId == 12 || levelId == 16) {
                    cycleIndex = 0;
                    Robot.savedTier = 0;
                    weaponFamily = 0;
                    familyTiers[0] = 0;
                    familyTiers[1] = 0;
                    familyTiers[2] = 0;
                }
                updateLoading();
                break;
            }
            case STATE_PLAYING: {
                updatePlaying();
                break;
            }
        }
    }

    /**
     * Moves the selection back one, jumping to wrapTo when it is at from. With (0, 3), index 0
     * goes to 3.
     */
    public void stepMenuDown(int from, int wrapTo) {
        if (menuIndex != from) {
            menuIndex--;
        } else {
            menuIndex = wrapTo;
        }
    }

    /**
     * Moves the selection forward one, jumping to wrapTo when it is at at. With (3, 0), index 3
     * goes to 0.
     */
    public void stepMenuUp(int at, int wrapTo) {
        if (menuIndex != at) {
            menuIndex++;
        } else {
            menuIndex = wrapTo;
        }
    }

    /**
     * MENU_PLAY and MENU_OPTIONS draw nothing here. MENU_PLAY lasts one frame before
     * handleMenuKeys switches to loading.
     */
    public void drawMenu(Graphics g) {
        switch (menuState) {
            case MENU_MAIN: {
                drawMainMenu(g);
                break;
            }
            case MENU_ABOUT:
            case MENU_HELP: {drawHelpScreen(g);
                break;
            }
            case MENU_EXIT: {drawExitScreen(g);
                break;
            }
            case MENU_INTRO: {drawIntro(g);
                break;
            }
        }
    }

    /**
     * One key pass per menu frame. The final keyReleased(0) consumes the key, so a held key acts
     * only once per press.
     */
    private void handleMenuKeys() {
        switch (menuState) {
            case MENU_MAIN: {
                switch (lastKeyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_SELECT:
                    case '5': {
                        switch (menuIndex) {
                            case 0: {
                                levelId = 0;
                                // Only the first start after launch, or after the ending, passes
                                // through the intro roll.
                                if (!introSeen) {
                                    setMenuState(MENU_INTRO);
                                } else {
                                    setMenuState(MENU_PLAY);
                                }
                                break;
                            }
                            case 1: {
                                setMenuState(MENU_HELP);
                                break;
                            }
                            case 2: {
                                setMenuState(MENU_ABOUT);
                                break;
                            }
                            case 3: {
                                setMenuState(MENU_EXIT);
                                break;
                            }
                        }
                        break;
                    }
                    // Left and right step through the four main options with wrap-around: 3 goes
                    // to 0 going right, and 0 goes to 3 going left.
                    case KEY_RIGHT:
                    case '6': {
                        stepMenuUp(3, 0);
                        break;
                    }
                    case KEY_LEFT:
                    case '4': {
                        stepMenuDown(0, 3);
                        break;
                    }
                }
                break;
            }
            case MENU_PLAY: {
                setState(STATE_LOADING);
                break;
            }
            case MENU_ABOUT: {
                if(this.lastKeyCode == KEY_DOWN){
                    // Paging stops at the last page, given by (pageCount - 1) / linesPerPage,
                    // and is also capped at page 3 (page 2 for help and pause help).
                    if(menuPage < (pageCount - 1) / linesPerPage){
                        menuPage++;
                        if(menuPage >= 3)
                            menuPage=3;
                        pageDone=false;
                    }
                    keyReleased(KEY_DOWN);
                    break;
                }
                if(this.lastKeyCode == KEY_UP){
                    if(menuPage > 0){
                        menuPage--;
                        pageDone=false;
                    }
                    keyReleased(KEY_UP);
                    break;
                }
                if(this.lastKeyCode == KEY_SOFT_RIGHT)   {
                    menuIndex = 0;
                    setMenuState(MENU_MAIN);
                    resetTextPager();
                    keyReleased(KEY_SOFT_RIGHT);
                }
                break;
            }
            case MENU_HELP: {
                if(this.lastKeyCode == KEY_DOWN){
                    if(menuPage < (pageCount - 1) / linesPerPage){
                        menuPage++;
                        if(menuPage >= 2)
                            menuPage=2;
                        pageDone=false;
                    }
                    keyReleased(KEY_DOWN);
                    break;
                }
                if(this.lastKeyCode == KEY_UP){
                    if(menuPage > 0){
                        menuPage--;
                        pageDone=false;
                    }
                    keyReleased(KEY_UP);
                    break;
                }
                if(this.lastKeyCode == KEY_SOFT_RIGHT)   {
                    menuIndex = 0;
                    setMenuState(MENU_MAIN);
                    resetTextPager();
                    keyReleased(KEY_SOFT_RIGHT);
                }
                break;
            }
            case MENU_EXIT: {
                switch (lastKeyCode) {
                    case KEY_SOFT_RIGHT: {
                        setMenuState(MENU_MAIN);
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_SELECT:
                    case '5': {
                        // Ends the run loop, after which run() destroys the application.
                        gameState = -1;
                        break;
                    }
                }
                break;
            }
            case MENU_INTRO: {
                // Any key, or a return after the intro was seen, skips the intro roll and goes on
                // to loading.
                if (lastKeyCode != 0 || introSeen) {
                    introSeen = true;
                    setMenuState(MENU_PLAY);
                }
                keyReleased(0);
                break;
            }
        }
        // Runs after every menu sub-state, including the ones that already consumed the key.
        keyReleased(0);
    }
    /**
     * Key handling for play. During normal play, movement keys are not consumed here. They stay in
     * lastKeyCode until the key is released, so the player and updateScrollDirection act on the
     * same key in this frame.
     */
    private void handleGameKeys() {

        switch (screenState) {
            case SCREEN_GAME: {
                // While dialog lines are up, the key goes to player.onKey instead of the normal
                // onKeyEvent handler.
                if (player.isAlive()) {
                    if (GameData.dialogLines != null) {
                        player.onKey(lastKeyCode);
                    } else {
                        player.onKeyEvent(lastKeyCode);
                    }
                }
                // Pausing consumes the key, so the pause list does not also see the left soft key
                // in the next frame.
                if (lastKeyCode == KEY_SOFT_LEFT) {
                    setScreenState(SCREEN_PAUSE);
                    keyReleased(0);
                }
                
                // '#' rotates through the three weapon families. Within each family, the tier is
                // chosen by that family's experience (tier boundaries at 80 and 160).
                if (lastKeyCode == '#') {
                    pulseFrame = 0;
                    
                    if (experience0 < 80) {
                        modeA = 0;
                    } else if (experience0 >= 80 && experience0 < 160) {
                        modeA = 1;
                    } else {
                        modeA = 2;
                    }
                    if (experience1 < 80) {
                        modeB = 3;
                    } else if (experience1 >= 80 && experience1 < 160) {
                        modeB = 4;
                    } else {
                        modeB = 5;
                    }
                    if (experience2 < 80) {
                        modeC = 6;
                    } else if (experience2 >= 80 && experience2 < 160) {
                        modeC = 7;
                    } else {
                        modeC = 8;
                    }
                    // cycleIndex moves before the family is picked, so the first press from family
                    // 0 selects family 1. Example: with experience1 at 120, modeB is 4 and the
                    // player switches to mode 4.
                    if (cycleIndex < 2) {
                        cycleIndex++;
                    } else {
                        cycleIndex = 0;
                    }
                    switch (cycleIndex) {
                        case 0: {
                            weaponFamily = 0;
                            player.setMode((byte)modeA);
                            break;
                        }
                        case 1: {
                            weaponFamily = 1;
                            player.setMode((byte)modeB);
                            break;
                        }
                        case 2: {
                            weaponFamily = 2;
                            player.setMode((byte)modeC);
                            break;
                        }
                    }
                    // Setting modeLocked stops updateWorld from applying the tier's mode, which
                    // would overwrite the mode just picked.
                    modeLocked = true;
                    lastKeyCode = 0;
                }

                
                break;
            }
            // In the pause list, Select/5/left soft acts on menuIndex: 0 resumes, 1 opens help, 2
            // quits. The resume and quit requests are carried out by updatePlaying.
            case SCREEN_PAUSE: {
                switch (pauseState) {
                    case 0: {
                        switch (lastKeyCode) {
                            case KEY_SOFT_LEFT:
                            case KEY_SELECT:
                            case '5': {
                                // menuIndex is set back to 0 right after, so the help screen and
                                // the resumed game start from the first entry.
                                switch (menuIndex) {
                                    case 0: {
                                        pauseState = 1;
                                        break;
                                    }
                                    case 1: {
                                        helpLines = Input.helpBlocks[0];
                                        pauseState = 3;
                                        break;
                                    }
                                    case 2: {
                                        pauseState = 4;
                                        break;
                                    }
                                }
                                menuIndex = 0;
                                break;
                            }
                            // Up and down wrap within the pause list's menuOptions[1] entries.
                            case KEY_DOWN: {
                                stepMenuUp(Input.menuOptions[1].length - 1, 0);
                                break;
                            }
                            case KEY_UP: {
                                stepMenuDown(0, Input.menuOptions[1].length - 1);
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        if(this.lastKeyCode == KEY_DOWN){
                            if(menuPage < (pageCount - 1) / linesPerPage){
                                menuPage++;
                                if(menuPage >= 2)
                                    menuPage=2;
                                pageDone=false;
                            }
                            keyReleased(KEY_DOWN);
                            break;
                        }
                        if(this.lastKeyCode == KEY_UP){
                            if(menuPage > 0){
                                menuPage--;
                                pageDone=false;
                            }
                            keyReleased(KEY_UP);
                            break;
                        }
                        if(this.lastKeyCode == KEY_SOFT_RIGHT)   {
                            pauseState = 0;
                            menuIndex = 0;
                            resetTextPager();
                            keyReleased(KEY_SOFT_RIGHT);
                        }
                        break;
                    }
                }
                keyReleased(0);
                break;
            }
            case SCREEN_ENDING: {
                // The ending screen returns to the menu only after the roll has set
                // introSeen.
                experience0 = experience1 = experience2 = powerGauge = 0;
                delayTimer = 300;
                if (introSeen) { 
                    menuIndex = 0;
                    resetMissionFlags();
                    resetLevelState();
                    clearPools();
                    introSeen = true;
                    setState(STATE_MENU);
                    setMenuState(MENU_MAIN);
                }
                break;
            }
            // On game over the experience, families and tiers are wiped at once. Only the left
            // soft key leaves, and resetMissionFlags makes loadLevel rebuild the pools that
            // clearPools just nulled.
            case SCREEN_GAME_OVER: {
                experience0 = experience1 = experience2 = powerGauge = 0;
                weaponFamily = 0;
                for (int i = 0; i < familyTiers.length; i++) {
                    familyTiers[i] = 0;
                }
                delayTimer = 300;
                // resetLevelState still uses player, which clearPools leaves in place.
                if (lastKeyCode == KEY_SOFT_LEFT) {
                    resetLevelState();
                    clearPools();
                    resetMissionFlags();
                    setState(STATE_MENU);
                    setMenuState(MENU_MAIN);
                }
                keyReleased(0);
                break;
            }
            // Quitting is handled in one frame. Pools are nulled and spritesReady is cleared, so
            // the next loadLevel rebuilds every sprite.
            case SCREEN_QUIT: {
                experience0 = experience1 = experience2 = powerGauge = 0;
                Robot.scrolling = false;
                Robot.sleeping = false;
                clearPools();
                resetLevelState();
                resetMissionFlags();
                input.clearLevelData();
                setState(STATE_MENU);
                setMenuState(MENU_MAIN);
                break;
            }
        }
    }
    /**
     * Drawing for each play sub-screen. SCREEN_CLEARED and SCREEN_QUIT draw nothing, since they
     * last only one tick.
     */
    private void drawGame(Graphics g) {
        switch (screenState) {
            case SCREEN_GAME: {
                drawPlayScreen(g);
                break;
            }
            case SCREEN_PAUSE: {
                switch (pauseState) {
                    case 0: {
                        g.setColor(0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        // The cursor is white only on the fourth of each four frames, which gives
                        // a short flash.
                        if (cursorBlink < 3) {
                            cursorBlink++;
                        } else {
                            cursorBlink = 0;
                        }
                        if (cursorBlink == 3) {
                            g.setColor(0x00ffffff);
                        } else {
                            g.setColor(0x00d0c0c0);
                        }
                        input.drawMenuCursor(g, 20, 52 + menuIndex * 20);
                        // Each label is drawn twice: a black copy one pixel right and down, then
                        // yellow on top, giving a drop shadow.
                        for (int i = 0; i < Input.menuOptions[1].length; i++) {
                            g.setColor(0);
                            g.drawString(Input.menuOptions[1][i], 65, 51 + i * 20, Graphics.TOP | Graphics.HCENTER);
                            g.setColor(0x00ffff00);
                            g.drawString(Input.menuOptions[1][i], SCREEN_WIDTH / 2, 50 + i * 20, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    }
                    case 3: {
                        drawHelpScreen(g);
                        break;
                    }
                }
                break;
            }
            // The ending shows the scrolling ending lines with a fixed title at the top, drawn
            // after the clip is restored.
            case SCREEN_ENDING: {
                g.setColor(0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                drawScrollingText(g, Input.endingLines, 40);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0x00ffffff);
                g.drawString(Input.texts[12], SCREEN_WIDTH / 2, 2, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            // The game-over screen, with its prompt text at the bottom-left over the left soft key
            // that handleGameKeys waits for.
            case SCREEN_GAME_OVER: {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0x00ffffff);
                input.drawText(g, Input.texts[10], SCREEN_WIDTH / 2, 20, Graphics.TOP | Graphics.HCENTER);
                input.drawText(g, Input.texts[11], 3, SCREEN_HEIGHT - 3, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
        }
        
    }
    /**
     * Scrolls lines upward by 2 px per frame, drawing only rows between -20 and 148. When the last
     * intro line passes y 95 it restarts at 180 and marks the intro seen. The end test always
     * uses Input.introLines, even when other lines are shown.
     */
    private final void drawScrollingText(Graphics g, String[] lines, int lineHeight) {
        // rows are always 18 pixels apart, whatever line height is passed
        int rowHeight = 18;
        
        g.setFont(font);
        g.setClip(0, 30, SCREEN_WIDTH, SCREEN_HEIGHT + 12);
        int baseline = Graphics.TOP | Graphics.HCENTER;
        
        // A line at index i sits at rollY + 18 * i and is drawn only while that y lies strictly
        // between -20 and 148.
        for (int i = 0; i < lines.length; i++) {
             if (( rowHeight * i + rollY) < (SCREEN_HEIGHT + 20) && (( rowHeight * i + rollY) > -20)) {
                 g.setColor(0);
                 g.drawString(lines[i], 65, (rowHeight * i + rollY) + 1,  baseline);
                 g.setColor(0x00ffffff);
                 g.drawString(lines[i], SCREEN_WIDTH / 2,  (rowHeight * i + rollY),  baseline);
             }
         }

         // Example: with 10 intro lines, the roll ends once 162 + rollY is at most 95, so rollY
         // falls from 160 to -68 in 114 frames, about 8 seconds.
         if (( rowHeight * (Input.introLines.length - 1) + rollY) > SCREEN_HEIGHT - 33) {
              rollY -= 2;
          } else {
              rollY = 180;
              introSeen = true;
          }
        
    }

    /**
     * Draws the bottom bar: the family icon, the bar image, then black covers over the empty parts
     * of the health, power and experience gauges, then the score, the enemy bars and the level-up
     * text.
     */
    public void drawHud(Graphics g) {

        // Width of the empty part of the 38-pixel health bar. Example: health 300 of max 600 gives
        // 38 - 19 = 19 pixels blacked out from x 19.
        int healthWidth = 38 - ((player.health * 38) / GameData.maxValues[player.typeIndex]);
        g.setClip(0, SCREEN_HEIGHT,SCREEN_WIDTH, 16);
        
        g.setColor(0);
        g.fillRect(40,146,29, 10);
        
        // The modes are grouped by family: 0, 1, 2 and 22 are family 0; 3, 4, 5 and 9 are family
        // 1; 6, 7 and 8 are family 2.
        if (GameData.weaponMode == 0 || GameData.weaponMode == 1 || GameData.weaponMode == 2 || GameData.weaponMode == 22) {
            g.setClip(40, 146, 27, 10);
            g.fillRect(40, 146, 27, 10);
            if (pulseFrame < 2) pulseFrame++;else pulseFrame = 0;
            Input.drawRegion(g, 36, 6 * pulseFrame, 38, 6, 30, 116, input.tileImages[1]);
        } else if (GameData.weaponMode == 3 || GameData.weaponMode == 4 || GameData.weaponMode == 5 || GameData.weaponMode == 9) {
            g.setClip(40, 146, 27, 10);
            g.fillRect(40, 146, 27, 10);
            
            // Steps of 4 because each family-1 frame is four ints (x, y, w, h) in frameRects[1],
            // starting at index 60. Four frames use indices 60 to 75.
            pulseFrame = (pulseFrame < 12) ? pulseFrame + 4 : 0;
            Input.drawRegion(g, input.frameRects[1][pulseFrame + 60], input.frameRects[1][pulseFrame + 61], input.frameRects[1][pulseFrame + 62], input.frameRects[1][pulseFrame + 63], 50, 116, input.tileImages[1]);
        } else if (GameData.weaponMode == 6 || GameData.weaponMode == 7 || GameData.weaponMode == 8) {
            g.setClip(40, 146, 27, 10);
            g.fillRect(40, 146, 27, 10);
            if (pulseFrame < 2) pulseFrame++;else pulseFrame = 0;
            
            if (pulseFrame == 0) {
                Input.drawRegion(g,55,66,34,14,32,112, input.tileImages[1]);
            } else if (pulseFrame == 1) {
                Input.drawRegion(g,54,51,34,14,32,112, input.tileImages[1]);
            } else if (pulseFrame == 2) {
                Input.drawRegion(g,55,66,34,14,32,112, input.tileImages[1]);
            }
        }

        // The bar image is drawn over the icon area, and the gauge covers below are drawn over the
        // bar.
        Input.drawRegion(g,0, 0, 128,16,0, 113, bottomBarImages[0]);
        g.setColor(0);
        // The cover starts at 38 - healthWidth, so the empty part of the health bar is on its
        // right end.
        g.fillRect(38 - healthWidth, 116, healthWidth,9);
        // powerGauge fills a 24 px gauge at 1 px per point. From 36 on, it flashes between the
        // two pulseColors.
        if (powerGauge < 36) {
           g.fillRect(70 + powerGauge, 116, 24 - powerGauge, 4);
        } else if (powerGauge >= 36) {
           
            if (colorPhase < 1)colorPhase++;else colorPhase = 0;
           
            g.setColor(pulseColors[colorPhase]);
            g.fillRect(70, 116, 25, 4);
        }
        g.setColor(0x494950);
        switch (GameData.weaponMode) {
            case 0:
            case 1:
            case 2:
            case 22:
                // The family gauge shows experience / 10 px. 150 leaves 9 px covered.
                g.fillRect(70 + experience0 / 10, 120, 24 - experience0 / 10, 4);
                break;
            case 3:
            case 4:
            case 5:
            case 9:
                g.fillRect(70 + experience1 / 10, 120, 24 - experience1 / 10, 4);
                break;
            case 6:
            case 7:
            case 8:
                g.fillRect(70 + experience2 / 10, 120, 24 - experience2 / 10, 4);
                break;
        }

        input.drawBoldText(g, "" + GameData.score, SCREEN_WIDTH - 8, 117, 1);
        drawEnemyBars(g);
        if (showLevelUp) {
              drawLevelUp(g);
         }
        
    }

    /**
     * Backdrop for the about and help pages. The text is typed by drawWrappedText in MODE_TIMED
     * with four lines a page, so each page appears whole.
     */
    private void drawHelpScreen(Graphics g) {
        
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x083003);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x0b6200);
        for (int i = 0; i < 2; i++) {
            g.fillRect(0, 26 + i * 6, SCREEN_WIDTH, 5);
        }
        g.setColor(0x093b03);
        g.fillRect(127, 190, 7, 18);
        g.setColor(0x084b00);
        g.fillRect(143, 180, 7, 28);
        g.setColor(0x0b6200);
        g.fillRect(159, 170, 7, 38);
        g.setColor(0x00ffffff);
        
       // the about entry shows the credits, the help entry the key help
       if (menuState == MENU_ABOUT) {
           
           g.drawString( Input.texts[15], SCREEN_WIDTH / 2, 6, Graphics.TOP | Graphics.HCENTER);
           
           // The credits wrap 15 pixels short of the screen width, and the key help below wraps 20
           // short.
           drawWrappedText(g,creditsText, 5, 40, 4, SCREEN_WIDTH - 15, 2, 2, 0x00ffffff);
         
        } else {
           
           g.drawString( Input.texts[9], SCREEN_WIDTH / 2, 6, Graphics.TOP | Graphics.HCENTER);
           
           g.setColor(0x00ffffff);
           drawWrappedText(g,helpText, 5,40,4, SCREEN_WIDTH - 20 ,2,2,0x00ffffff);
        }
        
    }

    /**
     * The quit prompt. The two corner labels sit over the soft keys that handleMenuKeys reads
     * there: left or Select quits, and right returns to the main menu.
     */
    private void drawExitScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        input.drawText(g, Input.texts[8], SCREEN_WIDTH / 2, 30, Graphics.TOP | Graphics.HCENTER);
        input.drawText(g, Input.texts[1], 3, SCREEN_HEIGHT - 3, Graphics.BOTTOM | Graphics.LEFT);
        input.drawText(g, Input.texts[2], SCREEN_WIDTH - 3, SCREEN_HEIGHT - 3, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Appends one row without a bounds check. That is enough because one frame adds at most 44 of
     * the 60 rows.
     */
    public void addDrawable(int kindId, int k1, int k2) {
        drawableList[drawableCount][0] = kindId;
        drawableList[drawableCount][1] = k1;
        drawableList[drawableCount][2] = k2;
        drawableCount++;
    }

    /**
     * Rebuilds the draw list from scratch each frame. Tags are 0 player, 1 enemy, 2 turret, 4
     * item and 5 robot.
     */
    public void collectDrawables() {
        drawableCount = 0;

        if (player.isAlive() && player.isNearScreen(player.posX - cameraX, player.posY - cameraY)) {
            addDrawable(0, 0, player.posY);
        }
       
        for (int i = 0; i < enemies.length; i++) {
           
            // Enemies of kind below 5 use the isOnScreen test and the others use isNearScreen.
            // drawSortedDrawables repeats the same split, so both places must change together.
            if (enemies[i].kind < 5) {
               
                if (enemies[i].isAlive() && enemies[i].isOnScreen(enemies[i].posX - cameraX, enemies[i].posY - cameraY)) {
                   
                    addDrawable(i, 1, enemies[i].posY);
                }
            } else {
                if (enemies[i].isAlive() && enemies[i].isNearScreen(enemies[i].posX - cameraX, enemies[i].posY - cameraY) ) {
                    addDrawable(i, 1, enemies[i].posY);
                }
            }
        }
        for (int i = 0; i < turrets.length; i++) {
            
            if (turrets[i].isAlive() && turrets[i].isNearScreen(turrets[i].posX - cameraX, turrets[i].posY - cameraY)) {
               
                addDrawable(i, 2, turrets[i].posY);
            }
        }
        for (int i = 0; i < items.length; i++) {
            
            if (!items[i].isDone() && (items[i].isNearScreen(items[i].posX - cameraX, items[i].posY - cameraY))) {
               
                addDrawable(i, 4, items[i].posY);
            }
        }
        for (int i = 0; i < robots.length; i++) {
           
            if (robots[i].kind != 0) {
                if (robots[i].isAlive() && robots[i].isNearScreen(robots[i].posX - cameraX, robots[i].posY - cameraY)) {
                    
                    addDrawable(i, 5, robots[i].posY - robots[i].height - 15);
                }
            } else {
                if (robots[i].isAlive() && robots[i].isNearScreen(robots[i].posX - cameraX, robots[i].posY - cameraY + 50)) {
                    addDrawable(i, 5, robots[i].posY - robots[i].height - 15);
                }
            }
        }
        drawableTotal = drawableCount;
        // sort by the depth in column 2, swapping rows in place
        for (int i = 0; i < drawableTotal - 1; i++) {
            for (int j = i + 1; j < drawableTotal; j++) {
                if (drawableList[i][2] > drawableList[j][2]) {
                    for (int k = 0; k < drawableList[i].length; k++) {
                        // The three XOR steps swap the two rows in place. This works only for two
                        // different rows, which holds because j always starts above i.
                        drawableList[i][k] ^= drawableList[j][k];
                        drawableList[j][k] ^= drawableList[i][k];
                        drawableList[i][k] ^= drawableList[j][k];
                    }
                }
            }
        }
        
    }

    /**
     * Effects and all live enemies are drawn with no visibility test. drawBackground calls this on
     * levels 15 and 18, between the tiles and the ground strip. On those levels
     * drawSortedDrawables skips enemies, so this is where they are drawn.
     */
    public void drawWorld(Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].isActive()) {
                continue;
            }
            effects[i].draw(g);
        }
       for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isAlive()) {
                enemies[i].draw(g);
            }
        }   
    }

    /**
     * Draws the list in sorted order and rechecks liveness and visibility, because a pool slot can
     * change between collect and draw. Bullets, effects and popups are drawn after all sorted
     * entries, so they always sit on top.
     */
    private void drawSortedDrawables(Graphics g) {
        for (int i = 0; i < drawableTotal; i++) {
            switch (drawableList[i][1]) {
                case 0: {
                       
                    if (player.isAlive()) {
                        
                        // During dialog the player is always drawn. Otherwise the player is hidden
                        // during cutscenes and while blinkValue is nonzero, which makes it
                        // flicker.
                        if (GameData.dialogLines != null) {
                            player.draw(g);
                        } else {
                            if (!GameData.cutscene) {
                                if (player.blinkValue == 0) {
                                    player.draw(g);
                                }
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    if ( levelId != 15 && levelId != 18 ) {
                        boolean visible;
                        if (enemies[drawableList[i][0]].kind < 5) {
                            visible = enemies[drawableList[i][0]].isOnScreen(enemies[drawableList[i][0]].posX - cameraX, enemies[drawableList[i][0]].posY - cameraY);
                        } else if ( enemies[drawableList[i][0]].kind == 14) {
                            visible = enemies[drawableList[i][0]].isOnScreen(enemies[drawableList[i][0]].posX - cameraX, enemies[drawableList[i][0]].posY - cameraY);
                        } else {
                            visible = enemies[drawableList[i][0]].isNearScreen(enemies[drawableList[i][0]].posX - cameraX, enemies[drawableList[i][0]].posY - cameraY);
                        }
                        if (enemies[drawableList[i][0]].isAlive() && visible) {
                           
                            enemies[drawableList[i][0]].draw(g);
                        }
                    }
                    break;
                }
                case 2: {

                    if (turrets[drawableList[i][0]].isAlive() && turrets[drawableList[i][0]].isNearScreen(turrets[drawableList[i][0]].posX - cameraX, turrets[drawableList[i][0]].posY - cameraY)) {
                      
                          turrets[drawableList[i][0]].render(g);
                    }
                    break;
                }
                case 4: {
                    
                    if (!items[drawableList[i][0]].isDone()) {
                      
                      items[drawableList[i][0]].draw(g);
                        
                    }
                    break;
                }
                case 5: {
                    
                    if (robots[drawableList[i][0]].kind != 0) {
                       
                        if (robots[drawableList[i][0]].isAlive() && robots[drawableList[i][0]].isNearScreen(robots[drawableList[i][0]].posX - cameraX, robots[drawableList[i][0]].posY - cameraY)) {
                           
                            robots[drawableList[i][0]].render(g);
                        }
                    } else {
                        if (robots[drawableList[i][0]].isAlive() && robots[drawableList[i][0]].isNearScreen(robots[drawableList[i][0]].posX - cameraX, robots[drawableList[i][0]].posY - cameraY + 50)) {
                           
                            robots[drawableList[i][0]].render(g);
                        }
                    }
                    break;
                }
            }
        }

        // Bullets, effects and popups come from their pools directly, not from the sorted list.
        for (int i = 0; i < bullets.length; i++) {
            if (!bullets[i].isActive()) {
                continue;
            }
            bullets[i].draw(g);
        }

        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].isActive()) {
                continue;
            }
            effects[i].draw(g);
        }
        
        for (int i = 0; i < popups.length; i++) {
            if (!popups[i].isActive()) {
                continue;
            }
            popups[i].render(g);
        } 
        if (showMarker) {
        drawTargetMarker(g);
        }
    }
    /**
     * The play tick for the current sub-screen. In normal play the marker moves first, then the
     * world, then the tick counter, and the death and exit checks come last, so they see this
     * tick's state.
     */
    private void updatePlaying() {

        switch (screenState) {
            case SCREEN_GAME: {
                if (showMarker) {
                    updateTargetMarker();
                }
                updateWorld();
                tickCounter();
                checkDeathAndExit();
                break;
            }
            case SCREEN_PAUSE: {
                switch (pauseState) {
                    // Resume request from the pause list, carried out one frame after the key.
                    case 1: {
                        setScreenState(SCREEN_GAME);
                        pauseState = 0;
                        break;
                    }
                    // The quit request wipes progress and puts the player back in mode 0.
                    // modeLocked keeps updateWorld from changing that mode, and SCREEN_QUIT
                    // finishes the quit next frame.
                    case 4: {
                        setScreenState(SCREEN_QUIT);
                        pauseState = 0;
                        delayTimer = 300;
                        experience0 = experience1 = experience2 = powerGauge = 0;
                        Robot.scrolling = false;
                        Robot.sleeping = false;
                        modeLocked = true;
                        weaponFamily = 0;
                        for (int i = 0; i < familyTiers.length; i++) {
                            familyTiers[i] = 0;
                        }
                        player.setMode((byte)0);
                        break;
                    }
                }
                break;
            }
            // advanceLevel runs once here and moves to the ending or the loading state straight
            // away.
            case SCREEN_CLEARED: {
                Robot.scrolling = false;
                Robot.sleeping = false;
                advanceLevel();
                break;
            }
        }
    }

    /**
     * input.frameTicks counts normal play ticks only. Pause and the other sub-screens do not
     * advance it.
     */
    private void tickCounter() {
        input.frameTicks++;
    }

    /**
     * Each family levels up at 150 and then 300 experience (15 and 30 after dividing by 10).
     * Clearing modeLocked lets updateWorld apply the new tier next frame, and showLevelUp starts
     * the rising text.
     */
    public void checkLevelUp() {
        // Only the selected family is tested. Example: experience0 at 155 gives 15, so tier 0
        // becomes tier 1; at 299 it gives 29, so tier 1 waits for 300.
        switch (weaponFamily) {
            case 0: {
                switch (familyTiers[0]) {
                    case 0: {
                        if (experience0 / 10 >= 15) {
                            weaponFamily = 0;
                            familyTiers[0] = 1;
                            modeLocked = false;
                            showLevelUp = true;
                        }
                        break;
                    }
                    case 1: {
                        if (experience0 / 10 >= 30) {
                            weaponFamily = 0;
                            familyTiers[0] = 2;
                            modeLocked = false;
                            showLevelUp = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (familyTiers[1]) {
                    case 0: {
                        if (experience1 / 10 >= 15) {
                            weaponFamily = 1;
                            familyTiers[1] = 1;
                            modeLocked = false;
                            showLevelUp = true;
                        }
                        break;
                    }
                    case 1: {
                        if (experience1 / 10 >= 30) {
                            weaponFamily = 1;
                            familyTiers[1] = 2;
                            modeLocked = false;
                            showLevelUp = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (familyTiers[2]) {
                    case 0: {
                        if (experience2 / 10 >= 15) {
                            weaponFamily = 2;
                            familyTiers[2] = 1;
                            modeLocked = false;
                            showLevelUp = true;
                        }
                        break;
                    }
                    case 1: {
                        if (experience2 / 10 >= 30) {
                            weaponFamily = 2;
                            familyTiers[2] = 2;
                            modeLocked = false;
                            showLevelUp = true;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts the player in mode weaponFamily * 3 + tier. Example: family 1 at tier 2 gives mode 5.
     * It runs every tick while modeLocked is false, and also from checkSpecialEnd.
     */
    public void applyTier() {
       
        switch (weaponFamily) {
            case 0: {
                
                switch (familyTiers[0]) {
                    
                    case 0: {
                        
                        player.setMode((byte)0);
                        break;
                    }
                    case 1: {
                       
                        player.setMode((byte)1);
                        break;
                    }
                    case 2: {
                         
                        player.setMode((byte)2);
                        break;
                    }
                }
                
                break;
            }
            case 1: {
                switch (familyTiers[1]) {
                    case 0: {
                        player.setMode((byte)3);
                        break;
                    }
                    case 1: {
                        player.setMode((byte)4);
                        break;
                    }
                    case 2: {
                        player.setMode((byte)5);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (familyTiers[2]) {
                    case 0: {
                        player.setMode((byte)6);
                        break;
                    }
                    case 1: {
                        player.setMode((byte)7);
                        break;
                    }
                    case 2: {
                        player.setMode((byte)8);
                        break;
                    }
                }
                
                break;
            }
        }
        // The level-up text is hidden here, so it disappears only on a tick that calls applyTier
        // once levelUpTimer is past 30.
        if (levelUpTimer > 30) {
                    levelUpTimer = 0;
                    showLevelUp = false;
            }
    }

    /**
     * Each paint raises the text 2 pixels above the player and swaps it between blue and white.
     */
    private void drawLevelUp(Graphics g) {
        levelUpTimer = levelUpTimer + 1;
        if(levelUpTimer % 2 ==0)
        {
            g.setColor(0xff);
        }
        else
        {
            g.setColor(0xffffff);
        }       
         g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         g.drawString("Level Up", player.posX - cameraX - (player.width / 2) - 8,
                 player.posY - cameraY - player.height - (levelUpTimer * 2), Graphics.TOP | Graphics.LEFT);
    }

    public void checkSpecialEnd() {
       
        // After 10 shots of family 1's special, the tier becomes Robot.savedTier and the saved
        // mode and lives come back.
        if (weaponFamily == 1 && specialActive) {
            specialShots++;
            if (specialShots == 10) {
                weaponFamily = 1;
                familyTiers[1] = Robot.savedTier;
                modeLocked = false;
                specialShots = 0;
                Sprite.levelValue = player.level;
                player.mode = player.frameDirection;
                player.lives = player.savedLives;
                specialActive = false;
            }
        }
     
        // Mode 22 belongs to family 0 in the HUD grouping. Once the ammo is 0, the player returns
        // to family 0 at Robot.savedTier, and applyTier applies that tier at once.
        if (GameData.weaponMode == 22 && player.ammo == 0) {
            weaponFamily = 0;
            familyTiers[0] = Robot.savedTier;
            applyTier();
        }
        
    }
    /**
     * One play tick. Rewards and progress go first. On scrolling levels (type other than 1),
     * turret, wave, event and item spawners run, then all pools update. Spawn slots run after
     * the pools, and the camera moves last.
     */
    public void updateWorld() {
        
        // While unlocked, setMode is called again every tick with the tier's mode.
        if (!modeLocked) { 
            applyTier();
        }
        checkLevelUp();
        
        if (Input.levelTypes[levelId] != 1) {
            for (int i = 0; i < turrets.length; i++) {
                if (turrets[i].isAlive()) {
                    turrets[i].update();
                }
            }
            if (GameData.dialogLines == null && !GameData.cutscene) player.tickBlink();
           
            spawnTurretWave();
           
            // Only levels 1 and 9 have robot waves, with their positions taken from wavePositions.
            if ((levelId == 1) || (levelId == 9)) spawnRobotWave();
           
            spawnRobotEvents();
          
            spawnItemWave();
           
        }

        for (int i = 0; i < robots.length; i++) {
            if (robots[i].isAlive()) {
                robots[i].update();
            }
        }

        if (player.isAlive()) {
            player.update();
        }
        // checkPlayerSide is skipped on the special levels, and it runs on every enemy, dead ones
        // included.
        if (levelId != 3 && levelId != 7 && levelId != 11 && levelId != 15 && levelId != 18) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].checkPlayerSide();
            }
        }
        // Counted while the enemies update, so the count already reflects enemies that died during
        // this tick's earlier steps.
        enemiesAlive = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].isAlive()) {
                continue;
            }
            enemies[i].update();
            enemiesAlive++;
        }
        for (int i = 0; i < bullets.length; i++) {
            if (!bullets[i].isActive()) {
                continue;
            }
            bullets[i].update();
        }
      
        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].isActive()) {
                continue;
            }
            effects[i].update();
        }
       
        for (int i = 0; i < popups.length; i++) {
            if (!popups[i].isActive()) {
                continue;
            }
            popups[i].update();
        }
        
        // Items still in play are prepared for this tick; done items are skipped.
        for (int i = 0; i < items.length; i++) {
                if (!items[i].isDone()) {
                    items[i].prepare();
                }
        }
        
        
        // Runs after the pools, so a unit placed in a spawn slot here gets its first slot update
        // in this same tick.
        spawnPendingUnits();
        
        // Slot 0 is served first, then 1 and so on, so slots that spawn in the same tick fill
        // enemy slots in that order.
        for (byte i = 0; i < spawnSlots.length; i++) {
            updateSpawnSlot(i);  
        }

        // Type-1 levels scroll on their own and ignore the player-following camera. There the
        // player's blink ticks after the scroll, and it pauses while the target marker shows.
        if (Input.levelTypes[levelId] == 1) {
            scrollWorld();
            if (GameData.dialogLines == null && !GameData.cutscene && !showMarker) player.tickBlink();
           
        } else {
            // The camera follows the player only while no platform carries it. Clamping applies
            // either way.
            if (!Robot.carried) {
                Robot.carrySpeedY = 0;
                Robot.carrySpeedX = 0;
                updateScrollDirection();
                moveCamera();
            }
            clampCamera();
        }
        // Level 0's title lines change colour each tick until the camera passes x 50.
        if (levelId == 0) {
            tickTitleLines();
        }
    }

    
    /**
     * Returns the first live enemy in pool order whose box overlaps hitbox, or null if none does.
     */
    public Enemy findEnemyAt(int[] hitbox) {
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].isAlive()) {
                continue;
            }
            if (enemies[i].overlaps(hitbox, 0, 0)) {
                return enemies[i];
            }
        }
        return null;
    }

    /**
     * Like findEnemyAt, but over turrets, and it passes a vertical offset of 10 to the overlap
     * test.
     */
    public Particle findTurretAt(int[] hitbox) {
        for (int i = 0; i < turrets.length; i++) {
            if (!turrets[i].isAlive()) {
                continue;
            }
            if (turrets[i].overlaps(hitbox, 0, 10)) {
                return turrets[i];
            }
        }
        return null;
    }

    /**
     * Tests the player with a per-type offset from GameData.hitRadii, chosen by player.typeIndex.
     */
    public static Robot findPlayerAt(int[] hitbox) {
        if (player.isAlive() && player.overlaps(hitbox, 0, GameData.hitRadii[player.typeIndex])) {
            return player;
        }
        return null;
    }

    /**
     * The overlap offsets depend on the robot's kind. Kind 0 is shifted -70 vertically. Kinds 2
     * and 3 use mirrored horizontal offsets: for a 32-pixel-wide robot, +16 and -16.
     */
    public PathEnemy findRobotAt(int[] bounds) {
       
        for (int i = 0; i < robots.length; i++) {
            
            if (!robots[i].isAlive()) {
                continue;
            }
            switch (robots[i].kind) {
                case 0: {
                    
                    if (robots[i].overlaps(bounds, 0, -70)) {
                        
                        return robots[i];
                    }
                    break;
                }
                case 1: {
                    if (robots[i].overlaps(bounds, 0, 0)) {
                        return robots[i];
                    }
                    break;
                }
                case 2: {
                    if (robots[i].overlaps(bounds, (64 - robots[i].width) / 2, -10)) {
                        return robots[i];
                    }
                    break;
                }
                case 3: {
                    if (robots[i].overlaps(bounds, (-64 + robots[i].width) / 2, -10)) {
                        return robots[i];
                    }
                    break;
                }
            }
        }
        return null;
    }

      /**
       * Point test against path robots of kind 4 only. The first hit in pool order is returned.
       */
      public PathEnemy findRobotOfTypeAt(int x, int y) {
        for (int i = 0; i < robots.length; i++) {
            if (robots[i].kind == 4 && robots[i].hitTest(x, y)) {
                return robots[i];
            }
        }
        return null;
    }
    
    /**
     * Returns the first item still in play whose box overlaps hitbox, or null.
     */
    public Item findItemAt(int[] hitbox) {
        
        for (int i = 0; i < items.length; i++) {
            if (items[i].isDone()) {
                continue;
            }
            if (items[i].overlaps(hitbox, 0, 0)) {
                return items[i];
            }
        }
        return null;
    }

  /**
   * Keeps the view's far edge inside levelWidth. It checks only the upper bound.
   */
  public void clampCamera() {
        // Example: with levelWidth 400 and cameraX 300, cameraX becomes 272.
        if(cameraX + 128 > input.levelWidth ) {
          
            cameraX = input.levelWidth - 128;
        }
    }

    /**
     * Draws the backdrop chosen by Input.backgroundKind. Kinds -3 and -2 stack tiles vertically
     * and shift them down by scrollOffset, then lay a 5 x 32-pixel ground strip at y 100. Kind -1
     * lays tiles in a row shifted left by scrollOffset.
     */
    private void drawBackground(Graphics g) {

        switch (Input.backgroundKind) {
            case -3:
            case -2: {
                // One extra tile at each end covers the gap the scroll opens. With bgTileWidth 64
                // this draws 131 / 64 + 2 = 4 rows, from y -64 + scrollOffset.
                for (int i = 0; i < 131 / bgTileWidth + 2; i++) {
                    Input.drawRegion(g,0, 0, 64, 64, 0, (i - 1) * bgTileWidth + scrollOffset , hudImages[0]);
                    Input.drawRegion(g,0, 0, 64, 64, 64, (i - 1) * bgTileWidth + scrollOffset , hudImages[0]);
                }
             
                if (levelId == 15 || levelId == 18) {
                    drawWorld(g);
                }
                
                for (int i = 0; i < 5; i++) {
                    Input.drawRegion(g,0,0,32,77,32 * i,100, menuImages[1]);
                }
                break;
            }
            case -1: {
                // With bgTileWidth 64 this draws 128 / 64 + 3 = 5 copies from x -64 -
                // scrollOffset, so the row stays filled as it shifts.
                for (int i = 0; i < 128 / bgTileWidth + 3; i++) {
                    g.drawImage(hudImages[0], (i - 1) * bgTileWidth - scrollOffset, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(menuImages[0], 45, 51, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
    }

    /**
     * For type-1 levels, this auto-scrolls 4 px per tick. In layout 0 the camera, player and
     * popups move by that amount and effects drift 1 px. In layout 1 the world moves along x
     * instead.
     */
    public void scrollWorld() {
        // Wrapping at the tile width keeps the repeat seamless, because an offset of bgTileWidth
        // looks the same as 0.
        scrollOffset += 4;
        if (scrollOffset >= bgTileWidth) {
            scrollOffset = 0;
        }
        
        if (Input.layoutMode == 0) {
            // Scrolling stops after cameraY goes below 0, about 4 px past the top.
            if (cameraY >= 0) {
                cameraY -= 4;
                player.posY -= 4;
            }
            
            for (int i = 0; i < effects.length; i++) {
                effects[i].posY += 1;
            }
            
            for (int i = 0; i < popups.length; i++) {
                popups[i].posY -= 4;
            }
            
        } else {
            for (int i = 0; i < bullets.length; i++) {
                bullets[i].posX += 4;
            }
            
            for (int i = 0; i < popups.length; i++) {
                popups[i].posX += 4;
            }
            
            cameraX += 4;
            player.posX += 4;
        }
    }

    /**
     * Frame order for play is: draw list, background, sorted sprites, HUD, mode banner, exit
     * indicator, and the level-0 title lines last so it sits on top.
     */
    public void drawPlayScreen(Graphics g) {

        collectDrawables();

        if (Input.levelTypes[levelId] == 1) {
            drawBackground(g);
            drawSortedDrawables(g);
           
        } else {
            input.drawBackgroundLayer(g);
            input.drawForeground(g);
            drawSortedDrawables(g);
        }
            // drawSortedDrawables runs a second time after the branch, so every sorted entry,
            // bullet, effect and popup is drawn twice per frame.
            drawSortedDrawables(g);   
        drawHud(g);
        drawBanner(g);
        drawIndicator(g);
        if (levelId == 0) {
            drawTitleLines(g);
        }
    }

    /**
     * Turns the held key into a scroll direction for moveCamera. When no key is held, scrollDir
     * becomes 0 but scrollPhase keeps the last direction, so the camera goes on easing. Any other
     * key leaves both unchanged.
     */
    private void updateScrollDirection() {

        switch (lastKeyCode) {
            case KEY_RIGHT:
            case '6': {
                setCameraTarget(4, 0, true);
                scrollDir = 4;
                scrollPhase = 4;
                break;
            }
            case KEY_LEFT:
            case '4': {
                setCameraTarget(-4, 0, true);
                scrollDir = 3;
                scrollPhase = 3;
                break;
            }
            case KEY_DOWN:
            case '8': {
                setCameraTarget(0, 4, true);
                scrollDir = 2;
                scrollPhase = 2;
                break;
            }
            case KEY_UP:
            case '2': {
                setCameraTarget(0, -4, true);
                scrollDir = 1;
                scrollPhase = 1;
                break;
            }
            // Releasing every key still refreshes the target to the player's current position.
            case 0: {
                setCameraTarget(0, 0, false);
                scrollDir = 0;
                break;
            }
        }
    }

    /**
     * Copies the player's position into targetX and targetY. moveCamera measures all of its
     * margins from this point.
     */
    public void setCameraTarget(int dx, int dy, boolean moving) {
        targetX = player.posX;
        targetY = player.posY;
    }

    /**
     * Computes the new camera position and then clamps it to the level. A held direction moves the
     * camera in one step, so that the player ends up at a fixed margin from the edge. After
     * release, the camera moves 2 pixels per tick in the last direction until that margin is
     * reached.
     */
    private void moveCamera() {
       
        int newY = cameraY;
        int newX = cameraX;
        int speed = 2;
        switch (scrollDir) {
            // Easing. Example: in layout 0 after moving up, while the player is less than 110
            // pixels below the view top the camera rises 2 pixels per tick. At 110 or more,
            // scrollPhase becomes 0 and the camera stops.
            case 0: {
                switch (scrollPhase) {
                    case 1: {
                        
                        if (Input.layoutMode == 0) {
                            if (targetY - cameraY < 110) {
                                newY -= speed;
                            } else {
                                scrollPhase = 0;
                            }
                        } else if (targetY - cameraY < 100) {
                            newY -= speed;
                        } else {
                            scrollPhase = 0;
                        }
                        break;
                    }
                    case 2: {
                        
                        if (Input.layoutMode == 1) {
                            
                            if (Math.abs(targetY - (cameraY + 128)) < 100) {
                                newY += speed;
                            } else {
                                scrollPhase = 0;
                            }
                        }
                        break;
                    }
                    case 3: {
                        
                        if (Input.layoutMode == 0) {
                            
                            if (targetX - cameraX < 70) {
                                newX -= speed;
                            } else {
                                scrollPhase = 0;
                            }
                        }
                        break;
                    }
                    case 4: {
                       
                        if (Input.layoutMode == 0) {
                           
                           if (Math.abs(targetX - (cameraX + 128)) < 70) {
                               newX += speed;
                           } else {
                               scrollPhase = 0;
                           }
                        
                          
                        } else if (Math.abs(targetX - (cameraX + 128)) < 88) {
                            newX += speed;
                        } else {
                            scrollPhase = 0;
                        }
                        break;
                    }
                }
                break;
            }
            // Held up: in layout 0 the camera moves so the player sits 110 pixels below the view
            // top, and in layout 1 100 pixels below.
            case 1: {
                
                if (Input.layoutMode == 0) {
                   
                    if (targetY - cameraY < 110) {
                        newY = targetY - 110;
                        newX = cameraX;
                    }
                } else if (targetY - cameraY < 100) {
                    newY = targetY - 100;
                    newX = cameraX;
                }
                
                break;
            }
            case 2: {
                
                if (Input.layoutMode == 1) {
                   
                    if (Math.abs(targetY - (cameraY + 128)) < 40) {
                        newY = targetY - 104;
                        newX = cameraX;
                    }
                }
                break;
            }
            case 3: {
               
                if (Input.layoutMode == 0) {
                    
                    if (targetX - cameraX < 70) {
                        newX = targetX - 70;
                        newY = cameraY;
                    }
                }
                break;
            }
            // Held right: layout 0 puts the player 88 pixels from the left edge once it is within
            // 40 of the right edge. Layout 1 puts it 40 from the left once it is within 88 of the
            // right edge.
            case 4: {
                
                if (Input.layoutMode == 0) {
                    
                    if (Math.abs(targetX - (cameraX + 128)) < 40) {
                        newX = targetX - 88;
                        newY = cameraY;
                    }
                    
                    
                } else if (Math.abs(targetX - (cameraX + 128)) < 88) {
                    newX = targetX - 40;
                    newY = cameraY;
                }
                
                break;
            }
        }
        // Both axes are kept inside the level. Example: with levelWidth 512 and newX 400, newX
        // becomes 384; a negative value becomes 0.
        if (newX < 0) {
            newX = 0;
        } else if (newX + 128 > input.levelWidth) {
            newX = input.levelWidth - 128;
        }
        if (newY < 0) {
            newY = 0;
        } else if (newY + 128 > input.levelHeight) {
            newY = input.levelHeight - 128;
        }
        cameraY = newY;
        cameraX = newX;
    }

    /**
     * Uses the first item slot that is done. Returns false and places nothing when all 10 are in
     * play.
     */
    public boolean spawnItemAt(byte kind, int x, int y) {

        for (byte i = 0; i < items.length; i++) {
            
            if (items[i].isDone()) {
                
                items[i].setup(kind, x, y);
              
                return true;
            }
        }
        return false;
    }

    /**
     * Each free bullet slot takes the next entry of xs, ys and types. An entry off screen (tested
     * with the player's isNearScreen) uses up its entry and leaves the slot free. Returns true
     * after count entries, or false when the pool runs out first. Example: with count 3 and only 2
     * free slots, 2 entries are handled and the result is false.
     */
    public boolean spawnBullets(boolean hostile, byte heading, int[] xs, int[] ys, byte[] types, int count) {
        int spawned = 0;
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                continue;
            }
            // Offsets are taken relative to the camera, so the test is on screen coordinates.
            if (player.isNearScreen(xs[spawned] - cameraX, ys[spawned] - cameraY)) {
                bullets[i].spawn(hostile, heading, xs[spawned], ys[spawned], types[spawned]);
            }
            if (++spawned >= count) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like spawnBullets, but every entry is spawned, with no screen test.
     */
    public boolean spawnEffects(boolean hostile, byte heading, int[] xs, int[] ys, byte[] kinds, int count) {
       
        int spawned = 0;
       
        for (int i = 0; i < effects.length; i++) {
           
            if (effects[i].isActive()) {
                continue;
            }
            
            effects[i].spawn(hostile, heading ,xs[spawned] , ys[spawned] , kinds[spawned]);
            if (++spawned >= count) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first dead path robot. pathId -1 is what the wave spawners pass.
     */
    public boolean spawnRobotAt(int kind, int col, int row, int pathId) {
        
        for (int i = 0; i < robots.length; i++) {
            
            if (!robots[i].isAlive()) {
                robots[i].spawn((byte)kind, col, row, pathId);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first inactive popup slot. The popup is dropped when all 10 are showing.
     */
    public boolean spawnPopupAt(byte kind, int x, int y, int amount, byte colorIndex) {
        for (byte i = 0; i < popups.length; i++) {
            if (!popups[i].isActive()) {
                popups[i].setup(kind, x, y, amount, colorIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first dead turret slot. The turret is dropped when all 7 are alive.
     */
    public boolean spawnTurretAt(byte kind, int col, int row) {
        
        for (int i = 0; i < turrets.length; i++) {
            
            if (!turrets[i].isAlive()) {
                
                turrets[i].spawn(col, row, kind);
               
                return true;
            }
        }
        return false;
    }

    /**
     * Spawns at most one turret per tick from the level's row. Because the index only goes
     * forward, an entry not yet in reach holds back every later entry.
     */
    private void spawnTurretWave() {
        
        if (levelRowMap[levelId] == -1) {
            return;
        }
        // Layout 1 spawns a turret once its x is within 15 pixels past the right edge of the view.
        // Layout 0 spawns it once its y is at or below 10 pixels above the top of the view.
        if (rowSpawnIndex < input.spawnIds[levelRowMap[levelId]].length) {
           if (Input.layoutMode == 1) {
                if (input.spawnXs[levelRowMap[levelId]][rowSpawnIndex] <= cameraX + 128 + 15) {
                    spawnTurretAt(input.spawnIds[levelRowMap[levelId]][rowSpawnIndex], input.spawnXs[levelRowMap[levelId]][rowSpawnIndex], input.spawnYs[levelRowMap[levelId]][rowSpawnIndex]);
                    rowSpawnIndex++;
                }
            } else {
                if (input.spawnYs[levelRowMap[levelId]][rowSpawnIndex] >= cameraY - 10) {
                   
                   spawnTurretAt(input.spawnIds[levelRowMap[levelId]][rowSpawnIndex], input.spawnXs[levelRowMap[levelId]][rowSpawnIndex], input.spawnYs[levelRowMap[levelId]][rowSpawnIndex]);
                    rowSpawnIndex++;
                }
            }
        }
    }

    /**
     * The wave depends on where the camera is, with 200 added to cameraX, so robots are spawned
     * ahead of the view.
     */
    public void spawnRobotWave() {
        if (levelId == 1) {
            // Level 1 fires timed waves while cameraX + 200 is between 300 and 750, and boss waves
            // after 751. The value 751 itself fires nothing.
            if (cameraX + 200 > 300 && cameraX + 200 < 750) {
                spawnTimedWave(0, 2, 4, 51);
            } else if (cameraX + 200 > 751) {
                spawnBossWave(0, 4, 51);
            }
        } else if (levelId == 9) {
            // Level 9 runs boss waves from set 1 while cameraX + 200 is between 624 and 976. After
            // that come timed rows 2 and then 3 of three robots each, and waveStage records which
            // one is running.
            if (cameraX + 200 > 624 && cameraX + 200 < 976) {
                spawnBossWave(1, 4, 61);
            } else if (cameraX + 200 >= 976 && cameraX + 200 < 1168) {
                spawnTimedWave(1, 2, 3, 61);
                waveStage = 2;
            } else if (cameraX + 200 >= 1168) {
                spawnTimedWave(1, 3, 3, 61);
                waveStage = 3;
            }
        }
    }
    /**
     * Every 11 ticks, one robot comes out at the next x of wavePositions[set][row]. The index
     * wraps after count entries, so count must not exceed that row's length; an index that the
     * boss wave's longer rows left at count or more starts the row over.
     */
    public void spawnTimedWave(int set, int row, int count, int y) {
        if (waveIndex >= count) {
            waveIndex = 0;
        }
        waveTimer++;
        if (waveTimer > 10) {
            // At most one robot per call. The y is fixed per level (51 or 61), and the x steps
            // along the row.
            spawnRobotAt(0, wavePositions[set][row][waveIndex], y, -1);
            waveIndex++;
            waveTimer = 0;
        }
        if (waveIndex == count) {
            waveIndex = 0;
        }
    }

    /**
     * Alternates two rows of steps robots each: after 16 ticks a row comes out, a robot a tick, so
     * its robots share the frame that PathEnemy keeps for the stage. The first row spawns 20 px
     * higher.
     */
    public void spawnBossWave(int set, int steps, int y) {
        switch (waveStage) {
            case 0: {
                waveTimer++;
                if (waveTimer > 15) {
                    spawnRobotAt(0, wavePositions[set][waveStage][waveIndex], y - 20, -1);
                    waveIndex++;
                    if (waveIndex == steps) {
                        waveStage = 1;
                        waveIndex = 0;
                        waveTimer = 0;
                    }
                }
                break;
            }
            case 1: {
                waveTimer++;
                if (waveTimer > 15) {
                    spawnRobotAt(0, wavePositions[set][waveStage][waveIndex], y, -1);
                    waveIndex++;
                    if (waveIndex == steps) {
                        waveStage = 0;
                        waveIndex = 0;
                        waveTimer = 0;
                    }
                }
                break;
            }
        }
    }

    /**
     * Fires at most one robot event per tick in list order. A null event list for the level means
     * it has no events.
     */
    private void spawnRobotEvents() {
            if (input.eventIds[levelId] != null && eventIndex < input.eventIds[levelId].length) {
               if (Input.layoutMode == 1) {
                    // Layout 1 events fire when their x lies within (cameraX, cameraX + 248].
                    // Layout 0 events fire within (cameraY, cameraY + 128].
                    if (input.eventXs[levelId][eventIndex] <= cameraX + 128 + 120 && input.eventXs[levelId][eventIndex] > cameraX) {
                        spawnRobotAt(input.eventIds[levelId][eventIndex], input.eventXs[levelId][eventIndex], input.eventYs[levelId][eventIndex], input.eventKinds[levelId][eventIndex]);
                        eventIndex++;
                    }
                } else if (input.eventYs[levelId][eventIndex] <= cameraY + 128 && input.eventYs[levelId][eventIndex] > cameraY) {
                        spawnRobotAt(input.eventIds[levelId][eventIndex], input.eventXs[levelId][eventIndex], input.eventYs[levelId][eventIndex], input.eventKinds[levelId][eventIndex]);
                        eventIndex++;
                }
            }
    }

    /**
     * Spawns items from the level's item row as they come into view. A levelId that maps to -1 has
     * no items.
     */
    public void spawnItemWave() {
       
        if (itemRowMap[levelId] == -1) {
            return;
        }
        // At most one item per tick. It must lie within (cameraY - 20, cameraY + 128].
        if (itemSpawnIndex < input.itemKinds[itemRowMap[levelId]].length && input.itemYs[itemRowMap[levelId]][itemSpawnIndex] <= cameraY + 128 && input.itemYs[itemRowMap[levelId]][itemSpawnIndex] > cameraY - 20) {
          
            spawnItemAt(input.itemKinds[itemRowMap[levelId]][itemSpawnIndex], input.itemXs[itemRowMap[levelId]][itemSpawnIndex], input.itemYs[itemRowMap[levelId]][itemSpawnIndex]);
            itemSpawnIndex++;
        }
    }
    /**
     * For each live enemy of kind 5 or below, draws a four-row bar across the top 8 pixels.
     * Several such enemies draw over the same bar.
     */
    public void drawEnemyBars(Graphics g) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isAlive() && (enemies[i].kind <= 5)) {
                for (int j = 0; j < 4; j++) {
                    g.setClip(0, 0, SCREEN_WIDTH, 8);
                    g.setColor(barColors[j]);
                    // Bar width is health * 126 / max. Example: 50 of 100 gives 63 pixels.
                    int barWidth = enemies[i].health * 126;
                    g.fillRect(2, 2 + j, barWidth / GameData.maxValues[enemies[i].typeIndex], 1);
                }
            }
        }
    }

     /**
      * Called each tick on level 0. The colour counter cycles 0..12, and the lines hide for good
      * once cameraX passes 50.
      */
     void tickTitleLines() {
        if (titleLinesVisible) {
            titleLinesColor++;
            if (titleLinesColor > 12) {
                titleLinesColor = 0;
            }
            if (cameraX > 50) {
                titleLinesVisible = false;
            }
        }
    }

    /**
     * Three texts from Input.texts[21] to [23], 20 pixels apart, each with a black copy one pixel
     * to the left of the coloured one.
     */
    void drawTitleLines(Graphics g) {
        
       if (titleLinesVisible) {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            for (int i = 0; i < 3; i++) {
                g.setColor(0);
                g.drawString(Input.texts[21 + i], 64, 8 + i * 20, Graphics.TOP | Graphics.HCENTER);
                g.setColor(Input.colorCycle[titleLinesColor % 4]);
                g.drawString(Input.texts[21 + i], 65, 8 + i * 20 + 1, Graphics.TOP | Graphics.HCENTER);
            }
        } 
    }

    /**
     * Keeps the marker on the player and steps its frame through 0..3, with the animation column
     * fixed at 4. The player's flashing is switched off each tick, and the marker hides after 90
     * ticks.
     */
    public void updateTargetMarker() {
         markerTicks++;
         markerX = player.posX - 18;
         markerY = player.posY - 40;
         markerFrame = (markerFrame < 3) ? markerFrame + 1 : 0;
         markerColumn = 4;
         
         player.flashing = false;
         
         // markerTicks goes back to 0, so the next showing lasts the full 90 ticks again.
         if (markerTicks == 90) {
             showMarker = false;
             markerTicks = 0;
         }
    }

    /**
     * Draws the marker frame from input.animations[2] at the marker position. The offsets are
     * added to that position.
     */
    public void drawTargetMarker(Graphics g) {
        input.drawFrame(g,input.animations[2][markerColumn][markerFrame], markerX + markerOffsetX, markerY + markerOffsetY, 2);
    }

    /**
     * Runs last in each normal play tick. Death takes priority, and the exit is checked only while
     * the player is alive or its health is not negative.
     */
    public void checkDeathAndExit() {

        // On death the game-over screen comes after 41 ticks, and no exit checks run in the
        // meantime.
        if (!player.isAlive() && player.health < 0) {
            if (exitTimer++ > 40) {
                setScreenState(SCREEN_GAME_OVER);
            }
            return;
        }
        checkLevelExit();
    }

    /**
     * Restores the player's health to 600 and clears experience and the power gauge. Each family's
     * mode returns to its first tier (0, 3 and 6), and the tier is applied again next tick because
     * modeLocked is cleared.
     */
    public void resetMission() {
        player.health = 600;
        experience2 = experience1 = experience0 = powerGauge = 0;
        modeA = 0;
        modeB = 3;
        modeC = 6;
        modeLocked = false;
        specialActive = false;
    }

    /**
     * Decides whether the level is finished. It also keeps the camera inside the dialog limits on
     * levels 4 and 12.
     */
    private void checkLevelExit() {
        boolean atExit = false;
        // Layout 0 levels are climbed upward and end near the top (player y 130 or less). Layout 1
        // levels end within 90 pixels of the right edge.
        if (Input.layoutMode == 0) {
            if (player.posY <= 130) {
                atExit = true;
            }
        } else if (player.posX >= input.levelWidth - 90) {
            atExit = true;
        }
        if (isSpecialLevel()) {
            atExit = true;
        }
        // Special levels spend ticks 10 to 20 shrinking shakeAmount, then move on after tick 20.
        // Other levels move on after 10 ticks. Every tick on a special level also resets the
        // robot's health and experience.
        if (atExit && exitEnabled && enemiesAlive == 0) {          
            exitTimer++;
            if (isSpecialLevel()) {
                // Effects are switched off on every tick of the special exit, so nothing is left
                // on screen.
                for (int i = 0; i < effects.length; i++) {
                    effects[i].active = 0;
                }
                if (exitTimer < 10 || exitTimer > 20) {
                    if (exitTimer > 10) {
                        keyReleased(0);
                        setScreenState(SCREEN_CLEARED);
                    }
                }
                else {
                    if (shakeAmount > 47) {
                        shakeAmount -= 5;
                    }
                }
                resetMission();
               
            } else if (exitTimer >= 10) {
                keyReleased(0);
                setScreenState(SCREEN_CLEARED);
            }
        }
        if (GameData.dialogLines != null) {
            switch (levelId) {
                case 4: {
                    limitIndex = 0;
                    break;
                }
                case 12: {
                    limitIndex = 1;
                    break;
                }
                default: {
                    limitIndex = -1;
                    break;
                }
            }
            // limitIndex is -1 on levels other than 4 and 12, which have no camera limit.
            if (limitIndex != -1 && cameraY < cameraLimits[limitIndex]) {
                player.tryRetreat();
            }
        }
    }

    /**
     * Level 18 ends the game at the ending screen. Otherwise the level goes up, skipping 12 to 15
     * and jumping to 16, and loading starts.
     */
    private void advanceLevel() {
        if (levelId == 18) {
            introSeen = false;
            resetLevelState();
            setScreenState(SCREEN_ENDING);
        } else {
            resetPools();
            resetLevelState();
            input.clearLevelData();
            levelId += 1;
            if (levelId == 12) {
                levelId = 16;
            }
            setState(STATE_LOADING);
        }
        
    }

    /**
     * Rewinds every spawn cursor and the camera, returns the screen to normal play, and releases
     * hudImages[1]. The pools themselves are left to resetPools or clearPools.
     */
    private void resetLevelState() {
        spawnIndex = 0;
        itemSpawnIndex = 0; 
        eventIndex = 0;
        waveIndex = 0;
        rowSpawnIndex = 0;
        player.lastKey = 0;
        player.blinkValue = 0;
        cameraY = 0;
        cameraX = 0;
        screenState = SCREEN_GAME;
        menuIndex = 0;
        exitTimer = 0;
        shakeAmount = 128;
        player.flashing = false;
        input.stage = 0;
        // Releasing the image and then calling System.gc lets its memory be reclaimed before the
        // next level loads.
        hudImages[1] = null;
        System.gc();
        
    }

    /**
     * Robots are created fresh, and the other pools are only deactivated. Enemies and popups are
     * kept as they are.
     */
    private void resetPools() {
        waveStage = 0;
        for (int i = 0; i < robots.length; i++) {
            robots[i] = new PathEnemy(this);
        }
        for (int i = 0; i < items.length; i++) {
            items[i].active = 0;
        }
        for (int i = 0; i < turrets.length; i++) {
            turrets[i].active = 0;
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].active = 0;
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i].active = 0;
        }
        
    }

    /**
     * Starts a new run: 3 lives, score 0. spritesReady is cleared so the next loadLevel rebuilds
     * every pool.
     */
    private void resetMissionFlags() {
        spritesReady = false;
        player.loaded = false;
        GameData.lives = 3;
        GameData.score = 0;
        input.stage = 0;
    }

    /**
     * Nulls every slot of every pool, but not the player. Every caller then switches to the menu,
     * where no pool is read until loadLevel rebuilds them. Any code that reads a pool in between
     * would hit a null slot.
     */
    private void clearPools() {
                for (int i = 0; i < enemies.length; i++) {
          enemies[i] = null;
       }
       for (int i = 0; i < bullets.length; i++) {
          bullets[i] = null;
       }
       for (int i = 0; i < effects.length; i++) {
           effects[i] = null;
       }
        for (int i = 0; i < robots.length; i++) {
          robots[i] = null;
      }
       for (int i = 0; i < popups.length; i++) {
         popups[i] = null;
       }
       for (int i = 0; i < items.length; i++) {
          items[i] = null;
      }
        for (int i = 0; i < turrets.length; i++) {
         turrets[i] = null;
       }
         System.gc();
    }

    /**
     * Places the camera and the player for the level that has just loaded, building the pools
     * first if needed. The position depends on the level type, the layout and a few level-specific
     * cases.
     */
    public void loadLevel() {
        titleLinesVisible = true;
        exitEnabled = false;
        
        if (!spritesReady) {
            initSprites();
            spritesReady = true;
        }
        // Layout 0 levels start with the camera at the bottom (levelHeight - 128) and the player
        // near the bottom edge, because their exit is near the top. Layout 1 levels start near the
        // left end.
        if (Input.levelTypes[levelId] != 1) {
            if (Input.layoutMode == 0) {
                targetY = cameraY = input.levelHeight - 128;
                cameraX = 0;
                targetX = 0;
                if (levelId == 11) {
                    cameraX = 39;
                    targetX = 39;
                    player.spawn(128, cameraY + 128 - 60, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
                } else if (levelId == 10) {
                    player.spawn(45, cameraY + 128 - 40, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
                } else {
                    player.spawn(80, cameraY + 128 - 30, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
                }
            } else {
                cameraY = 30;
                targetY = 30;
                cameraX = 16;
                targetX = 16;
                if (levelId == 3) {
                    player.spawn(60, 140, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
                } else if (levelId == 7) {
                    cameraY = 30;
                    targetY = 30;
                    player.spawn(130, 140, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
                } else if (levelId == 8) {
                    cameraY = 45;
                    targetY = 45;
                    player.spawn(60, 160, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
                } else if (levelId == 4) {
                    player.spawn(60, 160, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
                } else {
                    player.spawn(60, 110, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
                }
            }
        } else if (Input.layoutMode == 0) {
            cameraY = 0;
            targetY = 0;
            cameraX = 0;
            targetX = 0;
            player.spawn(64, 118, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
            
            player.normalMode = true;
        } else {
            cameraY = 0;
            targetY = 0;
            cameraX = 0;
            targetX = 0;
            player.spawn(64, 85, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
            
            player.normalMode = true;
        }
        // input.stage is set to 3 after placement, and resetLevelState and resetMissionFlags set
        // it back to 0.
        input.stage = 3;
    }

    /**
     * Moves enemies from the spawn list into free slots in list order until the next one is still
     * off ahead. Level 3 looks 100 px ahead instead of 10. When the slots are full, the same unit
     * is tried again next frame.
     */
    public void spawnPendingUnits() {
        if (spawnIndex >= input.enemyTypes.length) {
            return;
        }
        if (Input.layoutMode == 1) {
            if (levelId == 3) {
                do {
                    if (input.enemySpawnX[spawnIndex] > cameraX + 128 + 100) {
                        return;
                    }
                    if (spawnUnitInSlot(spawnIndex)) {
                        spawnIndex++;
                    } else {
                        return;
                    }
                } while (spawnIndex < input.enemyTypes.length);
            } else {
                do {
                    if (input.enemySpawnX[spawnIndex] > cameraX + 128 + 10) {
                        return;
                    }
                    if (spawnUnitInSlot(spawnIndex)) {
                        spawnIndex++;
                    } else {
                        return;
                    }
                } while (spawnIndex < input.enemyTypes.length);
            }
        } else if (Input.layoutMode == 0) {
            do {
                if (input.enemySpawnY[spawnIndex] < cameraY - 10) {
                    return;
                }
                if (spawnUnitInSlot(spawnIndex)) {
                    spawnIndex++;
                } else {
                    return;
                }
            } while (spawnIndex < input.enemyTypes.length);
        }
    }

    /**
     * Puts the unit in the first slot whose busy flag is 0. Returns false when all six are busy,
     * so the caller tries again next frame.
     */
    public boolean spawnUnitInSlot(byte unit) {
       
        for (byte i = 0; i < spawnSlots.length; i++) {
            if (spawnSlots[i][4] == 0) {
                assignSpawnSlot(i, unit);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only enemy slots 0 to 4 that are both alive and report isFinished. Returns true only
     * when all five do.
     */
    public boolean allEnemiesAlive() {
        int aliveCount = 0;
        for (int i = 0; i < 5; i++) {
            if (!enemies[i].isAlive() || !enemies[i].isFinished()) {
                continue;
            }
            aliveCount++;
        }
        if (aliveCount >= 5) {
            return true;
        }
        return false;
    }

    /**
     * Runs one spawn slot for this tick. Action 0 spawns once and frees the slot. Action 1 spawns
     * every time its counter passes the interval, for as long as the slot stays busy.
     */
    public void updateSpawnSlot(byte slot) {
        if (spawnSlots[slot][4] == 0) {
            return;
        }
        switch (spawnSlots[slot][0]) {
            case 0: {
               
                spawnFromSlot(slot);
                spawnSlots[slot][4] = 0;
                break;
            }
            case 1: {
                // The post-increment compares the old count. With interval 0 the counter is 0, so
                // the unit spawns and the counter goes back to 0 on every tick.
                if (spawnSlots[slot][2]++ >= spawnSlots[slot][3]) {
                    spawnFromSlot(slot);
                    spawnSlots[slot][2] = 0;
                }
                // The slot stays busy only while the delay allows it and the unit's spawn y is
                // above the bottom of the view. Otherwise it frees, and delayTimer starts again
                // from 0.
                if (delayTimer++ < delayLimit && input.enemySpawnY[spawnSlots[slot][1]] < cameraY + 128) {
                   break;   
                }
                spawnSlots[slot][4] = 0;
                delayTimer = 0;
                break;
            }
        }
    }

    /**
     * Fills the slot from the unit's table entries and marks it busy. The repeat counter in [2] is
     * left as it was.
     */
    public void assignSpawnSlot(byte slot, byte unit) {
        spawnSlots[slot][1] = unit;
        spawnSlots[slot][0] = input.enemyActions[unit];
        spawnSlots[slot][4] = 1;
        spawnSlots[slot][5] = input.enemyParams[unit];
    }

    /**
     * Places one enemy from the slot's unit in the first free enemy slot. If all ten are in use,
     * nothing spawns, and an action-0 slot is still freed, so that unit is dropped.
     */
    public void spawnFromSlot(byte slot) {
        int col = 0;
        int row = 0;
        byte enemyIndex = findFreeEnemySlot();
        if (enemyIndex != -1) {
            byte slotIndex = spawnSlots[slot][1];
            if (spawnSlots[slot][0] == 0) {
                col = input.enemySpawnX[slotIndex];
                row = input.enemySpawnY[slotIndex];
            } else {
                // For repeating spawns, the edge code picks where the enemy appears: 0 at the
                // right edge, 2 at the bottom edge, 4 at the left edge, 6 at 15 pixels below the
                // top. Any other code leaves col and row at 0.
                switch (spawnSlots[slot][5]) {
                    case 0: {
                        col = cameraX + 128;
                        row = input.enemySpawnY[slotIndex];
                        break;
                    }
                    case 2: {
                        col = input.enemySpawnX[slotIndex];
                        row = cameraY + 128;
                        break;
                    }
                    case 4: {
                        col = cameraX;
                        row = input.enemySpawnY[slotIndex];
                        break;
                    }
                    case 6: {
                        col = input.enemySpawnX[slotIndex];
                        row = cameraY + 15;
                        break;
                    }
                }
            }
            enemies[enemyIndex].setup(input.enemyTypes[slotIndex], col, row, input.enemyArgA[slotIndex], input.enemyParams[slotIndex], input.enemyArgB[slotIndex]);
           
            lastEnemyType = input.enemyTypes[slotIndex];
        }
    }

    /**
     * Returns the first dead enemy slot, or -1 when all ten are alive.
     */
    public byte findFreeEnemySlot() {
        for (byte i = 0; i < enemies.length; i++) {
            if (!enemies[i].isAlive()) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Draws wrapped text with a one-pixel black shadow. Lines before the current line are shown
     * whole, and the current line shows its first pageChars characters. Lines are spaced by the
     * font height plus heightModifier.
     */
    private final static void drawWrappedText(Graphics g, String text, int sx, int sy, int pageLines, int width,
                                        int heightModifier, int mode, int textColor) {
        // the text is split into lines once and then typed out one character per call
    	linesPerPage = pageLines;
    	// Because the wrap is cached, switching to a different text needs resetTextPager first.
    	// The menu and pause handlers call it when leaving a text page.
    	if (wrappedLines == null) {
    		wrappedLines = wrapText(text,GameCanvas.font,width);
    		pageCount = wrapLineCount;
    	}
        
    	if (mode == MODE_MULTI)
    		pageChars = wrappedLines[pageLine].length();
    	else if (mode == MODE_TIMED) {
            
    		// On a last page that is not full, pageLine is moved back to the final wrapped line.
    		pageLine = linesPerPage - 1 + menuPage * linesPerPage;
                
    		if (pageLine >= pageCount) {
    			pageLine = pageCount - 1;
    			pageChars = wrappedLines[pageLine].length();
    		}
    		else
    			pageChars = wrappedLines[pageLine].length();
    	}
        
    	// When the current line is complete, typing moves to the next line on the page, or the
    	// page is marked done. Past the last wrapped line it stays on that line and is marked
    	// done.
    	if (pageChars >= wrappedLines[pageLine].length()) {
    		if (pageLine < linesPerPage - 1 + menuPage * linesPerPage) {
    			pageLine++;
    			pageChars = 0;
    		}
    		else {
    			pageDone = true;
    		}
 
    		if (pageLine >= pageCount) {
    			pageLine = pageCount - 1;
    			pageChars = wrappedLines[pageLine].length();
    			pageDone = true;
    		}
    	}
    	else
    		pageChars++;
      
    	String dtext = wrappedLines[pageLine].substring(0, pageChars);	
    	// Row of the current line within its page. The loop below draws the page's earlier rows,
    	// and each one is shifted right by its row number.
    	int lineY = pageLine % linesPerPage;
        
   
    	for (int i = 0; i < lineY; i++) {
                
    		g.setColor(0);
    		g.drawString(wrappedLines[i + menuPage * linesPerPage], sx + (i) + 1, sy + (i) *(font.getHeight() + heightModifier) + 1, Graphics.LEFT | Graphics.TOP);
    		g.setColor(textColor);
    		g.drawString(wrappedLines[i + menuPage * linesPerPage],sx + (i) , sy + (i) * (font.getHeight() + heightModifier), Graphics.LEFT | Graphics.TOP);
    	}

        g.setColor(0);
       
    	g.drawString(dtext, sx + 1, sy + lineY * (font.getHeight() + heightModifier) + 1, Graphics.LEFT | Graphics.TOP);
    	g.setColor(textColor);
                    
    	g.drawString(dtext, sx, sy + lineY * (font.getHeight() + heightModifier), Graphics.LEFT | Graphics.TOP);
    }

      /**
       * Splits text into lines no wider than width, breaking at any character, not only at spaces.
       * A newline ends a line when the text before it fits. The lines go into the shared
       * wrapBuffer from index wrapLineCount, and the whole 60-slot buffer is returned.
       */
      public static String[] wrapText(String str, Font font, int width) {
    	String remainingText = str;		
        int pos = 0, len = 1;                
    	try {
    		while (!(remainingText.equals(""))) {
                         
    			// A text that starts with a newline gives pos 0. That adds an empty line and then
    			// drops the newline, so "\n\n" makes a blank line.
    			pos = remainingText.indexOf("\n");
                
    			// The width test measures the text up to the character before the newline.
    			if (pos > 0 && font.stringWidth(remainingText.substring(0, pos-1)) >= width)
    				pos = -1;
    			// Without a usable newline, the search starts from the previous line's length and
    			// steps one character at a time. It goes down when that prefix is too wide and up
    			// when it fits, stopping at the longest prefix that fits or at the end of the
    			// text.
    			if (pos == -1) {
    				if (len > remainingText.length()) {
    					pos = remainingText.length();
    				}
    				else {
    					pos = len;
    					int dir = (font.stringWidth(remainingText.substring(0, pos)) > width ? -1 : 1);
    					if (pos < remainingText.length())
    						while (!((font.stringWidth(remainingText.substring(0, pos)) <= width)
    								&&
    								(font.stringWidth(remainingText.substring(0, pos + 1)) > width)
    						))
    						{
    							pos += dir;
    							if (pos == remainingText.length())
    								break;
    						}
    				}
    			}
    			// The length of this line becomes the starting guess for the next line, which
    			// shortens the search for text with even line widths.
    			len = pos;
                        
                wrapLineCount++;
                wrapBuffer[wrapLineCount - 1] = remainingText.substring(0, pos);
    			if (pos == remainingText.length())
    				remainingText = "";
    			else {
                            
    				remainingText = remainingText.substring(pos);
                    // The newline that ended the line is removed, so the next line does not start
                    // with it.
                    if((remainingText.substring(0,1)).equals("\n")) {
                        remainingText = remainingText.substring(1);
                    }
    			}
    		}
   
    	    } catch (Exception e) {
    	       System.out.println("getSubsection:"+e);
    	}
  
    	// Only the first wrapLineCount entries are filled; the rest of the 60 slots are null.
    	return wrapBuffer;
    }
    
/**
 * Clears all pager state and gives wrapBuffer a new 60-slot array. The next drawWrappedText then
 * wraps its text again from page 0.
 */
static void resetTextPager() {
	wrappedLines = null;
	linesPerPage = 0;
	menuPage = 0;
	pageLine = 0;
	pageCount = -1; 
	pageChars = 0;
	pageDone = false;
	wrapLineCount = 0;
	wrapBuffer = null;
	wrapBuffer = new String[60];
	System.gc();
    }  
    
}

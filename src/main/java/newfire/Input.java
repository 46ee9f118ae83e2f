package newfire;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Loads and draws the game's resources: the images and their frames, the texts and, in a thread
 * of its own, each level (the resource /l&lt;levelId&gt;.txt).
 */
public class Input implements Runnable {

    /**
     * 0: the level runs along y (upward), 1: along x (rightward).
     */
    public static int layoutMode;
    /**
     * Per level: 1 scrolls by itself over a background, 0 is a tile map.
     */
    public static final byte[] levelTypes = {0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1};
    /**
     * The background of a level that scrolls by itself: -1 across, -2 and -3 downward.
     */
    public static int backgroundKind;
    public static boolean levelReady;

    public static final String[] texts = {"", "Yes", "No", "", "", "", "", "", "Exit the game?", "Help",
            "Game Over", "Menu", "The End", "", "", "About", "", "", "", "", "", "Robot Planet", "Stage 1",
            "Go!"};
    public static final String[][] menuOptions = {{"New Game", "Help", "About", "Exit"},
            {"Continue", "Help", "Quit"}};
    public static final String[][] helpBlocks = new String[2][0];
    public static final String[] introLines = {"The year 2150.", "Robots rule", "the planet.", "One robot",
            "turns on them.", "Its fight", "begins now."};
    public static final String[] endingLines = {"The robots", "are beaten.", "The planet", "is free.", "",
            "Thank you", "for playing."};
    public static final int[] colorCycle = {0xff0000, 0xffff00, 0x00ff00, 0x00ffff};

    public int stage;
    public int frameTicks;
    /**
     * The level's extent along y (levelHeight) and along x (levelWidth), and the camera's limits.
     */
    public int levelHeight;
    public int levelWidth;
    public int cameraLimitY;
    public int cameraLimitX;

    /**
     * animations[sheet][column] lists the frames of one animation; frameRects[sheet] holds x, y,
     * width and height of each frame in the sheet's image, tileImages[sheet].
     */
    public final byte[][][] animations = {{}, {}, {loop, loop, loop, loop, walk}, {loop, loop, loop}, unit, unit,
            unit, unit, {loop, loop}, {{0}}, {}, {walk}, {}, {}, {}, {}, {}, {loop}, {loop}, {walk},
            {loop, loop, loop, loop}, {loop}, {loop}, {loop}, {loop}, {{0, 1, 2}}, {{0, 1, 2}}, {loop},
            {{6, 7, 8, 11, 10, 9}, {2, 1, 0, 3, 4, 5}}};
    public int[][] frameRects = new int[SHEETS][];
    public Image[] tileImages = new Image[SHEETS];
    /**
     * Items enemies may drop, two banks of twelve; -1 drops nothing.
     */
    public final byte[][] dropTable = {{2, 3, 4, 5, -1, -1, 2, 3, -1, -1, 4, 5},
            {0, 1, 3, 3, 2, 2, -1, -1, 4, 4, 5, 5}};

    // The level's enemies.
    public byte[] enemyTypes;
    public int[] enemySpawnY;
    public int[] enemySpawnX;
    public byte[] enemyActions;
    public byte[] enemyParams;
    public byte[] enemyArgA;
    public byte[] enemyArgB;
    // Robots by level, turrets and items by row.
    public byte[][] eventIds = new byte[19][];
    public int[][] eventYs = new int[19][];
    public int[][] eventXs = new int[19][];
    public int[][] eventKinds = new int[19][];
    public byte[][] spawnIds = new byte[7][];
    public int[][] spawnYs = new int[7][];
    public int[][] spawnXs = new int[7][];
    public byte[][] itemKinds = new byte[2][];
    public int[][] itemYs = new int[2][];
    public int[][] itemXs = new int[2][];

    private static final int SHEETS = 29;
    /**
     * The width and height of a frame of each sheet; a sheet's frames fill its image row by row.
     */
    private static final short[][] frameSizes = {{32, 32}, {10, 10}, {8, 8}, {4, 8}, {20, 28}, {48, 48},
            {24, 28}, {30, 30}, {6, 6}, {64, 50}, {32, 32}, {64, 48}, {}, {}, {}, {}, {}, {34, 47}, {44, 57},
            {32, 32}, {19, 19}, {64, 64}, {127, 86}, {64, 64}, {64, 64}, {24, 24}, {10, 70}, {20, 70}, {64, 20}};
    private static final byte[] loop = {0, 1};
    private static final byte[] walk = {0, 1, 2, 3};
    /**
     * A unit's sheet: one column for each of its states and directions (GameData.animFrames).
     */
    private static final byte[][] unit = {walk, walk, walk, walk, walk, walk, walk, walk, walk, walk, walk,
            walk, walk, walk, walk, walk, walk, walk, walk, walk, walk, walk, walk, walk};
    /**
     * Rows of the map, one 32 px tile a character: 0 floor, 1 ground.
     */
    private String[] map;
    private Thread loader;
    private InputStream in;
    private final Random random = new Random();

    public static String lookup(String key) {
        return "/" + key + ".png";
    }

    public static Image loadImage(String name) throws IOException {
        return Image.createImage(Input.class.getResourceAsStream(name));
    }

    /**
     * Draws the w x h region at (x, y) of image with its top left at (dx, dy), by clipping; the
     * clip stays set.
     */
    public static void drawRegion(Graphics g, int x, int y, int w, int h, int dx, int dy, Image image) {
        g.setClip(dx, dy, w, h);
        g.drawImage(image, dx - x, dy - y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The title and menu image.
     */
    public void prepare() {
        try {
            GameCanvas.hudImages[0] = loadImage(lookup("L1"));
        } catch (IOException e) {
        }
    }

    public void reset() {
        clearLevelData();
    }

    /**
     * Drops the level and starts the loader, which loads the level GameCanvas.levelId names once
     * the loading screen has begun.
     */
    public void clearLevelData() {
        levelReady = false;
        map = null;
        if (loader == null || !loader.isAlive()) {
            loader = new Thread(this);
            loader.start();
        }
    }

    public void run() {
        try {
            while (GameCanvas.firstTick) {
                Thread.sleep(20);
            }
            loadImages();
            loadLevel(GameCanvas.levelId);
            levelReady = true;
        } catch (Exception e) {
            System.out.println("load " + e);
        }
    }

    private void loadImages() throws IOException {
        if (tileImages[0] != null) {
            return;
        }
        for (int s = 0; s < SHEETS; s++) {
            if (frameSizes[s].length == 0) {
                continue;
            }
            tileImages[s] = loadImage(lookup("S" + s));
            int w = frameSizes[s][0];
            int h = frameSizes[s][1];
            int columns = tileImages[s].getWidth() / w;
            frameRects[s] = new int[columns * (tileImages[s].getHeight() / h) * 4];
            for (int f = 0; f < frameRects[s].length; f += 4) {
                frameRects[s][f] = f / 4 % columns * w;
                frameRects[s][f + 1] = f / 4 / columns * h;
                frameRects[s][f + 2] = w;
                frameRects[s][f + 3] = h;
            }
        }
        GameCanvas.bottomBarImages[0] = loadImage(lookup("H0"));
        GameCanvas.menuImages[0] = loadImage(lookup("M0"));
        GameCanvas.menuImages[1] = loadImage(lookup("M1"));
    }

    private void loadLevel(byte id) throws IOException {
        in = getClass().getResourceAsStream("/l" + id + ".txt");
        layoutMode = number();
        backgroundKind = number();
        if (backgroundKind < 0) {
            GameCanvas.hudImages[0] = loadImage(lookup("B" + -backgroundKind));
            GameCanvas.bgTileWidth = GameCanvas.hudImages[0].getWidth();
        }
        String[] rows = new String[number()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = token();
        }
        levelHeight = cameraLimitY = rows.length << 5;
        levelWidth = cameraLimitX = rows[0].length() << 5;
        int count = number();
        enemyTypes = new byte[count];
        enemySpawnY = new int[count];
        enemySpawnX = new int[count];
        enemyActions = new byte[count];
        enemyParams = new byte[count];
        enemyArgA = new byte[count];
        enemyArgB = new byte[count];
        for (int i = 0; i < count; i++) {
            enemyTypes[i] = (byte) number();
            enemySpawnY[i] = number();
            enemySpawnX[i] = number();
            enemyActions[i] = (byte) number();
            enemyParams[i] = (byte) number();
            enemyArgA[i] = (byte) number();
            enemyArgB[i] = (byte) number();
        }
        count = number();
        eventIds[id] = new byte[count];
        eventYs[id] = new int[count];
        eventXs[id] = new int[count];
        eventKinds[id] = new int[count];
        for (int i = 0; i < count; i++) {
            eventIds[id][i] = (byte) number();
            eventYs[id][i] = number();
            eventXs[id][i] = number();
            eventKinds[id][i] = number();
        }
        loadRow(spawnIds, spawnYs, spawnXs);
        loadRow(itemKinds, itemYs, itemXs);
        in.close();
        map = rows;
    }

    /**
     * Reads a row number (-1 for none) and that row's list of kind, y and x.
     */
    private void loadRow(byte[][] kinds, int[][] ys, int[][] xs) throws IOException {
        int row = number();
        int count = number();
        if (row >= 0) {
            kinds[row] = new byte[count];
            ys[row] = new int[count];
            xs[row] = new int[count];
            for (int i = 0; i < count; i++) {
                kinds[row][i] = (byte) number();
                ys[row][i] = number();
                xs[row][i] = number();
            }
        }
    }

    /**
     * The next word of the level file; # starts a comment to the end of its line.
     */
    private String token() throws IOException {
        StringBuffer word = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '#') {
                while (c != '\n' && c != -1) {
                    c = in.read();
                }
            }
            if (c > ' ') {
                word.append((char) c);
            } else if (word.length() > 0) {
                break;
            }
        }
        return word.toString();
    }

    private int number() throws IOException {
        return Integer.parseInt(token());
    }

    public void startSound(int id) {
        try {
            Manager.createPlayer(getClass().getResourceAsStream("/s" + id + ".wav"), "audio/x-wav").start();
        } catch (Exception e) {
        }
    }

    public int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Outside the map counts as ground.
     */
    public boolean isGroundTile(int col, int row) {
        return row < 0 || col < 0 || row >= map.length || col >= map[row].length() || map[row].charAt(col) == '1';
    }

    public void drawBackgroundLayer(Graphics g) {
        drawTiles(g, '0', tileImages[0]);
    }

    public void drawForeground(Graphics g) {
        drawTiles(g, '1', tileImages[10]);
    }

    private void drawTiles(Graphics g, char tile, Image image) {
        for (int row = GameCanvas.cameraY >> 5; row <= GameCanvas.cameraY + 127 >> 5 && row < map.length; row++) {
            for (int col = GameCanvas.cameraX >> 5; col <= GameCanvas.cameraX + 127 >> 5 && col < map[row].length(); col++) {
                if (map[row].charAt(col) == tile) {
                    drawRegion(g, 0, 0, 32, 32, (col << 5) - GameCanvas.cameraX, (row << 5) - GameCanvas.cameraY, image);
                }
            }
        }
    }

    /**
     * Draws frame of sheet with its bottom centre at the world point (x, y).
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int sheet) {
        int[] rect = frameRects[sheet];
        int f = frame * 4;
        drawRegion(g, rect[f], rect[f + 1], rect[f + 2], rect[f + 3], x - GameCanvas.cameraX - (rect[f + 2] >> 1),
                y - GameCanvas.cameraY - rect[f + 3], tileImages[sheet]);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }

    public void drawBoldText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor | Graphics.TOP);
        g.drawString(text, x + 1, y, anchor | Graphics.TOP);
    }

    /**
     * A small triangle pointing down at (x, y).
     */
    public void drawCursor(Graphics g, int x, int y) {
        g.fillTriangle(x - 3, y, x + 3, y, x, y + 3);
    }

    /**
     * A small triangle pointing right, its top at (x, y).
     */
    public void drawMenuCursor(Graphics g, int x, int y) {
        g.fillTriangle(x, y, x, y + 8, x + 5, y + 4);
    }

    public int getOffsetX(int row, int rowBase) {
        return offsetX(GameData.offsetTable[row], rowBase);
    }

    public int getOffsetY(int row, int rowBase) {
        return offsetY(GameData.offsetTable[row], rowBase);
    }

    public int offsetX(int[] offsets, int rowBase) {
        return offsets[rowBase];
    }

    public int offsetY(int[] offsets, int rowBase) {
        return offsets[rowBase + 1];
    }
}

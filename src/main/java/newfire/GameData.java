package newfire;

import javax.microedition.lcdui.Graphics;

/**
 * A unit on the map: the player (Robot) and the enemies (Enemy). It holds the unit's state,
 * its weapon slots and the tables of every unit type, weapon and shot.
 */
public class GameData extends Sprite {

    public byte typeIndex;
    public int baseFrame;
    public byte actionId;
    public byte direction;
    public byte facing;
    /**
     * The direction the unit's frames show; it follows direction unless the shooting mode keeps
     * it.
     */
    public byte frameDirection;
    public byte rowBase;
    /**
     * The unit's state: 0 stands, 1 walks, 2 attacks, 3 is dead.
     */
    public byte variant;
    public byte drawOffsetX;
    public byte drawOffsetY;
    public int boxOffsetX;
    public int boxOffsetY;
    /**
     * The weapon mode of each slot, a row of slotInfo.
     */
    public byte[] slots = new byte[4];
    public byte[] slotDelays;
    public byte[] slotCounters;
    public byte[] slotFrame;
    public byte[] slotTick;
    public byte[] slotStep;
    public byte subTimer;
    public byte savedIndex;
    public byte savedLives;
    public int lastKey;
    public boolean normalMode;
    public boolean updated;
    /**
     * Set by a hit, while it lasts further hits do no harm.
     */
    public boolean hold;
    public int holdTimer;
    public int health;
    public int speed;
    public byte pathSet;
    public int pathStep;
    public byte trigger;
    public boolean alerted;
    public byte stage;
    public boolean attacking;
    public boolean flag;
    public byte stance;
    public int fromX;
    public int fromY;
    private int toX;
    private int toY;

    /**
     * While the player is in a vehicle this holds its own state, to be restored on leaving.
     */
    public static int[] savedState;
    /**
     * The player's weapon mode: 0 to 8 the three families of three tiers, 9 and 22 the specials.
     */
    public static byte weaponMode;
    public static String[] dialogLines;
    public static boolean cutscene;
    public static boolean paused;
    public static GameData activeTarget;
    public static int lives;
    /**
     * The score, shown in the HUD.
     */
    public static int score;
    public static byte defaultWait = 0;

    // Unit types: 0 the player, 1 to 4 the region-driven bosses, 5 to 13 the enemies, 14 and 15
    // the vehicles.
    public static final int[] typeBaseFrame = new int[16];
    public static final byte[] typeWidth = {20, 48, 48, 48, 48, 20, 20, 20, 24, 24, 24, 28, 28, 28, 30, 30};
    public static final byte[] typeHeight = {28, 48, 48, 48, 48, 24, 24, 24, 28, 28, 28, 32, 32, 32, 30, 30};
    public static final byte[] typeSheet = {4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7};
    public static final int[] maxValues = {600, 400, 500, 600, 700, 60, 80, 100, 120, 120, 150, 150, 200, 200, 600, 600};
    public static final byte[] hitRadii = new byte[16];
    /**
     * Per unit type and state, the sheet column of each of the eight directions.
     */
    private static final byte[][] unitColumns = {{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15},
            {16, 17, 18, 19, 20, 21, 22, 23}, {0, 1, 2, 3, 4, 5, 6, 7}};
    public static final byte[][][] animFrames = {unitColumns, unitColumns, unitColumns, unitColumns,
            unitColumns, unitColumns, unitColumns, unitColumns, unitColumns, unitColumns, unitColumns,
            unitColumns, unitColumns, unitColumns, unitColumns, unitColumns};
    /**
     * Draw offsets per offset row: x and y for each direction at rowBase (direction times five).
     */
    public static final int[][] offsetTable = {new int[40]};
    public static final byte[] stateSprite = {5};
    public static final byte[] stateColumn = {0};
    public static final byte[] levelRow = {0};
    /**
     * Vehicles by item kind: type, unused, weapon mode, unused, unused, offset row, unused, unused,
     * rowBase, time in ticks.
     */
    public static final byte[][][] subModeTable = {{{14, 0, 2, 0, 0, 0, 0, 0, 10, 120}, {15, 0, 8, 0, 0, 0, 0, 0, 10, 90}}};

    /**
     * Weapon modes: unused, animTable row, ammo. 0 to 8 are the player's families, 9 and 22 its
     * specials, 10 to 21 the bosses' sequences and the rest the enemies' weapons.
     */
    public static final byte[][] slotInfo = {{0, 0, 100}, {0, 1, 100}, {0, 2, 100}, {0, 3, 100}, {0, 4, 100},
            {0, 5, 100}, {0, 6, 100}, {0, 7, 100}, {0, 8, 100}, {0, 9, 40}, {0, 10, 0}, {0, 11, 0}, {0, 12, 0},
            {0, 11, 0}, {0, 12, 0}, {0, 11, 0}, {0, 12, 0}, {0, 11, 0}, {0, 12, 0}, {0, 11, 0}, {0, 12, 0},
            {0, 11, 0}, {0, 13, 30}, {0, 10, 0}, {0, 10, 0}, {0, 10, 0}, {0, 11, 0}, {0, 12, 0}};
    /**
     * Shots: shot kind (Sprite.shots), frameDurations row, number of shots side by side.
     */
    public static final byte[][] animTable = {{1, 0, 1}, {1, 0, 2}, {1, 1, 3}, {2, 0, 1}, {2, 1, 1},
            {2, 1, 2}, {3, 3, 1}, {3, 3, 2}, {3, 0, 2}, {2, 2, 3}, {4, 3, 1}, {5, 3, 1}, {5, 1, 2}, {1, 2, 3}};
    /**
     * Ticks of each step of a weapon's cycle; every step but the last fires.
     */
    public static final byte[][] frameDurations = {{3, 3}, {2, 2, 4}, {1, 1, 1, 4}, {6, 12}};

    // Enemy kinds 0 to 18.
    public static final byte[] speedTable = {1, 2, 2, 2, 2, 2, 2, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2};
    public static final byte[] popupKinds = new byte[19];

    public void setState(byte state) {
        if (variant != state) {
            variant = state;
            frame = 0;
        }
    }

    public boolean isAlive() {
        return variant != 3;
    }

    public boolean isFinished() {
        return !hasPath();
    }

    /**
     * Steps the unit 4 px toward direction; restorePosition takes the step back.
     */
    public void advanceFrame(byte direction) {
        this.direction = direction;
        fromX = posX;
        fromY = posY;
        toX = posX += stepX[direction] << 2;
        toY = posY += stepY[direction] << 2;
    }

    /**
     * Takes back the last step, unless something has moved the unit since.
     */
    public void restorePosition() {
        if (posX == toX && posY == toY) {
            posX = fromX;
            posY = fromY;
        }
    }

    public void loadType(byte type) {
        health = maxValues[type];
        slots = new byte[1];
    }

    /**
     * Adds amount to health, up to the type's most; a guarded hit starts the hold and is ignored
     * during it. Below 0 the unit dies.
     */
    public void applyDamage(int amount, boolean guarded) {
        if (guarded && amount < 0) {
            if (hold) {
                return;
            }
            hold = true;
        }
        alerted = true;
        health += amount;
        if (health > maxValues[typeIndex]) {
            health = maxValues[typeIndex];
        }
        if (health < 0) {
            die();
        }
    }

    /**
     * The unit's death; Enemy adds its rewards.
     */
    public void die() {
        setState((byte) 3);
    }

    public void addBonus(int amount) {
        score += amount;
    }

    /**
     * One step of a weapon slot: fires row's shots from the unit's middle along its facing, the
     * player's (side 0) or an enemy's (side 1).
     */
    public void spawnSlot(byte type, byte slot, int row, int side) {
        byte heading = side == 0 ? frameDirection : direction;
        int count = animTable[row][2];
        int[] xs = new int[count];
        int[] ys = new int[count];
        byte[] kinds = new byte[count];
        for (int i = 0; i < count; i++) {
            // side by side across the heading, 6 px apart
            int across = i * 6 - (count - 1) * 3;
            xs[i] = posX - stepY[heading] * across;
            ys[i] = posY - (typeHeight[type] >> 1) + stepX[heading] * across;
            kinds[i] = animTable[row][0];
        }
        world.spawnBullets(side == 1, heading, xs, ys, kinds, count);
        world.spawnEffects(side == 1, heading, xs, ys, new byte[count], count);
    }

    /**
     * One tick of an enemy's attack: steps slot 0 through its weapon's cycle.
     */
    public void advanceAttack() {
        byte[] steps = frameDurations[animTable[slotInfo[slots[0]][1]][1]];
        if (slotTick[0]++ >= steps[slotStep[0]]) {
            slotTick[0] = 0;
            if (++slotStep[0] < steps.length) {
                spawnSlot(typeIndex, (byte) 0, slotInfo[slots[0]][1], 1);
            } else {
                slotStep[0] = 0;
            }
        }
    }

    public void setFacing(byte direction) {
        this.direction = direction;
    }

    public void setTimer(int ticks) {
        subTimer = (byte) ticks;
    }

    public void setDelay(int delay) {
        rowBase = (byte) delay;
    }

    /**
     * Arms every slot with the weapon mode.
     */
    public void setWeapon(byte mode) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = mode;
        }
    }

    /**
     * The direction, of the eight, from the unit to (x, y).
     */
    public int directionTo(int x, int y) {
        int dx = x - posX;
        int dy = y - posY;
        if (Math.abs(dx) > Math.abs(dy) * 2) {
            return dx < 0 ? 0 : 4;
        }
        if (Math.abs(dy) > Math.abs(dx) * 2) {
            return dy < 0 ? 2 : 6;
        }
        if (dy < 0) {
            return dx < 0 ? 1 : 3;
        }
        return dx < 0 ? 7 : 5;
    }

    public boolean hasPath() {
        return pathStep < PathData.directions[pathSet].length;
    }

    /**
     * Walks one step of the path at the unit's speed.
     */
    public void advancePath() {
        posX += stepX[direction] * speed;
        posY += stepY[direction] * speed;
        pathStep++;
    }

    /**
     * At the path's end the unit starts it over.
     */
    public void stopPath() {
        pathStep = 0;
    }

    public void draw(Graphics g) {
        draw(g, renderer.animations[typeSheet[typeIndex]][animFrames[typeIndex][variant][frameDirection]][frame],
                posX + drawOffsetX, posY + drawOffsetY, typeSheet[typeIndex]);
    }
}

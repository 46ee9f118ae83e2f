package newfire;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, once for each test class (each has a JVM of
 * its own), and plays it by pressing keys on its canvas.
 */
public abstract class PlayTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static boolean exited;
    /**
     * Whether the splash image was seen on screen before the main menu came.
     */
    static boolean splashShown;

    @BeforeClass
    public static void startMidlet() {
        Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad",
                PlayTest.class.getResource("/groundfire.jad").getPath(), "newfire.GroundFire"});
        until(() -> GroundFire.canvas != null);
        until(() -> {
            splashShown |= state("gameState") == GameCanvas.STATE_SPLASH && pixel(64, 10) == 0xc02040;
            return state("gameState") == GameCanvas.STATE_MENU;
        });
    }

    /**
     * The game loop must outlive every test but the one that exits.
     */
    @After
    public void loopStillRuns() {
        assertTrue("the game loop died", exited || ((Thread) get("gameThread")).isAlive());
    }

    /**
     * Holds the key until the game has taken it (menus and some keys in play clear it), at most
     * three frames.
     */
    static void press(int key) {
        GroundFire.canvas.keyPressed(key);
        for (int i = 0; i < 3 && GameCanvas.lastKeyCode == key; i++) {
            frames(1);
        }
        GroundFire.canvas.keyReleased(key);
        frames(1);
    }

    static void hold(int key, int frames) {
        GroundFire.canvas.keyPressed(key);
        frames(frames);
        GroundFire.canvas.keyReleased(key);
    }

    static void holdUntil(int key, BooleanSupplier condition) {
        GroundFire.canvas.keyPressed(key);
        until(condition);
        GroundFire.canvas.keyReleased(key);
    }

    /**
     * Holds the key until the robot has stood still for a few frames.
     */
    static void holdUntilStopped(int key) {
        int[] last = {-1, -1, 0};
        holdUntil(key, () -> {
            Robot player = GameCanvas.player;
            last[2] = player.posX == last[0] && player.posY == last[1] ? last[2] + 1 : 0;
            last[0] = player.posX;
            last[1] = player.posY;
            return last[2] == 4;
        });
    }

    static void frames(int count) {
        try {
            Thread.sleep(count * 75L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            frames(1);
        }
        fail("waited 30 s in vain");
    }

    /**
     * A field of the canvas, private ones too.
     */
    static Object get(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GroundFire.canvas);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int state(String name) {
        return ((Number) get(name)).intValue();
    }

    /**
     * The colour (0xRRGGBB) of a pixel of the phone's screen as last painted, -1 before the first paint.
     */
    static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage();
        return screen == null ? -1 : ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    /**
     * Whether the colour, give or take the text's smoothing, shows anywhere in the screen's
     * rectangle from (x0, y0) to (x1, y1).
     */
    static boolean shows(int colour, int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                int near = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    near += Math.abs((pixel(x, y) >> shift & 255) - (colour >> shift & 255)) < 12 ? 1 : 0;
                }
                if (near == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * From the main menu, a new game on the given level: entry 0, then past the intro roll.
     */
    static void play(int levelId) {
        press(SELECT);
        GameCanvas.levelId = (byte) levelId;
        press('5');
        until(() -> state("gameState") == GameCanvas.STATE_PLAYING && GameCanvas.player != null);
        frames(2);
    }
}

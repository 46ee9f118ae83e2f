/*
 * Plays level 9 until the view's right side reaches about x 1000. It then sets the wave state by
 * hand as the boss wave would leave it, and checks that a timed row starts over with a robot at x
 * 977.
 */
package newfire;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class WaveTest extends PlayTest {

    @Test
    public void aTimedRowStartsOverWhereTheBossWaveLeftItsIndex() throws ReflectiveOperationException {
        play(9);
        holdUntil(RIGHT, () -> GameCanvas.cameraX + 200 >= 1000);
        int before = robotsAt(977);
        // the view has left the boss wave's region after the third robot of a row of four
        Field index = GameCanvas.class.getDeclaredField("waveIndex");
        index.setAccessible(true);
        // waveTimer 16 with waveIndex 3 give the state after a row's third robot; the row
        // restarting is seen as waveIndex moving to 1.
        GameCanvas.waveTimer = 16;
        // The null target works because waveIndex is a static byte field.
        index.setByte(null, (byte) 3);
        until(() -> state("waveIndex") == 1);
        assertTrue("the row's first robot", robotsAt(977) > before);
    }

    static int robotsAt(int x) {
        int count = 0;
        for (PathEnemy robot : GameCanvas.robots) {
            count += robot.isAlive() && robot.kind == 0 && robot.posX == x ? 1 : 0;
        }
        return count;
    }
}

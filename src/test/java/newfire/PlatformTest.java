/*
 * Plays level 8 and checks the kind-4 path robot. Once the player walks into it and its path
 * starts, it carries the player to the path's end x, pathTable[7][1]. It then stays there while
 * the player walks off.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlatformTest extends PlayTest {

    @Test
    public void aTouchedPlatformCarriesTheRobotToItsPathsEnd() {
        play(8);
        PathEnemy platform = RobotTest.robot(4);
        assertEquals(100, platform.posX);
        holdUntil(RIGHT, () -> platform.pathActive);
        int cameraX = GameCanvas.cameraX;
        // The player's offset from the platform is kept, so an equal offset at the end, within 3
        // px, shows that the player rode along.
        int offset = GameCanvas.player.posX - platform.posX;
        until(() -> platform.posX == PathEnemy.pathTable[7][1]);
        frames(2);
        assertEquals("carried along", offset, GameCanvas.player.posX - platform.posX, 3);
        assertTrue("the camera followed", GameCanvas.cameraX > cameraX);
        // stopped, it lets the robot walk off
        int x = GameCanvas.player.posX;
        hold(LEFT, 4);
        assertTrue(GameCanvas.player.posX < x);
        assertEquals(PathEnemy.pathTable[7][1], platform.posX);
    }
}

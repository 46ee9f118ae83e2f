package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest extends PlayTest {

    @Test
    public void stepsFaceTheWayAndGroundAndEdgesStop() {
        play(0);
        Robot player = GameCanvas.player;
        hold(LEFT, 12);
        assertEquals("the ground column at the left", 32, player.posX);
        assertEquals(0, player.savedMode);
        hold(RIGHT, 10);
        frames(1);
        assertTrue("4 px a frame", player.posX - 32 >= 32 && player.posX - 32 <= 48);
        assertEquals(4, player.savedMode);
        assertEquals(GameData.animFrames[0][0][4], GameData.animFrames[player.typeIndex][player.variant][player.savedMode]);
        assertTrue("the camera follows", GameCanvas.cameraY > 16);
        hold('2', 30);
        assertEquals(2, player.savedMode);
        // the top two rows are ground: the robot stops below them, and the camera at the edge
        assertEquals(74, player.posY);
        assertEquals(0, GameCanvas.cameraX);
        // the camera does not go back left, and the robot stays on the screen
        int cameraY = GameCanvas.cameraY;
        hold(LEFT, 30);
        assertEquals(cameraY, GameCanvas.cameraY);
        assertTrue(player.posX - 10 >= cameraY && player.posX - 10 < cameraY + 4);
    }
}

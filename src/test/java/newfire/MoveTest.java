package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest extends PlayTest {

    @Test
    public void stepsFaceTheWayAndGroundAndEdgesStop() {
        // level 4 starts the robot just below the view; Right still moves it
        play(4);
        hold(RIGHT, 4);
        assertTrue(GameCanvas.player.posX > 60);
        press(SOFT_LEFT);
        press(UP);
        press(SELECT);
        until(() -> state("gameState") == GameCanvas.STATE_MENU);
        play(0);
        Robot player = GameCanvas.player;
        holdUntilStopped(LEFT);
        assertEquals("the ground column at the left", 32, player.posX);
        assertEquals(0, player.frameDirection);
        int ticks = GameCanvas.input.frameTicks;
        hold(RIGHT, 10);
        assertEquals("4 px a frame", 4 * (GameCanvas.input.frameTicks - ticks), player.posX - 32, 8);
        assertEquals(4, player.frameDirection);
        assertTrue("the camera follows", GameCanvas.cameraX > 16);
        holdUntilStopped('2');
        assertEquals(2, player.frameDirection);
        // the top two rows are ground: the robot stops below them, and the camera at the edge
        assertEquals(74, player.posY);
        assertEquals(0, GameCanvas.cameraY);
        // the camera does not go back left, and the robot stays on the screen
        int cameraX = GameCanvas.cameraX;
        holdUntilStopped(LEFT);
        assertEquals(cameraX, GameCanvas.cameraX);
        assertTrue(player.posX - 10 >= cameraX && player.posX - 10 < cameraX + 4);
    }
}

/*
 * Moves the player up to y 98 or less in level 0 and walks right. It checks that the first turret
 * appears as the view reaches it and changes frames. It also checks that the player steps onto the
 * ground block beside it at x 320 but no further.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurretTest extends PlayTest {

    @Test
    public void turretsComeAnimateAndBridgeTheGround() {
        play(0);
        holdUntil(UP, () -> GameCanvas.player.posY <= 98);
        GroundFire.canvas.keyPressed(RIGHT);
        until(() -> GameCanvas.turrets[0].isAlive());
        Particle turret = GameCanvas.turrets[0];
        // The turret appears within 143 px of the camera's left edge, at most 15 px past the
        // 128-px view.
        assertTrue("as the view reaches it", turret.posX <= GameCanvas.cameraX + 143);
        int frame = turret.frame;
        until(() -> turret.frame != frame);
        assertTrue(shows(0x808080, 0, 0, 127, 112));
        // beside the turret the robot steps onto the block of ground, but no further
        until(() -> GameCanvas.player.posX == 320);
        frames(4);
        GroundFire.canvas.keyReleased(RIGHT);
        assertEquals(320, GameCanvas.player.posX);
        // Tiles are 32 px, so shifting by 5 gives the tile: x 320 is column 10, and the row is
        // taken 10 px above posY.
        assertTrue(GameCanvas.input.isGroundTile(320 >> 5, GameCanvas.player.posY - 10 >> 5));
        assertTrue(turret.isAlive());
    }
}

/*
 * Checks level 0's player shots, which appear without any key. One frame later the first shot has
 * moved right at 14 px above the player, and it is dropped past the view's right edge. Walking
 * right, the shots then destroy the first turret.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootTest extends PlayTest {

    static Sprite playerShot() {
        for (Sprite bullet : GameCanvas.bullets) {
            // Kind 0 is skipped, so only the other non-hostile active bullets count as the
            // player's shot.
            if (bullet.isActive() && !bullet.hostile && bullet.kind != 0) {
                return bullet;
            }
        }
        return null;
    }

    @Test
    public void shotsFlyAlongTheFacingVanishAndHitTurrets() {
        play(0);
        until(() -> playerShot() != null);
        Sprite shot = playerShot();
        int x = shot.posX;
        frames(1);
        assertEquals(4, shot.heading);
        assertTrue(shot.posX > x && shot.posY == GameCanvas.player.posY - 14);
        assertTrue("drawn", shows(0x80ffff, 0, 0, 127, 112));
        until(() -> !shot.isActive());
        // More than 128 px from the camera, the shot is beyond the 128-px-wide view.
        assertTrue("gone at the edge of the view", shot.posX - GameCanvas.cameraX > 128);

        // walking right (EnemyTest follows the shots into the enemies), they meet the first turret
        GroundFire.canvas.keyPressed(RIGHT);
        until(() -> GameCanvas.turrets[0].isAlive());
        Particle turret = GameCanvas.turrets[0];
        until(() -> !turret.isAlive());
        GroundFire.canvas.keyReleased(RIGHT);
        // A turret still at or past the camera's left edge when it died was shot, not scrolled out
        // behind the view.
        assertFalse("shot, not left behind", turret.posX < GameCanvas.cameraX);
        // At least one of the first two popups must be active to show the explosion.
        assertTrue("its explosion", GameCanvas.popups[0].isActive() || GameCanvas.popups[1].isActive());
    }
}

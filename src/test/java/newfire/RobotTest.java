package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RobotTest extends PlayTest {

    static PathEnemy robot(int kind) {
        for (PathEnemy robot : GameCanvas.robots) {
            if (robot.isAlive() && robot.kind == kind) {
                return robot;
            }
        }
        return null;
    }

    @Test
    public void wavesAndEventRobotsComeMoveAndHurt() {
        play(1);
        GroundFire.canvas.keyPressed(RIGHT);
        // level 1's timed wave: robots rising at the wave's x positions, then sinking
        until(() -> robot(0) != null);
        PathEnemy wave = robot(0);
        assertEquals(51, wave.posY);
        assertTrue(wave.posX == 304 || wave.posX == 337 || wave.posX == 368 || wave.posX == 401);
        until(() -> wave.posY > 51 || !wave.isAlive());
        // the level's event robot drifts left
        until(() -> robot(1) != null);
        PathEnemy drifter = robot(1);
        int x = drifter.posX;
        until(() -> drifter.posX < x);
        GroundFire.canvas.keyReleased(RIGHT);
        // the drifter reaches the robot: a touch costs 50, more than any shot
        Robot player = GameCanvas.player;
        int[] health = {player.health};
        until(() -> {
            boolean touched = health[0] - player.health == -drifter.getDamage();
            health[0] = player.health;
            return touched;
        });
        assertTrue(player.flashing || player.blinkValue != 0);
    }
}

package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest extends PlayTest {

    static boolean hostileShot() {
        for (Sprite bullet : GameCanvas.bullets) {
            if (bullet.isActive() && bullet.hostile) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enemiesComeWalkAttackDieAndAreLeftBehind() {
        play(0);
        frames(5);
        assertEquals("none before the view reaches them", 0, GameCanvas.spawnIndex);
        hold(RIGHT, 28);
        until(() -> GameCanvas.spawnIndex == 1 && GameCanvas.enemies[0].isAlive());
        Enemy first = GameCanvas.enemies[0];
        assertEquals(5, first.type);
        // facing away, the player lets it turn to it and fire, and its shots hurt
        press(LEFT);
        until(EnemyTest::hostileShot);
        until(() -> GameCanvas.player.health < 600);
        // facing it, the player's shots kill it: experience for family 0, a popup, and it is gone
        press(RIGHT);
        until(() -> !first.isAlive());
        assertEquals(15, GameCanvas.killsB);
        assertTrue(GroundFire.canvas.retreatEnabled);
        assertTrue(GameCanvas.shells[0].isActive() || GameCanvas.shells[1].isActive());

        // the second walks its path; the player, facing back in Fixed mode, walks on past it
        press(LEFT);
        press('0');
        hold(DOWN, 10);
        GroundFire.canvas.keyPressed(RIGHT);
        until(() -> GameCanvas.spawnIndex == 2);
        Enemy second = GameCanvas.enemies[0].isAlive() ? GameCanvas.enemies[0] : GameCanvas.enemies[1];
        int y = second.posY;
        until(() -> second.posY != y);
        until(() -> !second.isAlive());
        GroundFire.canvas.keyReleased(RIGHT);
        assertTrue("retired behind the scroll, not killed", second.health >= 0);
        assertEquals(15, GameCanvas.killsB);
    }
}

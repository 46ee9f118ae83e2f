package newfire;

import static org.junit.Assert.assertEquals;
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
        holdUntil(RIGHT, () -> GameCanvas.spawnIndex == 1);
        until(() -> GameCanvas.enemies[0].isAlive());
        Enemy first = GameCanvas.enemies[0];
        assertEquals(5, first.type);
        // facing away, the player lets it turn to it and fire, and its shots hurt
        press(LEFT);
        until(EnemyTest::hostileShot);
        until(() -> GameCanvas.player.health < 600);
        // facing it, the player's shots kill it: experience for family 0, a popup, and it is gone
        press(RIGHT);
        until(() -> !first.isAlive());
        assertEquals(15, GameCanvas.experience0);
        assertTrue(GroundFire.canvas.exitEnabled);
        assertTrue(GameCanvas.popups[0].isActive() || GameCanvas.popups[1].isActive());

        // facing back in Fixed mode, the player walks on past the second, which is left behind,
        // and meets the third, which walks its path
        press(LEFT);
        press('0');
        GroundFire.canvas.keyPressed(RIGHT);
        until(() -> GameCanvas.spawnIndex == 2);
        Enemy second = GameCanvas.enemies[0];
        until(() -> !second.isAlive());
        assertTrue("retired, not killed", second.health >= 0);
        assertEquals(15, GameCanvas.experience0);
        until(() -> GameCanvas.spawnIndex == 3);
        GroundFire.canvas.keyReleased(RIGHT);
        Enemy third = GameCanvas.enemies[0];
        int x = third.posX;
        until(() -> third.posX != x);
    }
}

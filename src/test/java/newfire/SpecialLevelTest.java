package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpecialLevelTest extends PlayTest {

    @Test
    public void theBossFightsShowsItsBarTurnsFierceAndItsDeathLeadsToLevelSixteen() {
        play(11);
        Enemy boss = GameCanvas.enemies[0];
        assertEquals(2, boss.type);
        until(EnemyTest::hostileShot);
        frames(1);
        assertEquals("the bar at full health", 0xffff33, pixel(120, 2));
        assertEquals(0, Enemy.phase);
        // below 30% of its health the boss plays its second phase; its bar follows the health
        boss.health = 170;
        until(() -> Enemy.phase == 1 && pixel(boss.health * 126 / 600, 2) == 0xffff33
                && pixel(boss.health * 126 / 600 + 4, 2) != 0xffff33);
        // facing down, the robot's shots meet it as it walks its lower regions
        boss.health = 10;
        press(DOWN);
        until(() -> !boss.isAlive());
        assertTrue(GroundFire.canvas.exitEnabled);
        LevelsTest.loaded(16);
    }
}

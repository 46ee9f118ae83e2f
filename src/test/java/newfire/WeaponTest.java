package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeaponTest extends PlayTest {

    static void fullGaugeThenFive() {
        GameCanvas.powerGauge = 36;
        press('5');
        assertEquals("the gauge is spent", 0, GameCanvas.powerGauge);
    }

    @Test
    public void familiesTiersAndSpecials() {
        play(0);
        press('#');
        assertEquals(3, GameData.weaponMode);
        press('#');
        assertEquals(6, GameData.weaponMode);
        press('#');
        assertEquals(0, GameData.weaponMode);

        // 150 experience raises family 0 to its second tier, with "Level Up" over the robot
        GameCanvas.experience0 = 150;
        until(() -> GameData.weaponMode == 1);
        assertTrue(GroundFire.canvas.showLevelUp);

        // family 0's special fires until its ammo is spent, then the tier comes back
        fullGaugeThenFive();
        assertEquals(22, GameData.weaponMode);
        assertTrue(GameCanvas.player.ammo <= GameData.slotInfo[22][2] && GameCanvas.player.ammo > 20);
        until(() -> GameCanvas.player.ammo < 20);
        until(() -> GameData.weaponMode == 1);

        // family 1's special lasts ten shots, then its tier comes back
        press('#');
        assertEquals(3, GameData.weaponMode);
        fullGaugeThenFive();
        assertEquals(9, GameData.weaponMode);
        until(() -> GameData.weaponMode == 3);

        // family 2's special: the target marker for 90 ticks, the robot held safe meanwhile
        press('#');
        fullGaugeThenFive();
        assertTrue(GroundFire.canvas.showMarker && GameCanvas.player.hold);
        frames(1);
        int x = GameCanvas.markerX - GameCanvas.cameraX;
        int y = GameCanvas.markerY - GameCanvas.cameraY;
        assertTrue(shows(0xffff80, x - 4, y - 8, x + 3, y - 1));
        int ticks = GameCanvas.input.frameTicks;
        until(() -> !GroundFire.canvas.showMarker);
        assertEquals(90, GameCanvas.input.frameTicks - ticks, 4);
    }
}

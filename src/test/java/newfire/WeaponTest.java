package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeaponTest extends PlayTest {

    static void fullGaugeThenFive() {
        GameCanvas.killsA = 36;
        press('5');
        assertEquals("the gauge is spent", 0, GameCanvas.killsA);
    }

    @Test
    public void familiesTiersAndSpecials() {
        play(0);
        press('#');
        assertEquals(3, GameData.missionKind);
        press('#');
        assertEquals(6, GameData.missionKind);
        press('#');
        assertEquals(0, GameData.missionKind);

        // 150 experience raises family 0 to its second tier, with "Level Up" over the robot
        GameCanvas.killsB = 150;
        until(() -> GameData.missionKind == 1);
        assertTrue(GroundFire.canvas.showLevelUp);

        // family 0's special fires until its ammo is spent, then the tier comes back
        fullGaugeThenFive();
        assertEquals(22, GameData.missionKind);
        assertTrue(GameCanvas.player.ammo <= GameData.slotInfo[22][2] && GameCanvas.player.ammo > 20);
        until(() -> GameCanvas.player.ammo < 20);
        until(() -> GameData.missionKind == 1);

        // family 1's special lasts ten shots, then its tier comes back
        press('#');
        assertEquals(3, GameData.missionKind);
        fullGaugeThenFive();
        assertEquals(9, GameData.missionKind);
        until(() -> GameData.missionKind == 3);

        // family 2's special: the target marker for 90 ticks, the robot held safe meanwhile
        press('#');
        fullGaugeThenFive();
        assertTrue(GroundFire.canvas.showWarning && GameCanvas.player.hold);
        frames(1);
        int x = GameCanvas.effectBaseX - GameCanvas.cameraX;
        int y = GameCanvas.effectBaseY - GameCanvas.cameraY;
        assertTrue(shows(0xffff80, x - 4, y - 8, x + 3, y - 1));
        int ticks = GameCanvas.input.frameTicks;
        until(() -> !GroundFire.canvas.showWarning);
        assertEquals(90, GameCanvas.input.frameTicks - ticks, 4);
    }
}

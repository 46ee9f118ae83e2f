/*
 * Walks the player over level 4's pick-ups and checks what they add. It then enters the vehicle
 * and checks that the robot takes type 14's size and weapon until the vehicle's time runs out and
 * type 0 comes back with an explosion popup.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest extends PlayTest {

    static Stats label() {
        for (Stats shell : GameCanvas.popups) {
            if (shell.isActive() && shell.label.length() > 0) {
                return shell;
            }
        }
        return null;
    }

    /**
     * The first item of kind 0 that is not done, or null if there is none; the vehicle entered is
     * type 14, the first row of subModeTable.
     */
    static Item vehicle() {
        for (Item item : GameCanvas.items) {
            if (!item.isDone() && item.kind == 0) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void pickUpsAddTheirValuesAndTheVehicleComesAndGoes() {
        play(4);
        Robot player = GameCanvas.player;
        // At 500 of 600 the health pick-up has room to show: 560 is reached only if it adds 60.
        player.health = 500;
        holdUntil(UP, () -> player.posY <= 120);
        GroundFire.canvas.keyPressed(RIGHT);
        until(() -> GameCanvas.experience0 >= 30);
        until(() -> GameCanvas.powerGauge == 30);
        until(() -> player.health == 560);
        until(() -> GameData.score == 60);
        until(() -> label() != null && label().label.equals("Score"));
        until(() -> GameCanvas.powerGauge == 60);
        GroundFire.canvas.keyReleased(RIGHT);

        // the vehicle waits lower down, its prompt blinking over it
        holdUntil(DOWN, () -> vehicle() != null);
        Item vehicle = vehicle();
        frames(2);
        int x = vehicle.posX - GameCanvas.cameraX;
        int y = vehicle.posY - GameCanvas.cameraY - vehicle.height - 30;
        assertTrue("Enter", shows(0xff0000, x - 20, y, x + 20, y + 12) || shows(0xffff00, x - 20, y, x + 20, y + 12));
        // Moves toward the vehicle's screen x, taking 64 as the middle of the 128 px view.
        GroundFire.canvas.keyPressed(x < 64 ? LEFT : RIGHT);
        until(() -> GameData.savedState != null);
        GroundFire.canvas.keyReleased(0);
        assertEquals(14, player.typeIndex);
        assertEquals(GameData.typeWidth[14], player.width);
        // The slot's animTable row has to match that of weapon mode 2, the mode subModeTable gives
        // this vehicle.
        assertEquals(GameData.slotInfo[GameData.subModeTable[0][0][2]][1], GameData.slotInfo[player.slots[0]][1]);
        // its time runs out: the robot is back, with an explosion
        until(() -> GameData.savedState == null);
        assertEquals(0, player.typeIndex);
        boolean explosion = false;
        for (Stats shell : GameCanvas.popups) {
            explosion |= shell.isActive() && shell.kind == 4;
        }
        assertTrue(explosion);
    }
}

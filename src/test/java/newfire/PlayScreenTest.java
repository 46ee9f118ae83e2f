/*
 * Paints level 0 and samples screen pixels to check the floor, the top ground row, the player
 * sprite, the HUD, the score and the title lines. It then walks right until the camera passes 50
 * and checks that the title lines are gone.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayScreenTest extends PlayTest {

    @Test
    public void mapSpritesHudAndTitleLines() {
        play(0);
        frames(2);
        Robot player = GameCanvas.player;
        assertEquals("the floor", 0x5a6e3a, pixel(100, 90));
        assertEquals("the ground row at the top", 0x303030, pixel(5, 0));
        // The player's screen position is its world position less the camera; 2 px above posY is
        // on the sprite.
        assertEquals("the robot", 0x3080ff, pixel(player.posX - GameCanvas.cameraX, player.posY - GameCanvas.cameraY - 2));
        assertNotEquals("the HUD's bar", 0x5a6e3a, pixel(100, 125));
        assertNotEquals("the weapon icon under the bar", pixel(100, 125), pixel(35, 118));
        assertNotEquals("the health bar is full", 0, pixel(20, 120));
        assertTrue("the score", shows(0xffffff, 114, 116, 127, 127));
        assertTrue("the title lines", titleLinesShow());
        int indicator = pixel(64, 3);
        // With no enemy yet, the pixel at (64, 3) must show the exit indicator in one of three
        // colours.
        assertTrue("no enemy yet: the exit indicator", indicator == 0xff0000 || indicator == 0xffff00 || indicator == 0xff);
        holdUntil(RIGHT, () -> GameCanvas.cameraX > 50);
        frames(2);
        assertFalse("the title lines are gone", titleLinesShow());
    }

    /**
     * The title lines cycle through Input.colorCycle, so any one of those colours in the rectangle
     * from (20, 14) to (108, 60) counts as showing.
     */
    static boolean titleLinesShow() {
        for (int colour : Input.colorCycle) {
            if (shows(colour, 20, 14, 108, 60)) {
                return true;
            }
        }
        return false;
    }
}

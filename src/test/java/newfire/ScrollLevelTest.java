/*
 * Plays level 2, which has layout mode 1 and backgroundKind -1. In this level the camera scrolls
 * by itself and carries the player along.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScrollLevelTest extends PlayTest {

    @Test
    public void theViewScrollsByItselfOverTheBackgroundCarryingTheRobot() {
        play(2);
        assertEquals(1, Input.layoutMode);
        assertEquals(-1, Input.backgroundKind);
        int cameraX = GameCanvas.cameraX;
        int x = GameCanvas.player.posX;
        frames(10);
        int moved = GameCanvas.cameraX - cameraX;
        // Ten frames must move the camera by a multiple of 4 and by at least 32 px, which is 8
        // ticks of 4 px. The player must move the same distance within 8 px.
        assertTrue("4 px a tick, no key pressed", moved >= 32 && moved % 4 == 0);
        assertEquals(moved, GameCanvas.player.posX - x, 8);
        assertTrue("the background", shows(0x102040, 0, 0, 127, 40));
        assertTrue("its overlay", shows(0xc0c0ff, 45, 51, 82, 76));
    }
}

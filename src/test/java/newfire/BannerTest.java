/*
 * Checks that the '0' key switches the player between Fixed and Normal mode: in Fixed, walking
 * left (direction 0) leaves frameDirection at 4, and in Normal it turns to 0.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BannerTest extends PlayTest {

    @Test
    public void keyZeroTogglesFixedAndNormal() {
        play(0);
        Robot player = GameCanvas.player;
        press('0');
        until(() -> shows(0x0000ff, 63, 94, 127, 108));
        assertFalse(player.normalMode);
        hold(LEFT, 3);
        assertEquals(0, player.direction);
        assertEquals("Fixed keeps the facing", 4, player.frameDirection);
        // The banner has to be gone before the second press, which switches back.
        until(() -> !GroundFire.canvas.showBanner);
        press('0');
        until(() -> shows(0xff0000, 63, 94, 127, 108));
        assertTrue(player.normalMode);
        hold(LEFT, 3);
        assertEquals("Normal faces the way it moves", 0, player.frameDirection);
    }
}

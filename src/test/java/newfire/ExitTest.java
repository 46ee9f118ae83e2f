/*
 * From the menu, LEFT then SELECT reaches the exit question. SOFT_RIGHT goes back to the menu, and
 * a second question answered with SOFT_LEFT stops the game thread and clears GroundFire.instance.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends PlayTest {

    @Test
    public void exitAsksThenEndsTheMidlet() {
        press(LEFT);
        press(SELECT);
        frames(2);
        // the question on a black screen, the menu's is not
        assertTrue("Exit the game?", shows(0xffffff, 20, 30, 108, 42));
        assertEquals(0, pixel(120, 60));
        press(SOFT_RIGHT);
        frames(2);
        // 0x240040 at (120, 60) is the menu's colour there, so the menu is back.
        assertEquals(0x240040, pixel(120, 60));
        press(SELECT);
        exited = true;
        press(SOFT_LEFT);
        until(() -> !((Thread) get("gameThread")).isAlive());
        assertNull("the MIDlet is destroyed", GroundFire.instance);
    }
}

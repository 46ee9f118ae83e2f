package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest extends PlayTest {

    @Test
    public void exitAsksThenEndsTheMidlet() {
        press(LEFT);
        press(SELECT);
        frames(2);
        // the question's screen is black, the menu's is not
        assertEquals(0, pixel(120, 60));
        press(SOFT_RIGHT);
        frames(2);
        assertEquals(0x240040, pixel(120, 60));
        press(SELECT);
        exited = true;
        press(SOFT_LEFT);
        until(() -> !((Thread) get("gameThread")).isAlive());
        assertNull("the MIDlet is destroyed", GroundFire.instance);
    }
}

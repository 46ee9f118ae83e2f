package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends PlayTest {

    @Test
    public void splashThenMainMenu() {
        assertTrue(splashShown);
        frames(2);
        // the menu image, the menu's own background and the first entry's name
        assertEquals(0x208080, pixel(5, 5));
        assertEquals(0x240040, pixel(120, 50));
        assertEquals("New Game", GroundFire.canvas.menuItems[state("menuIndex")]);
    }
}

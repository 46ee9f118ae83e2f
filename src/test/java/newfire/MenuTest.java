/*
 * Drives the main menu of the running game through PlayTest's key presses and checks what it
 * shows: the splash and then the menu, the cycling of the four entries, and the paged Help and
 * About texts. Each test starts on the first entry, because toFirstEntry runs before it. Entries
 * are then reached by counting Right presses from "New Game", and pages are read only once the
 * pager has finished typing them.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends PlayTest {

    /**
     * Back to the main menu's first entry, whatever an earlier test left.
     */
    @Before
    public void toFirstEntry() {
        // The right soft key leaves a Help or About page and returns to the main menu, as the Help
        // test shows, before Right cycles to the first entry.
        press(SOFT_RIGHT);
        while (!entry().equals("New Game")) {
            press(RIGHT);
        }
    }

    static String entry() {
        // Reads the private menuIndex field by reflection and uses it to index the canvas's
        // menuItems.
        return GroundFire.canvas.menuItems[state("menuIndex")];
    }

    /**
     * Waits until the pager has typed its page to the end, and gives that page's first line.
     */
    static String page() {
        until(() -> GameCanvas.pageDone);
        // The first line of the current page sits at menuPage times linesPerPage in the wrapped
        // lines, so page 0 starts at index 0.
        return GameCanvas.wrappedLines[GameCanvas.menuPage * GameCanvas.linesPerPage];
    }

    @Test
    public void splashThenMainMenu() {
        assertTrue(splashShown);
        frames(2);
        // the menu image and the menu's own background
        assertEquals(0x208080, pixel(5, 5));
        assertEquals(0x240040, pixel(120, 50));
    }

    @Test
    public void rightAndLeftCycleTheFourEntries() {
        String[] seen = {entry(), "", "", "", ""};
        for (int i = 1; i < 5; i++) {
            // Odd steps press the digit '6' and even steps press Right, so both keys must move
            // forward one entry; five readings cover four entries and wrap back to New Game.
            press(i % 2 == 0 ? RIGHT : '6');
            seen[i] = entry();
        }
        assertEquals("New Game Help About Exit New Game", String.join(" ", seen));
        // From New Game, Left wraps back to Exit, the last entry.
        press(LEFT);
        assertEquals("Exit", entry());
        // '4' moves back one entry to About, and Right then returns to Exit.
        press('4');
        press(RIGHT);
        assertEquals("Exit", entry());
    }

    @Test
    public void helpPagesTheKeyHelpAndReturns() {
        press(RIGHT);
        press(SELECT);
        assertEquals("Left Soft Key:", page());
        press(DOWN);
        assertEquals("2,4,6,8,PAD :", page());
        press(UP);
        assertEquals("Left Soft Key:", page());
        press(DOWN);
        press(SOFT_RIGHT);
        assertEquals("New Game", entry());
        press(RIGHT);
        press(SELECT);
        assertEquals("the next visit starts on page 0", "Left Soft Key:", page());
    }

    @Test
    public void aboutShowsTheCreditsWithTheVersion() {
        press(RIGHT);
        press(RIGHT);
        press(SELECT);
        assertEquals("Robot Planet", page());
        String version = GroundFire.instance.getAppProperty("MIDlet-Version");
        assertTrue(version.matches("\\d+\\.\\d+\\.\\d+"));
        assertEquals("Version\uff1a" + version, GameCanvas.wrappedLines[1]);
        press(DOWN);
        assertEquals("Example Studio Inc.", page());
        assertEquals(1, GameCanvas.menuPage);
    }
}

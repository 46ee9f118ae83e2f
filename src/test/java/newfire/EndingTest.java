/*
 * Sets every level 18 enemy to 10 health and presses UP, then checks the ending text and the
 * return to the menu, and that a new game resets the score.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest extends PlayTest {

    @Test
    public void beatingLevelEighteenRollsTheEndingThenTheMenuThenAFreshGame() {
        play(18);
        assertEquals(-2, Input.backgroundKind);
        assertTrue("the background", shows(0x103020, 0, 0, 127, 90));
        for (Enemy enemy : GameCanvas.enemies) {
            enemy.health = 10;
        }
        // A nonzero score makes the final check of 0 show that the new game cleared it.
        GameData.score = 5;
        press(UP);
        until(() -> GameCanvas.screenState == GameCanvas.SCREEN_ENDING);
        frames(2);
        assertTrue("The End", shows(0xffffff, 40, 2, 88, 14));
        until(() -> shows(0xffffff, 0, 30, 127, 127));
        until(() -> state("gameState") == GameCanvas.STATE_MENU);
        press(SELECT);
        LevelsTest.loaded(0);
        assertEquals(0, GameData.score);
    }
}

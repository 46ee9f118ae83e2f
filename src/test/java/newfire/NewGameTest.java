/*
 * Starts a new game from the first menu entry and checks that the intro text rolls up. It then
 * checks that Right skips the intro into level 0, with the level's data and the player's start
 * position.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends PlayTest {

    @Test
    public void introRollThenLoadingThenLevelZero() {
        press(SELECT);
        // rollY is read before three frames pass, so a smaller value afterwards shows the text
        // moved up.
        int rollY = state("rollY");
        frames(3);
        assertTrue("the intro rolls up", state("rollY") < rollY);
        assertEquals(GameCanvas.MENU_INTRO, state("menuState"));
        press(RIGHT);
        until(() -> state("gameState") == GameCanvas.STATE_PLAYING);
        // level 0 as its file gives it, and the player where loadLevel puts it
        assertEquals(3, GameCanvas.input.enemyTypes.length);
        assertEquals(24 * 32, GameCanvas.input.levelWidth);
        assertEquals(60, GameCanvas.player.posX);
        assertEquals(110, GameCanvas.player.posY);
    }
}

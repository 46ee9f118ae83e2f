/*
 * Checks the pause menu that the left soft key opens during play, and checks that play also pauses
 * when another screen takes the display. The first test goes through Continue, then Help
 * (pauseState 3, left with the right soft key), and then an entry that ends in the main menu, from
 * which a fresh level 0 starts.
 */
package newfire;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends PlayTest {

    static int pauseState() {
        return state("pauseState");
    }

    @Test
    public void continueHelpAndQuitThenAFreshGame() {
        play(0);
        hold(RIGHT, 8);
        press(SOFT_LEFT);
        assertEquals(GameCanvas.SCREEN_PAUSE, GameCanvas.screenState);
        // frameTicks is taken on pausing, so the check after Continue can show that play stood
        // still, within 2 ticks.
        int ticks = GameCanvas.input.frameTicks;
        press(DOWN);
        assertEquals(1, state("menuIndex"));
        press(UP);
        press(SELECT);
        until(() -> GameCanvas.screenState == GameCanvas.SCREEN_GAME);
        assertEquals("play stood still", ticks, GameCanvas.input.frameTicks, 2);

        press(SOFT_LEFT);
        press(DOWN);
        press(SELECT);
        assertEquals(3, pauseState());
        until(() -> GameCanvas.pageDone);
        assertEquals("Left Soft Key:", GameCanvas.wrappedLines[0]);
        press(SOFT_RIGHT);
        assertEquals(0, pauseState());

        press(UP);
        press(SELECT);
        until(() -> state("gameState") == GameCanvas.STATE_MENU);
        press(SELECT);
        until(() -> state("gameState") == GameCanvas.STATE_PLAYING);
        // posX 60 is where level 0 puts the player, so the game started afresh rather than
        // resuming at the earlier position.
        assertEquals(60, GameCanvas.player.posX);
        assertEquals(GameCanvas.SCREEN_GAME, GameCanvas.screenState);
    }

    @Test
    public void hidingTheCanvasPauses() {
        // Test order is not fixed, so play may already be running; level 0 is started only when
        // the game is not playing.
        until(() -> state("gameState") == GameCanvas.STATE_PLAYING || state("gameState") == GameCanvas.STATE_MENU);
        if (state("gameState") != GameCanvas.STATE_PLAYING) {
            play(0);
        }
        Display display = Display.getDisplay(GroundFire.instance);
        display.setCurrent(new Form("elsewhere"));
        until(() -> GameCanvas.screenState == GameCanvas.SCREEN_PAUSE);
        // The canvas is made current again after the pause is seen.
        display.setCurrent(GroundFire.canvas);
    }
}

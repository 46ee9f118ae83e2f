/*
 * Checks that clearing level 0 by walking right loads level 1 with the player at (60, 110), no
 * enemies spawned and the exit shut, on a map 36 tiles of 32 px wide.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LevelsTest extends PlayTest {

    /**
     * Needs all three at once, because the id can change before the level is loaded and playing.
     */
    static void loaded(int levelId) {
        until(() -> GameCanvas.levelId == levelId && state("gameState") == GameCanvas.STATE_PLAYING
                && GameCanvas.screenState == GameCanvas.SCREEN_GAME);
    }

    @Test
    public void clearingLevelZeroLoadsLevelOne() {
        play(0);
        // the enemies stand in the robot's line of fire; at the exit, once they are dead, level 1
        GroundFire.canvas.keyPressed(RIGHT);
        loaded(1);
        GroundFire.canvas.keyReleased(RIGHT);
        assertEquals(60, GameCanvas.player.posX);
        assertEquals(110, GameCanvas.player.posY);
        assertEquals(0, GameCanvas.spawnIndex);
        assertFalse(GroundFire.canvas.exitEnabled);
        assertEquals(36 * 32, GameCanvas.input.levelWidth);
    }
}

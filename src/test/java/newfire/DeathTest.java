/*
 * Plays level 5 until the player is hit and checks the health bar. It then lets the player die and
 * follows Game Over through the menu into a fresh level 0 at full health, the 600 of maxValues for
 * type 0.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest extends PlayTest {

    @Test
    public void hitsHurtAndBlinkThenGameOverThenAFreshGame() {
        play(5);
        Robot player = GameCanvas.player;
        until(() -> player.health < 600);
        until(() -> player.blinkValue == 1);
        frames(2);
        // the lost health is covered in black from the bar's left end
        int lost = 38 - player.health * 38 / 600;
        assertEquals(0, pixel(38 - lost, 120));
        assertFalse(shows(0, 10, 118, 37 - lost, 122));

        player.health = 10;
        until(() -> !player.isAlive());
        int ticks = GameCanvas.input.frameTicks;
        until(() -> GameCanvas.screenState == GameCanvas.SCREEN_GAME_OVER);
        assertTrue("about 40 ticks later", GameCanvas.input.frameTicks - ticks >= 40);
        frames(2);
        assertTrue("Game Over", shows(0xffffff, 30, 20, 98, 34));
        press(SOFT_LEFT);
        until(() -> state("gameState") == GameCanvas.STATE_MENU);
        press(SELECT);
        until(() -> state("gameState") == GameCanvas.STATE_PLAYING);
        assertEquals(0, GameCanvas.levelId);
        assertEquals(600, GameCanvas.player.health);
        assertTrue(GameCanvas.player.isAlive());
    }
}

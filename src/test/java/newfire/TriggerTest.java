package newfire;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TriggerTest extends PlayTest {

    @Test
    public void aLaterKindOnTrigger2WalksOffWhenHurt() {
        play(17);
        Enemy enemy = GameCanvas.enemies[0];
        assertEquals(15, enemy.type);
        // trigger 2, as a level may give it: hurt below 100 and in the view, it walks off
        enemy.health = 90;
        enemy.trigger = 2;
        until(() -> enemy.variant == 1);
    }
}

/*
 * Builds the midlet through the Phone helper with the guard flag cleared. It then checks the state
 * a start leaves: both menu images loaded, level 1 with score 0, and the menu canvas at screen
 * state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the start as a player starts it, guard included. */
public class StartTest extends Phone {

    @Test
    public void constructorLoadsAndStartAppEndsTheMidletWhenTheGuardRefuses() throws Exception {
        GuardedMidlet.behindGuard = false;
        RacingMidlet m = midlet();
        assertNotNull(m.menuBgImage);
        assertNotNull(m.gameNameImage);
        assertEquals(1, m.level);
        assertEquals(0, m.score);
        RacingCanvas2 menu = (RacingCanvas2) get(m, "menuCanvas");
        assertEquals(0, menu.screenState);
        // Both destroyed and started are true, so startApp ran and then ended the midlet.
        assertTrue((Boolean) get(m, "destroyed"));
        assertTrue((Boolean) get(m, "started"));
    }
}

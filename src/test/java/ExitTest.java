import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: each of the three exit routes ends the MIDlet through ExitThread. */
public class ExitTest extends Phone {

    static void waitForEnd() throws Exception {
        waitFor("the MIDlet to end", () -> (Boolean) get(midlet(), "destroyed"), 3000);
    }

    @Test
    public void selectOnExitBackOnTheMenuAndTouchingExitEachEndTheMidlet() throws Exception {
        // The three menus are built first: an ended MIDlet loads no more images.
        RacingCanvas2 select = new RacingCanvas2(midlet());
        RacingCanvas2 back = new RacingCanvas2(midlet());
        RacingCanvas2 touch = new RacingCanvas2(midlet());
        select.screenState = back.screenState = touch.screenState = 1;

        select.keyPressed(select.getKeyCode(Canvas.UP));
        select.keyPressed(-6);
        waitForEnd();
        assertNull(get(select, "gameThread"));

        set(midlet(), "destroyed", false);
        back.keyPressed('#');
        waitForEnd();

        set(midlet(), "destroyed", false);
        tap(touch, 120, 246);
        waitForEnd();
    }
}

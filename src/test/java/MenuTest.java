/*
 * Checks the menu canvas, RacingCanvas2, from the splash through every menu item, using key codes
 * and Phone's touch helpers. menu sets the level field before showMenu, and with level 1 Continue
 * is off and focus starts at index 1, while with level 2 it is on and focus starts at 0.
 * screenState tells the screens apart: 0 splash, 1 menu, 2 options, 3 help and 4 about.
 * Coordinates are on the 240x320 portrait screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Jobs 2-8: splash, menu focus, Play, Continue, Options, Help and About. */
public class MenuTest extends Phone {

    /**
     * The soft key codes these tests use for select and back.
     */
    static final int SELECT = -6;
    static final int BACK = -7;

    /**
     * The level has to be set before showMenu, because it decides whether Continue is enabled.
     */
    static RacingCanvas2 menu(int level) throws Exception {
        midlet().level = level;
        midlet().showMenu();
        return (RacingCanvas2) get(midlet(), "menuCanvas");
    }

    @Test
    public void splashGivesWayToTheMenuAfterSixtyTicks() throws Exception {
        final RacingCanvas2 splash = new RacingCanvas2(midlet());
        Display.getDisplay(midlet()).setCurrent(splash);
        long start = System.currentTimeMillis();
        assertEquals(0, splash.screenState);
        waitFor("main menu", () -> splash.screenState == 1, 10000);
        // Sixty ticks are checked only as a lower bound of 2.5 s; the splash image is expected to
        // be released once the menu appears.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertNull(get(splash, "splashImage"));
        assertFalse(splash.continueEnabled);
    }

    @Test
    public void focusWrapsWithAndWithoutContinue() throws Exception {
        RacingCanvas2 m = menu(1);
        assertEquals(1, m.screenState);
        // Without Continue, UP from Play wraps to the last item, 5, and DOWN wraps back to 1,
        // skipping index 0.
        m.keyPressed(key(Canvas.UP));
        assertEquals(5, m.menuIndex);
        m.keyPressed(key(Canvas.DOWN));
        assertEquals(1, m.menuIndex);

        m = menu(2);
        assertTrue(m.continueEnabled);
        assertEquals(0, m.menuIndex);
        // With Continue the wrap reaches index 0 as well.
        m.keyPressed(key(Canvas.UP));
        assertEquals(5, m.menuIndex);
        m.keyPressed(key(Canvas.DOWN));
        assertEquals(0, m.menuIndex);
    }

    @Test
    public void playStartsANewGameFromLevelOne() throws Exception {
        // Level 3 and score 1200 are saved first, so the reset to 1 and 0 can be seen in the store
        // afterwards.
        midlet().level = 3;
        midlet().score = 1200;
        midlet().setLevel();
        midlet().setScore();
        RacingCanvas2 m = menu(3);
        // DOWN moves focus from Continue, index 0, to Play.
        m.keyPressed(key(Canvas.DOWN));
        m.keyPressed(SELECT);
        shown("earlyRaceCanvas");
        // The menu's loop ends, although help was never opened.
        assertNull(get(m, "gameThread"));
        assertEquals(1, midlet().level);
        assertEquals(0, midlet().score);
        midlet().level = 9;
        midlet().score = 9;
        midlet().getData();
        assertEquals(1, midlet().level);
        assertEquals(0, midlet().score);
    }

    @Test
    public void continueOpensTheRaceOfTheSavedLevel() throws Exception {
        // At level 2 the first focus is Continue, so SELECT alone opens the saved level.
        menu(2).keyPressed(SELECT);
        shown("earlyRaceCanvas");
        assertEquals(2, midlet().level);

        // By touch: press and release over Continue, the first button of the column.
        tap(menu(4), 120, 85);
        // Levels above 3 open the late race canvas.
        shown("lateRaceCanvas");
        assertEquals(4, midlet().level);
    }

    @Test
    public void optionsToggleSoundAndVibrationByKeyAndTouch() throws Exception {
        RacingCanvas2 m = menu(1);
        // From Play, DOWN reaches Options, and FIRE acts as select.
        m.keyPressed(key(Canvas.DOWN));
        m.keyPressed(key(Canvas.FIRE));
        assertEquals(2, m.screenState);
        m.keyPressed(SELECT);
        assertEquals(0, midlet().sound);
        assertFalse(m.soundOn);
        m.keyPressed(key(Canvas.DOWN));
        // '*' also selects, here toggling vibration on the focused second option.
        m.keyPressed('*');
        assertEquals(0, midlet().vibration);
        // Taps at y 136 and 176 hit the sound and vibration buttons and flip each back on.
        tap(m, 120, 136);
        assertEquals(1, midlet().sound);
        tap(m, 120, 176);
        assertEquals(1, midlet().vibration);
        // A touch that leaves the button before release does not toggle.
        touch(m, "pointerPressed", 120, 136);
        touch(m, "pointerReleased", 10, 10);
        assertEquals(1, midlet().sound);
        m.keyPressed(BACK);
        assertEquals(1, m.screenState);

        m.keyPressed(SELECT);
        // The button in the bottom right corner returns to the menu, here from Options and in the
        // about test from About.
        tap(m, 210, 305);
        assertEquals(1, m.screenState);
    }

    @Test
    public void helpScrollsByKeysAndDragWithinItsText() throws Exception {
        RacingCanvas2 m = menu(1);
        m.menuIndex = 3;
        m.keyPressed(SELECT);
        assertEquals(3, m.screenState);
        Button panel = (Button) get(m, "infoPanel");
        int top = panel.posY;
        int line = TextWrapper.lineHeight;
        // The lowest labelY is top minus the text's height plus 90 minus the panel height; for
        // example, 20 lines of 15 px in a 200 px panel give top - 190.
        int bottom = top - (num(m, "scrollRange") * line + 90 - panel.height);
        assertTrue(bottom < top);
        // UP at the top leaves labelY unchanged, one DOWN scrolls one line, and 60 more stop at
        // the bottom.
        m.keyPressed(key(Canvas.UP));
        assertEquals(top, panel.labelY);
        m.keyPressed(key(Canvas.DOWN));
        assertEquals(top - line, panel.labelY);
        for (int i = 0; i < 60; i++) {
            m.keyPressed(key(Canvas.DOWN));
        }
        assertEquals(bottom, panel.labelY);

        // A drag moves the text by the pointer's travel, 30 px here, and an over-long drag is
        // clamped at the top.
        touch(m, "pointerPressed", 100, 200);
        touch(m, "pointerDragged", 100, 230);
        assertEquals(bottom + 30, panel.labelY);
        touch(m, "pointerDragged", 100, 900);
        assertEquals(top, panel.labelY);
        touch(m, "pointerReleased", 100, 900);
        m.keyPressed('#');
        assertEquals(1, m.screenState);

        // Each visit starts at the top again.
        m.keyPressed(SELECT);
        // One line down then back out, so the reopened help must start at the top again.
        m.keyPressed(key(Canvas.DOWN));
        m.keyPressed(BACK);
        m.keyPressed(SELECT);
        assertEquals(top, panel.labelY);
    }

    @Test
    public void aboutOpensAndReturnsByKeyOrHome() throws Exception {
        RacingCanvas2 m = menu(1);
        m.menuIndex = 4;
        m.keyPressed(SELECT);
        assertEquals(4, m.screenState);
        m.keyPressed(BACK);
        assertEquals(1, m.screenState);
        // The button at y 206 opens About.
        tap(m, 120, 206);
        assertEquals(4, m.screenState);
        tap(m, 210, 305);
        assertEquals(1, m.screenState);
    }
}

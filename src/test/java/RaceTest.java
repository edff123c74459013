/*
 * Plays levels 1-3 on RacingCanvas through its real game loop, mostly by waiting for fields to
 * change. race shows a fresh canvas still loading, while Phone.racing returns one already past the
 * start lights with new traffic held back. ticks sleeps n times 60 ms, the time the tests allow
 * for a loop step. state reads 4 while loading, 0 racing and 2 paused, and playerY starts at 24526
 * and falls as the car moves up the world.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 10, 11, 14 and 15 on RacingCanvas, levels 1-3. */
public class RaceTest extends Phone {

    static RacingCanvas race(int level) throws Exception {
        midlet().level = level;
        midlet().showCanvas();
        return (RacingCanvas) shown("earlyRaceCanvas");
    }

    static void ticks(int n) throws Exception {
        Thread.sleep(n * 60L);
    }

    @Test
    public void loadingThenStartLightsThenTheCarPullsAwayWithMusic() throws Exception {
        midlet().sound = 1;
        final RacingCanvas c = race(1);
        // Straight after showing, the canvas is loading; the car waits at the start until the
        // lights are over.
        assertEquals(4, num(c, "state"));
        waitFor("loading to end", () -> num(c, "state") == 0, 4000);
        assertFalse((Boolean) get(c, "raceStarted"));
        assertEquals(24526, num(c, "playerY"));
        waitFor("the lights", () -> (Boolean) get(c, "raceStarted"), 5000);
        assertTrue((Boolean) get(c, "moving"));
        // startTime is in seconds and must match the moment the lights end, within 1.
        assertEquals(System.currentTimeMillis() / 1000, ((Long) get(c, "startTime")).longValue(), 1);
        waitFor("the car to move", () -> num(c, "playerY") < 24400, 3000);
        // The music player is asked for; a machine without audio output has none to give.
        assertNotNull(midlet().musicStream);
    }

    @Test
    public void upAcceleratesDownBrakesThenReversesAndLanesChangeByKeyAndTouch() throws Exception {
        final RacingCanvas c = (RacingCanvas) racing(1);
        // Holding UP must raise the speed above 12 within 3 s without passing 26.
        c.keyPressed(key(Canvas.UP));
        waitFor("speed past 10", () -> num(c, "speed") > 12, 3000);
        assertTrue(num(c, "speed") <= 26);

        // The car starts in lane 96; LEFT steps 32 px and stops at lane 32, and RIGHT steps back.
        c.keyPressed(key(Canvas.LEFT));
        assertEquals(64, num(c, "playerX"));
        c.keyPressed(key(Canvas.LEFT));
        c.keyPressed(key(Canvas.LEFT));
        assertEquals(32, num(c, "playerX"));
        c.keyPressed(key(Canvas.RIGHT));
        assertEquals(64, num(c, "playerX"));

        // DOWN brakes to 0 and then reverses toward larger y; releasing the key clears
        // moveDirection.
        c.keyPressed(key(Canvas.DOWN));
        waitFor("a stop", () -> num(c, "speed") == 0, 3000);
        final int stopped = num(c, "playerY");
        waitFor("reversing", () -> num(c, "playerY") >= stopped + 8, 2000);
        c.keyReleased(key(Canvas.DOWN));
        assertEquals(0, num(c, "moveDirection"));

        // Touch: beside the car changes lane, above it holds up until release.
        int screenY = num(c, "playerY") - num(c, "cameraY");
        // A tap right of the car in lane 64 moves it one lane right.
        tap(c, 130, screenY + 20);
        assertEquals(96, num(c, "playerX"));
        // A press above the car acts as a held UP until release, which clears heldKey but keeps
        // the car moving.
        touch(c, "pointerPressed", 100, screenY - 40);
        assertEquals(1, num(c, "moveDirection"));
        assertEquals(key(Canvas.UP), num(c, "heldKey"));
        touch(c, "pointerReleased", 100, screenY - 40);
        assertEquals(0, num(c, "heldKey"));
        assertTrue((Boolean) get(c, "moving"));

        // Repeats of '8' and '2' set moveDirection 2 and 1.
        c.keyRepeated('8');
        assertEquals(2, num(c, "moveDirection"));
        c.keyRepeated('2');
        assertEquals(1, num(c, "moveDirection"));
    }

    @Test
    public void hudShowsClockOneWarningDamageAndPauseIcon() throws Exception {
        final RacingCanvas c = (RacingCanvas) racing(1);
        set(c, "startTime", System.currentTimeMillis() / 1000 - 65);
        // With the clock set 65 s back, 01:05 to 01:07 allows for the wait.
        waitFor("the clock", () -> ((String) get(c, "timeText")).matches("01:0[5-7]"), 2000);
        set(c, "gameThread", null);
        // The loop is stopped so the fields set next stay as set while hud paints.
        ticks(2);
        set(c, "fuelUsed", 600);
        set(c, "toolHealth", 15);
        set(c, "speedWarning", true);
        // With fuel, damage and speed warnings all raised the warning line shows the first colour;
        // clearing fuel shows the second and fixing the damage the third, so fuel comes before
        // damage and damage before speed.
        assertEquals(0xe6c828, hud(c, 120, 60));
        set(c, "fuelUsed", 0);
        assertEquals(0xfa7878, hud(c, 120, 60));
        set(c, "toolHealth", 30);
        assertEquals(0x78fafa, hud(c, 120, 60));
        set(c, "speedWarning", false);
        // The pause icon's colour must start on row 275, 65 px up from the bottom plus 20, and not
        // on the row above.
        assertEquals(16745472, hud(c, 209, 320 - 65 + 20));
        assertTrue(hud(c, 209, 320 - 65 + 19) != 16745472);
        assertEquals(0xffffff, hud(c, 230, 310));
    }

    static int hud(RacingCanvas c, int x, int y) {
        Image screen = Image.createImage(240, 320);
        // Each call paints a fresh image, so no pixel is left from an earlier paint.
        c.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void pauseByBackStarCornerAndHidingThenResumeShiftsTheClockAndMenuLeaves() throws Exception {
        final RacingCanvas c = (RacingCanvas) racing(2);
        c.keyPressed(-7);
        assertEquals(2, num(c, "state"));
        set(c, "pauseTime", ((Long) get(c, "pauseTime")).longValue() - 30);
        long before = (Long) get(c, "startTime");
        c.keyPressed(key(Canvas.FIRE));
        assertEquals(0, num(c, "state"));
        assertEquals(before + 30, ((Long) get(c, "startTime")).longValue(), 1);

        c.keyPressed('*');
        assertEquals(2, num(c, "state"));
        c.keyPressed(key(Canvas.FIRE));
        // Tapping the bottom right corner while racing pauses; the button at y 165 resumes.
        tap(c, 230, 310);
        assertEquals(2, num(c, "state"));
        tap(c, 120, 165);
        assertEquals(0, num(c, "state"));

        // Showing the other race canvas hides this one, which is expected to pause; the new
        // canvas's loop is stopped so it does not run alongside.
        midlet().showCanvas2();
        set(shown("lateRaceCanvas"), "gameThread", null);
        waitFor("the race hidden", () -> num(c, "state") == 2, 3000);
        // DOWN focuses the second pause button, whose FIRE opens the menu with Continue on and
        // ends this race's loop.
        c.keyPressed(key(Canvas.DOWN));
        assertEquals(1, num(c, "selectedButton"));
        c.keyPressed(key(Canvas.FIRE));
        shown("menuCanvas");
        assertEquals(1, ((RacingCanvas2) current()).screenState);
        assertTrue(((RacingCanvas2) current()).continueEnabled);
        assertTrue(get(c, "gameThread") == null);
    }

    @Test
    public void landscapePausesTheRaceAndEveryScreenIgnoresInputUntilPortrait() throws Exception {
        final RacingCanvas c = (RacingCanvas) racing(1);
        // A landscape screen must pause the race and ignore FIRE; the finally block turns the
        // phone back so later tests in this JVM start in portrait.
        turn(320, 240);
        try {
            waitFor("the pause", () -> num(c, "state") == 2, 2000);
            c.keyPressed(key(Canvas.FIRE));
            assertEquals(2, num(c, "state"));
            assertEquals(0xffffff, hud(c, 100, 20));
        } finally {
            turn(240, 320);
        }
        c.keyPressed(key(Canvas.FIRE));
        assertEquals(0, num(c, "state"));

        midlet().showMenu();
        RacingCanvas2 menu = (RacingCanvas2) shown("menuCanvas");
        turn(320, 240);
        try {
            // In landscape the menu ignores DOWN, so the index stays 1 until portrait returns.
            menu.keyPressed(key(Canvas.DOWN));
            assertEquals(1, menu.menuIndex);
        } finally {
            turn(240, 320);
        }
        menu.keyPressed(key(Canvas.DOWN));
        assertEquals(2, menu.menuIndex);
    }
}

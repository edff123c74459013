/*
 * Drives both race canvases past the end of a level by setting private fields with Phone's
 * reflection helpers, then checks the saved level and score, the canvas shown next and the fields
 * reset for the new run. finish is the shared first step: it moves the player to world y 105 and
 * polls until state is 1, the result screen, which the game loop itself must reach. vibrates swaps
 * standard output for a buffer so the vibrator's printed line can be awaited. Every test starts
 * from racing, which has already waited through loading and the start lights and pushed the
 * traffic timer far negative so no new cars appear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 16-18: level complete, failures and the end of the game, on both race canvases. */
public class LevelTest extends Phone {

    /**
     * The tests treat world y 105 as past the finish line; the switch to state 1 happens on the
     * game loop's thread, so this only polls for it.
     */
    static void finish(Object c) throws Exception {
        set(c, "playerY", 105);
        waitFor("the result screen", () -> num(c, "state") == 1, 3000);
    }

    /** Runs the steps and waits for the vibrator's line on standard output. */
    static void vibrates(Runnable steps) throws Exception {
        // Kept so the finally block can restore the real stream even when the wait times out and
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // With autoflush on, each println reaches the buffer at once, so the poll below can see
        // the line while the game loop keeps running.
        System.setOut(new PrintStream(seen, true));
        try {
            steps.run();
            waitFor("the vibration", () -> seen.toString().contains("vibra 100 1000"), 2000);
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void levelCompleteSavesTheNextLevelAndScoreAndLevelThreeHandsOverToLevelFour() throws Exception {
        // Level 1 and score 0 are saved first, so the later getData reads back only what this
        // level's completion wrote.
        midlet().score = 0;
        midlet().level = 1;
        midlet().setLevel();
        RacingCanvas c = (RacingCanvas) racing(1);
        set(c, "startTime", System.currentTimeMillis() / 1000 - 65);
        finish(c);
        set(c, "obstacle1", new Obstacle(0, 64, 0));
        // FIRE on the result screen is expected to drop the traffic, save level 2 and add to the
        // score; with the clock set 65 s back, the test expects 5000 - 650, 10 points off per
        // elapsed second, within 10.
        c.keyPressed(key(Canvas.FIRE));
        assertNull(get(c, "obstacle1"));
        assertEquals(2, midlet().level);
        assertEquals(5000 - 650, midlet().score, 10);
        int score = midlet().score;
        // Zeroing the level before getData proves the values come back from the record store, not
        // from the fields.
        midlet().level = 0;
        midlet().getData();
        assertEquals(2, midlet().level);
        assertEquals(score, midlet().score);
        // State 4 is the loading screen; the player is back at the start y 24526 before level 2's
        // seven car images finish loading.
        assertEquals(4, num(c, "state"));
        assertEquals(24526, num(c, "playerY"));
        waitFor("level 2 to load", () -> num(c, "state") == 0, 3000);
        assertEquals(7, ((Object[]) get(c, "carImages")).length);

        RacingCanvas three = (RacingCanvas) racing(3);
        finish(three);
        // On level 3's result screen '*' also moves on, and the test expects level 4 on the other
        // canvas class with the old canvas's loop ended.
        three.keyPressed('*');
        assertEquals(4, midlet().level);
        RacingCanvas3 four = (RacingCanvas3) shown("lateRaceCanvas");
        waitFor("level 4 to load", () -> num(four, "state") == 0, 3000);
        assertNull(get(three, "gameThread"));
    }

    @Test
    public void theResultScreenShowsNoDamageForAnUndamagedCar() throws Exception {
        RacingCanvas c = (RacingCanvas) racing(1);
        finish(c);
        set(c, "gameThread", null);
        Thread.sleep(200);
        Image shot = Image.createImage(240, 320);
        c.paint(shot.getGraphics());
        // "0 %": the 9 px zero from x 143, then the 14 px percent sign ending at x 166.
        assertTrue(PartsTest.lit(shot, 147, 124) && PartsTest.lit(shot, 160, 124));
        // x 170 lies past the percent sign's last column at 166, so any lit pixel there would mean
        // more than "0 %" was drawn.
        assertFalse(PartsTest.lit(shot, 170, 124));
    }

    @Test
    public void levelFourLeadsToFiveAndFiveToTheGameOverAndTheMenu() throws Exception {
        midlet().score = 100;
        RacingCanvas3 c = (RacingCanvas3) racing(4);
        finish(c);
        set(c, "enemy3", new Enemy(0, 128, 50, c));
        set(c, "crashFrame", 100);
        set(c, "hasTarget", true);
        // A tap at the screen's centre on level 4's result screen is expected to start level 5 and
        // clear the truck, crash frame and target set just before, so no truck state carries into
        // the next level.
        tap(c, 120, 160);
        assertEquals(5, midlet().level);
        assertNull(get(c, "enemy3"));
        assertEquals(0, num(c, "crashFrame"));
        assertFalse((Boolean) get(c, "hasTarget"));
        waitFor("level 5 to load", () -> num(c, "state") == 0, 3000);
        waitFor("level 5 to start", () -> (Boolean) get(c, "started"), 3000);
        assertTrue(((Object[]) get(c, "carImages"))[4] != null);
        finish(c);
        // After level 5, FIRE ends the game: the menu returns with Continue off and focus on index
        // 1, and the store is reset so getData gives level 1 and score 0 whatever the fields held.
        c.keyPressed(key(Canvas.FIRE));
        RacingCanvas2 menu = (RacingCanvas2) shown("menuCanvas");
        assertEquals(1, menu.screenState);
        assertFalse(menu.continueEnabled);
        assertEquals(1, menu.menuIndex);
        midlet().level = 7;
        midlet().score = 7;
        midlet().getData();
        assertEquals(1, midlet().level);
        assertEquals(0, midlet().score);
    }

    @Test
    public void outOfFuelFailsWithVibrationAndPlayAgainRestartsTheLevel() throws Exception {
        midlet().vibration = 1;
        final RacingCanvas c = (RacingCanvas) racing(1);
        set(c, "obstacle2", new Obstacle(5, 32, 100));
        // Runnable.run cannot throw checked exceptions, so those from set and waitFor are wrapped.
        vibrates(() -> {
            try {
                set(c, "fuelUsed", 719);
                set(c, "speed", 5);
                waitFor("the failure screen", () -> num(c, "state") == 3, 3000);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // FIRE on the failure screen restarts the same level: fuel, position and the lights reset
        // and the traffic is gone.
        c.keyPressed(key(Canvas.FIRE));
        assertEquals(0, num(c, "state"));
        assertEquals(0, num(c, "fuelUsed"));
        assertEquals(24526, num(c, "playerY"));
        assertFalse((Boolean) get(c, "raceStarted"));
        assertNull(get(c, "obstacle2"));

        set(c, "fuelUsed", 719);
        set(c, "speed", 5);
        set(c, "raceStarted", true);
        waitFor("the failure screen", () -> num(c, "state") == 3, 3000);
        // UP moves focus to the other choice and key code -5 picks it, which the test expects to
        // open the main menu.
        c.keyPressed(key(Canvas.UP));
        c.keyPressed(-5);
        assertEquals(1, ((RacingCanvas2) shown("menuCanvas")).screenState);
    }

    @Test
    public void levelsFourAndFiveFailWhenArrestedBehindTheTruckOrDestroyedByItsCylinder() throws Exception {
        midlet().vibration = 1;
        final RacingCanvas3 c = (RacingCanvas3) racing(4);
        set(c, "accelerating", false);
        set(c, "moveDirection", 0);
        set(c, "speed", 0);
        set(c, "playerX", 64);
        // The player's y is read once and all traffic is placed from it: the stopped truck 200 px
        // ahead, three cars 290 to 450 px ahead, all in lane 128 beside the stopped player in lane
        // 64.
        final int y = num(c, "playerY");
        set(c, "truckState", 0);
        set(c, "enemy3", new Enemy(0, 128, y - 200, c));
        set(c, "enemy2", new Enemy(5, 128, y - 290, c));
        set(c, "enemy1", new Enemy(5, 128, y - 370, c));
        vibrates(() -> {
            try {
                set(c, "enemy0", new Enemy(5, 128, y - 450, c));
                // Adding the last car is what the test expects to trigger the arrest, so it is set
                // inside vibrates.
                waitFor("the arrest", () -> num(c, "state") == 3, 2000);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue((Boolean) get(c, "arrested"));

        // FIRE restarts level 4 with arrested cleared and the truck removed, after which the
        // lights run again.
        c.keyPressed(key(Canvas.FIRE));
        assertEquals(0, num(c, "state"));
        assertFalse((Boolean) get(c, "arrested"));
        assertNull(get(c, "enemy3"));
        waitFor("the start", () -> (Boolean) get(c, "started"), 3000);
        set(c, "spawnTimer", -1000000);
        set(c, "accelerating", false);
        set(c, "moveDirection", 0);
        set(c, "speed", 0);
        set(c, "playerX", 128);
        // The truck waits ahead with its cylinder; the player then drives up behind it.
        set(c, "enemy3", new Enemy(0, 128, y - 390, c));
        // The test expects crashFrame to hold the cylinder's y, y - 340, 50 px past the truck at y
        // - 390; moving the player to y - 250 then puts it behind the truck.
        waitFor("the cylinder on the truck", () -> num(c, "crashFrame") == y - 340, 1000);
        set(c, "playerY", y - 250);
        waitFor("the cylinder to roll", () -> (Boolean) get(c, "hasTarget"), 1000);
        waitFor("the blast", () -> (Boolean) get(c, "destroyed"), 5000);
        assertNull(get(c, "enemy3"));
        waitFor("the failure screen", () -> num(c, "state") == 3, 2000);
    }
}

/*
 * Runs live race canvases from the Phone helper by planting Obstacle and Enemy objects into named
 * fields, then sleeping or polling with waitFor while the game's own loop moves them. parked holds
 * the player still, so every position is measured against a fixed playerY. The tests cover level 1
 * to 3 spawning, car spacing and removal, and stepping round a wide car. They also check the avoid
 * rule directly, hits, petrol and repair pickups, and level 4 to 5 cars and the truck.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 12 and 13: traffic in both race canvases, hits and pickups. */
public class TrafficTest extends Phone {

    /** A race at the level with the player parked and no traffic of its own. */
    static Object parked(int level) throws Exception {
        // Levels up to 3 stop the player through moving, and higher levels through accelerating,
        // because the later canvas is cast to RacingCanvas3 below.
        Object c = racing(level);
        set(c, level <= 3 ? "moving" : "accelerating", false);
        set(c, "moveDirection", 0);
        set(c, "speed", 0);
        return c;
    }

    @Test
    public void levelOneToThreeCarsSpawnAheadComeDownHoldBehindAndAreDroppedBehind() throws Exception {
        Object c = parked(1);
        int y = num(c, "playerY");
        set(c, "playerX", 160);
        set(c, "tickCounter", 30);
        // A tickCounter of 30 lets a spawn come within the wait, and the large negative value set
        // next holds off further spawns while planted cars are watched.
        waitFor("a spawn", () -> get(c, "obstacle1") != null || get(c, "obstacle2") != null
            || get(c, "obstacle3") != null || get(c, "obstacle4") != null || get(c, "obstacle5") != null, 3000);
        set(c, "tickCounter", -1000000);
        for (int i = 1; i <= 5; i++) {
            Obstacle o = (Obstacle) get(c, "obstacle" + i);
            if (o != null) {
                // Spawns land above the player at y-400 < posY <= y-340, with posX on the 32 px
                // lane grid: 32, 64, 96 and so on.
                assertTrue(o.posY <= y - 340 && o.posY > y - 400);
                assertEquals(0, (o.posX - 32) % 32);
                set(c, "obstacle" + i, null);
            }
        }

        // Same lane, 60 px apart: the car behind must keep its distance from the one ahead.
        Obstacle ahead = new Obstacle(5, 64, y - 300);
        Obstacle behind = new Obstacle(5, 64, y - 360);
        set(c, "obstacle2", ahead);
        set(c, "obstacle1", behind);
        Thread.sleep(600);
        // The car ahead moves down in steps of 5, so its offset from y-300 is a multiple of 5.
        assertTrue(ahead.posY > y - 300 && (ahead.posY - (y - 300)) % 5 == 0);
        assertTrue(ahead.posY - behind.posY >= 60);
        // The car behind is held until the gap reaches 87, for example 60 grown by the ahead car's
        // steps, and only then moves again.
        waitFor("the gap to open", () -> ahead.posY - behind.posY >= 87, 3000);
        int held = behind.posY;
        waitFor("the one behind to move", () -> behind.posY > held, 1000);

        Obstacle passed = new Obstacle(5, 32, y + 140);
        set(c, "obstacle3", passed);
        waitFor("the passed car to go", () -> get(c, "obstacle3") == null, 1000);
        // A car 140 px below the player is removed only after it is more than 150 below.
        assertTrue(passed.posY - y > 150);
    }

    @Test
    public void carsAboveTheWideCarStepRoundItUnlessTheLaneIsTaken() throws Exception {
        Object c = parked(2);
        int y = num(c, "playerY") - 300;
        set(c, "obstacle6", new Obstacle(0, 64, y));
        Obstacle left = new Obstacle(5, 64, y - 60);
        Obstacle right = new Obstacle(5, 96, y - 60);
        set(c, "obstacle1", left);
        set(c, "obstacle2", right);
        // Obstacle6 is the wide car at 64. Cars above it at 64 and 96 step out to 32 and 128, and
        // the wide car keeps its posY.
        waitFor("both to step round", () -> left.posX == 32 && right.posX == 128, 1000);
        assertEquals(y, ((Obstacle) get(c, "obstacle6")).posY);

        set(c, "obstacle1", null);
        set(c, "obstacle2", null);
        Obstacle boxed = new Obstacle(5, 64, y - 60);
        Obstacle taken = new Obstacle(0, 32, y - 40);
        set(c, "obstacle3", boxed);
        set(c, "obstacle7", taken);
        Thread.sleep(200);
        // Lane 32 is held by obstacle7 20 px below, so the boxed car keeps x 64 and stays above
        // y-30.
        assertEquals(64, boxed.posX);
        assertTrue(boxed.posY < y - 30);
    }

    @Test
    public void avoidBlocksOnlyForACarInTheTargetLaneThatOverlaps() {
        // Wide car at 32: shift right. At 128 or more: left. At 64 or 96: a car sharing its x goes
        // left, one in its right half goes right.
        int[][] cases = {{32, 32, 64}, {160, 160, 128}, {128, 160, 128}, {64, 64, 32}, {64, 96, 128},
            {96, 96, 64}, {96, 128, 160}};
        // Each row is {wide x, car x, blocker x}. A blocker 30 px below in the target lane sets
        // free false and leaves posX alone. A blocker in the mirror lane 2*car-blocker, or one 200
        // px below, leaves free true.
        for (int[] k : cases) {
            Obstacle car = new Obstacle(5, k[1], 1000);
            car.avoid(new Obstacle(5, k[2], 1030), k[0], 55, 60);
            assertFalse(car.free);
            assertEquals(k[1], car.posX);
            Obstacle clear = new Obstacle(5, k[1], 1000);
            clear.avoid(new Obstacle(5, 2 * k[1] - k[2], 1030), k[0], 55, 60);
            clear.avoid(new Obstacle(5, k[2], 1200), k[0], 55, 60);
            assertTrue(clear.free);
        }
    }

    @Test
    public void aHitCostsSpeedAndFiveHealthAndStopsTheCar() throws Exception {
        Object c = parked(1);
        set(c, "speed", 20);
        set(c, "moveDirection", 1);
        Obstacle car = new Obstacle(5, 96, num(c, "playerY") - 85);
        set(c, "obstacle1", car);
        waitFor("the hit", () -> (Boolean) get(c, "crashed"), 2000);
        // A hit leaves toolHealth at 45, speed at 10 or less, the car's state at 0 and the
        // player's moveDirection at 0.
        assertEquals(45, num(c, "toolHealth"));
        assertTrue(num(c, "speed") <= 10);
        assertEquals(0, car.state);
        assertEquals(0, num(c, "moveDirection"));
    }

    @Test
    public void petrolTakesOffAHundredAndTheToolRestoresHealth() throws Exception {
        Object c = parked(1);
        int y = num(c, "playerY");
        set(c, "fuelUsed", 250);
        set(c, "petrolX", 98);
        set(c, "petrolY", y - 10);
        set(c, "petrolActive", true);
        waitFor("the petrol", () -> !(Boolean) get(c, "petrolActive"), 1000);
        // Petrol takes 100 off fuelUsed: 250 becomes 150, and 60 stops at 0 rather than -40.
        assertEquals(150, num(c, "fuelUsed"));

        set(c, "fuelUsed", 60);
        set(c, "petrolActive", true);
        waitFor("the petrol", () -> num(c, "fuelUsed") == 0, 1000);

        set(c, "toolHealth", 15);
        set(c, "repairX", 98);
        set(c, "repairY", y);
        set(c, "repairActive", true);
        // Repair raises toolHealth from 15 to 50 and clears repairActive.
        waitFor("the tool", () -> num(c, "toolHealth") == 50, 1000);
        assertFalse((Boolean) get(c, "repairActive"));
    }

    @Test
    public void levelFourToFiveCarsComeDownAndTheTruckWaitsOrPasses() throws Exception {
        Object c = parked(4);
        int y = num(c, "playerY");
        Enemy car = new Enemy(5, 128, y - 300, (RacingCanvas3) c);
        set(c, "enemy0", car);
        Thread.sleep(400);
        // A type 5 enemy moves straight down in steps of 5, keeping x 128.
        assertTrue(car.y > y - 300 && (car.y - (y - 300)) % 5 == 0);
        assertEquals(128, car.x);

        Enemy waiting = new Enemy(0, 160, y - 400, (RacingCanvas3) c);
        set(c, "truckState", 0);
        set(c, "enemy3", waiting);
        Thread.sleep(300);
        // While truckState is 0, a type 0 enemy in slot 3 stays at y-400.
        assertEquals(y - 400, waiting.y);

        Enemy truck = new Enemy(17, 160, y + 150, (RacingCanvas3) c);
        set(c, "truckState", 17);
        set(c, "enemy3", truck);
        waitFor("the truck to pass", () -> truck.y < y - 100, 2000);
        // The truck climbs in steps of 17, so its distance from y+150 is a multiple of 17.
        assertEquals(0, (y + 150 - truck.y) % 17);

        set(c, "enemy3", null);
        set(c, "enemy0", null);
        set(c, "playerY", y - 200);
        set(c, "spawnTimer", 30);
        // With the enemies cleared, playerY moved up 200 and spawnTimer at 30, a new enemy must
        // appear within 8 s.
        waitFor("a spawn", () -> get(c, "enemy0") != null || get(c, "enemy1") != null
            || get(c, "enemy2") != null || get(c, "enemy3") != null, 8000);
    }
}

/*
 * Runs one level of a lane-racing game on a 240x320 full-screen canvas: the player's car climbs
 * from the bottom of a 224x24576 pixel world toward y 100, while obstacle cars, a petrol can and a
 * repair kit appear ahead of it. A thread started by the constructor ticks about every 50 ms; each
 * tick updates the countdown, speed, fuel, clock and traffic, then repaints synchronously.
 * keyPressed, keyReleased, keyRepeated and the pointer handlers run on the event thread and write
 * the same fields (state, moveDirection, speed, playerX, the obstacle slots). The byte state picks
 * the mode: 4 loading delay, 0 racing, 2 paused, 1 after crossing y 100, 3 after the fuel runs
 * out, and paint draws the tile world through a camera translate, then the HUD and that mode's
 * overlay. Eight nullable Obstacle slots hold the traffic; run fills them, moveObstacles moves or
 * drops them and checkCollisions turns overlaps into crashes, refuels and repairs.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Being a FullCanvas, it owns the whole display including the soft-key area, so the code works
 * with one fixed 240x320 layout and treats any width other than 240 as landscape.
 */
public final class RacingCanvas extends FullCanvas implements Runnable {
    /**
     * Mode of the canvas: 4 shows the loading screen for 21 ticks, 0 races, 2 is paused, 1 follows
     * crossing y 100 and 3 follows running out of fuel. run, every input handler and paint branch
     * on it.
     */
    private byte state;
    private RacingMidlet midlet;
    /**
     * Fixed at 240x320 by the constructor; run, paint and the input handlers test getWidth()
     * against 240 directly to detect landscape instead of reading these.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The world view is 224x320, exactly the world's width, so it sits in the 240-wide screen with
     * an 8 px margin on each side.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Screen position of the view's top-left corner; paint translates by this minus the camera,
     * and pointerPressed subtracts it to turn a touch into view coordinates.
     */
    private int viewOffsetX;
    private int viewOffsetY;
    /**
     * World coordinates of the view's top-left corner, recomputed from the player position by
     * updateCamera on each racing tick.
     */
    private int cameraX;
    private int cameraY;

    // Map data
    private int worldWidth;
    /**
     * 24576 px is 768 tile rows of 32 px, that is 96 segments of 8 rows, one per segmentMap entry;
     * the 224 px width is 7 tile columns, one per tileMap column.
     */
    private int worldHeight;
    /**
     * Picks the tileMap layout (0, 1 or 2) for each 256 px band of the world, top band first: tile
     * row r uses entry r >> 3 and layout row r & 7. Example: y 24526 is tile row 766, so entry 95
     * and layout row 6.
     */
    private byte[] segmentMap = {
        0, 2, 0, 0, 1, 0, 0, 2,
        2, 2, 0, 0, 0, 1, 0, 0,
        0, 0, 0, 0, 1, 2, 0, 0,
        0, 2, 1, 0, 2, 1, 0, 0,
        0, 2, 0, 0, 1, 0, 0, 2,
        2, 2, 0, 0, 0, 1, 0, 0,
        0, 0, 0, 0, 1, 2, 0, 0,
        0, 2, 1, 0, 2, 1, 0, 0,
        0, 2, 0, 0, 1, 0, 0, 2,
        2, 2, 0, 0, 0, 1, 0, 0,
        0, 0, 0, 0, 1, 2, 0, 0,
        0, 2, 1, 0, 2, 1, 0, 0
    };
    /**
     * Player's top-left corner in world pixels. X moves only in 32 px steps between 32 and 160,
     * five lanes; Y starts near the bottom and shrinks as the car drives up, and the level ends
     * once it is 100 or less.
     */
    private int playerX;
    private int playerY;
    /**
     * The Graphics handed to the latest paint call; paint draws through it and releaseResources
     * drops it.
     */
    private Graphics graphics;
    /**
     * Three layouts of 8 rows by 7 columns of tile ids. An id selects a 32x32 cell of tileSheet,
     * which is 4 cells wide (column id & 3, row id >> 2). keyPressed reads the same ids to refuse
     * lane changes, and layout 1 holds the refused ids 7, 8, 9, 17, 18 in column 1 and 13, 14, 16
     * in column 5 on every row.
     */
    private short[][][] tileMap = {
        {
            {0, 3, 3, 3, 3, 2, 5},
            {1, 3, 3, 3, 3, 2, 5},
            {1, 3, 3, 3, 3, 2, 4},
            {1, 3, 3, 3, 3, 2, 5},
            {0, 3, 3, 3, 3, 2, 5},
            {1, 3, 3, 3, 3, 2, 5},
            {1, 3, 3, 3, 3, 2, 4},
            {1, 3, 3, 3, 3, 2, 5}
        },
        {
            {1,  7,  10, 10, 10, 13, 5},
            {1,  8,  11, 11, 11, 16, 5},
            {0,  9,  12, 12, 12, 14, 4},
            {15, 9,  12, 12, 12, 14, 15},
            {15, 9,  12, 12, 12, 14, 15},
            {15, 9,  12, 12, 12, 14, 15},
            {0,  17, 19, 19, 19, 16, 4},
            {1,  18, 20, 20, 20, 13, 5}
        },
        {
            {0, 3, 3, 3, 3, 2, 5},
            {1, 3, 3, 3, 3, 2, 5},
            {1, 3, 3, 3, 3, 2, 4},
            {1, 3, 3, 3, 3, 2, 5},
            {21, 22, 23, 23, 23, 25, 24},
            {26, 27, 28, 28, 28, 29, 26},
            {1, 3, 3, 3, 3, 2, 4},
            {1, 3, 3, 3, 3, 2, 5}
        }
    };

    // Resources
    private Image tileSheet;
    private Image playerImage;
    /**
     * One image per obstacle slot, index N-1 for obstacleN, loaded as 5, 7 or 8 images for levels
     * 1, 2 and 3, matching the slots the spawner can pick at that level.
     */
    private Image[] carImages;
    private Image fuelIcon;
    private Image toolIcon;
    private Image petrolImage;
    private Image repairImage;
    private Image redLight;
    private Image greenLight;
    private Image finishImage;
    private Image smokeImage;
    /**
     * The loop in run continues only while this still refers to the thread running it;
     * releaseResources sets it to null to end the loop.
     */
    Thread gameThread;

    // Gameplay variables
    private int moveDirection;
    /**
     * Pixels the player moves up per tick. It grows by acceleration in run, is halved or set to 5
     * by a crash, and falls while coasting or braking; crash push-back can leave it at -1 for one
     * tick before it is reset to 0.
     */
    private int speed;
    /**
     * Set by checkCollisions. While it is true, keyPressed and keyReleased return at once, run
     * pushes the player back by the remaining speed each tick and paint draws smoke; run clears it
     * when speed runs out.
     */
    private boolean crashed;
    /**
     * Eight nullable traffic slots, each holding at most one car. run fills slot N when random
     * type N-1 is drawn and the slot is empty; moveObstacles clears a slot once its car is more
     * than 150 px below the player.
     */
    private Obstacle obstacle1;
    private Obstacle obstacle2;
    private Obstacle obstacle3;
    private Obstacle obstacle4;
    private Obstacle obstacle5;
    private Obstacle obstacle6;
    private Obstacle obstacle7;
    private Obstacle obstacle8;
    /**
     * Ticks since the spawn timer was last reset; a new car is tried on every tick once it reaches
     * 30, about 1.5 s.
     */
    private int tickCounter;
    /**
     * Lane, 0 to 4, chosen by the previous spawn attempt.
     */
    private int lastLane;
    /**
     * Fuel consumed, from 0 (full) to 720 (empty). It rises by one per tick while speed is above
     * 1, and now and then while reversing; a petrol pickup takes 100 off, and reaching 720 ends
     * the race in state 3.
     */
    private int fuelUsed = 0;
    /**
     * Position of the single petrol can, meaningful only while petrolActive; x is always 66, 98 or
     * 130.
     */
    private int petrolX;
    private int petrolY;
    /**
     * Car condition, 50 when new: each crash takes 5 while at least 5 remain and a repair kit
     * restores 50, so it stays a multiple of 5 from 0 to 50. It adds toolHealth / 4 to the top
     * speed and sets the height of the HUD bar.
     */
    private int toolHealth = 50;
    private int repairX;
    private int repairY;
    /**
     * At most one petrol can and one repair kit are on the road at a time; these flags say whether
     * each currently is.
     */
    private boolean petrolActive;
    private boolean repairActive;
    /**
     * Flipped on every racing tick while any warning holds; paint reads it only to flash a red
     * frame round the repair bar when toolHealth is 0.
     */
    private boolean blinkFlag;
    /**
     * Cleared by checkCollisions when a car's top sits within 5 px of the player's bottom in the
     * same lane, which stops reversing in run; driving forward or changing lanes sets it again.
     */
    private boolean canMove = true;

    // Timer variables
    private boolean raceStarted = false;
    /**
     * Tick counter shared by two waits: the loading screen (state 4) ends after 21 ticks, and the
     * start lights run until 34 ticks start the race. Each wait resets it to 0 when it ends.
     */
    private byte countdown = 0;
    /**
     * Ticks spent above speed 5 since the last lane change; above 30 the spawner puts new cars in
     * the player's own lane instead of a random one.
     */
    private int straightTicks = 0;
    /**
     * Epoch second at which the race clock started, moved later by each pause so the shown time
     * leaves the pause out.
     */
    private long startTime;
    /**
     * Holds the epoch second the pause began; on resume keyPressed briefly reuses it for the pause
     * length.
     */
    private long pauseTime;
    private long elapsedSeconds;
    private int minutes;
    private int seconds;
    /**
     * Race time as MM:SS, rebuilt on each racing tick and drawn by paint; minutes wrap round at
     * 60.
     */
    private String timeText = "00:00";
    /**
     * Frame of the smoke strip, 37 px per frame; a crash resets it to 0 and paint advances it on
     * every frame drawn while crashed.
     */
    private byte smokeFrame;
    /**
     * Key code held down by a touch during a race; run replays keyPressed with it on every tick
     * until pointerReleased sets it back to 0.
     */
    private int heldKey = 0;

    // UI images
    private Image homeIcon;
    private Image messageBand;
    private Image pausedImage;
    private Image noFuelImage;
    private Image levelCompleteImage;
    private Button resumeButton;
    private Button playAgainButton;
    private Button menuButton;
    /**
     * Highlighted button on the pause and out-of-fuel screens: 0 for the upper button (resume or
     * play again), 1 for menu. UP or DOWN toggles it and FIRE acts on it.
     */
    private byte selectedButton;
    /**
     * Auto-drive flag: a lane change, the release of UP or DOWN, or the race start sets it, and
     * the car then gains 2 per tick up to 10 or 11 with no key held. Pressing UP or DOWN, or a
     * crash, clears it.
     */
    private boolean moving;
    private Image fuelLowImage;
    private Image toolLowImage;
    private Image speedLowImage;

    // State variables
    private int pressTimer;
    /**
     * pressTimer counts ticks since the last lane change or crash and stops at 50; idleTimer
     * counts ticks since UP was last pressed or the race began, and past 50 at a speed below 12 it
     * raises speedWarning.
     */
    private int idleTimer;
    /**
     * Recomputed on every tick by run and cleared early by an UP press; paint shows the slow-speed
     * banner only when neither the fuel nor the tool warning applies.
     */
    private boolean speedWarning;

    /**
     * Sets the fixed geometry, puts the player in the middle lane near the bottom, loads the
     * images and starts the game thread in state 4. A failed load is printed and swallowed; if
     * tileSheet stays null, paint and every input handler do nothing.
     */
    public RacingCanvas(RacingMidlet midlet) {
        this.midlet = midlet;
        worldHeight = 24576;
        worldWidth = 224;
        viewHeight = 320;
        viewWidth = 224;
        // x 96 is lane 2 of 0..4 (x = 32 + 32 x lane); y 24526 is 50 px above the bottom edge of
        // the world.
        playerX = 96;
        playerY = 24526;
        screenHeight = 320;
        screenWidth = 240;
        // Start on the loading screen; run switches to racing (state 0) after 21 ticks.
        state = 4;

        // (240 - 224) / 2 = 8 px left margin; the vertical offset is 0 because the view and the
        // screen are both 320 high.
        viewOffsetX = (screenWidth - viewWidth) >> 1;
        viewOffsetY = (screenHeight - viewHeight) >> 1;
        // Places the camera before the first paint, so the bottom of the world is shown from the
        // start.
        updateCamera();

        try {
            tileSheet = Image.createImage("/res/tile1.png");
            playerImage = Image.createImage("/res/player.png");
            messageBand = Image.createImage("/res/messageBand.png");
            levelCompleteImage = Image.createImage("/res/levelcomplete.png");
            pausedImage = Image.createImage("/res/gamePaused.png");
            // All three buttons share one column at x (240 - 95) / 2 = 72; resume and play again
            // sit at y 145, menu at y 195, and pointerPressed and paint pick the pair that matches
            // the state.
            resumeButton = new Button((screenWidth - 95) >> 1, (screenHeight >> 1) - 15, "/res/resume0.png", "/res/resume1.png");
            menuButton = new Button((screenWidth - 95) >> 1, (screenHeight >> 1) + 35, "/res/menu0.png", "/res/menu1.png");
            noFuelImage = Image.createImage("/res/noFuel.png");
            playAgainButton = new Button((screenWidth - 95) >> 1, (screenHeight >> 1) - 15, "/res/playAgain0.png", "/res/playAgain1.png");
            homeIcon = Image.createImage("/res/homeIcon0.png");
            fuelLowImage = Image.createImage("/res/fuelLow.png");
            toolLowImage = Image.createImage("/res/toolLow.png");
            speedLowImage = Image.createImage("/res/speedLow.png");

            // midlet.level decides how many car images to load: 5 for level 1, 7 for level 2, 8
            // for level 3. Any other level leaves carImages null.
            if (midlet.level == 1) {
                carImages = new Image[5];
                for (int i = 0; i < 5; i++) {
                    // Files 0.png up to N-1.png, in the same order as the obstacle slots.
                    carImages[i] = Image.createImage("/res/" + i + ".png");
                }
            } else if (midlet.level == 2) {
                carImages = new Image[7];
                for (int i = 0; i < 7; i++) {
                    carImages[i] = Image.createImage("/res/" + i + ".png");
                }
            } else if (midlet.level == 3) {
                carImages = new Image[8];
                for (int i = 0; i < 8; i++) {
                    carImages[i] = Image.createImage("/res/" + i + ".png");
                }
            }

            fuelIcon = Image.createImage("/res/fuel.png");
            toolIcon = Image.createImage("/res/repairindicator.png");
            petrolImage = Image.createImage("/res/petrol.png");
            repairImage = Image.createImage("/res/repair.png");
            redLight = Image.createImage("/res/red.png");
            greenLight = Image.createImage("/res/green.png");
            finishImage = Image.createImage("/res/finish.png");
            smokeImage = Image.createImage("/res/smoke.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thread starts last, after every field is set, because run reads them from its first
        // tick on.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Centres the camera on the player across and keeps the player two thirds of the way down the
     * view, clamped to the world edges. Since viewWidth equals worldWidth, every horizontal branch
     * yields cameraX 0.
     */
    private void updateCamera() {
        if (playerX < (viewWidth >> 1)) {
            cameraX = 0;
        } else if (playerX > worldWidth - (viewWidth >> 1)) {
            cameraX = worldWidth - viewWidth;
        } else {
            cameraX = playerX - (viewWidth >> 1);
        }

        // viewHeight * 2 / 3 is 213 and viewHeight / 3 is 106. Example: playerY 10000 gives
        // cameraY 9787; near the start, y above 24576 - 106 = 24470 clamps cameraY to 24256, so y
        // 24526 appears 270 px down the screen.
        if (playerY < (viewHeight * 2 / 3)) {
            cameraY = 0;
        } else if (playerY > worldHeight - viewHeight / 3) {
            cameraY = worldHeight - viewHeight;
        } else {
            cameraY = playerY - (viewHeight * 2 / 3);
        }
    }

    /**
     * Resumes the music only if the canvas returns in the middle of a race. hideNotify has already
     * turned a running race into state 2, so after a hide and show the race stays paused and
     * silent until the player resumes it.
     */
    protected final void showNotify() {
        if (state == 0) {
            midlet.playSound();
        }
    }

    /**
     * Records when the pause began, so resuming later subtracts the hidden time from the race
     * clock.
     */
    protected final void hideNotify() {
        if (state == 0) {
            state = 2;
            midlet.stopSound();
            pauseTime = System.currentTimeMillis() / 1000L;
        }
    }

    /**
     * Starts an InitThread on this canvas; run calls it when a race ends, both at the finish and
     * when the fuel runs out.
     */
    private void startInitThread() {
        new InitThread(this).start();
    }

    /**
     * Game loop, one tick per pass with a 50 ms sleep. Each tick checks orientation, updates the
     * input timers and the speed warning, then runs either a racing tick, the start countdown or
     * the state changes, and finally draws the frame before sleeping.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        // Compared by identity with the running thread, so setting gameThread to null or to
        // another thread ends the loop after the current tick.
        while (gameThread == currentThread) {
            // Any width other than 240 counts as landscape: a running race is paused just as in
            // hideNotify, and nothing else advances until the width is 240 again.
            if (getWidth() != 240) {
                if (state == 0) {
                    state = 2;
                    midlet.stopSound();
                    pauseTime = System.currentTimeMillis() / 1000L;
                }
            } else {
                // pressTimer stops at 50; acceleration, collision checks and the result-screen tap
                // delay all read it.
                pressTimer++;
                idleTimer++;
                if (pressTimer > 50) {
                    pressTimer = 50;
                }
                // More than 50 ticks without UP (about 2.5 s) while under speed 12 raises the
                // low-speed warning; any higher speed clears it on the same tick.
                if (idleTimer > 50 && speed < 12) {
                    speedWarning = true;
                } else {
                    speedWarning = false;
                }

                // The race runs while playerY is above 100; at 100 or less control drops to the
                // state-change branch below, which ends the level.
                if (playerY > 100 && state == 0) {
                    updateCamera();
                    if (raceStarted) {
                        // Collision checks wait until pressTimer passes 3, so they pause for the
                        // first ticks after a lane change or crash resets it; keyPressed runs its
                        // own check right after a lane change.
                        if (pressTimer > 3) {
                            checkCollisions();
                            if (crashed) {
                                // While a crash lasts, a speed that has fallen below 3 with no
                                // direction is raised to 3, and pressTimer restarts so the next
                                // check waits again. Example: a crash at 20 pushes back 10, 8, 6,
                                // 4, then the check on the fifth tick finds 2 and lifts it to 3.
                                if (moveDirection == 0 && speed < 3) {
                                    speed = 3;
                                }
                                pressTimer = 0;
                                moving = false;
                            } else if (moving) {
                                moveDirection = 1;
                            }
                        }

                        tickCounter++;
                        // A spawn is tried on every tick once tickCounter reaches 30, but only
                        // while playerY is above 320, so no new cars appear in the last stretch
                        // before y 100.
                        if (tickCounter >= 30 && playerY > 320) {
                            // Math.abs of nextInt() % n yields 0 to n-1, so the type range of 5, 7
                            // or 8 by level decides which slots can be used: level 1 never fills
                            // obstacle6 to obstacle8, and level 2 never fills obstacle8.
                            Random random = new Random();
                            int obsType;
                            if (midlet.level == 1) {
                                obsType = Math.abs(random.nextInt() % 5);
                            } else if (midlet.level == 2) {
                                obsType = Math.abs(random.nextInt() % 7);
                            } else {
                                obsType = Math.abs(random.nextInt() % 8);
                            }
                            // Stays 1 unless a spacing test rejects the new car. Only a rejection
                            // keeps tickCounter at 30 or more, so the next tick tries again; an
                            // occupied slot, or the extra conditions on obstacle6, leave it 1 and
                            // so restart the 30-tick wait without spawning anything.
                            int obs = 1;

                            switch (obsType) {
                                case 0:
                                    if (obstacle1 == null) {
                                        int lane;
                                        // After more than 30 fast ticks in one lane the new car
                                        // goes into the player's lane: lane = playerX / 32 - 1, so
                                        // x 96 gives lane 2 and spawn x (2 << 5) + 32 = 96, the
                                        // player's own x.
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 5);
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 5;
                                        }

                                        lastLane = lane;

                                        // The new car's top is playerY - 350, which in mid-race is
                                        // 137 px above the top of the screen. It is refused if a
                                        // car in the same lane has its top within 60 px of the new
                                        // top, or 55 px below its top lies within 60 px of it.
                                        // Example: playerY 5000 puts the new top at 4650;
                                        // obstacle2 in that lane at 4600 is 50 away, so obs
                                        // becomes 0.
                                        if (obstacle2 != null && (lane << 5) + 32 == obstacle2.posX) {
                                            if (Math.abs(playerY - 350 - obstacle2.posY) <= 60 || Math.abs(playerY - 350 - (obstacle2.posY + 55)) <= 60) {
                                                obs = 0;
                                            }
                                        }

                                        // Each existing car has its own window: 68 for obstacle3,
                                        // 112 for obstacle4, 93 for obstacle5, 94 for obstacle6,
                                        // 57 for obstacle7 and 87 for obstacle8; the 55 offset
                                        // belongs to the car being spawned and changes per case.
                                        if (obstacle3 != null && (lane << 5) + 32 == obstacle3.posX) {
                                            if (Math.abs(playerY - 350 - obstacle3.posY) <= 68 || Math.abs(playerY - 350 - (obstacle3.posY + 55)) <= 68) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle4 != null && (lane << 5) + 32 == obstacle4.posX) {
                                            if (Math.abs(playerY - 350 - obstacle4.posY) <= 112 || Math.abs(playerY - 350 - (obstacle4.posY + 55)) <= 112) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle5 != null && (lane << 5) + 32 == obstacle5.posX) {
                                            if (Math.abs(playerY - 350 - obstacle5.posY) <= 93 || Math.abs(playerY - 350 - (obstacle5.posY + 55)) <= 93) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle6 != null && (lane << 5) + 32 == obstacle6.posX) {
                                            if (Math.abs(playerY - 350 - obstacle6.posY) <= 94 || Math.abs(playerY - 350 - (obstacle6.posY + 55)) <= 94) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle7 != null && (lane << 5) + 32 == obstacle7.posX) {
                                            if (Math.abs(playerY - 350 - obstacle7.posY) <= 57 || Math.abs(playerY - 350 - (obstacle7.posY + 55)) <= 57) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle8 != null && (lane << 5) + 32 == obstacle8.posX) {
                                            if (Math.abs(playerY - 350 - obstacle8.posY) <= 87 || Math.abs(playerY - 350 - (obstacle8.posY + 55)) <= 87) {
                                                obs = 0;
                                            }
                                        }

                                        if (obs != 0) {
                                            // The x is the lane's left edge, 32 to 160, the same
                                            // values playerX takes, so same-lane tests elsewhere
                                            // compare x for equality.
                                            obstacle1 = new Obstacle(5, (lane << 5) + 32, playerY - 350);
                                        }
                                    }
                                    break;

                                case 1:
                                    // Same steps as case 0 for obstacle2, with 60 as the offset
                                    // below each existing car's top.
                                    if (obstacle2 == null) {
                                        int lane;
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 5);
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 5;
                                        }

                                        lastLane = lane;

                                        if (obstacle1 != null && (lane << 5) + 32 == obstacle1.posX) {
                                            if (Math.abs(playerY - 350 - obstacle1.posY) <= 55 || Math.abs(playerY - 350 - (obstacle1.posY + 60)) <= 55) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle3 != null && (lane << 5) + 32 == obstacle3.posX) {
                                            if (Math.abs(playerY - 350 - obstacle3.posY) <= 68 || Math.abs(playerY - 350 - (obstacle3.posY + 60)) <= 68) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle4 != null && (lane << 5) + 32 == obstacle4.posX) {
                                            if (Math.abs(playerY - 350 - obstacle4.posY) <= 112 || Math.abs(playerY - 350 - (obstacle4.posY + 60)) <= 112) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle5 != null && (lane << 5) + 32 == obstacle5.posX) {
                                            if (Math.abs(playerY - 350 - obstacle5.posY) <= 93 || Math.abs(playerY - 350 - (obstacle5.posY + 60)) <= 93) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle6 != null && (lane << 5) + 32 == obstacle6.posX) {
                                            if (Math.abs(playerY - 350 - obstacle6.posY) <= 94 || Math.abs(playerY - 350 - (obstacle6.posY + 60)) <= 94) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle7 != null && (lane << 5) + 32 == obstacle7.posX) {
                                            if (Math.abs(playerY - 350 - obstacle7.posY) <= 57 || Math.abs(playerY - 350 - (obstacle7.posY + 60)) <= 57) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle8 != null && (lane << 5) + 32 == obstacle8.posX) {
                                            if (Math.abs(playerY - 350 - obstacle8.posY) <= 87 || Math.abs(playerY - 350 - (obstacle8.posY + 60)) <= 87) {
                                                obs = 0;
                                            }
                                        }

                                        if (obs != 0) {
                                            obstacle2 = new Obstacle(5, (lane << 5) + 32, playerY - 350);
                                        }
                                    }
                                    break;

                                case 2:
                                    // Same steps for obstacle3, with an offset of 68.
                                    if (obstacle3 == null) {
                                        int lane;
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 5);
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 5;
                                        }

                                        lastLane = lane;

                                        if (obstacle1 != null && (lane << 5) + 32 == obstacle1.posX) {
                                            if (Math.abs(playerY - 350 - obstacle1.posY) <= 55 || Math.abs(playerY - 350 - (obstacle1.posY + 68)) <= 55) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle2 != null && (lane << 5) + 32 == obstacle2.posX) {
                                            if (Math.abs(playerY - 350 - obstacle2.posY) <= 60 || Math.abs(playerY - 350 - (obstacle2.posY + 68)) <= 60) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle4 != null && (lane << 5) + 32 == obstacle4.posX) {
                                            if (Math.abs(playerY - 350 - obstacle4.posY) <= 112 || Math.abs(playerY - 350 - (obstacle4.posY + 68)) <= 112) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle5 != null && (lane << 5) + 32 == obstacle5.posX) {
                                            if (Math.abs(playerY - 350 - obstacle5.posY) <= 93 || Math.abs(playerY - 350 - (obstacle5.posY + 68)) <= 93) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle6 != null && (lane << 5) + 32 == obstacle6.posX) {
                                            if (Math.abs(playerY - 350 - obstacle6.posY) <= 94 || Math.abs(playerY - 350 - (obstacle6.posY + 68)) <= 94) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle7 != null && (lane << 5) + 32 == obstacle7.posX) {
                                            if (Math.abs(playerY - 350 - obstacle7.posY) <= 57 || Math.abs(playerY - 350 - (obstacle7.posY + 68)) <= 57) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle8 != null && (lane << 5) + 32 == obstacle8.posX) {
                                            if (Math.abs(playerY - 350 - obstacle8.posY) <= 87 || Math.abs(playerY - 350 - (obstacle8.posY + 68)) <= 87) {
                                                obs = 0;
                                            }
                                        }

                                        if (obs != 0) {
                                            obstacle3 = new Obstacle(5, (lane << 5) + 32, playerY - 350);
                                        }
                                    }
                                    break;

                                case 3:
                                    // Same steps for obstacle4, with an offset of 112; this car is
                                    // placed 40 px further ahead, at playerY - 390.
                                    if (obstacle4 == null) {
                                        int lane;
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 5);
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 5;
                                        }

                                        lastLane = lane;

                                        if (obstacle1 != null && (lane << 5) + 32 == obstacle1.posX) {
                                            if (Math.abs(playerY - 350 - obstacle1.posY) <= 55 || Math.abs(playerY - 350 - (obstacle1.posY + 112)) <= 55) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle2 != null && (lane << 5) + 32 == obstacle2.posX) {
                                            if (Math.abs(playerY - 350 - obstacle2.posY) <= 60 || Math.abs(playerY - 350 - (obstacle2.posY + 112)) <= 60) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle3 != null && (lane << 5) + 32 == obstacle3.posX) {
                                            if (Math.abs(playerY - 350 - obstacle3.posY) <= 68 || Math.abs(playerY - 350 - (obstacle3.posY + 112)) <= 68) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle5 != null && (lane << 5) + 32 == obstacle5.posX) {
                                            if (Math.abs(playerY - 350 - obstacle5.posY) <= 93 || Math.abs(playerY - 350 - (obstacle5.posY + 112)) <= 93) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle6 != null && (lane << 5) + 32 == obstacle6.posX) {
                                            if (Math.abs(playerY - 350 - obstacle6.posY) <= 94 || Math.abs(playerY - 350 - (obstacle6.posY + 112)) <= 94) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle7 != null && (lane << 5) + 32 == obstacle7.posX) {
                                            if (Math.abs(playerY - 350 - obstacle7.posY) <= 57 || Math.abs(playerY - 350 - (obstacle7.posY + 112)) <= 57) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle8 != null && (lane << 5) + 32 == obstacle8.posX) {
                                            if (Math.abs(playerY - 350 - obstacle8.posY) <= 87 || Math.abs(playerY - 350 - (obstacle8.posY + 112)) <= 87) {
                                                obs = 0;
                                            }
                                        }

                                        if (obs != 0) {
                                            obstacle4 = new Obstacle(5, (lane << 5) + 32, playerY - 390);
                                        }
                                    }
                                    break;

                                case 4:
                                    // Same steps for obstacle5, with an offset of 93.
                                    if (obstacle5 == null) {
                                        int lane;
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 5);
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 5;
                                        }

                                        lastLane = lane;

                                        if (obstacle1 != null && (lane << 5) + 32 == obstacle1.posX) {
                                            if (Math.abs(playerY - 350 - obstacle1.posY) <= 55 || Math.abs(playerY - 350 - (obstacle1.posY + 93)) <= 55) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle2 != null && (lane << 5) + 32 == obstacle2.posX) {
                                            if (Math.abs(playerY - 350 - obstacle2.posY) <= 60 || Math.abs(playerY - 350 - (obstacle2.posY + 93)) <= 60) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle3 != null && (lane << 5) + 32 == obstacle3.posX) {
                                            if (Math.abs(playerY - 350 - obstacle3.posY) <= 68 || Math.abs(playerY - 350 - (obstacle3.posY + 93)) <= 68) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle4 != null && (lane << 5) + 32 == obstacle4.posX) {
                                            if (Math.abs(playerY - 350 - obstacle4.posY) <= 112 || Math.abs(playerY - 350 - (obstacle4.posY + 93)) <= 112) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle6 != null && (lane << 5) + 32 == obstacle6.posX) {
                                            if (Math.abs(playerY - 350 - obstacle6.posY) <= 94 || Math.abs(playerY - 350 - (obstacle6.posY + 93)) <= 94) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle7 != null && (lane << 5) + 32 == obstacle7.posX) {
                                            if (Math.abs(playerY - 350 - obstacle7.posY) <= 57 || Math.abs(playerY - 350 - (obstacle7.posY + 93)) <= 57) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle8 != null && (lane << 5) + 32 == obstacle8.posX) {
                                            if (Math.abs(playerY - 350 - obstacle8.posY) <= 87 || Math.abs(playerY - 350 - (obstacle8.posY + 93)) <= 87) {
                                                obs = 0;
                                            }
                                        }

                                        if (obs != 0) {
                                            obstacle5 = new Obstacle(5, (lane << 5) + 32, playerY - 350);
                                        }
                                    }
                                    break;

                                case 5:
                                    // obstacle6 is only placed while playerY is above 1000, only
                                    // in lanes 0 to 2, and is treated as 64 px wide by the other
                                    // code, so it covers two lanes.
                                    if (obstacle6 == null && playerY > 1000) {
                                        int lane;
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 3);
                                        }

                                        // The straight-line rule can yield lane 3 or 4; both
                                        // become 2, so the car's right edge is at most 96 + 64 =
                                        // 160.
                                        if (lane >= 3) {
                                            lane = 2;
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 3;
                                        }

                                        lastLane = lane;

                                        if (obstacle1 != null && (lane << 5) + 32 == obstacle1.posX) {
                                            if (Math.abs(playerY - 350 - obstacle1.posY) <= 55 || Math.abs(playerY - 350 - (obstacle1.posY + 94)) <= 55) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle2 != null && (lane << 5) + 32 == obstacle2.posX) {
                                            if (Math.abs(playerY - 350 - obstacle2.posY) <= 60 || Math.abs(playerY - 350 - (obstacle2.posY + 94)) <= 60) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle3 != null && (lane << 5) + 32 == obstacle3.posX) {
                                            if (Math.abs(playerY - 350 - obstacle3.posY) <= 68 || Math.abs(playerY - 350 - (obstacle3.posY + 94)) <= 68) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle4 != null && (lane << 5) + 32 == obstacle4.posX) {
                                            if (Math.abs(playerY - 350 - obstacle4.posY) <= 112 || Math.abs(playerY - 350 - (obstacle4.posY + 94)) <= 112) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle5 != null && (lane << 5) + 32 == obstacle5.posX) {
                                            if (Math.abs(playerY - 350 - obstacle5.posY) <= 93 || Math.abs(playerY - 350 - (obstacle5.posY + 94)) <= 93) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle7 != null && (lane << 5) + 32 == obstacle7.posX) {
                                            if (Math.abs(playerY - 350 - obstacle7.posY) <= 57 || Math.abs(playerY - 350 - (obstacle7.posY + 94)) <= 57) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle8 != null && (lane << 5) + 32 == obstacle8.posX) {
                                            if (Math.abs(playerY - 350 - obstacle8.posY) <= 87 || Math.abs(playerY - 350 - (obstacle8.posY + 94)) <= 87) {
                                                obs = 0;
                                            }
                                        }

                                        // Also skipped where segmentMap, indexed by (playerY + 64
                                        // - 350) / 254 - 1, holds layout 1. Example: playerY 5000
                                        // gives 4714 / 254 - 1 = 17, and segmentMap[17] is 0, so
                                        // the car is placed.
                                        if (obs != 0 && segmentMap[(playerY + 64 - 350) / 254 - 1] != 1) {
                                            obstacle6 = new Obstacle(0, (lane << 5) + 32, playerY - 350);
                                        }
                                    }
                                    break;

                                case 6:
                                    // Same steps for obstacle7, with an offset of 57.
                                    if (obstacle7 == null) {
                                        int lane;
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 5);
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 5;
                                        }

                                        lastLane = lane;

                                        if (obstacle1 != null && (lane << 5) + 32 == obstacle1.posX) {
                                            if (Math.abs(playerY - 350 - obstacle1.posY) <= 55 || Math.abs(playerY - 350 - (obstacle1.posY + 57)) <= 55) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle2 != null && (lane << 5) + 32 == obstacle2.posX) {
                                            if (Math.abs(playerY - 350 - obstacle2.posY) <= 60 || Math.abs(playerY - 350 - (obstacle2.posY + 57)) <= 60) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle3 != null && (lane << 5) + 32 == obstacle3.posX) {
                                            if (Math.abs(playerY - 350 - obstacle3.posY) <= 68 || Math.abs(playerY - 350 - (obstacle3.posY + 57)) <= 68) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle4 != null && (lane << 5) + 32 == obstacle4.posX) {
                                            if (Math.abs(playerY - 350 - obstacle4.posY) <= 112 || Math.abs(playerY - 350 - (obstacle4.posY + 57)) <= 112) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle5 != null && (lane << 5) + 32 == obstacle5.posX) {
                                            if (Math.abs(playerY - 350 - obstacle5.posY) <= 93 || Math.abs(playerY - 350 - (obstacle5.posY + 57)) <= 93) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle6 != null && (lane << 5) + 32 == obstacle6.posX) {
                                            if (Math.abs(playerY - 350 - obstacle6.posY) <= 94 || Math.abs(playerY - 350 - (obstacle6.posY + 57)) <= 94) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle8 != null && (lane << 5) + 32 == obstacle8.posX) {
                                            if (Math.abs(playerY - 350 - obstacle8.posY) <= 87 || Math.abs(playerY - 350 - (obstacle8.posY + 57)) <= 87) {
                                                obs = 0;
                                            }
                                        }

                                        if (obs != 0) {
                                            obstacle7 = new Obstacle(5, (lane << 5) + 32, playerY - 350);
                                        }
                                    }
                                    break;

                                case 7:
                                    // Same steps for obstacle8, with an offset of 87; this car is
                                    // placed 20 px nearer, at playerY - 330.
                                    if (obstacle8 == null) {
                                        int lane;
                                        if (straightTicks > 30) {
                                            lane = playerX / 32 - 1;
                                        } else {
                                            lane = Math.abs(random.nextInt() % 5);
                                        }

                                        if (lane == lastLane) {
                                            lane = lane % 5;
                                        }

                                        lastLane = lane;

                                        if (obstacle1 != null && (lane << 5) + 32 == obstacle1.posX) {
                                            if (Math.abs(playerY - 350 - obstacle1.posY) <= 55 || Math.abs(playerY - 350 - (obstacle1.posY + 87)) <= 55) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle2 != null && (lane << 5) + 32 == obstacle2.posX) {
                                            if (Math.abs(playerY - 350 - obstacle2.posY) <= 60 || Math.abs(playerY - 350 - (obstacle2.posY + 87)) <= 60) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle3 != null && (lane << 5) + 32 == obstacle3.posX) {
                                            if (Math.abs(playerY - 350 - obstacle3.posY) <= 68 || Math.abs(playerY - 350 - (obstacle3.posY + 87)) <= 68) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle4 != null && (lane << 5) + 32 == obstacle4.posX) {
                                            if (Math.abs(playerY - 350 - obstacle4.posY) <= 112 || Math.abs(playerY - 350 - (obstacle4.posY + 87)) <= 112) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle5 != null && (lane << 5) + 32 == obstacle5.posX) {
                                            if (Math.abs(playerY - 350 - obstacle5.posY) <= 93 || Math.abs(playerY - 350 - (obstacle5.posY + 87)) <= 93) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle6 != null && (lane << 5) + 32 == obstacle6.posX) {
                                            if (Math.abs(playerY - 350 - obstacle6.posY) <= 94 || Math.abs(playerY - 350 - (obstacle6.posY + 87)) <= 94) {
                                                obs = 0;
                                            }
                                        }

                                        if (obstacle7 != null && (lane << 5) + 32 == obstacle7.posX) {
                                            if (Math.abs(playerY - 350 - obstacle7.posY) <= 57 || Math.abs(playerY - 350 - (obstacle7.posY + 87)) <= 57) {
                                                obs = 0;
                                            }
                                        }

                                        if (obs != 0) {
                                            obstacle8 = new Obstacle(5, (lane << 5) + 32, playerY - 330);
                                        }
                                    }
                                    break;
                            }

                            // Restarts the 30-tick wait unless the spacing tests refused the car.
                            if (obs != 0) {
                                tickCounter = 0;
                            }
                        }

                        // Petrol appears whenever fuelUsed is a multiple of 200 (0, 200, 400, 600)
                        // with no can out and playerY above 300, and again at exactly 700; since
                        // fuelUsed is 0 at the start, a can is placed as soon as the race begins.
                        // It goes 320 px ahead at x 66, 98 or 130.
                        if ((playerY > 300 && fuelUsed % 200 == 0 && !petrolActive) || (fuelUsed == 700 && !petrolActive)) {
                            petrolActive = true;
                            Random random = new Random();
                            petrolX = 66 + (Math.abs(random.nextInt() % 3) << 5);
                            petrolY = playerY - 320;

                            // A repair kit is placed only together with a petrol can and only when
                            // none is out, 600 px ahead, so repairs never come more often than
                            // petrol.
                            if (!repairActive) {
                                repairActive = true;
                                repairX = 66 + (Math.abs(random.nextInt() % 3) << 5);
                                repairY = playerY - 600;
                            }
                        }

                        // Pickups more than 150 px below the player have been passed; dropping
                        // them lets the next spawn use the slot.
                        if (petrolY - playerY > 150 && petrolActive) {
                            petrolActive = false;
                        }
                        if (repairY - playerY > 150 && repairActive) {
                            repairActive = false;
                        }

                        // Traffic moves before the held-key replay and before the player's own
                        // move in this tick.
                        moveObstacles();
                        // A touch gives no key repeats, so a held touch is replayed as a fresh key
                        // press on every tick.
                        if (heldKey != 0) {
                            keyPressed(heldKey);
                        }

                        // Nothing moves while there is neither a direction nor speed left.
                        if (moveDirection != 0 || speed != 0) {
                            switch (moveDirection) {
                                // Direction 2 (DOWN) brakes while speed remains and reverses 4 px
                                // per tick once the car is standing.
                                case 2:
                                    try {
                                        if (speed == 0) {
                                            // Reversing needs canMove, so a car sitting right
                                            // behind blocks it, and stays below y 24476
                                            // (worldHeight - 100), at most 24479 after the step.
                                            if (canMove) {
                                                if (playerY < worldHeight - 100) {
                                                    // From level 2 reversing is also refused when
                                                    // obstacle6 has its top within 10 px of playerY + 51
                                                    // and the player is in either of its two lanes, x
                                                    // equal to its x or its x + 32.
                                                    if (midlet.level < 2 ||
                                                        (obstacle6 != null && Math.abs((playerY + 51) - obstacle6.posY) > 10) ||
                                                        (obstacle6 != null && playerX != obstacle6.posX && playerX != obstacle6.posX + 32) ||
                                                        obstacle6 == null) {
                                                        playerY += 4;
                                                    }
                                                    // With 4 px steps, playerY hits a multiple of 5 once
                                                    // in every 5 steps, so reversing burns one fuel unit
                                                    // every fifth tick.
                                                    if (playerY % 5 == 0) {
                                                        fuelUsed = fuelUsed + 1;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Braking still carries the car forward by the current
                                            // speed, then removes 2. Example: speed 7 moves 7, 5,
                                            // 3 and 1 px over four ticks and ends at 0.
                                            playerY -= speed;
                                            if (speed > 2) {
                                                speed -= 2;
                                            } else {
                                                speed = 0;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    break;

                                // Directions 1, 3 and 4 all drive forward; 3 and 4 come only from
                                // keyRepeated, and checkCollisions turns them back into 0.
                                case 1:
                                case 3:
                                case 4:
                                    // Auto-drive adds 2 per tick while below 10, so it settles at
                                    // 10 or 11 depending on whether the speed was even or odd.
                                    if (moving) {
                                        if (speed < 10) {
                                            speed += 2;
                                        }
                                    } else if (moveDirection != 0 && (pressTimer & 1) == 0) {
                                        if (fuelUsed >= 720 || toolHealth == 0) {
                                            if (speed < 14) {
                                                speed++;
                                            }
                                        } else if (speed < 14 + (toolHealth >> 1 >> 1)) {
                                            speed++;
                                        }
                                    }

                                    // Forward motion stops at y 100 or less, where the level ends;
                                    // a crashed car is moved by the push-back below instead.
                                    // Driving forward also allows reversing again.
                                    if (!crashed && playerY > 100) {
                                        playerY -= speed;
                                        canMove = true;
                                    }
                                    break;
                            }

                            // A crash pushes the car back down by the remaining speed and takes 2
                            // off per tick. Example: a crash at speed 10 sets 5, giving push-backs
                            // of 5, 3 and 1; speed is then -1 and the next tick sets 0 and clears
                            // crashed.
                            if (crashed) {
                                if (speed > 0) {
                                    if (playerY > 100) {
                                        playerY += speed;
                                    }
                                    speed -= 2;
                                } else {
                                    speed = 0;
                                    crashed = false;
                                    smokeFrame = 0;
                                }
                            } else if (moveDirection == 0 && speed > 0) {
                                if (speed != 34) {
                                    speed--;
                                }
                                if (playerY > 100) {
                                    playerY -= speed;
                                }
                            }
                        }

                        // Only ticks above speed 5 count toward putting new cars in the player's
                        // lane.
                        if (speed > 5) {
                            straightTicks++;
                        }

                        // Any warning keeps blinkFlag flipping: fuelUsed 600 or more, the
                        // slow-speed warning, or toolHealth 20 or less, which the tool tests cover
                        // in full because toolHealth is always a multiple of 5.
                        if (fuelUsed >= 600 || (toolHealth >= 10 && toolHealth <= 20) || toolHealth <= 5 || toolHealth == 0 || speedWarning) {
                            blinkFlag = !blinkFlag;
                        }

                        // One unit per tick while faster than 1, so a full tank lasts 720 moving
                        // ticks, about 36 s, before any pickups.
                        if (fuelUsed < 720 && speed > 1) {
                            fuelUsed++;
                        }

                        // In one tick either reversing or driving adds fuel, never both, so
                        // fuelUsed climbs by at most one and lands exactly on 720, which ends the
                        // race on the out-of-fuel screen.
                        if (fuelUsed == 720) {
                            startInitThread();
                            state = 3;
                            midlet.stopSound();
                            midlet.vibrate();
                        }

                        // Whole seconds since startTime. Example: 125 s gives minutes 2 and
                        // seconds 5, formatted as 02:05.
                        elapsedSeconds = System.currentTimeMillis() / 1000L - startTime;
                        seconds = (int) (elapsedSeconds % 60L);
                        minutes = (int) (elapsedSeconds / 60L) % 60;
                        timeText = "";
                        timeText = timeText + (minutes == 0 ? "00:" : (minutes < 10 ? "0" + minutes + ":" : String.valueOf(minutes) + ":"));
                        timeText = timeText + (seconds == 0 ? "00" : (seconds < 10 ? "0" + seconds : String.valueOf(seconds)));
                    } else {
                        // Before the start the lights run for 34 ticks, about 1.7 s.
                        countdown++;
                        if (countdown >= 34) {
                            // At the start the car is put in auto-drive, so it pulls away without
                            // a key, and the clock begins.
                            raceStarted = true;
                            idleTimer = 0;
                            moving = true;
                            countdown = 0;
                            startTime = System.currentTimeMillis() / 1000L;
                        }
                    }
                } else if (state != 2) {
                    // The loading screen waits 21 ticks. Levels 1 to 3 then start racing; after
                    // level 3 is accepted midlet.level is 4, and the canvas releases everything
                    // and hands over to midlet.showCanvas2.
                    if (state == 4) {
                        countdown++;
                        if (countdown > 20) {
                            if (midlet.level < 4) {
                                countdown = 0;
                                state = 0;
                                midlet.playSound();
                            } else {
                                releaseResources();
                                midlet.stopSound();
                                midlet.showCanvas2();
                            }
                        }
                    } else if (state != 3) {
                        // The state == 0 test makes these steps happen once per finish: pressTimer
                        // restarts for the tap delay in pointerReleased and the InitThread starts.
                        // Later ticks in state 1 only repeat state = 1 and stopSound.
                        if (state == 0) {
                            pressTimer = 0;
                            startInitThread();
                        }
                        state = 1;
                        midlet.stopSound();
                    }
                }
            }

            // serviceRepaints waits until paint has run, so each frame shows this tick's values
            // before the sleep.
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drags are ignored; steering uses only press and release.
     */
    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Turns touches into key actions. In a race the bottom-right 44 px square pauses, and
     * elsewhere the touched side of the car picks the direction; in states 2 and 3 it only marks
     * the touched button, leaving the action to pointerReleased.
     */
    protected final void pointerPressed(int x, int y) {
        if (getWidth() == 240 && tileSheet != null) {
            switch (state) {
                case 0:
                    // -7 is a soft-key code, which keyPressed treats as pause.
                    if (x > screenWidth - 44 && y > screenHeight - 44) {
                        keyPressed(-7);
                    } else {
                        // Shifting by the view offset and then the camera gives world coordinates
                        // that compare directly with playerX and playerY.
                        int relativeX = x - viewOffsetX;
                        int relativeY = y - viewOffsetY;
                        // More than 10 px above the car's top accelerates and more than 60 px
                        // below it brakes, both held through heldKey until release; otherwise a
                        // touch left of the car's x or right of x + 42 changes lane once.
                        if (cameraY + relativeY < playerY - 10) {
                            heldKey = this.getKeyCode(UP);
                            keyPressed(this.getKeyCode(UP));
                            moveDirection = 1;
                        } else if (cameraY + relativeY > playerY + 60) {
                            heldKey = this.getKeyCode(DOWN);
                            keyPressed(this.getKeyCode(DOWN));
                            moveDirection = 2;
                        } else if (cameraX + relativeX < playerX) {
                            keyPressed(this.getKeyCode(LEFT));
                        } else if (cameraX + relativeX > playerX + 42) {
                            keyPressed(this.getKeyCode(RIGHT));
                        }
                    }
                    break;

                case 2:
                    // releaseResources nulls the buttons, so a late touch after leaving the game
                    // does nothing here.
                    if (menuButton != null) {
                        if (resumeButton.press(x, y)) {
                            selectedButton = 0;
                        } else if (menuButton.press(x, y)) {
                            selectedButton = 1;
                        }
                    }
                    break;

                case 3:
                    if (playAgainButton.press(x, y)) {
                        selectedButton = 0;
                    } else if (menuButton.press(x, y)) {
                        selectedButton = 1;
                    }
                    break;
            }
        }
    }

    /**
     * Ends touch-held driving, and confirms the menu button under the finger. Confirming goes
     * through KEY_NUM5, so it acts only where getGameAction maps key 5 to FIRE.
     */
    protected final void pointerReleased(int x, int y) {
        if (getWidth() == 240 && tileSheet != null) {
            switch (state) {
                case 0:
                    // Lifting the finger ends a held UP or DOWN through keyReleased, which hands
                    // over to auto-drive.
                    if (heldKey != 0) {
                        keyReleased(heldKey);
                    }
                    heldKey = 0;
                    break;

                case 1:
                    // pressTimer restarts when a race finishes, so a release within the first 16
                    // ticks (about 0.8 s) does not accept the result.
                    if (pressTimer > 15) {
                        keyPressed(KEY_NUM5);
                    }
                    break;

                case 2:
                    if (menuButton != null) {
                        // Confirming through keyPressed with KEY_NUM5 sends touch and keys down
                        // one code path for resume and menu.
                        if (resumeButton.release(x, y)) {
                            selectedButton = 0;
                            keyPressed(KEY_NUM5);
                        } else if (menuButton.release(x, y)) {
                            selectedButton = 1;
                            keyPressed(KEY_NUM5);
                        }
                    }
                    break;

                case 3:
                    if (playAgainButton.release(x, y)) {
                        selectedButton = 0;
                        keyPressed(KEY_NUM5);
                    } else if (menuButton.release(x, y)) {
                        selectedButton = 1;
                        keyPressed(KEY_NUM5);
                    }
                    break;
            }
        }
    }

    /**
     * Key input for all states. -6 and -7 are the FullCanvas soft keys and -5 the select key.
     */
    public final void keyPressed(int keyCode) {
        if (getWidth() == 240 && tileSheet != null) {
            if (state == 0) {
                // Input is ignored until run clears crashed at the end of the push-back.
                if (crashed) {
                    return;
                }

                    // Both soft keys, * and # pause; all other keys are handled by their game
                    // action.
                    if (keyCode != -6 && keyCode != KEY_STAR && keyCode != -7 && keyCode != KEY_POUND) {
                        switch (this.getGameAction(keyCode)) {
                            case UP:
                                // UP switches from auto-drive to manual acceleration and restarts
                                // the idle count behind the low-speed warning.
                                moving = false;
                                moveDirection = 1;
                                if (speedWarning) {
                                    speedWarning = false;
                                }
                                idleTimer = 0;
                                break;

                            case LEFT:
                                // playerX > 32 keeps the car in lanes 0 to 4. The tile tests use
                                // tile row (playerY + 15) / 32: the move is refused if the target
                                // column holds 7, 8, 9, 17 or 18, or the current column holds 13,
                                // 14 or 16. Example: layout 1 has such ids in column 1 on all
                                // rows, so from x 64 the step to x 32 is refused.
                                if (playerX > 32) {
                                    if (tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX - 32) / 32] != 18 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX - 32) / 32] != 17 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX - 32) / 32] != 9 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX - 32) / 32] != 8 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX - 32) / 32] != 7 &&
                                        tileMap[segmentMap[((playerY + 15) / 32) / 8]][(playerY + 15) / 32 % 8][(playerX - 7 + 15) / 32] != 13 &&
                                        tileMap[segmentMap[((playerY + 15) / 32) / 8]][(playerY + 15) / 32 % 8][(playerX - 7 + 32) / 32] != 14 &&
                                        tileMap[segmentMap[((playerY + 15) / 32) / 8]][(playerY + 15) / 32 % 8][(playerX - 7 + 32) / 32] != 16) {

                                        // The step is taken first and undone by 32 px if the new
                                        // position overlaps a car, each slot tested with its own
                                        // vertical span: 55, 55, 68, 112 and 93 for slots 1 to 5.
                                        playerX = playerX - 32;
                                        moving = true;
                                        moveDirection = 1;
                                        pressTimer = 0;
                                        straightTicks = 0;

                                        if (obstacle1 != null && obstacle1.posX + 32 > playerX && obstacle1.posX < playerX + 38 &&
                                            obstacle1.posY + 55 >= playerY && obstacle1.posY - 55 < playerY) {
                                            playerX = playerX + 32;
                                        }

                                        if (obstacle2 != null && obstacle2.posX + 32 > playerX && obstacle2.posX < playerX + 38 &&
                                            obstacle2.posY + 55 >= playerY && obstacle2.posY - 55 < playerY) {
                                            playerX = playerX + 32;
                                        }

                                        if (obstacle3 != null && obstacle3.posX + 32 > playerX && obstacle3.posX < playerX + 38 &&
                                            obstacle3.posY + 68 >= playerY && obstacle3.posY - 68 < playerY) {
                                            playerX = playerX + 32;
                                        }

                                        if (obstacle4 != null && obstacle4.posX + 32 > playerX && obstacle4.posX < playerX + 38 &&
                                            obstacle4.posY + 112 >= playerY && obstacle4.posY - 112 < playerY) {
                                            playerX = playerX + 32;
                                        }

                                        if (obstacle5 != null && obstacle5.posX + 32 > playerX && obstacle5.posX < playerX + 38 &&
                                            obstacle5.posY + 93 >= playerY && obstacle5.posY - 93 < playerY) {
                                            playerX = playerX + 32;
                                        }

                                        // Slots 6 to 8 are tested only from level 2, and obstacle6
                                        // with a 64 px width.
                                        if (midlet.level >= 2) {
                                            if (obstacle6 != null && obstacle6.posX + 64 > playerX && obstacle6.posX < playerX + 64 &&
                                                obstacle6.posY + 56 >= playerY && obstacle6.posY - 56 < playerY) {
                                                playerX = playerX + 32;
                                            }

                                            if (obstacle7 != null && obstacle7.posX + 32 > playerX && obstacle7.posX < playerX + 32 &&
                                                obstacle7.posY + 57 >= playerY && obstacle7.posY - 57 < playerY) {
                                                playerX = playerX + 32;
                                            }

                                            if (obstacle8 != null && obstacle8.posX + 32 > playerX && obstacle8.posX < playerX + 32 &&
                                                obstacle8.posY + 55 >= playerY && obstacle8.posY - 55 < playerY) {
                                                playerX = playerX + 32;
                                            }
                                        }

                                        // Checked here at once because pressTimer was just reset,
                                        // and run skips its own checks until pressTimer passes 3.
                                        checkCollisions();
                                        canMove = true;
                                    }
                                }
                                break;

                            case RIGHT:
                                // playerX < 160 keeps the car in lanes 0 to 4. The mirror of LEFT:
                                // refused if the target column holds 13, 14 or 16, or the current
                                // column holds 7, 8, 9, 17 or 18. Example: layout 1 has 13, 16 or
                                // 14 in column 5 on all rows, so from x 128 the step to x 160 is
                                // refused.
                                if (playerX < 160) {
                                    if (tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 32) / 32] != 13 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 32) / 32] != 14 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 32) / 32] != 16 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 15) / 32] != 18 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 15) / 32] != 17 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 15) / 32] != 9 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 15) / 32] != 8 &&
                                        tileMap[segmentMap[(playerY + 15) / 32 / 8]][(playerY + 15) / 32 % 8][(playerX + 15) / 32] != 7) {

                                        // As for LEFT, the step is taken and then undone if the
                                        // new position overlaps a car.
                                        playerX = playerX + 32;
                                        moving = true;
                                        moveDirection = 1;
                                        pressTimer = 0;
                                        straightTicks = 0;

                                        if (obstacle1 != null && obstacle1.posX < playerX + 32 && obstacle1.posX + 38 > playerX &&
                                            obstacle1.posY + 55 >= playerY && obstacle1.posY - 55 < playerY) {
                                            playerX = playerX - 32;
                                        }

                                        if (obstacle2 != null && obstacle2.posX < playerX + 32 && obstacle2.posX + 38 > playerX &&
                                            obstacle2.posY + 55 >= playerY && obstacle2.posY - 55 < playerY) {
                                            playerX = playerX - 32;
                                        }

                                        if (obstacle3 != null && obstacle3.posX < playerX + 32 && obstacle3.posX + 38 > playerX &&
                                            obstacle3.posY + 68 >= playerY && obstacle3.posY - 68 < playerY) {
                                            playerX = playerX - 32;
                                        }

                                        if (obstacle4 != null && obstacle4.posX < playerX + 32 && obstacle4.posX + 38 > playerX &&
                                            obstacle4.posY + 112 >= playerY && obstacle4.posY - 112 < playerY) {
                                            playerX = playerX - 32;
                                        }

                                        if (obstacle5 != null && obstacle5.posX < playerX + 32 && obstacle5.posX + 38 > playerX &&
                                            obstacle5.posY + 93 >= playerY && obstacle5.posY - 93 < playerY) {
                                            playerX = playerX - 32;
                                        }

                                        if (midlet.level >= 2) {
                                            if (obstacle6 != null && obstacle6.posX < playerX + 32 && obstacle6.posX + 38 > playerX &&
                                                obstacle6.posY + 56 >= playerY && obstacle6.posY - 56 < playerY) {
                                                playerX = playerX - 32;
                                            }

                                            if (obstacle7 != null && obstacle7.posX < playerX + 32 && obstacle7.posX + 38 > playerX &&
                                                obstacle7.posY + 56 >= playerY && obstacle7.posY - 56 < playerY) {
                                                playerX = playerX - 32;
                                            }

                                            if (obstacle8 != null && obstacle8.posX < playerX + 32 && obstacle8.posX + 38 > playerX &&
                                                obstacle8.posY + 55 >= playerY && obstacle8.posY - 55 < playerY) {
                                                playerX = playerX - 32;
                                            }
                                        }

                                        checkCollisions();
                                        canMove = true;
                                    }
                                }
                                break;

                            case DOWN:
                                // DOWN hands control back from auto-drive and brakes, or reverses
                                // once the car stands.
                                moving = false;
                                moveDirection = 2;
                                break;
                        }
                    } else {
                        // Stores when the pause began, in epoch seconds; resuming in state 2 turns
                        // it into the pause length.
                        state = 2;
                        midlet.stopSound();
                        pauseTime = System.currentTimeMillis() / 1000L;
                    }
            } else if (state == 1) {
                // FIRE or * accepts the result and moves on to the next level, up to level 4.
                if (this.getGameAction(keyCode) == FIRE || keyCode == KEY_STAR) {
                    if (midlet.level < 4) {
                        midlet.level++;
                        midlet.setLevel();
                        // Adds 5000 minus 10 per second of race time (a minute counts 600).
                        // Example: 02:05 adds 5000 - (50 + 1200) = 3750; a race over 8:20 lowers
                        // the score.
                        midlet.score += 5000 - (seconds * 10 + minutes * 600);
                        midlet.setScore();

                        try {
                            timeText = "";
                            // Puts the player back at the start of the track and clears pickups,
                            // fuel, damage, speed and all eight slots for the next level.
                            worldHeight = 24576;
                            worldWidth = 224;
                            playerX = 96;
                            playerY = 24526;

                            if (midlet.level == 2) {
                                // The larger array gives obstacle6 to obstacle8 images at the
                                // level where the spawner can first pick them.
                                carImages = null;
                                carImages = new Image[7];
                                for (int i = 0; i < 7; i++) {
                                    carImages[i] = Image.createImage("/res/" + i + ".png");
                                }
                            } else if (midlet.level == 3) {
                                carImages = null;
                                carImages = new Image[8];
                                for (int i = 0; i < 8; i++) {
                                    carImages[i] = Image.createImage("/res/" + i + ".png");
                                }
                            }

                            raceStarted = false;
                            petrolActive = false;
                            repairActive = false;
                            toolHealth = 50;
                            fuelUsed = 0;
                            speed = 0;
                            tickCounter = 0;
                            obstacle1 = null;
                            obstacle2 = null;
                            obstacle3 = null;
                            obstacle4 = null;
                            obstacle5 = null;
                            obstacle6 = null;
                            obstacle7 = null;
                            obstacle8 = null;
                        } catch (Exception e) {
                        }

                        // The loading screen runs for 21 ticks, then run starts the next race.
                        state = 4;
                        countdown = 0;
                    }
                }
            } else if (state == 2) {
                // Keys other than FIRE, select (-5) or * only move the highlight, and only UP or
                // DOWN do that; a confirming key resumes or leaves for the menu.
                if (this.getGameAction(keyCode) != FIRE && keyCode != -5 && keyCode != KEY_STAR) {
                    if (this.getGameAction(keyCode) == UP || this.getGameAction(keyCode) == DOWN) {
                        if (selectedButton == 0) {
                            selectedButton = 1;
                        } else {
                            selectedButton = 0;
                        }
                    }
                } else if (selectedButton == 0) {
                    // Example: paused at second 1000 and resumed at 1030 gives a 30 s pause;
                    // startTime moves 30 s later, so the clock continues where it stopped.
                    pauseTime = System.currentTimeMillis() / 1000L - pauseTime;
                    startTime += pauseTime;
                    state = 0;
                    midlet.playSound();
                } else {
                    // Leaving for the menu frees the images and ends the game loop before the
                    // midlet switches screens.
                    releaseResources();
                    midlet.stopSound();
                    midlet.showMenu();
                }
            } else if (state == 3) {
                // Same selection rules as the pause menu, with play again as the upper button.
                if (this.getGameAction(keyCode) != FIRE && keyCode != -5 && keyCode != KEY_STAR) {
                    if (this.getGameAction(keyCode) == UP || this.getGameAction(keyCode) == DOWN) {
                        if (selectedButton == 0) {
                            selectedButton = 1;
                        } else {
                            selectedButton = 0;
                        }
                    }
                } else if (selectedButton == 0) {
                    // Play again restarts the same level straight in state 0 with the start
                    // lights, skipping the loading screen; startTime is set again when the lights
                    // finish.
                    timeText = "";
                    startTime = System.currentTimeMillis() / 1000L;
                    worldHeight = 24576;
                    worldWidth = 224;
                    playerX = 96;
                    playerY = 24526;
                    raceStarted = false;
                    canMove = true;
                    toolHealth = 50;
                    fuelUsed = 0;
                    speed = 0;
                    tickCounter = 0;
                    obstacle1 = null;
                    obstacle2 = null;
                    obstacle3 = null;
                    obstacle4 = null;
                    obstacle5 = null;
                    obstacle6 = null;
                    obstacle7 = null;
                    obstacle8 = null;
                    state = 0;
                    midlet.playSound();
                    petrolActive = false;
                    repairActive = false;
                } else {
                    releaseResources();
                    midlet.stopSound();
                    midlet.showMenu();
                }
            }
        }
    }

    /**
     * Drops every image and button image, car slots 1 to 5 and the Graphics, asks for garbage
     * collection, then nulls gameThread so run stops after its current tick, and waits 300 ms. An
     * exception partway skips the remaining steps without notice.
     */
    private void releaseResources() {
        try {
            tileSheet = null;
            playerImage = null;
            homeIcon = null;
            fuelLowImage = null;
            toolLowImage = null;
            speedLowImage = null;
            messageBand = null;
            pausedImage = null;
            levelCompleteImage = null;
            noFuelImage = null;
            // The button images are cleared through each Button's images array before the button
            // itself is dropped.
            resumeButton.images[0] = null;
            resumeButton.images[1] = null;
            resumeButton = null;
            playAgainButton.images[0] = null;
            playAgainButton.images[1] = null;
            playAgainButton = null;
            menuButton.images[0] = null;
            menuButton.images[1] = null;
            menuButton = null;

            if (carImages != null) {
                for (byte i = 0; i < carImages.length; i++) {
                    carImages[i] = null;
                }
                carImages = null;
            }

            fuelIcon = null;
            toolIcon = null;
            petrolImage = null;
            repairImage = null;
            redLight = null;
            greenLight = null;
            finishImage = null;
            timeText = null;
            obstacle1 = null;
            obstacle2 = null;
            obstacle3 = null;
            obstacle4 = null;
            obstacle5 = null;
            graphics = null;
            smokeImage = null;
            System.gc();
            // The game loop compares this field with its own thread, so it exits on its next
            // check.
            gameThread = null;
            // Called from run this delays the game thread; called from keyPressed it delays the
            // event thread.
            Thread.sleep(300L);
        } catch (Exception e) {
        }
    }

    /**
     * Applies pickups and hits at the player's position. Each car slot runs four tests, first
     * match wins: top within 5 px of the player's y plus the slot's span in the same lane only
     * blocks reversing; bottom within 10 px of the player's top is a hit from behind; otherwise an
     * overlap from the left (x up to 16 px left) or right (up to 30 px right) within the span is a
     * side hit.
     */
    private void checkCollisions() {
        // Check petrol collision
        if (petrolY + 27 >= playerY && petrolY - 50 <= playerY && petrolX - 30 <= playerX && petrolX + 27 >= playerX && petrolActive) {
            petrolActive = false;
            if (fuelUsed > 100) {
                fuelUsed = fuelUsed - 100;
            } else {
                fuelUsed = 0;
            }
        }

        // Check repair collision
        if (repairY + 27 >= playerY && repairY - 50 <= playerY && repairX - 30 <= playerX && repairX + 27 >= playerX && repairActive) {
            // The repair kit uses the same box and restores toolHealth to 50.
            repairActive = false;
            toolHealth = 50;
        }

        // Check obstacle 1 collision
        if (obstacle1 != null && Math.abs(obstacle1.posY - (playerY + 55)) <= 5 && obstacle1.posX == playerX) {
            // This only blocks reversing; the car can still drive forward.
            canMove = false;
        } else if (obstacle1 != null && Math.abs(obstacle1.posY + 60 - playerY) <= 10) {
            // Comparing centres picks the side. With car and player x in steps of 32, as placed by
            // the spawner and by the sidesteps in moveObstacles, the left window (17 px) never
            // matches and the right one only matches equal x, so only a car in the player's own
            // lane hits.
            if (obstacle1.posX + 15 - (playerX + 15) < 0) {
                if (obstacle1.posX >= playerX - 17 && obstacle1.posX + 32 > playerX) {
                    // A hit stops that car (state 0), starts the smoke, halves speed above 10 or
                    // else sets it to 5, clears the direction and takes 5 from toolHealth.
                    // Example: speed 20 becomes 10; speed 8 becomes 5.
                    obstacle1.state = 0;
                    crashed = true;
                    smokeFrame = 0;
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    moveDirection = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                }
            } else if (obstacle1.posX < playerX + 30 && obstacle1.posX >= playerX) {
                obstacle1.state = 0;
                crashed = true;
                smokeFrame = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                moveDirection = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
            }
        } else if (obstacle1 != null && obstacle1.posX <= playerX && obstacle1.posX + 17 > playerX && obstacle1.posY + 55 >= playerY && obstacle1.posY - 55 < playerY) {
            // Side hit: car x at most 16 px left of the player's, with the player's top within 55
            // px of the car's top, or just above its bottom edge.
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle1.state = 0;
        } else if (obstacle1 != null && obstacle1.posX >= playerX && obstacle1.posX - 30 <= playerX && obstacle1.posY + 55 >= playerY && obstacle1.posY - 55 < playerY) {
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle1.state = 0;
        }

        // Check obstacle 2 collision
        if (obstacle2 != null && Math.abs(obstacle2.posY - (playerY + 55)) <= 5 && obstacle2.posX == playerX) {
            // obstacle2 uses span 55 in every test.
            canMove = false;
        } else if (obstacle2 != null && Math.abs(obstacle2.posY + 55 - playerY) <= 10) {
            // The centre test adds 13 here (16 for slots 4, 5, 7 and 8); with 32 px lane steps it
            // picks the same sides as slot 1.
            if (obstacle2.posX + 13 - (playerX + 15) < 0) {
                if (obstacle2.posX >= playerX - 17 && obstacle2.posX + 32 > playerX) {
                    obstacle2.state = 0;
                    crashed = true;
                    smokeFrame = 0;
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    moveDirection = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                }
            } else if (obstacle2.posX < playerX + 30 && obstacle2.posX >= playerX) {
                obstacle2.state = 0;
                crashed = true;
                smokeFrame = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                moveDirection = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
            }
        } else if (obstacle2 != null && obstacle2.posX <= playerX && obstacle2.posX + 17 > playerX && obstacle2.posY + 55 >= playerY && obstacle2.posY - 55 < playerY) {
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle2.state = 0;
        } else if (obstacle2 != null && obstacle2.posX >= playerX && obstacle2.posX - 30 <= playerX && obstacle2.posY + 55 >= playerY && obstacle2.posY - 55 < playerY) {
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle2.state = 0;
        }

        // Check obstacle 3 collision
        if (obstacle3 != null && Math.abs(obstacle3.posY - (playerY + 68)) <= 5 && obstacle3.posX == playerX) {
            // obstacle3 uses span 68 in every test.
            canMove = false;
        } else if (obstacle3 != null && Math.abs(obstacle3.posY + 68 - playerY) <= 10) {
            if (obstacle3.posX + 13 - (playerX + 15) < 0) {
                if (obstacle3.posX >= playerX - 17 && obstacle3.posX + 32 > playerX) {
                    obstacle3.state = 0;
                    crashed = true;
                    smokeFrame = 0;
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    moveDirection = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                }
            } else if (obstacle3.posX < playerX + 30 && obstacle3.posX >= playerX) {
                obstacle3.state = 0;
                crashed = true;
                smokeFrame = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                moveDirection = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
            }
        } else if (obstacle3 != null && obstacle3.posX <= playerX && obstacle3.posX + 17 > playerX && obstacle3.posY + 68 >= playerY && obstacle3.posY - 68 < playerY) {
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle3.state = 0;
        } else if (obstacle3 != null && obstacle3.posX >= playerX && obstacle3.posX - 30 <= playerX && obstacle3.posY + 68 >= playerY && obstacle3.posY - 68 < playerY) {
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle3.state = 0;
        }

        // Check obstacle 4 collision
        if (obstacle4 != null && Math.abs(obstacle4.posY - (playerY + 112)) <= 5 && obstacle4.posX == playerX) {
            // obstacle4 uses span 112 in every test.
            canMove = false;
        } else if (obstacle4 != null && Math.abs(obstacle4.posY + 112 - playerY) <= 10) {
            if (obstacle4.posX + 16 - (playerX + 15) < 0) {
                if (obstacle4.posX >= playerX - 17 && obstacle4.posX + 32 > playerX) {
                    obstacle4.state = 0;
                    crashed = true;
                    smokeFrame = 0;
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    moveDirection = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                }
            } else if (obstacle4.posX < playerX + 30 && obstacle4.posX >= playerX) {
                obstacle4.state = 0;
                crashed = true;
                smokeFrame = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                moveDirection = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
            }
        } else if (obstacle4 != null && obstacle4.posX <= playerX && obstacle4.posX + 17 > playerX && obstacle4.posY + 112 >= playerY && obstacle4.posY - 112 < playerY) {
            // obstacle4's side hits halve speed above 5, not above 10: speed 8 becomes 4.
            if (speed > 5) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle4.state = 0;
        } else if (obstacle4 != null && obstacle4.posX >= playerX && obstacle4.posX - 30 <= playerX && obstacle4.posY + 112 >= playerY && obstacle4.posY - 112 < playerY) {
            if (speed > 5) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
            obstacle4.state = 0;
        }

        // Check obstacle 5 collision
        if (obstacle5 != null && Math.abs(obstacle5.posY - (playerY + 93)) <= 5 && obstacle5.posX == playerX) {
            // obstacle5 uses span 93 in every test.
            canMove = false;
        } else if (obstacle5 != null && Math.abs(obstacle5.posY + 93 - playerY) <= 10) {
            if (obstacle5.posX + 16 - (playerX + 15) < 0) {
                if (obstacle5.posX >= playerX - 17 && obstacle5.posX + 32 > playerX) {
                    obstacle5.state = 0;
                    crashed = true;
                    smokeFrame = 0;
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    moveDirection = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                }
            } else if (obstacle5.posX < playerX + 30 && obstacle5.posX >= playerX) {
                obstacle5.state = 0;
                crashed = true;
                smokeFrame = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                moveDirection = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
            }
        } else if (obstacle5 != null && obstacle5.posX <= playerX && obstacle5.posX + 17 > playerX && obstacle5.posY + 93 >= playerY && obstacle5.posY - 93 < playerY) {
            obstacle5.state = 0;
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
        } else if (obstacle5 != null && obstacle5.posX >= playerX && obstacle5.posX - 30 <= playerX && obstacle5.posY + 93 >= playerY && obstacle5.posY - 93 < playerY) {
            obstacle5.state = 0;
            if (speed > 10) {
                speed = speed / 2;
            } else {
                speed = 5;
            }
            crashed = true;
            smokeFrame = 0;
            if (toolHealth >= 5) {
                toolHealth = toolHealth - 5;
            }
            moveDirection = 0;
        }

        // Check advanced obstacles (level 2+)
        if (midlet.level >= 2) {
            // Obstacle 6 collision
            if (obstacle6 != null && Math.abs(obstacle6.posY - (playerY + 56)) <= 5 && obstacle6.posX == playerX) {
                // obstacle6 is tested only from level 2, with span 56, and its state is never
                // changed here; moveObstacles never advances it either.
                canMove = false;
            } else if (obstacle6 != null && Math.abs(obstacle6.posY + 56 - playerY) <= 16) {
                // Matches when the player's x + 15 is 1 to 15 px right of obstacle6's x + 32,
                // which with lane steps means the player is in its right-hand lane (x + 32).
                if (playerX + 15 - (obstacle6.posX + 32) > 0 && playerX + 15 - (obstacle6.posX + 32) < 16) {
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    crashed = true;
                    smokeFrame = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                    moveDirection = 0;
                } else if (obstacle6.posX < playerX + 30 && obstacle6.posX >= playerX && Math.abs(obstacle6.posY + 36 - playerY) <= 10) {
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    crashed = true;
                    smokeFrame = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                    moveDirection = 0;
                }
            } else if (obstacle6 != null && obstacle6.posX <= playerX && obstacle6.posX + 32 >= playerX && obstacle6.posY + 56 >= playerY && obstacle6.posY - 56 < playerY) {
                // The side test spans both of obstacle6's lanes, player x from its x to its x +
                // 32.
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                crashed = true;
                smokeFrame = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
                moveDirection = 0;
            } else if (obstacle6 != null && obstacle6.posX >= playerX && obstacle6.posX - 30 <= playerX && obstacle6.posY + 56 >= playerY && obstacle6.posY - 56 < playerY) {
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                crashed = true;
                smokeFrame = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
                moveDirection = 0;
            }

            // Obstacle 7 collision
            if (obstacle7 != null && Math.abs(obstacle7.posY - (playerY + 57)) <= 5 && obstacle7.posX == playerX) {
                // obstacle7 uses span 57 in every test.
                canMove = false;
            } else if (obstacle7 != null && Math.abs(obstacle7.posY + 57 - playerY) <= 10) {
                if (obstacle7.posX + 16 - (playerX + 15) < 0) {
                    if (obstacle7.posX >= playerX - 17 && obstacle7.posX + 32 > playerX) {
                        obstacle7.state = 0;
                        crashed = true;
                        smokeFrame = 0;
                        if (speed > 10) {
                            speed = speed / 2;
                        } else {
                            speed = 5;
                        }
                        moveDirection = 0;
                        if (toolHealth >= 5) {
                            toolHealth = toolHealth - 5;
                        }
                    }
                } else if (obstacle7.posX < playerX + 30 && obstacle7.posX >= playerX) {
                    obstacle7.state = 0;
                    crashed = true;
                    smokeFrame = 0;
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    moveDirection = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                }
            } else if (obstacle7 != null && obstacle7.posX <= playerX && obstacle7.posX + 17 > playerX && obstacle7.posY + 57 >= playerY && obstacle7.posY - 57 < playerY) {
                obstacle7.state = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                crashed = true;
                smokeFrame = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
                moveDirection = 0;
            } else if (obstacle7 != null && obstacle7.posX >= playerX && obstacle7.posX - 30 <= playerX && obstacle7.posY + 57 >= playerY && obstacle7.posY - 57 < playerY) {
                obstacle7.state = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                crashed = true;
                smokeFrame = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
                moveDirection = 0;
            }

            // Obstacle 8 collision
            if (obstacle8 != null && Math.abs(obstacle8.posY - (playerY + 57)) <= 5 && obstacle8.posX == playerX) {
                // obstacle8 also uses span 57 in every test.
                canMove = false;
            } else if (obstacle8 != null && Math.abs(obstacle8.posY + 57 - playerY) <= 10) {
                if (obstacle8.posX + 16 - (playerX + 15) < 0) {
                    if (obstacle8.posX >= playerX - 17 && obstacle8.posX + 32 > playerX) {
                        obstacle8.state = 0;
                        crashed = true;
                        smokeFrame = 0;
                        if (speed > 10) {
                            speed = speed / 2;
                        } else {
                            speed = 5;
                        }
                        moveDirection = 0;
                        if (toolHealth >= 5) {
                            toolHealth = toolHealth - 5;
                        }
                    }
                } else if (obstacle8.posX < playerX + 30 && obstacle8.posX >= playerX) {
                    obstacle8.state = 0;
                    crashed = true;
                    smokeFrame = 0;
                    if (speed > 10) {
                        speed = speed / 2;
                    } else {
                        speed = 5;
                    }
                    moveDirection = 0;
                    if (toolHealth >= 5) {
                        toolHealth = toolHealth - 5;
                    }
                }
            } else if (obstacle8 != null && obstacle8.posX <= playerX && obstacle8.posX + 17 > playerX && obstacle8.posY + 57 >= playerY && obstacle8.posY - 57 < playerY) {
                obstacle8.state = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                crashed = true;
                smokeFrame = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
                moveDirection = 0;
            } else if (obstacle8 != null && obstacle8.posX >= playerX && obstacle8.posX - 30 <= playerX && obstacle8.posY + 57 >= playerY && obstacle8.posY - 57 < playerY) {
                obstacle8.state = 0;
                if (speed > 10) {
                    speed = speed / 2;
                } else {
                    speed = 5;
                }
                crashed = true;
                smokeFrame = 0;
                if (toolHealth >= 5) {
                    toolHealth = toolHealth - 5;
                }
                moveDirection = 0;
            }
        }

        // Directions 3 and 4 from keyRepeated last only until the next collision check.
        if (moveDirection == 3 || moveDirection == 4) {
            moveDirection = 0;
        }
    }

    /**
     * Releasing any key during a race clears the direction, so the car coasts; releasing UP or
     * DOWN instead hands over to auto-drive, which accelerates toward 10.
     */
    public final void keyReleased(int keyCode) {
        if (getWidth() == 240 && tileSheet != null) {
            if (state == 0) {
                if (crashed) {
                    return;
                }

                moveDirection = 0;
                switch (this.getGameAction(keyCode)) {
                    case UP:
                        moving = true;
                        moveDirection = 1;
                        break;

                    case DOWN:
                        moving = true;
                        moveDirection = 1;
                        // Releasing DOWN at a standstill keeps the car still instead of driving
                        // off.
                        if (speed <= 0) {
                            moving = false;
                            moveDirection = 0;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sets the direction straight from the repeated key: keypad 2 becomes 1 (forward) and keypad 8
     * becomes 2 (brake); any other code becomes its absolute value, so -1 gives 1 and -2 gives 2.
     */
    protected final void keyRepeated(int keyCode) {
        if (getWidth() == 240 && tileSheet != null) {
            if (state == 0) {
                if (keyCode == KEY_NUM2) {
                    keyCode = 1;
                } else if (keyCode == KEY_NUM8) {
                    keyCode = 2;
                }
                moveDirection = Math.abs(keyCode);
            }
        }
    }

    /**
     * Moves the traffic one tick; obstacle6 and obstacle8 are never advanced here, only dropped.
     * Each slot runs in its own try block, so a failure in one slot leaves the others running.
     */
    private void moveObstacles() {
        try {
            // Move obstacle 1
            if (obstacle1 != null) {
                try {
                    // A stopped car (state 0, as left by a hit) stays put until the player is more
                    // than 120 px away up or down, or more than 30 px sideways.
                    if (obstacle1.state == 0 && obstacle1.free) {
                        if (Math.abs(obstacle1.posY - playerY) > 120 || Math.abs(obstacle1.posX - playerX) > 30) {
                            obstacle1.state = 5;
                        }
                    } else {
                        // free is a one-tick flag: any car in the same lane whose y is 1 to 86 px
                        // greater clears it, and the car then holds still this tick.
                        if (obstacle2 != null && obstacle1.free && obstacle2.posY - obstacle1.posY < 87 && obstacle2.posY - obstacle1.posY > 0 && obstacle1.posX == obstacle2.posX) {
                            obstacle1.free = false;
                        }
                        if (obstacle3 != null && obstacle1.free && obstacle3.posY - obstacle1.posY < 87 && obstacle3.posY - obstacle1.posY > 0 && obstacle1.posX == obstacle3.posX) {
                            obstacle1.free = false;
                        }
                        if (obstacle4 != null && obstacle1.free && obstacle4.posY - obstacle1.posY < 87 && obstacle4.posY - obstacle1.posY > 0 && obstacle1.posX == obstacle4.posX) {
                            obstacle1.free = false;
                        }
                        if (obstacle5 != null && obstacle1.free && obstacle5.posY - obstacle1.posY < 87 && obstacle5.posY - obstacle1.posY > 0 && obstacle1.posX == obstacle5.posX) {
                            obstacle1.free = false;
                        }
                        if (obstacle6 != null) {
                            // While obstacle6 lies 1 to 86 px lower and this car's x is inside
                            // obstacle6's 64 px span, the car sidesteps 32 px per pass; the loop
                            // ends when the car leaves the span or free is cleared, either by the
                            // avoid calls or by the player test below.
                            while (obstacle6.posY - obstacle1.posY < 87 && obstacle6.posY - obstacle1.posY > 0 && obstacle1.posX >= obstacle6.posX && obstacle1.posX < obstacle6.posX + 64 && obstacle1.free) {
                                try {
                                    if (obstacle2 != null) {
                                        obstacle1.avoid(obstacle2, obstacle6.posX, 55, 60);
                                    }
                                    if (obstacle3 != null) {
                                        obstacle1.avoid(obstacle3, obstacle6.posX, 55, 68);
                                    }
                                    if (obstacle4 != null) {
                                        obstacle1.avoid(obstacle4, obstacle6.posX, 55, 112);
                                    }
                                    if (obstacle5 != null) {
                                        obstacle1.avoid(obstacle5, obstacle6.posX, 55, 93);
                                    }
                                    if (obstacle7 != null) {
                                        obstacle1.avoid(obstacle7, obstacle6.posX, 55, 57);
                                    }
                                    if (obstacle8 != null) {
                                        obstacle1.avoid(obstacle8, obstacle6.posX, 55, 87);
                                    }
                                    // The player in the lane to the left (x = car x - 32) and
                                    // close vertically clears free.
                                    if (obstacle1.posX - 32 == playerX && (Math.abs(obstacle1.posY - playerY) <= 55 || Math.abs(obstacle1.posY - playerY + 55) <= 55)) {
                                        obstacle1.free = false;
                                    }
                                    if (obstacle1.free) {
                                        // Obstacle6 at x 32 sends the car right; at 64 or 96 the
                                        // car goes right unless it shares obstacle6's x, then
                                        // left; other x go left. Example: obstacle6 at 64, car at
                                        // 64 goes to 32, car at 96 to 128; obstacle6 at 32, car at
                                        // 32 goes 64 then 96, leaving the span.
                                        if (obstacle6.posX == 32) {
                                            obstacle1.posX = obstacle1.posX + 32;
                                        } else if (obstacle6.posX < 64 || obstacle6.posX >= 128) {
                                            obstacle1.posX = obstacle1.posX - 32;
                                        } else {
                                            if ((obstacle1.posX != 64 || obstacle6.posX != 64) && (obstacle1.posX != 96 || obstacle6.posX != 96)) {
                                                obstacle1.posX = obstacle1.posX + 32;
                                            } else {
                                                obstacle1.posX = obstacle1.posX - 32;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (obstacle7 != null && obstacle1.free && obstacle7.posY - obstacle1.posY < 87 && obstacle7.posY - obstacle1.posY > 0 && obstacle1.posX == obstacle7.posX) {
                            obstacle1.free = false;
                        }
                        if (obstacle8 != null && obstacle1.free && obstacle8.posY - obstacle1.posY < 87 && obstacle8.posY - obstacle1.posY > 0 && obstacle1.posX == obstacle8.posX) {
                            obstacle1.free = false;
                        }

                        // A free car is set back to state 5 and advances; a blocked one is marked
                        // stopped for this tick and free is set true again for the next.
                        if (obstacle1.free) {
                            obstacle1.state = 5;
                            obstacle1.advance();
                        } else {
                            obstacle1.state = 0;
                            // free must be true again here, because the next tick's tests only
                            // ever clear it.
                            obstacle1.free = true;
                        }
                    }

                    // Cars more than 150 px below the player have been left behind and are
                    // dropped, freeing the slot.
                    if (obstacle1.posY - playerY > 150) {
                        obstacle1 = null;
                    }
                } catch (Exception e) {
                }
            }

            // Move obstacle 2
            if (obstacle2 != null) {
                try {
                    // Same steps as obstacle1 for obstacle2: resumes past 120 px or 30 px, holds
                    // for a car 1 to 86 px lower in its lane.
                    if (obstacle2.state == 0) {
                        if (Math.abs(obstacle2.posY - playerY) > 120 || Math.abs(obstacle2.posX - playerX) > 30) {
                            obstacle2.state = 5;
                        }
                    } else {
                        if (obstacle1 != null && obstacle2.free && obstacle1.posY - obstacle2.posY < 87 && obstacle1.posY - obstacle2.posY > 0 && obstacle1.posX == obstacle2.posX) {
                            obstacle2.free = false;
                        }
                        if (obstacle3 != null && obstacle2.free && obstacle3.posY - obstacle2.posY < 87 && obstacle3.posY - obstacle2.posY > 0 && obstacle2.posX == obstacle3.posX) {
                            obstacle2.free = false;
                        }
                        if (obstacle4 != null && obstacle2.free && obstacle4.posY - obstacle2.posY < 87 && obstacle4.posY - obstacle2.posY > 0 && obstacle2.posX == obstacle4.posX) {
                            obstacle2.free = false;
                        }
                        if (obstacle5 != null && obstacle2.free && obstacle5.posY - obstacle2.posY < 87 && obstacle5.posY - obstacle2.posY > 0 && obstacle2.posX == obstacle5.posX) {
                            obstacle2.free = false;
                        }
                        if (obstacle6 != null) {
                            while (obstacle6.posY - obstacle2.posY < 87 && obstacle6.posY - obstacle2.posY > 0 && obstacle2.posX >= obstacle6.posX && obstacle2.posX < obstacle6.posX + 64 && obstacle2.free) {
                                try {
                                    if (obstacle1 != null) {
                                        obstacle2.avoid(obstacle1, obstacle6.posX, 60, 55);
                                    }
                                    if (obstacle3 != null) {
                                        obstacle2.avoid(obstacle3, obstacle6.posX, 60, 68);
                                    }
                                    if (obstacle4 != null) {
                                        obstacle2.avoid(obstacle4, obstacle6.posX, 60, 112);
                                    }
                                    if (obstacle5 != null) {
                                        obstacle2.avoid(obstacle5, obstacle6.posX, 60, 93);
                                    }
                                    if (obstacle7 != null) {
                                        obstacle2.avoid(obstacle7, obstacle6.posX, 60, 57);
                                    }
                                    if (obstacle8 != null) {
                                        obstacle2.avoid(obstacle8, obstacle6.posX, 60, 87);
                                    }
                                    if (obstacle2.posX - 32 == playerX && (Math.abs(obstacle2.posY - playerY) <= 60 || Math.abs(obstacle2.posY - playerY + 55) <= 60)) {
                                        obstacle2.free = false;
                                    }
                                    if (obstacle2.free) {
                                        if (obstacle6.posX == 32) {
                                            obstacle2.posX = obstacle2.posX + 32;
                                        } else if (obstacle6.posX < 64 || obstacle6.posX >= 128) {
                                            obstacle2.posX = obstacle2.posX - 32;
                                        } else {
                                            if ((obstacle2.posX != 64 || obstacle6.posX != 64) && (obstacle2.posX != 96 || obstacle6.posX != 96)) {
                                                obstacle2.posX = obstacle2.posX + 32;
                                            } else {
                                                obstacle2.posX = obstacle2.posX - 32;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (obstacle7 != null && obstacle2.free && obstacle7.posY - obstacle2.posY < 87 && obstacle7.posY - obstacle2.posY > 0 && obstacle2.posX == obstacle7.posX) {
                            obstacle2.free = false;
                        }
                        if (obstacle8 != null && obstacle2.free && obstacle8.posY - obstacle2.posY < 87 && obstacle8.posY - obstacle2.posY > 0 && obstacle2.posX == obstacle8.posX) {
                            obstacle2.free = false;
                        }

                        if (obstacle2.free) {
                            obstacle2.state = 5;
                            obstacle2.advance();
                        } else {
                            obstacle2.state = 0;
                            obstacle2.free = true;
                        }
                    }

                    if (obstacle2.posY - playerY > 150) {
                        obstacle2 = null;
                    }
                } catch (Exception e) {
                }
            }

            // Move obstacle 3
            if (obstacle3 != null) {
                try {
                    if (obstacle3.state == 0) {
                        if (Math.abs(obstacle3.posY - playerY) > 120 || Math.abs(obstacle3.posX - playerX) > 30) {
                            obstacle3.state = 5;
                        }
                    } else {
                        // obstacle3 holds for a car 1 to 97 px lower in its lane.
                        if (obstacle1 != null && obstacle3.free && obstacle1.posY - obstacle3.posY < 98 && obstacle1.posY - obstacle3.posY > 0 && obstacle1.posX == obstacle3.posX) {
                            obstacle3.free = false;
                        }
                        if (obstacle2 != null && obstacle3.free && obstacle2.posY - obstacle3.posY < 98 && obstacle2.posY - obstacle3.posY > 0 && obstacle3.posX == obstacle2.posX) {
                            obstacle3.free = false;
                        }
                        if (obstacle4 != null && obstacle3.free && obstacle4.posY - obstacle3.posY < 98 && obstacle4.posY - obstacle3.posY > 0 && obstacle3.posX == obstacle4.posX) {
                            obstacle3.free = false;
                        }
                        if (obstacle5 != null && obstacle3.free && obstacle5.posY - obstacle3.posY < 98 && obstacle5.posY - obstacle3.posY > 0 && obstacle3.posX == obstacle5.posX) {
                            obstacle3.free = false;
                        }
                        if (obstacle6 != null) {
                            while (obstacle6.posY - obstacle3.posY < 98 && obstacle6.posY - obstacle3.posY > 0 && obstacle3.posX >= obstacle6.posX && obstacle3.posX < obstacle6.posX + 64 && obstacle3.free) {
                                try {
                                    if (obstacle1 != null) {
                                        obstacle3.avoid(obstacle1, obstacle6.posX, 68, 55);
                                    }
                                    if (obstacle2 != null) {
                                        obstacle3.avoid(obstacle2, obstacle6.posX, 68, 60);
                                    }
                                    if (obstacle4 != null) {
                                        obstacle3.avoid(obstacle4, obstacle6.posX, 68, 112);
                                    }
                                    if (obstacle5 != null) {
                                        obstacle3.avoid(obstacle5, obstacle6.posX, 68, 93);
                                    }
                                    if (obstacle7 != null) {
                                        obstacle3.avoid(obstacle7, obstacle6.posX, 68, 57);
                                    }
                                    if (obstacle8 != null) {
                                        obstacle3.avoid(obstacle8, obstacle6.posX, 68, 87);
                                    }
                                    if (obstacle3.posX - 32 == playerX && (Math.abs(obstacle3.posY - playerY) <= 68 || Math.abs(obstacle3.posY - playerY + 55) <= 68)) {
                                        obstacle3.free = false;
                                    }
                                    if (obstacle3.free) {
                                        if (obstacle6.posX == 32) {
                                            obstacle3.posX = obstacle3.posX + 32;
                                        } else if (obstacle6.posX < 64 || obstacle6.posX >= 128) {
                                            obstacle3.posX = obstacle3.posX - 32;
                                        } else {
                                            if ((obstacle3.posX != 64 || obstacle6.posX != 64) && (obstacle3.posX != 96 || obstacle6.posX != 96)) {
                                                obstacle3.posX = obstacle3.posX + 32;
                                            } else {
                                                obstacle3.posX = obstacle3.posX - 32;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (obstacle7 != null && obstacle3.free && obstacle7.posY - obstacle3.posY < 98 && obstacle7.posY - obstacle3.posY > 0 && obstacle3.posX == obstacle7.posX) {
                            obstacle3.free = false;
                        }
                        if (obstacle8 != null && obstacle3.free && obstacle8.posY - obstacle3.posY < 98 && obstacle8.posY - obstacle3.posY > 0 && obstacle3.posX == obstacle8.posX) {
                            obstacle3.free = false;
                        }

                        if (obstacle3.free) {
                            obstacle3.state = 5;
                            obstacle3.advance();
                        } else {
                            obstacle3.state = 0;
                            obstacle3.free = true;
                        }
                    }

                    if (obstacle3.posY - playerY > 150) {
                        obstacle3 = null;
                    }
                } catch (Exception e) {
                }
            }

            // Move obstacle 4
            if (obstacle4 != null) {
                try {
                    if (obstacle4.state == 0) {
                        // obstacle4 resumes only past 150 px vertically and holds for a car 1 to
                        // 141 px lower in its lane.
                        if (Math.abs(obstacle4.posY - playerY) > 150 || Math.abs(obstacle4.posX - playerX) > 30) {
                            obstacle4.state = 5;
                        }
                    } else {
                        if (obstacle1 != null && obstacle4.free && obstacle1.posY - obstacle4.posY < 142 && obstacle1.posY - obstacle4.posY > 0 && obstacle1.posX == obstacle4.posX) {
                            obstacle4.free = false;
                        }
                        if (obstacle2 != null && obstacle4.free && obstacle2.posY - obstacle4.posY < 142 && obstacle2.posY - obstacle4.posY > 0 && obstacle2.posX == obstacle4.posX) {
                            obstacle4.free = false;
                        }
                        if (obstacle3 != null && obstacle4.free && obstacle3.posY - obstacle4.posY < 142 && obstacle3.posY - obstacle4.posY > 0 && obstacle3.posX == obstacle4.posX) {
                            obstacle4.free = false;
                        }
                        if (obstacle5 != null && obstacle4.free && obstacle5.posY - obstacle4.posY < 142 && obstacle5.posY - obstacle4.posY > 0 && obstacle5.posX == obstacle4.posX) {
                            obstacle4.free = false;
                        }
                        if (obstacle6 != null) {
                            while (obstacle6.posY - obstacle4.posY < 142 && obstacle6.posY - obstacle4.posY > 0 && obstacle4.posX >= obstacle6.posX && obstacle4.posX < obstacle6.posX + 64 && obstacle4.free) {
                                try {
                                    if (obstacle1 != null) {
                                        obstacle4.avoid(obstacle1, obstacle6.posX, 112, 55);
                                    }
                                    if (obstacle2 != null) {
                                        obstacle4.avoid(obstacle2, obstacle6.posX, 112, 60);
                                    }
                                    if (obstacle3 != null) {
                                        obstacle4.avoid(obstacle3, obstacle6.posX, 112, 68);
                                    }
                                    if (obstacle5 != null) {
                                        obstacle4.avoid(obstacle5, obstacle6.posX, 112, 93);
                                    }
                                    if (obstacle7 != null) {
                                        obstacle4.avoid(obstacle7, obstacle6.posX, 112, 57);
                                    }
                                    if (obstacle8 != null) {
                                        obstacle4.avoid(obstacle8, obstacle6.posX, 112, 87);
                                    }
                                    if (obstacle4.posX - 32 == playerX && (Math.abs(obstacle4.posY - playerY) <= 112 || Math.abs(obstacle4.posY - playerY + 55) <= 112)) {
                                        obstacle4.free = false;
                                    }
                                    if (obstacle4.free) {
                                        if (obstacle6.posX == 32) {
                                            obstacle4.posX = obstacle4.posX + 32;
                                        } else if (obstacle6.posX < 64 || obstacle6.posX >= 128) {
                                            obstacle4.posX = obstacle4.posX - 32;
                                        } else {
                                            if ((obstacle4.posX != 64 || obstacle6.posX != 64) && (obstacle4.posX != 96 || obstacle6.posX != 96)) {
                                                obstacle4.posX = obstacle4.posX + 32;
                                            } else {
                                                obstacle4.posX = obstacle4.posX - 32;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (obstacle7 != null && obstacle4.free && obstacle7.posY - obstacle4.posY < 142 && obstacle7.posY - obstacle4.posY > 0 && obstacle7.posX == obstacle4.posX) {
                            obstacle4.free = false;
                        }
                        if (obstacle8 != null && obstacle4.free && obstacle8.posY - obstacle4.posY < 142 && obstacle8.posY - obstacle4.posY > 0 && obstacle4.posX == obstacle8.posX) {
                            obstacle4.free = false;
                        }

                        if (obstacle4.free) {
                            obstacle4.state = 5;
                            obstacle4.advance();
                        } else {
                            obstacle4.state = 0;
                            obstacle4.free = true;
                        }
                    }

                    if (obstacle4.posY - playerY > 150) {
                        obstacle4 = null;
                    }
                } catch (Exception e) {
                }
            }

            // Move obstacle 5
            if (obstacle5 != null) {
                try {
                    if (obstacle5.state == 0) {
                        if (Math.abs(obstacle5.posY - playerY) > 120 || Math.abs(obstacle5.posX - playerX) > 30) {
                            obstacle5.state = 5;
                        }
                    } else {
                        // obstacle5 holds for a car 1 to 122 px lower in its lane.
                        if (obstacle1 != null && obstacle5.free && obstacle1.posY - obstacle5.posY < 123 && obstacle1.posY - obstacle5.posY > 0 && obstacle1.posX == obstacle5.posX) {
                            obstacle5.free = false;
                        }
                        if (obstacle2 != null && obstacle5.free && obstacle2.posY - obstacle5.posY < 123 && obstacle2.posY - obstacle5.posY > 0 && obstacle2.posX == obstacle5.posX) {
                            obstacle5.free = false;
                        }
                        if (obstacle3 != null && obstacle5.free && obstacle3.posY - obstacle5.posY < 123 && obstacle3.posY - obstacle5.posY > 0 && obstacle3.posX == obstacle5.posX) {
                            obstacle5.free = false;
                        }
                        if (obstacle4 != null && obstacle5.free && obstacle4.posY - obstacle5.posY < 123 && obstacle4.posY - obstacle5.posY > 0 && obstacle4.posX == obstacle5.posX) {
                            obstacle5.free = false;
                        }
                        if (obstacle6 != null) {
                            while (obstacle6.posY - obstacle5.posY < 123 && obstacle6.posY - obstacle5.posY > 0 && obstacle5.posX >= obstacle6.posX && obstacle5.posX < obstacle6.posX + 64 && obstacle5.free) {
                                try {
                                    if (obstacle1 != null) {
                                        obstacle5.avoid(obstacle1, obstacle6.posX, 93, 55);
                                    }
                                    if (obstacle2 != null) {
                                        obstacle5.avoid(obstacle2, obstacle6.posX, 93, 60);
                                    }
                                    if (obstacle3 != null) {
                                        obstacle5.avoid(obstacle3, obstacle6.posX, 93, 68);
                                    }
                                    if (obstacle4 != null) {
                                        obstacle5.avoid(obstacle4, obstacle6.posX, 93, 112);
                                    }
                                    if (obstacle7 != null) {
                                        obstacle5.avoid(obstacle7, obstacle6.posX, 93, 57);
                                    }
                                    if (obstacle8 != null) {
                                        obstacle5.avoid(obstacle8, obstacle6.posX, 93, 87);
                                    }
                                    if (obstacle5.posX - 32 == playerX && (Math.abs(obstacle5.posY - playerY) <= 93 || Math.abs(obstacle5.posY - playerY + 55) <= 93)) {
                                        obstacle5.free = false;
                                    }
                                    if (obstacle5.free) {
                                        if (obstacle6.posX == 32) {
                                            obstacle5.posX = obstacle5.posX + 32;
                                        } else if (obstacle6.posX < 64 || obstacle6.posX >= 128) {
                                            obstacle5.posX = obstacle5.posX - 32;
                                        } else {
                                            if ((obstacle5.posX != 64 || obstacle6.posX != 64) && (obstacle5.posX != 96 || obstacle6.posX != 96)) {
                                                obstacle5.posX = obstacle5.posX + 32;
                                            } else {
                                                obstacle5.posX = obstacle5.posX - 32;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (obstacle7 != null && obstacle5.free && obstacle7.posY - obstacle5.posY < 123 && obstacle7.posY - obstacle5.posY > 0 && obstacle5.posX == obstacle7.posX) {
                            obstacle5.free = false;
                        }
                        if (obstacle8 != null && obstacle5.free && obstacle8.posY - obstacle5.posY < 123 && obstacle8.posY - obstacle5.posY > 0 && obstacle5.posX == obstacle8.posX) {
                            obstacle5.free = false;
                        }

                        if (obstacle5.free) {
                            obstacle5.state = 5;
                            obstacle5.advance();
                        } else {
                            obstacle5.state = 0;
                            obstacle5.free = true;
                        }
                    }

                    if (obstacle5.posY - playerY > 150) {
                        obstacle5 = null;
                    }
                } catch (Exception e) {
                }
            }

            // Advanced obstacles (level 2+)
            if (midlet.level >= 2) {
                // Remove obstacle 6 if too far
                if (obstacle6 != null && obstacle6.posY - playerY > 150) {
                    // obstacle6 never moves, so it is only dropped once the player is more than
                    // 150 px past it.
                    obstacle6 = null;
                }

                // Move obstacle 7
                if (obstacle7 != null) {
                    try {
                        if (obstacle7.state == 0) {
                            // Same steps for obstacle7, holding for a car 1 to 86 px lower, or 1
                            // to 122 px for obstacle8.
                            if (Math.abs(obstacle7.posY - playerY) > 120 || Math.abs(obstacle7.posX - playerX) > 30) {
                                obstacle7.state = 5;
                            }
                        } else {
                            if (obstacle1 != null && obstacle7.free && obstacle1.posY - obstacle7.posY < 87 && obstacle1.posY - obstacle7.posY > 0 && obstacle1.posX == obstacle7.posX) {
                                obstacle7.free = false;
                            }
                            if (obstacle2 != null && obstacle7.free && obstacle2.posY - obstacle7.posY < 87 && obstacle2.posY - obstacle7.posY > 0 && obstacle2.posX == obstacle7.posX) {
                                obstacle7.free = false;
                            }
                            if (obstacle3 != null && obstacle7.free && obstacle3.posY - obstacle7.posY < 87 && obstacle3.posY - obstacle7.posY > 0 && obstacle3.posX == obstacle7.posX) {
                                obstacle7.free = false;
                            }
                            if (obstacle4 != null && obstacle7.free && obstacle4.posY - obstacle7.posY < 87 && obstacle4.posY - obstacle7.posY > 0 && obstacle4.posX == obstacle7.posX) {
                                obstacle7.free = false;
                            }
                            if (obstacle5 != null && obstacle7.free && obstacle5.posY - obstacle7.posY < 87 && obstacle5.posY - obstacle7.posY > 0 && obstacle5.posX == obstacle7.posX) {
                                obstacle7.free = false;
                            }
                            if (obstacle6 != null) {
                                while (obstacle6.posY - obstacle7.posY < 87 && obstacle6.posY - obstacle7.posY > 0 && obstacle7.posX >= obstacle6.posX && obstacle7.posX < obstacle6.posX + 64 && obstacle7.free) {
                                    try {
                                        if (obstacle1 != null) {
                                            obstacle7.avoid(obstacle1, obstacle6.posX, 57, 55);
                                        }
                                        if (obstacle2 != null) {
                                            obstacle7.avoid(obstacle2, obstacle6.posX, 57, 60);
                                        }
                                        if (obstacle3 != null) {
                                            obstacle7.avoid(obstacle3, obstacle6.posX, 57, 68);
                                        }
                                        if (obstacle4 != null) {
                                            obstacle7.avoid(obstacle4, obstacle6.posX, 57, 112);
                                        }
                                        if (obstacle5 != null) {
                                            obstacle7.avoid(obstacle5, obstacle6.posX, 57, 93);
                                        }
                                        if (obstacle8 != null) {
                                            obstacle7.avoid(obstacle8, obstacle6.posX, 57, 87);
                                        }
                                        if (obstacle7.posX - 32 == playerX && (Math.abs(obstacle7.posY - playerY) <= 57 || Math.abs(obstacle7.posY - playerY + 55) <= 57)) {
                                            obstacle7.free = false;
                                        }
                                        if (obstacle7.free) {
                                            if (obstacle6.posX == 32) {
                                                obstacle7.posX = obstacle7.posX + 32;
                                            } else if (obstacle6.posX < 64 || obstacle6.posX >= 128) {
                                                obstacle7.posX = obstacle7.posX - 32;
                                            } else {
                                                if ((obstacle7.posX != 64 || obstacle6.posX != 64) && (obstacle7.posX != 96 || obstacle6.posX != 96)) {
                                                    obstacle7.posX = obstacle7.posX + 32;
                                                } else {
                                                    obstacle7.posX = obstacle7.posX - 32;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            if (obstacle8 != null && obstacle7.free && obstacle8.posY - obstacle7.posY < 123 && obstacle8.posY - obstacle7.posY > 0 && obstacle7.posX == obstacle8.posX) {
                                obstacle7.free = false;
                            }

                            if (obstacle7.free) {
                                obstacle7.state = 5;
                                obstacle7.advance();
                            } else {
                                obstacle7.state = 0;
                                obstacle7.free = true;
                            }
                        }

                        if (obstacle7.posY - playerY > 150) {
                            obstacle7 = null;
                        }
                    } catch (Exception e) {
                    }
                }

                // Remove obstacle 8 if too far
                if (obstacle8 != null && (obstacle8.posY - playerY > 150 || playerY - obstacle8.posY > 350)) {
                    // obstacle8 never moves, so apart from falling behind it is dropped when the
                    // player drops more than 350 px below it: spawned 330 px ahead, it goes once
                    // the player slides back over 20 px from where it spawned.
                    obstacle8 = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the world, the cars and the HUD for states 0 to 3, or the loading screen for state 4.
     * The world is drawn in world coordinates through a translate that is undone before the HUD.
     */
    public final void paint(Graphics g) {
        // Any width other than 240 gets a white screen with the landscape message instead of the
        // game.
        if (getWidth() != 240) {
            g.setColor(16777215);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.setFont(TextWrapper.boldFont);
            TextWrapper.drawWrapped("Landscape view is not supported. Please switch back to Portrait view", g, 10, (getHeight() >> 1) - 20, getWidth() - 20, Graphics.HCENTER);
            return;
        }

        // Nothing is drawn before tileSheet has loaded or after releaseResources has nulled it.
        if (tileSheet == null) {
            return;
        }

        graphics = g;
        // Fills the whole screen first, which also paints the 8 px side margins.
        g.setColor(6592560);
        g.fillRect(0, 0, screenWidth, screenHeight);

        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                // From here world coordinates are drawn directly. Example: with cameraX 0 and
                // cameraY 24256 at the start, world point (96, 24526) lands on screen at (104,
                // 270).
                g.translate(viewOffsetX - cameraX, viewOffsetY - cameraY);
                // Draw background tiles
                int startCol = cameraX >> 5;
                // 12 rows and up to 9 columns cover the view plus a margin; the column loop stops
                // at the map's 7 columns.
                int startRow = cameraY >> 5;
                int rows = (viewHeight >> 5) + 2;
                int cols = (viewWidth >> 5) + 2;
                int originX = startCol << 5;
                int originY = startRow << 5;

                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols && startCol + col < tileMap[0][0].length; col++) {
                        // Rows past the 96 segments are skipped rather than read out of range.
                        int segment_index = (startRow + row) >> 3;
                        if (segment_index < segmentMap.length) {
                            short tile_id = tileMap[segmentMap[segment_index]][(startRow + row) & 7][startCol + col];

                            // Level-specific tile mapping
                            if (midlet.level == 2) {
                                // Levels 2 and 3 replace ids 0, 1, 4, 5, 6, 21 and 24 with 30 to
                                // 36 and 37 to 43, other cells of the same sheet.
                                if (tile_id == 0) tile_id = 30;
                                else if (tile_id == 1) tile_id = 31;
                                else if (tile_id == 4) tile_id = 32;
                                else if (tile_id == 5) tile_id = 33;
                                else if (tile_id == 6) tile_id = 34;
                                else if (tile_id == 21) tile_id = 35;
                                else if (tile_id == 24) tile_id = 36;
                            } else if (midlet.level == 3) {
                                if (tile_id == 0) tile_id = 37;
                                else if (tile_id == 1) tile_id = 38;
                                else if (tile_id == 4) tile_id = 39;
                                else if (tile_id == 5) tile_id = 40;
                                else if (tile_id == 6) tile_id = 41;
                                else if (tile_id == 21) tile_id = 42;
                                else if (tile_id == 24) tile_id = 43;
                            }

                            // Clipping to the 32x32 cell and shifting the whole sheet by the
                            // tile's place in it shows just that tile. Example: id 13 is sheet
                            // column 1, row 3, so the sheet is drawn 32 px left and 96 px above
                            // the cell.
                            graphics.setClip(originX + (col << 5), originY + (row << 5), 32, 32);
                            graphics.drawImage(tileSheet,
                                originX + (col << 5) - ((tile_id & 0x3) << 5),
                                originY + (row << 5) - ((tile_id >> 2) << 5), Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }

                graphics.setClip(cameraX, cameraY, viewWidth, viewHeight);
                if (playerY < 600) {
                    // Two finish images are drawn at world y 170, only while playerY is below 600.
                    graphics.drawImage(finishImage, 0, 170, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(finishImage, 124, 170, Graphics.LEFT | Graphics.TOP);
                }

                graphics.setClip(cameraX, cameraY, viewWidth, viewHeight);
                // Pickups are drawn before the cars, so cars cover them.
                if (petrolActive) {
                    graphics.drawImage(petrolImage, petrolX, petrolY, Graphics.LEFT | Graphics.TOP);
                }
                if (repairActive) {
                    graphics.drawImage(repairImage, repairX, repairY, Graphics.LEFT | Graphics.TOP);
                }

                // Draw obstacles
                if (obstacle8 != null) {
                    // obstacle8 is drawn first, under the others; slot N uses carImages[N-1],
                    // which exists at every level where that slot can spawn.
                    graphics.drawImage(carImages[7], obstacle8.posX, obstacle8.posY, Graphics.LEFT | Graphics.TOP);
                }
                if (obstacle1 != null) {
                    graphics.drawImage(carImages[0], obstacle1.posX, obstacle1.posY, Graphics.LEFT | Graphics.TOP);
                }
                if (obstacle2 != null) {
                    graphics.drawImage(carImages[1], obstacle2.posX, obstacle2.posY, Graphics.LEFT | Graphics.TOP);
                }
                if (obstacle3 != null) {
                    graphics.drawImage(carImages[2], obstacle3.posX, obstacle3.posY, Graphics.LEFT | Graphics.TOP);
                }
                if (obstacle4 != null) {
                    graphics.drawImage(carImages[3], obstacle4.posX, obstacle4.posY, Graphics.LEFT | Graphics.TOP);
                }
                if (obstacle5 != null) {
                    graphics.drawImage(carImages[4], obstacle5.posX, obstacle5.posY, Graphics.LEFT | Graphics.TOP);
                }
                if (obstacle6 != null) {
                    graphics.drawImage(carImages[5], obstacle6.posX, obstacle6.posY, Graphics.LEFT | Graphics.TOP);
                }
                if (obstacle7 != null) {
                    graphics.drawImage(carImages[6], obstacle7.posX, obstacle7.posY, Graphics.LEFT | Graphics.TOP);
                }

                // The player is drawn after all traffic, over it.
                graphics.drawImage(playerImage, playerX, playerY, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(cameraX, cameraY, viewWidth, viewHeight);

                if (crashed) {
                    // The smoke strip is clipped to one 37x22 frame starting 10 px above the car's
                    // top, and smokeFrame steps one frame per paint.
                    graphics.setClip(playerX, playerY - 10, 37, 22);
                    graphics.drawImage(smokeImage, playerX - smokeFrame * 37, playerY - 10, Graphics.LEFT | Graphics.TOP);
                    smokeFrame++;
                }

                // Draw foreground tiles
                graphics.setClip(cameraX, cameraY, viewWidth, viewHeight);
                // Second tile pass over the cars and the player: only ids 21 to 42, after the
                // level swap, are drawn again.
                startCol = cameraX >> 5;
                startRow = cameraY >> 5;
                rows = (viewHeight >> 5) + 2;
                cols = (viewWidth >> 5) + 2;
                originX = startCol << 5;
                originY = startRow << 5;

                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols && startCol + col < tileMap[0][0].length; col++) {
                        int segment_index = (startRow + row) >> 3;
                        if (segment_index < segmentMap.length) {
                            short tile_id = tileMap[segmentMap[segment_index]][(startRow + row) & 7][startCol + col];

                            if (midlet.level == 2) {
                                if (tile_id == 0) tile_id = 30;
                                else if (tile_id == 1) tile_id = 31;
                                else if (tile_id == 4) tile_id = 32;
                                else if (tile_id == 5) tile_id = 33;
                                else if (tile_id == 6) tile_id = 34;
                                else if (tile_id == 21) tile_id = 35;
                                else if (tile_id == 24) tile_id = 36;
                            } else if (midlet.level == 3) {
                                if (tile_id == 0) tile_id = 37;
                                else if (tile_id == 1) tile_id = 38;
                                else if (tile_id == 4) tile_id = 39;
                                else if (tile_id == 5) tile_id = 40;
                                else if (tile_id == 6) tile_id = 41;
                                else if (tile_id == 21) tile_id = 42;
                                else if (tile_id == 24) tile_id = 43;
                            }

                            // Only these ids form the foreground layer drawn over the cars.
                            if (tile_id > 20 && tile_id < 43) {
                                if (tile_id <= 25) {
                                    // Ids 21 to 25 start their clip 12 px lower, so the top 12 px
                                    // of the cell keep what was drawn beneath.
                                    graphics.setClip(originX + (col << 5), originY + (row << 5) + 12, 32, 32);
                                } else {
                                    graphics.setClip(originX + (col << 5), originY + (row << 5), 32, 32);
                                }

                                graphics.drawImage(tileSheet,
                                    originX + (col << 5) - ((tile_id & 0x3) << 5),
                                    originY + (row << 5) - ((tile_id >> 2) << 5), Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }
                }

                // Undoing the translate puts the HUD in screen pixels.
                g.translate(-(viewOffsetX - cameraX), -(viewOffsetY - cameraY));
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(1048575);
                // The race clock is drawn at the top left.
                midlet.drawNumber(timeText, graphics, 5, 7, 0);

                // Draw countdown lights
                if (!raceStarted) {
                    graphics.setColor(5855577);
                    graphics.fillRect(23, 260, 3, 30);
                    graphics.fillRect(213, 260, 3, 30);
                    graphics.drawLine(24, 260, 214, 260);
                    graphics.drawLine(24, 262, 214, 262);
                    graphics.setColor(15395562);
                    graphics.drawLine(24, 261, 214, 261);

                    for (int light = 0; light < 4; light++) {
                        // Light k turns green once countdown / 3 exceeds 3k, that is at countdown
                        // 3, 12, 21 and 30 for lights 0 to 3; the race starts at 34.
                        if (countdown / 3 > light * 3) {
                            graphics.drawImage(greenLight, 43 + light * 40, 260, Graphics.LEFT | Graphics.TOP);
                        } else {
                            graphics.drawImage(redLight, 43 + light * 40, 260, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }

                // Draw fuel indicator
                graphics.setColor(16711680);
                graphics.fillArc(8, viewHeight - 35, 30, 30, 0, 360);
                graphics.setColor(5227776);
                // The green half disc turns by fuelUsed/4 degrees. Full fuel starts at 0 degrees,
                // and empty (720) at -180.
                graphics.fillArc(8, viewHeight - 34, 30, 30, 0 - (fuelUsed / 4), 180);
                graphics.drawImage(fuelIcon, 8, viewHeight - 35, Graphics.LEFT | Graphics.TOP);

                // Draw warnings
                if (state == 0) {
                    // One banner at a time, in priority order: fuel from 550 used, then toolHealth
                    // 20 or less, then slow speed.
                    if (fuelUsed >= 550) {
                        graphics.drawImage(fuelLowImage, screenWidth >> 1, 60, Graphics.HCENTER | Graphics.VCENTER);
                    } else if ((toolHealth >= 10 && toolHealth <= 20) || toolHealth <= 5) {
                        graphics.drawImage(toolLowImage, screenWidth >> 1, 60, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (speedWarning) {
                        graphics.drawImage(speedLowImage, screenWidth >> 1, 60, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                // Draw repair indicator
                graphics.setColor(16745472);
                // The bar's bottom stays at y 305 (320 - 69 + 4 + 50) and its height is
                // toolHealth. Example: toolHealth 30 starts at y 275 and is 30 px tall.
                graphics.fillRect(viewWidth - 26 + 8, viewHeight - 69 + 4 + (50 - toolHealth), 6, toolHealth);
                graphics.drawImage(toolIcon, viewWidth - 26, viewHeight - 69, Graphics.LEFT | Graphics.TOP);

                // At toolHealth 0 the bar's frame flashes red with blinkFlag.
                if (toolHealth == 0 && blinkFlag) {
                    graphics.setColor(16711680);
                    graphics.drawRect(viewWidth - 26, viewHeight - 69, 21, 68);
                }

                // Draw home button
                graphics.drawImage(homeIcon, screenWidth - 20, viewHeight - 20, Graphics.LEFT | Graphics.TOP);

                // Draw pause menu
                if (state == 2) {
                    // The paused overlay is drawn over the frozen race view.
                    graphics.drawImage(messageBand, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(pausedImage, screenWidth >> 1, (screenHeight >> 1) - 50, Graphics.HCENTER | Graphics.VCENTER);
                    resumeButton.draw(graphics);
                    menuButton.draw(graphics);

                    // The selected button is drawn again with state 1 unless a touch already left
                    // it in state 1; its state is set back to 0 right afterwards.
                    if (selectedButton == 0) {
                        if (resumeButton.state == 0) {
                            resumeButton.state = 1;
                            resumeButton.draw(graphics);
                            resumeButton.state = 0;
                        }
                    } else if (menuButton.state == 0) {
                        menuButton.state = 1;
                        menuButton.draw(graphics);
                        menuButton.state = 0;
                    }

                // Draw no fuel screen
                } else if (state == 3) {
                    // The out-of-fuel overlay offers play again and menu over the race view.
                    graphics.drawImage(messageBand, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(noFuelImage, screenWidth >> 1, (screenHeight >> 1) - 50, Graphics.HCENTER | Graphics.VCENTER);
                    playAgainButton.draw(graphics);
                    menuButton.draw(graphics);

                    if (selectedButton == 0) {
                        if (playAgainButton.state == 0) {
                            playAgainButton.state = 1;
                            playAgainButton.draw(graphics);
                            playAgainButton.state = 0;
                        }
                    } else if (menuButton.state == 0) {
                        menuButton.state = 1;
                        menuButton.draw(graphics);
                        menuButton.state = 0;
                    }

                // Draw level complete screen
                } else if (state == 1) {
                    // The result screen shows the time, the damage, the fuel left and the score.
                    graphics.drawImage(levelCompleteImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    midlet.drawNumber0(timeText, graphics, screenWidth - 97, 95, 0);
                    // Damage in 10 % steps. Example: toolHealth 30 gives (10 - 30/5) x 10 = 40 %.
                    midlet.drawNumber0((10 - toolHealth / 5) * 10 + " %", graphics, screenWidth - 97, 118, 0);
                    // Reduces to ((720 - fuelUsed) / 72) x 10, the fuel left in 10 % steps.
                    // Example: fuelUsed 360 gives 50%.
                    midlet.drawNumber0(100 - (100 - ((720 - fuelUsed) / 72) * 10) + "%", graphics, screenWidth - 97, 141, 0);
                    // Shows the total this level will give; keyPressed adds the same 5000 - 10 per
                    // second to midlet.score only when the result is accepted.
                    midlet.drawNumber1("" + (midlet.score + 5000 - (seconds * 10 + minutes * 600)), graphics, screenWidth >> 1, screenHeight - 100, 1);
                }
                break;

            case 4:
                // The loading screen uses the midlet's menu images when they are present, and
                // always draws the text.
                if (midlet.menuBgImage != null) {
                    g.drawImage(midlet.menuBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(midlet.gameNameImage, screenWidth >> 1, 20, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.setColor(16777215);
                TextWrapper.drawWrapped("LOADING..", g, 0, screenHeight - 30, screenWidth, Graphics.HCENTER);
                break;
        }
    }
}

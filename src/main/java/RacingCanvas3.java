/*
 * Runs one level of a vertical racing game on a full-screen canvas. A game thread updates the
 * player, up to five enemies, the pickups, fuel and the clock, then repaints and sleeps 50 ms. The
 * road is built from 32 px tiles: laneMap picks one of tileMap's 8-row segments for every 256 px
 * of world height, and the player drives from near the bottom toward y 0. Key and pointer handlers
 * only set fields such as moveDirection, accelerating and playerX, and the next tick of run and
 * checkCollisions acts on them. The state field selects what run, paint and input do: 0 play, 1
 * level complete, 2 paused, 3 failed, 4 loading; input handlers act only while the canvas is 240
 * px wide and tileImage is loaded.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts its own game thread from the constructor; run, paint and the key and pointer callbacks
 * share all game state through the fields below.
 */
public final class RacingCanvas3 extends FullCanvas implements Runnable
{

	/**
	 * Read by run, paint and every input handler: 0 play, 1 level complete, 2 paused, 3 failed, 4
	 * loading. Outside live play, run turns any value other than 2, 3 or 4 into 1.
	 */
	private byte state;
    /**
     * Supplies the level, score, sound, vibration, digit drawing and screen changes; this canvas
     * also writes the midlet's level and score fields directly.
     */
    private RacingMidlet midlet ;
    /**
     * viewWidth x viewHeight is a fixed 224 x 320 play area, centred on the screen by
     * viewOffsetX/Y. cameraX/Y is the world pixel at its top-left corner, and worldWidth x
     * worldHeight is the scrollable world, 260 x 23040.
     */
    private int screenWidth, screenHeight,viewWidth,viewHeight,viewOffsetX,viewOffsetY,cameraX, cameraY,worldWidth,worldHeight;
    // road segment layout used for every 8 tile rows
    public byte[] laneMap =
    {
    		10,7,9,6,6,2,6,8,
    		7,6,1,5,0,4,3,2,
    		1,0,10,7,9,6,6,2,
    		6,8,7,6,1,5,0,4,
    		3,2,1,0,10,7,9,6,
    		6,2,6,8,7,6,1,5,
    		0,4,3,2,1,0,10,7,
    		9,6,6,2,6,8,7,6,
    		1,5,0,4,3,2,1,0,
    		10,7,9,6,6,2,6,8,
    		7,6,1,5,0,4,3,2,
    		1,0
    };
    /**
     * Top-left of the player sprite in world pixels. Forward motion lowers playerY; playerX moves
     * in 32 px lane steps and takes other values only while sliding across a crossing.
     */
    private int playerX, playerY;
    /**
     * Set to the Graphics passed to each paint call, and cleared by releaseResources.
     */
    private Graphics graphics;
    // tile layouts of the road segments, 8 rows of 9 tiles each
    public short[][][] tileMap =
    {
    		{
    			{
    				0,53,53,53, 53,52,2,68,68
    			},
    			{
    				4,53,53,53, 53,52,1,68,68
    			},
    			{
    				0,53,53,53, 53,52,1,68,68
    			},
    			{
    				0,53,53,53, 53,52,1,68,68
    			},
    			{
    				0,53,53,53, 53,52,3,68,68
    			},
    			{
    				4,53,53,53, 53,52,1,68,68
    			},
    			{
    				0,53,53,53, 53,52,1,68,68
    			},
    			{
    				0,53,53,53, 53,52,2,68,68
    			}
    		},
    		{
    			{
    				68,68,4,53, 53,53,53,53,1
    			},
    			{
    				68,68,0,53, 53,53,53,53,3
    			},
    			{
    				68, 12,13,52, 52,52,52,16,17
    			},
    			{
    				68, 10,11,52, 52,52,52,14,15
    			},
    			{
    				12,13,52, 52,52,52,16,17,68
    			},
    			{
    				10,11,52, 52,52,52,14,15,68
    			},
    			{
    				0,53,53,53, 53,53,2,68, 68
    			},
    			{
    				5,53,53,53, 53,51,1,68,68
    			}
    		},
    		{
    			{
    				68,68,0,54, 57,57,57,60,1
    			},
    			{
    				68,68,5,55, 58,58,58,63,1
    			},
    			{
    				68,68,0,56, 59,59,59,61,2
    			},
    			{
    				68,68,4,56, 59,59,59,61,1
    			},
    			{
    				68,68,0,56, 59,59,59,61,2
    			},
    			{
    				68,68,5,56, 59,59,59,61,1
    			},
    			{
    				68,68,0,64, 66,66,66,63,3
    			},
    			{
    				68,68,4,65, 67,67,67,60,1
    			}
    		},
    		{
    			{
    				20,20,24,30,31,25,20,45,53
    			},
    			{
    				68,68,0,52,52,1,68,47,53
    			},
    			{
    				68,68,5,52,52,2,68,5,53
    			},
    			{
    				68,68,0,52,52,7,12,6,53
    			},
    			{
    				68,68,0,52,52,52,51,51,51
    			},
    			{
    				68,68,0,53,53,53,53,52,52
    			},
    			{
    				68,68,5,53,53,53,53,52,16
    			},
    			{
    				68,68,0,53,53,53,53,52,14
    			}
    		},
    		{
    			{
    				70,69,52,52,52,16,17,0,53
    			},
    			{
    				68,70,69,52,52,14,68,0,53
    			},
    			{
    				68,68,0,52,52,1,68,41,53
    			},
    			{
    				21,21,34,52,52,35,21,43,53
    			},
    			{
    				23,23,32,30,31,33,23,39,53
    			},
    			{
    				36,36,26,30,31,27,36,36,49
    			},
    			{
    				36,36,26,30,31,27,36,36,50
    			},
    			{
    				22,22,29,30,31,28,22,37,53
    			}
    		},
    		{
    			{
    				41,53,53,53, 53,52,42,68,68
    			},
    			{
    				43,53,53,53, 53,52,44,21, 21
    			},
    			{
    				39,53,53,53, 53,52,40,23, 23
    			},
    			{
    				26,53,53,53, 53,52,27,36, 36
    			},
    			{
    				26,51,51,53, 53,52,27,36, 36
    			},
    			{
    				37,53,53,53, 53,52,38,22, 22
    			},
    			{
    				45,53,53,53, 53,52,46,20, 20
    			},
    			{
    				47,53,53,53, 53,52,48,15, 15
    			}
    		},
    		{
    			{
    				68,68,0,53, 53,53,53,52,2
    			},
    			{
    				68,68,5,53, 53,53,53,52,1
    			},
    			{
    				68,68,0,53, 53,53,53,52,3
    			},
    			{
    				68,68,4,53, 53,53,53,52,1
    			},
    			{
    				68,68,0,53, 53,53,53,52,2
    			},
    			{
    				68,68,5,53, 53,53,53,52,1
    			},
    			{
    				68,68,0,53, 53,53,53,52,3
    			},
    			{
    				68,68,4,53, 53,53,53,52,1
    			}

    		},
    		{
    			{
    				68, 68, 0, 53, 53, 53, 53, 52, 1
    			},
    			{
    				68, 68, 4, 53, 53, 53, 53, 52, 3
    			},
    			{
    				68, 68, 0, 53, 53, 53, 53, 52, 1
    			},
    			{
    				68, 68, 6, 53, 53, 53, 53, 52, 7
    			},
    			{
    				62,62,62,30, 31,30,31,30, 62
    			},
    			{
    				62,62,62,30, 31,30,31,30,62
    			},
    			{
    				62,62,62,30,31,30,31,30,62
    			},
    			{
    				68, 68, 8, 53, 53, 53, 53, 52, 9
    			}
    		},
    		{
    			{
    				68,68,4,54, 57,57,57,60,1
    			},
    			{
    				68,68,0,55, 58,58,58,63,3
    			},
    			{
    				68,68,6,56, 59,59,59,61,7
    			},
    			{
    				62,62,62,56, 59,59,59,61,62
    			},
    			{
    				62,62,62,56, 59,59,59,61,62
    			},
    			{
    				68,68,8 ,64, 66,66,66, 63,9
    			},
    			{
    				68,68,4,65, 67,67,67,60,1
    			},
    			{
    				68, 68, 0, 53, 53, 53, 53, 52, 1
    			}
    		},
    		{
    			{
    				21, 21, 34, 54, 57, 57, 57, 60, 35
    			},
    			{
    				23, 23, 32, 55, 58, 58, 58, 63, 33
    			},
    			{
    				36, 36, 26, 56, 59, 59, 59, 61, 27
    			},
    			{
    				36, 36, 26, 56, 59, 59, 59, 61, 27
    			},
    			{
    				36, 36, 26, 56, 59, 59, 59, 61, 27
    			},
    			{
    				36, 36, 26, 56, 59, 59, 59, 61, 27
    			},
    			{
    				22, 22, 29, 64, 66, 66, 66, 63, 28
    			},
    			{
    				20, 20, 24, 65, 67, 67, 67, 60, 25
    			}
    		},
    		{
    			{
    				0, 53, 53, 53, 53, 52, 1, 0, 68
    			},
    			{
    				5, 53, 53, 53, 53, 52, 1, 0, 68
    			},
    			{
    				0, 53, 53, 53, 53, 52, 1, 0, 68
    			},
    			{
    				4, 53, 53, 53, 53, 52, 1, 0, 9
    			},
    			{
    				0, 53, 53, 53, 53, 52, 7, 6, 1
    			},
    			{
    				0, 52, 53, 53, 53, 53,53, 52, 1
    			},
    			{
    				70, 69, 53, 53, 53, 53,53,52,3
    			},
    			{
    				68, 70, 69, 53, 53, 53, 53, 52, 1
    			}
    		}
    };

    /**
     * Loaded once in the constructor. releaseResources drops most of them, after which paint and
     * the input handlers stop at their tileImage test.
     */
    private Image tileImage, playerImage, fuelIcon, repairIndicator, petrolImage, repairImage, redLight, greenLight, finishImage, smokeImage, playerCrossImage ;
    /**
     * Entries 0 to 3 are drawn for enemy0 to enemy3. Entry 4, used for enemy4, is loaded only when
     * the level is 5.
     */
    private Image[] carImages;
    private Image cylinderImage, blastImage;
    /**
     * run keeps looping only while this field refers to the thread running it, so setting it to
     * null in releaseResources ends the loop after the current pass.
     */
    Thread gameThread;
    /**
     * 1 drives forward (3 and 4 act the same in run), 2 brakes and then reverses, and 0 lets the
     * car coast. A collision forces 0.
     */
    private int moveDirection;
    /**
     * Pixels moved along y per tick. Collisions halve it or set it to 5, and braking and coasting
     * wear it down toward 0.
     */
    private int speed;
    /**
     * While set, play keys are ignored, and run rolls the car backward until its speed runs out,
     * then clears the flag.
     */
    private boolean collided ;
    /**
     * One slot per enemy kind: enemy0 to enemy2 are cars, enemy3 is the truck that can release a
     * rolling cylinder, and enemy4 is spawned only near enemy3. A spawn fills an empty slot only,
     * and run empties a slot once its enemy falls far enough behind the player.
     */
    private Enemy enemy0,enemy1,enemy2,enemy3,enemy4;
    /**
     * Ticks since the last spawn attempt. An attempt needs at least 30, and the counter is reset
     * only when the attempt passes the tile test.
     */
    private int spawnTimer;
    /**
     * Rises by 1 on each playing tick while speed is above 1 and stops at 720, which fails the
     * run. Petrol pickups lower it, and paint turns it into the fuel gauge and the low-fuel
     * warning.
     */
    private int fuelUsed = 0;
    /**
     * World position of the single petrol pickup, meaningful while petrolVisible is set.
     */
    private int petrolX, petrolY;
    /**
     * Stays within 0..50. It sets the height of the repair bar and raises the top speed by
     * toolHealth / 4. Collisions take 5 only while at least 5 is left, and a repair pickup restores
     * 50.
     */
    private int toolHealth = 50;
    /**
     * World position of the single repair pickup, meaningful while repairVisible is set.
     */
    private int repairX, repairY;
    /**
     * blinkFlag flips on each tick while fuel or toolHealth is low; paint uses it for the flashing
     * red border.
     */
    private boolean petrolVisible , repairVisible, blinkFlag;
    /**
     * False while the start lights count down. It is set when countdown reaches 34 and cleared
     * again whenever a level is reset.
     */
    private boolean started = false;
    /**
     * Tick counter shared by the loading delay in state 4 (done after 20) and by the start lights
     * (done at 34); both phases set it back to 0 before play begins.
     */
    private byte countdown = 0;
    /**
     * Whole seconds from System.currentTimeMillis. pauseTime holds the second a pause began;
     * resuming turns it into the paused duration and adds that to startTime, so elapsedSeconds
     * leaves the pause out.
     */
    private long startTime, pauseTime, elapsedSeconds;
    /**
     * Split from elapsedSeconds on each tick, for timeText and for the level score formula.
     */
    private int minutes, seconds;
    private String timeText = "00:00";
    /**
     * Frame index into the 37 px smoke strip. paint advances it once per frame while collided and
     * not sliding, and each collision resets it to 0.
     */
    private byte smokeFrame;
    /**
     * Extra leftward scroll of the whole scene, 0 to 32 px in steps of 2. It eases toward 32 on
     * each playing tick while atRightEdge is set, and toward 0 otherwise.
     */
    private byte viewShift = 0;
    /**
     * Set when the player ends up past x 192 (viewWidth - 32). A left move clears it while
     * viewShift is nonzero.
     */
    private boolean atRightEdge = false;
    /**
     * Set while the car drifts right over tile 52 in a type-1 segment. It changes the collision
     * tests, selects the crossing sprite and can end the run as arrested.
     */
    private boolean sliding = false;
    /**
     * Set once the player lines up behind the truck. While it is set, paint rolls the cylinder and
     * checkCollisions can destroy the player with it.
     */
    private boolean hasTarget = false;
    /**
     * While enemy3 exists, holds the cylinder's world y: paint keeps it at enemy3.y + 50 until
     * hasTarget is set, then adds 3 per frame. After destroyed is set, it counts the blast frames
     * from 0 to 6 instead.
     */
    private int crashFrame = 0;
    /**
     * Set when the cylinder hits the player; run then shows the blast for six ticks before
     * entering the failed state.
     */
    private boolean destroyed = false;
    /**
     * Either 0 or 17, drawn when the truck spawns. It is passed to the truck's constructor and
     * restored as enemy3.state whenever the truck resumes.
     */
    private int truckState ;
    /**
     * Set when every tracked car is stopped at once, or when a slide runs onto certain tiles. It
     * selects the arrested image on the failed screen.
     */
    private boolean arrested = false ;
    /**
     * Cleared when a car sits right behind the player's rear, which blocks reversing and ends a
     * collision roll-back. Forward motion and lane changes set it again.
     */
    private boolean canMove = true;
    /**
     * Frames the cylinder has rolled. paint stops moving it at 120, which is 360 px at 3 px per
     * frame.
     */
    private int cylinderSteps;
    /**
     * Key code stored by a pointer press on the up or down zone. run replays it into keyPressed on
     * every tick until pointerReleased clears it.
     */
    private int lastKey = 0;
    /**
     * While set, run holds moveDirection at 1 once its collision checks resume. DOWN and
     * collisions clear it; a lane change, the release of UP and the start of play set it.
     */
    private boolean accelerating;
    /**
     * Capped at 50. Collisions and lane changes reset it, and run calls checkCollisions only once
     * it is above 3.
     */
    private int frameCounter;
    /**
     * On the pause and failed screens, 0 selects resume or play again and 1 selects the menu.
     */
    private int selectedOption ;
    /**
     * The x that the camera centres on. It follows playerX by 2 px per tick, so lane changes pan
     * smoothly.
     */
    private int cameraTarget = 0;
    private Image homeIcon, messageBand, pausedImage, noFuelImage, arrestedImage, destroyedImage,levelCompleteImage, gameOverImage;
    /**
     * The resume and play-again buttons share one position. They never show together, since the
     * pause screen draws resume and the failed screen draws play again.
     */
    private Button resumeButton, playAgainButton, menuButton;
    private Image fuelLowImage, toolLowImage, speedLowImage;
    /**
     * Ticks since the start of play or the last UP press.
     */
    private int idleTicks;
    /**
     * Set after more than 50 idle ticks while speed is below 12, and cleared otherwise.
     */
    private boolean speedLowWarn;

    /**
     * Places the player at the level start, loads every image, then starts the game thread in
     * state 4, so the first frames show the loading screen.
     */
    public RacingCanvas3(RacingMidlet midlet)
    {

    	this.midlet = midlet;
    	// The play area stays 224 x 320 whatever the screen size. The offsets centre it; for
    	// example, a 240 px wide screen gives (240 - 224) >> 1 = 8 px.
    	viewWidth = 224;
    	viewHeight = 320;
    	screenWidth = getWidth();
    	screenHeight = getHeight();
    	worldWidth = 260;
    	// laneMap's 90 entries at 256 px per segment give exactly this height, so every y from 0
    	// to 23039 maps to a segment.
    	worldHeight = 23040;
    	// Column 3 (96 / 32), near the bottom: playerY = 23040 - 50 = 22990.
    	playerX = 96;
    	playerY = worldHeight - 50;
    	cameraTarget = playerX;
    	state = 4;
    	viewOffsetX = (screenWidth - viewWidth) >> 1;
    	viewOffsetY = (screenHeight - viewHeight) >> 1;
    	// With these values, cameraTarget 96 is below 112, so cameraX is 0. playerY 22990 is past
    	// 23040 - 106, so cameraY is 23040 - 320 = 22720.
    	updateCamera();
    	// One try covers every load, so the first failure leaves that image and every later one
    	// null. Images loaded before the failure are kept.
    	try
    	{
    		tileImage = Image.createImage("/res/tile.png");
    		playerImage = Image.createImage("/res/player.png");
    		playerCrossImage = Image.createImage("/res/playercross.png");
    		homeIcon = Image.createImage("/res/homeIcon0.png");
    		messageBand = Image.createImage("/res/messageBand.png");
    		levelCompleteImage = Image.createImage("/res/levelcomplete.png");
    		gameOverImage = Image.createImage("/res/gameover.png");
    		pausedImage = Image.createImage("/res/gamePaused.png");
    		// Resume and play again sit 15 px above the screen centre, and menu sits 35 px below
    		// it.
    		resumeButton = new Button((screenWidth-95)>>1, (screenHeight>>1)-15, "/res/resume0.png", "/res/resume1.png");
    		menuButton = new Button((screenWidth-95)>>1, ( screenHeight>>1)+35, "/res/menu0.png", "/res/menu1.png");
    		noFuelImage = Image.createImage("/res/noFuel.png");
    		arrestedImage = Image.createImage("/res/arrested.png");
    		destroyedImage = Image.createImage("/res/destroyed.png");
    		playAgainButton = new Button((screenWidth-95)>>1, ( screenHeight>>1)-15, "/res/playAgain0.png","/res/playAgain1.png");
    		fuelLowImage = Image.createImage("/res/fuelLow.png");
    		toolLowImage = Image.createImage("/res/toolLow.png");
    		speedLowImage = Image.createImage("/res/speedLow.png");

    		carImages = new Image[5];
    		// Entry 4 is loaded only here and in keyPressed's level-advance path, and in both
    		// places only when the level is 5.
    		if(midlet.level == 5){
    			carImages[4] = Image.createImage("/res/7.png");
    		}
    		carImages[0] = Image.createImage("/res/0.png");
    		carImages[1] = Image.createImage("/res/1.png");
    		carImages[2] = Image.createImage("/res/2.png");
    		carImages[3] = Image.createImage("/res/8.png");
    		cylinderImage = Image.createImage("/res/clyinder.png");
    		blastImage = Image.createImage("/res/blast.png");
    		fuelIcon = Image.createImage("/res/fuel.png");
    		repairIndicator = Image.createImage("/res/repairindicator.png");
    		petrolImage = Image.createImage("/res/petrol.png");
    		repairImage = Image.createImage("/res/repair.png");
    		redLight = Image.createImage("/res/red.png");
    		greenLight = Image.createImage("/res/green.png");
    		finishImage = Image.createImage("/res/finish.png");


    		smokeImage = Image.createImage("/res/smoke.png");


    	} catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	// Started last, so the loop begins only after every load has been attempted.
    	gameThread = new Thread(this);
    	gameThread.start();
    }

    /**
     * Horizontally, cameraTarget moves 2 px toward playerX while it is more than 5 px away, and
     * cameraX centres the view on it within 0..36 (worldWidth - viewWidth); a target of 130 gives
     * cameraX 130 - 112 = 18. Vertically, the player's top sits two thirds of the way down the
     * view, so cameraY = playerY - 213, clamped to 0 when playerY < 213 and to 22720 when playerY
     * > 22934; playerY 10000 gives cameraY 9787.
     */
    private void updateCamera()
    {
        if (Math.abs(playerX - cameraTarget) > 5)
        {
            // Move camera toward player
            if (playerX > cameraTarget)
            {
                cameraTarget += 2;
            }
            else
            {
                cameraTarget -=2;
            }
        }
        // Clamp horizontal scroll
        if (cameraTarget < (viewWidth>>1))
        {
            cameraX = 0;
        }
        else if (cameraTarget > worldWidth - (viewWidth>>1))
        {
            cameraX = worldWidth - viewWidth;
        }
        else
        {
            cameraX = cameraTarget - (viewWidth>>1);
        }
        // Clamp vertical scroll
        if (playerY < (viewHeight << 1) / 3)
        {
            cameraY = 0;
        }
        else if (playerY > worldHeight - (viewHeight/3))
        {
            cameraY = worldHeight - viewHeight;
        }
        else
        {
            cameraY = playerY - (viewHeight << 1) / 3;
        }
    }
    /**
     * Does nothing, so a canvas shown again stays paused until the player confirms resume.
     */
    protected final void showNotify()
    {
    }
    /**
     * Called when the canvas is hidden. Only live play is paused; screens that are already paused,
     * failed or complete are left alone.
     */
    protected final void hideNotify()
    {
    	if (state == 0)
    	{
    		// pause while the game is hidden
    		state = 2;
    		midlet.stopSound();
    		pauseTime = (System.currentTimeMillis()/1000);
    	}

    }

    /**
     * Launches an InitThread bound to this canvas. run calls it when the finish is reached and
     * when fuel runs out.
     */
    private void startInitThread()
    {
    	new InitThread(this).start();
    }

	/**
	 * Loops while gameThread still refers to this thread. At a width other than 240 it only pauses
	 * live play; otherwise it advances play, the loading delay or the end of the level. Each pass
	 * then calls repaint and serviceRepaints and sleeps 50 ms.
	 */
	public final void run()
    {
        Thread currentThread = Thread.currentThread();
        while (gameThread == currentThread)
        {
        	// Any width but 240 pauses live play the same way hideNotify does, and paint then
        	// shows only a message.
        	if(getWidth()!=240)
        	{
        		if (state == 0)
            	{
        			// landscape view pauses the game
        			state = 2;
        			midlet.stopSound();
        			pauseTime = (System.currentTimeMillis()/1000);
            	}
        	}
        	else
        	{
        		frameCounter++;
                // Counts every tick at width 240 in any state; only UP presses and the start of
                // play reset it.
                idleTicks++;
                if (frameCounter > 50) frameCounter = 50;
                // speed warning
                if (idleTicks > 50 && (speed < 12)) {
                    speedLowWarn = true;
                } else {
                    speedLowWarn = false;
                }
                // Runs in every state at width 240, so the camera keeps easing toward the player
                // on the overlay screens too.
                updateCamera();
                // playerY <= 100 means the finish has been reached; the else branch below then
                // turns live play into the level-complete state.
                if(playerY>100 && state == 0)
                {
                	if(started)
                	{
                		// Collision checks skip the first three ticks after frameCounter is reset,
                		// so a fresh collision or lane change is not tested again at once.
                		if(frameCounter>3){
                			checkCollisions();
                			// A coasting car hit below speed 5 gets speed 5, so the roll-back
                			// below has something to use: it moves back 5, 3 and 1 px, and on the
                			// next tick speed -1 ends the collision.
                			if(collided){
                				if(moveDirection==0)
                					if(speed<5)
                						speed = 5;
                				frameCounter = 0;
                				accelerating = false;
                			} else if(accelerating){
                				moveDirection = 1;
                			}
                		}
                		spawnTimer++;
                		// Attempts come at least 30 ticks apart, only past y 320, and never while
                		// braking.
                		if(spawnTimer>=30 && playerY>320 && moveDirection!=2)
                		{
                			// The tile under the player's centre column, 70 px ahead, must not be
                			// 52. When this test fails, the timer keeps its count and the attempt
                			// repeats on the next tick.
                			if(!sliding &&playerY>70
                					&&tileMap[laneMap[(playerY-70)/32/8]][((playerY-70)/32) %8][((playerX+15)>>5)]!=52)
                			{
                				// random variable
                				int rand = 0;
                				// Level 4 draws 0 to 3, so it never spawns enemy4; other levels
                				// draw 0 to 4. Math.abs brings negative remainders back into
                				// range.
                				Random random = new Random();
                				if(midlet.level==4){
                					rand = Math.abs(random.nextInt()%4);
                				}else rand =Math.abs(random.nextInt()%5);

                				// The spawn point is 350 px ahead of the player's top. With the
                				// player 213 px down the view, that is 137 px above the view's top
                				// edge.
                				int spawnDistance = 350;
                				int tileLength = 32;
                				// The segment for a world y is laneMap[y / 32 / 8], one entry per
                				// 256 px. For playerY 10000, the spawn y 9650 gives laneMap[37].
                				int segLength = 8;
                				// Holds the pixel x returned by pickLaneOffset.
                				int laneX;
                				switch(rand){
                				case 0:
                					// enemy0 needs an empty slot and playerY below 22790, so none
                					// appears during the first 200 px of the run.
                					if(enemy0 ==null&&playerY<worldHeight - 250)
                					{
                						laneX = pickLaneOffset(laneMap[(playerY-spawnDistance)/tileLength/segLength]);
                						// Placement needs enemy3 to be absent, or (laneX << 5) +
                						// 32 to equal enemy3.x, or both the spawn y at least 70 px
                						// from enemy3.y and the spawn y + 55 at least 60 px from
                						// it. The next line tests enemy4 the same way.
                						if (enemy3 == null || ((laneX<<5)+32 ==enemy3.x || (Math.abs(playerY-spawnDistance-enemy3.y)>=70 && Math.abs(playerY-spawnDistance+55-enemy3.y)>=60))){
                							if(enemy4 == null|| ((laneX<<5)+32==enemy4.x|| (Math.abs(playerY-spawnDistance-enemy4.y)>=70 && Math.abs(playerY-spawnDistance+55-enemy4.y)>=60))){
                								// Created with state 5, the value run keeps on these
                								// cars while they advance.
                								enemy0 = new Enemy(5,laneX,playerY - spawnDistance,this);
                							}
                						}
                					}
                					break;
                				case 1:
                					// Same rule as enemy0, but allowed from 150 px above the world
                					// bottom, with 100 px and 75 px spacing from enemy3 and
                					// enemy4.
                					if(enemy1 ==null&&playerY<worldHeight - 150)
                					{
                						laneX = pickLaneOffset(laneMap[(playerY-spawnDistance)/tileLength/segLength]);
                						if (enemy3 == null || ((laneX<<5)+32 ==enemy3.x || (Math.abs(playerY-spawnDistance-enemy3.y)>=100 && Math.abs(playerY-spawnDistance+60-enemy3.y)>=75))){
                							if(enemy4 == null|| ((laneX<<5)+32==enemy4.x|| (Math.abs(playerY-spawnDistance-enemy4.y)>=100 && Math.abs(playerY-spawnDistance+60-enemy4.y)>=75))){
                								enemy1 = new Enemy(5,laneX,playerY - spawnDistance,this);
                							}
                						}
                					}
                					break;
                				case 2:
                					// Same as enemy1, with spacing of at least 110 px and more
                					// than 83 px.
                					if(enemy2 ==null&&playerY<worldHeight - 150)
                					{
                						laneX = pickLaneOffset(laneMap[(playerY-spawnDistance)/tileLength/segLength]);
                						if (enemy3 == null || ((laneX<<5)+32 ==enemy3.x || (Math.abs(playerY-spawnDistance-enemy3.y)>=110 && Math.abs(playerY-spawnDistance+68-enemy3.y)>83 ))){
                							if(enemy4 == null|| ((laneX<<5)+32==enemy4.x|| (Math.abs(playerY-spawnDistance-enemy4.y)>=110 && Math.abs(playerY-spawnDistance+68-enemy4.y)>83))){
                								enemy2 = new Enemy(5,laneX,playerY - spawnDistance,this);
                							}
                						}
                					}
                					break;
                				case 3:
                					if(enemy3 ==null&&playerY<worldHeight - 250)
                					{
                						// Gives 0 or 17.
                						truckState = Math.abs(random.nextInt()%2)*17;
                						// Requires enemy4 to be absent, or enemy4.x to equal 32,
                						// or both the spawn y more than 112 px from enemy4.y and
                						// the spawn y + 71 more than 102 px from it.
                						if(enemy4 == null|| ((32)==enemy4.x|| (Math.abs(playerY-spawnDistance-enemy4.y)>112 && Math.abs(playerY-spawnDistance+71-enemy4.y)>102))){
                							// Only truckState 0 on a segment type other than 1, 4
                							// or 5 places the truck 350 px ahead. Every other draw
                							// puts it 150 px behind the player, using the lanes of
                							// that segment.
                							if(truckState ==0&&laneMap[(playerY-spawnDistance)/tileLength/segLength]!=1&&laneMap[(playerY-spawnDistance)/tileLength/segLength]!=4&&laneMap[(playerY-spawnDistance)/tileLength/segLength]!=5 )
                							{
                								enemy3 = new Enemy(truckState,pickLaneOffset(laneMap[(playerY-spawnDistance)/tileLength/segLength]),playerY - spawnDistance,this);
                							}
                							else{
                								// spawned behind the player instead
                								enemy3 = new Enemy(truckState,pickLaneOffset(laneMap[(playerY+150)/tileLength/segLength]),playerY + 150,this);
                							}
                						}
                					}
                					break;
                				case 4:
                					// enemy4 also needs the segment at the spawn point to be of a
                					// type other than 1.
                					if(enemy4 ==null&&playerY<worldHeight - 150&&laneMap[(playerY-spawnDistance)/tileLength/segLength]!=1)
                					{
                						laneX = pickLaneOffset(laneMap[(playerY-spawnDistance)/tileLength/segLength]);
                						// Unlike the other kinds, enemy4 is placed only when
                						// enemy3 exists, laneX differs from enemy3.x, and either
                						// the spawn y is within 122 px of enemy3.y or the spawn y
                						// + 87 is within 102 px of it.
                						if (enemy3 != null && laneX !=enemy3.x && (Math.abs(playerY-spawnDistance-enemy3.y)<=122 || Math.abs(playerY-spawnDistance+87-enemy3.y)<=102)){
                							// Created with state 0.
                							enemy4 = new Enemy(0,laneX,playerY - spawnDistance,this);
                						}
                					}
                					break;
                				}
                				// Reset even when the chosen slot was full or the spacing blocked
                				// the spawn, so the next try waits another 30 ticks.
                				spawnTimer = 0;
                			}
                		}
                		// Petrol appears 320 px ahead when fuelUsed is 0, 200, 400 or 600, or
                		// exactly 700. The fuelUsed 0 case places one at the start. A repair kit
                		// comes 700 px ahead along with it, only if none is showing.
                		if((playerY>300 && fuelUsed%200 == 0 && !petrolVisible) || (fuelUsed == 700 && !petrolVisible)){
                			petrolVisible = true;
                			// petrolY is 320 px ahead of the player's top, and its lane comes from
                			// the segment at that y.
                			petrolY = playerY-320;
                			petrolX = pickLaneOffset(laneMap[petrolY/32/8]);
                			// The repair kit needs playerY > 700, so its y, 700 px ahead, stays
                			// positive.
                			if(!repairVisible && playerY>700){
                				repairVisible = true;
                				repairY = playerY-700;
                				repairX = pickLaneOffset(laneMap[repairY/32/8]);
                			}
                		}
                		// Each pickup is hidden once it is more than 150 px behind the player,
                		// which lets the condition above place a fresh one.
                		if(petrolY-playerY>150 && petrolVisible)
                			petrolVisible = false;
                		if(repairY-playerY>150 && repairVisible)
                			repairVisible = false;



                		if(enemy0!=null)
                		{
                			try
                			{

                				// A stopped enemy0 with clear set restarts as state 5 when the
                				// player is more than 120 px away in y or more than 30 px aside.
                				// While sliding with the player's top within 32 px of the car's
                				// rear (y + 55), only the sideways gap counts.
                				if(enemy0.state == 0 &&  enemy0.clear)
                				{
                					if(sliding&&Math.abs(enemy0.y+55-playerY)<=32)
                					{
                						if(Math.abs(enemy0.x-playerX)>30) enemy0.state = 5;
                					}else {
                						if(Math.abs(enemy0.y-playerY)>120 || Math.abs(enemy0.x-playerX)>30)
                						{
                							enemy0.state = 5;
                						}
                					}

                				}
                				else{

                						// Each of these four tests clears clear when that other
                						// enemy has the same x and a y 1 to 86 px larger than
                						// enemy0.y.
                						if(enemy1!=null&&enemy0.clear&&((enemy1.y-enemy0.y<87&&enemy1.y-enemy0.y>0))&&enemy0.x==enemy1.x){
                							enemy0.clear = false ;
                						}
                						if(enemy2!=null&&enemy0.clear&&((enemy2.y-enemy0.y<87&&enemy2.y-enemy0.y>0))&&enemy0.x==enemy2.x){
                							enemy0.clear = false ;
                						}
                						if(enemy3!=null&&enemy0.clear&&((enemy3.y-enemy0.y<87&&enemy3.y-enemy0.y>0))&&enemy0.x==enemy3.x){
                							enemy0.clear = false ;
                						}
                						if(enemy4!=null&&enemy0.clear&&((enemy4.y-enemy0.y<87&&enemy4.y-enemy0.y>0))&&enemy0.x==enemy4.x){
                							enemy0.clear = false ;
                						}
                						// A clear car above the last 100 px of the world moves
                						// through advance. Otherwise it stops and clear is set
                						// again, so the next tick applies the restart test above.
                						if(enemy0.clear&&enemy0.y<worldHeight-100){
                							enemy0.state = 5;
                							enemy0.advance();
                						} else {
                							enemy0.state = 0;
                							enemy0.clear = true;
                						}
                				}
                				// Dropped once its y is more than 150 px past the player's top.
                				if(enemy0.y-playerY>150)
                				{
                					enemy0= null;
                				}
                			} catch (Exception e) {}
                		}
                		if(enemy1!=null)
                		{
                			try
                			{
                				// Unlike enemy0, a stopped enemy1 restarts without needing clear,
                				// and the distance is measured from its rear at y + 60.
                				if(enemy1.state == 0)
                				{
                					if(sliding&&Math.abs(enemy1.y+60-playerY)<=32)
                					{
                						if(Math.abs(enemy1.x-playerX)>30)enemy1.state = 5;
                					}else {
                						if(Math.abs(enemy1.y-playerY)>120 || Math.abs(enemy1.x-playerX)>30)
                						{
                							enemy1.state = 5;
                						}
                					}

                				}
                				else
                				{
                						// enemy1 is blocked by an enemy in its x whose y is 1 to
                						// 86 px larger than its own.
                						if(enemy0!=null&&enemy1.clear&&(enemy0.y-enemy1.y<87&&enemy0.y-enemy1.y>0)&&enemy1.x==enemy0.x){
                							enemy1.clear = false ;

                						}
                						if(enemy2!=null&&enemy1.clear&&(enemy2.y-enemy1.y<87&&enemy2.y-enemy1.y>0)&&enemy1.x==enemy2.x){
                							enemy1.clear = false ;

                						}
                						if(enemy3!=null&&enemy1.clear&&(enemy3.y-enemy1.y<87&&enemy3.y-enemy1.y>0)&&enemy1.x==enemy3.x){
                							enemy1.clear = false ;
                						}
                						if(enemy4!=null&&enemy1.clear&&(enemy4.y-enemy1.y<87&&enemy4.y-enemy1.y>0)&&enemy1.x==enemy4.x){
                							enemy1.clear = false ;

                						}
                						if(enemy1.clear&&enemy1.y<worldHeight-100){
                							enemy1.state = 5;
                							enemy1.advance();
                						} else {
                							enemy1.state = 0;
                							enemy1.clear = true;
                						}
                				}
                				if(enemy1.y-playerY>150)
                				{
                					enemy1 = null;
                				}
                			} catch (Exception e) {}
                		}
                		if(enemy2!=null)
                		{
                			try
                			{
                				// Same restart rule as enemy1, measured from the rear at y + 68.
                				if(enemy2.state == 0 )
                				{
                					if(sliding&&Math.abs(enemy2.y+68-playerY)<=32)
                					{
                						if(Math.abs(enemy2.x-playerX)>30)enemy2.state = 5;
                					}else {
                						if(Math.abs(enemy2.y-playerY)>120 || Math.abs(enemy2.x-playerX)>30)
                						{
                							enemy2.state = 5;
                						}
                					}

                				}
                				else
                				{
                						// enemy2 is blocked by an enemy in its x whose y is 1 to
                						// 97 px larger than its own.
                						if(enemy0!=null&&enemy2.clear&&(enemy0.y-enemy2.y<98&&enemy0.y-enemy2.y>0)&&enemy2.x==enemy0.x){
                							enemy2.clear = false ;

                						}
                						if(enemy1!=null&&enemy2.clear&&(enemy1.y-enemy2.y<98&&enemy1.y-enemy2.y>0)&&enemy2.x==enemy1.x){
                							enemy2.clear = false ;

                						}
                						if(enemy3!=null&&enemy2.clear&&(enemy3.y-enemy2.y<98&&enemy3.y-enemy2.y>0)&&enemy2.x==enemy3.x){
                							enemy2.clear = false ;
                						}
                						if(enemy4!=null&&enemy2.clear&&(enemy4.y-enemy2.y<98&&enemy4.y-enemy2.y>0)&&enemy2.x==enemy4.x){
                							enemy2.clear = false ;
                						}
                						if(enemy2.clear&&enemy2.y<worldHeight-100){

                							enemy2.state = 5;
                							enemy2.advance();
                						} else {
                							enemy2.state = 0;
                							enemy2.clear = true;
                						}
                				}
                				if(enemy2.y-playerY>150)
                				{
                					enemy2 = null;
                				}
                			} catch (Exception e) {}
                		}
                		if(enemy3!=null)
                		{

                			try
                			{
                				// A stopped truck resumes with truckState once it is more than 150
                				// px behind the player or more than 30 px aside.
                				if(enemy3.state == 0 )
                				{
                					if(enemy3.y-playerY>150 ||Math.abs(enemy3.x-playerX)>30){
                						enemy3.state = truckState;
                					}
                				}
                				else
                				{
                						// Opposite to the cars, the truck is blocked by an enemy
                						// in its x whose y is 1 to 99 px smaller than its own.
                						if(enemy0!=null&&enemy3.clear&&(enemy3.y-enemy0.y<100&&enemy3.y-enemy0.y>0)&&enemy0.x==enemy3.x){
                							enemy3.clear = false ;

                						}
                						if(enemy1!=null&&enemy3.clear&&(enemy3.y-enemy1.y<100&&enemy3.y-enemy1.y>0)&&enemy1.x==enemy3.x){
                							enemy3.clear = false ;

                						}
                						if(enemy2!=null&&enemy3.clear&&(enemy3.y-enemy2.y<100&&enemy3.y-enemy2.y>0)&&enemy3.x ==enemy2.x){
                							enemy3.clear = false ;
                						}
                						if(enemy4!=null&&enemy3.clear&&(enemy3.y-enemy4.y<100&&enemy3.y-enemy4.y>0)&&enemy4.x ==enemy3.x){
                							enemy3.clear = false ;
                						}
                						// There is no world-bottom limit here; a clear truck
                						// always resumes with truckState.
                						if(enemy3.clear){

                							enemy3.state = truckState;
                							enemy3.advance();

                						} else {
                							enemy3.state = 0;
                							enemy3.clear = true;
                						}
                				}
                				// player behind the truck in its lane: the cylinder starts rolling
                				if(playerY-(enemy3.y+55)>=70 &&
                						playerY-(enemy3.y+55)<280)
                					if(playerX == enemy3.x) {
                						// The player's top must be 70..279 px below the truck's
                						// rear at y + 55, in exactly the truck's x. Resetting
                						// cylinderSteps restarts the cylinder's 120-step limit in
                						// paint.
                						hasTarget = true;
                						cylinderSteps = 0;
                					}
                				// Drops the truck when it is more than 400 px ahead with no
                				// cylinder rolling, or more than 400 px ahead with the cylinder
                				// over 200 px behind the player, or when it is more than 200 px
                				// behind. Each case also clears the cylinder fields.
                				if(playerY-enemy3.y>400&&!hasTarget || playerY-enemy3.y>400&&crashFrame-playerY>200)
                				{
                					enemy3= null;
                					crashFrame = 0;
                					hasTarget = false;
                				}
                				else if(enemy3.y-playerY>200){
                					enemy3= null;
                					crashFrame = 0;
                					hasTarget = false;
                				}
                			} catch (Exception e) {}
                		}
                		// run drops enemy4 here, once it is more than 250 px behind the player's
                		// top.
                		if(enemy4!=null&&enemy4.y-playerY>250)
                		{
                			enemy4 = null;
                		}
                		// enemy4 is not part of this test. If enemy0 to enemy3 are all present and
                		// all stopped at once, it counts as an arrest.
                		if(enemy0!= null&&enemy1!=null&&enemy2!=null&&enemy3!=null&&
                				enemy0.state ==0&&enemy1.state == 0&&enemy2.state ==0&&enemy3.state == 0){

                			state = 3 ;
                			midlet.vibrate();
                			arrested = true ;
                		}

                		// key handling
                		if(lastKey != 0){
                			// Replays the held pointer direction on every tick, so a finger kept
                			// on the up or down zone acts like a held key.
                			keyPressed(lastKey);

                		}

                		// crashFrame climbs from 0 to 6, one blast frame per tick, and the run
                		// fails on the tick after that.
                		if(destroyed)
                		{

                			if(crashFrame<6) crashFrame++;
                			else
                			{
                				state = 3 ;
                				midlet.stopSound();
                				midlet.vibrate();
                			}
                		}
                		// crossing segment: the player slides sideways

                		if(laneMap[(playerY + 10) / 32/8] == 1){
                			// On tile 52 in a type-1 segment, the car slides right by half its
                			// speed and paint draws the crossing sprite. Past x 192 (viewWidth -
                			// 32), atRightEdge starts the view shift.
                			if(tileMap[laneMap[(playerY + 20) / 32/8]][((playerY + 20) / 32) % 8][(playerX + 15)/32] == 52){
                				// Half the speed, rounded down: at speed 20 the car drifts 10 px
                				// right per tick.
                				playerX += speed/2 ;
                				sliding = true;
                				if(playerX > viewWidth - 32){
                					atRightEdge = true;
                				}
                			} else if((tileMap[laneMap[(playerY) / 32/8]][((playerY) / 32) % 8][(playerX + 15)/32] == 53 ||
                					tileMap[laneMap[(playerY) / 32/8]][((playerY) / 32) % 8][(playerX + 15)/32] == 4) && sliding){
                				sliding = false ;

                				// Snaps to a column edge, moving down when more than 10 px short
                				// of the next edge: x 140 (12 into its column) becomes 128, and x
                				// 155 (27 into it) becomes 160.
                				int mod =(32 - playerX%32 );
                				if(mod > 10) playerX = (playerX/32)<<5;
                				else  playerX += (32 - playerX%32 );
                			}
                		}

                		// The same snap runs in any segment while sliding is still set over tile
                		// 53 or 4.
                		if((sliding && tileMap[laneMap[(playerY) / 32/8]][((playerY) / 32) % 8][(playerX + 15)/32] == 53 ||
                				tileMap[laneMap[(playerY) / 32/8]][((playerY) / 32) % 8][(playerX + 15)/32] == 4) && sliding){
                			sliding = false ;

                			int mod =(32 - playerX%32 );
                			if(mod > 10) playerX = (playerX/32)<<5;
                			else  playerX += (32 - playerX%32 );
                		}
                		// Tile 5, 0, 12 or 68 at speed px below the player's top ends the run as
                		// arrested while sliding is set.
                		if(sliding && (
                				tileMap[laneMap[(playerY + speed) / 32/8]][((playerY + speed) / 32) % 8][(playerX + 15)/32] == 5
                				||tileMap[laneMap[(playerY + speed) / 32/8]][((playerY + speed) / 32) % 8][(playerX + 15)/32] == 0
                				||tileMap[laneMap[(playerY + speed) / 32/8]][((playerY + speed) / 32) % 8][(playerX + 15)/32] == 12
                				||tileMap[laneMap[(playerY + speed) / 32/8]][((playerY + speed) / 32) % 8][(playerX + 15)/32] == 68
                		)){
                			// Fails the run with arrested set, before the movement code below
                			// runs.
                			state = 3 ;
                			arrested = true ;
                			midlet.vibrate();
                		}
                		// Skipped only when no direction is set and no speed is left.
                		if (moveDirection != 0 || speed != 0)
                		{
                			switch (moveDirection)
                			{
                			// key pressing
                			case 1:
                			case 3:
                			case 4:
                				// Accelerating mode adds 2 while below 10, so it settles at 10, or
                				// 11 from an odd speed. Otherwise speed rises by 1 every other
                				// tick toward 14 + toolHealth / 4. That is 26 with toolHealth 50,
                				// or 14 once fuelUsed hits 720 or toolHealth is 0.
                				if(accelerating)
                				{
                					if(speed < 10)
                						speed+=2;
                				}
                				else if(moveDirection!=0)
                				{
                					// Once frameCounter sits at its cap of 50, this parity test
                					// passes on every tick.
                					if((frameCounter&0x01) == 0)
                					{
                						// The top speed is 14 + toolHealth / 4 rounded down:
                						// toolHealth 20 gives 19, and toolHealth 3 gives 14.
                						if(fuelUsed< 720 && toolHealth !=0)
                						{
                							if(speed < 14 + ((((toolHealth>>1)>>1))))
                								speed++;
                						}else if(speed<14)
                							speed++;

                					}
                				}
                				// Forward motion stops at y 100, where run's else branch ends the
                				// level. Moving forward also lifts the canMove block.
                				if(!collided&&playerY>100)
                				{
                					playerY-=speed;
                					canMove = true;
                				}
                				break;
                			case 2:
                				// An out-of-range tile lookup makes this tick's braking step do
                				// nothing.
                				try
                				{
                					// At speed 0 the car reverses 4 px per tick, as long as
                					// canMove is set, the car is more than 100 px above the world
                					// bottom, and the tile under its rear (y + 57, x + 19) is none
                					// of 14, 16, 68, 51, 69, 70, 8 or 17.
                					if(speed==0)
                					{
                						if(canMove&&playerY<worldHeight-100&&tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!=14&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 16
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 68
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 51

                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 69
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 70
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 8
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!=17
                								)
                						{

                							playerY+=4;
                						}
                					}
                					else
                					{
                						// A car still moving forward keeps travelling by speed and
                						// sheds 2 per tick: from speed 9 it moves 9, 7, 5, 3 and 1
                						// px, then stops.
                						playerY-=speed;

                						if (speed > 2)
                						{
                							speed-=2;
                						}
                						else
                						{
                							speed = 0;
                						}
                					}
                				}
                				catch (Exception e)
                				{
                				}
                				break;
                			}
                			// The roll-back after a hit runs even while moveDirection is 0. The
                			// car moves back by speed and loses 2 per tick, and it is blocked by
                			// the same rear tiles as reversing.
                			if(collided)
                			{
                				// A sliding car is also pushed left by speed on each tick.
                				if(sliding)
                				{
                					if(canMove&&speed > 0)
                					{
                						if(playerY>100&&tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!=14
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 16
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 68
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 51
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 69
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 70
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 8
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!=17
                								)
                						{
                							playerY+=speed;
                							playerX -= speed;
                						}
                						speed-=2;
                					}
                					else
                					{
                						// Ends the collision once speed is used up, or once a car
                						// behind has cleared canMove.
                						speed = 0;
                						collided = false;
                						smokeFrame= 0;
                					}
                				}
                				else
                				{
                					if(canMove&&speed > 0)
                					{
                						if(playerY>100&&tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!=14
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 16
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 68
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 51
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 69
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 70
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!= 8
                								&& tileMap[laneMap[(playerY+57)/32/8]][((playerY+57)/32) % 8][(playerX+19)/32]!=17)
                							playerY+=speed;
                						speed-=2;
                					}
                					else
                					{
                						speed = 0;
                						collided = false;
                						smokeFrame= 0;
                					}
                				}
                			}
                			else if (moveDirection == 0 && speed > 0)
                			{
                				// Without a key the car coasts, losing 1 speed per tick while
                				// still moving forward.
                				if(speed != 30)
                					speed -= 1;
                				if(playerY>100)
                					playerY-=speed;
                			}
                		}
                		// Toggles every tick, about 10 on-off cycles per second. The red border in
                		// paint uses it only when toolHealth is 0.
                		if(fuelUsed >= 600 || (toolHealth >=10 && toolHealth <=20) || toolHealth <= 5 || toolHealth ==0){
                			blinkFlag = !blinkFlag;
                		}
                		// Counts only ticks with speed above 1, so standing still uses no fuel.
                		if(fuelUsed<720&&speed>1)
                			fuelUsed++;
                		// fuelUsed never steps past 720, so this equality is reached. With neither
                		// arrested nor destroyed set, the failed screen shows the no-fuel image.
                		if(fuelUsed == 720)
                		{
                			// Reached only once, since the failed state keeps this branch from
                			// running again.
                			startInitThread();
                			state = 3 ;
                			midlet.stopSound();
                			midlet.vibrate();
                		}
                		// Elapsed play seconds, with minutes wrapping at 60: 754 s gives minutes
                		// 12 and seconds 34, shown as 12:34.
                		elapsedSeconds = (System.currentTimeMillis() / 1000) - startTime;
                        seconds = (int) (elapsedSeconds % 60);
                        minutes = (int) (elapsedSeconds / 60) % 60;
                        timeText = "";
                        // Pads minutes and seconds to two digits, so 5 becomes 05.
                        timeText += minutes == 0 ? "00:":minutes<10?"0"+minutes+":":String.valueOf(minutes)+":";
                        timeText +=seconds == 0 ? "00":seconds<10?"0"+seconds:String.valueOf(seconds);
                	}
                	else
                	{
                		// The lights take 34 ticks. When they finish, the clock starts and
                		// accelerating mode pulls the car away without a key.
                		countdown++;
                		if(countdown>=34)
                		{
                			started = true;
                			idleTicks = 0;
                			accelerating = true;
                			countdown = 0;
                			startTime = (System.currentTimeMillis()/1000);
                		}
                	}

                	// shift the view while the player is at the right edge
                	if((atRightEdge&&viewShift < 32 ))viewShift+=2;
                	else if(!atRightEdge&&viewShift > 0)viewShift-=2;

                }
                else
                {
                	// The paused (2) and failed (3) screens wait here for input. State 4 runs the
                	// loading delay, and any other state, including play once the finish is
                	// reached, becomes 1.
                	if(state!=2)
                	{

                		if (state == 4)
                		{
                			countdown++;
                			if (countdown > 20)
                			{
                				// After 20 ticks, levels below 4 release this canvas and hand over
                				// to midlet.showCanvas2, while levels 4 and 5 start play here.
                				if (midlet.level < 4)
                				{
                					releaseResources();
                					midlet.stopSound();
                					midlet.showCanvas2();
                				} else
                				{
                					countdown = 0;
                					state = 0;
                					midlet.playSound();
                				}
                			}
                		}
                		else if (state != 3)
                		{
                			if (state == 0)
                			{
                				frameCounter = 0;
                				System.out.println("welcome =======================================");
                				// Runs only when live play ended at the finish, not when some
                				// other state is changed to 1.
                				startInitThread();
                			}
                			state = 1;
                			midlet.stopSound();
                		}

                	}

                }
        	}
            // serviceRepaints waits until paint has run, so each tick's state is drawn before the
            // next update.
            repaint();
            serviceRepaints();
            try
            {
                // At most about 20 ticks per second, since update and paint time add to the sleep.
                Thread.sleep(50);
            } catch (Exception e)
            {
            }
        }
    }
    /**
     * During play, the tap position, converted to world coordinates, is compared with the player's
     * sprite to choose a direction. On the pause and failed screens, a press only highlights a
     * button, and pointerReleased confirms it.
     */
    protected final void pointerPressed(int x, int y)
    {
    	if(getWidth()== 240 && tileImage!=null)
    	{
    		switch (state)
    		{
    		case 0:// gameplay
    			// Taps in the bottom-right 80 x 80 px of the screen act as the right soft key,
    			// which pauses.
    			if (x > (screenWidth - 80) && y > (screenHeight - 80)){
    				keyPressed(-7);
    				return;
    			}

    			// Converts the tap to world coordinates, using the play-area offset and the camera
    			// position.
    			int relativeX = (x - viewOffsetX);
    			int relativeY = (y-viewOffsetY);
    			// A tap above the player's top minus 10 drives forward and one below its top plus
    			// 60 brakes. In the band between, a tap left of playerX or right of playerX + 42
    			// steers, and a tap on the car itself does nothing.
    			if (cameraY + relativeY < playerY - 10) {
    				// getKeyCode turns the game action into a device key code, which keyPressed
    				// maps back with getGameAction. Only up and down are kept in lastKey for
    				// replay.
    				lastKey= getKeyCode(UP);
    				keyPressed(getKeyCode(UP));
    				moveDirection = 1;
    			} else if (cameraY + relativeY > playerY + 60) {
    				lastKey = getKeyCode(DOWN);
    				keyPressed(getKeyCode(DOWN));
    				moveDirection = 2;
    			} else if (cameraX + relativeX < playerX) {
    				keyPressed(getKeyCode(LEFT));
    			} else if (cameraX + relativeX > playerX + 42) {
    				keyPressed(getKeyCode(RIGHT));
    			}
    			return;
    		// A press only selects an option; nothing happens until a release lands on a button.
    		case 2: // paused
    			if(resumeButton.press(x,y) )
    			{
    				selectedOption = 0;

    			}
    			else if(menuButton.press(x,y))
    			{
    				selectedOption = 1;
    			}
    			return;
    		case 3: //failed
    			if(playAgainButton.press(x,y) )
    			{
    				selectedOption = 0;

    			}else if(menuButton.press(x,y))
    			{
    				selectedOption = 1;
    			}
    			return;
    		}
    	}
    }

    /**
     * In play, a release stops replaying the held key. On the level-complete screen any release
     * acts as the confirm key, and on the pause and failed screens only a release on a button
     * confirms it.
     */
    protected final void pointerReleased(int x, int y) {
    	if(getWidth()== 240 && tileImage!=null)
    	{
    		switch(state)
    		{
    		case 0:
    			if(lastKey!=0){
    				keyReleased(lastKey);
    			}
    			lastKey = 0;
    			return;
    		case 1:
    			// KEY_NUM5 counts as a confirm wherever getGameAction maps it to FIRE.
    			keyPressed(KEY_NUM5);
    			return;
    		case 2: //paused
    			if(resumeButton.release(x,y) )
    			{
    				selectedOption = 0;

    			}
    			else if(menuButton.release(x,y))
    			{
    				selectedOption = 1;
    			}
    			else{
    				// A release off both buttons leaves the choice unconfirmed.
    				return;
    			}
    			keyPressed(KEY_NUM5);
    			return;
    		case 3:
    			if(playAgainButton.release(x,y) )
    			{
    				selectedOption = 0;

    			}else if(menuButton.release(x,y))
    			{
    				selectedOption = 1;
    			}else{
    				return;
    			}
    			keyPressed(KEY_NUM5);
    			return;
    		}
    	}
    }

	/**
	 * Dispatches by state. In play, soft keys pause or do nothing, and game actions steer, brake
	 * or drive. On the other screens, FIRE or star confirms the selected option (-5 also does so
	 * on the pause and failed screens), and UP or DOWN toggles it.
	 */
	public final void keyPressed(int keyCode)
    {
		if(getWidth()== 240 && tileImage!=null)
		{
			if(state == 0 && started)
			{
				// Keys are ignored during a collision roll-back.
				if(collided) return;


				if (keyCode == -6 || keyCode == KEY_STAR)
				{
					// left soft key and star do nothing during play
				} else if(keyCode == -7||keyCode == KEY_POUND)
				{
					// right soft key pauses the game
					state = 2;
					midlet.stopSound();
					pauseTime = (System.currentTimeMillis()/1000);
					return;
				}
				else
				{
					switch (getGameAction(keyCode))
					{
					case Canvas.UP:
						// Holding UP leaves accelerating mode for the slower climb past 10, toward
						// the health-based top speed. keyReleased restores accelerating mode.
						accelerating = false;
						moveDirection = 1;
						if(speedLowWarn) speedLowWarn = false;
						idleTicks = 0;
						break;
					case Canvas.LEFT:
						// The tile one column left, 20 px below the car's top, must be one of the
						// listed tiles. playerX must exceed 32, and the car must not be on tile
						// 60, 63 or 61.
						int targetTile = tileMap[laneMap[(playerY + 20) / 32/8]][((playerY + 20) / 32) % 8][(playerX + 15-32)/32] ;
						int currentTile ;
						if(playerX > 32 && (
								targetTile == 53 || targetTile == 52
								|| targetTile == 57 ||targetTile == 58||targetTile == 59
								// rows divider
								|| targetTile == 66 ||targetTile == 67
								// signs
								|| targetTile == 30||targetTile == 31
								)
								&& ((currentTile = tileMap[laneMap[(playerY + 20) / 32/8]][((playerY + 20) / 32) % 8][(playerX + 15)/32])!=60
								&& currentTile != 63
								&& currentTile != 61))
						{

							// An enemy overlapping the new position undoes the move. Overlap means
							// within 32 px to the left or 38 px to the right, and within 55 px in
							// y (68 for enemy2, 61 for enemy3).
							playerX-=32;
							// A lane change switches to accelerating mode and resets frameCounter,
							// which holds off run's own collision check for three ticks;
							// checkCollisions below runs at once instead.
							accelerating = true;

							moveDirection = 1;
							frameCounter = 0;

							// stop when colliding
							if(enemy0 != null
									&&  (enemy0.x + 32> playerX )
									&& (enemy0.x < playerX + 38 )
									&&( enemy0.y + 55>= playerY  )
									&& (enemy0.y - 55 < playerY )
									)
							{
								playerX +=32;
							}
							if(enemy1 != null && (enemy1.x + 32> playerX )
									&& (enemy1.x < playerX + 38 )
									&&( enemy1.y + 55>= playerY  )
									&& (enemy1.y - 55 < playerY )
									)
							{
								playerX +=32;
							}
							if(enemy2 != null
									&& (enemy2.x + 32> playerX )
									&& (enemy2.x < playerX + 38 )
									&&( enemy2.y + 68>= playerY  )
									&& (enemy2.y - 68 < playerY )
									)
							{
								playerX +=32;
							}
							if(enemy3 != null
									&& (enemy3.x + 32> playerX )
									&& (enemy3.x < playerX + 38 )
									&&( enemy3.y + 61>= playerY  )
									&& (enemy3.y - 61 < playerY )
									)
							{
								playerX +=32;
							}
							if(enemy4 != null
									&& (enemy4.x + 32> playerX )
									&& (enemy4.x < playerX + 38 )
									&&( enemy4.y + 55>= playerY  )
									&& (enemy4.y - 55 < playerY )
									)
							{
								playerX +=32;
							}
							canMove = true;
							checkCollisions();
							// Moving left after the view has shifted clears atRightEdge, so the
							// shift eases back.
							if (atRightEdge &&
									viewShift!= 0)
							{
								atRightEdge = false;
							}
						}
						break;
					case Canvas.RIGHT:
						int tile ;
						// Reads the target tile 10 px below the top, one column right. The car may
						// not leave from tiles 54, 55, 56, 64 or 65. Ending past x 192 sets
						// atRightEdge.
						if(playerX < viewWidth &&
								(
										(tile = tileMap[laneMap[(playerY + 10)/32/8]][((playerY + 10)/32) % 8][(playerX+15+32)/32])== 53 ||
										tile == 53 ||
										tile == 52
										|| tile == 57 ||tile == 58||tile == 59
										// rows divider
										|| tile == 66 ||tile == 67
										// signs
										|| tile == 30||tile == 31
										)
										&&
										((tile = tileMap[laneMap[(playerY + 20)/32/8]][((playerY + 20)/32) % 8][(playerX+15)/32])!= 54
										&& tile!=55
										&& tile!=56
										&& tile!=64
										&& tile!=65)
										)
						{
							// Undone the same way as a left move, with the enemy boxes mirrored.
							playerX += 32;
							accelerating = true;
							moveDirection = 1;
							frameCounter = 0;

							// stop when colliding
							if(enemy0 != null && (enemy0.x< playerX + 32 )
									&& (enemy0.x + 38> playerX )
									&&( enemy0.y + 55>= playerY  )
									&& (enemy0.y - 55 < playerY )
									)
							{
								playerX -=32;
							}
							if(enemy1 != null && (enemy1.x< playerX + 32 )
									&& (enemy1.x + 38> playerX )
									&&( enemy1.y + 55>= playerY  )
									&& (enemy1.y - 55 < playerY )
									)
							{
								playerX -=32;
							}
							if(enemy2 != null && (enemy2.x< playerX + 32 )
									&& (enemy2.x + 38> playerX )
									&&( enemy2.y + 68>= playerY  )
									&& (enemy2.y - 68 < playerY )
									)
							{
								playerX -=32;
							}
							if(enemy3 != null && (enemy3.x< playerX + 32 )
									&& (enemy3.x + 38> playerX )
									&&( enemy3.y + 61>= playerY  )
									&& (enemy3.y - 61 < playerY )
									)
							{
								playerX -=32;
							}
							if(enemy4 != null && (enemy4.x< playerX + 32 )
									&& (enemy4.x + 38> playerX )
									&&( enemy4.y + 55>= playerY  )
									&& (enemy4.y - 55 < playerY )
									)
							{
								playerX -=32;
							}

							checkCollisions();
							canMove = true;
							if(playerX > viewWidth - 32)
							{
								atRightEdge = true;
							}
						}
						break;
					case Canvas.DOWN:
						// Braking; keyReleased restores forward motion while speed remains.
						accelerating = false;
						moveDirection = 2;
						break;
					}
				}
				return;
			}
			else if(state == 1)
			{
				// level completed
				if(getGameAction(keyCode) == FIRE || keyCode == KEY_STAR)
				{
					// next level or back to menu
					if (midlet.level <5)
					{
						// Level 5 is the last. Lower levels advance and add 5000 minus 10 points
						// per second of elapsed time: a time of 2:30 adds 5000 - (30*10 + 2*600) =
						// 3500.
						midlet.level++;
						midlet.setLevel();
						midlet.score = midlet.score+5000 -(seconds*10 + minutes*600);
						midlet.setScore();
						try{
							timeText="";
							// Puts the player back at the start and clears every run-time field,
							// so the next level begins with full fuel and toolHealth, no enemies
							// and no pickups.
							worldWidth = 260;
							worldHeight = 23040;
							playerX = 96;
							playerY  = worldHeight - 50;
							cameraTarget = playerX;
							if(midlet.level==5)
								carImages[4] = Image.createImage("/res/7.png");

							started = false;
							petrolVisible=false;
							repairVisible=false;
							toolHealth = 50;
							fuelUsed = 0;
							speed = 0;
							spawnTimer = 0;
							viewShift = 0;
							atRightEdge = false;
							sliding = false;
							collided = false;
							moveDirection = 0;
							crashFrame = 0;
							hasTarget = false;
							enemy0 = null;
							enemy1 = null;
							enemy2 = null;
							enemy3 = null;
							enemy4 = null;

						}
						catch(Exception e){
						}
						// Back to the loading delay: after 20 ticks, a level below 4 hands over to
						// showCanvas2, and levels 4 and 5 start here.
						state = 4;
						midlet.playSound();
					}
					else
					{
						// goto menu screen
						releaseResources();
						midlet.stopSound();
						// Finishing level 5 starts the whole game over at level 1 with score 0.
						if(midlet.level==5)
						{
							midlet.level=1;
							midlet.score=0;
							midlet.setLevel();
							midlet.setScore();
							midlet.restartGame();
							return;
						}
						midlet.showMenu();
					}
					return;
				}
			}
			else if(state == 2) //paused
			{
				if(getGameAction(keyCode) == FIRE || keyCode == -5 || keyCode == KEY_STAR)
				{
					if(selectedOption==0)// resumed
					{
						// For example, pausing at second 1000 and resuming at 1030 moves startTime
						// 30 s later, so the clock carries on from where it stopped.
						pauseTime = ((System.currentTimeMillis()/1000) -pauseTime);
						startTime=startTime+pauseTime;
						state = 0;
						midlet.playSound();
						return;
					}
					else
					{
						// exit
						releaseResources();
						midlet.stopSound();
						midlet.showMenu();
					}
					return;

				}
				// Toggles between the two options.
				if(getGameAction(keyCode) == UP || getGameAction(keyCode) == DOWN)
				{
					// toggle between resume and menu
					if(selectedOption ==0)
					{
						selectedOption= 1;
					}
					else
						selectedOption = 0;
				}

			}
			else if(state == 3)// game over
			{
				if(getGameAction(keyCode) == FIRE ||keyCode == -5 || keyCode == KEY_STAR)
				{
					if(selectedOption==0)
					{
						// Play again restarts this level at once, with no loading delay. started
						// is cleared, so the lights count down again and set startTime afresh. The
						// level and score stay as they were.
						timeText="";
						startTime=(System.currentTimeMillis()/1000);
						worldWidth = 260;
						worldHeight = 23040;
						playerX = 96;
						playerY  = worldHeight - 50;
						cameraTarget = playerX;

						started = false;
						toolHealth = 50;
						fuelUsed = 0;
						speed = 0;
						moveDirection = 0;
						spawnTimer = 0;
						state = 0;
						midlet.playSound();
						petrolVisible=false;
						repairVisible=false;
						viewShift = 0;
						atRightEdge = false;
						sliding = false;
						crashFrame = 0;
						hasTarget = false;
						arrested = false;
						canMove = true;
						enemy0 = null;
						enemy1 = null;
						enemy2 = null;
						enemy3 = null;
						enemy4 = null;
						collided = false;
						if(destroyed){
							destroyed = false ;
						}
						return;
					}
					else
					{
						// exit to menu
						releaseResources();
						midlet.stopSound();
						midlet.showMenu();
						return;
					}

				}
				else if(getGameAction(keyCode) == UP || getGameAction(keyCode)== DOWN)
				{
					if(selectedOption==0)
					{
						selectedOption = 1;
					}
					else
						selectedOption = 0;
				}

			}

			return;
		}
    }

	/**
	 * Drops references to images, maps, enemies and buttons so they can be reclaimed, and clears
	 * gameThread so run's loop stops after its current pass. It sleeps 300 ms at the end, on
	 * whichever thread called it, and any exception skips the remaining steps.
	 */
	private void releaseResources()
    {
        try
        {
            tileImage = null;
            playerImage = null;
            homeIcon = null;
            fuelLowImage = null;
            toolLowImage = null;
            speedLowImage = null;
            messageBand =null;

            pausedImage = null;
            levelCompleteImage = null;
            noFuelImage = null;
            destroyedImage = null;
            arrestedImage = null;
            resumeButton.images[0] = null;
            resumeButton.images[1] = null;
            resumeButton = null;
            playAgainButton.images[0] = null;
            playAgainButton.images[1] = null;
            playAgainButton = null;
            menuButton.images[0] = null;
            menuButton.images[1] = null;
            menuButton = null;

            if (carImages != null)
            {
                for (byte i = 0; i < carImages.length; i++)
                {
                    carImages[i] = null;
                }
                carImages = null;
            }

            fuelIcon = null;
            repairIndicator = null;
            petrolImage = null;
            repairImage = null;
            redLight = null;
            greenLight = null;
            finishImage = null;
            // Clears each segment of tileMap but keeps the outer array.
            if(tileMap != null)
            {
            	for (byte i = 0; i < tileMap.length; i++)
            	{
            		tileMap[i] = null;
            	}
            }
            if (laneMap != null)
            {
            		laneMap = null;
            }

            timeText = null;
            enemy0 = null;
            enemy1 = null;
            enemy2 = null;
            enemy3 = null;
            enemy4 = null;
            smokeImage = null;
            graphics = null;
            // System.gc only asks the VM to collect.
            System.gc();
            if (gameThread != null)
            {
            	gameThread = null;
            }
            Thread.sleep(300);

        } catch (Exception e)
        {
        }
    }

    /**
     * Checks tile barriers, then pickups, then each enemy in turn. An enemy hit halves speeds
     * above 10 or sets speed to 5, costs 5 toolHealth when at least 5 is left, sets moveDirection
     * to 0 and stops that enemy. A car just behind the player's rear in its column clears canMove
     * instead.
     */
    private void checkCollisions()
    {
    	// barrier tiles ahead of the player
    	short tile;
    	// Probes tiles 13, 12, 10, 51, 7, 6 and 68 at the player's x centre, first speed px and
    	// then speed / 2 px below its top. A tile hit only counts when not already collided, and
    	// costs toolHealth only above speed 10.
    	if ((tile = tileMap[laneMap[(playerY + speed)/32/8]][((playerY + speed)/32) % 8][(playerX + 15) / 32]) == 13
    			||tile == 12
    			|| tile == 10
    			||tile == 51
    			|| tile == 7 || tile ==6 ||tile ==68)
    	{
    			System.out.println("welcome by alex 000000000000000000000");
    			if (!collided)
    			{
    				collided = true;
    				smokeFrame = 0;
    				// some health reduction
    				if(toolHealth>= 5)
    				{
    					if(speed>10)
    						toolHealth-=5;
    				}
    				// At speed 20 this leaves 10 and costs 5 toolHealth; at speed 8 it leaves 4 at
    				// no cost.
    				speed=(speed)/2;
    				moveDirection = 0;
    			}


    	}
    	else if ((tile = tileMap[laneMap[(playerY + (speed >> 1))/32/8]][((playerY + (speed >> 1))/32) % 8][(playerX + 15) / 32]) == 13
    			||tile == 12
    			|| tile == 10
    			||tile == 51
    			|| tile == 7 || tile ==6 ||tile ==68)
    	{
    		System.out.println("welcome by alex 1111111111111111");
    		if (!collided)
    		{
    			collided = true;
    			smokeFrame = 0;
    			// some health reduction
    			if(toolHealth>= 5)
    			{
    				if(speed>10)
    					toolHealth-=5;
    			}
    			speed=(speed)/2;
    			moveDirection = 0;
    		}


    	}
    	// petrol collected
    	if(petrolY+27>=playerY&&petrolY-50<=playerY && petrolX-30<=playerX&&petrolX+27>=playerX&&petrolVisible)
    	{
    		// Each petrol pickup takes 100 off fuelUsed, floored at 0. That buys 100 more ticks of
    		// driving.
    		petrolVisible = false ;
    		if(fuelUsed>100)fuelUsed-=100;
    		else fuelUsed = 0;
    	}
    	// repair collected
    	if(repairY+27>=playerY&&repairY-50<=playerY && repairX-30<=playerX&&repairX+27>=playerX&&repairVisible){
    		// Uses the same box as petrol: the kit's y from 27 px above to 50 px below the
    		// player's top, and its x from 27 px left to 30 px right of playerX.
    		repairVisible = false ;
    		toolHealth = 50;

    	}
        // check player collision with enemy cars
        if (sliding && enemy0!=null)
        {
            // player collided other car
            if (enemy0.y + 55 >= playerY && enemy0.y <= playerY + 51 && enemy0.x + 26 >= playerX && enemy0.x <= playerX + 31)
            {
                // While sliding, a hit is any overlap of enemy0's box (55 px tall and 26 px wide
                // from its corner) with the player's 51 x 31 box. A hit also stops enemy0.
                enemy0.state = 0;
                collided = true;
                if (speed > 10)
                {
                    speed = speed / 2; // collision slow down
                } else
                {
                	speed = 5;
                }
                moveDirection = 0;
                if(toolHealth >= 5)
                {
                    toolHealth-=5;
                }
            }else if(Math.abs(enemy0.y - (playerY + 51)) <= 10 && enemy0.x + 26 >= playerX && enemy0.x <= playerX + 31){
            	// While sliding, a car whose top is within 10 px of the player's rear blocks
            	// reversing and stops the player dead.
            	canMove = false;
            	speed=0;
            }

        }
        else if (enemy0!=null &&Math.abs(enemy0.y  -(playerY+51)) <= 5 && (enemy0.x == playerX))
        {
        	// When not sliding, a car in exactly the player's x with its top within 5 px of the
        	// player's rear only blocks reversing.
        	canMove = false;
        }
        else if(enemy0!=null && Math.abs(enemy0.y + 60 - playerY) <= 10)
        {
            // A head-on contact has enemy0's rear (y + 60) within 10 px of the player's top. A car
            // to the left counts if its x is at most 17 px left of playerX, and a car to the right
            // counts if its x is less than 30 px right of playerX.
            if (enemy0.x + 15 - (playerX + 15) < 0)
            {
                if ((enemy0.x >= (playerX - 17)) && (enemy0.x + 32 > playerX))
                {
                	enemy0.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                    	speed = 5;
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
            else
            {
                if (enemy0.x < (playerX + 30) && (enemy0.x >= playerX))
                {
                	enemy0.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                    	speed = 5;
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
        }
        else if(enemy0!=null &&enemy0.x <= playerX&&enemy0.x + 17> playerX )
        {
            // With enemy0 0 to 16 px left of the player, a y gap under 55 px either way is a hit.
            if ((enemy0.y)+55 >= playerY  &&  (enemy0.y) - 55 < playerY )
            {
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
                moveDirection = 0;
                enemy0.state = 0;
            }
       }
        else  if(enemy0!=null && enemy0.x>=playerX&&enemy0.x-30<=playerX )
        {
            // The same test applies with enemy0 0 to 30 px right of the player.
            if ((enemy0.y)+55 >= playerY  &&  (enemy0.y) - 55 < playerY )
            {
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
            	moveDirection = 0;
                enemy0.state = 0;
            }
        }

        if (sliding && enemy1!=null)
        {
            // player collided other car
            if (enemy1.y + 60 >= playerY && enemy1.y <= playerY + 51 && enemy1.x + 30 >= playerX && enemy1.x <= playerX + 31)
            {
                // Same tests as enemy0, with enemy1's box 60 px tall and 30 px wide.
                enemy1.state = 0;
                collided = true;
                if (speed > 10)
                {
                    speed = speed / 2; // collision slow down
                } else
                {
                    speed = 5; // collision slow down
                }
                moveDirection = 0;
                if(toolHealth >= 5)
                {
                    toolHealth-=5;
                }
            } else if(Math.abs(enemy1.y - (playerY + 51)) <= 10 && enemy1.x + 30 >= playerX && enemy1.x <= playerX + 31){
            	canMove = false;
            	speed = 0;
            }
        }
        else if (enemy1!=null&&Math.abs(enemy1.y  -(playerY+55)) <= 5 && (enemy1.x == playerX))
        {
        	// For enemy1, this rear test uses the player's y + 55.
        	canMove = false;
        }
        else if(enemy1!=null && Math.abs(enemy1.y + 55 - playerY) <= 10)
        {
            // enemy1's head-on test measures from y + 55 and splits left from right at its x + 13
            // against the player's x + 15.
            if (enemy1.x + 13 - (playerX + 15) < 0)
            {
                if ((enemy1.x >= (playerX - 17)) && (enemy1.x + 32 > playerX))
                {
                    enemy1.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                        speed = 5; // collision slow down
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
            else
            {
                if (enemy1.x < (playerX + 30) && (enemy1.x >= playerX))
                {
                    enemy1.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                        speed = 5; // collision slow down
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
        }
        else if(enemy1!=null && enemy1.x <= playerX&&enemy1.x + 17> playerX )
        {
            if ((enemy1.y)+55 >= playerY  &&  (enemy1.y) - 55 < playerY ) {
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
                moveDirection = 0;
                enemy1.state = 0;
            }
       }
        else  if(enemy1!=null && enemy1.x>=playerX&&enemy1.x-30<=playerX )
        {

            if ((enemy1.y)+55 >= playerY  &&  (enemy1.y) - 55 < playerY ) {
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
            	moveDirection = 0;
                enemy1.state = 0;
            }
        }

        if (sliding && enemy2!=null)
        {
            // player collided other car
            if (enemy2.y + 68 >= playerY && enemy2.y <= playerY + 51 && enemy2.x + 29 >= playerX && enemy2.x <= playerX + 31)
            {
                // enemy2's box is 68 px tall and 29 px wide, and its rear test below uses the
                // player's y + 68.
                enemy2.state = 0;
                collided = true;
                if (speed > 10)
                {

                    speed = speed / 2; // collision slow down
                } else
                {
                    speed = 5; // collision slow down
                }
                moveDirection = 0;
                if(toolHealth >= 5)
                {
                    toolHealth-=5;
                }
            } else if(Math.abs(enemy2.y - (playerY + 51)) <= 10 && enemy2.x + 29 >= playerX && enemy2.x <= playerX + 31){
            	canMove = false;
            	speed = 0;
            }
        }
        else if (enemy2!=null &&Math.abs(enemy2.y  -(playerY+68)) <= 5 && (enemy2.x == playerX))
        {
        	canMove = false;
        }
        else if(enemy2 != null &&Math.abs(enemy2.y + 68 - playerY) <= 10)
        {
            if (enemy2.x + 13 - (playerX + 15) < 0)
            {
                if ((enemy2.x >= (playerX - 17)) && (enemy2.x + 32 > playerX))
                {
                    enemy2.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                        speed = 5; // collision slow down
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
            else
            {
                if (enemy2.x < (playerX + 30) && (enemy2.x >= playerX))
                {
                    enemy2.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                        speed = 5; // collision slow down
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
        }
        else if(enemy2!=null &&enemy2.x <= playerX&&enemy2.x + 17> playerX )
        {
            if ((enemy2.y)+68 >= playerY  &&  (enemy2.y) - 68 < playerY )
            {
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
                moveDirection = 0;
                enemy2.state = 0;
            }
       }
        else  if(enemy2!=null &&  enemy2.x>=playerX&&enemy2.x-30<=playerX )
        {

            if ((enemy2.y)+68 >= playerY  &&  (enemy2.y) - 68 < playerY ) {
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
            	moveDirection = 0;
                enemy2.state = 0;
            }
        }

        // cylinder truck
        if (sliding&&enemy3 != null)
        {
            // While sliding, a player whose rear is within 42 px of the truck's top, and who
            // overlaps it in x, stops the truck; this on its own is not a hit.
            if (Math.abs(playerY + 55 - enemy3.y) <= 42  &&  enemy3.x + 38 >= playerX &&  enemy3.x <= playerX + 31) {
                enemy3.state = 0;
            }
            if (enemy3.y + 71 >= playerY && enemy3.y<= playerY + 51 && enemy3.x + 29 >= playerX && enemy3.x <= playerX + 31)
            {
                // A hit on the truck's 71 x 29 box also stops it.
                enemy3.state = 0;
                collided = true;
                if (speed > 10)
                {
                	speed = speed / 2;
                } else
                {
                    speed = 5; // collision slow down
                }
                moveDirection = 0;
                if(toolHealth >= 5)
                {
                    toolHealth-=5;
                }
            }
            // rolling cylinder hits the player
            if (playerY <= crashFrame + 4 && playerY + 55 > crashFrame && hasTarget && playerX <= enemy3.x && playerX + 32 > enemy3.x)
            {
                // The cylinder hits when its y (crashFrame) is between 4 px above and 54 px below
                // the player's top and the truck's x lies inside the player's 32 px column. The
                // truck is removed, and destroyed starts the blast.
                enemy3 = null;
                destroyed = true;
                crashFrame = 0 ;
                hasTarget = false;
            }
        }
        else if(enemy3 !=null)
        {

        	// When not sliding, the player's rear within 10 px of the truck's top in the same x
        	// stops the truck. The player's top within 10 px of the truck's rear (y + 55) is a hit
        	// on the player that leaves the truck moving.
        	if(Math.abs(enemy3.y  -(playerY+55)) <= 10 && playerX == enemy3.x)
        	{
        		enemy3.state = 0;
        	} else if(Math.abs(playerY  -(enemy3.y + 55)) <= 10 && playerX == enemy3.x) {

        		collided = true;
        		smokeFrame = 0;
        		if (speed > 10)
        		{
        			speed = speed / 2; // collision slow down
        		} else
        		{
        			speed = 5; // collision slow down
        		}
        		moveDirection = 0;
        		if(toolHealth >= 5)
        		{
        			toolHealth-=5;
        		}
        	}
        	// Within 5 px, the same contact also blocks reversing.
        	if(Math.abs(enemy3.y  -(playerY+55)) <= 5 && enemy3.x == playerX)canMove = false;

        	// rolling cylinder hits the player
        	if (playerY <= crashFrame + 4 && playerY + 55 > crashFrame && hasTarget && playerX <= enemy3.x && playerX + 32 > enemy3.x)
        	{
                enemy3 = null;
                destroyed = true;
                crashFrame = 0 ;
                hasTarget = false;
            }
        }
        if(enemy4 != null &&Math.abs(enemy4.y  -(playerY+55)) <= 5 && enemy4.x == playerX){
        	canMove = false;
        	return;
        }
        else if(enemy4!=null && Math.abs(enemy4.y + 57 - playerY) <= 10)
        {
            // enemy4's head-on test uses a 57 px rear and splits left from right at its x + 16.
            if (enemy4.x + 16 - (playerX + 15) < 0)
            {
                if ((enemy4.x >= (playerX - 17)) && (enemy4.x + 32 > playerX))
                {
                    enemy4.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                        speed = 5; // collision slow down
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
            else
            {
                if (enemy4.x < (playerX + 30) && (enemy4.x >= playerX))
                {
                    enemy4.state = 0;
                    collided = true;
                    smokeFrame = 0;
                    if (speed > 10)
                    {
                        speed = speed / 2; // collision slow down
                    } else
                    {
                        speed = 5; // collision slow down
                    }
                    moveDirection = 0;
                    if(toolHealth >= 5)
                    {
                        toolHealth-=5;
                    }
                }
            }
        } else if(enemy4 != null&&enemy4.x <= playerX&&enemy4.x + 17> playerX &&enemy4.y + 57>= playerY  && enemy4.y - 57 < playerY )
        {
                // For enemy4, the side contact combines the x test and the 57 px y window in one
                // condition.
                enemy4.state = 0;
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
                moveDirection = 0;
         }
        else  if(enemy4 != null&&enemy4.x>=playerX&&enemy4.x-30<=playerX && enemy4.y + 57>= playerY  &&  enemy4.y - 57 < playerY )
        {
                enemy4.state = 0;
                speed = speed > 10 ? speed / 2 : 5;
                collided = true;
                smokeFrame = 0;
                if (toolHealth >= 5)
                {
                    toolHealth -= 5;
                }
            	moveDirection = 0;
        }
    }

    /**
     * Ignored during a collision. Any release first sets moveDirection to 0, so releasing left,
     * right or another key leaves the car coasting. Releasing UP returns to accelerating mode, and
     * releasing DOWN resumes forward motion while speed remains.
     */
    public final void keyReleased(int keyCode)
    {
    	if(getWidth()== 240 && tileImage!=null)
    	{
    		if(state == 0)
    		{
    			if(collided) return;

    			moveDirection = 0;
    			switch (getGameAction(keyCode))
    			{
    			case Canvas.UP:
    				accelerating = true;
    				moveDirection = 1;
    				break;
    			case Canvas.DOWN:
    				// keep rolling while there is speed left
    				moveDirection = 1;
    				// At speed 0 or below, the car is left idle.
    				if(speed <= 0){
    					accelerating = false;
    					moveDirection = 0;
    				}
    				break;
    			}
    		}
    		return ;
    	}
    }

    /**
     * During play, sets moveDirection straight from the repeated key: 2 becomes 1 and 8 becomes 2.
     * Any other code is used by its absolute value, so a code whose absolute value is 1, 3 or 4
     * drives forward in run.
     */
    protected final void keyRepeated(int keyCode)
    {
    	if(getWidth()== 240 && tileImage!=null)
    	{
    		if(state == 0)
    		{
    			// 2 drives forward, 8 brakes
    			if(keyCode == Canvas.KEY_NUM2) keyCode = 1;
    			else if(keyCode == Canvas.KEY_NUM8) keyCode = 2;

    			moveDirection = Math.abs(keyCode);
    		}
    		return;
    	}
    }

    /**
     * Returns the left x, in pixels, of a random lane column for a segment type. Types 0 and 5
     * give 32 to 128, types 2 and 6 to 9 give 96 to 192, types 1, 3 and 4 give 96 or 128, type 10
     * gives 96 to 160, and any other type gives 0. Each draw takes a remainder by n made positive
     * (0 to n - 1) and shifts it left 5 to make 32 px steps.
     */
    private static int pickLaneOffset(int tileType)
    {
        int offset = 0;
        Random random = new Random();
        switch (tileType)
        {
            case 0:
            case 5:
            	offset = 32 + (Math.abs(random.nextInt()%4) <<5);
            	break;
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            	offset = 96 + (Math.abs(random.nextInt()%4) <<5);
            	break;
            case 1:
            case 3:
            case 4:
            	if(Math.abs(random.nextInt()%2) ==0)
        		offset = 96;
            	else
            	offset = 128;
            break;
            case 10:
            	offset = 96 + (Math.abs(random.nextInt()%3) <<5);
        }

        return offset;
    }

    /**
     * At any width but 240 it draws only a notice, and it draws nothing once resources are
     * released. States 0 to 3 draw the scene in world coordinates under a translate, then the HUD
     * and any overlay in screen coordinates; state 4 draws the loading screen. Painting also moves
     * the rolling cylinder and advances the smoke frame.
     */
    public final void paint(Graphics g)
    {
    	if(getWidth() != 240)
    	{
    		g.setColor(0xffffff);
    		g.fillRect(0, 0, getWidth(), getHeight());
    		g.setColor(0);
    		g.setFont(TextWrapper.boldFont);
    		TextWrapper.drawWrapped("Landscape view is not supported. Please switch back to Portrait view",g,10,(getHeight()>>1)-20,getWidth()-20,Graphics.HCENTER);
    		return;
    	}
      	// tileImage is null after releaseResources or a failed load.
      	if(tileImage==null) return;

    	graphics = g;
        // The green fill covers the whole screen around the play area.
        graphics.setColor(0x35a424);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        switch (state)
        {
        case 0:case 1:case 2: case 3:
            // Translates so everything below is drawn in world coordinates. viewShift moves the
            // whole scene left by up to 32 px.
            graphics.translate(viewOffsetX - cameraX - viewShift, viewOffsetY - cameraY);

            // First tile column and row shown by the camera.
            int startX = cameraX >> 5;
            int startY = cameraY >> 5;
            // 10 rows fill the 320 px view, and 2 more cover rows cut off at the top and bottom.
            // Columns use viewWidth >> 4, which gives 16, and the length test below stops at
            // tileMap's 9 columns.
            int tilesY = (viewHeight >> 5) + 2;
            int tilesX = (viewWidth >> 4) + 2;

            int startPixelX = startX << 5;
            int startPixelY = startY << 5;

            // Draw visible tiles based on laneMap
            for (int ty = 0; ty < tilesY; ty++)
            {
                for (int tx = 0; tx < tilesX; tx++)
                {
                    if (startX + tx < tileMap[0][0].length)
                    {
                        int mapRow = (startY + ty) >> 3; // Calculate laneMap index
                        if (mapRow < laneMap.length)
                        {
                            int segmentType = laneMap[mapRow];
                            // Row (startY + ty) & 7 is the row inside the 8-row segment.
                            short tile = tileMap[segmentType][(startY + ty) & 7][startX + tx];
                            // The clip limits the sheet to one 32 x 32 cell.
                            graphics.setClip(startPixelX + (tx << 5), startPixelY + (ty << 5), 32, 32);
                            // tileImage holds 4 tiles per row: tile n sits in column n & 3 and row
                            // n >> 2, so tile 53 is drawn from sheet offset (32, 416).
                            graphics.drawImage(tileImage, startPixelX + (tx << 5) - ((tile & 3) << 5), startPixelY + (ty << 5) - ((tile >> 2) << 5), Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
            // Clips in world coordinates to the view plus one spare 32 px column, the most that
            // viewShift can expose.
            graphics.setClip(cameraX,cameraY,
                    viewWidth+32, viewHeight);
            // finish line close to the top
            if (playerY < 600)
            {
            	// Three finish images across the road at world y 170, drawn only while the player
            	// is within 600 px of the top.
            	graphics.drawImage(finishImage, 0, 170, Graphics.LEFT | Graphics.TOP);
            	graphics.drawImage(finishImage, 124, 170, Graphics.LEFT | Graphics.TOP);
            	graphics.drawImage(finishImage, 248, 170, Graphics.LEFT | Graphics.TOP);
            }

            graphics.setClip(cameraX,cameraY,
                    viewWidth+32, viewHeight);

            if (petrolVisible)
            {
                graphics.drawImage(petrolImage, petrolX, petrolY, Graphics.LEFT | Graphics.TOP);
            }
            if (repairVisible)
            {
                graphics.drawImage(repairImage, repairX, repairY, Graphics.LEFT | Graphics.TOP);
            }
            // Level 4 never spawns enemy4, and levels below 4 hand over to showCanvas2 before
            // play, so enemy4 appears only on level 5, the only level that loads carImages[4].
            if (enemy4 != null)
            {
                graphics.drawImage(carImages[4], enemy4.x, enemy4.y, Graphics.LEFT | Graphics.TOP);
            }
            // draw truck and its cylinder
            if (enemy3 != null)
            {
                graphics.drawImage(carImages[3], enemy3.x, enemy3.y, Graphics.LEFT | Graphics.TOP);
                if (hasTarget)
                {
                    // While rolling, the cylinder moves 3 px further down per painted frame until
                    // it has rolled 120 frames or the tile under it (y + 7, truck x + 25) is one
                    // of the listed tiles.
                    if (cylinderSteps < 120 && tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 14
                    		&& tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 16
                            &&tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 68
                            &&tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 51
                            &&tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 69
                            &&tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 70
                            && tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 8
                            && tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 17
                    		&&tileMap[laneMap[(crashFrame + 7) / 32/8]][((crashFrame + 7) / 32) % 8][(enemy3.x +6 +19)/32] != 57)

                    {
                        cylinderSteps++;
                        crashFrame += 3;
                    }
                } else
                {
                	// Until the player lines up behind the truck, the cylinder rides 50 px below
                	// the truck's top.
                	crashFrame = enemy3.y + 50;
                }
                // The 17 x 10 clip shows one frame of the cylinder strip. An even crashFrame shows
                // the first frame and an odd one the second; a 3 px step flips the parity on every
                // frame (100, 103, 106).
                graphics.setClip(enemy3.x + 6, crashFrame, 17, 10);
                if (hasTarget) {
                	if(crashFrame%2 == 0)
                		graphics.drawImage(cylinderImage, enemy3.x + 6, crashFrame, Graphics.LEFT | Graphics.TOP);
                	else
                		graphics.drawImage(cylinderImage, enemy3.x + 6 - 17, crashFrame, Graphics.LEFT | Graphics.TOP);
                } else
                {
                    graphics.drawImage(cylinderImage, enemy3.x + 6, crashFrame, Graphics.LEFT | Graphics.TOP);
                }
                graphics.setClip(cameraX,cameraY,
                        viewWidth+32, viewHeight);
            }

            if (enemy0 != null)
            {
                graphics.drawImage(carImages[0], enemy0.x, enemy0.y, Graphics.LEFT | Graphics.TOP);

            }
            if (enemy1 != null)
            {
                graphics.drawImage(carImages[1], enemy1.x, enemy1.y, Graphics.LEFT | Graphics.TOP);
            }
            if (enemy2 != null)
            {
                graphics.drawImage(carImages[2], enemy2.x, enemy2.y, Graphics.LEFT | Graphics.TOP);
            }

            if (!destroyed)
            {
                // draw player
            	if(laneMap[(playerY + 10) / 32/8] == 1){
            		if(tileMap[laneMap[(playerY + 20) / 32/8]][((playerY + 20) / 32) % 8][(playerX+15)/32] == 52){

            			// Uses the same tile test as the slide in run.
            			graphics.drawImage(playerCrossImage, playerX, playerY, Graphics.LEFT | Graphics.TOP);
            		} else{
                        graphics.drawImage(playerImage, playerX, playerY, Graphics.LEFT | Graphics.TOP);
            		}
            	} else{
                    graphics.drawImage(playerImage, playerX, playerY, Graphics.LEFT | Graphics.TOP);
            	}
            } else
            {
            	// blast animation
                graphics.setClip(playerX - 10, playerY, 51, 51);
                // Each blast frame is 51 px wide, and crashFrame picks the frame.
                graphics.drawImage(blastImage, playerX - 10 - (crashFrame *51), playerY, Graphics.LEFT | Graphics.TOP);
            }

            graphics.setClip(cameraX,cameraY,
                    viewWidth+32, viewHeight);
            // when collided smoke will come
            if (collided && !sliding)
            {
                graphics.setClip(playerX, playerY-10, 37, 22);
                // Smoke frames are 37 px wide. smokeFrame advances on every paint, and only
                // collisions reset it.
                graphics.drawImage(smokeImage, playerX  - (smokeFrame *37), playerY-10, Graphics.LEFT | Graphics.TOP);
                smokeFrame++;
            }

            graphics.setClip(cameraX,cameraY,
                    viewWidth+32, viewHeight);
            // Undoes the world translate, so the HUD below is drawn in screen coordinates.
            graphics.translate(-(viewOffsetX - cameraX - viewShift), - (viewOffsetY - cameraY));

            graphics.setClip(0,0,
                    viewWidth+32, viewHeight);

            // common
            graphics.setColor(0xfffff);
            // Draws the clock at the top-left with the midlet's digit drawing.
            midlet.drawNumber(timeText,graphics,5,7,0);
            // start lights
            if(!started)
            {

            	// Two 3 px posts and a bar carry the lights.
            	graphics.setColor(0x595959);
            	graphics.fillRect(23,260,3,30);
            	graphics.fillRect(213,260,3,30);
            	graphics.drawLine(24,260,214,260);
            	graphics.drawLine(24,262,214,262);
            	graphics.setColor(0xeaeaea);
            	graphics.drawLine(24,261,214,261);


                for (int i = 0; i <4; i++)
                {
                	// Light i turns green once countdown / 3 exceeds 3i, so the four lights go
                	// green at countdown 3, 12, 21 and 30, before play starts at 34.
                	if (countdown / 3 > i * 3)
                	{
                		graphics.drawImage(greenLight, 43 + i * 40, 260, Graphics.LEFT | Graphics.TOP);
                	}else
                		graphics.drawImage(redLight, 43 + i * 40, 260, Graphics.LEFT | Graphics.TOP);
                }

            }

            graphics.setColor(0xff0000);
            // The red disc shows through wherever the green half has turned away.
            graphics.fillArc(8, viewHeight-35, 30, 30, 0, 360);
            graphics.setColor(0x4fc500);
            // The green half turns clockwise by fuelUsed / 4 degrees over the red disc. It covers
            // the upper half at 0, the right half at 360 and the lower half at 720.
            graphics.fillArc(8, viewHeight-34, 30, 30, 0-(fuelUsed/4), 180);
            graphics.drawImage(fuelIcon, 8, viewHeight-35, Graphics.LEFT | Graphics.TOP);

        	// Draw warnings during gameplay
            if (state == 0)
            {
            	// Only one warning shows, in this order: low fuel (fuelUsed 550 or more), low
            	// repair, then low speed.
            	if (fuelUsed >= 550)
            	{
            		graphics.drawImage(fuelLowImage, screenWidth>>1, 60, Graphics.HCENTER | Graphics.VCENTER);
            	} else if (((toolHealth >=10 && toolHealth <=20)||toolHealth <= 5) )
            	{
            		graphics.drawImage(toolLowImage, screenWidth>>1, 60, Graphics.HCENTER | Graphics.VCENTER);
            	} else if (speedLowWarn)
            	{
            		graphics.drawImage(speedLowImage, screenWidth>>1, 60, Graphics.HCENTER | Graphics.VCENTER);
            	}
            }

            graphics.setColor(0xff8400);

            // The bar grows upward from y 305 (viewHeight - 15). toolHealth 50 starts at y 255;
            // toolHealth 20 starts at 285 with height 20.
            graphics.fillRect(viewWidth-26 +8, viewHeight-69+4 + (50 - toolHealth), 6, toolHealth);
            // Drawn over the bar, so the indicator frame sits on top.
            graphics.drawImage(repairIndicator, viewWidth-26, viewHeight-69, Graphics.LEFT | Graphics.TOP); // draw repair indicator on top
            if(toolHealth == 0&&blinkFlag)
            {
            	graphics.setColor(0xff0000);
            	graphics.drawRect(viewWidth-26, viewHeight-69, 21, 68);
            }
            // pointerPressed treats taps in the bottom-right 80 x 80 px of the screen as the pause
            // key.
            graphics.drawImage(homeIcon, screenWidth - 20, viewHeight - 20, Graphics.LEFT | Graphics.TOP);
            if(state == 2)
            {
            	// draw menu popup window
            	graphics.drawImage(messageBand, screenWidth>>1, screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
            	graphics.drawImage(pausedImage, screenWidth>>1, (screenHeight>>1)-50, Graphics.HCENTER | Graphics.VCENTER);
            	resumeButton.draw(graphics);
            	menuButton.draw(graphics);
            	// The chosen button is drawn again with state 1, then set back to 0, so the
            	// highlight lasts for this frame only and a button already pressed is left as it
            	// is.
            	if(selectedOption==0)
	   	                   {
            		if(resumeButton.state == 0)
             		{
             			resumeButton.state = 1;
             			resumeButton.draw(graphics);
             			resumeButton.state = 0;
             		}
	   	                   }
	   	                 else
	   	                   {
            	if(menuButton.state == 0)
             		{
             			menuButton.state = 1;
             			menuButton.draw(graphics);
             			menuButton.state = 0;
             		}
	   	                   }

            } else if(state == 3)
            {
            	graphics.drawImage(messageBand, screenWidth>>1, screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
            	// A failed screen names one reason: arrested first, then destroyed, otherwise no
            	// fuel.
            	if(arrested)
            		graphics.drawImage(arrestedImage, screenWidth>>1, (screenHeight>>1)-50, Graphics.HCENTER | Graphics.VCENTER);
            	else if(destroyed)
            		graphics.drawImage(destroyedImage, screenWidth>>1, (screenHeight>>1)-50, Graphics.HCENTER | Graphics.VCENTER);
            	else
            		graphics.drawImage(noFuelImage, screenWidth>>1, (screenHeight>>1)-50, Graphics.HCENTER | Graphics.VCENTER);
	                    playAgainButton.draw(graphics);
	                    menuButton.draw(graphics);
	                    if(selectedOption==0)
		   	                   {
	                    	if(playAgainButton.state == 0)
			                 		{
			                			playAgainButton.state = 1;
			                			playAgainButton.draw(graphics);
			                			playAgainButton.state = 0;
			                		}
		   	                   }
		   	                 else
		   	                   {
	                    	if(menuButton.state == 0)
			                 		{
			                			menuButton.state = 1;
			                			menuButton.draw(graphics);
			                			menuButton.state = 0;
			                		}
		   	                   }
            } else if(state == 1)
            {
				// Level 5 ends the game, so it shows the game-over image instead.
				if(midlet.level<5)
					graphics.drawImage(levelCompleteImage, screenWidth>>1, screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
				else
					graphics.drawImage(gameOverImage, screenWidth>>1, screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);

				// The time stays frozen, since run updates timeText only during live play.
				midlet.drawNumber0(timeText,graphics,screenWidth-97,95,0);
				// Shows the toolHealth lost, in tens of percent: 50 gives 0 %, and 35 gives 30 %.
				midlet.drawNumber0((10-(toolHealth/5))*10+" %",graphics,screenWidth-97,118,0);
				// Shows the fuel left in tens of percent, ((720 - fuelUsed) / 72) * 10.
				// fuelUsed 360 shows 50%.
				midlet.drawNumber0(100-(100-((720-fuelUsed)/72)*10)+"%",graphics,screenWidth-97,141,0);
				// score of the finished level
				midlet.drawNumber1(""+(midlet.score+5000 -(seconds*10 + minutes*600)),graphics,screenWidth>>1,screenHeight-100,1);
            }
            break;
        case 4:
        	// Draws the midlet's menu background and title when they are loaded, with a LOADING
        	// label under them.
        	if(midlet.menuBgImage!=null){
        		graphics.drawImage(midlet.menuBgImage,screenWidth>>1,screenHeight>>1,Graphics.HCENTER | Graphics.VCENTER);
        		graphics.drawImage(midlet.gameNameImage,screenWidth>>1,20,Graphics.HCENTER | Graphics.VCENTER);
        	}
            graphics.setColor(0xffffff);
            TextWrapper.drawWrapped("LOADING..",graphics,0,screenHeight-30,screenWidth,Graphics.HCENTER);
            break;
		}
    }
}

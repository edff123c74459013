/*
 * Drives the menu front end on a full-screen canvas: a logo and splash sequence, then the main
 * menu, options, help and about screens, chosen by screenState. A background loop on gameThread
 * ticks every 50 ms, advances the splash after 60 ticks and repaints; setting gameThread to null
 * stops it. Touch input arms Button objects on press and acts on release, mostly by calling
 * keyPressed with a confirm or back key, so touch and keys share one dispatcher that reads
 * menuIndex and optionIndex. Every input handler and paint ignore the layout unless the canvas is
 * 240 pixels wide, and leaving for the game calls releaseResources, after which paint returns
 * early.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RacingCanvas2 extends FullCanvas implements Runnable {

    private Thread gameThread;
    private RacingMidlet midlet;
    // 0 splash, 1 main menu, 2 options, 3 help, 4 about
    byte screenState = 0;
    /**
     * Fixed at 240 by 320 in the constructor; layout and painting use these, not the live canvas
     * size.
     */
    private int screenWidth;
    private int screenHeight;
    private Image splashImage;
    private Image logoImage;
    /**
     * Splash tick counter; the run loop increments it only in state 0, where ticks up to 30 show
     * the logo, later ones the splash, and passing 60 opens the menu.
     */
    int timer;
    byte subState = 0;
    private Image aboutImage;
    private Image bandImage;
    private Image upArrow;
    private Image downArrow;
    /**
     * True when midlet.level is not 1; it shows the Continue button and switches the menu to six
     * items spaced 37 pixels apart instead of five spaced 40.
     */
    boolean continueEnabled;
    /**
     * soundOn and vibrationOn pick which button of each On/Off pair is shown and tested, and they
     * flip together with midlet.sound and midlet.vibration.
     */
    boolean soundOn = true;
    boolean vibrationOn = true;
    private Button continueButton;
    private Button playButton;
    private Button optionButton;
    private Button helpButton;
    private Button aboutButton;
    private Button exitButton;
    private Button soundOnButton;
    private Button soundOffButton;
    private Button vibrateOnButton;
    private Button vibrateOffButton;
    /**
     * Built on the first visit to help and used only as scroll state: its rectangle is the text
     * viewport, labelY the scrolled text top and pressY the last drag y.
     */
    private Button infoPanel;
    private Button homeButton;
    /**
     * Highlighted main-menu item: 0 Continue, 1 Play, 2 Options, 3 Help, 4 About, 5 Exit.
     */
    int menuIndex = 1;
    /**
     * Highlighted option: 0 sound, 1 vibration.
     */
    private byte optionIndex;
    /**
     * Wrapped line count of the help text, which sets how far the panel can scroll.
     */
    private byte scrollRange;
   
    private Image petrolIcon;
    private Image repairIcon;
   
    public RacingCanvas2(RacingMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
       
              // The thread is started only after layoutButtons, so paint, which returns early
              // while playButton is null, has buttons to draw from the first tick.
              gameThread = new Thread(this);
      
        screenWidth = 240;
        screenHeight = 320;
        // A failed load skips the rest of this block, leaving the remaining images null.
        try {
            splashImage = Image.createImage("/res/splash.png");
            bandImage = Image.createImage("/res/band.png");
            Image.createImage("/res/scroll.png");
            logoImage = Image.createImage("/res/logo1.png");
            aboutImage = Image.createImage("/res/aboutLogo.png");
        } catch (Exception exception) {
        }
        // Level 1 is treated as a fresh start, with Continue hidden and Play highlighted; any
        // other level highlights Continue.
        if (midlet.level == 1) {
            timer = 1;
            menuIndex = 1;
            continueEnabled = false;
        } else {
            continueEnabled = true;
            menuIndex = 0;
            timer = 0;
        }
        layoutButtons();
        gameThread.start();
    }

    protected final void sizeChanged(int i, int j) {
        setFullScreenMode(true);
    }

    private void layoutButtons() {
        // Buttons are built once; later calls only reposition the main menu, which is how the run
        // loop applies a changed continueEnabled.
        if (continueButton == null) {
            continueButton = new Button(0, 0, "/res/continue0.png", "/res/continue1.png");
            playButton = new Button(0, 0, "/res/play0.png", "/res/play1.png");
            optionButton = new Button(0, 0, "/res/option0.png", "/res/option1.png");
            helpButton = new Button(0, 0, "/res/help0.png", "/res/help1.png");
            aboutButton = new Button(0, 0, "/res/about0.png", "/res/about1.png");
            exitButton = new Button(0, 0, "/res/exit0.png", "/res/exit1.png");
            // Shifts bind more loosely than subtraction, so screenWidth - 111 >> 1 centres a
            // 111-pixel-wide image: (240 - 111) >> 1 = 64. The option buttons use these fixed
            // widths and sit at y 120 and 160.
            soundOnButton = new Button(screenWidth - 111 >> 1, (screenHeight >> 1) - 40, "/res/soundon0.png", "/res/soundon1.png");
            soundOffButton = new Button(screenWidth - 117 >> 1, soundOnButton.posY, "/res/soundoff0.png", "/res/soundoff1.png");
            vibrateOnButton = new Button(screenWidth - 144 >> 1, soundOnButton.posY + 40, "/res/vibrateon0.png", "/res/vibrateon1.png");
            vibrateOffButton = new Button(screenWidth - 150 >> 1, vibrateOnButton.posY, "/res/vibrateoff0.png", "/res/vibrateoff1.png");
            // A null path leaves the pressed slot empty, which the Button constructor fills with
            // the normal image; the home button sits at (185, 292).
            homeButton = new Button(screenWidth - 55, screenHeight - 28, "/res/homeMenu.png", null);
        }
        // With Continue, the six items start at y 69 and step 37, giving 69, 106, 143, 180, 217
        // and 254; without it, five items start at 70 and step 40, ending at 230.
        if (continueEnabled) {
            continueButton.setPosition(screenWidth - continueButton.width >> 1, 69);
            playButton.setPosition(screenWidth - playButton.width >> 1, continueButton.posY + 37);
            optionButton.setPosition(screenWidth - optionButton.width >> 1, playButton.posY + 37);
            helpButton.setPosition(screenWidth - helpButton.width >> 1, optionButton.posY + 37);
            aboutButton.setPosition(screenWidth - aboutButton.width >> 1, helpButton.posY + 37);
            exitButton.setPosition(screenWidth - exitButton.width >> 1, aboutButton.posY + 37);
        } else {
            playButton.setPosition(screenWidth - playButton.width >> 1, 70);
            optionButton.setPosition(screenWidth - optionButton.width >> 1, playButton.posY + 40);
            helpButton.setPosition(screenWidth - helpButton.width >> 1, optionButton.posY + 40);
            aboutButton.setPosition(screenWidth - aboutButton.width >> 1, helpButton.posY + 40);
            exitButton.setPosition(screenWidth - exitButton.width >> 1, aboutButton.posY + 40);
        }
    }

    public final void run() {
        Thread thread = Thread.currentThread();
      
        // The loop runs only while gameThread still refers to this thread, so assigning null or
        // another thread ends it after the current sleep.
        while (gameThread == thread) {
            // The splash only advances at portrait width, so rotating the device pauses it.
            if (getWidth() == 240 && screenState == 0) {
                timer++;
                // Once timer passes 60, roughly three seconds of 50 ms ticks, the level is read
                // again, the splash images are dropped and the menu is laid out before screenState
                // switches, so the first menu paint sees positioned buttons.
                if (timer > 60) {
                    if (midlet.level == 1) {
                        timer = 1;
                        continueEnabled = false;
                    } else {
                        continueEnabled = true;
                        timer = 0;
                    }
                    splashImage = null;
                    logoImage = null;
                    layoutButtons();
                    screenState = 1;
                }
            }
            repaint();
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {
            }
        }
    }

        
    protected final void pointerDragged(int x, int y) {
        if (getWidth() != 240) {
            return;
        }
        if (screenState == 3) {
            // Only a drag that began with a press inside the panel scrolls it; the text moves by
            // the change in y, and pressY is advanced so each event adds only its own delta.
            if (infoPanel.state == 1) {
                infoPanel.labelY += y - infoPanel.pressY;
                infoPanel.pressY = y;
                // labelY is clamped between posY and posY - (scrollRange * lineHeight + 90 -
                // height). With a line height of 15 and 20 lines the panel is 210 high, so the
                // lowest labelY is 52 - (300 + 90 - 210) = -128. The extra 90 lets the icon rows
                // drawn below the text scroll into view.
                if (infoPanel.labelY > infoPanel.posY) {
                    infoPanel.labelY = infoPanel.posY;
                } else if (infoPanel.labelY < infoPanel.posY - (scrollRange * TextWrapper.lineHeight + 90 - infoPanel.height)) {
                    infoPanel.labelY = infoPanel.posY - (scrollRange * TextWrapper.lineHeight + 90 - infoPanel.height);
                }
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (getWidth() != 240) {
            return;
        }
        boolean pressed = false;
        // Presses only arm a button and move the highlight; the action happens in pointerReleased.
        switch (screenState) {
            case 1:
                if (continueEnabled) {
                    pressed = continueButton.press(x, y);
                    if (pressed) {
                        menuIndex = 0;
                    }
                }
                // Buttons are tested top to bottom, and the first hit sets menuIndex and stops, so
                // the key highlight follows the finger; the Exit press arms the button without
                // changing menuIndex.
                if (!pressed) {
                    pressed = playButton.press(x, y);
                    if (pressed) {
                        menuIndex = 1;
                        break;
                    }
                    pressed = optionButton.press(x, y);
                    if (pressed) {
                        menuIndex = 2;
                        break;
                    }
                    pressed = helpButton.press(x, y);
                    if (pressed) {
                        menuIndex = 3;
                        break;
                    }
                    pressed = aboutButton.press(x, y);
                    if (pressed) {
                        menuIndex = 4;
                        break;
                    }
                    exitButton.press(x, y);
                }
                break;

            case 2:
                // Only the currently shown button of each On/Off pair is tested, matching what
                // paint draws.
                if (soundOn) {
                    pressed = soundOnButton.press(x, y);
                    if (pressed) {
                        optionIndex = 0;
                    }
                } else {
                    pressed = soundOffButton.press(x, y);
                    if (pressed) {
                        optionIndex = 0;
                    }
                }
                if (vibrationOn) {
                    pressed = vibrateOnButton.press(x, y);
                    if (pressed) {
                        optionIndex = 1;
                    }
                } else {
                    pressed = vibrateOffButton.press(x, y);
                    if (pressed) {
                        optionIndex = 1;
                    }
                }
                if (!pressed) {
                    homeButton.press(x, y);
                }
                break;

            case 3:
                pressed = infoPanel.press(x, y);
                if (!pressed && x > screenWidth - 30 && y > infoPanel.posY && y < infoPanel.posY + infoPanel.height) {
                    infoPanel.pressY = y;
                }
                if (!pressed) {
                    homeButton.press(x, y);
                }
                break;

            // The about screen has only the home button.
            case 4:
                homeButton.press(x, y);
                break;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (getWidth() != 240) {
            return;
        }
        switch (screenState) {
            case 1:
                // Exit is checked first; its release goes straight to keyPressed(-7), which exits
                // from the menu whatever menuIndex holds.
                boolean released = exitButton.release(x, y);
                if (released) {
                    menuIndex = 6;
                    keyPressed(-7);
                    break;
                }
                // Only a button armed by the matching press and still under the finger reports a
                // release; setting menuIndex first makes the synthetic confirm key pick that item.
                if (continueEnabled) {
                    released = continueButton.release(x, y);
                    if (released) {
                        menuIndex = 0;
                        // keyPressed accepts KEY_NUM5 only through getGameAction mapping it
                        // to FIRE.
                        keyPressed(KEY_NUM5);
                    }
                }
                if (!released) {
                    released = playButton.release(x, y);
                    if (released) {
                        menuIndex = 1;
                        keyPressed(KEY_NUM5);
                        break;
                    }
                    released = optionButton.release(x, y);
                    if (released) {
                        menuIndex = 2;
                        keyPressed(KEY_NUM5);
                        break;
                    }
                    released = helpButton.release(x, y);
                    if (released) {
                        menuIndex = 3;
                        keyPressed(KEY_NUM5);
                        break;
                    }
                    released = aboutButton.release(x, y);
                    if (released) {
                        menuIndex = 4;
                        keyPressed(KEY_NUM5);
                    }
                }
                break;

            case 2:
                if (soundOn) {
                    // Option toggles act here directly rather than through keyPressed, flipping
                    // the local flag and the midlet field together; paint then shows the other
                    // button of the pair.
                    released = soundOnButton.release(x, y);
                    if (released) {
                        soundOn = false;
                        midlet.sound = 0;
                    }
                } else {
                    released = soundOffButton.release(x, y);
                    if (released) {
                        soundOn = true;
                        midlet.sound = 1;
                    }
                }
                if (vibrationOn) {
                    released = vibrateOnButton.release(x, y);
                    if (released) {
                        vibrationOn = false;
                        midlet.vibration = 0;
                    }
                } else {
                    released = vibrateOffButton.release(x, y);
                    if (released) {
                        vibrationOn = true;
                        midlet.vibration = 1;
                    }
                }
                if (!released) {
                    // Releasing the home button is sent on as the back key, which returns to the
                    // main menu.
                    released = homeButton.release(x, y);
                    if (released) {
                        keyPressed(-7);
                        break;
                    }
                }
                break;

            case 3:
                // When home is not released, the panel's release clears its armed state, which
                // ends drag scrolling.
                released = homeButton.release(x, y);
                if (released) {
                    keyPressed(-7);
                    break;
                }
                infoPanel.release(x, y);
                break;

            case 4:
                released = homeButton.release(x, y);
                if (released) {
                    keyPressed(-7);
                }
                break;
        }
    }

    /**
     * Confirm is the left soft key (-6), FIRE or '*'. Back or exit is the right soft key (-7) or
     * '#'. Touch releases are routed through here too.
     */
    public final void keyPressed(int key) {
        if (getWidth() != 240) {
            return;
        }
        if (screenState == 1) {
            if (key == -6 || getGameAction(key) == FIRE || key == KEY_STAR) {
                if (screenState == 1) {
                    // Continue drops the menu resources, then resumes on the first game canvas for
                    // levels up to 3 and on the second above that.
                    if (menuIndex == 0) {
                        releaseResources();
                        if (midlet.level <= 3) {
                            midlet.showCanvas();
                        } else {
                            midlet.showCanvas2();
                        }
                    } else if (menuIndex == 1) {
                        // Play starts over: a non-zero score resets level to 1 and score to 0 and
                        // calls setLevel and setScore before the first canvas is shown.
                        releaseResources();
                        if (midlet.score != 0) {
                            midlet.level = 1;
                            midlet.score = 0;
                            midlet.setLevel();
                            midlet.setScore();
                        }
                        midlet.showCanvas();
                    } else if (menuIndex == 2) {
                        timer = 0;
                        screenState = 2;
                    } else if (menuIndex == 3) {
                        // The help panel, its line count and its images are created on the first
                        // visit only; every visit resets labelY, so help opens at the top.
                        if (infoPanel == null) {
                            // Integer division rounds the panel height down to whole lines: 220 /
                            // 15 * 15 = 210 with a line height of 15.
                            infoPanel = new Button(16, 52, screenWidth - 32, 220 / TextWrapper.lineHeight * TextWrapper.lineHeight, -1, -1);
                            infoPanel.labelX = infoPanel.posX;
                            infoPanel.labelY = infoPanel.posY;
                            infoPanel.label = "The game is played in five levels, on two types of tracks.\n\nTo accelarate touch track space above car / press 'up' key.\n\nTo avoid collision, change lanes by touching the left & right side of car /left and right key.\n\nRight bar indicates damage percentage. Collect tool icons to repair your car.\n\nPump icon indicates fuel status. To refuel drive over the fuel icons.";
                            // countLines returns a byte, so the help text must stay under 128
                            // wrapped lines.
                            scrollRange = TextWrapper.countLines(infoPanel.label, TextWrapper.boldFont, infoPanel.width);
                            try {
                                upArrow = Image.createImage("/res/upArrow.png");
                                downArrow = Image.createImage("/res/downArrow.png");
                                petrolIcon = Image.createImage("/res/petrol.png");
                                repairIcon = Image.createImage("/res/repair.png");
                            } catch (Exception exception) {
                            }
                        }
                        infoPanel.labelY = infoPanel.posY;
                        timer = 0;
                        screenState = 3;
                    } else if (menuIndex == 4) {
                        timer = 0;
                        screenState = 4;
                    } else if (menuIndex == 5) {
                        // Exit clears gameThread so the run loop ends, then sleeps 100 ms, longer
                        // than one 50 ms loop sleep, before midlet.exit.
                        try {
                            if (gameThread != null) {
                                gameThread = null;
                            }
                            try {
                                Thread.sleep(100L);
                            } catch (Exception exception2) {
                            }
                        } catch (Exception exception1) {
                        }
                        midlet.exit();
                    }
                }
            } else if (key == -7 || key == KEY_POUND) {
                // The back key exits from the main menu in the same way, also dropping the splash
                // image.
                try {
                    splashImage = null;
                    if (gameThread != null) {
                        gameThread = null;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (Exception exception4) {
                    }
                } catch (Exception exception3) {
                }
                midlet.exit();
            } else {
                switch (getGameAction(key)) {
                    default:
                        break;

                    case UP:
                        // With Continue shown, items 0 to 5 wrap: (menuIndex + 5) % 6 steps up, so
                        // 0 becomes 5, and (menuIndex + 1) % 6 steps down, so 5 becomes 0.
                        if (continueEnabled) {
                            menuIndex = (menuIndex + 5) % 6;
                        } else {
                            // Without Continue only 1 to 5 are used, so stepping up from 1 reaches
                            // 0 and wraps to 5.
                            menuIndex--;
                            if (menuIndex == 0) {
                                menuIndex = 5;
                            } else if (menuIndex == 6) {
                                menuIndex = 5;
                            }
                        }
                        break;

                    case DOWN:
                        if (continueEnabled) {
                            menuIndex = (menuIndex + 1) % 6;
                        } else {
                            // Stepping down past 5 wraps to 1, skipping the hidden Continue item.
                            menuIndex++;
                            if (menuIndex == 6) {
                                menuIndex = 1;
                            }
                        }
                        break;
                }
            }
        } else if (screenState == 2) {
            // Confirm toggles the highlighted option, flipping the midlet field and the local flag
            // together.
            if (key == -6 || getGameAction(key) == FIRE || key == KEY_STAR) {
                if (optionIndex == 0) {
                    if (midlet.sound == 0) {
                        midlet.sound = 1;
                    } else {
                        midlet.sound = 0;
                    }
                    soundOn = !soundOn;
                } else {
                    if (midlet.vibration == 0) {
                        midlet.vibration = 1;
                    } else {
                        midlet.vibration = 0;
                    }
                    vibrationOn = !vibrationOn;
                }
            } else if (key == -7 || key == KEY_POUND) {
                // Back returns to the main menu and restores the same level-based timer value that
                // the constructor sets.
                screenState = 1;
                if (midlet.level == 1) {
                    timer = 1;
                } else {
                    timer = 0;
                }
            } else if (getGameAction(key) == UP || getGameAction(key) == DOWN) {
                if (optionIndex == 0) {
                    optionIndex = 1;
                } else {
                    optionIndex = 0;
                }
            }
        } else if (screenState == 3) {
            // Up moves the text down by one line, stopping when its top reaches the viewport top.
            if (getGameAction(key) == UP) {
                infoPanel.labelY = infoPanel.labelY + TextWrapper.lineHeight;
                if (infoPanel.labelY > infoPanel.posY) {
                    infoPanel.labelY = infoPanel.posY;
                }
            } else if (getGameAction(key) == DOWN) {
                // Down moves the text up by one line, with the same lower limit as dragging.
                infoPanel.labelY = infoPanel.labelY - TextWrapper.lineHeight;
                if (infoPanel.labelY - infoPanel.posY < -(scrollRange * TextWrapper.lineHeight + 90 - infoPanel.height)) {
                    infoPanel.labelY = infoPanel.posY - (scrollRange * TextWrapper.lineHeight + 90 - infoPanel.height);
                }
            } else if (key == -7 || key == KEY_POUND) {
                screenState = 1;
                if (midlet.level == 1) {
                    timer = 1;
                } else {
                    timer = 0;
                }
            }
        } else if (screenState == 4 && (key == -7 || key == KEY_POUND)) {
            screenState = 1;
            if (midlet.level == 1) {
                timer = 1;
            } else {
                timer = 0;
            }
        }
    }

    private void releaseResources() {
        try {
            // Drops the menu images and buttons before a game canvas is shown, so this canvas no
            // longer holds them.
            splashImage = null;
            bandImage = null;
            aboutImage = null;

            // The help panel exists only after a visit to help, and has no images.
            if (infoPanel != null) {
                if (infoPanel.images != null) {
                    infoPanel.images[0] = null;
                    infoPanel.images[1] = null;
                }
                infoPanel.label = null;
                infoPanel = null;
            }

            continueButton.images[0] = null;
            continueButton.images[1] = null;
            continueButton = null;

            playButton.images[0] = null;
            playButton.images[1] = null;
            playButton = null;

            optionButton.images[0] = null;
            optionButton.images[1] = null;
            optionButton = null;

            helpButton.images[0] = null;
            helpButton.images[1] = null;
            helpButton = null;

            aboutButton.images[0] = null;
            aboutButton.images[1] = null;
            aboutButton = null;

            exitButton.images[0] = null;
            exitButton.images[1] = null;
            exitButton = null;

            soundOnButton.images[0] = null;
            soundOnButton.images[1] = null;
            soundOnButton = null;

            soundOffButton.images[0] = null;
            soundOffButton.images[1] = null;
            soundOffButton = null;

            vibrateOnButton.images[0] = null;
            vibrateOnButton.images[1] = null;
            vibrateOnButton = null;

            vibrateOffButton.images[0] = null;
            vibrateOffButton.images[1] = null;
            vibrateOffButton = null;

            petrolIcon = null;
            repairIcon = null;

            // Clearing gameThread also ends the run loop, so this canvas stops repainting itself.
            if (gameThread != null) {
                gameThread = null;
            }
        } catch (Exception exception) {
        }
    }

    public final void paint(Graphics g) {
        // Any width other than 240 gets a white screen with a wrapped notice and nothing else.
        if (getWidth() != 240) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.setFont(TextWrapper.boldFont);
            TextWrapper.drawWrapped("Landscape view is not supported. Please switch back to Portrait view", g, 10, (getHeight() >> 1) - 20, getWidth() - 20, Graphics.HCENTER);
            return;
        }
        // Nothing is drawn once releaseResources has dropped the buttons.
        if (playButton == null) {
            return;
        }
        // Fill background
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.translate(0, 0);
        if (screenState == 0) {
            // Ticks up to 30 show the centred logo on white, and later ticks show the centred
            // splash.
            if (timer > 30) {
                g.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (screenState == 1) {
            g.drawImage(midlet.menuBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(midlet.gameNameImage, screenWidth >> 1, 20, Graphics.HCENTER | Graphics.VCENTER);
            // Buttons are first drawn in their touch state; the switch then redraws the
            // highlighted one with state briefly set to 1 so a key highlight looks like a press,
            // skipping it when a touch already shows it pressed.
            if (continueEnabled) {
                continueButton.draw(g);
            }
            playButton.draw(g);
            optionButton.draw(g);
            helpButton.draw(g);
            aboutButton.draw(g);
            exitButton.draw(g);
            switch (menuIndex) {
                default:
                    break;

                case 0:
                    // Continue is highlighted only while it is shown.
                    if (continueEnabled && continueButton.state == 0) {
                        continueButton.state = 1;
                        continueButton.draw(g);
                        continueButton.state = 0;
                    }
                    break;

                case 1:
                    if (playButton.state == 0) {
                        playButton.state = 1;
                        playButton.draw(g);
                        playButton.state = 0;
                    }
                    break;

                case 2:
                    if (optionButton.state == 0) {
                        optionButton.state = 1;
                        optionButton.draw(g);
                        optionButton.state = 0;
                    }
                    break;

                case 3:
                    if (helpButton.state == 0) {
                        helpButton.state = 1;
                        helpButton.draw(g);
                        helpButton.state = 0;
                    }
                    break;

                case 4:
                    if (aboutButton.state == 0) {
                        aboutButton.state = 1;
                        aboutButton.draw(g);
                        aboutButton.state = 0;
                    }
                    break;

                case 5:
                    if (exitButton.state == 0) {
                        exitButton.state = 1;
                        exitButton.draw(g);
                        exitButton.state = 0;
                    }
                    break;
            }
        } else if (screenState == 2) {
            g.drawImage(midlet.menuBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            // The options title reuses the Options button's normal image at the top.
            g.drawImage(optionButton.images[0], screenWidth >> 1, 20, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(bandImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            if (soundOn) {
                soundOnButton.draw(g);
            } else {
                soundOffButton.draw(g);
            }
            if (vibrationOn) {
                vibrateOnButton.draw(g);
            } else {
                vibrateOffButton.draw(g);
            }
            // The highlighted option's visible button gets the same temporary pressed redraw.
            if (optionIndex == 0) {
                if (soundOn) {
                    if (soundOnButton.state == 0) {
                        soundOnButton.state = 1;
                        soundOnButton.draw(g);
                        soundOnButton.state = 0;
                    }
                } else if (soundOffButton.state == 0) {
                    soundOffButton.state = 1;
                    soundOffButton.draw(g);
                    soundOffButton.state = 0;
                }
            } else if (optionIndex == 1) {
                if (vibrationOn) {
                    if (vibrateOnButton.state == 0) {
                        vibrateOnButton.state = 1;
                        vibrateOnButton.draw(g);
                        vibrateOnButton.state = 0;
                    }
                } else if (vibrateOffButton.state == 0) {
                    vibrateOffButton.state = 1;
                    vibrateOffButton.draw(g);
                    vibrateOffButton.state = 0;
                }
            }
            homeButton.draw(g);
        } else if (screenState == 3) {
            g.drawImage(midlet.menuBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(helpButton.images[0], screenWidth >> 1, 20, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(bandImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            // Clipping to the panel hides text scrolled outside the viewport; the clip is reset to
            // the full screen before the arrows and the home button.
            g.setClip(infoPanel.posX, infoPanel.posY, infoPanel.width, infoPanel.height);
            g.setColor(0xffffff);
            g.setFont(TextWrapper.boldFont);
            TextWrapper.drawWrapped(infoPanel.label, g, infoPanel.labelX, infoPanel.labelY, infoPanel.width, 0);
            // The two icon rows follow the text, starting 25 pixels below its last line and 30
            // pixels apart; each caption is lowered by (26 - lineHeight) >> 1, which is 5 pixels
            // for a line height of 15.
            g.drawImage(petrolIcon, infoPanel.posX + 5, infoPanel.labelY + (scrollRange * TextWrapper.lineHeight + 25), Graphics.LEFT | Graphics.TOP);
            TextWrapper.drawWrapped("-  Fuel Icon", g, infoPanel.posX + 5 + 40, infoPanel.labelY + (scrollRange * TextWrapper.lineHeight + 25) + (26 - TextWrapper.lineHeight >> 1), screenWidth, 0);
            g.drawImage(repairIcon, infoPanel.posX + 5, infoPanel.labelY + (scrollRange * TextWrapper.lineHeight + 25) + 30, Graphics.LEFT | Graphics.TOP);
            TextWrapper.drawWrapped("-  Tool Icon", g, infoPanel.posX + 5 + 40, infoPanel.labelY + (scrollRange * TextWrapper.lineHeight + 25) + 30 + (26 - TextWrapper.lineHeight >> 1), screenWidth, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            // The up arrow appears once the text is scrolled at all.
            if (infoPanel.labelY < infoPanel.posY) {
                g.drawImage(upArrow, screenWidth >> 1, screenHeight - 24, Graphics.HCENTER | Graphics.VCENTER);
            }
            // The down arrow stays until labelY reaches the lower scroll limit; in the earlier
            // example it disappears at labelY -128.
            if (infoPanel.labelY + (scrollRange * TextWrapper.lineHeight - infoPanel.height + 90) > infoPanel.posY) {
                g.drawImage(downArrow, screenWidth >> 1, screenHeight - 11, Graphics.HCENTER | Graphics.VCENTER);
            }
            homeButton.draw(g);
        } else if (screenState == 4) {
            // The about screen stacks the background, title, band and about image, all centred,
            // then the home button.
            g.drawImage(midlet.menuBgImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(aboutButton.images[0], screenWidth >> 1, 20, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(bandImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(aboutImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            homeButton.draw(g);
        }
    }
}

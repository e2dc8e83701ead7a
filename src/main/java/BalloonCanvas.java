import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A state machine driven by `state`: 0 loading, 1 splash, 2 logo, 3 title, 4 menu, 5 level banner,
 * 6 playing, 7 player died, 8 level cleared, 9 help, 10 credits, 11 high scores. Input is handled
 * in run, and timed transitions happen in paint.
 */
final class BalloonCanvas extends Canvas
        implements Runnable, CommandListener {

    // State variables
    private int state = 0;
    private int resumeState = 0;
    // Key indices: 0 menu (*), 1 pause (#), 2 left, 3 right, 4 up, 5 down, 6 select
    private boolean[] keyHeld = new boolean[7];
    /**
     * keyLatched[i] turns true on key release and false on press. Code that acts on a release sets
     * it back to false, so one release triggers one action.
     */
    public boolean[] keyLatched = new boolean[7];
    
    private boolean[] pickupFlags = new boolean[5];

    // game variables
    private int score;
    /**
     * -1 means no level is loaded. loadLevel rereads the map only when the number changes, so the
     * first loadLevel(1) always reads it.
     */
    private int level = -1;

    // Timers
    private long splashTimer = 0L;
    private long levelBannerTimer = 0L;
    private long levelDoneTimer = 0L;
    private long gameOverTimer = 0L;
    private long introTimer = 0L;
    private long blinkTimer = 0L;
    private boolean blinkOn = true;

    // Reference to the MIDlet
    private final BalloonMIDlet midlet;

    // Current display the MIDlet is running on
    private final Display display;

    // Helper objects
    private MusicPlayer musicPlayer;
    private Settings settings;
    private Menu menu;
    private String[] menuItems = {
        Strings.getString(Strings.STR_RESUME),
        Strings.getString(Strings.STR_NEWGAME),
        Strings.getString(Strings.STR_MUSICON),
        Strings.getString(Strings.STR_SOUNDON),
        Strings.getString(Strings.STR_HIGHSCORES),
        Strings.getString(Strings.STR_GAMECONTROLS),
        Strings.getString(Strings.STR_HOWTOPLAY),
        Strings.getString(Strings.STR_CREDITS),
        Strings.getString(Strings.STR_QUIT)
    };
    private NameEntryForm scoreForm;
    private HighScores highScores;

    /** Y-position of the text to draw during the credits state */
    private int creditsY;
    /** True if the player finished the current level */
    private boolean levelWon = false;

    /** All map collision detection will use this */
    private char[][] levelMap;
    /** All of the sprites in the game, one per map cell. */
    private AnimatedSprite[][] sprites;
    /** The player's sprite */
    private Balloon hero = null;
    /** The viewport through which we view the map. */
    public Rect viewport = new Rect(0, 0, 176, 208);

    // Graphics and Sounds resources
    private Image bkgImage;
    private Image splashImage;
    private Image titleImage;
    private Image menuBkgImage;
    private Image playerImage;
    private Image itemsImage;
    private Image trapsImage;
    private Image goodiesImage;
    private Image backBuffer = null;
    private Player pickupSound = null;
    public Player explodeSound = null;

    /** Fonts, initialized in constructor. */
    private Font menuFont;
    private Font boldFont;
    private Font titleFont;

    /** Energy bars */
    public ProgressBar energyBar;

    /** Our own little random generator */
    private Random random;
    /** Background */
    private Scroller scenery;

    /** Time between each frame of the game */
    private long elapsed;
    /** Time of the last frame */
    private long lastTime;
    /** Game thread */
    private volatile Thread thread = null;
    /** True if pause key is pressed down */
    private boolean pauseKeyDown = false;
    /** True if the game is paused */
    private boolean paused = false;
    /** True while a game is in progress; passed on to the menu */
    private boolean inGame = false;
    
    /**
     * Top-left corner of the 176x208 play area on screen. For example, on 240x320 it is (32, 56);
     * on a 176x182 screen offsetY is -13.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /* Constructor for the game canvas */
    public BalloonCanvas(BalloonMIDlet midlet, Display display) {
        // Use the full screen on short displays
        if (getHeight() <= 182) {
            // Full-screen mode gives the canvas the whole height on short displays.
            setFullScreenMode(true);
        }

        // Get fonts
        menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // state starts at 0, whose paint uses menuFont. menuFont is set just above, and
        // drawBackground fills black while backBuffer is still null.
        repaint();
        boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // Keep reference to the MIDlet and display
        this.midlet = midlet;
        this.display = display;

        // Reset timers
        elapsed = 0;

        // Create our random number generator
        random = new Random();
    }

    /**
     * Loads the resources and starts the game thread. This method is called
     * once the canvas is shown on the screen.
     */
    public final synchronized void startGame() {
        // Start with no active level
        level = -1;

        settings = new Settings();
        musicPlayer = new MusicPlayer();

        pickupSound = createPlayer("/pickup.wav", "audio/x-wav");
        explodeSound = createPlayer("/explode.wav", "audio/x-wav");

        splashImage = BalloonMIDlet.loadImage("condetsoft");
        titleImage = BalloonMIDlet.loadImage("title");

        bkgImage = BalloonMIDlet.loadImage("bkg");
        menuBkgImage = BalloonMIDlet.loadImage("menu_bkg");
        playerImage = BalloonMIDlet.loadImage("player");
        itemsImage = BalloonMIDlet.loadImage("items");
        trapsImage = BalloonMIDlet.loadImage("traps");
        goodiesImage = BalloonMIDlet.loadImage("goodies");

        // Calculate one time offsets
        backBuffer = Image.createImage(getWidth(), getHeight());
        // The back buffer is filled black once here. drawBackground copies it every frame.
        Graphics d = backBuffer.getGraphics();
        d.setColor(0x000000);
        d.fillRect(0, 0, getWidth(), getHeight());
        // Center the 176x208 play area on the screen
        offsetX = (getWidth() - 176) / 2;
        offsetY = (getHeight() - 208) / 2;
        // Moves the viewport into screen coordinates.
        viewport.left += offsetX;
        viewport.top += offsetY;
        viewport.right += offsetX;
        viewport.bottom += offsetY;
        // Placed at the top-left of the play area, next to the HUD text drawn in drawGame.
        energyBar = new ProgressBar(offsetX + 6, offsetY + 6, 40, 4,
                255, 255, 255,
                0, 0, 255,
                3);

        // Create game elements
        levelMap     = new char[7][240];
        sprites      = new AnimatedSprite[7][240];
        scenery      = new Scroller(this, bkgImage, 1, -1, 60);
        hero         = new Balloon(this, playerImage);
        hero.setPosition(10, 30); 

        // The menu covers the whole screen, not only the play area.
        menu = new Menu(menuItems, menuItems.length, new Rect(0, 0, getWidth(), getHeight()), menuFont);

        scoreForm = new NameEntryForm(display, this);
        highScores = new HighScores(scoreForm, getWidth(), getHeight(), menuFont);

        for (int i = 0; i < 5; i++) {
            pickupFlags[i] = false;
        }

        // Create and start the game thread 
        thread = new Thread(this);
        lastTime = System.currentTimeMillis();
        thread.start();
    }

    /**
     * Does not wait for the thread. run ends at its next loop check and then destroys the MIDlet.
     */
    public final synchronized void stopGame() {
        thread = null;
    }

    /* Where the magic does (not) happen */
    public final void run() {
        // Target time of a frame in milliseconds
        final long MAX_INTERVAL = 20;

        Thread game = Thread.currentThread();
        // State 0 is only painted before this thread starts. The loop begins at 1.
        state = 1; // splash

        musicPlayer.playTrack("menu.mid");
        if (settings.musicOn) {
            musicPlayer.setPlaying(true);
        }

        try {
            // thread != null makes sure we run until stopGame() is called
            while (game == thread && game != null && !midlet.paused) {
                // Time since the last frame, in milliseconds
                long currentTime = System.currentTimeMillis();
                elapsed = (currentTime - lastTime);  // milliseconds
                // A frame with zero elapsed time is skipped without waiting, so every frame that
                // runs advances the timers by at least 1 ms. The loop spins until the clock moves.
                if (elapsed == 0) {
                    continue;
                }
                lastTime = currentTime;

                if (state == 3) {
                    // Title screen: the select key opens the name entry form
                    if (keyLatched[6]) {
                        keyLatched[6] = false; // consume the key-release
                        display.setCurrent(scoreForm);
                    }
                } else if (state == 11) {
                    // High scores
                    if (keyLatched[6]) {
                        keyLatched[6] = false; // consume the key-release
                        showMenu();
                    }
                } else if (state == 9) {
                    // Help
                    if (keyLatched[6]) {
                        keyLatched[6] = false; // consume the key-release
                        showMenu();
                    }
                } else if (state == 10) {
                    // Credits
                    if (keyLatched[6]) {
                        keyLatched[6] = false; // consume the key-release

                        // If we got a highscore, show it
                        if (levelWon && highScores.indexOfPlayer() != -1) {
                            state = 11;
                        } else {
                            showMenu();
                        }
                    }
                } else if (state == 4) {
                    // Menu is responsible for handling input and state when
                    // it is in control
                    menu.handleInput(this);
                } else {
                    // * is read as held, not latched. Once the state is 4, the menu takes over
                    // input, so later frames with the key down do not reach this again.
                    // resumeState records the state to return to from Resume.
                    if (keyHeld[0]) {
                        resumeState = state;
                        showMenu();
                    }

                    if (keyHeld[1]) {
                        // # stays held across many frames. pauseKeyDown makes each press toggle
                        // pause only once.
                        if (!pauseKeyDown) {
                            pauseKeyDown = true;
                            paused = !paused;

                            if (paused) {
                                blinkTimer = 0;
                                blinkOn = true;
                                if (settings.musicOn) {
                                    musicPlayer.pause();
                                }
                            } else if (settings.musicOn) {
                                musicPlayer.setPlaying(true);
                            }
                        }
                    } else {
                        // move along
                        pauseKeyDown = false;
                    }

                    // Only vertical steering is read here. The horizontal speed is fixed by
                    // setOffsetX(3) on each (re)spawn.
                    if (state == 6) {
                        if (!paused && hero != null && !hero.isPopped()) {
                            if (keyHeld[4]) {
                                hero.setOffsetY(-3);
                            } else if (keyHeld[5]) {
                                hero.setOffsetY(3);
                            } else {
                                hero.setOffsetY(0);
                            }
                        }
                    }
                }
                repaint(0, 0, getWidth(), getHeight());
                // serviceRepaints makes paint finish before frame pacing, so state changes made in
                // paint are in effect on the next loop pass.
                serviceRepaints();

                // Frame calculation & framerate process
                if (elapsed < MAX_INTERVAL) {
                    // give extra time to active threads
                    synchronized (this) {
                        // wait needs this object's monitor and releases it while waiting, so
                        // startGame, stopGame and drawGame can still take it.
                        wait(MAX_INTERVAL - elapsed);
                    }
                } else if (game != null) {
                    Thread.yield();
                }
            }

            musicPlayer.close();

            if (midlet != null) {
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
        } catch (InterruptedException e) {
        }
    }

    private void drawBackground(Graphics g) {
        if (backBuffer == null) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
        } else {
            g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Called whenever the screen needs to be redraw
    public final void paint(Graphics g) {
        // Besides drawing, paint advances the timed states (load, logo, title blink, banner, game
        // over, level cleared). It uses the elapsed value set by the game thread, so these timers
        // only move while frames are painted.
        switch (state) {
            case 0: // loading
                drawBackground(g);
                drawCenteredText(g, Strings.getString(Strings.STR_LOADING), menuFont);
                break;

            case 1: // splash
                drawBackground(g);
                drawMenuBackground(g);
                drawCentered(g, splashImage);

                splashTimer += elapsed;
                if (splashTimer > 1000) {
                    state = 2;
                    splashTimer = 0;
                }
                break;

            case 2: // logo
                drawBackground(g);
                drawMenuBackground(g);
                drawCenteredText(g, Strings.getString(Strings.STR_PRESENTS), boldFont);
                introTimer += elapsed;
                if (introTimer > 1000) {
                    blinkTimer = 0;
                    blinkOn = true;
                    // Consume the key press
                    keyLatched[6] = false;
                    state = 3;
                    introTimer = 0;
                }
                break;

            case 3: // title
                drawBackground(g);
                drawCentered(g, titleImage);
                // Draw the flashing text
                if (blinkOn) {
                    drawTextAt(g, Strings.getString(Strings.STR_PRESS5START), menuFont,
                            offsetX + 88, offsetY + 104);
                }

                blinkTimer += elapsed;
                if (blinkTimer > 500) {
                    blinkOn = !blinkOn;
                    blinkTimer = 0;
                }
                break;

            case 4: // menu
                drawBackground(g);
                drawMenuBackground(g);
                menu.draw(g);
                break;

            case 5: // level banner
                drawBackground(g);
                drawMenuBackground(g);
                drawCenteredText(g, Strings.getString(Strings.STR_LEVEL) + " " + level, boldFont);

                levelBannerTimer += elapsed;
                if (levelBannerTimer > 3000) {
                    levelBannerTimer = 0;
                    startPlaying();
                }
                break;

            case 6: // playing
                drawGame(g);
                break;

            case 7: // player died
                drawGame(g);

                // While paused, the overlay and its timer stop. drawGame shows the pause text
                // instead.
                if (paused) {
                    break;
                }

                drawCenteredText(g, Strings.getString(Strings.STR_GAMEOVER), titleFont);

                gameOverTimer += elapsed;
                if (gameOverTimer > 3000) {
                    gameOverTimer = 0;
                    if (highScores.indexOfPlayer() != -1) {
                        state = 11;
                    } else {
                        showMenu();
                    }
                }
                break;

            case 8: // level cleared
                drawGame(g);

                if (paused) {
                    break;
                }

                if (level == 10) {
                    drawCenteredText(g, Strings.getString(Strings.STR_YOUWIN), titleFont);
                } else {
                    drawCenteredText(g, Strings.getString(Strings.STR_LEVELDONE), titleFont);
                }

                levelDoneTimer += elapsed;
                if (levelDoneTimer > 3000) {
                    levelDoneTimer = 0;
                    // Level 10 is the last one
                    if (level == 10) {
                        inGame = false;
                        startCredits();
                    } else {
                        // loadLevel sets state 5, so the next level starts with its banner.
                        loadLevel(level + 1);
                    }
                }
                break;

            case 10: // credits
                drawBackground(g);
                drawMenuBackground(g);

                drawCentered(g, splashImage);
                drawCredits(g);
                drawBorders(g);
                break;

            case 9: // help
                drawBackground(g);
                drawMenuBackground(g);

                drawHelp(g);
                break;

            case 11: // high scores
                drawBackground(g);
                drawMenuBackground(g);

                highScores.draw(g);
                break;
        }
    }

    /**
     * Centers an image within the screen's height and width.
     */
    private void drawCentered(Graphics g, Image img) {
        // Centres on the whole screen, not the play area. The result is negative when the image is
        // larger.
        final int x = (getWidth() - img.getWidth()) / 2;
        final int y = (getHeight() - img.getHeight()) / 2;
        g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws a shadowed text centered on the given point.
     *
     * @param x the center point of the text
     * @param y
     */
    private static void drawTextAt(Graphics g, String text, Font font, int x, int y) {
        // x and y are the centre of the text. The grey copy is drawn first and the white one 1
        // pixel down and right.
        final int w = font.stringWidth(text) / 2;
        final int h = font.getHeight() / 2;

        final int rx = x - w;
        final int ry = y - h;

        g.setFont(font);
        g.setColor(64, 64, 64);
        g.drawString(text, rx, ry, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.drawString(text, rx + 1, ry + 1, Graphics.TOP | Graphics.LEFT);
    }

    private void drawCenteredText(Graphics g, String text, Font font) {
        final int x = (getWidth() - font.stringWidth(text)) / 2;
        final int y = (getHeight() - font.getHeight()) / 2;

        g.setFont(font);
        g.setColor(64, 64, 64);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    private void drawCredits(Graphics g) {
        final String[] TEXT = {
            "Balloon",
            "Version 1.0",
            "",
            "Design & Programming",
            "Jo Sample",
            "",
            "Arts",
            "Jo Sample",
            "",
            "Thanks to",
            "Lee & Kim R."
        };

        final int SPACING = 3;
        // For example, a 12-pixel font and 11 lines give 12 * 11 + 3 * 10 = 162 pixels.
        int totalHeight = menuFont.getHeight() * TEXT.length + SPACING * (TEXT.length - 1);

        int y = creditsY;

        g.setFont(menuFont);
        for (int i = 0; i < TEXT.length; i++) {
            final int x = (getWidth() - menuFont.stringWidth(TEXT[i])) / 2;
            g.setColor(64, 64, 64);
            g.drawString(TEXT[i], x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
            g.drawString(TEXT[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            y += menuFont.getHeight() + SPACING;
        }

        // Scrolls 1 pixel per paint, not per millisecond. The text wraps to the bottom once the
        // whole block has passed above the top.
        creditsY--;
        if (creditsY <= -totalHeight) {
            creditsY = getHeight();
        }
    }

    private void drawHelp(Graphics g) {
        final String TITLE = Strings.getString(Strings.STR_CONTROLS);
        final String[] KEYS = new String[]{
            Strings.getString(Strings.STR_KEYS),
            "2",
            "8",
            "4",
            "6",
            "5",
            "*",
            "#",};
        final String[] INSTRUCTIONS = new String[]{
            Strings.getString(Strings.STR_INSTRUCTIONS),
            Strings.getString(Strings.STR_UP),
            Strings.getString(Strings.STR_DOWN),
            Strings.getString(Strings.STR_LEFT),
            Strings.getString(Strings.STR_RIGHT),
            Strings.getString(Strings.STR_FIRE),
            Strings.getString(Strings.STR_MENU),
            Strings.getString(Strings.STR_PAUSE),};

        // Vertically centres KEYS.length + 3 rows plus 10 pixels. KEYS and INSTRUCTIONS must have
        // the same length.
        int y = (getHeight() - (menuFont.getHeight() * (KEYS.length + 3) + 10)) / 2;
        int dx, x;
        final int COLOR = 128;
        
        g.setFont(menuFont);

        // Draw the title first
        x = (getWidth() - menuFont.stringWidth(TITLE)) / 2;
        g.setColor(COLOR, COLOR, COLOR);
        g.drawString(TITLE, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.drawString(TITLE, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);

        // Keys in the left column, their descriptions in the right one
        y += menuFont.getHeight() + menuFont.getHeight() + 1;
        // The column is centred on the width of KEYS[0], three spaces and INSTRUCTIONS[5]. Every
        // row shares that left edge.
        x = (getWidth() - menuFont.stringWidth(KEYS[0] + "   " + INSTRUCTIONS[5])) / 2;
        dx = x + menuFont.stringWidth(KEYS[0] + "   ");

        // Draw the keys & text
        for (int i = 0; i < KEYS.length; i++) {
            // The key
            g.setColor(COLOR, COLOR, COLOR);
            g.drawString(KEYS[i], x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
            g.drawString(KEYS[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);

            // The text next to the key
            g.setColor(COLOR, COLOR, COLOR);
            g.drawString(INSTRUCTIONS[i], dx, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
            g.drawString(INSTRUCTIONS[i], dx + 1, y + 1, Graphics.TOP | Graphics.LEFT);

            y += menuFont.getHeight() + 1;
        }
    }

    /**
     * Rereads the map and rebuilds the sprites only for a different level number. Loading the same
     * level again only resets the existing sprites. Always ends in state 5 (banner). The score is
     * cleared only for level 1.
     */
    private void loadLevel(final int levelNumber) {
        boolean newLevel = false;
        if (this.level != levelNumber) {
            newLevel = true;
        }
        
        this.level = levelNumber;
        this.paused = false;
        inGame = true;

        if (level == 1) {
            score = 0;
        }

        if (newLevel) {
            // Read in map data
            readLevelMap("map" + level + ".lvl", levelMap);
            
            // Create all the sprites from the map data
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 240; j++) {
                    sprites[i][j] = null; // cleanup
                    
                    // Place holder
                    if (levelMap[i][j] <= 0) {
                        continue;
                    }
                    
                    // An item sprite; each cell is 32x32 pixels
                    if (levelMap[i][j] >= 1 && levelMap[i][j] <= 4) {
                        sprites[i][j] = new AnimatedSprite(this, itemsImage);
                        sprites[i][j].reset();
                        sprites[i][j].setColumn(levelMap[i][j] - 1);
                        // Sprites use map pixel coordinates, not screen ones. For example, row 2,
                        // column 10 is at (320, 64).
                        sprites[i][j].setPosition(j * 32, i * 32);
                    } // A goody sprite
                    else if (levelMap[i][j] == 5) {
                        sprites[i][j] = new OneShotAnimation(this, goodiesImage);
                        sprites[i][j].reset();
                        // The goody column is random in 0..level-1, so level 1 always uses column
                        // 0. A pickup scores column + 1, which is 1..level points.
                        sprites[i][j].setColumn(Math.abs(random.nextInt()) % level);
                        sprites[i][j].setPosition(j * 32, i * 32);
                    } // A trap sprite
                    else if (levelMap[i][j] == 6) {
                        sprites[i][j] = new LoopingAnimation(this, trapsImage);
                        sprites[i][j].reset();
                        sprites[i][j].setPosition(j * 32, i * 32);
                    }
                }
            }
        }  // Reset the sprites only
        else {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 240; j++) {
                    if (sprites[i][j] != null) {
                        sprites[i][j].reset();
                        sprites[i][j].setVisible(true);
                    }
                }
            }
        }
        
        // Initialize energy bar
        energyBar.setValue(3);
        
        levelWon = false;
        
        levelBannerTimer = 0; // reset the timer
        scenery.reset();
        hero.reset();
        // A new level and a respawn both start at map y 42, lower than the 30 used in startGame.
        hero.setPosition(10, 42); 
        hero.setOffsetX(3);
        hero.setOffsetY(0);
        
        // The track is only chosen here. startPlaying starts it when music is on.
        musicPlayer.playTrack("bkgm.mid");
        
        state = 5;
    }

    /**
     * Start playing the game.
     */
    private void startPlaying() {
        if (settings.musicOn) {
            musicPlayer.setPlaying(true);
        }
        state = 6;
    }

    /**
     * Set the game into the credits mode.
     */
    private void startCredits() {
        // Credits scroll up from the bottom of the screen
        creditsY = getHeight();
        // Change state
        state = 10;
    }

    private void drawBorders(Graphics g) {
        // Borders are needed only when the screen is larger than the play area.
        if (getWidth() <= 176 && getHeight() <= 208) {
            return; // no borders
        }

        final int w = offsetX + 176;
        final int h = offsetY + 208;

        // Fill the areas we don't need
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, offsetX, getHeight());
        g.fillRect(w, 0, getWidth(), getHeight());
        g.fillRect(offsetX, 0, w, offsetY);
        g.fillRect(offsetX, h, w, getHeight());
    }

    /** Updates and draws the level, the balloon and the HUD */
    private synchronized void drawGame(Graphics g) {
        // Game logic runs here, inside paint, and only in state 6 while not paused. In states 7
        // and 8, or while paused, this method only draws.
        if (state == 6 && !paused) {
            // The end of the 240 cells wide map
            if (hero.getX() >= 7680) {
                levelWon = true;
                
                // Get on the highscore table
                highScores.addScore(score);
                highScores.save();
                
                levelDoneTimer = 0;
                // lastTime is reset so that the time spent saving high scores is not counted in
                // the next frame's elapsed.
                lastTime = System.currentTimeMillis();
                state = 8;
            } else if (hero.isFinished()) {
                // The game ends once the balloon's run is finished and no energy is left.
                if (energyBar.getValue() <= 0) {
                    inGame = false;
                    
                    // Get on the highscore table
                    highScores.addScore(score);
                    highScores.save();
                    
                    gameOverTimer = 0;
                    lastTime = System.currentTimeMillis();
                    state = 7;
                } else {
                    // `state` does not change from playing
                    scenery.reset();
                    hero.reset();
                    hero.setPosition(10, 42);
                    hero.setOffsetX(3);
                    hero.setOffsetY(0);
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 240; j++) {
                            if (sprites[i][j] != null) {
                                sprites[i][j].reset();
                                sprites[i][j].setVisible(true);
                            }
                        }
                    }
                    startPlaying();
                }
            }
        }
        
        // Scroll the view with the balloon, keeping it inside the map
        int translateX = hero.getX() - 44;
        if (translateX < 0) {
            translateX = 0;
        } else if (translateX > 7504) {
            translateX = 7504;
        }
        // The vertical scroll is the hero's y minus 4, clamped to 0..16. The map is 7 rows of 32
        // pixels, 224 in all, and 224 - 208 = 16, so the view never shows below the last row.
        int translateY = hero.getY() - 104 + 100;
        if (translateY < 0) {
            translateY = 0;
        } else if (translateY > 16) {
            translateY = 16;
        }
        
        // Make sure that objects don't draw on the boundaries
        g.setClip(offsetX, offsetY, 176, 208);
        // Draw the background image ...
        if (state == 6 && !paused) {
            scenery.update(elapsed);
        }
        scenery.draw(g, offsetX, offsetY - translateY);
        
        // Draw the map (tiles and map entities)
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 240; j++) {
                // Empty cells have no sprite
                if (sprites[i][j] == null) {
                    continue;
                }
                
                // Collisions and updates only while playing
                if (state == 6 && !paused) {
                    if (!hero.isPopped()) {
                        // Check whether the balloon touches this sprite
                        boolean hit;
                        if (hero.isVisible() && sprites[i][j].isVisible()) {
                            Rect heroRect = new Rect();
                            Rect spriteRect = new Rect();
                            hero.getBounds(heroRect);
                            sprites[i][j].getBounds(spriteRect);
                            // Strict comparisons, so rectangles that only share an edge do not
                            // collide.
                            hit = heroRect.right > spriteRect.left && heroRect.bottom > spriteRect.top
                                    && spriteRect.right > heroRect.left && spriteRect.bottom > heroRect.top;
                        } else {
                            hit = false;
                        }

                        if (hit) {
                            // Only goodies (5) and traps (6) react to contact. Items 1-4 are drawn
                            // only.
                            if (levelMap[i][j] == 5) {
                                // Destroy item
                                playSound(pickupSound);
                                sprites[i][j].setVisible(false);
                                score += (sprites[i][j].getColumn() + 1);
                            } else if (levelMap[i][j] == 6) {
                                // Pop the balloon
                                playSound(explodeSound);
                                // After the pop, isPopped skips collision tests for the remaining
                                // cells in this frame.
                                hero.pop();
                            }
                        }
                    }

                    // Update draw state
                    sprites[i][j].update(elapsed);
                }
                
                // Draw relative to the scrolled view
                sprites[i][j].paint(g, 
                    offsetX + (sprites[i][j].getX() - translateX), 
                    offsetY + (sprites[i][j].getY() - translateY)
                );
            }
        }
        
        // Remove the clip for the balloon and the HUD
        g.setClip(0, 0, getWidth(), getHeight());

        // Draw hero
        if (state == 6 && !paused) {
            // The hero moves after the sprite collision tests, so those tests used its position
            // from the previous frame.
            hero.update(elapsed);
        }
        hero.paint(g,
            offsetX + (hero.getX() - translateX), 
            offsetY + (hero.getY() - translateY)
        );        
        
        // Draw the energy bar
        energyBar.paint(g);

        // Draw the HUD (current level and score)
        drawTextAt(g, Strings.getString(Strings.STR_LEVEL) + ": " + level, menuFont, offsetX + 88, offsetY + 8);
        drawTextAt(g, Strings.getString(Strings.STR_SCORE) + ": " + score, menuFont, offsetX + 146, offsetY + 8);
        if (paused) {
            if (blinkOn) {
                drawCenteredText(g, Strings.getString(Strings.STR_PAUSED), boldFont);
            }
            // The blink timer advances only while paused and while drawGame is painted.
            blinkTimer += elapsed;
            if (blinkTimer > 500) {
                blinkOn = !blinkOn;
                blinkTimer = 0;
            }
        }

        drawBorders(g);
    }

    /**
     * menu.inGame follows inGame, which is true from loadLevel until game over or the
     * last level. The music and sound labels are refreshed here to match the settings.
     */
    public final void showMenu() {
        menu.inGame = inGame;
        menu.resetSelection();
        keyLatched[4] = keyLatched[5] = keyLatched[6] = false; // consume the key-releases, steering too
        if (settings.musicOn) {
            menuItems[2] = Strings.getString(Strings.STR_MUSICON);
        } else {
            menuItems[2] = Strings.getString(Strings.STR_MUSICOFF);
        }

        if (settings.soundOn) {
            menuItems[3] = Strings.getString(Strings.STR_SOUNDON);
        } else {
            menuItems[3] = Strings.getString(Strings.STR_SOUNDOFF);
        }

        musicPlayer.playTrack("menu.mid");
        if (settings.musicOn) {
            musicPlayer.setPlaying(true);
        }
        state = 4;
    }

    /**
     * Called by {@link Menu} when there's a menu selection
     *
     * @param id id of the selected item
     */
    public final void onMenuSelect(int id) {
        // ids follow the order of menuItems, 0..8.
        switch (id) {
            // Resume
            case 0:
                musicPlayer.playTrack("bkgm.mid");
                if (settings.musicOn) {
                    musicPlayer.setPlaying(true);
                }
                // Returns to the state the menu was opened from. Before any game, that is 0.
                state = resumeState;
                break;

            // Levels
            case 1:
                // If level is already 1, the map is not reread, only reset.
                loadLevel(1);
                break;

            // Music
            case 2:
                settings.musicOn = !settings.musicOn;
                settings.save();
                if (settings.musicOn) {
                    menuItems[2] = Strings.getString(Strings.STR_MUSICON);
                    musicPlayer.setPlaying(true);
                } else {
                    menuItems[2] = Strings.getString(Strings.STR_MUSICOFF);
                    musicPlayer.pause();
                }
                break;

            // Sound
            case 3:
                settings.soundOn = !settings.soundOn;
                settings.save();
                if (settings.soundOn) {
                    menuItems[3] = Strings.getString(Strings.STR_SOUNDON);
                } else {
                    menuItems[3] = Strings.getString(Strings.STR_SOUNDOFF);
                }
                break;

            // High Scores
            case 4:
                // Always show the high scores, even if we do not need to
                // update it.
                state = 11;
                break;

            // Help
            case 5:
                state = 9;
                break;

            // More
            case 6:
                AlertUtil.showAlert(display);
                break;

            // About
            case 7:
                startCredits();
                break;

            // Exit
            case 8:
                // Ends the game loop, which then destroys the MIDlet
                midlet.paused = true;
                break;

        }
    }

    /* Event handlers. */
    public final void commandAction(Command command, Displayable disp) {
    }

    /**
     * The game action is checked first. Number keys are a fallback only when the key has no game
     * action (0). * and # are checked separately.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case 0:
                // No game action; fall back to the number keys
                switch (keyCode) {
                    case KEY_NUM2:
                        keyHeld[4] = true;
                        keyLatched[4] = false;
                        break;
                    case KEY_NUM4:
                        keyHeld[2] = true;
                        keyLatched[2] = false;
                        break;
                    case KEY_NUM5:
                        keyHeld[6] = true;
                        keyLatched[6] = false;
                        break;
                    case KEY_NUM6:
                        keyHeld[3] = true;
                        keyLatched[3] = false;
                        break;
                    case KEY_NUM8:
                        keyHeld[5] = true;
                        keyLatched[5] = false;
                        break;
                }
                break;
            case UP:
                keyHeld[4] = true;
                keyLatched[4] = false;
                break;
            case LEFT:
                keyHeld[2] = true;
                keyLatched[2] = false;
                break;
            case RIGHT:
                keyHeld[3] = true;
                keyLatched[3] = false;
                break;
            case DOWN:
                keyHeld[5] = true;
                keyLatched[5] = false;
                break;
            case FIRE:
                keyHeld[6] = true;
                keyLatched[6] = false;
                break;
        }

        if (keyCode == KEY_STAR) {
            keyHeld[0] = true;
            keyLatched[0] = false; // reset current state
            return;
        }

        if (keyCode == KEY_POUND) {
            keyHeld[1] = true;
            keyLatched[1] = false; // reset current state
        }
    }

    /**
     * Mirrors keyPressed: the key is no longer held and its release is latched.
     */
    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case 0:
                // No game action; fall back to the number keys
                switch (keyCode) {
                    case KEY_NUM2:
                        keyHeld[4] = false;
                        keyLatched[4] = true;
                        break;
                    case KEY_NUM4:
                        keyHeld[2] = false;
                        keyLatched[2] = true;
                        break;
                    case KEY_NUM5:
                        keyHeld[6] = false;
                        keyLatched[6] = true;
                        break;
                    case KEY_NUM6:
                        keyHeld[3] = false;
                        keyLatched[3] = true;
                        break;
                    case KEY_NUM8:
                        keyHeld[5] = false;
                        keyLatched[5] = true;
                        break;
                }
                break;
            case UP:
                keyHeld[4] = false;
                keyLatched[4] = true;
                break;
            case LEFT:
                keyHeld[2] = false;
                keyLatched[2] = true;
                break;
            case RIGHT:
                keyHeld[3] = false;
                keyLatched[3] = true;
                break;
            case DOWN:
                keyHeld[5] = false;
                keyLatched[5] = true;
                break;
            case FIRE:
                keyHeld[6] = false;
                keyLatched[6] = true;
                break;
        }

        if (keyCode == KEY_STAR) {
            keyHeld[0] = false;
            keyLatched[0] = true;
            return;
        }

        if (keyCode == KEY_POUND) {
            keyHeld[1] = false;
            keyLatched[1] = true;
        }
    }

    private void drawMenuBackground(Graphics g) {
        g.drawImage(menuBkgImage, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
    }

    /** Explicitly clips the `img` for drawing */
    public static void drawClippedImage(Graphics g, int dx, int dy, int dw,
            int dh, Image img, int sx,
            int sy) {
        g.setClip(dx, dy, dw, dh);
        g.drawImage(img, dx - sx, dy - sy, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, img.getWidth(), img.getHeight());
    }

    /**
     * Returns null when the player cannot be created. playSound allows for that.
     */
    private Player createPlayer(String fileName, String type) {
        Player p = null;
        try {
            p = Manager.createPlayer(
                    getClass().getResourceAsStream(fileName), type);
            p.prefetch();
        } catch (IOException e) {
        } catch (MediaException e) {
        }

        return p;
    }

    /** Plays the specified sound */
    public final void playSound(Player s) {
        if (!settings.soundOn) {
            return;
        }

        // A null player means it could not be created
        if (s != null) {
            try {
                // Stopping and rewinding first makes a repeated sound restart from the beginning.
                s.stop();
                s.setMediaTime(0L);
                s.start();
            } catch (MediaException e) {
            }
        }
    }

    /**
     * Read the level maps from the file and populate the 2D array.
     */
    private void readLevelMap(final String fileName, char[][] levelMap) {
        // Read the bytes
        final InputStream is = getClass().getResourceAsStream(fileName);
        try {
            int r;
            String num = null;
            int row = 0;
            int col = 0;

            // One digit per cell, one line per row
            while ((r = is.read()) > -1) {
                if (r != 13 && r != 10) {
                    num = "" + (char) r;
                    levelMap[row][col] = (char) Integer.valueOf(num).intValue();
                    col++;
                } else if (r == 10) {
                    col = 0;
                    row++;
                }
            }

            is.close();
        } catch (Exception e) {
            System.out.println("Cannot read file: " + e);
        }
    }
}

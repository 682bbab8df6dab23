/*
 * Runs a vertical-scrolling driving game on a full-screen MIDP canvas. The constructor builds
 * fixed pools of road layers, one player car, traffic cars and hazards, plus one effect. It then
 * loads scaled images, builds the sprites from them and schedules a GameTick on a Timer every 50
 * ms, starting after 100 ms. startLevel resets positions, health and score for one level and must
 * run before play. paint both draws the scene and, while play is active, advances it: steering,
 * collisions, traffic, hazards, health, and the crash, level-up and game-over overlays. Key and
 * pointer handlers only set flags (steering, pause, sound, banner focus) that the next paint acts
 * on.
 */
package prideLix;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Effect;
import unnamed.Hazard;
import unnamed.PlayerCar;
import unnamed.RoadLayer;
import unnamed.SoundController;
import unnamed.TrafficCar;

/**
 * Several pieces of state (score, highScore, paused, gameOver, gameActive, gameState) are static,
 * so they are shared with every other class and instance that reads them.
 */
public final class GameCanvas extends Canvas {

    /**
     * Created and scheduled only once, in the constructor; the null check prevents a second
     * schedule.
     */
    private Timer timer;
    // focus positions: 0 = top banner, gameFocus = game, gameFocus + 1 = bottom banner
    private int gameFocus = 1;
    /**
     * Screen size captured at construction; all layout is scaled from these values, and
     * sizeChanged compares new sizes against the same ScreenSize values.
     */
    public int height = ScreenSize.height;
    public int width = ScreenSize.width;
    /**
     * Baseline y of the score text: 35 on screens up to 320 pixels tall, 50 above that.
     */
    private static int scoreY = 0;
    /**
     * Current focus position: 0 is the top banner, gameFocus is the game and gameFocus + 1 is the
     * bottom banner. The up and down keys cycle it between minFocus and maxFocus.
     */
    private int focus = 1;
    /**
     * With both entries of adEnabled true, minFocus is 0 and maxFocus is 2, so focus cycles 0, 1,
     * 2.
     */
    private int minFocus;
    private int maxFocus;
    /**
     * Index 0 enables the top banner focus position and index 1 the bottom one.
     */
    private static boolean[] adEnabled = {true, true};
    /**
     * Cleared by sizeChanged when the canvas no longer matches ScreenSize. While it is false,
     * paint shows only a message and the key and pointer handlers ignore input.
     */
    private boolean orientationOk = true;
    /**
     * Gate for the per-frame update in paint and for keyReleased. It is cleared on pause,
     * level-up, leaving focus and orientation change.
     */
    private static boolean gameActive = true;
    public static int statePlaying = 1;
    private static int stateMenu = 2;
    /**
     * Only statePlaying is drawn by paint; other values send key presses to the menu branch.
     */
    public static int gameState = statePlaying;
    private int trafficCount;
    /**
     * Starts at the array size of 6, but updateHazards lowers it to 1–6 by score. The loops over
     * hazards then cover only that many entries.
     */
    private int hazardCount;
    /**
     * Frame counter shared by several timings: the effect advances every 5th frame, a hazard spawn
     * is tried every 60th, and the crash and level-up overlays end on a multiple of 40. It wraps
     * to 0 after 10000.
     */
    private int frameCounter;
    private PrideLix midlet;
    private int roadLayerCount;
    private RoadLayer[] roadLayers;
    private int playerCount;
    private PlayerCar[] playerCars;
    private TrafficCar[] trafficCars;
    private Hazard[] hazards;
    private int spawnX;
    /**
     * Counts frames while a hazard burst is pending; one hazard is placed each time it is
     * divisible by height / 40.
     */
    private int spawnTimer;
    /**
     * Next hazard slot to place in the current burst; it returns to 0 once it reaches hazardCount.
     */
    private int hazardIndex;
    private Effect effect;
    private SoundController soundController;
    private int playerX;
    private int playerY;
    /**
     * Counts paint calls for the ready screen and, during play, sets the traffic reveal schedule.
     * It wraps after 10000.
     */
    private int tick;
    /**
     * Starts at height / 4. The bar is drawn health << 1 tall, so a full bar equals the height / 2
     * outline.
     */
    private int health;
    private int damagePerHit;
    /**
     * Loop counter held as a field and reused by startLevel, updateTraffic and updateHazards.
     */
    private int index;
    private Random random;
    /**
     * Set by key presses or touches and cleared on release. If both are set, left wins in paint.
     */
    private boolean steerLeft;
    private boolean steerRight;
    /**
     * Set when a spawn position is chosen; stays true until the burst has placed hazardCount
     * hazards.
     */
    private boolean spawnPending;
    /**
     * Horizontal driving bounds, plus vertical bounds taken from the top bar image height; all are
     * set in startLevel.
     */
    private int leftLimit;
    private int rightLimit;
    private int topLimit;
    private int bottomLimit;
    /**
     * Static, so it survives between levels until startLevel resets it to 0.
     */
    private static double score;
    private static double highScore = 0.0;
    private Image gameOverImage;
    /**
     * Set on level-up; paint then shows nextLevelImage until frameCounter reaches 40 and switches
     * screens.
     */
    private boolean levelUpPending;
    private static boolean gameOver;
    private static boolean paused;
    /**
     * Set when health runs out; paint shows the game-over image until frameCounter reaches a
     * multiple of 40, then sets gameOver.
     */
    private boolean crashed;
    /**
     * True while the ready image is shown at the start of a level; no updates run until it clears.
     */
    private boolean roundStarting;
    /**
     * Which animation group is current: 0 is left (frames 6–8), 1 is straight (frames 3–5) and 2
     * is right (frames 0–2).
     */
    private boolean[] steerState;
    private Image readyImage;
    private Image pauseImage;
    private Image exitImage;
    private Image soundImage;
    private Sprite pauseSprite;
    private Sprite soundSprite;
    private Font scoreFont;
    private Sprite readySprite;
    /**
     * Index into roadLayers, so it must be 0, 1 or 2. checkCollisions raises it on level-up.
     */
    private int levelIndex;
    private Image nextLevelImage;

    GameCanvas(PrideLix midlet) {
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Pool sizes are fixed here; each array below is sized from its count before being filled.
        this.trafficCount = 3;
        this.hazardCount = 6;
        this.frameCounter = 0;
        this.roadLayerCount = 3;
        this.roadLayers = new RoadLayer[this.roadLayerCount];
        this.playerCount = 1;
        this.playerCars = new PlayerCar[this.playerCount];
        this.trafficCars = new TrafficCar[this.trafficCount];
        this.hazards = new Hazard[this.hazardCount];
        this.steerState = new boolean[3];
        // Full-screen mode is set before the size checks so width and height describe the whole
        // display.
        setFullScreenMode(true);

        this.midlet = midlet;
        if (this.height <= 320) {
            scoreY = 35;
        } else {
            scoreY = 50;
        }

        if (this.height <= 240) {
            this.scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        } else {
            this.scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }

        for (int i = 0; i < this.roadLayerCount; i++) {
            this.roadLayers[i] = new RoadLayer(this);
        }
        for (int i = 0; i < this.playerCount; i++) {
            this.playerCars[i] = new PlayerCar(this);
        }

        this.soundController = new SoundController();

        for (int i = 0; i < this.trafficCount; i++) {
            this.trafficCars[i] = new TrafficCar(this, this.trafficCount);
        }
        for (int i = 0; i < this.hazardCount; i++) {
            this.hazards[i] = new Hazard(this);
        }
        this.effect = new Effect(this);
        // Banner flags decide how far focus can travel from the game position in either direction.
        if (adEnabled[0]) {
            this.minFocus = 0;
        } else {
            this.minFocus = 1;
        }
        if (adEnabled[1]) {
            this.maxFocus = this.gameFocus + 1;
        } else {
            this.maxFocus = this.gameFocus;
        }

        // loadImages must run first: createSprites builds the pause, ready and sound sprites from
        // the images it loads.
        loadImages();
        createSprites();
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new GameTick(this), 100L, 50L);
        }
    }

    /**
     * Resets one level for play. level must be 0–2 because it indexes roadLayers. Example at
     * 240×320: leftLimit is 240/8 − 15 = 15, rightLimit is 240 − 30 + 15 = 225, and the car sits
     * at y = 200.
     */
    public final void startLevel(int level) {
        this.levelIndex = level;
        this.focus = 1;
        this.roundStarting = true;
        paused = false;
        gameOver = false;
        this.crashed = false;
        gameActive = true;

        // Clearing all three states makes the first active frame pick the straight group and set
        // frame 3.
        for (this.index = 0; this.index < 3; this.index++) {
            this.steerState[this.index] = false;
        }

        // The limits widen the road by 15 pixels past one eighth of the width on each side; paint
        // narrows them again by width / 10 and width / 12.
        this.leftLimit = this.width / 8 - 15;
        this.rightLimit = this.width - this.width / 8 + 15;
        this.topLimit = UiAssets.topBarImage.getHeight();
        this.bottomLimit = this.height - UiAssets.topBarImage.getHeight();
        this.random = new Random();

        for (int j = 0; j < this.playerCount; j++) {
            this.playerCars[j].sprite.setVisible(false);
        }

        this.roadLayers[this.levelIndex].reset();

        // Centres the car only roughly, by a quarter of the sprite width rather than half.
        this.playerX = this.width / 2 - this.playerCars[0].sprite.getWidth() / 4;
        this.playerY = 200 * this.height / 320;

        this.playerCars[0].sprite.setPosition(this.playerX, this.playerY);
        this.playerCars[0].sprite.setFrame(3);
        this.playerCars[0].sprite.setVisible(true);

        this.tick = 0;
        // Pause toggle goes to the bottom-left corner. Frame 1 means running, which togglePause
        // reads as "pressing pauses".
        Hud.pauseToggle.setPosition(0, this.height - Hud.toggleImage.getHeight());
        Hud.pauseToggle.setFrame(1);
        this.readySprite.setPosition(0, 0);
        this.pauseSprite.setPosition(this.width / 2 - this.pauseSprite.getWidth() / 2, this.height / 2 - this.pauseSprite.getHeight() / 2);
        // At 320 pixels tall, health is 80 and each traffic hit costs 8; a hazard reaching the
        // bottom costs 8 / 4 = 2.
        this.health = this.height / 4;
        this.damagePerHit = this.height / 40;
        this.frameCounter = 0;
        // Sound icon sits 2/240 of the width from the right edge, just below the top bar. Frame 0
        // means sound on.
        this.soundSprite.setPosition(238 * this.width / 240 - this.soundSprite.getWidth(), UiAssets.topBarImage.getHeight() + this.height / 25);
        this.soundSprite.setFrame(0);

        // Every traffic car is reset and deactivated, and every hazard hidden, so the road starts
        // empty. updateTraffic reveals the cars later.
        for (int i = 0; i < this.trafficCount; i++) {
            this.trafficCars[i].reset(i);
            this.trafficCars[i].setActive(false);
        }
        for (int i = 0; i < this.hazardCount; i++) {
            this.hazards[i].getSprite().setVisible(false);
        }
        // Starting at 1 rather than 0 keeps the first spawn check from firing before a burst is
        // armed.
        this.spawnTimer = 1;
        this.effect.getSprite().setVisible(false);
        score = 0.0;
    }

    /**
     * Any size other than the original ScreenSize marks the orientation as unsupported. Returning
     * to it sets orientationOk again but does not restore gameActive.
     */
    protected final void sizeChanged(int w, int h) {
        if (w == ScreenSize.width && h == ScreenSize.height) {
            this.orientationOk = true;
            return;
        }
        this.orientationOk = false;
    }

    /**
     * Drawing and game logic share this method, so the game advances only as often as the canvas
     * is repainted. Order matters: road, health bar, traffic, player, hazards, effect, score, then
     * the overlays and HUD on top.
     */
    protected final void paint(Graphics g) {
        // Clearing gameActive here stops updates until a key, pointer or pause toggle sets it
        // again.
        if (!this.orientationOk) {
            gameActive = false;
            int w = this.getWidth();
            int h = this.getHeight();
            g.setColor(25, 25, 25);
            g.fillRect(0, 0, w, h);
            g.setColor(255, 255, 255);
            g.drawString("screen orientation change", w / 2, 55, Graphics.HCENTER | Graphics.TOP);
            g.drawString("is not supported", w / 2, 75, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Please switch back to", w / 2, 95, Graphics.HCENTER | Graphics.TOP);
            g.drawString("previous screen orientation", w / 2, 115, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        g.setColor(25, 25, 25);
        g.fillRect(0, 0, this.width, this.height);
        g.setClip(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        if (gameState == statePlaying) {
            this.roadLayers[this.levelIndex].draw(g);

            // health bar
            g.setColor(255, 0, 0);
            // Bar sits at x = 8 on a 240-wide screen, starting a quarter of the way down. It fills
            // health × 2 pixels, for example 80 × 2 = 160, the full outline on a 320-tall screen.
            g.fillRect(8 * this.width / 240, this.height / 4, this.width / 48, this.health << 1);
            g.setColor(255, 0, 0);
            g.drawRect(8 * this.width / 240, this.height / 4, this.width / 48, this.height / 2);
            g.setColor(0, 0, 0);

            for (int i = 0; i < this.trafficCount; i++) {
                this.trafficCars[i].draw(g);
            }

            for (int i = 0; i < this.playerCount; i++) {
                this.playerCars[i].sprite.paint(g);
            }

            // The pause image is drawn once here and once more in the paused block below.
            if (!this.roundStarting && paused) {
                this.pauseSprite.paint(g);
                Hud.pauseToggle.setFrame(0);
            }

            for (int i = 0; i < this.hazardCount; i++) {
                this.hazards[i].draw(g);
            }

            if (this.effect.getSprite().isVisible()) {
                this.effect.draw(g);
            }

            if (!this.roundStarting) {
                this.soundSprite.paint(g);
                g.setFont(this.scoreFont);
                g.setColor(255, 255, 0);

                // Taller screens shift the score down by 2/320 of the height.
                if (this.height <= 320) {
                    g.drawString(new StringBuffer().append("SCORE: ").append((int) score).toString(), this.width / 2, scoreY, Graphics.HCENTER | Graphics.TOP);
                } else if (this.height > 320) {
                    g.drawString(new StringBuffer().append("SCORE: ").append((int) score).toString(), this.width / 2, scoreY + 2 * this.height / 320, Graphics.HCENTER | Graphics.TOP);
                }
            }

            // Audio is stopped on every paused frame, so sound started elsewhere does not keep
            // playing.
            if (paused) {
                this.soundController.stop(1);
                this.pauseSprite.paint(g);
                Hud.pauseToggle.setFrame(0);
            }

            // tick is checked before it is incremented. From 0, the ready image is drawn 42 times
            // and play starts on the paint where tick is 41, leaving tick at 1.
            if (this.roundStarting) {
                this.readySprite.paint(g);
                if (this.tick > 40) {
                    this.roundStarting = false;
                    this.tick = 0;
                }
                this.tick++;
            }

            // All five flags must allow play; this is the only place the car, traffic and hazards
            // advance.
            if (gameActive && !this.crashed && !this.roundStarting && !paused && !gameOver) {
                // Sound is re-requested every active frame unless the icon shows muted (frame 1).
                if (this.soundSprite.getFrame() == 0) {
                    this.soundController.play(1);
                }

                this.roadLayers[this.levelIndex].update(this.levelIndex);

                // advance the car animation of the current steering direction
                if (this.steerState[1]) {
                    if (this.playerCars[0].sprite.getFrame() > 2 && this.playerCars[0].sprite.getFrame() < 5) {
                        this.playerCars[0].sprite.nextFrame();
                    } else if (this.playerCars[0].sprite.getFrame() == 5 && this.steerState[1]) {
                        this.playerCars[0].sprite.setFrame(3);
                    }
                } else if (this.steerState[2]) {
                    if (this.playerCars[0].sprite.getFrame() >= 0 && this.playerCars[0].sprite.getFrame() < 2) {
                        this.playerCars[0].sprite.nextFrame();
                    } else if (this.playerCars[0].sprite.getFrame() == 2) {
                        this.playerCars[0].sprite.setFrame(0);
                    }
                } else if (this.steerState[0]) {
                    if (this.playerCars[0].sprite.getFrame() > 5 && this.playerCars[0].sprite.getFrame() < 8) {
                        this.playerCars[0].sprite.nextFrame();
                    } else if (this.playerCars[0].sprite.getFrame() == 8) {
                        this.playerCars[0].sprite.setFrame(6);
                    }
                }

                // Entering a new direction jumps to that group's first frame once. Movement stops
                // at leftLimit + width / 10, which is 15 + 24 = 39 at width 240.
                if (this.steerLeft) {
                    if (!this.steerState[0]) {
                        this.playerCars[0].sprite.setFrame(6);
                        this.steerState[0] = true;
                        this.steerState[1] = false;
                        this.steerState[2] = false;
                    }

                    if (this.playerCars[0].sprite.getX() > this.leftLimit + this.width / 10) {
                        this.playerCars[0].sprite.move(-this.playerCars[0].speed, 0);
                    }
                } else if (this.steerRight) {
                    if (!this.steerState[2]) {
                        this.playerCars[0].sprite.setFrame(0);
                        this.steerState[2] = true;
                        this.steerState[1] = false;
                        this.steerState[0] = false;
                    }

                    // The right edge may not pass rightLimit − width / 12, which is 225 − 20 = 205
                    // at width 240.
                    if (this.playerCars[0].sprite.getX() + this.playerCars[0].sprite.getWidth() < this.rightLimit - this.width / 12) {
                        this.playerCars[0].sprite.move(this.playerCars[0].speed, 0);
                    }
                } else if (!this.steerState[1]) {
                    this.playerCars[0].sprite.setFrame(3);
                    this.steerState[1] = true;
                    this.steerState[0] = false;
                    this.steerState[2] = false;
                }

                // Collisions are tested on last frame's positions, before traffic and hazards
                // move.
                this.checkCollisions();
                this.updateTraffic();
                this.updateHazards();
                // Setting crashed closes the update gate above, so from the next paint only the
                // crash overlay timer runs.
                if (this.health <= 0) {
                    this.crashed = true;
                    this.midlet.checkRateMe();
                    this.tick = 1;
                }

                // Runs on every active frame, so storage is read every frame and written whenever
                // score ties or beats the high score.
                updateHighScore();
                Hud.pauseToggle.setFrame(1);
            }

            // checkCollisions sets frameCounter to 1 on level-up and gameActive stays false, so
            // the overlay shows for 39 paints. At 40 the game is saved and screen 5 is shown.
            if (this.levelUpPending) {
                if (this.frameCounter % 40 == 0) {
                    this.frameCounter = 0;
                    this.levelUpPending = false;
                    this.midlet.saveGame();
                    this.midlet.showScreen(5);
                } else {
                    g.drawImage(this.nextLevelImage, this.width / 2 - this.nextLevelImage.getWidth() / 2, this.height / 2 - this.nextLevelImage.getHeight() / 2, 0);
                    this.frameCounter++;
                }
            }

            // frameCounter keeps its value from play, so the overlay lasts until the next multiple
            // of 40. For example, from 95 it shows for 25 paints and gameOver is set at 120.
            if (this.crashed) {
                if (this.frameCounter % 40 == 0) {
                    this.frameCounter = 0;
                    this.crashed = false;
                    gameOver = true;
                } else {
                    if (this.crashed) {
                        g.drawImage(this.gameOverImage, this.width / 2 - this.gameOverImage.getWidth() / 2, this.height / 2 - this.gameOverImage.getHeight() / 2, 0);
                    }

                    this.frameCounter++;
                }
            }

            // The score screen redraws the road over everything, adds the full-screen exit image
            // and prints both scores as doubles, such as "120.0".
            if (gameOver) {
                this.soundController.stop(1);
                g.setColor(255, 255, 255);
                this.roadLayers[this.levelIndex].draw(g);
                g.drawImage(this.exitImage, 0, 0, 0);
                g.setFont(this.scoreFont);
                g.drawString(String.valueOf(highScore), 162 * this.width / 240, this.height / 3 + this.height / 64, Graphics.HCENTER | Graphics.TOP);
                g.drawString(String.valueOf(score), 162 * this.width / 240, this.height / 2 + this.height / 32, Graphics.HCENTER | Graphics.TOP);
            }

            // HUD and back button are drawn last so they stay on top of every overlay. The pause
            // toggle is hidden on the ready and game-over screens.
            this.drawHud(g);
            g.drawImage(Hud.backImage, this.width - Hud.backImage.getWidth(), this.height - Hud.backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            if (!gameOver && !this.roundStarting) {
                Hud.pauseToggle.paint(g);
            }
        }
    }

    /**
     * Reloads the stored high score, then saves score if it ties or beats it. Example: stored
     * "140.0" and score 160 writes "160.0". An empty value counts as 0, and a value that fails to
     * parse keeps the previous in-memory highScore.
     */
    private static void updateHighScore() {
        String stored;
        // Storage key "HighScoreHawa" holds the best score as the string form of a double.
        if ((stored = Storage.read("HighScoreHawa")).length() == 0) {
            highScore = 0.0;
        } else {
            try {
                highScore = Double.parseDouble(stored);
            } catch (NumberFormatException e) {
            }
        }
        if (highScore <= score || highScore == 0.0) {
            highScore = score;
            Storage.write("HighScoreHawa", String.valueOf(highScore));
        }
    }

    /**
     * Reveals hidden traffic cars on a staggered schedule: car i appears when tick is divisible by
     * 30 + 70 × i, so every 30, 100 and 170 ticks. Visible cars are then moved, and any car whose
     * bottom reaches the canvas bottom is hidden and reset.
     */
    private void updateTraffic() {
        for (this.index = 0; this.index < this.trafficCount; this.index++) {
            if (this.tick % (30 + this.index * 70) == 0 && !this.trafficCars[this.index].getSprite().isVisible()) {
                this.trafficCars[this.index].getSprite().setVisible(true);
            }
        }

        if (this.tick >= 10000) {
            this.tick = 0;
        } else {
            this.tick++;
        }
        for (int n = 0; n < this.trafficCount; n++) {
            if (this.trafficCars[n].getSprite().isVisible()) {
                this.trafficCars[n].update(this.levelIndex);
                if (this.trafficCars[n].getSprite().getY() + this.trafficCars[n].getSprite().getHeight() >= this.getHeight()) {
                    this.trafficCars[n].getSprite().setVisible(false);
                    this.trafficCars[n].reset(n);
                }
            }
        }
        // The collection effect animates only every 5th frame.
        if (this.frameCounter % 5 == 0 && this.effect.isActive()) {
            this.effect.update();
        }

        if (this.frameCounter >= 10000) {
            this.frameCounter = 0;
            return;
        }
        this.frameCounter++;
    }

    /**
     * Every 60th frame a random x in 0 to width − 1 is drawn, and only values from 30 to 140 arm a
     * burst. The burst places up to hazardCount hazards at that x, one each height / 40 frames.
     * Visible hazards fall height / 60 per frame, which is 5 pixels at height 320.
     */
    private void updateHazards() {
        int nextX;
        if (this.frameCounter % 60 == 0 && (nextX = this.random.nextInt(this.width)) >= 30 && nextX <= 140) {
            // spawnPending is set if nextX differs from the right edge of at least one traffic
            // car.
            for (this.index = 0; this.index < this.trafficCount; this.index++) {
                if (nextX != this.trafficCars[this.index].getSprite().getX() + this.trafficCars[this.index].getSprite().getWidth()) {
                    this.spawnPending = true;
                    this.spawnX = nextX;
                }
            }
        }

        if (this.spawnPending) {
            // more hazards as the score grows
            if (score < 250.0) {
                this.hazardCount = 1;
            } else if (score >= 250.0 && score < 500.0) {
                this.hazardCount = 2;
            } else if (score >= 500.0 && score < 750.0) {
                this.hazardCount = 3;
            } else if (score >= 750.0 && score < 1000.0) {
                this.hazardCount = 4;
            } else if (score >= 1000.0 && score < 1500.0) {
                this.hazardCount = 5;
            } else {
                this.hazardCount = 6;
            }

            // At height 320 a hazard is placed every 8th frame. A slot is skipped only while its
            // hazard is still visible.
            if (this.spawnTimer % (this.height / 40) == 0) {
                // Once every slot of the burst is used, the burst ends and the counters reset for
                // the next one.
                if (this.hazardIndex >= this.hazardCount) {
                    this.hazardIndex = 0;
                    this.spawnTimer = 0;
                    this.spawnPending = false;
                }
                if (!this.hazards[this.hazardIndex].getSprite().isVisible()) {
                    this.hazards[this.hazardIndex].setActive(true);
                    this.hazards[this.hazardIndex].place(this.spawnX, 0);
                    this.hazardIndex++;
                }
            }

            this.spawnTimer++;
        }

        for (int j = 0; j < this.hazardCount; j++) {
            if (this.hazards[j].getSprite().isVisible()) {
                // A hazard that reaches bottomLimit without being touched is removed and costs a
                // quarter of damagePerHit.
                if (this.hazards[j].getSprite().getY() < this.bottomLimit) {
                    this.hazards[j].move(0, this.height / 60);
                } else {
                    this.hazards[j].setActive(false);
                    if (this.health > 0) {
                        this.health -= this.damagePerHit / 4;
                    }
                }
            }
        }

        for (int j = 0; j < this.hazardCount; j++) {
            if (this.hazards[j].getSprite().isVisible()) {
                this.hazards[j].update();
            }
        }
    }

    /**
     * Pushes the player sideways on traffic overlap and takes health for every frame they overlap.
     * Touching a visible hazard hides it, shows the effect at its position, may raise the level
     * and adds 20 to score. The hazard loop sits inside the traffic loop, so it runs trafficCount
     * times; a hazard that was hit is already hidden on the later passes.
     */
    private void checkCollisions() {
        // Collisions test the sprites' frames as rectangles: MicroEmulator's pixel-level test reads
        // a one-row sheet's frames by rows instead of columns and throws for every frame past 0.
        for (int n = 0; n < this.trafficCount; n++) {
            if (this.playerCars[0].sprite.collidesWith(this.trafficCars[n].getSprite(), false)) {
                // Pushed right by 10/240 of the width when the car's centre is past the traffic
                // car's left edge and x is under 180/240 of the width. Otherwise it is pushed left
                // when x is at or before the traffic car's centre. y is always restored to
                // playerY.
                if (this.playerCars[0].sprite.getX() + this.playerCars[0].sprite.getWidth() / 2 > this.trafficCars[n].getSprite().getX() && this.playerCars[0].sprite.getX() < 180 * this.width / 240) {
                    this.playerCars[0].sprite.setPosition(this.playerCars[0].sprite.getX() + 10 * this.width / 240, this.playerY);
                } else if (this.playerCars[0].sprite.getX() <= this.trafficCars[n].getSprite().getX() + this.trafficCars[n].getSprite().getWidth() / 2) {
                    this.playerCars[0].sprite.setPosition(this.playerCars[0].sprite.getX() - 10 * this.width / 240, this.playerY);
                } else {
                    this.playerCars[0].sprite.setPosition(this.playerCars[0].sprite.getX(), this.playerY);
                }

                if (this.health > 0) {
                    this.health -= this.damagePerHit;
                }
            }

            for (int j = 0; j < this.hazardCount; j++) {
                if (this.hazards[j].getSprite().isVisible() && this.hazards[j].getSprite().collidesWith(this.playerCars[0].sprite, false)) {
                    this.hazards[j].getSprite().setVisible(false);
                    int hazardX = this.hazards[j].getSprite().getX();
                    int hazardY = this.hazards[j].getSprite().getY();
                    if (!this.effect.isActive()) {
                        this.effect.setActive(true);
                        this.effect.getSprite().setVisible(true);
                        // The reference pixel is the effect's centre, so the effect is centred on
                        // the hazard's top-left corner.
                        this.effect.getSprite().defineReferencePixel(this.effect.getSprite().getWidth() / 2, this.effect.getSprite().getHeight() / 2);
                        this.effect.getSprite().setRefPixelPosition(hazardX, hazardY);
                    }

                    // Thresholds use the score before this hit's 20 is added. The level-1 check
                    // comes first, so one hit raises the level by at most one: 0 to 1 from score
                    // 100, and 1 to 2 from score 200.
                    if (score >= 200.0 && this.levelIndex == 1) {
                        this.levelIndex = 2;
                        this.levelUpPending = true;
                        // Clearing gameActive stops play, and frameCounter = 1 starts the 39-paint
                        // next-level overlay in paint.
                        gameActive = false;
                        this.frameCounter = 1;
                        unlockLevel(this.levelIndex);
                    } else if (score >= 100.0 && this.levelIndex == 0) {
                        this.levelIndex = 1;
                        this.levelUpPending = true;
                        gameActive = false;
                        this.frameCounter = 1;
                        unlockLevel(this.levelIndex);
                    }

                    score += 20.0;
                }
            }
        }
    }

    /**
     * Stores "1" under the key for level − 1. Reaching level 2 writes "level1", then refreshes
     * that level's menu icon.
     */
    private static void unlockLevel(int level) {
        level--;
        Storage.write(new StringBuffer().append("level").append(level).toString(), "1");
        updateLevelIcon(level);
    }

    /**
     * Sets the menu icon from storage: a missing, empty or "0" value shows frame 0, and "1" shows
     * frame 1. Any other value leaves the frame as it is. Exceptions, such as an index outside
     * levelIcons, are printed and ignored.
     */
    public static void updateLevelIcon(int level) {
        try {
            String stored;
            if ((stored = Storage.read(new StringBuffer().append("level").append(level).toString())) == null || stored.length() == 0
                    || stored.equals("0")) {
                UiAssets.levelIcons[level].setFrame(0);
                return;
            }
            if (stored.equals("1")) {
                UiAssets.levelIcons[level].setFrame(1);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in check Level Test : ").append(e).toString());
        }
    }

    private void loadImages() {
        try {
            // Scaled sizes at 240×320: the game-over, pause and next-level images become 150×42.
            // The sound image is 52×25, two 26-pixel frames side by side.
            this.exitImage = Hud.scaleImage(Image.createImage("/res/items/score/exit.png"), this.width, this.height);
            this.gameOverImage = Hud.scaleImage(Image.createImage("/res/items/score/gameover.png"), (int) (this.width * 0.625), (int) (this.height * 0.13125));
            this.pauseImage = Hud.scaleImage(Image.createImage("/res/items/score/pause.png"), (int) (this.width * 0.625), (int) (this.height * 0.13125));
            this.readyImage = Hud.scaleImage(Image.createImage("/res/items/score/ready.png"), this.width, this.height);
            this.soundImage = Hud.scaleImage(Image.createImage("/res/items/score/sound.png"), 2 * (int) (this.width * 0.10833333333333334), (int) (this.height * 0.078125));
            this.nextLevelImage = Hud.scaleImage(Image.createImage("/res/items/score/nextlevel.png"), (int) (this.width * 0.625), (int) (this.height * 0.13125));
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Exception loadImage--MyGameCanvas ").append(e).toString());
        }

        // Each object loads its own assets after the canvas images, using its pool index where it
        // takes one.
        for (int i = 0; i < this.playerCount; i++) {
            this.playerCars[i].init(i);
        }

        for (int i = 0; i < this.roadLayerCount; i++) {
            this.roadLayers[i].init(i);
        }

        for (int i = 0; i < this.trafficCount; i++) {
            this.trafficCars[i].init(i);
        }

        for (int i = 0; i < this.hazardCount; i++) {
            this.hazards[i].init();
        }

        this.effect.init();
    }

    /**
     * Builds sprites from the loaded images. The player sheet is cut into 9 equal-width frames,
     * matching frames 0–8 used for steering. The sound icon and pause toggle are two-frame
     * sprites.
     */
    private void createSprites() {
        for (int i = 0; i < this.playerCount; i++) {
            this.playerCars[i].sprite = new Sprite(Image.createImage(PlayerCar.sheetImage), PlayerCar.sheetImage.getWidth() / 9, PlayerCar.sheetImage.getHeight());
        }

        for (int i = 0; i < this.trafficCount; i++) {
            this.trafficCars[i].createSprite();
        }

        for (int i = 0; i < this.hazardCount; i++) {
            this.hazards[i].createSprite();
        }

        this.effect.createSprite();
        this.pauseSprite = new Sprite(this.pauseImage);
        this.readySprite = new Sprite(this.readyImage);
        this.soundSprite = new Sprite(this.soundImage, this.soundImage.getWidth() / 2, this.soundImage.getHeight());
        Hud.pauseToggle = new Sprite(Hud.toggleImage, Hud.toggleImage.getWidth() / 2, Hud.toggleImage.getHeight());
    }

    /**
     * Ignores input while orientation is unsupported. In play it maps soft keys and digit or
     * letter keys to menu return, pause, focus moves, sound and steering, then repaints. Steering
     * only sets flags, which paint reads on the next frame.
     */
    protected final void keyPressed(int keyCode) {
        if (this.orientationOk) {
            if (gameState == statePlaying) {
                switch (keyCode) {
                    case -7:
                        this.midlet.returnToMenu();
                        this.pauseAudio();
                        break;
                    case -6:
                        this.togglePause();
                        break;
                    // On a banner this opens its link. On the game it resumes play and restarts
                    // sound unless the icon shows muted.
                    case -5:
                        if (this.focus == 0) {
                            this.openLink();
                            break;
                        }
                        if (this.focus == this.gameFocus + 1) {
                            this.openLink();
                            break;
                        }
                        if (paused) {
                            paused = false;
                        }
                        this.focus = 1;
                        gameActive = true;
                        if (this.soundSprite.getFrame() == 1) {
                            this.soundController.stop(1);
                            break;
                        }
                        this.soundController.play(1);
                        break;
                    // Moving focus always pauses first. Example: focus 1 → 2 leaves the game and
                    // clears gameActive; pressing again gives 3, which is past maxFocus 2 and
                    // wraps to 0.
                    case -2:
                        if (!paused) {
                            paused = true;
                        }
                        this.focus++;
                        if (this.focus != this.gameFocus) {
                            gameActive = false;
                        }
                        if (this.focus == this.gameFocus) {
                            gameActive = true;
                        }
                        if (this.focus > this.maxFocus) {
                            this.focus = this.minFocus;
                        }
                        if (this.focus == 1 && !paused && !this.roundStarting) {
                            paused = true;
                        }
                        break;
                    // Mirror of the previous case: focus moves back, and below minFocus it wraps
                    // to maxFocus.
                    case -1:
                        if (!paused) {
                            paused = true;
                        }
                        this.focus--;
                        if (this.focus != this.gameFocus) {
                            gameActive = false;
                        }
                        if (this.focus == this.gameFocus) {
                            gameActive = true;
                        }
                        if (this.focus < this.minFocus) {
                            this.focus = this.maxFocus;
                        }
                        if (this.focus == 1 && !paused) {
                            paused = true;
                        }
                        break;
                    // 117 is the key code for 'u'.
                    case KEY_STAR:
                        this.toggleSound();
                        break;
                    // 102 and 104 are the key codes for 'f' and 'h'.
                    case KEY_NUM4:
                        this.steerLeft = true;
                        break;
                    case KEY_NUM6:
                        this.steerRight = true;
                        break;
                    case 102:
                        this.steerLeft = true;
                        break;
                    case 104:
                        this.steerRight = true;
                        break;
                    case 117:
                        this.toggleSound();
                        break;
                    default:
                        break;
                }
            } else {
                MenuScreen menu = null;
                menu.handleKey(keyCode);
            }
            this.repaint();
        }
    }

    /**
     * Releases are handled only while gameActive is true. Clearing a steering flag ends that
     * direction on the next frame.
     */
    protected final void keyReleased(int keyCode) {
        if (this.orientationOk && gameActive) {
            switch (keyCode) {
                case -7:
                    gameActive = false;
                    this.midlet.returnToMenu();
                    break;
                case KEY_NUM4:
                    this.steerLeft = false;
                    break;
                case KEY_NUM6:
                    this.steerRight = false;
                    break;
                case 102:
                    this.steerLeft = false;
                    break;
                case 104:
                    this.steerRight = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Highlights the focused banner with a 2-pixel green line at y = 35 for the top banner or
     * height − 37 for the bottom one. It then draws both bars, and any exception is printed and
     * ignored.
     */
    private void drawHud(Graphics g) {
        try {
            // highlight the focused banner
            if (this.focus == 0) {
                g.setColor(0, 255, 0);
                g.fillRect(0, 35, this.width, 2);
            }
            if (this.focus == this.gameFocus + 1) {
                g.setColor(0, 255, 0);
                g.fillRect(0, this.height - 2 - 35, this.width, 2);
            }

            // The bottom bar's top is 35 pixels from the bottom; the top bar ends at y = 35.
            g.drawImage(UiAssets.bottomBarImage, this.width / 2, this.height - 35, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(UiAssets.topBarImage, this.width / 2, 35, Graphics.HCENTER | Graphics.BOTTOM);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception drawAdd with GameCanvas : ").append(e).toString());
        }
    }

    /**
     * Sound channel 1 is the game audio used throughout this class; only that channel is stopped.
     */
    public final void pauseAudio() {
        this.soundController.stop(1);
    }

    /**
     * The icon has two frames, and nextFrame wraps after the last one, so each call alternates
     * sound on (frame 0) and muted (frame 1).
     */
    private void toggleSound() {
        this.soundSprite.nextFrame();
        if (this.soundSprite.getFrame() == 1) {
            this.soundController.stop(1);
            return;
        }
        this.soundController.play(1);
    }

    /**
     * Toggle frame 1 means running: pressing pauses and stops audio. Frame 0 resumes play,
     * restarts sound unless muted and returns focus to the game.
     */
    private void togglePause() {
        if (Hud.pauseToggle.getFrame() == 1) {
            Hud.pauseToggle.setFrame(0);
            this.pauseAudio();
            paused = true;
            gameActive = false;
        } else if (Hud.pauseToggle.getFrame() == 0) {
            Hud.pauseToggle.setFrame(1);
            if (this.soundSprite.getFrame() == 0) {
                this.soundController.play(1);
            }

            paused = false;
            gameActive = true;
            this.focus = 1;
        }
    }

    /**
     * A press in the bottom-right back button area stops sound and returns to the menu; from the
     * game-over screen it also shows screen 1. Other presses steer only while playing or paused.
     */
    protected final void pointerPressed(int x, int y) {
        if (x > this.width - Hud.backImage.getWidth() && y > this.height - Hud.backImage.getHeight()) {
            this.soundController.stop(1);
            if (gameOver) {
                this.midlet.returnToMenu();
                this.midlet.showScreen(1);
                return;
            }
            this.midlet.returnToMenu();
            return;
        }
        if (gameActive || paused) {
            this.handleTouch(x, y);
        }
    }

    /**
     * Steers toward a touch left of the car's left edge or right of its right edge. Touches count
     * only between topLimit + height / 6 and bottomLimit, which keeps the bars and top area out.
     */
    private void handleTouch(int x, int y) {
        if (x > 0 && x < this.playerCars[0].sprite.getX() && y < this.bottomLimit && y > this.topLimit + this.height / 6) {
            this.steerLeft = true;
        } else if (x > this.playerCars[0].sprite.getX() + this.playerCars[0].sprite.getWidth() && y < this.bottomLimit && y > this.topLimit + this.height / 6) {
            this.steerRight = true;
        }
    }

    /**
     * Hit areas are checked in order: sound icon, pause toggle, top bar, then bottom bar; the
     * pause overlay is checked separately. Both steering flags are cleared on every release, even
     * when the orientation is unsupported.
     */
    protected final void pointerReleased(int x, int y) {
        if (this.orientationOk) {
            if (gameState == statePlaying || gameState == stateMenu) {
                // The sound icon's hit area runs from its left edge to the right edge of the
                // screen.
                if (x >= this.soundSprite.getX() && x <= this.width && y >= this.soundSprite.getY() && y <= this.soundSprite.getY() + this.soundSprite.getHeight()) {
                    this.toggleSound();
                } else if (x < Hud.pauseToggle.getWidth() + 3 && y > this.height - Hud.pauseToggle.getHeight()) {
                    this.togglePause();
                } else if (y < UiAssets.topBarImage.getHeight()) {
                    this.focus = 0;
                    this.openLink();
                } else if (y >= this.height - UiAssets.topBarImage.getHeight()) {
                    this.focus = this.gameFocus + 1;
                    paused = true;
                    Hud.pauseToggle.setFrame(0);
                    this.pauseAudio();

                    try {
                        this.midlet.platformRequest(UiAssets.storeUrl);
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Exception ").append(e).toString());
                    }
                }

                // Tapping the paused overlay resumes play and reapplies the current sound setting.
                if (x > this.pauseSprite.getX() && x < this.pauseSprite.getX() + this.pauseSprite.getWidth() && y > this.height / 4 - this.pauseImage.getHeight() && y > this.pauseSprite.getY() && y < this.pauseSprite.getY() + this.pauseSprite.getHeight()) {
                    if (paused) {
                        paused = false;
                        gameActive = true;
                        this.focus = 1;
                    }

                    if (this.soundSprite.getFrame() == 1) {
                        this.soundController.stop(1);
                    } else {
                        this.soundController.play(1);
                    }
                }
            }

            this.repaint();
        }

        this.steerLeft = false;
        this.steerRight = false;
    }

    /**
     * Pauses and stops audio whenever the canvas is hidden; play resumes only through an explicit
     * unpause.
     */
    protected final void hideNotify() {
        this.pauseAudio();
        paused = true;
    }

    /**
     * Dragging keeps steering toward the finger; the flags are cleared only in pointerReleased.
     */
    protected final void pointerDragged(int x, int y) {
        this.handleTouch(x, y);
    }

    /**
     * Leaving for a link pauses play first, so nothing runs while the platform request is in
     * progress. The top banner links to moreGamesUrl, the bottom one to storeUrl.
     */
    private void openLink() {
        paused = true;
        Hud.pauseToggle.setFrame(0);
        this.pauseAudio();

        // Any exception from the request is ignored, and the game stays paused.
        try {
            this.midlet.platformRequest(this.focus == 0 ? UiAssets.moreGamesUrl : UiAssets.storeUrl);
        } catch (Exception e) {
        }
    }
}

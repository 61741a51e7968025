/*
 * Runs the game on its own thread: each loop of run ticks the current scene, repaints and waits
 * for the paint, then sleeps out the rest of a 50 ms frame. The scene lives in the static field
 * scene, which keys, ticks and other classes all set. enterScene runs a scene's one-time entry
 * work when that field has changed, and tick and keyPressed both call it. tick, keyPressed,
 * keyReleased and paint are synchronized on the canvas, so an update, a key and a frame never
 * interleave. The constructor must build player and spriteManager before startThread, because tick
 * and paint use them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.engine.core.sprite.TileMap;
import game.engine.util.res.ResourceLoader;

/**
 * The game's screen: a full-screen canvas with its own thread that ticks and repaints the current
 * scene and routes the keys to it.
 */
public class MainCanvas extends Canvas implements Runnable {

    /**
     * Frame period in milliseconds: if a tick and paint take 30 ms, run sleeps 20; if they take
     * 70, it sleeps 1.
     */
    static final int TICK_MS = 50;
    public static int scene = GameUtils.SCENE_MENU;
    /**
     * While set in the play scene, the next tick loads level GameUtils.levelIndex instead of
     * updating, and paintPlay draws nothing.
     */
    public static boolean transitioning;
    public static GameScreen player;
    public static MonsterBrain spriteManager;
    public static boolean showHint;
    /**
     * Set by loadLevel and cleared when the hint is dismissed; while it is true, play ignores
     * every key except the left soft key and the hint dismissal.
     */
    public static boolean gameReady;
    /**
     * The held walking direction in arrow form (a digit is first mapped by toDirection), or 0 when
     * none is held; keyReleased clears it.
     */
    public static int keyDirection;
    public static int messageTimer;
    public static int upperLimit;
    public static int arrowDir;
    public static int progress;
    public static boolean running;
    private static Thread thread;

    private HighScoreScreen highScore;
    private boolean gameStarted;
    private int fadeTick;
    /**
     * Compared with scene by enterScene so that each entry action runs once per change of scene.
     */
    private int lastScene = GameUtils.SCENE_MENU;
    /**
     * Camera top left in map pixels, clamped in tick and used by paintPlay.
     */
    private int camX, camY;

    public MainCanvas() {
        setFullScreenMode(true);
        player = new GameScreen(true);
        spriteManager = new MonsterBrain(this, false);
        GameUtils.loadMusicFlag();
        ResourceLoader.musicOn = GameUtils.musicOn;
        highScore = new HighScoreScreen(this);
        highScore.loadAssets();
    }

    public void startThread() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Only clears the flag: run finishes its current frame, sees running false and returns, with
     * no interrupt or join.
     */
    public static void stopThread() {
        running = false;
        thread = null;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            // Blocks until the pending paint is done, so the sleep below counts the drawing time
            // as part of the frame.
            serviceRepaints();
            long rest = TICK_MS - (System.currentTimeMillis() - start);
            try {
                // An interrupt is ignored; the loop only ends through running.
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    /** Starting a new game starts it from level 1. */
    public void setGameStarted(boolean started) {
        gameStarted = started;
        if (started) {
            GameUtils.levelIndex = 1;
        }
    }

    public int getFadeTick() {
        return fadeTick;
    }

    public void setFadeTick(int fadeTick) {
        this.fadeTick = fadeTick;
    }

    synchronized void tick() {
        // Runs the entry work of a scene that a key or paint set since the last tick, before the
        // scene is updated.
        enterScene();
        if (scene == GameUtils.SCENE_PLAY) {
            if (transitioning) {
                loadLevel();
            } else {
                player.onKey(0);
                spriteManager.setLockIndex(-1);
                player.setFalling(false); // a platform in play that holds the player sets it again
                for (int i = 0; i < spriteManager.size(); i++) {
                    spriteManager.updateEntity(i);
                }
                // Centres the camera on the player's body, then clamps it into [0, map size -
                // screen size]. With a 176-pixel screen, a 320-pixel map and the player at 300,
                // 300 - 88 = 212 is cut to 144; on a map narrower than the screen the outer max
                // gives 0.
                camX = Math.max(0, Math.min(player.getX(0) + player.getOffsetX(0) - GameUtils.screenWidth / 2,
                        TileMap.getWidth() - GameUtils.screenWidth));
                camY = Math.max(0, Math.min(player.getY(0) + player.getOffsetY(0) - GameUtils.screenHeight / 2,
                        TileMap.getHeight() - GameUtils.screenHeight));
            }
        }
        // Called again so a scene change made during this update is entered before the frame is
        // painted.
        enterScene();
    }

    /** What a scene does once on being entered. */
    private void enterScene() {
        if (scene == lastScene) {
            return;
        }
        lastScene = scene;
        switch (scene) {
            case GameUtils.SCENE_PLAY:
                ResourceLoader.stopMidi();
                // While a level is still to be loaded, loadLevel starts the level's music itself
                // after the load.
                if (!transitioning) {
                    GameUtils.playMusic();
                }
                break;
            case GameUtils.SCENE_LEVEL_END:
                GameUtils.bubbleRadius = 1;
                // With no health left, levelIndex stays as it is, so the next load uses the same
                // level number.
                if (GameScreen.health > 0) {
                    GameUtils.levelIndex++;
                }
                break;
            case GameUtils.SCENE_GAME_END:
                GameUtils.playMusic();
                break;
            case GameUtils.SCENE_GAME_OVER:
                GameUtils.stopMusic();
                setGameStarted(false);
                highScore.initRankingStore();
                break;
        }
    }

    private void loadLevel() {
        // Cleared first, so the next tick updates play, or sees the game-over scene if the load
        // fails.
        transitioning = false;
        GameUtils.stopMusic();
        // A fresh group is built so that no actor of the previous level stays in the new one.
        spriteManager = new MonsterBrain(this, false);
        if (!TileMap.load(GameUtils.levelIndex, spriteManager)) {
            // no such level: the game is won
            scene = GameUtils.SCENE_GAME_OVER;
            return;
        }
        player.init();
        player.setActive(GameUtils.levelIndex == 1);
        player.setCheckpoint((byte) 0);
        GameScreen.hasKey = false;
        gameReady = true;
        showHint = false;
        messageTimer = 0;
        fadeTick = 0;
        // The level number becomes the music selector before playMusic is called.
        GameUtils.musicLevel = (byte) GameUtils.levelIndex;
        GameUtils.playMusic();
    }

    private void playMenuMusic() {
        GameUtils.stopMusic();
        // playMidi stops the running tune itself and plays nothing while music is off.
        ResourceLoader.playMidi("menu.MID");
    }

    /** Digits 2, 4, 5, 6 and 8 steer play like the arrows and FIRE. */
    private int toDirection(int key) {
        // Maps the keypad digits onto directions; every other key, arrows included, is returned
        // unchanged.
        if (key == GameUtils.KEY_TWO) {
            return GameUtils.KEY_UP;
        } else if (key == GameUtils.KEY_FOUR) {
            return GameUtils.KEY_LEFT;
        } else if (key == GameUtils.KEY_SIX) {
            return GameUtils.KEY_RIGHT;
        } else if (key == GameUtils.KEY_EIGHT) {
            return GameUtils.KEY_DOWN;
        } else if (key == GameUtils.KEY_FIVE) {
            return GameUtils.KEY_FIRE;
        }
        return key;
    }

    protected synchronized void keyPressed(int key) {
        enterScene(); // a scene set from paint is entered before its keys
        switch (scene) {
            case GameUtils.SCENE_MENU:
                if (key == GameUtils.KEY_LEFT || key == GameUtils.KEY_FOUR) {
                    highScore.selectPrevious();
                } else if (key == GameUtils.KEY_RIGHT || key == GameUtils.KEY_SIX) {
                    highScore.selectNext();
                } else if (key == GameUtils.KEY_FIRE || key == GameUtils.KEY_FIVE) {
                    // The setting is saved and the menu tune restarted only if activateItem
                    // actually toggled it.
                    boolean music = GameUtils.musicOn;
                    highScore.activateItem();
                    if (music != GameUtils.musicOn) {
                        GameUtils.saveMusicFlag();
                        ResourceLoader.musicOn = GameUtils.musicOn;
                        playMenuMusic();
                    }
                }
                break;
            case GameUtils.SCENE_PLAY:
                if (key == GameUtils.KEY_SOFT_LEFT) {
                    scene = GameUtils.SCENE_MENU;
                    playMenuMusic();
                } else if (showHint) {
                    showHint = false;
                    gameReady = false;
                    fadeTick = 1;
                } else if (!gameReady) { // the walk-in takes no keys
                    key = toDirection(key);
                    // A walk already under way restarts from state 0 frame 0, so turning round
                    // begins a fresh action.
                    if (key == GameUtils.KEY_LEFT || key == GameUtils.KEY_RIGHT) {
                        if (player.getAction(0) == GameUtils.ACTION_WALK) {
                            player.setAction(0, 0, 0);
                        }
                        keyDirection = key;
                    }
                    player.onKey(key);
                }
                break;
            case GameUtils.SCENE_HINT:
                showHint = false;
                gameReady = false;
                if (keyDirection == 0 && player.getAction(0) == GameUtils.ACTION_WALK) {
                    player.setAction(0, 0, 0); // the checkpoint dropped the held direction
                }
                scene = GameUtils.SCENE_PLAY;
                break;
            case GameUtils.SCENE_HELP:
            case GameUtils.SCENE_RANKING:
            case GameUtils.SCENE_ABOUT:
                if (key == GameUtils.KEY_SOFT_LEFT) {
                    scene = GameUtils.SCENE_MENU;
                }
                break;
            case GameUtils.SCENE_GAME_END:
                scene = GameUtils.SCENE_MENU;
                playMenuMusic();
                break;
            case GameUtils.SCENE_GAME_OVER:
                // The high-score screen may move on to the ranking scene, which then gets the menu
                // tune.
                highScore.handleKey(key);
                if (scene == GameUtils.SCENE_RANKING) {
                    playMenuMusic(); // the ranking leads back to the menu
                }
                break;
        }
        repaint();
    }

    protected synchronized void keyReleased(int key) {
        // Mapped the same way as in keyPressed, so releasing 4 matches a direction set by pressing
        // 4.
        key = toDirection(key);
        player.setKeyPressed(key, false);
        // Only releasing the held direction stops the walk: after pressing LEFT then RIGHT,
        // releasing LEFT leaves keyDirection at RIGHT.
        if (key == keyDirection) {
            keyDirection = 0;
            if (player.getAction(0) == GameUtils.ACTION_WALK) {
                player.setAction(0, 0, 0);
            }
        }
    }

    /** Draws frame `frame` of the menu label strip at (x, y), mirrored if asked. */
    public void drawReel(Graphics g, int x, int y, int frame, boolean mirrored) {
        // Frame n sits at x = n * 49 in a strip of 49x13 cells, so frame 3 starts at 147;
        // transform 2 is the MIDP mirror.
        g.drawRegion(HighScoreScreen.hanziImage, frame * 49, 0, 49, 13, mirrored ? 2 : 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    protected synchronized void paint(Graphics g) {
        // The clip is reset and the screen cleared to black before each scene draws.
        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        switch (scene) {
            case GameUtils.SCENE_MENU:
                highScore.paintMenu(g);
                break;
            case GameUtils.SCENE_PLAY:
                paintPlay(g);
                if (showHint) {
                    // The appended line asks for a key; keyPressed dismisses the hint on any key
                    // but the left soft key.
                    paintText(g, TileMap.getText(0) + "|(any key)", 60);
                }
                break;
            case GameUtils.SCENE_HINT:
                paintPlay(g);
                // Shows the level text whose number is the player's current checkpoint.
                paintText(g, TileMap.getText(player.getCheckpoint()) + "|(any key)", 60);
                break;
            case GameUtils.SCENE_LEVEL_END:
                paintPlay(g);
                GameUtils.drawBubbles(g);
                break;
            case GameUtils.SCENE_HELP:
                paintText(g, "KEYS|LEFT/RIGHT, 4/6: walk|UP, 2: jump|FIRE, 5: push|FIRE in the air: attack"
                        + "|DOWN, 8: stamp|left soft key: menu", 30);
                break;
            case GameUtils.SCENE_ABOUT:
                paintText(g, "ABOUT|a MIDP 2.0 platform game|version 1.0|left soft key: menu", 60);
                break;
            case GameUtils.SCENE_RANKING:
                highScore.paintRanking(g);
                g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
                break;
            case GameUtils.SCENE_GAME_END:
                paintText(g, "THE END|thank you for playing|(any key)", 60);
                break;
            case GameUtils.SCENE_GAME_OVER:
                highScore.paintBlankScreen(g);
                g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
                paintText(g, (GameScreen.health > 0 ? "YOU WIN" : "GAME OVER")
                        + (GameUtils.enteringName ? "|enter your name:|UP/DOWN letter, LEFT/RIGHT slot|left soft key: OK"
                                : "|left soft key: go on"), 40);
                break;
        }
    }

    private void paintPlay(Graphics g) {
        if (transitioning) {
            return; // the level is not loaded yet
        }
        // Fills a brown background, then draws the tiles, the monsters and the player over it, all
        // through the same camera.
        g.setColor(0x402810);
        g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        TileMap.paint(g, camX, camY, GameUtils.screenWidth, GameUtils.screenHeight);
        spriteManager.paint(g, camX, camY);
        player.paint(g, camX, camY);
        player.paint(g);
    }

    /** Lines split at '|', centred on a box from y. */
    private void paintText(Graphics g, String text, int y) {
        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        // One line per '|' separator plus one: "A|B|C" gives 3 lines and a box 3 * 14 + 8 = 50
        // pixels high starting 4 above y.
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|') {
                lines++;
            }
        }
        g.setColor(0x202060);
        g.fillRect(4, y - 4, GameUtils.screenWidth - 8, lines * 14 + 8);
        int start = 0;
        for (int n = 0; n < lines; n++) {
            int end = text.indexOf('|', start);
            String line = text.substring(start, end < 0 ? text.length() : end);
            // Each line is centred by its width in the small font, 14 pixels below the one before.
            GameUtils.drawOutlinedText(g, line, (GameUtils.screenWidth - GameUtils.smallFont.stringWidth(line)) / 2,
                    y + n * 14, 2);
            start = end + 1;
        }
    }
}

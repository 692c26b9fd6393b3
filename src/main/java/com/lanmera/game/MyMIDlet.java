/*
 * Entry point: the first startApp builds the Game singleton, loads data and the map index, and
 * makes the Game the current display. It picks the first scene: MenuScreen when config value 0 is
 * 0, IntroScreen otherwise. In game mode 4 it first creates a GameCanvas and calls
 * BattleClient.startGame. Static fields hold app-wide state read by the screens.
 */
package com.lanmera.game;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleClient;
import unnamed.GameCanvas;
import unnamed.GameContext;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.MapStorage;

public class MyMIDlet extends MIDlet {
    public static MyMIDlet currentMidlet = null;
    private static boolean started = false;
    // How images are flipped and rotated: 0 through MIDP drawRegion, 1 through Nokia DirectGraphics.
    public static byte graphicsMode = 0;
    public static byte state = 0;
    public static byte level = 0;
    public static boolean variantA = true;
    public static boolean paused = false;
    public Game screen = null;
    public static int timer = 0;
    /**
     * -1 until the constructor sets it to 3; screens branch on 3 and 4.
     */
    public static byte gameMode = -1;
    public GameCanvas gameEngine = null;
    private Vector pending = null;
    public static boolean debug = false;

    public MyMIDlet() {
        state = 0;
        gameMode = 3;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        // Blocks input while paused; sounds are stopped only when GameUtil.muted is false, the
        // same flag that gates starting audio.
        Game.paused = true;
        if (!GameUtil.muted) {
            BaseScreen.stopAllSounds();
        }

        System.out.println("pauseApp");
    }

    protected void startApp() {
        // startApp is also called on resume; initialise only once
        if (!started) {
            currentMidlet = this;
            this.screen = Game.getInstance();
            GameData.loadData();
            MapStorage.loadIndex();
            Display.getDisplay(this).setCurrent(this.screen);
            started = true;
            GameData.preloadResources(0, false);
            if (gameMode == 4) {
                currentMidlet.gameEngine = new GameCanvas(currentMidlet);
                BattleClient.startGame(currentMidlet, Game.getInstance(), (short)Game.screenWidth, (short)Game.screenHeight, false, (byte) -6, (byte) -7, new GameContext(), (byte) 2);
            }

            if (GameData.getConfigValue(0) == 0) {
                MenuScreen menu = new MenuScreen();
                this.screen.setScene(menu);
            } else {
                this.screen.setScene(new IntroScreen());
            }

            // Assigned after the first scene is built, so scene constructors cannot use
            // GameUtil.display.
            GameUtil.display = Display.getDisplay(this);
            this.screen.repaint();
            System.gc();
        }

    }

    /**
     * Hands the URL to MIDlet.platformRequest; any exception is swallowed, so the caller gets no
     * result.
     */
    public final void openUrl(String url) {
        try {
            this.platformRequest(url);
        } catch (Exception ignored) {
        }
    }

    /**
     * notifyDestroyed ends the MIDlet without the system calling destroyApp; it needs
     * currentMidlet, set by startApp.
     */
    public static void exitApp() {
        try {
            currentMidlet.notifyDestroyed();
        } catch (Exception ignored) {
        }
    }
}

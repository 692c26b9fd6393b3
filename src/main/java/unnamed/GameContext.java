/*
 * Puts the game canvas back on the display and sets its scene. resetToMenu drops any loaded map
 * state before showing a new menu. startGame rebuilds the world and queues a starting event chosen
 * by MyMIDlet.variantA.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;
import com.lanmera.game.MenuScreen;
import com.lanmera.game.MyMIDlet;

public class GameContext {
    public void resetToMenu() {
        GameUtil.display.setCurrent(Game.getInstance());
        final MenuScreen menu = new MenuScreen((byte) 0);
        // Map state is cleared only when a map is loaded.
        if (GameWorld.currentMap != null) {
            GameWorld.currentMap = null;
            GameWorld.level.mapId = 0;
            GameWorld.level.activeSprites.removeAllElements();
            GameWorld.storedMaps.clear();
        }
        Game.paused = false;
        Game.getInstance().setScene(menu);
    }

    public void startGame(final int level) {
        MyMIDlet.timer = level;
        GameUtil.display.setCurrent(Game.getInstance());
        GameWorld.resetWorld();
        final GameWorld world = new GameWorld();
        // Both branches unload animations 200 to 202; only the pending event differs, 2 or 1.
        if (MyMIDlet.variantA) {
            GameData.unloadAnimation(200);
            GameData.unloadAnimation(201);
            GameData.unloadAnimation(202);
            GameWorld.setPendingEvent(2);
        }
        else {
            GameData.unloadAnimation(200);
            GameData.unloadAnimation(201);
            GameData.unloadAnimation(202);
            GameWorld.setPendingEvent(1);
        }
        Game.getInstance().setScene(world);
    }
}

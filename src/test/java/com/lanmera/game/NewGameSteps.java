package com.lanmera.game;

import static com.lanmera.game.Play.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import unnamed.Combatant;
import unnamed.KeyMap;
import unnamed.TileMap;

/** From the main menu into a new game: the loading screen, the prologue, then walking on map 2. */
public final class NewGameSteps {
    private NewGameSteps() {
    }

    public static void newGameWalk() throws Exception {
        Play.waitFor("the sound question", new Play.Condition() {
            public boolean holds() {
                return game().currentScene != null && !game().currentScene.input.isIdle();
            }
        });
        Play.press(Play.fire());
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return game().currentScene instanceof MenuScreen;
            }
        });
        Play.frames(5);
        Play.press(Play.fire());
        Play.waitFor("map 2", new Play.Condition() {
            public boolean holds() {
                return GameWorld.currentMap != null && !Game.loading;
            }
        });
        final GameWorld world = (GameWorld) game().currentScene;
        assertTrue("the loading screen showed its figure", GameWorld.loadingBar != null);
        assertEquals(2, GameWorld.currentMap.mapId);
        assertTrue("the prologue plays", world.cutscenePlaying);
        Play.press(42);
        Play.waitFor("the prologue's end", new Play.Condition() {
            public boolean holds() {
                return !world.cutscenePlaying;
            }
        });

        Play.frames(2);
        Combatant hero = GameWorld.player;
        TileMap map = GameWorld.level;
        assertEquals("on the start column", map.startX / TileMap.tileWidth, hero.getCenterX() / TileMap.tileWidth);
        assertEquals("on the start row", map.startY / TileMap.tileHeight, hero.getFootY() / TileMap.tileHeight);
        int x = hero.getX();
        Play.press(KeyMap.leftKey);
        assertTrue("a direction key moves the hero", hero.getX() < x);
        for (int i = 0; i < 10; i++) {
            Play.press(KeyMap.leftKey);
        }
        x = hero.getX();
        Play.press(KeyMap.leftKey);
        assertEquals("the wall holds the hero", x, hero.getX());
        assertEquals(1, map.getTile(hero.getCenterX() - TileMap.tileWidth, hero.getFootY()));

        // The touch pad's right edge walks it right, past mid-screen, and the view follows.
        for (int i = 0; i < 40; i++) {
            Play.tap(150, 390);
        }
        assertTrue("the touch pad moves the hero", hero.getX() > x + 100);
        assertTrue("the view scrolls", TileMap.cameraX > 0);
    }
}

package com.lanmera.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import unnamed.Combatant;
import unnamed.FrameAnimation;
import unnamed.GameData;
import unnamed.KeyMap;
import unnamed.MapData;
import unnamed.TileMap;

/** From the main menu into a new game: the loading screen, the prologue, then walking on map 2. */
public final class NewGameSteps {
    private NewGameSteps() {
    }

    public static void newGameWalk() throws Exception {
        Play.startNewGame();
        assertTrue("the loading screen showed its figure", GameWorld.loadingFigure != null);
        assertEquals(2, GameWorld.currentMap.mapId);
        assertTrue("the prologue plays", Play.world().cutscenePlaying);
        Play.skipPrologue();

        Combatant hero = GameWorld.player;
        TileMap map = GameWorld.level;
        // Compares tile indices, not pixels: the hero only has to be in the start tile.
        assertEquals("on the start column", map.startX / TileMap.tileWidth, hero.getCenterX() / TileMap.tileWidth);
        assertEquals("on the start row", map.startY / TileMap.tileHeight, hero.getFootY() / TileMap.tileHeight);
        int x = hero.getX();
        Play.press(KeyMap.leftKey);
        assertTrue("a direction key moves the hero", hero.getX() < x);
        // Ten more presses bring the hero up against the wall on the left.
        for (int i = 0; i < 10; i++) {
            Play.press(KeyMap.leftKey);
        }
        x = hero.getX();
        Play.press(KeyMap.leftKey);
        assertEquals("the wall holds the hero", x, hero.getX());
        // The tile one width left of the hero's centre is tile 1, the wall.
        assertEquals(1, map.getTile(hero.getCenterX() - TileMap.tileWidth, hero.getFootY()));

        // The touch pad's right edge walks it right, past mid-screen, and the view follows.
        for (int i = 0; i < 40; i++) {
            // (150, 390) lies on the right edge of the touch pad. Forty taps must carry the hero
            // more than 100 pixels.
            Play.tap(150, 390);
        }
        assertTrue("the touch pad moves the hero", hero.getX() > x + 100);
        assertTrue("the view scrolls", TileMap.cameraX > 0);

        // The prologue's stars (animation 110, two frames) play without end, as Actor starts them: frame 1 is followed by frame 0.
        FrameAnimation stars = new FrameAnimation((MapData) GameData.loadAnimation(110));
        stars.handleEvent(null, (short) -1);
        short last = 0;
        boolean rewound = false;
        // frameIndex is read after each reset(). The loop stops at the first 1 followed by 0, or
        // after 20 tries.
        for (int i = 0; i < 20 && !rewound; i++) {
            stars.reset();
            short frame = ((Short) Play.field(FrameAnimation.class, stars, "frameIndex")).shortValue();
            rewound = last == 1 && frame == 0;
            last = frame;
        }
        assertTrue("the loop starts again at frame 0", rewound);
    }
}

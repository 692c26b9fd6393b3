package com.lanmera.game;

import static com.lanmera.game.Play.top;
import static com.lanmera.game.QuestSteps.walkTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import unnamed.ChoiceMenu;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.KeyMap;
import unnamed.Painter;
import unnamed.SpriteImage;
import unnamed.TaskMapPanel;
import unnamed.TileMap;

/** The signpost north of the start: the world map refuses a place whose task is not taken, and travels to one whose task is. */
public final class WorldMapSteps {
    private WorldMapSteps() {
    }

    /** Fire (the attack button the hint names) at the signpost, the place chosen, then yes on "go there?". */
    static void choose(int downs) throws InterruptedException {
        Play.press(Play.fire());
        assertTrue("the world map", top() instanceof TaskMapPanel);
        assertEquals(0, ((TaskMapPanel) top()).mode);
        for (int i = 0; i < downs; i++) {
            Play.press(KeyMap.downKey);
        }
        assertEquals(downs, top().getType());
        Play.press(Play.fire());
        // The "go there?" dialog takes no keys until drawn, so a few frames pass before its yes.
        Play.frames(6);
        Play.press(Play.fire());
    }

    public static void travelAndRefuse() throws Exception {
        Play.newGame();
        walkTo(KeyMap.upKey, 12);
        assertTrue("the hint", BaseScreen.popup.text.indexOf("\u5927\u5730\u56fe") >= 0);

        // A tap on place 1 where it is drawn, over the centred map image, asks to go there; no, then right, close both.
        Play.press(Play.fire());
        TaskMapPanel map = (TaskMapPanel) top();
        short[][] rects = (short[][]) Play.field(TaskMapPanel.class, map, "optionRects");
        SpriteImage image = GameData.getImage(21);
        // The map image is centred, and its option rects hold x, y, width and height from index 1.
        // The tap lands at the middle of place 1.
        Play.tap((Game.screenWidth - image.getWidth()) / 2 + rects[1][1] + rects[1][3] / 2,
                (Game.screenHeight - image.getHeight()) / 2 + rects[1][2] + rects[1][4] / 2);
        assertEquals("place 1", 1, map.getType());
        assertTrue("go there?", top() instanceof ChoiceMenu);
        Play.press(KeyMap.SOFT2);
        assertEquals(map, top());
        Play.press(KeyMap.SOFT2);
        assertNull(top());

        // On layout 1 (its option rects are screen places) a locked place shows its lock on its rect, where taps pick it.
        int profile = GameUtil.screenProfile;
        Game.paused = true;
        Thread.sleep(100);
        try {
            GameUtil.screenProfile = 1;
            map = new TaskMapPanel((byte) 0);
            map.loadLayout();
            Image shot = Image.createImage(Game.screenWidth, Game.screenHeight);
            Painter p = new Painter();
            p.graphics = shot.getGraphics();
            map.draw(p);
            int[] lock = new int[1];
            GameData.getImage(129).image.getRGB(lock, 0, 1, 0, 0, 1, 1);
            int[] shown = new int[1];
            // On layout 1 the rects are screen places, so no centring offset is added.
            shot.getRGB(shown, 0, 1, rects[1][1] + rects[1][3] / 2, rects[1][2] + rects[1][4] / 2, 1, 1);
            assertEquals("the lock of place 1", lock[0], shown[0]);
        } finally {
            GameUtil.screenProfile = profile;
            Game.paused = false;
        }

        // Place 1 (map 8) needs task 11 and place 2 (map 25) task 26, which nobody gives: refused, each with its text.
        for (int place = 1; place <= 2; place++) {
            choose(place);
            assertTrue("the refusal", top() instanceof ChoiceMenu);
            // No pending event means no travel was queued, and the hero stays on map 2.
            assertNull(GameWorld.pendingEvent);
            assertEquals(2, GameWorld.level.mapId);
            Play.frames(6);
            Play.press(Play.fire());
            assertNull(top());
        }

        // "Ask the way" from the village head opens place 0: map 6.
        walkTo(KeyMap.downKey, 1);
        QuestSteps.openTasks(2);
        Play.press(Play.fire());
        QuestSteps.accept();
        walkTo(KeyMap.upKey, 12);
        choose(0);
        Play.waitFor("map 6", new Play.Condition() {
            public boolean holds() {
                return GameWorld.level.mapId == 6 && GameWorld.currentMap != null && !Game.loading;
            }
        });
        assertTrue(GameWorld.level.sprites.contains(GameWorld.player));
        // Cells are compared, not pixels, because the hero's centre need not match the start
        // point.
        assertEquals("on the start cell", GameWorld.level.startX / TileMap.tileWidth, GameWorld.player.getCenterX() / TileMap.tileWidth);
        // Its layer-3 bush has no image: the map draws without it.
        Painter p = new Painter();
        p.graphics = Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics();
        assertTrue(GameWorld.level.render(p));

        // Map 6 has its own signpost: the world map opens there too.
        walkTo(KeyMap.upKey, 12);
        Play.press(Play.fire());
        assertTrue("the world map on map 6", top() instanceof TaskMapPanel);

        // Map 9's file has no object part: it loads as the first map, and after map 2 it brings none of map 2's objects.
        TileMap tiles = new TileMap();
        tiles.switchMap(9);
        assertEquals(0, tiles.sprites.size());
        tiles.switchMap(2);
        assertTrue(tiles.sprites.size() > 0);
        tiles.switchMap(9);
        assertEquals("none of map 2's objects", 0, tiles.sprites.size());
    }
}

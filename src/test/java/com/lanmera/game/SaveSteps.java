package com.lanmera.game;

import static com.lanmera.game.Play.game;
import static com.lanmera.game.Play.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import unnamed.Combatant;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.ItemData;
import unnamed.KeyMap;
import unnamed.MapStorage;
import unnamed.MenuList;
import unnamed.MenuPanel;
import unnamed.Player2;
import unnamed.TaskPanel;

/** Save in slot 2, quit to the main menu, continue it; load it again from the death menu. */
public final class SaveSteps {
    /**
     * Snapshot taken just before the save; the continue and deathMenuLoads both compare against
     * it, so it must stay static across the two steps.
     */
    private static String saved;

    private SaveSteps() {
    }

    public static void saveQuitAndContinue() throws Exception {
        Play.newGame();
        for (int i = 0; i < 8; i++) {
            Play.press(KeyMap.rightKey);
        }
        // Task 1 (kill two monsters) accepted from its panel, as a talk offers it; a potion; a kill.
        GameWorld world = Play.world();
        TaskPanel task = new TaskPanel((short) 1);
        task.layout();
        world.input.pushActive(task);
        Play.frames(3);
        Play.press(KeyMap.SOFT1);
        // Two adds of item 1 give the "items 1x2" the assert looks for, and the one kill makes
        // task 1 read "1:0:1".
        GameData.addPetCount(1, 0);
        GameData.addPetCount(1, 0);
        GameData.addExperience(30);
        kill();
        Play.frames(10);
        saved = snapshot();
        // The whole snapshot is the failure message. A result of 0 cannot occur, since the text
        // starts with "map".
        assertTrue(saved, saved.indexOf("tasks 1:0:1") > 0 && saved.indexOf("items 1x2") > 0);

        // The in-game menu's "save" entry: its close box and F2 close it, on slot 2, saving nothing.
        for (int i = 0; i < 2; i++) {
            // Command 2005 opens the save slots. Pass 0 leaves by the close box, pass 1 by the
            // right soft key.
            world.input.keyHandler.runCommand(2005, null);
            MenuPanel panel = (MenuPanel) top();
            Play.press(KeyMap.downKey);
            Play.press(KeyMap.downKey);
            if (i == 0) {
                Play.tapCloseBox(panel);
            } else {
                Play.press(KeyMap.SOFT2);
            }
            assertEquals(null, top());
            // Slot 2's map label stays unset while nothing is written.
            assertFalse("nothing saved", "\u5730\u56feID-2".equals(MapStorage.mapIndex[2][0]));
        }
        // Fire on slot 2 saves: it shows the map and the time.
        world.input.keyHandler.runCommand(2005, null);
        slot2();
        assertEquals(null, top());
        assertEquals("\u5730\u56feID-2", MapStorage.mapIndex[2][0]);
        // The time reads as "hh:mm", two spaces, then "yyyy/mm/dd".
        assertTrue(MapStorage.mapIndex[2][1], MapStorage.mapIndex[2][1].matches("\\d\\d:\\d\\d  \\d{4}/\\d\\d/\\d\\d"));

        // "Quit", asked twice, to the main menu; the index read back as a fresh start reads it.
        world.input.keyHandler.runCommand(2009, null);
        Play.frames(3);
        Play.press(Play.fire());
        Play.frames(3);
        Play.press(Play.fire());
        assertTrue(game().currentScene instanceof MenuScreen);
        assertEquals(null, GameWorld.player);
        // A new index array makes loadIndex read slot 2 back from storage rather than keep the
        // copy in memory.
        MapStorage.mapIndex = new String[5][2];
        MapStorage.loadIndex();
        Play.press(KeyMap.rightKey);
        Play.press(Play.fire());
        slot2();
        waitForWorld();
        // Equal snapshots mean the load restored the map, place, stats, items, tasks and living
        // monsters.
        assertEquals(saved, snapshot());

        // The text helpers of the save index (split) and of record names (replaceAll).
        assertArrayEquals(new String[]{"a", "b"}, GameUtil.split("a::b", "::"));
        // With no separator in the text, the whole text is the only element.
        assertArrayEquals(new String[]{"ab"}, GameUtil.split("ab", "::"));
        final String[] replaced = new String[1];
        // The replacement contains the text it replaces. On a daemon thread with a 2-second join,
        // a call that never ends fails the assert instead of hanging the run.
        Thread replace = new Thread() {
            public void run() {
                replaced[0] = GameUtil.replaceAll("a/b", "/", "//");
            }
        };
        replace.setDaemon(true);
        replace.start();
        replace.join(2000);
        assertEquals("a//b", replaced[0]);
    }

    public static void deathMenuLoads() throws Exception {
        Combatant dead = GameWorld.player;
        for (int i = 0; i < 5; i++) {
            Play.press(KeyMap.leftKey);
        }
        // Damage of HP + 1 takes HP below zero, which brings up the death menu.
        dead.takeDamage(GameUtil.getIntAt(dead.intSlots, Combatant.INT_HP) + 1, 0, null);
        Play.frames(3);
        assertTrue(top() instanceof MenuList);
        Play.press(KeyMap.downKey);
        Play.press(Play.fire());
        slot2();
        assertEquals(null, top());
        // Loading builds a new player rather than reviving the dead one.
        assertNotSame(dead, GameWorld.player);
        assertEquals(saved, snapshot());
    }

    /** Kills the map's first monster, if the map has any, and waits until it lies dead. */
    private static void kill() throws Exception {
        for (int i = 0; i < GameWorld.level.sprites.size(); i++) {
            Combatant c = (Combatant) GameWorld.level.sprites.elementAt(i);
            if (GameUtil.getByteAt(c.byteSlots, Combatant.BYTE_KIND) == 3) {
                // Damage equal to the current HP is just enough to kill.
                c.takeDamage(GameUtil.getIntAt(c.intSlots, Combatant.INT_HP), 0, GameWorld.player);
                Play.waitDead(c);
                return;
            }
        }
    }

    /** In the save slots panel: down twice to slot 2, fire. */
    private static void slot2() throws Exception {
        assertTrue(top() instanceof MenuPanel);
        Play.press(KeyMap.downKey);
        Play.press(KeyMap.downKey);
        Play.press(Play.fire());
    }

    private static void waitForWorld() throws Exception {
        Play.waitFor("the map", new Play.Condition() {
            public boolean holds() {
                // The map is set before loading ends, so both must hold.
                return game().currentScene instanceof GameWorld && GameWorld.currentMap != null && !Game.loading;
            }
        });
        Play.frames(3);
    }

    /** Map, place, level, experience, HP, items, tasks and the living combatants. */
    private static String snapshot() {
        Combatant hero = GameWorld.player;
        StringBuffer s = new StringBuffer("map " + GameWorld.currentMap.mapId + " at " + hero.getX() + "," + hero.getY()
                + " level " + GameUtil.getShortAt(hero.shortSlots, 0) + " exp " + GameUtil.getIntAt(hero.intSlots, Combatant.INT_EXP)
                + " hp " + GameUtil.getIntAt(hero.intSlots, Combatant.INT_HP) + " items");
        // Only the first item list is recorded, and a missing one records no items.
        for (int i = 0; GameData.slots != null && i < GameData.slots[0].size(); i++) {
            ItemData item = (ItemData) GameData.slots[0].elementAt(i);
            s.append(" " + item.counts[0] + "x" + item.counts[1]);
        }
        s.append(" tasks");
        for (int i = 0; i < GameData.tasks.size(); i++) {
            Player2 task = (Player2) GameData.tasks.elementAt(i);
            s.append(" " + task.getId() + ":" + task.getState() + ":" + task.values[2]);
        }
        int living = 0;
        for (int i = 0; i < GameWorld.level.sprites.size(); i++) {
            Combatant c = (Combatant) GameWorld.level.sprites.elementAt(i);
            // Death state 0 is counted as living.
            if (GameUtil.getByteAt(c.byteSlots, Combatant.BYTE_DEATH_STATE) == 0) {
                living++;
            }

        }
        return s.append(" living " + living).toString();
    }
}

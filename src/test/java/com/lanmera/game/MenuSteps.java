package com.lanmera.game;

import static com.lanmera.game.Play.field;
import static com.lanmera.game.Play.game;
import static com.lanmera.game.Play.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.media.Player;

import unnamed.Actor;
import unnamed.Box;
import unnamed.ChoiceMenu;
import unnamed.DataBlock;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.KeyMap;
import unnamed.MenuPanel;
import unnamed.PopupDialog;
import unnamed.SoundPlayer;
import unnamed.TextPager;
import unnamed.TextPanel;

/** The start and the main menu's jobs, as a player reaches them with keys and taps. */
public final class MenuSteps {
    private MenuSteps() {
    }

    /** Start: the logo, the sound question answered "on" by a tap on its left cell, the main menu. */
    public static void start() throws Exception {
        toMenu(false);
        // The main menu's commands in order: new game, continue, sound, help, about, more games,
        // exit. open() walks right by index in this table, so reordering it changes which entry
        // every step reaches.
        assertArrayEquals(new short[]{101, 102, 104, 30003, 106, 116, 107}, GameData.configTable[1]);
        assertFalse("sound is on", GameUtil.muted);
        assertTrue("the menu music plays", musicPlays());
        // Right moves to "continue": its save slots panel; the right soft key closes it.
        Play.press(KeyMap.rightKey);
        Play.press(Play.fire());
        assertTrue(top() instanceof MenuPanel);
        Play.press(KeyMap.SOFT2);
        assertEquals(null, top());
        // Left twice from there wraps round to the last entry, exit, which asks first.
        Play.press(KeyMap.leftKey);
        Play.press(KeyMap.leftKey);
        Play.press(Play.fire());
        // Exit's confirmation is a ChoiceMenu whose ids must be exactly these.
        assertArrayEquals(new short[]{112, 0}, (short[]) field(ChoiceMenu.class, top(), "ids"));
        Play.press(KeyMap.SOFT2);
        assertEquals(null, top());

        // A table of two blocks, one string column each ("a", then "b"): each block keeps its own.
        DataBlock[] blocks = (DataBlock[]) Actor.parseData(new byte[]{5, 1, 2, 0, 5, 0, 0, 0, 1, 'a', 0, 5, 0, 0, 0, 1, 'b'});
        assertArrayEquals(new String[]{"a"}, blocks[0].strings);
        assertArrayEquals(new String[]{"b"}, blocks[1].strings);
        // Layout expressions (widLocalget.dat table 3): a leading minus is a sign.
        Object[] tables = new Object[Math.max(4, GameData.widLocalData.length)];
        System.arraycopy(GameData.widLocalData, 0, tables, 0, GameData.widLocalData.length);
        tables[3] = new String[]{"(1-4)*2", "-5", "(1-4)-2", "(1-4)-2+1"};
        // Keeps the loaded tables so the finally block can restore them for later steps in this
        // JVM.
        Object[] kept = GameData.widLocalData;
        GameData.widLocalData = tables;
        try {
            // Ids 30000 to 30003 read entries 0 to 3 of table 3, as the expected values show:
            // (1-4)*2 = -3*2 = -6, (1-4)-2 = -5, and (1-4)-2+1 = -4.
            assertEquals(-6, GameUtil.resolveValue(30000, 0));
            assertEquals(-5, GameUtil.resolveValue(30001, 0));
            assertEquals(-5, GameUtil.resolveValue(30002, 0));
            assertEquals(-4, GameUtil.resolveValue(30003, 0));
        } finally {
            GameData.widLocalData = kept;
        }
    }

    /** Sound: "off" by the right soft key stops the music, "on" by a tap on its cell starts it. */
    public static void sound() throws Exception {
        open(104);
        Play.press(KeyMap.SOFT2);
        assertTrue("muted", GameUtil.muted);
        assertFalse(musicPlays());
        // The menu is still on the sound entry, so fire asks the question again.
        Play.press(Play.fire());
        assertTrue(top() instanceof ChoiceMenu);
        // This is a third of the width at mid height: (266, 240) on 800 x 480, which falls inside
        // the left, "on" cell.
        Play.tap(Game.screenWidth / 3, Game.screenHeight / 2);
        assertFalse("sound on", GameUtil.muted);
        assertTrue(musicPlays());
        assertEquals(null, top());
    }

    /** Help: the panel with configStrings[level value 4], closed by the right soft key. */
    public static void help() throws Exception {
        open(30003);
        assertEquals(GameData.configStrings[GameData.getConfigValue(4)], field(TextPanel.class, top(), "text"));
        Play.press(KeyMap.SOFT2);
        assertEquals(null, top());
    }

    /** About: the box with configStrings[level value 1 - 1], closed by the right soft key. */
    public static void about() throws Exception {
        open(106);
        assertSame(Box.class, top().getClass());
        List lines = (List) field(TextPager.class, ((Box) top()).textBox, "lines");
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            shown.append(lines.get(i));
        }
        // The pager's lines hold no newlines, so the joined lines must equal the text with them
        // removed.
        assertEquals(GameData.configStrings[GameData.getConfigValue(1) - 1].replace("\n", ""), shown.toString());
        // An empty text lays out as one empty line (it threw).
        TextPager empty = new TextPager();
        // The -1 is passed as given. Only the line count is checked.
        empty.layout("", 100, -1);
        assertEquals(1, ((List) field(TextPager.class, empty, "lines")).size());
        Play.press(KeyMap.SOFT2);
        assertEquals(null, top());
    }

    /** More games: the popup's left soft key asks for the link (MoreGamesTest sees the emulator's answer). */
    public static void moreGames() throws Exception {
        open(116);
        assertTrue(top() instanceof PopupDialog);
        // The popup stays open after the request, so SOFT2 still has to close it.
        Play.press(KeyMap.SOFT1);
        Play.press(KeyMap.SOFT2);
        assertEquals(null, top());
    }

    /** Exit: "no" goes back to the menu, "yes" closes the MIDlet (ExitTest sees it go). */
    public static void exit() throws Exception {
        open(107);
        assertTrue(top() instanceof ChoiceMenu);
        Play.press(KeyMap.SOFT2);
        assertEquals(null, top());
        assertTrue(game().currentScene instanceof MenuScreen);
        // Fire reopens exit's question, and SOFT1 answers "yes". The close is seen by ExitTest
        // after this returns, so nothing is asserted here.
        Play.press(Play.fire());
        Play.press(KeyMap.SOFT1);
    }

    /** Pause as the emulator does on minimising: the game stops and goes silent; a key resumes it. */
    public static void pause() throws Exception {
        toMenu(true);
        MyMIDlet.currentMidlet.pauseApp();
        assertTrue(Game.paused);
        assertFalse("the music stopped", musicPlays());
        // The first sleep lets a frame already under way finish before tick is sampled. Then 300
        // ms must pass with no tick.
        Thread.sleep(200);
        int tick = Game.tick;
        Thread.sleep(300);
        assertEquals("no frames run", tick, Game.tick);
        // This is a bare keyPressed, sent straight to the game: one key down must be enough to
        // resume.
        game().keyPressed(Play.fire());
        assertFalse(Game.paused);
        assertTrue("the music resumed", musicPlays());
        Play.frames(3);
        // The fire key must not also have run the menu entry.
        assertEquals("the key only resumed", null, top());
    }

    /** Waits for the sound question and answers "on", by the left soft key or by a tap. */
    private static void toMenu(boolean bySoftKey) throws Exception {
        Play.soundQuestion();
        if (bySoftKey) {
            Play.press(KeyMap.SOFT1);
        } else {
            Play.tap(Game.screenWidth / 3, Game.screenHeight / 2);
        }
        Play.mainMenu();
    }

    /** From the start to the main menu, then right from its first entry to the one running this command, and fire. */
    private static void open(int command) throws Exception {
        toMenu(true);
        short[] actions = GameData.configTable[1];
        // There is no bound here: a command missing from the table runs off the end of the array.
        // Each right press moves one entry from the first.
        for (int i = 0; actions[i] != command; i++) {
            Play.press(KeyMap.rightKey);
        }
        Play.press(Play.fire());
    }

    /** Whether MicroEmulator reports one of the game's players (BaseScreen.playing) started. */
    private static boolean musicPlays() throws Exception {
        // The owner is null because "playing" is a static field.
        List players = (List) field(BaseScreen.class, null, "playing");
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) field(SoundPlayer.class, players.get(i), "player");
            if (player.getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }
}

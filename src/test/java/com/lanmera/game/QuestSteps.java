package com.lanmera.game;

import static com.lanmera.game.Play.game;
import static com.lanmera.game.Play.top;
import static com.lanmera.game.Play.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import unnamed.ActionBar;
import unnamed.Combatant;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.KeyMap;
import unnamed.MapEvent;
import unnamed.MenuList;
import unnamed.Painter;
import unnamed.Player2;
import unnamed.TaskListPanel;
import unnamed.TaskPanel;
import unnamed.TextPager;
import unnamed.Widget;

/** The village head on map 2: talk, accept a kill and a collect task, do them, hand them in. */
public final class QuestSteps {
    private QuestSteps() {
    }

    static void talkThrough() throws InterruptedException {
        // At most 40 presses. Each press shows the next line, and the extra frames let it appear.
        for (int i = 0; i < 40 && !world().dialogs.isEmpty(); i++) {
            Play.press(Play.fire());
            Play.frames(4);
        }
        assertTrue("the talk ends", world().dialogs.isEmpty());
    }

    /** Fire at the NPC, then its tasks button: the task menu, on row. */
    static MenuList openTasks(int row) throws InterruptedException {
        Play.press(Play.fire());
        // Down moves from talk to the tasks button on the NPC's bar.
        Play.press(KeyMap.downKey);
        Play.press(Play.fire());
        assertTrue("the task menu", top() instanceof MenuList);
        for (int i = 0; i < row; i++) {
            Play.press(KeyMap.downKey);
        }
        return (MenuList) top();
    }

    static void accept() throws InterruptedException {
        assertTrue("the task panel", top() instanceof TaskPanel);
        // The panel takes keys only a few frames after it opens.
        Play.frames(3);
        Play.press(KeyMap.SOFT1);
    }

    /** A deadly hit, as the hero's attack deals it; gives the message it shows. */
    static String kill(Combatant m) throws InterruptedException {
        // Damage equal to its current HP, with the hero as the attacker, so the kill counts toward
        // the hero's task.
        m.takeDamage(GameUtil.getIntAt(m.intSlots, Combatant.INT_HP), 0, GameWorld.player);
        // The message is read at once, before the death frames can replace it.
        String message = BaseScreen.popup.text;
        Play.waitDead(m);
        return message;
    }

    /** Holds the key until the hero stands at the NPC with the given id. */
    static void walkTo(int key, final int npc) throws InterruptedException {
        // A raw keyPressed holds the key down until the matching keyReleased below.
        game().keyPressed(key);
        Play.waitFor("the hero at NPC " + npc, new Play.Condition() {
            public boolean holds() {
                Combatant c = GameWorld.findTalkTarget(GameWorld.player);
                return c != null && c.getId() == npc;
            }
        });
        game().keyReleased(key);
        Play.frames(2);
    }

    public static void talkAcceptCompleteHandIn() throws Exception {
        Play.newGame();
        walkTo(KeyMap.downKey, 1);
        final Combatant npc = GameWorld.findTalkTarget(GameWorld.player);
        assertEquals("mark: a task to accept", 1, GameUtil.getByteAt(npc.byteSlots, Combatant.BYTE_MARK_PRIMARY));

        // Talk: its last line queues event 1, a banner shown once the talk is over.
        Play.press(Play.fire());
        assertTrue("the NPC's bar", top() instanceof ActionBar);
        Play.press(Play.fire());
        assertEquals(1, world().dialogs.size());
        talkThrough();
        Play.waitFor("the banner", new Play.Condition() {
            public boolean holds() {
                // The isEmpty check comes before elementAt(0), which would throw on an empty
                // vector.
                return !game().currentScene.input.overlays.isEmpty()
                        && game().currentScene.input.overlays.elementAt(0) instanceof MapEvent;
            }
        });
        Play.press(Play.fire());
        Play.waitFor("the banner's end", new Play.Condition() {
            public boolean holds() {
                // Both must be empty, so that no later event pops up over the task menu.
                return game().currentScene.input.overlays.isEmpty() && GameWorld.eventQueue.isEmpty();
            }
        });
        assertNull("fire on the banner opens nothing", top());
        // Event 2, a text pointing at a widget by its tag, builds no label: it draws without one.
        Painter p = new Painter();
        // An off-screen image the size of the screen. The draw must only not throw.
        p.graphics = Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics();
        new MapEvent(2, game().currentScene.input).draw(p);

        // Accept the kill task (row 0) from its panel, which shows its hint; then the collect task
        // (row 1, a tap on its lower part) after its talk.
        assertEquals(3, ((short[]) openTasks(0).getData()).length);
        Play.press(Play.fire());
        assertTrue("the hint shows", shows(top(), (TextPager) Play.field(TaskPanel.class, top(), "hintBox")));
        accept();
        assertEquals("kill task in progress", 0, GameWorld.findTask(1).getState());
        assertEquals("mark: in progress", 1, GameUtil.getByteAt(npc.byteSlots, Combatant.BYTE_MARK_SECONDARY));
        MenuList tasks = openTasks(1);
        // Rows are drawn from 35 below the top, marginY high and 5 apart.
        Play.tap(tasks.posX + tasks.width / 2, tasks.posY + 35 + (tasks.marginY + 5) + tasks.marginY - 2);
        assertEquals("the accept talk", 1, world().dialogs.size());
        talkThrough();
        accept();
        assertEquals("collect task in progress", 0, GameWorld.findTask(2).getState());

        // Two kills: the first shows progress and drops the item, the second finishes the kill task.
        Combatant[] monsters = monsters(2);
        assertTrue("progress", kill(monsters[0]).endsWith("1/2"));
        // values[2] holds the kill count.
        assertEquals(1, GameWorld.findTask(1).values[2]);
        assertNotNull("the quest item is in the bag", GameData.getPet(4));
        // State 4 means ready to hand in, 0 means in progress and 1 means done. The item alone
        // makes the collect task ready.
        assertEquals("collect task ready", 4, GameWorld.findTask(2).getState());
        assertTrue("done", kill(monsters[1]).indexOf("2/2") > 0);
        assertEquals("kill task ready", 4, GameWorld.findTask(1).getState());
        assertEquals("mark: hand in", 1, GameUtil.getByteAt(npc.byteSlots, Combatant.BYTE_MARK_STATE));

        // Hand both in: each plays its talk, is done and gives its experience; the item is taken.
        int exp = GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_EXP);
        int lv = GameUtil.getShortAt(GameWorld.player.shortSlots, 0);
        openTasks(0);
        Play.press(Play.fire());
        assertEquals("the hand-in talk", 1, world().dialogs.size());
        assertEquals("kill task done", 1, GameWorld.findTask(1).getState());
        // A level-up may leave the experience no higher, so either a rise in experience or a rise
        // in level counts.
        assertTrue("the reward", GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_EXP) > exp
                || GameUtil.getShortAt(GameWorld.player.shortSlots, 0) > lv);
        talkThrough();
        // Asked as a several-item task (table 56's form) for two of the item, one in the bag: it stays open, the item kept.
        Player2 collect = GameWorld.findTask(2);
        collect.values[3] = -1;
        collect.secondaryData.shorts = new short[]{4};
        collect.secondaryData.ints = new int[]{0};
        // Two of item 4 are asked for, with one in the bag. The hand-in must then leave the task
        // at 4 and keep the item.
        collect.secondaryData.bytes = new byte[]{2};
        openTasks(0);
        Play.press(Play.fire());
        assertEquals("not handed in", 4, collect.getState());
        assertNotNull("the item is kept", GameData.getPet(4));
        // Back to item 4 in values[3], so the same hand-in now completes.
        collect.values[3] = 4;
        openTasks(0);
        Play.press(Play.fire());
        talkThrough();
        assertEquals("collect task done", 1, GameWorld.findTask(2).getState());
        assertNull("the item was handed over", GameData.getPet(4));

        // The quest log (the in-game menu's entry runs 2003).
        game().currentScene.input.keyHandler.runCommand(2003, null);
        assertTrue(top() instanceof TaskListPanel);
        assertEquals(2, ((TaskListPanel) top()).tasks.size());
    }

    /** Whether the widget, drawn, puts more than one colour inside the text box's bounds. */
    static boolean shows(Widget w, TextPager box) {
        Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
        Painter p = new Painter();
        p.graphics = image.getGraphics();
        w.draw(p);
        short[] b = box.bounds;
        // bounds holds x, y, width and height. A zero width or height gives no pixels, and one
        // pixel gives false.
        int[] rgb = new int[b[2] * b[3]];
        image.getRGB(rgb, 0, b[2], b[0], b[1], b[2], b[3]);
        for (int i = 1; i < rgb.length; i++) {
            if (rgb[i] != rgb[0]) {
                return true;
            }
        }
        return false;
    }

    /** The first count monsters of type 2001 on the map. */
    static Combatant[] monsters(int count) {
        Combatant[] found = new Combatant[count];
        int n = 0;
        // Stops once count are found. Fewer makes the assertion below fail. Any sprite that is not
        // a Combatant throws here.
        for (int i = 0; i < GameWorld.level.sprites.size() && n < count; i++) {
            Combatant c = (Combatant) GameWorld.level.sprites.elementAt(i);
            if (c.getId() == 2001) {
                found[n++] = c;
            }
        }
        assertEquals("monsters 2001 on map 2", count, n);
        return found;
    }
}

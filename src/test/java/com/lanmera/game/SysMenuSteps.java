package com.lanmera.game;

import static com.lanmera.game.Play.field;
import static com.lanmera.game.Play.game;
import static com.lanmera.game.Play.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Box;
import unnamed.ChoiceMenu;
import unnamed.Combatant;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.IconMenu;
import unnamed.ItemGridMenu;
import unnamed.ItemList;
import unnamed.StatusPanel;
import unnamed.KeyMap;
import unnamed.MenuList;
import unnamed.Painter;
import unnamed.SceneRenderer;
import unnamed.SkillData;
import unnamed.TaskListPanel;
import unnamed.TextPager;
import unnamed.Widget;

/**
 * The in-game menu (left soft key): status, bag, skills, talents, help. Each step starts a new game
 * if none runs and leaves no widget open. Entries: 0 status, 1 bag, 2 tasks, 3 skills, 4 talents,
 * 5 save, 6 load, 7 help, 8 quit.
 */
public final class SysMenuSteps {
    private SysMenuSteps() {
    }

    /** The touch pad's menu button opens the menu, its close box closes it; status shows the hero's stats; right closes it. */
    public static void status() throws Exception {
        inGame();
        Play.tap(655, 45);
        Widget menu = top();
        assertTrue("the menu opens", menu instanceof MenuList);
        Play.tapCloseBox(menu);
        assertEquals("the close box closes the menu, nothing opened", null, top());
        Play.tap(655, 45);
        // The menu's actions are the config table's third entry itself, not a copy.
        assertSame(GameData.configTable[2], field(MenuList.class, top(), "actions"));
        assertEquals(GameData.getText(600), ((String[]) field(MenuList.class, top(), "labels"))[0]);
        Play.press(Play.fire());
        assertTrue(top() instanceof StatusPanel);
        // The panel reads the hero's attack, crit, defence, HP and experience as it draws.
        Painter p = new Painter();
        // A full-screen draw reads every stat, so a bad read throws here.
        p.graphics = Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics();
        top().draw(p);
        // Draw-table commands of five slots, no alignment slot: a text and a sprite (34, red) at the place given.
        Image shot = Image.createImage(100, 50);
        p.graphics = shot.getGraphics();
        SceneRenderer.renderer.drawLabel(p, new short[]{5, 10, 30, 0, 600}, 0, 0, 100, 50, GameData.getText(600));
        SceneRenderer.renderer.drawCommand(p, new short[]{8, 10, 5, 34, 0}, 0, 0, 100, 50);
        int[] pixel = new int[1];
        // The point 12,7 lies inside the sprite command's area, and the mask drops the alpha byte.
        shot.getRGB(pixel, 0, 1, 12, 7, 1, 1);
        assertEquals("the sprite is drawn", 0xa04040, pixel[0] & 0xffffff);
        leave();
    }

    /** With a monster in reach, the open menu stops the world: no move, no hit; closed, the fight goes on. */
    public static void worldStandsStill() throws Exception {
        inGame();
        final Combatant hero = GameWorld.player;
        Combatant m = GameWorld.findById(2001);
        CombatSteps.walkTo(m);
        Play.press(KeyMap.SOFT1);
        assertTrue("the menu opens", top() instanceof MenuList);
        final int hp = GameUtil.getIntAt(hero.intSlots, Combatant.INT_HP);
        int x = m.getCenterX();
        int y = m.getFootY();
        // Sixty frames give a monster in reach time to move and hit, if the world were running.
        Play.frames(60);
        assertEquals("no hit", hp, GameUtil.getIntAt(hero.intSlots, Combatant.INT_HP));
        assertEquals("no move", x, m.getCenterX());
        assertEquals(y, m.getFootY());
        Play.press(KeyMap.SOFT1);
        assertEquals(null, top());
        Play.waitFor("the monster hits again", new Play.Condition() {
            public boolean holds() {
                return GameUtil.getIntAt(hero.intSlots, Combatant.INT_HP) < hp;
            }
        });
    }

    /** The bag lists the hero's items; fire on the HP potion, fire on "use": HP up, one potion less. */
    public static void potion() throws Exception {
        inGame();
        for (int i = 0; i < 3; i++) {
            GameData.addPetCount(1, 0);
        }
        Combatant hero = GameWorld.player;
        int max = GameUtil.getIntAt(hero.intSlots, Combatant.INT_MAX_HP);
        // At half HP the potion's gain is not cut off at the maximum.
        GameUtil.setIntAt(hero.intSlots, Combatant.INT_HP, max / 2);
        int count = GameData.getPet(1).getCount();
        menu(1);
        ItemGridMenu bag = (ItemGridMenu) top();
        assertSame(GameData.slots[0], bag.items);
        // At most ten steps, so a missing potion leads to a failed assert rather than an endless
        // loop.
        for (int i = 0; i < 10 && GameData.getPet(1) != bag.getPayload(); i++) {
            Play.press(KeyMap.rightKey);
        }
        Play.press(Play.fire());
        assertTrue(top() instanceof MenuList);
        Play.press(Play.fire());
        // 100 / 30 is 3 in integer maths, so the gain is max / 3. For example, max 120 gives 60 +
        // 40 = 100.
        assertEquals(max / 2 + max / (100 / 30), GameUtil.getIntAt(hero.intSlots, Combatant.INT_HP));
        assertEquals(count - 1, GameData.getPet(1).getCount());
        // After use the bag stays open.
        assertSame(bag, top());
        leave();
    }

    /** Skill 1's next level: refused short of its gold, then learnt, paying the gold. */
    public static void skill() throws Exception {
        inGame();
        Vector skills = GameWorld.player.skills;
        SkillData s0 = (SkillData) skills.elementAt(0);
        // Table column 57 gives the next level and column 58 that level's gold cost.
        short next = SkillData.lookupShort(s0.getLevel(), (byte) 57);
        int cost = SkillData.lookupShort(next, (byte) 58);
        assertTrue("the next level costs gold", cost > 0);
        // One gold short of the cost.
        GameUtil.gold = cost - 1;
        openSkill(3, 0);
        assertArrayEquals("refused: only a close", new short[]{0}, ids(top()));
        confirm();
        assertSame(s0, skills.elementAt(0));
        assertEquals(cost - 1, GameUtil.gold);
        GameUtil.gold = cost + 5;
        Play.press(Play.fire());
        // With enough gold the dialog offers 2017 before the close.
        assertArrayEquals(new short[]{2017, 0}, ids(top()));
        confirm();
        assertEquals(next, ((SkillData) skills.elementAt(0)).getLevel());
        // The gold was cost + 5 and the cost is paid, which leaves 5.
        assertEquals(5, GameUtil.gold);
        // The third fire closes the result and goes back to the skill picker.
        confirm();
        assertTrue(top() instanceof IconMenu);
        leave();
    }

    /** Skill 3's talent: refused without material 9; the second monster kind drops one (a roll of 90), one level up takes it. */
    public static void talent() throws Exception {
        inGame();
        openSkill(4, 2);
        assertArrayEquals("refused: only a close", new short[]{0}, ids(top()));
        confirm();
        leave();
        // Every nextInt() gives 90, which forces the drop. Only the no-argument form is replaced,
        // and the real generator is put back right after the kill.
        GameUtil.random = new java.util.Random() {
            public int nextInt() {
                return 90;
            }
        };
        CombatSteps.killByFire(GameWorld.findById(2002));
        GameUtil.random = new java.util.Random();
        CombatSteps.pickUp(10009);
        assertEquals("material 9 in the bag", 1, GameData.getPet(9).getCount());
        SkillData s2 = (SkillData) GameWorld.player.skills.elementAt(2);
        short level = s2.shorts[4];
        openSkill(4, 2);
        assertArrayEquals(new short[]{2020, 0}, ids(top()));
        confirm();
        assertEquals(level + 1, s2.shorts[4]);
        // The used-up material is removed from the bag, not left at a count of zero.
        assertEquals("the material is taken", null, GameData.getPet(9));
        confirm();
        leave();
    }

    /** Skill 3's next level keeps the talent level bought for it (it was lost: slip in 2015). */
    public static void upgradeKeepsTalent() throws Exception {
        inGame();
        // The material and the gold are given here, so both purchases work whatever earlier steps
        // spent.
        GameData.addPetCount(9, 0);
        GameUtil.gold = 1000;
        openSkill(4, 2);
        confirm();
        short talent = ((SkillData) GameWorld.player.skills.elementAt(2)).shorts[4];
        assertTrue(talent > 0);
        confirm();
        leave();
        openSkill(3, 2);
        confirm();
        SkillData s2 = (SkillData) GameWorld.player.skills.elementAt(2);
        // The upgrade reached level value 2, and the talent has to survive it.
        assertEquals(2, SkillData.lookupShort(s2.getLevel(), (byte) 1));
        assertEquals(talent, s2.shorts[4]);
        confirm();
        leave();
    }

    /** Help: the help text (configStrings[level value 4]) in a box, closed by the right soft key. */
    public static void help() throws Exception {
        inGame();
        menu(7);
        Vector lines = (Vector) field(TextPager.class, ((Box) top()).textBox, "lines");
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            shown.append(lines.elementAt(i));
        }
        // Control characters such as line breaks are removed from both sides, since the pager
        // splits the text into lines.
        assertEquals(plain(GameData.configStrings[GameData.getConfigValue(4)]), plain(shown.toString()));
        leave();
    }

    /** Tasks on an empty quest log: down keeps the selection on the first row (it went to -1 and crashed). */
    public static void emptyQuestLog() throws Exception {
        inGame();
        menu(2);
        TaskListPanel log = (TaskListPanel) top();
        assertEquals("no task taken", 0, log.taskCount);
        Play.press(KeyMap.downKey);
        // getType is the selected row. It must stay 0 on an empty log.
        assertEquals(0, log.getType());
        leave();
    }

    /** Bag taps: on the header over the first cell nothing opens (it opened that cell's item); on the cell its menu opens. */
    public static void bagTaps() throws Exception {
        inGame();
        GameData.addPetCount(1, 0);
        menu(1);
        ItemGridMenu bag = (ItemGridMenu) top();
        // The middle of the first column. Offset 15 lands on the header, and 36 + marginY / 2
        // lands on the first cell.
        int x = bag.posX + 4 + bag.marginX / 2;
        Play.tap(x, bag.posY + 15);
        assertSame("the header opens nothing", bag, top());
        Play.tap(x, bag.posY + 36 + bag.marginY / 2);
        assertTrue("the cell opens its item's menu", top() instanceof MenuList);
        Play.tapCloseBox(top());
        assertSame(bag, top());
        leave();
    }

    /** A dialog opened again with fewer cells starts on its first: fire runs that cell's id (2006, help), not a stale cell 3 past its ids. */
    public static void dialogReopened() throws Exception {
        inGame();
        ChoiceMenu dialog = new ChoiceMenu();
        dialog.openTextMenu("?", new String[]{"a", "b", "c", "d"}, new short[]{0, 0, 0, 0});
        game().currentScene.input.pushActive(dialog);
        Play.waitFor("the dialog drawn", new Play.Condition() {
            public boolean holds() {
                try {
                    return Boolean.TRUE.equals(field(ChoiceMenu.class, top(), "opened"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        Play.press(KeyMap.rightKey);
        Play.press(KeyMap.downKey);
        // Right then down selects the fourth cell. The reopen below must reset it, since only two
        // ids remain.
        assertEquals("the last of four cells", (byte) 3, field(ChoiceMenu.class, dialog, "selectedCell"));
        dialog.openTextMenu("?", new String[]{"a", "b"}, new short[]{2006, 0});
        Play.press(Play.fire());
        assertTrue("the help box", top() instanceof Box);
        Play.press(KeyMap.SOFT2);
        assertEquals(null, top());
    }

    /** The talents picker on the 128 x 160 layout (8) lays out its staggered slots (the image they are measured by was not loaded). */
    public static void talentsSmallLayout() throws Exception {
        inGame();
        int profile = GameUtil.screenProfile;
        // The game is paused around the profile change, and the finally restores both, so later
        // steps run on the real layout.
        Game.paused = true;
        Thread.sleep(100);
        try {
            GameUtil.screenProfile = 8;
            IconMenu talents = new IconMenu(1);
            talents.init();
            assertTrue(talents.width > 0);
        } finally {
            GameUtil.screenProfile = profile;
            Game.paused = false;
        }
    }

    /** A window list with no items takes keys after its slide-in (a key read the first item of none). */
    public static void emptyItemList() throws Exception {
        ItemList list = new ItemList();
        list.items = new Vector();
        // Inline draw data (type -1) with no frames, at 0, 0, 100 x 100, no soft keys, no overlay.
        list.layoutData = new short[]{-1, 0, 0, 100, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0};
        list.layout();
        Painter p = new Painter();
        p.graphics = Image.createImage(100, 100).getGraphics();
        // Ten draws let the slide-in finish before a key is sent.
        for (int i = 0; i < 10; i++) {
            list.draw(p);
        }
        // True means the list took the key without reading an item.
        assertTrue(list.handleKey(17, 0));
    }

    /** A new game, unless one runs, past its prologue, the hero walked left to the wall (away from the monsters). */
    private static void inGame() throws Exception {
        // A running game is reused, so these steps depend on the order in SysMenuTest.
        if (game().currentScene instanceof GameWorld) {
            return;
        }
        Play.newGame();
        for (int i = 0; i < 12; i++) {
            Play.press(KeyMap.leftKey);
        }
    }

    /** Opens the menu with the left soft key and fires its entry'th entry. */
    private static void menu(int entry) throws Exception {
        Play.press(KeyMap.SOFT1);
        assertTrue("the menu opens", top() instanceof MenuList);
        // Right moves one entry along, so entry n takes n presses.
        for (int i = 0; i < entry; i++) {
            Play.press(KeyMap.rightKey);
        }
        Play.press(Play.fire());
        assertNotNull(top());
    }

    /** Opens the skills (3) or talents (4) entry and fires on the skill at that index. */
    private static void openSkill(int entry, int skill) throws Exception {
        menu(entry);
        assertTrue(top() instanceof IconMenu);
        for (int i = 0; i < skill; i++) {
            Play.press(KeyMap.rightKey);
        }
        Play.press(Play.fire());
    }

    /** The right soft key leaves the entry for the menu, the left closes the menu: nothing is left open. */
    private static void leave() throws Exception {
        Play.press(KeyMap.SOFT2);
        assertTrue("back in the menu", top() instanceof MenuList);
        Play.press(KeyMap.SOFT1);
        assertEquals(null, top());
    }

    /** Fires on the dialog on top once it is drawn: till then it ignores keys (ChoiceMenu.opened). */
    private static void confirm() throws Exception {
        Play.waitFor("the dialog drawn", new Play.Condition() {
            public boolean holds() {
                try {
                    return top() instanceof ChoiceMenu && Boolean.TRUE.equals(field(ChoiceMenu.class, top(), "opened"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        Play.press(Play.fire());
    }

    private static short[] ids(Widget dialog) throws Exception {
        // Read by reflection, since the dialog does not expose it.
        return (short[]) field(ChoiceMenu.class, dialog, "ids");
    }

    private static String plain(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // Drops every character below the space, which covers line breaks and other control
            // codes.
            if (s.charAt(i) >= ' ') {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }
}

package com.lanmera.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import unnamed.ChoiceMenu;
import unnamed.Combatant;
import unnamed.FloatingText;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.KeyMap;
import unnamed.MenuList;
import unnamed.Registry;
import unnamed.SkillData;

/** Fighting the monsters of map 2: a kill and its drop, a skill's cooldown, the hero's death. */
public final class CombatSteps {
    private CombatSteps() {
    }

    public static void kill() throws Exception {
        inGame();
        // Rolls of 50: a drop or gold roll of 0 gives nothing (1 in 101); no flinch, no early crit.
        GameUtil.random = new java.util.Random() {
            public int nextInt() {
                return 50;
            }
        };
        final Combatant hero = GameWorld.player;
        final Combatant a = monster(2001);
        int exp = GameUtil.getIntAt(hero.intSlots, Combatant.INT_EXP);
        int gold = GameUtil.gold;
        walkTo(a);
        waitReady(0);
        Play.press(KeyMap.numberKeys[10]);
        Play.waitFor("the skill hits", new Play.Condition() {
            public boolean holds() {
                // A hit is seen as HP below max HP, so the monster must start this step at full
                // HP.
                return GameUtil.getIntAt(a.intSlots, 0) < GameUtil.getIntAt(a.intSlots, Combatant.INT_MAX_HP);
            }
        });
        assertTrue("a damage number shows", !a.effects.isEmpty());
        killByFire(a);
        assertEquals("the kill's experience", exp + 12, GameUtil.getIntAt(hero.intSlots, Combatant.INT_EXP));
        assertEquals("the kill's gold", gold + 10, GameUtil.gold);
        pickUp(10001);
        assertNotNull("picked up into the HP quick slot", GameData.equippedPets[0]);
        // Key 1 drinks it.
        GameUtil.setIntAt(hero.intSlots, 0, 10);
        Play.press(KeyMap.numberKeys[1]);
        assertTrue("the potion heals", GameUtil.getIntAt(hero.intSlots, 0) > 10);
        assertNull("the only potion is used up", GameData.equippedPets[0]);
        // The second kind's 20 more make 32 of the 30 that level 2 needs: 2 carry over.
        killByFire(monster(2002));
        assertEquals("level 2", 2, GameUtil.getShortAt(hero.shortSlots, Combatant.SHORT_LEVEL));
        assertEquals(2, GameUtil.getIntAt(hero.intSlots, Combatant.INT_EXP));
        assertEquals("level 2's max HP", 130, GameUtil.getIntAt(hero.intSlots, Combatant.INT_MAX_HP));
    }

    public static void cooldown() throws Exception {
        inGame();
        // A monster's path from the middle of map 2's rock block (cells 14-16 x 4-6): none, and the search ends.
        final Object[] path = {"searching"};
        Thread search = new Thread() {
            public void run() {
                // findPath is synchronized, so any other findPath on the same finder waits while
                // this one runs.
                path[0] = GameWorld.level.pathFinder.findPath((byte) 15, (byte) 5, (byte) 5, (byte) 12);
            }
        };
        // A daemon thread cannot keep the JVM alive if the search never returns.
        search.setDaemon(true);
        search.start();
        search.join(5000);
        assertNull("walled in: no path", path[0]);
        final SkillData skill = waitReady(0);
        Play.press(KeyMap.numberKeys[10]);
        assertTrue("cast: the cooldown restarts", skill.ints[0] > skill.ints[1] - 10);
        Play.frames(15);
        // left is read after 15 frames, and a refused press must not raise the countdown above it.
        int left = skill.ints[0];
        Play.press(KeyMap.numberKeys[10]);
        assertTrue("refused while cooling down", skill.ints[0] <= left && skill.ints[0] > 0);
        assertTrue("no skill action", GameWorld.player.avatar.getAction() != 10);
        waitReady(0);
        Play.press(KeyMap.numberKeys[10]);
        assertTrue("cast again once cooled down", skill.ints[0] > skill.ints[1] - 10);
    }

    public static void death() throws Exception {
        inGame();
        final Combatant hero = GameWorld.player;
        // Monsters hit for a few points: the hero starts the fight nearly dead.
        GameUtil.setIntAt(hero.intSlots, 0, 5);
        walkTo(monster(2001));
        Play.waitFor("the death menu", new Play.Condition() {
            public boolean holds() {
                return Play.top() instanceof MenuList && !hero.isAlive();
            }
        });
        Play.press(Play.fire());
        Play.waitFor("revive in the town?", new Play.Condition() {
            public boolean holds() {
                return Play.top() instanceof ChoiceMenu;
            }
        });
        Play.frames(3);
        Play.press(Play.fire());
        Play.waitFor("the town", new Play.Condition() {
            public boolean holds() {
                // Waiting for loading to end and for the hero to rejoin the sprites, not only for
                // mapId, means the town is fully set up before the asserts.
                return GameWorld.level.mapId == 1 && !Game.loading && GameWorld.level.sprites.contains(hero);
            }
        });
        assertTrue(hero.isAlive());
        assertEquals(GameUtil.getIntAt(hero.intSlots, Combatant.INT_MAX_HP), GameUtil.getIntAt(hero.intSlots, 0));
        assertNull("no menu left", Play.top());
    }

    /** A hit on a monster (event 3) fires the rows of its job's effect table (ai.dat) whose rule holds. */
    public static void hitEffects() throws Exception {
        inGame();
        Combatant m = monster(2002);
        int job = GameUtil.getByteAt(m.byteSlots, Combatant.BYTE_JOB);
        // Rows: [event kind, value, rule 1 (a roll), -, chance 100, -, -, then (part, value) pairs].
        short[][] table = {
            {10, 10, 1, 0, 100, 0, 0, 2, 1},   // a hit above 10% of max HP
            {6, 50, 1, 0, 100, 0, 0, 3, 1},    // rage below 50% of max rage
            {2, 0, 1, 0, 100, 0, 0, 1, 1},     // any hit; its only part is of type 1
        };
        java.util.Vector saved = (java.util.Vector) Registry.effectTables.clone();
        try {
            // Jobs count from 1: the table goes at job - 1, and the vector is padded with empty
            // tables if it is shorter.
            while (Registry.effectTables.size() < job) {
                Registry.effectTables.addElement(new short[0][]);
            }
            Registry.effectTables.setElementAt(table, job - 1);
            // Counting from the current size checks only the parts this hit adds.
            int before = m.hitList == null ? 0 : m.hitList.size();
            GameUtil.setIntAt(m.intSlots, Combatant.INT_RAGE, GameUtil.getIntAt(m.intSlots, Combatant.INT_MAX_RAGE) * 8 / 10);
            FloatingText.triggerEffects(m, (byte) 3, GameUtil.getIntAt(m.intSlots, Combatant.INT_MAX_HP) / 5);
            StringBuffer parts = new StringBuffer();
            for (int i = before; m.hitList != null && i < m.hitList.size(); i++) {
                parts.append(((int[]) m.hitList.elementAt(i))[0]).append(' ');
            }
            assertEquals("a hit of a fifth of max HP fires the 10% row; rage at 80% does not fire the 50% row;"
                    + " the lone type-1 part is taken", "2 1 ", parts.toString());
        } finally {
            // The shared vector is refilled in place because the field is final.
            Registry.effectTables.removeAllElements();
            for (int i = 0; i < saved.size(); i++) {
                Registry.effectTables.addElement(saved.elementAt(i));
            }
        }
    }

    /**
     * An existing game is reused, so steps see each other's state.
     */
    private static void inGame() throws Exception {
        if (GameWorld.player == null) {
            Play.newGame();
        }
    }

    private static Combatant monster(int id) {
        Combatant m = GameWorld.findById(id);
        assertNotNull("monster " + id + " on map 2", m);
        return m;
    }

    /** Walks the hero over the item of that id (item + 10000) lying on the ground, which picks it up. */
    static void pickUp(int id) throws InterruptedException {
        Combatant hero = GameWorld.player;
        Combatant drop = GameWorld.findById(id);
        assertNotNull("item " + (id - 10000) + " lies on the ground", drop);
        for (int i = 0; i < 40 && GameWorld.level.sprites.contains(drop); i++) {
            int dx = drop.getCenterX() - hero.getCenterX();
            // Moves sideways until within 8 pixels, then up or down, for at most 40 presses.
            Play.press(Math.abs(dx) > 8 ? (dx < 0 ? KeyMap.leftKey : KeyMap.rightKey)
                    : hero.getFootY() < drop.getY() + 4 ? KeyMap.downKey : KeyMap.upKey);
        }
    }

    /** Walks the hero (the monster comes too) until the monster is in reach of its attack. */
    static void walkTo(Combatant m) throws InterruptedException {
        Combatant hero = GameWorld.player;
        int r = GameUtil.getShortAt(hero.shortSlots, Combatant.SHORT_ATTACK_RANGE);
        for (int i = 0; i < 80 && !hero.inRange(m, 0, -r, r, 2 * r); i++) {
            int dx = m.getCenterX() - hero.getCenterX();
            int dy = m.getFootY() - hero.getFootY();
            // Closes the vertical gap first while it exceeds half the range, for at most 80
            // presses.
            Play.press(Math.abs(dy) > r / 2 ? (dy < 0 ? KeyMap.upKey : KeyMap.downKey) : dx < 0 ? KeyMap.leftKey : KeyMap.rightKey);
        }
    }

    /** Attacks until the monster lies dead (its death animation over: loot and experience given). */
    static void killByFire(Combatant m) throws InterruptedException {
        for (int i = 0; i < 80 && m.isAlive(); i++) {
            walkTo(m);
            // Each attack follows a walkTo, because the monster may have moved out of reach.
            Play.press(Play.fire());
        }
        Play.waitDead(m);
    }

    private static SkillData waitReady(int slot) throws InterruptedException {
        final SkillData skill = (SkillData) GameWorld.player.skills.elementAt(slot);
        Play.waitFor("skill " + slot + " ready", new Play.Condition() {
            public boolean holds() {
                return skill.ints[0] <= 0;
            }
        });
        return skill;
    }
}

/*
 * Holds one game actor's state and runs its combat, buffs, loot, movement and drawing. All numeric
 * state sits in parallel byte, short, int, long and String slot arrays indexed by the static
 * constants, and the stats DataBlock shares the same arrays. Attack animation frames reach
 * onAnimFrame and triggerAttackEffect, then performAttack, which hit-tests targets; calcDamage
 * rolls the damage and takeDamage applies it, updating threat and handling death, loot and
 * experience. addBuff stores BuffData entries, and refreshBuffs rebuilds attack, defence, crit and
 * speed from the base values kept by saveBaseStats. Each draw call advances buff timers, traps and
 * the crit flash, and an avatar from createAvatar must exist before most methods run.
 */
package unnamed;

import java.util.Vector;

import com.lanmera.game.BaseScreen;
import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

public final class Combatant
{
    /**
     * Index of the current row of GameData.critFlashPositions drawn by drawCritFlash; it goes back
     * to 0 when the flash sequence ends.
     */
    private int flashFrame = 0;
    /**
     * Divisor that turns defence into a percentage reduction in calcDamage: defence * 100 / 5000,
     * so defence 2500 removes half of the rolled attack.
     */
    private static int DEFENCE_SCALE = 5000;
    /**
     * Unbuffed values that refreshBuffs starts from: [0] min attack, [1] max attack, [2] defence.
     * saveBaseStats fills it and applyBaseStats writes it back into intSlots.
     */
    public int[] baseIntStats = new int[3];
    public short[] baseShortStats = new short[4];
    /**
     * Unbuffed byte stats: [0] crit, [1] hurt chance, [2] knockback chance, [3] speed, [4]
     * alternate speed, [5] the value copied to BYTE_SLOT_50.
     */
    public byte[] baseByteStats = new byte[6];
    /**
     * The INT_ constants index intSlots, which holds INT_COUNT (29) entries. INT_SLOT_10 and
     * INT_TEAM both name index 10.
     */
    public static byte INT_HP = 0;
    public static byte INT_RAGE = 1;
    private static byte INT_ATTACK_MIN = 2;
    public static byte INT_ATTACK_MAX = 3;
    public static byte INT_DEFENCE = 4;
    public static byte INT_MAX_HP = 5;
    public static byte INT_MAX_RAGE = 6;
    public static byte INT_DAMAGE_TAKEN = 7;
    public static byte INT_ID = 9;
    public static byte INT_SLOT_10 = 10;
    public static byte INT_EXP = 14;
    public static byte INT_X = 22;
    public static byte INT_Y = 23;
    public static byte INT_SPAWN_X = 24;
    public static byte INT_SPAWN_Y = 25;
    public static byte INT_SLOT_26 = 26;
    /**
     * Same index as INT_SLOT_10, so writes through either name change the same int.
     */
    public static final byte INT_TEAM = 10;
    /**
     * The SHORT_ constants index shortSlots, which holds SHORT_COUNT (51) entries, so every index
     * here must stay below 51.
     */
    public static byte SHORT_LEVEL = 0;
    public static byte SHORT_ANIM_ID = 2;
    private static byte SHORT_MISSILE = 15;
    private static byte SHORT_SHADOW = 16;
    private static byte SHORT_PLOT = 17;
    public static byte SHORT_SKILL_DATA = 19;
    private static byte SHORT_DROP_SET = 22;
    public static byte SHORT_CURRENT_SKILL = 24;
    public static byte SHORT_SLOT_25 = 25;
    public static byte SHORT_SLOT_26 = 26;
    public static byte SHORT_SLOT_28 = 28;
    public static byte SHORT_SLOT_31 = 31;
    public static byte SHORT_SLOT_35 = 35;
    private static byte SHORT_ALERT_RANGE = 37;
    public static byte SHORT_ATTACK_RANGE = 38;
    private static byte SHORT_INPUT_TICK = 40;
    public static byte SHORT_SLOT_41 = 41;
    public static byte SHORT_SLOT_42 = 42;
    public static byte SHORT_SLOT_43 = 43;
    public static byte SHORT_RESPAWN_TIME = 44;
    public static byte SHORT_RESPAWN_TIMER = 45;
    private static byte SHORT_QUEST_DROP = 46;
    private static byte SHORT_GOLD_DROP = 48;
    public static byte SHORT_SLOT_50 = 50;
    /**
     * SHORT_ID, TALK_SLOT, IDX_MAP_ID, TEXT_ID_INDEX and ICON_ID_INDEX reuse the indexes of
     * SHORT_SLOT_28, 31, 41, 42 and 43, so each pair reads the same short.
     */
    public static final byte SHORT_ID = 28;
    public static final byte TALK_SLOT = 31;
    public static final byte IDX_MAP_ID = 41;
    public static final byte TEXT_ID_INDEX = 42;
    public static final byte ICON_ID_INDEX = 43;
    /**
     * The BYTE_ constants index byteSlots, which holds BYTE_COUNT (64) entries. Many are flags
     * read through GameUtil.isFlagSet and written with setBoolAt.
     */
    public static byte BYTE_CRIT = 0;
    public static byte BYTE_HURT_CHANCE = 1;
    private static byte BYTE_KNOCKBACK_CHANCE = 2;
    private static byte BYTE_CRIT_BONUS = 4;
    public static byte BYTE_KIND = 5;
    public static byte BYTE_JOB = 6;
    public static byte BYTE_CAMP = 7;
    public static byte BYTE_DEATH_STATE = 9;
    public static byte BYTE_TIER = 13;
    public static byte BYTE_SHOW_HP_BAR = 14;
    public static byte BYTE_TARGET_STATE = 15;
    private static byte BYTE_SLOT_20 = 20;
    public static byte BYTE_ACTIVE = 29;
    private static byte BYTE_CAN_MOVE = 34;
    public static byte BYTE_IMMOBILE = 35;
    private static byte BYTE_CRIT_TAKEN = 38;
    private static byte BYTE_ATTACK_SET = 40;
    private static byte BYTE_COMBO_LOCK = 45;
    private static byte BYTE_KNOCKBACK_SET = 46;
    public static byte BYTE_SLOT_47 = 47;
    private static byte BYTE_SPEED = 48;
    private static byte BYTE_ALT_SPEED = 49;
    private static byte BYTE_SLOT_50 = 50;
    public static byte BYTE_SLOT_52 = 52;
    public static byte BYTE_SLOT_53 = 53;
    public static byte BYTE_SLOT_54 = 54;
    public static byte BYTE_AUTO_ATTACK = 55;
    public static byte BYTE_SLOT_56 = 56;
    public static byte BYTE_SLOT_57 = 57;
    public static byte BYTE_MARK_STATE = 58;
    public static byte BYTE_MARK_PRIMARY = 59;
    public static byte BYTE_MARK_SECONDARY = 60;
    public static byte BYTE_SLOT_61 = 61;
    public static byte BYTE_UNTARGETABLE = 62;
    public static byte EXTRA_SLOT_0 = 0;
    /**
     * Array sizes for the slot arrays below; any new slot constant must stay under the matching
     * count or the GameUtil accessors go out of range.
     */
    private static byte BYTE_COUNT = 64;
    private static byte SHORT_COUNT = 51;
    private static byte INT_COUNT = 29;
    private static byte STRING_COUNT = 1;
    private static byte LONG_COUNT = 1;
    /**
     * These arrays are handed to stats by reference in the constructor, so writes through either
     * the slot fields or the DataBlock are seen by both until syncFromStats re-points them.
     */
    public byte[] byteSlots = new byte[BYTE_COUNT];
    public short[] shortSlots = new short[SHORT_COUNT];
    public int[] intSlots = new int[INT_COUNT];
    private String[] stringSlots = new String[STRING_COUNT];
    public long[] longSlots = new long[LONG_COUNT];
    public DataBlock stats = new DataBlock();
    /**
     * SkillData entries that findSkill searches by getLevel(); it may stay null, and findSkill
     * then returns null.
     */
    public Vector skills = null;
    /**
     * Effect actors not tied to a buff. spawnBuffAvatars creates the list lazily and skips
     * duplicates by effect id, onAnimEnd removes an actor when its animation ends, and update and
     * drawEffects process the rest.
     */
    public Vector summons = null;
    /**
     * Sprite missiles added by launchProjectile. Each draw call moves, hit-tests and expires them
     * in updateTraps and then draws them.
     */
    public Vector traps = new Vector();
    /**
     * BuffData list created lazily by addBuff. Code that changes it locks on the list itself, and
     * refreshBuffs recomputes the derived stats from it.
     */
    public Vector buffs = null;
    /**
     * FloatingText damage numbers added by takeDamage and drawn by drawFloatingTexts, which
     * removes each one once its finished field is 1.
     */
    public Vector effects = new Vector();
    /**
     * int[] hit records built by flushActions through addHit; performAttack compares its size
     * before and after a call to decide whether to deal damage.
     */
    public Vector hitList = null;
    /**
     * Pending int[] actions queued by addAction and consumed and cleared by flushActions.
     */
    public Vector actionList = null;
    /**
     * Entries of {attacker id, threat} kept by updateThreat; mode 0 decays them and drops entries
     * at zero.
     */
    public Vector threatList = new Vector();
    /**
     * Tile path produced by findPath; it is the same Vector object the map's path finder filled.
     */
    public Vector walkPath = null;
    public Combatant owner = null;
    /**
     * The combatant currently holding the most threat, as chosen by updateThreat; clearTarget
     * resets it.
     */
    public Combatant threatTarget = null;
    public MapArea mapTile = null;
    public short[][] firedThresholds = new short[2][0];
    /**
     * Combo state: [0] stage now playing, [1] stage queued by the next attack press (-1 for none),
     * [2] the stage limit. A queued stage must stay below [2] (4), so attack actions run from 2 up
     * to 5.
     */
    private byte[] comboStages;
    /**
     * Drawable actor for this combatant, built by createAvatar. Many methods call it without a
     * null check, so it must exist before combat or movement runs.
     */
    public ActorBase avatar;
    /**
     * Sprite shadow built only for negative shadow ids other than -1; drawShadow prefers it over
     * the table-based shadow image.
     */
    private ActorBase shadowSprite;
    public boolean showShadow;
    /**
     * Set when a player hit lands a critical on a non-player target. It drives drawCritFlash and
     * makes the pending hit sound play effect 15.
     */
    private boolean critEffect;
    /**
     * Makes drawCritFlash fill the screen white on the first flash frame only; it is cleared right
     * after that fill.
     */
    private boolean critWhiteFlash;
    /**
     * State block assigned to avatar.state when draw or revive has to build the avatar lazily.
     */
    public DataBlock spawnInfo;
    /**
     * Set by performAttack when the player's attack row holds a code 11..15 and a target was in
     * range. The second loop of the same call plays the sound and clears it, so each hit row plays
     * at most one sound.
     */
    private boolean hitSoundPending;

    /**
     * Points the stats DataBlock at this object's slot arrays so both views share storage;
     * comboStages starts with stage 0, nothing queued and limit 4.
     */
    public Combatant()
    {
        comboStages = new byte[]{0, -1, 4};
        avatar = null;
        shadowSprite = null;
        showShadow = true;
        critEffect = false;
        critWhiteFlash = false;
        spawnInfo = null;
        hitSoundPending = false;
        stats.bytes = byteSlots;
        stats.ints = intSlots;
        stats.shorts = shortSlots;
        stats.longs = longSlots;
        stats.strings = stringSlots;
    }

    /**
     * Reverse of the constructor binding: after the DataBlock's arrays have been replaced, this
     * re-points the slot fields at them so the getters and setters read the new data.
     */
    public final void syncFromStats()
    {
        byteSlots = stats.bytes;
        intSlots = stats.ints;
        shortSlots = stats.shorts;
        longSlots = stats.longs;
        stringSlots = stats.strings;
    }

    /**
     * Row 31 starting with -1 selects a sprite animation, and anything else a frame animation. A
     * negative shadow id other than -1 gives a shadow sprite built from its absolute value.
     */
    public final void createAvatar()
    {
        short animId;
        if(GameData.getRow(animId = GameUtil.getShortAt(shortSlots, SHORT_ANIM_ID), 31)[0] == -1)
            avatar = new AnimSprite((LevelData)GameData.loadAnimation(animId));
        else
            avatar = new FrameAnimation((MapData)GameData.loadAnimation(animId));
        // Same argument spawnAvatar passes for actors that are not attached to a buff.
        avatar.handleEvent(this, (short)1);
        GameUtil.setBoolAt(byteSlots, BYTE_ACTIVE, true);
        GameUtil.setShortAt(shortSlots, SHORT_SLOT_35, (short)-1);
        short shadowId;
        // Non-negative shadow ids are drawn from data table 46 by drawShadow; -1 gives no sprite
        // shadow.
        if((shadowId = GameUtil.getShortAt(shortSlots, SHORT_SHADOW)) < 0 && shadowId != -1)
        {
            shadowSprite = new AnimSprite((LevelData)GameData.loadAnimation(GameUtil.absValue(shadowId)));
            shadowSprite.handleEvent(this, (short)-1);
        }
    }

    /**
     * The level stats must be loaded first, because HP and rage are then filled to the INT_MAX_HP
     * and INT_MAX_RAGE values that load writes.
     */
    public final void resetStats()
    {
        GameData.loadLevelStats(this);
        GameUtil.setIntAt(intSlots, INT_HP, GameUtil.getIntAt(intSlots, INT_MAX_HP));
        GameUtil.setIntAt(intSlots, INT_RAGE, GameUtil.getIntAt(intSlots, INT_MAX_RAGE));
    }

    /**
     * Returns true for inactive actors, anything with a non-zero death state, the untargetable
     * flag at 1, job 10, or kinds 2, 5, 6, 10, 11 and 13, which is the same filter performAttack
     * uses apart from its camp check. The parameter is not read.
     */
    public final boolean isUntargetable(boolean flag)
    {
        if(!GameUtil.isFlagSet(byteSlots, BYTE_ACTIVE))
            return true;
        if(GameUtil.getByteAt(byteSlots, BYTE_DEATH_STATE) != 0)
            return true;
        if(GameUtil.getByteAt(byteSlots, BYTE_UNTARGETABLE) == 1)
            return true;
        if(GameUtil.getByteAt(byteSlots, BYTE_JOB) == 10)
            return true;
        if(GameUtil.getByteAt(byteSlots, BYTE_KIND) != 2 && GameUtil.getByteAt(byteSlots, BYTE_KIND) != 6 && GameUtil.getByteAt(byteSlots, BYTE_KIND) != 10 && GameUtil.getByteAt(byteSlots, BYTE_KIND) != 11 && GameUtil.getByteAt(byteSlots, BYTE_KIND) != 5 && GameUtil.getByteAt(byteSlots, BYTE_KIND) != 13)
            return false;
        return true;
    }

    /**
     * Returns false only when the buff list has never been created. Otherwise it returns true,
     * after emptying the list and letting refreshBuffs restore base stats if it had entries.
     */
    public final boolean clearBuffs()
    {
        if(buffs != null)
        {
            synchronized(buffs)
            {
                // Checked again inside the lock because another thread may have emptied the list
                // after the outer test.
                if(buffs == null || buffs.isEmpty())
                    return true;
                buffs.removeAllElements();
                refreshBuffs();
                return true;
            }
        }
        return false;
    }

    /**
     * Buffs are keyed by type and level packed into shorts[0] as (type << 8) + level. When the
     * list exists, two passes decide whether the new buff replaces an old one. A same-type buff is
     * only added if something was removed, but a buff of a new type is always added.
     */
    public final void addBuff(int type, int level, Combatant target, Combatant source)
    {
        if(buffs != null)
        {
            boolean replaced = false;
            boolean sameType = false;
            for(int k = buffs.size() - 1; k >= 0; k--)
            {
                BuffData buff;
                // Unpacks the key: shorts[0] = 0x0305 gives type 3 and level 5.
                int existingType = GameUtil.getShortAt((buff = (BuffData)buffs.elementAt(k)).shorts, 0) >> 8;
                int existingLevel = GameUtil.getShortAt(buff.shorts, 0) & 0xff;
                if(type == existingType)
                {
                    sameType = true;
                    // Same type with an equal column-3 value: the old buff is removed only if its
                    // level is not higher. Example: old level 5, new level 2 leaves the old buff
                    // and stops the search.
                    if(BuffData.lookup3(existingType, existingLevel, 3) == BuffData.lookup3(type, level, 3))
                    {
                        if(existingLevel <= level)
                        {
                            buffs.removeElementAt(k);
                            replaced = true;
                        }
                        break;
                    }
                }
            }
            // Second pass: a buff of a different type whose column-4 value matches the new one's
            // is removed, so two buffs sharing that value never stack.
            if(!replaced)
            {
                for(int k = buffs.size() - 1; k >= 0; k--)
                {
                    BuffData buff;
                    int existingType = GameUtil.getShortAt((buff = (BuffData)buffs.elementAt(k)).shorts, 0) >> 8;
                    int existingLevel = GameUtil.getShortAt(buff.shorts, 0) & 0xff;
                    if(type != existingType && BuffData.lookup3(existingType, existingLevel, 4) == BuffData.lookup3(type, level, 4))
                    {
                        buffs.removeElementAt(k);
                        replaced = true;
                        break;
                    }
                }
            }
            // A same-type buff that replaced nothing is dropped here, so a weaker repeat leaves
            // the stronger buff in place.
            if(!replaced && sameType)
                return;
        }
        System.out.println("\u589E\u52A0\u65B0BUFF");
        BuffData buff;
        (buff = new BuffData()).source = source;
        GameUtil.setShortAt(buff.shorts, 0, (short)((type << 8) + level));
        int duration = BuffData.lookup3(type, level, 2);
        System.out.println(new StringBuffer("\u6301\u7EED\u65F6\u95F4\uFF1A").append(duration).toString());
        // Duration -2 means permanent. It is kept as is, and updateBuffs neither counts it down
        // nor removes it. Other values are scaled by 1000 / Game.frameInterval. For example, 5 with
        // frameInterval 100 gives 50 update ticks.
        if(duration != -2)
            duration = duration * 1000 / Game.frameInterval;
        short morphId;
        // A buff with a morph animation saves the current animation id in shorts[4] so expiry or
        // death can restore it. -1 in shorts[4] means there is nothing to restore.
        if((morphId = BuffData.lookup3(type, level, 30)) != -1)
        {
            short oldAnim = GameUtil.getShortAt(shortSlots, SHORT_ANIM_ID);
            GameUtil.setShortAt(shortSlots, SHORT_ANIM_ID, morphId);
            GameUtil.setShortAt(buff.shorts, 4, oldAnim);
            // Facing is saved before createAvatar replaces the avatar and restored afterwards; the
            // avatar must already exist here.
            byte direction = avatar.getDirection();
            createAvatar();
            avatar.setDirection(direction);
        } else
        {
            GameUtil.setShortAt(buff.shorts, 4, (short)-1);
        }
        GameUtil.setIntAt(buff.ints, 0, duration);
        short hpInterval;
        // An HP interval of 0 applies the HP effect once, right away. Otherwise shorts[2] holds a
        // countdown in update ticks that updateBuffs decrements.
        if((hpInterval = BuffData.lookup3(type, level, 25)) == 0)
            applyBuffHp(buff);
        else
            GameUtil.setShortAt(buff.shorts, 2, (short)(hpInterval * 1000 / Game.frameInterval));
        short damageInterval = BuffData.lookup3(type, level, 24);
        short fixedDamage = BuffData.lookup3(type, level, 10);
        short damagePercent = BuffData.lookup3(type, level, 11);
        // Column 27 equal to 1 knocks the target into action 7. It gets facing 1 when it stands to
        // the right of the source and 0 otherwise, the same rule performAttack uses for knockback.
        if(BuffData.lookup3(type, level, 27) == 1)
        {
            byte kind;
            // Kinds 10 and 11, job or camp 10, and inactive targets are never knocked back.
            if((kind = GameUtil.getByteAt(target.byteSlots, BYTE_KIND)) != 10 && kind != 11 && GameUtil.getByteAt(target.byteSlots, BYTE_JOB) != 10 && GameUtil.getByteAt(target.byteSlots, BYTE_CAMP) != 10 && GameUtil.isFlagSet(target.byteSlots, BYTE_ACTIVE))
            {
                if(target.getX() > source.getX())
                    GameUtil.setByteAt(target.avatar.flags, 7, (byte)1);
                else
                    GameUtil.setByteAt(target.avatar.flags, 7, (byte)0);
                target.avatar.onAction((byte)7);
            }
        }
        // A fixed amount is used only when the percentage column is zero. Otherwise the per-tick
        // damage is rolled once here from the source's attack range and stays fixed for the buff's
        // life.
        if(fixedDamage != 0 && damagePercent == 0)
        {
            GameUtil.setShortAt(buff.shorts, 3, fixedDamage);
        } else
        {
            int maxAttack = GameUtil.getIntAt(source.intSlots, INT_ATTACK_MAX);
            int minAttack = GameUtil.getIntAt(source.intSlots, INT_ATTACK_MIN);
            // When the source's min and max attack are equal, there is nothing to roll (no % 0):
            // the damage is that percentage of the attack. Worked example: min 10, max 20, roll 4
            // and percent 50 give (10+4)*50/100 = 7 damage per tick.
            if(maxAttack - minAttack == 0)
                GameUtil.setShortAt(buff.shorts, 3, (short)(minAttack * damagePercent / 100));
            else
                GameUtil.setShortAt(buff.shorts, 3, (short)((minAttack + GameUtil.absValue(GameUtil.random.nextInt() % (maxAttack - minAttack))) * damagePercent / 100));
        }
        // A damage interval of 0 hits once immediately. Otherwise shorts[1] counts down in update
        // ticks.
        if(damageInterval == 0)
            applyBuffDamage(buff);
        else
            GameUtil.setShortAt(buff.shorts, 1, (short)(damageInterval * 1000 / Game.frameInterval));
        short effectId;
        // Column 6 names a visual effect, with a negative id meaning its absolute value. The
        // effect actors go into buff.list, which is created first because spawnBuffAvatars
        // requires it when given a buff.
        if((effectId = BuffData.lookup3(type, level, 6)) != 0)
        {
            if(effectId > 0)
            {
                if(buff.list == null)
                    buff.list = new Vector();
                spawnBuffAvatars(0, 0, 0, effectId, buff);
            } else
            if(effectId < 0)
            {
                if(buff.list == null)
                    buff.list = new Vector();
                spawnBuffAvatars(0, 0, 0, (short)GameUtil.absValue(effectId), buff);
            }
        }
        // The list is created lazily and the buff is added under the lock, then refreshBuffs folds
        // it into attack, defence, crit, speed and the other derived stats.
        if(buffs == null)
            buffs = new Vector();
        synchronized(buffs)
        {
            buffs.addElement(buff);
            refreshBuffs();
        }
    }

    /**
     * Runs three loot stages for the given target: quest items from data table 44, normal items
     * from table 45 and gold from table 47. Each stage picks its row by the target's set id minus
     * one and is skipped when that id is 0 or less. Rows are pairs of (item or amount, chance).
     * The boolean parameters are not read.
     */
    private void dropLoot(boolean flag, boolean flag1, boolean flag2, Combatant target)
    {
        short questTable[][] = GameData.getDataTable(44);
        short questSet;
        if((questSet = GameUtil.getShortAt(target.shortSlots, SHORT_QUEST_DROP)) > 0)
        {
            short entries[];
            // Chances are the odd positions of the row: {7, 30, -1, 100} gives item 7 at 30 and an
            // empty pair at 100.
            short chances[] = new short[(entries = questTable[questSet - 1]).length / 2];
            for(int i = 0; i < entries.length / 2; i++)
            {
                chances[i] = entries[(i << 1) + 1];
                System.out.println(new StringBuffer("i = ").append(i).append(",value = ").append(chances[i]).toString());
            }
            // The quest stage tests each pair on its own against one roll (roll < chance), so with
            // roll 20 and chances {30, 100} every pair with a real item qualifies.
            int roll = GameUtil.randomInt(101, false);
            System.out.println(new StringBuffer("\u4EFB\u52A1\u968F\u5373\u6570\uFF1A").append(roll).toString());
            questLoop:
            for(int i = 0; i < chances.length; i++)
            {
                // The item of pair i is entries[i * 2]; -1 there means no item.
                if(roll < chances[i] && entries[i * 2] != -1)
                {
                    // Only tasks whose attributes[4] is 3 and attributes[3] is 0 can receive a
                    // drop. A negative values[3] means the task needs several items, listed in
                    // secondaryData.shorts with remaining counts in secondaryData.ints.
                    for(int j = 0; j < GameData.tasks.size(); j++)
                    {
                        Player2 quest = (Player2)GameData.tasks.elementAt(j);
                        System.out.println(new StringBuffer("j = ").append(j).append(",\u72B6\u6001:").append(quest.getState()).append(",\u4EFB\u52A1id = ").append(quest.getId()).toString());
                        if(GameUtil.getByteAt(quest.attributes, 4) == 3 && GameUtil.getByteAt(quest.attributes, 3) == 0)
                        {
                            System.out.println(new StringBuffer("\u9700\u8981\u5F97\u5230\u7684\u4EFB\u52A1\u7269\u54C1id\uFF1A").append(GameUtil.getShortAt(quest.values, 3)).toString());
                            if(GameUtil.getShortAt(quest.values, 3) < 0)
                            {
                                for(int n = 0; n < quest.secondaryData.shorts.length; n++)
                                {
                                    if(quest.secondaryData.shorts[n] == entries[i * 2] && quest.secondaryData.ints[n] > 0)
                                    {
                                        System.out.println(new StringBuffer("\u591A\u4E2A\u4EFB\u52A1\u7269\u54C1,\u6389\u843D\u4EFB\u52A1\u7269\u54C1+").append(entries[i * 2]).toString());
                                        GameWorld.onGameEvent((byte)3, entries[i * 2]);
                                        ItemData item = GameData.newPetFromTable(entries[i * 2]);
                                        if(GameData.slots == null)
                                            (GameData.slots = new Vector[4])[0] = new Vector();
                                        if(GameData.slots[0] == null)
                                            GameData.slots[0] = new Vector();
                                        short textId = GameUtil.getShortAt(item.ids, 11);
                                        // An item the player already owns is stacked when flags[2]
                                        // is 1, otherwise added as a separate entry; a first copy
                                        // starts with a count of 1.
                                        if(GameData.hasPet(GameUtil.getIntAt(item.counts, 0)))
                                        {
                                            if(GameUtil.getByteAt(item.flags, 2) == 1)
                                            {
                                                ItemData owned;
                                                if(GameUtil.getIntAt((owned = GameData.getPet(GameUtil.getIntAt(item.counts, 0))).counts, 1) >= 99)
                                                {
                                                    System.out.println("\u7269\u54C1\u8FC7\u591A");
                                                    // A full stack of 99 stops the whole quest stage,
                                                    // but the normal and gold stages below still run.
                                                    break questLoop;
                                                }
                                                GameUtil.setIntAt(owned.counts, 1, GameUtil.getIntAt(owned.counts, 1) + 1);
                                            } else
                                            {
                                                GameData.slots[0].addElement(item);
                                            }
                                        } else
                                        {
                                            GameUtil.setIntAt(item.counts, 1, 1);
                                            GameData.slots[0].addElement(item);
                                        }
                                        addFloatingText(textId);
                                    }
                                }
                                // Multi-item tasks have been handled above, so the single-item
                                // check below is skipped for them.
                                continue;
                            }
                            // Single-item task: drops only when the pair's item equals the one in
                            // values[3] and values[2] is still positive.
                            if(GameUtil.getShortAt(quest.values, 3) == entries[i * 2] && GameUtil.getShortAt(quest.values, 2) > 0)
                            {
                                System.out.println(new StringBuffer("\u6389\u843D\u4EFB\u52A1\u7269\u54C1+").append(entries[i * 2]).toString());
                                GameWorld.onGameEvent((byte)3, entries[i * 2]);
                                ItemData item = GameData.newPetFromTable(entries[i * 2]);
                                if(GameData.slots == null)
                                    (GameData.slots = new Vector[4])[0] = new Vector();
                                short textId = GameUtil.getShortAt(item.ids, 11);
                                if(GameData.hasPet(GameUtil.getIntAt(item.counts, 0)))
                                {
                                    if(GameUtil.getByteAt(item.flags, 2) == 1)
                                    {
                                        ItemData owned;
                                        if(GameUtil.getIntAt((owned = GameData.getPet(GameUtil.getIntAt(item.counts, 0))).counts, 1) >= 99)
                                        {
                                            System.out.println("\u7269\u54C1\u8FC7\u591A");
                                            break questLoop;
                                        }
                                        GameUtil.setIntAt(owned.counts, 1, GameUtil.getIntAt(owned.counts, 1) + 1);
                                    } else
                                    {
                                        GameData.slots[0].addElement(item);
                                    }
                                } else
                                {
                                    GameUtil.setIntAt(item.counts, 1, 1);
                                    if(GameData.slots == null)
                                        GameData.slots = new Vector[4];
                                    if(GameData.slots[0] == null)
                                        GameData.slots[0] = new Vector();
                                    GameData.slots[0].addElement(item);
                                }
                                addFloatingText(textId);
                            }
                        }
                    }
                }
            }
        }
        short dropTable[][] = GameData.getDataTable(45);
        short dropSet = GameUtil.getShortAt(target.shortSlots, SHORT_DROP_SET);
        System.out.println(new StringBuffer("\u6389\u843D\u666E\u901A\u7269\u54C1\u96C6\u5408\uFF1A").append(dropSet).append(",\u602A\u7269\u804C\u4E1A:").append(GameUtil.getByteAt(target.byteSlots, BYTE_JOB)).append(",\u602A\u7269\u9636\u5C42:").append(GameUtil.getByteAt(target.byteSlots, BYTE_TIER)).append(",\u602A\u7269\u7B49\u7EA7:").append(GameUtil.getShortAt(target.shortSlots, SHORT_LEVEL)).toString());
        if(dropSet > 0)
        {
            short entries[];
            short chances[] = new short[(entries = dropTable[dropSet - 1]).length / 2];
            for(int i = 0; i < entries.length / 2; i++)
            {
                chances[i] = entries[(i << 1) + 1];
                System.out.println(new StringBuffer("i = ").append(i).append(",value = ").append(chances[i]).toString());
            }
            // Builds cumulative lower bounds: chances {30, 50, 20} give thresholds {0, 30, 80,
            // 100}. The last bound is forced to 100, so the final band always ends at 100 whatever
            // its own chance says.
            short thresholds[] = new short[chances.length + 1];
            for(int i = 0; i < chances.length; i++)
            {
                for(int j = 0; j < i; j++)
                    thresholds[i] += chances[j];
                System.out.println(new StringBuffer("randoms[").append(i).append("]=").append(thresholds[i]).toString());
            }
            thresholds[thresholds.length - 1] = 100;
            int roll = GameUtil.randomInt(101, false);
            System.out.println(new StringBuffer("\u968F\u5373\u6570\uFF1A").append(roll).toString());
            for(int i = 0; i < thresholds.length - 1; i++)
            {
                // The roll picks the band with lower < roll <= upper, e.g. roll 45 picks index 1.
                // Roll 0 matches no band, so nothing drops then.
                if(roll > thresholds[i] && roll <= thresholds[i + 1])
                {
                    System.out.println(new StringBuffer("temp[").append(i).append("]=").append(thresholds[i]).append(",temp[").append(i + 1).append("] = ").append(thresholds[i + 1]).toString());
                    // An item id of -1 marks an empty band, and only a log line is written.
                    if(entries[i * 2] == -1)
                    {
                        System.out.println("\u606D\u559C\u4F60\uFF0C\u666E\u901A\u7269\u54C1\u7206\u7A7A\u6C14\u4E86");
                    } else
                    {
                        System.out.println(new StringBuffer("\u6389\u843D\u666E\u901A\u7269\u54C1\uFF1A").append(entries[i * 2]).toString());
                        ItemData item;
                        // Items with a ground animation (ids[12]) appear on the map as a pickup
                        // actor instead of going straight into the inventory.
                        if(GameUtil.getShortAt((item = GameData.newPetFromTable(entries[i * 2])).ids, 12) != 0)
                        {
                            // items with a ground animation are dropped as a pickable actor
                            Combatant drop;
                            // The pickup's id is the item id plus 10000; doAction subtracts 10000
                            // again to find the item's row in data table 40 when the player walks
                            // over it.
                            GameUtil.setIntAt((drop = new Combatant()).intSlots, INT_ID, entries[i * 2] + 10000);
                            System.out.println(new StringBuffer("\u6389\u843D\u5728\u5730\u4E0A\u7684\u52A8\u753B\u5C55\u793A\uFF1A").append(GameUtil.getShortAt(item.ids, 12)).toString());
                            GameUtil.setShortAt(drop.shortSlots, SHORT_ANIM_ID, GameUtil.getShortAt(item.ids, 12));
                            GameUtil.setByteAt(drop.byteSlots, BYTE_KIND, (byte)13);
                            GameUtil.setIntAt(drop.intSlots, INT_X, GameUtil.getIntAt(target.intSlots, INT_X));
                            GameUtil.setIntAt(drop.intSlots, INT_Y, GameUtil.getIntAt(target.intSlots, INT_Y) + target.getHeight());
                            // createAvatar must run before resetToIdle, which does nothing without
                            // an avatar.
                            drop.createAvatar();
                            drop.resetToIdle((byte)0);
                            GameWorld.level.sprites.addElement(drop);
                        } else
                        {
                            short textId = GameUtil.getShortAt(item.ids, 11);
                            // Drops with no ground animation go straight into slots[0].
                            GameData.slots[0].addElement(item);
                            addFloatingText(textId);
                        }
                    }
                }
            }
        }
        // Gold rows use the same cumulative bands as normal drops, but the chosen value is an
        // amount of gold rather than an item id.
        short goldTable[][] = GameData.getDataTable(47);
        short goldSet = GameUtil.getShortAt(target.shortSlots, SHORT_GOLD_DROP);
        System.out.println(new StringBuffer("\u91D1\u5E01\u7D22\u5F15\uFF1A").append(goldSet).toString());
        if(goldSet > 0)
        {
            short entries[];
            short chances[] = new short[(entries = goldTable[goldSet - 1]).length / 2];
            for(int i = 0; i < entries.length / 2; i++)
                chances[i] = entries[(i << 1) + 1];
            short thresholds[] = new short[chances.length + 1];
            for(int i = 0; i < chances.length; i++)
            {
                for(int j = 0; j < i; j++)
                    thresholds[i] += chances[j];
            }
            // Gold uses the same cumulative-threshold scheme as the normal drops. The selected
            // entry's first value is added to GameUtil.index.
            thresholds[thresholds.length - 1] = 100;
            int roll = GameUtil.randomInt(101, false);
            System.out.println(new StringBuffer("\u968F\u5373\u6570\uFF1A").append(roll).toString());
            for(int i = 0; i < thresholds.length - 1; i++)
            {
                if(roll > thresholds[i] && roll <= thresholds[i + 1])
                {
                    System.out.println(new StringBuffer("temp[").append(i).append("]=").append(thresholds[i]).append(",temp[").append(i + 1).append("] = ").append(thresholds[i + 1]).toString());
                    if(entries[i * 2] == -1)
                    {
                        System.out.println("\u606D\u559C\u4F60\uFF0C\u91D1\u5E01\u7206\u7A7A\u6C14\u4E86");
                    } else
                    {
                        System.out.println(new StringBuffer("\u6389\u843D\u91D1\u5E01\u6570\u91CF\uFF1A").append(entries[i * 2]).toString());
                        // The amount is the entry's first value itself, added to GameUtil.gold.
                        GameUtil.gold += entries[i * 2];
                    }
                }
            }
        }
    }

    /**
     * Shows a pickup notice: a type-1 FloatingText built from row textId of data table 48, with
     * state 20, appended to GameWorld.effects, which is created if still null.
     */
    private static void addFloatingText(short textId)
    {
        FloatingText floatingText;
        (floatingText = new FloatingText((byte)1)).setPoints(GameData.getDataTable(48)[textId]);
        floatingText.state = 20;
        if(GameWorld.effects != null)
        {
            GameWorld.effects.addElement(floatingText);
            return;
        }
        (GameWorld.effects = new Vector()).addElement(floatingText);
    }

    public static void useItem(ItemData item)
    {
        // A positive ids[0] is treated as a cooldown still running. The item is refused with a
        // message.
        if(GameUtil.getShortAt(item.ids, 0) > 0)
        {
            BaseScreen.showMessage(GameData.getText(105));
            return;
        }
        System.out.println(new StringBuffer("\u8840\u91CF\u767E\u5206\u6BD4\uFF1A").append(GameUtil.getByteAt(item.flags, 0)).toString());
        // flags[0] is a percentage of max HP restored through healPercent.
        if(GameUtil.getByteAt(item.flags, 0) != 0)
            GameWorld.player.healPercent(GameUtil.getByteAt(item.flags, 0));
        System.out.println(new StringBuffer("\u6012\u6C14\u767E\u5206\u6BD4\uFF1A").append(GameUtil.getByteAt(item.flags, 1)).toString());
        if(GameUtil.getByteAt(item.flags, 1) != 0)
        {
            Combatant player = GameWorld.player;
            byte percent = GameUtil.getByteAt(item.flags, 1);
            // The gain uses integer division twice: percent 30 gives 100 / 30 = 3, so a max rage
            // of 90 gains 30 and percent 30 acts like 33%. The result is capped at max rage.
            int gain = GameUtil.getIntAt(player.intSlots, INT_MAX_RAGE) / (100 / percent);
            int rage;
            if((rage = GameUtil.getIntAt(player.intSlots, INT_RAGE) + gain) > GameUtil.getIntAt(player.intSlots, INT_MAX_RAGE))
                rage = GameUtil.getIntAt(player.intSlots, INT_MAX_RAGE);
            GameUtil.setIntAt(player.intSlots, INT_RAGE, rage);
        }
        // A stack loses one item and has its cooldown reloaded from ids[17]. The last item is
        // removed from the goods list.
        if(GameUtil.getIntAt(item.counts, 1) > 1)
        {
            GameUtil.setIntAt(item.counts, 1, GameUtil.getIntAt(item.counts, 1) - 1);
            GameUtil.setShortAt(item.ids, 0, GameUtil.getShortAt(item.ids, 17));
            GameData.updatePetSlots();
            return;
        }
        // The last item of a stack leaves the goods list in slots[0], and updatePetSlots refreshes
        // the derived slots.
        GameData.slots[0].removeElement(item);
        GameData.updatePetSlots();
    }

    /**
     * Mode 0 sends any action other than 0 and 10 back to idle; mode 1 resets actions 1..12 but
     * leaves actions above 12 playing. Both clear SHORT_SLOT_50, and other modes do nothing.
     */
    public final void resetToIdle(byte mode)
    {
        if(avatar == null)
            return;
        if(mode == 0)
        {
            if(avatar.getAction() != 0 && avatar.getAction() != 10)
            {
                GameUtil.setShortAt(shortSlots, SHORT_SLOT_50, (short)0);
                avatar.onAction((byte)0);
                return;
            }
        } else
        if(mode == 1)
        {
            // Actions above 12 are left playing in mode 1.
            if(avatar.getAction() > 12)
                return;
            if(avatar.getAction() != 0)
            {
                GameUtil.setShortAt(shortSlots, SHORT_SLOT_50, (short)0);
                avatar.onAction((byte)0);
            }
        }
    }

    /**
     * Runs the current HP through the buff's HP columns and caps the result at max HP; there is no
     * floor, so a negative column can lower HP here.
     */
    private void applyBuffHp(BuffData buff)
    {
        int hp = GameUtil.getIntAt(intSlots, INT_HP);
        int value;
        if((value = calcBuffValue(BuffData.hpColumns, hp, buff)) > GameUtil.getIntAt(intSlots, INT_MAX_HP))
            value = GameUtil.getIntAt(intSlots, INT_MAX_HP);
        GameUtil.setIntAt(intSlots, INT_HP, value);
    }

    public final void healPercent(int percent)
    {
        // Same integer formula as rage in useItem: max HP 500 and percent 25 give 100 / 25 = 4, so
        // 125 HP is restored, capped at the maximum.
        int gain = GameUtil.getIntAt(intSlots, INT_MAX_HP) / (100 / percent);
        int hp;
        if((hp = GameUtil.getIntAt(intSlots, INT_HP) + gain) > GameUtil.getIntAt(intSlots, INT_MAX_HP))
            hp = GameUtil.getIntAt(intSlots, INT_MAX_HP);
        GameUtil.setIntAt(intSlots, INT_HP, hp);
    }

    /**
     * Deals the per-tick damage stored in shorts[3] with a hurt chance of -1, which no roll of 0
     * or more falls below, so buff damage never plays the hurt animation.
     */
    private void applyBuffDamage(BuffData buff)
    {
        takeDamage(GameUtil.getShortAt(buff.shorts, 3), -1, buff.source);
    }

    // each matching buff code adds to, scales by percent, or replaces the value
    private int calcBuffValue(byte codes[], int value, BuffData buff)
    {
        // A null buff returns the value unchanged. Codes apply in array order and only when the
        // buff's table entry for the code is non-zero, so order matters: 100 with +10 (code 8)
        // then +20% (code 9) gives 110 * 120 / 100 = 132, not 130.
        if(buff != null)
        {
            for(int j = 0; j < codes.length; j++)
            {
                short packed;
                if(BuffData.lookup3((packed = GameUtil.getShortAt(buff.shorts, 0)) >> 8, (byte)packed, codes[j]) != 0)
                {
                    // Code 17 adds a percentage of max HP (max 400 with 25 adds 100), code 22 adds
                    // a hundredth of its entry, and code 26 replaces the value outright.
                    byte code = codes[j];
                    short id = GameUtil.getShortAt(buff.shorts, 0);
                    if(code == 8)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 9)
                        value = value * (100 + BuffData.lookup3(id >> 8, id & 0xff, code)) / 100;
                    else
                    if(code == 14)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 15)
                        value = value * (100 + BuffData.lookup3(id >> 8, id & 0xff, code)) / 100;
                    else
                    if(code == 12)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 13)
                        value = value * (100 + BuffData.lookup3(id >> 8, id & 0xff, code)) / 100;
                    else
                    if(code == 18)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 19)
                        value = value * (100 + BuffData.lookup3(id >> 8, id & 0xff, code)) / 100;
                    else
                    if(code == 16)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 17)
                        value += GameUtil.getIntAt(intSlots, INT_MAX_HP) * BuffData.lookup3(id >> 8, id & 0xff, code) / 100;
                    else
                    if(code == 22)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code) / 100;
                    else
                    if(code == 23)
                        value = value * (100 + BuffData.lookup3(id >> 8, id & 0xff, code)) / 100;
                    else
                    if(code == 20)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 21)
                        value = value * (100 + BuffData.lookup3(id >> 8, id & 0xff, code)) / 100;
                    else
                    if(code == 27)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 25)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 24)
                        value += BuffData.lookup3(id >> 8, id & 0xff, code);
                    else
                    if(code == 26)
                        value = BuffData.lookup3(id >> 8, id & 0xff, code);
                }
            }
        }
        return value;
    }

    /**
     * hitList is created on first use.
     */
    private void addHit(int hit[])
    {
        if(hitList == null)
            hitList = new Vector();
        hitList.addElement(hit);
    }

    /**
     * Called on the defeated combatant, so the level and EXP read here are its own; a level of 30
     * or more grants nothing.
     */
    public final void grantExperience()
    {
        if(GameUtil.getShortAt(shortSlots, SHORT_LEVEL) >= 30)
            return;
        int exp = GameUtil.getIntAt(intSlots, INT_EXP);
        byte record[];
        // A stored record named updataexp with first byte 1 doubles the award: 120 becomes 240.
        if((record = Actor.readRecord("updataexp")) != null && record[0] == 1)
        {
            System.out.println("\u53CC\u500D\u7ECF\u9A8C\u5F00\u542F");
            exp <<= 1;
        }
        GameData.addExperience(exp);
    }

    public final void addAction(int action[])
    {
        if(actionList == null)
            actionList = new Vector();
        actionList.addElement(action);
    }

    /**
     * Of all actions whose first element is 1, exactly one survives, chosen by a random skip;
     * actions not marked 1 are all kept. The survivors become hits through addHit and the pending
     * list is cleared.
     */
    public final void flushActions()
    {
        if(actionList != null && actionList.size() != 0)
        {
            // Example: list [A(1), B(0), C(1)] with skip 2. The walk wraps around the list,
            // counting marked entries A, C, A, and picks A, so A and B become hits and C is
            // dropped.
            int skip = GameUtil.randomInt(actionList.size(), false);
            boolean hasMarked = false;
            for(int j = 0; j < actionList.size(); j++)
            {
                if(((int[])actionList.elementAt(j))[0] == 1)
                {
                    hasMarked = true;
                    break;
                }
            }
            int chosen[] = null;
            int k = 0;
            // The wrap-around index lets the skip exceed the number of marked actions; without any
            // marked action the loop is skipped and every action is kept.
            while(skip >= 0 && hasMarked)
            {
                int action[];
                if((action = (int[])actionList.elementAt(k % actionList.size()))[0] == 1 && --skip < 0)
                {
                    chosen = action;
                    break;
                }
                k++;
            }
            for(int l = 0; l < actionList.size(); l++)
            {
                int action[] = (int[])actionList.elementAt(l);
                if(chosen == null || action[0] != 1 || chosen == action)
                    addHit(action);
            }
            actionList.removeAllElements();
        }
    }

    /**
     * Combo advance: during attack states 2..5 the next stage starts only inside the frame window
     * [start, end) of the current stage. Row 10 holds one pair per stage, scaled by timeScale.
     * It also requires a queued stage that differs from the current one and is below the limit.
     */
    public final void onAnimFrame(int frame, int index, ActorBase actor)
    {
        try
        {
            // Frames from summons and buff effect actors are ignored; only the combatant's own
            // avatar drives attacks.
            if(actor != avatar)
                return;
            // Outside attack actions 2..5 movement is unlocked, and only knockback (7) and skill
            // actions 10..12 still fire frame effects.
            if(avatar.getAction() < 2 || avatar.getAction() > 5)
            {
                GameUtil.setBoolAt(byteSlots, BYTE_CAN_MOVE, true);
                if(avatar.getAction() == 7)
                {
                    triggerAttackEffect(frame, index, actor);
                    return;
                }
                if(avatar.getAction() >= 10 && avatar.getAction() <= 12)
                {
                    triggerAttackEffect(frame, index, actor);
                    return;
                }
                return;
            }
            // While the combo lock byte is set, attack frames fire no effects and combo stages
            // cannot advance.
            if(GameUtil.getByteAt(byteSlots, BYTE_COMBO_LOCK) != 0)
                return;
            triggerAttackEffect(frame, index, actor);
            short comboFrames[];
            if((comboFrames = GameData.getRow(GameUtil.getShortAt(shortSlots, SHORT_ANIM_ID), 10)) == null || comboFrames.length == 0)
                return;
            // Example: stage 0 with row 10 starting {3, 6, ...} and timeScale 2 opens the window
            // for frames 6 to 11. A queued stage 1 then switches to action 3.
            byte current = comboStages[0];
            if(comboFrames[current << 1] * Game.timeScale > frame || frame >= comboFrames[(current << 1) + 1] * Game.timeScale || comboStages[0] == comboStages[1] || comboStages[1] >= comboStages[2])
                return;
            // The queued stage becomes current, so the next attack press in doAction can queue the
            // one after it.
            comboStages[0] = comboStages[1];
            avatar.switchAction((byte)(2 + comboStages[1]));
            GameUtil.setLongAt(longSlots, 0, 0L);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Runs once per draw. Each buff's ints[0] counts down one per call, and the buff is removed
     * once it drops below 0, unless it is -2.
     */
    private void updateBuffs()
    {
        try
        {
            if(buffs != null)
            {
                boolean removed = false;
                // Walking backwards keeps indexes valid when an entry is removed. Once removed is
                // set, refreshBuffs runs again after every later entry too.
                for(int i = buffs.size() - 1; i >= 0; i--)
                {
                    synchronized(buffs)
                    {
                        BuffData buff;
                        short id = GameUtil.getShortAt((buff = (BuffData)buffs.elementAt(i)).shorts, 0);
                        // A permanent buff (-2) also takes this branch on every call, so its
                        // periodic HP and damage ticks never run here.
                        if(GameUtil.getIntAt(buff.ints, 0) < 0)
                        {
                            // Expiry restores the animation saved in shorts[4]. The facing is
                            // carried over because createAvatar replaces the avatar.
                            if(GameUtil.getIntAt(buff.ints, 0) != -2)
                            {
                                short oldAnim;
                                if((oldAnim = GameUtil.getShortAt(buff.shorts, 4)) != -1)
                                {
                                    GameUtil.setShortAt(shortSlots, SHORT_ANIM_ID, oldAnim);
                                    byte direction = avatar.getDirection();
                                    createAvatar();
                                    avatar.setDirection(direction);
                                }
                                buffs.removeElementAt(i);
                                removed = true;
                            }
                        } else
                        {
                            short hpInterval;
                            // Example: interval 2 with frameInterval 100 reloads the countdown to
                            // 20. It fires when the countdown reads 0, so the HP effect repeats
                            // every 21 calls.
                            if((hpInterval = BuffData.lookup3(id >> 8, id & 0xff, 25)) > 0)
                            {
                                if(GameUtil.getShortAt(buff.shorts, 2) == 0)
                                {
                                    applyBuffHp(buff);
                                    GameUtil.setShortAt(buff.shorts, 2, (short)(hpInterval * 1000 / Game.frameInterval));
                                } else
                                {
                                    GameUtil.setShortAt(buff.shorts, 2, (short)(GameUtil.getShortAt(buff.shorts, 2) - 1));
                                }
                            }
                            short damageInterval;
                            if((damageInterval = BuffData.lookup3(id >> 8, id & 0xff, 24)) > 0)
                            {
                                if(GameUtil.getShortAt(buff.shorts, 1) == 0)
                                {
                                    applyBuffDamage(buff);
                                    GameUtil.setShortAt(buff.shorts, 1, (short)(damageInterval * 1000 / Game.frameInterval));
                                } else
                                {
                                    GameUtil.setShortAt(buff.shorts, 1, (short)(GameUtil.getShortAt(buff.shorts, 1) - 1));
                                }
                            }
                            // A timed buff counts down to -1 and is removed on the next call: a
                            // duration of 50 lasts 52 calls.
                            if(GameUtil.getIntAt(buff.ints, 0) != -2)
                                GameUtil.setIntAt(buff.ints, 0, GameUtil.getIntAt(buff.ints, 0) - 1);
                        }
                    }
                    if(removed)
                        refreshBuffs();
                }
            }
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Attack actions 2..5 first take the per-frame forward step from row 16, then read attack row
     * start + frame from data table 18, with the start and end taken from table 19 at
     * BYTE_ATTACK_SET. Skill actions 10..12 use tables 49 and 27 with the skill's column 50 minus
     * one, and pass the skill id on.
     */
    private void triggerAttackEffect(int frame, int index, ActorBase actor)
    {
        if(avatar.getAction() >= 2 && avatar.getAction() <= 5)
        {
            short steps[];
            // A first step of -10000 turns stepping off for that animation. Facing 1 steps toward
            // smaller x and is probed as direction 12; facing 0 steps toward larger x and is
            // probed as 15.
            if((steps = GameData.getRow(GameUtil.getShortAt(shortSlots, SHORT_ANIM_ID), 16)) != null && steps.length > 0 && steps[0] != -10000 && steps[index] != 0)
            {
                if(avatar.getDirection() == 1)
                {
                    if(probeCollision(steps[index], 12) == 0)
                        setX(getX() - steps[index]);
                } else
                if(avatar.getDirection() == 0 && probeCollision(steps[index], 15) == 0)
                    setX(getX() + steps[index]);
            }
            short ranges[][] = GameData.getDataTable(19);
            short attacks[][] = GameData.getDataTable(18);
            byte set = GameUtil.getByteAt(byteSlots, BYTE_ATTACK_SET);
            short start = ranges[set][0];
            short end = ranges[set][1];
            int row;
            // Example: start 40, end 46, frame 3 reads row 43; frame 6 or later gives row 46 or
            // above and fires nothing.
            if((row = frame + start) > end - 1)
                return;
            // A row fires when any of its first three effect codes is non-zero or when it carries
            // a hit box (length above 3).
            for(int n = 0; n < 3; n++)
            {
                if(attacks[row][n] != 0 || attacks[row].length > 3)
                {
                    performAttack(attacks[row], 0);
                    return;
                }
            }
            return;
        }
        short skillId;
        short skillRow[];
        if(avatar.getAction() >= 10 && avatar.getAction() <= 12 && (skillId = GameUtil.getShortAt(shortSlots, SHORT_SKILL_DATA)) > 0 && (skillRow = GameData.getRow(skillId, 5))[50] > 0)
        {
            short ranges[][] = GameData.getDataTable(49);
            short attacks[][] = GameData.getDataTable(27);
            byte set;
            if((set = (byte)(skillRow[50] - 1)) == -1)
                return;
            short start = ranges[set][0];
            short end = ranges[set][1];
            int row;
            if((row = frame + start) > end - 1)
                return;
            for(int n = 0; n < 3; n++)
            {
                if(attacks[row][n] != 0 || attacks[row].length > 3)
                {
                    performAttack(attacks[row], skillId);
                    return;
                }
            }
        }
    }

    /**
     * Attack row layout: [0..2] effect codes, [3] x offset, [4] y offset, [5] width, [6] height,
     * [7] optional damage bonus percent. Only rows longer than 3 hit-test targets; each living,
     * targetable enemy of another camp inside the box gets every code in turn.
     */
    private void performAttack(short attack[], int skillId)
    {
        boolean restored = false;
        if(attack.length > 3)
        {
            for(int j = 0; j < GameWorld.level.sprites.size(); j++)
            {
                Combatant target;
                if(GameUtil.isFlagSet((target = (Combatant)GameWorld.level.sprites.elementAt(j)).byteSlots, BYTE_ACTIVE) && GameUtil.getByteAt(target.byteSlots, BYTE_DEATH_STATE) == 0
                        && GameUtil.getByteAt(target.byteSlots, BYTE_UNTARGETABLE) != 1 && GameUtil.getByteAt(target.byteSlots, BYTE_KIND) != 2 && GameUtil.getByteAt(target.byteSlots, BYTE_KIND) != 6 && GameUtil.getByteAt(target.byteSlots, BYTE_KIND) != 10
                        && GameUtil.getByteAt(target.byteSlots, BYTE_KIND) != 11 && GameUtil.getByteAt(target.byteSlots, BYTE_KIND) != 5 && GameUtil.getByteAt(target.byteSlots, BYTE_KIND) != 13
                        && GameUtil.getByteAt(target.byteSlots, BYTE_CAMP) != GameUtil.getByteAt(byteSlots, BYTE_CAMP))
                {
                    short width = attack[5];
                    int height = attack[6];
                    short offsetX = attack[3];
                    int offsetY;
                    // Special values take their size from the attack range. Offset y -1 is minus
                    // the range and -2 is height - 12; width -1 is the range; height -1 is twice
                    // the range and -2 is 12. With range 30 that gives offset -30, width 30,
                    // height 60.
                    if((offsetY = attack[4]) == -1)
                        offsetY = -GameUtil.getShortAt(shortSlots, SHORT_ATTACK_RANGE);
                    else
                    if(offsetY == -2)
                        offsetY = getHeight() - 12;
                    if(width == -1)
                        width = GameUtil.getShortAt(shortSlots, SHORT_ATTACK_RANGE);
                    if(height == -1)
                        height = 2 * GameUtil.getShortAt(shortSlots, SHORT_ATTACK_RANGE);
                    else
                    if(height == -2)
                        height = 12;
                    if(inRange(target, offsetX, offsetY, width, height))
                    {
                        for(int n = 0; n < 3; n++)
                        {
                            if(attack[n] == 1)
                            {
                                if(this == GameWorld.player)
                                {
                                    ButtonBar.lastIndex++;
                                    GameWorld.markTarget(target);
                                }
                                // The bonus adds the row's percent, the skill's column 19 and its
                                // upgrade row's column 19, and 100 is added when calling
                                // calcDamage: 20 + 30 gives 150% damage.
                                int percent = 0;
                                if(attack.length > 7)
                                    percent = attack[7];
                                System.out.println(new StringBuffer("\u653B\u51FB\u8303\u56F4\u767E\u5206\u6BD4 - ").append(percent).toString());
                                SkillData skill;
                                if(skillId > 0 && (skill = findSkill(skillId)) != null)
                                {
                                    percent += SkillData.lookupShort((short)skillId, (byte)19);
                                    System.out.println(new StringBuffer("\u6280\u80FD\u767E\u5206\u6BD4 - ").append(SkillData.lookupShort((short)skillId, (byte)19)).toString());
                                    if(GameUtil.getShortAt(skill.shorts, 4) != 0)
                                    {
                                        short bonus[] = GameData.getRow(GameUtil.getShortAt(skill.shorts, 4) - 1, 50);
                                        percent += bonus[19];
                                        System.out.println(new StringBuffer("\u6280\u80FD\u4FEE\u6B63\u767E\u5206\u6BD4 - ").append(bonus[19]).toString());
                                    }
                                }
                                System.out.println(new StringBuffer("\u653B\u51FB\u6709\u6548\u767E\u5206\u6BD4 - ").append(percent).toString());
                                // A target already in knockback (7) takes damage with hurt chance
                                // 0 and skips the floating effects and plot trigger.
                                if(target.avatar.getAction() == 7)
                                {
                                    target.takeDamage(calcDamage(target, percent + 100), 0, this);
                                } else
                                {
                                    int damage = calcDamage(target, percent + 100);
                                    if(this == GameWorld.player)
                                    {
                                        target.takeDamage(damage, GameUtil.getByteAt(byteSlots, BYTE_HURT_CHANCE), this);
                                        FloatingText.triggerEffects(target, (byte)3, damage);
                                    } else
                                    if(skillId == 0)
                                    {
                                        // Enemy normal attacks call triggerEffects first and deal
                                        // damage only if hitList did not grow during that call.
                                        int hitCount = 0;
                                        if(hitList != null)
                                            hitCount = hitList.size();
                                        FloatingText.triggerEffects(this, (byte)2, 0);
                                        if(hitList == null || hitList.size() == hitCount)
                                            target.takeDamage(damage, GameUtil.getByteAt(byteSlots, BYTE_HURT_CHANCE), this);
                                    } else
                                    {
                                        target.takeDamage(damage, GameUtil.getByteAt(byteSlots, BYTE_HURT_CHANCE), this);
                                    }
                                    // A plot id on the target runs once through
                                    // executeScriptCommand and is then cleared, so later hits do
                                    // not repeat it.
                                    short plot;
                                    if((plot = GameUtil.getShortAt(target.shortSlots, SHORT_PLOT)) != 0)
                                    {
                                        Game.getInstance();
                                        short command[] = new short[2];
                                        command[1] = plot;
                                        GameWorld.executeScriptCommand(command);
                                        GameUtil.setShortAt(target.shortSlots, SHORT_PLOT, (short)0);
                                    }
                                }
                                // Only the player gets this, once per attack row however many
                                // targets were hit: 3 rage up to the maximum, and HP clamped to
                                // max.
                                if(!restored && GameWorld.player == this)
                                {
                                    restored = true;
                                    if(GameUtil.getByteAt(GameWorld.player.byteSlots, BYTE_DEATH_STATE) == 0)
                                    {
                                        if(GameUtil.getByteAt(byteSlots, BYTE_DEATH_STATE) == 0)
                                        {
                                            int hp = GameUtil.getIntAt(intSlots, INT_HP);
                                            int rage = GameUtil.getIntAt(intSlots, INT_RAGE);
                                            int maxHp = GameUtil.getIntAt(intSlots, INT_MAX_HP);
                                            int maxRage = GameUtil.getIntAt(intSlots, INT_MAX_RAGE);
                                            int newHp = hp;
                                            if(hp > maxHp)
                                                newHp = maxHp;
                                            rage += 3;
                                            if(rage > maxRage)
                                                rage = maxRage;
                                            GameUtil.setIntAt(intSlots, INT_HP, newHp);
                                            GameUtil.setIntAt(intSlots, INT_RAGE, rage);
                                        }
                                    }
                                }
                            } else
                            if(attack[n] == 50)
                            {
                                // Setting shakeIndex to the table length starts the screen shake
                                // from its beginning.
                                TileMap.shakeIndex = (byte)TileMap.shakeTable.length;
                            } else
                            if(attack[n] == 52)
                            {
                                if(this != GameWorld.player)
                                {
                                    if(target.avatar.getAction() != 7)
                                    {
                                        if(target.getX() > getX())
                                            GameUtil.setByteAt(target.avatar.flags, 7, (byte)1);
                                        else
                                            GameUtil.setByteAt(target.avatar.flags, 7, (byte)0);
                                        target.avatar.onAction((byte)7);
                                    }
                                } else
                                {
                                    // The player's knockback needs a roll under
                                    // BYTE_KNOCKBACK_CHANCE, while other attackers always knock
                                    // back a target not already in action 7.
                                    if(GameUtil.randomInt(100, false) < GameUtil.getByteAt(byteSlots, BYTE_KNOCKBACK_CHANCE) && target.avatar.getAction() != 7)
                                    {
                                        if(target.getX() > GameWorld.player.getX())
                                            GameUtil.setByteAt(target.avatar.flags, 7, (byte)1);
                                        else
                                            GameUtil.setByteAt(target.avatar.flags, 7, (byte)0);
                                        target.avatar.onAction((byte)7);
                                    }
                                }
                            } else
                            if(attack[n] >= 10000 && attack[n] < 11000)
                            {
                                GameWorld.runEvent(null, (short)(attack[n] - 10000), this, null);
                            } else
                            if((attack[n] < 11000 || attack[n] >= 12000) && (attack[n] < 12000 || attack[n] >= 13000)
                                    && attack[n] >= 11 && attack[n] <= 15 && this == GameWorld.player && !hitSoundPending)
                            {
                                // For codes 11..15 the range tests before this one always pass, so
                                // this marks a player hit sound to be played by the loop below.
                                hitSoundPending = true;
                            }
                        }
                    }
                }
            }
        } else
        {
            // A row without a hit box still unlocks movement; its codes are handled below.
            GameUtil.setBoolAt(byteSlots, BYTE_CAN_MOVE, true);
        }
        // This loop runs for every row, with or without targets: code 51 locks movement, 100..199
        // lunge forward by the code minus 100 (115 moves 15 pixels), and 11..15 play the pending
        // hit sound.
        for(int n = 0; n < 3; n++)
        {
            if(attack[n] == 51)
            {
                GameUtil.setBoolAt(byteSlots, BYTE_CAN_MOVE, false);
            } else
            if(attack[n] >= 100 && attack[n] < 200)
            {
                if(avatar.getDirection() == 1)
                {
                    if(probeCollision(attack[n] % 100, 12) == 0)
                    {
                        setX(getX() - attack[n] % 100);
                        System.out.println(new StringBuffer("move_left 1 ").append(getX()).append("   ").append(n).toString());
                    }
                } else
                if(avatar.getDirection() == 0 && probeCollision(attack[n] % 100, 15) == 0)
                {
                    setX(getX() + attack[n] % 100);
                    System.out.println(new StringBuffer("move_right 1 ").append(getX()).append("   ").append(n).toString());
                }
            } else
            if(attack[n] >= 11 && attack[n] <= 15 && hitSoundPending)
            {
                // A pending crit plays effect 15 in place of the row's own sound.
                if(critEffect)
                {
                    Game.getInstance();
                    BaseScreen.playEffect(15);
                } else
                {
                    Game.getInstance();
                    BaseScreen.playEffect(attack[n]);
                }
                hitSoundPending = false;
            }
        }
    }

    /**
     * When the avatar's animation ends, skill actions clear the current skill, and walking (1)
     * loops. Any other action resets the combo, death (9) calls die, actions above 12 replay, and
     * everything else returns to idle. An ending summon actor is removed from summons.
     */
    public final void onAnimEnd(ActorBase actor)
    {
        if(actor == avatar)
        {
            if(actor.getAction() >= 10 && actor.getAction() <= 12 && GameUtil.getShortAt(shortSlots, SHORT_CURRENT_SKILL) > 0)
                GameUtil.setShortAt(shortSlots, SHORT_CURRENT_SKILL, (short)0);
            if(avatar.getAction() == 1)
            {
                GameUtil.setByteAt(actor.flags, 4, (byte)1);
                actor.onAction((byte)1);
                return;
            }
            comboStages[0] = 0;
            comboStages[1] = -1;
            GameUtil.setByteAt(actor.flags, 4, (byte)1);
            // The death animation ending is what finishes a kill begun in takeDamage, which set
            // death state 1.
            if(actor.getAction() == 9)
                die();
            if(actor.getAction() > 12)
            {
                actor.onAction(actor.getAction());
                return;
            }
            if(actor.getAction() != 9)
                actor.onAction((byte)0);
        } else
        if(summons != null)
        {
            summons.removeElement(actor);
        }
    }

    /**
     * Moves death state from 1 (dying) to 2 (dead). Kind 3 also starts the respawn timer, drops
     * its own loot, plays effects and tells GameWorld about the death; isAlive is false for both
     * states.
     */
    private void die()
    {
        // setByteAt with 1 keeps the actor active, so it is still drawn after death.
        GameUtil.setByteAt(byteSlots, BYTE_ACTIVE, (byte)1);
        GameUtil.setByteAt(byteSlots, BYTE_DEATH_STATE, (byte)2);
        if(GameUtil.getByteAt(byteSlots, BYTE_KIND) == 3)
        {
            GameUtil.setShortAt(shortSlots, SHORT_RESPAWN_TIMER, GameUtil.getShortAt(shortSlots, SHORT_RESPAWN_TIME));
            dropLoot(true, true, true, this);
            FloatingText.triggerEffects(this, (byte)5, 13);
            GameWorld.handleDeath(this);
            GameWorld.triggerMonsterEvents();
        }
    }

    public final boolean isAlive()
    {
        return GameUtil.getByteAt(byteSlots, BYTE_DEATH_STATE) != 2 && GameUtil.getByteAt(byteSlots, BYTE_DEATH_STATE) != 1;
    }

    public final void finishAnim(ActorBase actor)
    {
        if(actor == avatar)
            onAnimEnd(actor);
    }

    public final void setAction(byte action)
    {
        if(avatar != null)
            avatar.onAction(action);
    }

    /**
     * Without an avatar both sizes are 0, so setX clamps and hit boxes treat the actor as a point.
     */
    public final int getWidth()
    {
        if(avatar != null)
            return avatar.getWidth();
        return 0;
    }

    public final int getHeight()
    {
        if(avatar != null)
            return avatar.getHeight();
        return 0;
    }

    /**
     * Target state 2 is what clearTarget leaves behind.
     */
    public final void clearTarget()
    {
        threatTarget = null;
        GameUtil.setByteAt(byteSlots, BYTE_TARGET_STATE, (byte)2);
    }

    /**
     * Mode 0 decays threat, mode 1 adds threat from an attacker, and mode 2 resets the table. It
     * is synchronized because damage and decay may reach it from different paths.
     */
    public final synchronized void updateThreat(Combatant attacker, int amount, int mode)
    {
        if(mode == 0)
        {
            for(int k = threatList.size() - 1; k >= 0; k--)
            {
                int entry[] = (int[])threatList.elementAt(k);
                // Each entry loses 1 only on ticks divisible by 11. An entry at 0 or less is
                // removed, clearing the target when it was that entry.
                entry[1] -= Game.tick % 11 == 0 ? 1 : 0;
                if(entry[1] <= 0)
                {
                    if(threatTarget != null && GameUtil.getIntAt(threatTarget.intSlots, INT_ID) == entry[0])
                        clearTarget();
                    threatList.removeElementAt(k);
                }
            }
            return;
        }
        if(mode == 1)
        {
            if(amount <= 0)
                return;
            int attackerThreat = -1;
            int targetThreat = -1;
            boolean found = false;
            for(int j = 0; j < threatList.size(); j++)
            {
                int entry[];
                if((entry = (int[])threatList.elementAt(j))[0] == GameUtil.getIntAt(attacker.intSlots, INT_ID))
                {
                    // amount % 100000000 strips the crit marker: 100000150 adds 150 threat.
                    entry[1] += amount % 100000000;
                    attackerThreat = entry[1];
                    threatList.setElementAt(entry, j);
                    found = true;
                }
                if(threatTarget != null && GameUtil.getIntAt(threatTarget.intSlots, INT_ID) == entry[0])
                    targetThreat = entry[1];
                // Stops once both the attacker's and the current target's values are known.
                if(attackerThreat != -1 && targetThreat != -1)
                    break;
            }
            if(!found)
            {
                threatList.addElement(new int[] {
                    GameUtil.getIntAt(attacker.intSlots, INT_ID), amount % 100000000
                });
                // A first hit always takes aggro, and a plot bound to this combatant runs every
                // event in its row of data table 42.
                threatTarget = attacker;
                short plot;
                if((plot = GameUtil.getShortAt(shortSlots, SHORT_PLOT)) != 0)
                {
                    short plots[][] = GameData.getDataTable(42);
                    for(short s = 0; s < plots[plot].length; s++)
                    {
                        System.out.println(new StringBuffer("\u4EA7\u751F\u4ECF\u6068,\u602A\u7269\u8EAB\u4E0A\u7ED1\u5B9A\u5267\u60C5plot = ").append(plot).append(",\u4E8B\u4EF6\u6570\u636E\uFF1A").append(plots[plot][0]).toString());
                        GameWorld.runPlot(plots[plot][s]);
                    }
                }
                return;
            }
            // The target changes only when the attacker now has more threat. A target with no
            // entry counts as -1, so any attacker wins.
            if(attackerThreat > targetThreat)
                threatTarget = attacker;
            return;
        }
        if(mode == 2)
        {
            threatList = new Vector();
            threatTarget = null;
        }
    }

    public final int getId()
    {
        return GameUtil.getIntAt(intSlots, INT_ID);
    }

    /**
     * Damage values of 100000000 and up carry the crit marker. Non-players record threat, show a
     * floating number and may play the hurt animation; HP is floored at 0. Reaching 0 starts
     * death: state 1, morph animations restored, buffs cleared, then the death animation or die().
     */
    public final void takeDamage(int cutHp, int hurtChance, Combatant attacker)
    {
        // Dying (1) and dead (2) combatants ignore further damage.
        if(GameUtil.getByteAt(byteSlots, BYTE_DEATH_STATE) != 0)
            return;
        // The player takes no damage while the level is in mode 3.
        if(this == GameWorld.player && GameWorld.level.mode == 3)
            return;
        if(this != GameWorld.player)
        {
            updateThreat(attacker, cutHp, 1);
            FloatingText floatingText;
            (floatingText = new FloatingText((byte)0)).state = 5;
            floatingText.init(cutHp, this);
            if(effects != null)
                effects.addElement(floatingText);
            // Hurt (action 6) plays only outside knockback and only when a roll under hurtChance
            // succeeds; a hurt chance of 0 or -1 never plays it.
            if(avatar.getAction() != 7 && GameUtil.randomInt(100, false) < hurtChance)
            {
                avatar.onAction((byte)6);
                GameUtil.setLongAt(longSlots, 0, 0L);
            }
        } else
        if(GameUtil.randomInt(100, false) < hurtChance && (avatar.getAction() < 10 || avatar.getAction() > 12) && avatar.getAction() != 7)
        {
            avatar.onAction((byte)6);
        }
        if(cutHp > 0)
        {
            if(this != GameWorld.player)
            {
                // Crit-marked damage always exceeds 10000000. So on a non-player target, any crit
                // that comes from the player takes this branch: it spawns effect 95, starts the
                // crit flash and shake, and calls GameWorld.onCriticalHit.
                if(cutHp > 10000000)
                {
                    if(attacker == GameWorld.player)
                    {
                        spawnBuffAvatars(0, 0, 0, 95, null);
                        if(!critEffect)
                            critEffect = true;
                        TileMap.flashFrames = 2;
                        if(!critWhiteFlash)
                            critWhiteFlash = true;
                        if(Game.skipFrames == 0)
                            Game.skipFrames = Game.hitPauseFrames;
                        if(TileMap.shakeIndex == 0)
                            TileMap.shakeIndex = (byte)TileMap.shakeTable.length;
                        GameWorld.onCriticalHit();
                    }
                } else
                if(attacker != GameWorld.player)
                {
                    System.out.println(new StringBuffer("else posType == ").append(GameUtil.getShortAt(attacker.shortSlots, SHORT_ANIM_ID)).toString());
                    // Hits from a non-player whose animation id is 3 show effect 96; other
                    // non-player hits on non-players show no spark here.
                    if(GameUtil.getShortAt(attacker.shortSlots, SHORT_ANIM_ID) == 3)
                        spawnBuffAvatars(0, 0, 0, 96, null);
                } else
                {
                    spawnBuffAvatars(0, 0, 0, 94, null);
                }
            } else
            {
                spawnBuffAvatars(0, 0, 0, 94, null);
            }
            System.out.println(new StringBuffer("cutHp = ").append(cutHp).toString());
        }
        int hp = GameUtil.getIntAt(intSlots, INT_HP);
        int taken = GameUtil.getIntAt(intSlots, INT_DAMAGE_TAKEN);
        int newHp;
        int newTaken;
        // damage of 100000000 and above carries the critical hit marker
        if(GameUtil.absValue(cutHp) >= 100000000)
        {
            if(this != GameWorld.player && attacker == GameWorld.player)
                GameUtil.setBoolAt(byteSlots, BYTE_CRIT_TAKEN, true);
            // Example: 100000180 removes 180 HP and adds 180 to the damage-taken total.
            newHp = hp - cutHp % 100000000;
            GameUtil.setIntAt(intSlots, INT_HP, newHp);
            newTaken = taken + cutHp % 100000000;
            FloatingText.triggerEffects(attacker, (byte)4, 0);
        } else
        {
            newHp = hp - cutHp;
            newTaken = taken + cutHp;
        }
        if(newHp <= 0)
            newHp = 0;
        GameUtil.setIntAt(intSlots, INT_DAMAGE_TAKEN, newTaken);
        GameUtil.setIntAt(intSlots, INT_HP, newHp);
        // The death path runs once, because death state 1 makes later calls return at the top.
        if(newHp <= 0)
        {
            // A player death opens the type-4 menu popup; a monster death reports event 0 with its
            // id and adds the kill score when GameData.isPlayerFlagged says so.
            if(this == GameWorld.player)
            {
                MenuList popup;
                (popup = new MenuList((byte)4)).layout();
                Game.getInstance().currentScene.input.pushActive(popup);
                if(attacker != null)
                    FloatingText.triggerEffects(attacker, (byte)6, 0);
            } else
            {
                GameWorld.onGameEvent((byte)0, getId());
                threatTarget = null;
                if(GameData.isPlayerFlagged(this))
                    GameData.addScore(GameData.killScore);
            }
            GameWorld.detach(this);
            if(this == GameWorld.player)
                FloatingText.triggerEffects(this, (byte)5, 12);
            else
                FloatingText.triggerEffects(this, (byte)5, 14);
            GameUtil.setByteAt(byteSlots, BYTE_DEATH_STATE, (byte)1);
            // Every buff with a saved animation restores it in turn from the last index to the
            // first, so the animation saved by the earliest such buff is the one left on the
            // avatar.
            if(buffs != null)
            {
                for(int i = buffs.size() - 1; i >= 0; i--)
                {
                    BuffData buff;
                    short oldAnim;
                    if((oldAnim = GameUtil.getShortAt((buff = (BuffData)buffs.elementAt(i)).shorts, 4)) != -1)
                    {
                        System.out.println("\u6539\u957F\u76F8");
                        GameUtil.setShortAt(shortSlots, SHORT_ANIM_ID, oldAnim);
                        createAvatar();
                    }
                }
                synchronized(buffs)
                {
                    buffs.removeAllElements();
                }
            }
            refreshBuffs();
            // A combatant already in knockback dies at once; others play the death action 9, and
            // onAnimEnd calls die when it ends.
            if(avatar.getAction() != 7)
            {
                System.out.println("\u6B63\u5E38\u6B7B\u4EA1");
                avatar.onAction((byte)9);
            } else
            {
                System.out.println("\u51FB\u98DE\u6B7B\u4EA1");
                die();
            }
            // The victim's experience goes to the player through grantExperience.
            if(this != GameWorld.player)
                grantExperience();
        }
    }

    /**
     * Returns raw damage, or damage plus 100000000 when it crits. A target defence of 0 returns 1
     * before attack is checked, and an attacker with both attack values 0 returns 0.
     */
    public final int calcDamage(Combatant target, int percent)
    {
        int defence = GameUtil.getIntAt(target.intSlots, INT_DEFENCE);
        int minAttack = GameUtil.getIntAt(intSlots, INT_ATTACK_MIN);
        int maxAttack = GameUtil.getIntAt(intSlots, INT_ATTACK_MAX);
        if(defence == 0)
            return 1;
        if(minAttack == 0 && maxAttack == 0)
            return 0;
        // Defence is turned into a percentage reduction on a scale of DEFENCE_SCALE (5000). For
        // example, defence 1000 gives 1000*100/5000 = 20, so only 80% of the rolled attack gets
        // through. Defence of 5000 or more gives 0% or a negative share, and the <= 0 check below
        // turns that into 0 damage.
        int reduction = defence * 100 / DEFENCE_SCALE;
        int spread = maxAttack - minAttack;
        // The roll falls in [0, spread), so the maximum attack itself is never reached. Example:
        // min 10, max 20, roll 5, defence 1000 gives 15 * 80 / 100 = 12, and percent 150 makes 18.
        int roll = spread == 0 ? 0 : GameUtil.absValue(GameUtil.random.nextInt() % spread);
        int base = (minAttack + roll) * (100 - reduction) / 100;
        int damage;
        if((damage = base * percent / 100) <= 0)
            damage = 0;
        // Crit succeeds when crit + bonus beats a roll under 100. Each miss raises the bonus by 1
        // and a crit resets it, so the odds climb until a crit lands.
        int critRoll = GameUtil.randomInt(100, false);
        byte crit = GameUtil.getByteAt(byteSlots, BYTE_CRIT);
        byte critBonus = GameUtil.getByteAt(byteSlots, BYTE_CRIT_BONUS);
        if(crit + critBonus > critRoll)
        {
            // A crit multiplies by 1.8 with integer division: 18 becomes 32, marked as 100000032.
            int critDamage = damage * 18 / 10;
            GameUtil.setByteAt(byteSlots, BYTE_CRIT_BONUS, (byte)0);
            damage = critDamage + 100000000;
        } else
        {
            GameUtil.setByteAt(byteSlots, BYTE_CRIT_BONUS, (byte)(critBonus + 1));
        }
        System.out.println(new StringBuffer("\u653B\u51FB\u529B\u8303\u56F4 - ").append(minAttack).append(" ---   ").append(maxAttack)
                .append("   \u666E\u901A\u653B\u51FB\u767E\u5206\u6BD4=").append(percent).append("   ")
                .append(GameUtil.getShortAt(shortSlots, SHORT_ANIM_ID)).append("   \u4EA7\u751F\u4F24\u5BB3=").append(damage).toString());
        return damage;
    }

    /**
     * Builds an effect actor for this combatant. layout packs the layer (thousands), the follow
     * mode (hundreds) and the anchor (units): 1205 gives layer 1, follow 2, anchor 5. On an
     * exception the trace is printed and the actor may be null.
     */
    private ActorBase spawnAvatar(int animId, int skillId, int effectId, int layout, boolean attached)
    {
        ActorBase actor = null;
        try
        {
            // Same rule as createAvatar: row 31 starting with -1 means a sprite animation,
            // anything else a frame animation.
            if(GameData.getRow(animId, 31)[0] == -1)
                actor = new AnimSprite((LevelData)GameData.loadAnimation(animId));
            else
                actor = new FrameAnimation((MapData)GameData.loadAnimation(animId));
            // Attached (buff) effects get flags[12] = 1 and the -1 argument; free effects get 1.
            if(!attached)
            {
                actor.handleEvent(this, (short)1);
            } else
            {
                actor.handleEvent(this, (short)-1);
                GameUtil.setByteAt(actor.flags, 12, (byte)1);
            }
            // values[1] is only written when skillId is -1, so other skill ids leave it as the
            // actor set it.
            if(skillId == -1)
                GameUtil.setShortAt(actor.values, 1, (short)skillId);
            GameUtil.setShortAt(actor.values, 5, (short)animId);
            actor.sprite = this;
            GameUtil.setShortAt(actor.values, 2, (short)effectId);
            byte follow = (byte)(layout % 1000 / 100);
            GameUtil.setByteAt(actor.flags, 1, follow);
            byte layer = (byte)(layout / 1000);
            GameUtil.setByteAt(actor.flags, 3, layer);
            byte anchor = (byte)(layout % 10);
            GameUtil.setByteAt(actor.flags, 2, anchor);
            // Follow mode 0 fixes the effect at the combatant's position at spawn time; other
            // modes are repositioned every draw by drawAvatarList.
            if(follow == 0)
            {
                short x = (short)getX();
                short y = (short)getY();
                GameUtil.setShortAt(actor.values, 3, x);
                GameUtil.setShortAt(actor.values, 4, y);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return actor;
    }

    /**
     * With no buff, the effect goes to summons and is skipped if one with the same effect id
     * already exists. With a buff, it is attached to buff.list, which the caller must have
     * created.
     */
    public final void spawnBuffAvatars(int i, int skillId, int k, int effectId, BuffData buff)
    {
        if(buff == null && summons == null)
            summons = new Vector();
        if(buff == null)
        {
            for(int n = 0; n < summons.size(); n++)
            {
                ActorBase actor;
                if(GameUtil.getShortAt((actor = (ActorBase)summons.elementAt(n)).values, 2) == effectId)
                    return;
            }
        }
        // The effect row is found by effectId % 1000 in column 0: column 2 is the actor count,
        // followed by (animation, layout) pairs from column 3. A count of 2 reads columns 3 to 6.
        short table[][] = GameData.getDataTable(15);
        short entry[] = null;
        for(int n = 0; n < table.length; n++)
        {
            if(table[n][0] == effectId % 1000)
            {
                entry = table[n];
                break;
            }
        }
        for(int n = 0; n < entry[2]; n++)
        {
            short animId = entry[3 + n * 2];
            short layout = entry[4 + n * 2];
            ActorBase actor;
            if(buff == null)
                actor = spawnAvatar(animId, skillId, effectId, layout, false);
            else
                actor = spawnAvatar(animId, skillId, effectId, layout, true);
            if(actor != null)
            {
                // flags[5] starts at 0 on every effect actor spawned here.
                GameUtil.setByteAt(actor.flags, 5, (byte)0);
                if(buff != null)
                    buff.list.addElement(actor);
                else
                    summons.addElement(actor);
            }
        }
    }

    /**
     * Clamps to [0, pixelWidth - width]: with pixelWidth 800 and width 40, x 790 becomes 760.
     */
    public final void setX(int x)
    {
        if(x < 0)
            x = 0;
        if(GameWorld.level != null && x + getWidth() >= GameWorld.level.pixelWidth)
            x = GameWorld.level.pixelWidth - getWidth();
        GameUtil.setIntAt(intSlots, INT_X, x);
    }

    /**
     * y may go above the map by up to height - 9, which keeps the 9-pixel foot strip on the map;
     * it is capped at pixelHeight below.
     */
    public final void setY(int y)
    {
        if(y < -getHeight() + 9)
            y = -getHeight() + 9;
        if(GameWorld.level != null && y >= GameWorld.level.pixelHeight)
            y = GameWorld.level.pixelHeight;
        GameUtil.setIntAt(intSlots, INT_Y, y);
    }

    public final int getX()
    {
        return GameUtil.getIntAt(intSlots, INT_X);
    }

    public final int getY()
    {
        return GameUtil.getIntAt(intSlots, INT_Y);
    }

    /**
     * Horizontal centre of the avatar box.
     */
    public final int getCenterX()
    {
        return GameUtil.getIntAt(intSlots, INT_X) + getWidth() / 2;
    }

    /**
     * Top of the 9-pixel foot strip that probeCollision, doAction and updateList use for collision
     * boxes.
     */
    public final int getFootY()
    {
        return GameUtil.getIntAt(intSlots, INT_Y) + getHeight() - 9;
    }

    /**
     * Inactive combatants draw no shadow. A sprite shadow is drawn under the avatar's centre and
     * reset each call; otherwise row shadowId of data table 46 supplies an image and per-facing
     * offsets.
     */
    public final void drawShadow(Painter g, int x, int y)
    {
        if(!GameUtil.isFlagSet(byteSlots, BYTE_ACTIVE))
            return;
        if(shadowSprite != null)
        {
            if(showShadow)
            {
                shadowSprite.drawAt(g, x + getWidth() / 2, y + getHeight() + 9, (byte)0);
                shadowSprite.reset();
            }
        } else
        if(showShadow)
        {
            short shadowId;
            // Negative ids, kind 11 and kind 13 get no table shadow.
            if((shadowId = GameUtil.getShortAt(shortSlots, SHORT_SHADOW)) < 0 || GameUtil.getByteAt(byteSlots, BYTE_KIND) == 11)
                return;
            if(GameUtil.getByteAt(byteSlots, BYTE_KIND) == 13)
                return;
            short shadow[] = GameData.getDataTable(46)[shadowId];
            ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
            if(avatar == null)
                return;
            short imageId = shadow[0];
            short dx;
            short dy;
            // Facing 1 uses offsets [1] and [2]; any other facing uses [3] and [4].
            if(avatar.getDirection() == 1)
            {
                dx = shadow[1];
                dy = shadow[2];
            } else
            {
                dx = shadow[3];
                dy = shadow[4];
            }
            ImageDrawer.drawImageAt(g, GameData.getImage(imageId), x + dx, y + getHeight() + dy);
        }
    }

    /**
     * Converts the avatar's centre x and foot y, and the target point, to tile cells and stores
     * the finder's result in walkPath.
     */
    public final void findPath(TileMap map, int targetX, int targetY)
    {
        int centerX = getX() + getWidth() / 2;
        int footY = getFootY();
        int startCol = centerX / TileMap.tileWidth;
        int startRow = footY / TileMap.tileHeight;
        int endCol = targetX / TileMap.tileWidth;
        int endRow = targetY / TileMap.tileHeight;
        map.pathFinder.path = new Vector();
        // The finder takes byte cells, so tile indexes must fit in a byte.
        map.pathFinder.findPath((byte)startCol, (byte)startRow, (byte)endCol, (byte)endRow);
        walkPath = map.pathFinder.path;
    }

    public final void resetMoveState()
    {
        GameUtil.setByteAt(byteSlots, BYTE_SLOT_54, (byte)0);
        GameUtil.setShortAt(shortSlots, SHORT_SLOT_25, (short)0);
        GameUtil.setShortAt(shortSlots, SHORT_SLOT_26, (short)0);
    }

    /**
     * Draw order: layer-1 effects, the avatar, the buff update, layer-0 effects, floating texts,
     * then the NPC marker or the monster HP bar. Traps and the crit flash run even for inactive
     * combatants. Because updateBuffs runs here, buff timers only advance while the combatant is
     * drawn.
     */
    public final void draw(Painter g, int x, int y)
    {
        if(GameUtil.isFlagSet(byteSlots, BYTE_ACTIVE))
        {
            // A combatant restored from data may have no avatar yet; it is built here and given
            // spawnInfo.
            if(avatar == null)
            {
                createAvatar();
                avatar.state = spawnInfo;
                avatar.syncFromState();
            }
            // During knockback each frame moves the actor by step pair flags[9] of data table 12
            // row BYTE_KNOCKBACK_SET. Facing 0 moves toward smaller x and facing 1 toward larger
            // x, opposite to the attack step, so the actor is pushed backwards.
            if(avatar.getAction() == 7)
            {
                byte set = GameUtil.getByteAt(byteSlots, BYTE_KNOCKBACK_SET);
                short steps[] = GameData.getDataTable(12)[set];
                byte step = GameUtil.getByteAt(avatar.flags, 9);
                // The vertical part of the step only shifts this draw call's y; the stored y is
                // not changed.
                if(avatar.getDirection() == 0)
                {
                    if(probeCollision(steps[step << 1], 12) == 0)
                    {
                        setX(getX() - steps[step << 1]);
                        y += steps[(step << 1) + 1];
                    }
                } else
                if(avatar.getDirection() == 1 && probeCollision(steps[step << 1], 15) == 0)
                {
                    setX(getX() + steps[step << 1]);
                    y += steps[(step << 1) + 1];
                }
            }
            drawEffects(g, true, x, y);
            int flip = 0;
            short facing[];
            // The image is flipped when facing differs from the first value of row 30, the facing
            // the art is drawn in.
            if((avatar.getDirection() == 1 || avatar.getDirection() == 0) && (facing = GameData.getRow(GameUtil.getShortAt(shortSlots, SHORT_ANIM_ID), 30)) != null && avatar.getDirection() != facing[0])
                flip = 1;
            if(avatar instanceof AnimSprite)
            {
                try
                {
                    avatar.drawAt(g, x + getWidth() / 2, y + getHeight(), (byte)flip);
                }
                catch(Exception exception)
                {
                    System.out.println(new StringBuffer("id = ").append(GameUtil.getIntAt(intSlots, INT_ID)).toString());
                    exception.printStackTrace();
                }
            } else
            {
                avatar.drawAt(g, x + getWidth() / 2, y + getHeight(), (byte)flip);
            }
            updateBuffs();
            drawEffects(g, false, x, y);
            drawFloatingTexts(g, x, y);
            // Kind 2 shows one marker above the head, checked in the order primary mark, mark
            // state 1, mark state 2, secondary mark.
            if(GameUtil.getByteAt(byteSlots, BYTE_KIND) == 2)
            {
                ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
                if(GameUtil.getByteAt(byteSlots, BYTE_MARK_PRIMARY) == 1)
                    ImageDrawer.drawSprite(g, 23, x + getWidth() / 2 - GameData.skillTable[23][2] / 2, y - getHeight() / 2 - 10);
                else
                if(GameUtil.getByteAt(byteSlots, BYTE_MARK_STATE) == 1)
                    ImageDrawer.drawSprite(g, 24, x + getWidth() / 2 - GameData.skillTable[24][2] / 2, y - getHeight() / 2 - 10);
                else
                if(GameUtil.getByteAt(byteSlots, BYTE_MARK_STATE) == 2)
                    ImageDrawer.drawSprite(g, 157, x + getWidth() / 2 - GameData.skillTable[157][2] / 2, y - getHeight() / 2 - 10);
                else
                if(GameUtil.getByteAt(byteSlots, BYTE_MARK_SECONDARY) == 1)
                    ImageDrawer.drawSprite(g, 25, x + getWidth() / 2 - GameData.skillTable[25][2] / 2, y - getHeight() / 2 - 10);
            }
            if(GameUtil.getByteAt(byteSlots, BYTE_KIND) == 3 && GameUtil.getByteAt(byteSlots, BYTE_SHOW_HP_BAR) == 1)
            {
                short frame[] = GameData.skillTable[81];
                int barX = x + (getWidth() - frame[2]) / 2;
                int barY = y - frame[3] - 4;
                ImageDrawer.drawSprite(g, 81, barX, barY);
                short fill[] = GameData.skillTable[82];
                barX += 6;
                barY += 3;
                // The fill is clipped to HP * fill width / max HP: HP 30 of 120 with a 60-pixel
                // fill shows 15 pixels.
                ImageDrawer.clipRectVisible(g, barX, barY, GameUtil.getIntAt(intSlots, INT_HP) * fill[2] / GameUtil.getIntAt(intSlots, INT_MAX_HP), fill[3]);
                ImageDrawer.drawImageAt(g, GameData.getImage(177), barX, barY);
            }
        } else
        {
            drawEffects(g, true, x, y);
            drawEffects(g, false, x, y);
        }
        // Trap missiles are updated before they are drawn, so they draw at their new positions.
        updateTraps();
        drawTraps(g);
        drawCritFlash(g);
    }

    /**
     * Summons are always drawn. Buff effects are drawn only while the combatant is alive and
     * active, and front selects layer 1 or layer 0.
     */
    private void drawEffects(Painter g, boolean front, int x, int y)
    {
        if(summons != null && !summons.isEmpty())
            drawAvatarList(g, summons, front, x, y);
        if(buffs != null && GameUtil.getByteAt(byteSlots, BYTE_DEATH_STATE) == 0 && GameUtil.isFlagSet(byteSlots, BYTE_ACTIVE) && buffs != null)
        {
            for(int k = 0; k < buffs.size(); k++)
            {
                BuffData buff;
                if((buff = (BuffData)buffs.elementAt(k)).list != null && GameUtil.getByteAt(byteSlots, BYTE_ACTIVE) == 1)
                    drawAvatarList(g, buff.list, front, x, y);
            }
        }
    }

    /**
     * front = true draws actors whose layer flag (flags[3]) is 1, false draws layer 0. Follow mode
     * 0 draws at the stored world position minus the camera; other modes are placed from the
     * screen x and y given.
     */
    private void drawAvatarList(Painter g, Vector vector, boolean front, int x, int y)
    {
        if(vector != null)
        {
            for(int k = 0; k < vector.size(); k++)
            {
                ActorBase actor;
                if((actor = (ActorBase)vector.elementAt(k)) != null)
                {
                    if(front)
                    {
                        if(GameUtil.getByteAt(actor.flags, 3) == 1)
                        {
                            if(GameUtil.getByteAt(actor.flags, 1) == 0)
                            {
                                int dx = 0;
                                int dy = 0;
                                byte anchor;
                                // Anchors relative to the avatar box: 0 centred vertically on the
                                // effect, 1 top centre, 2 bottom centre, 3 left middle, 4 right
                                // middle, 5 centre, 6 centre x with the given y added. Unknown
                                // anchors add nothing.
                                if((anchor = GameUtil.getByteAt(actor.flags, 2)) == 0)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = (avatar.getHeight() - actor.getHeight()) / 2;
                                } else if(anchor == 1)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = 0;
                                } else if(anchor == 2)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = avatar.getHeight();
                                } else if(anchor == 3)
                                {
                                    dx = 0;
                                    dy = avatar.getHeight() / 2;
                                } else if(anchor == 4)
                                {
                                    dx = avatar.getWidth();
                                    dy = avatar.getHeight() / 2;
                                } else if(anchor == 5)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = avatar.getHeight() / 2;
                                } else if(anchor == 6)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = y;
                                }
                                actor.drawAt(g, actor.getX() + dx - TileMap.offsetX - TileMap.cameraX, actor.getY() + dy - TileMap.offsetY - TileMap.cameraY, actor.getDirection());
                            } else
                            {
                                // Follow modes 2 and 3 force facing 1 or 0; any other mode copies
                                // the avatar's facing.
                                int px = 0;
                                int py = 0;
                                byte anchor;
                                if((anchor = GameUtil.getByteAt(actor.flags, 2)) == 0)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y + (avatar.getHeight() - actor.getHeight()) / 2;
                                } else if(anchor == 1)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y;
                                } else if(anchor == 2)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y + avatar.getHeight();
                                } else if(anchor == 3)
                                {
                                    px = x;
                                    py = y + avatar.getHeight() / 2;
                                } else if(anchor == 4)
                                {
                                    px = x + avatar.getWidth();
                                    py = y + avatar.getHeight() / 2;
                                } else if(anchor == 5)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y + avatar.getHeight() / 2;
                                } else if(anchor == 6)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y;
                                }
                                if(GameUtil.getByteAt(actor.flags, 1) == 2)
                                    actor.setDirection((byte)1);
                                else
                                if(GameUtil.getByteAt(actor.flags, 1) == 3)
                                    actor.setDirection((byte)0);
                                else
                                    actor.setDirection(avatar.getDirection());
                                actor.setPosition(px, py);
                                actor.draw(g);
                            }
                        }
                    } else
                    {
                        // Same placement rules as above, applied to layer-0 actors.
                        if(GameUtil.getByteAt(actor.flags, 3) == 0)
                        {
                            if(GameUtil.getByteAt(actor.flags, 1) == 0)
                            {
                                int dx = 0;
                                int dy = 0;
                                byte anchor;
                                if((anchor = GameUtil.getByteAt(actor.flags, 2)) == 0)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = (avatar.getHeight() - actor.getHeight()) / 2;
                                } else if(anchor == 1)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = 0;
                                } else if(anchor == 2)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = avatar.getHeight();
                                } else if(anchor == 3)
                                {
                                    dx = 0;
                                    dy = avatar.getHeight() / 2;
                                } else if(anchor == 4)
                                {
                                    dx = avatar.getWidth();
                                    dy = avatar.getHeight() / 2;
                                } else if(anchor == 5)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = avatar.getHeight() / 2;
                                } else if(anchor == 6)
                                {
                                    dx = avatar.getWidth() / 2;
                                    dy = y;
                                }
                                actor.drawAt(g, actor.getX() + dx - TileMap.offsetX - TileMap.cameraX, actor.getY() + dy - TileMap.offsetY - TileMap.cameraY, actor.getDirection());
                            } else
                            {
                                int px = 0;
                                int py = 0;
                                byte anchor;
                                if((anchor = GameUtil.getByteAt(actor.flags, 2)) == 0)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y + (avatar.getHeight() - actor.getHeight()) / 2;
                                } else if(anchor == 1)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y;
                                } else if(anchor == 2)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y + avatar.getHeight();
                                } else if(anchor == 3)
                                {
                                    px = x;
                                    py = y + avatar.getHeight() / 2;
                                } else if(anchor == 4)
                                {
                                    px = x + avatar.getWidth();
                                    py = y + avatar.getHeight() / 2;
                                } else if(anchor == 5)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y + avatar.getHeight() / 2;
                                } else if(anchor == 6)
                                {
                                    px = x + avatar.getWidth() / 2;
                                    py = y;
                                }
                                if(GameUtil.getByteAt(actor.flags, 1) == 2)
                                    actor.setDirection((byte)1);
                                else
                                if(GameUtil.getByteAt(actor.flags, 1) == 3)
                                    actor.setDirection((byte)0);
                                else
                                    actor.setDirection(avatar.getDirection());
                                actor.setPosition(px, py);
                                actor.draw(g);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each missile, every unremoved sprite of another camp whose 18-pixel strip from the foot
     * line overlaps the missile takes skill damage and is knocked back. The missile then steps,
     * and is removed once values[2] reaches 0.
     */
    private void updateTraps()
    {
        if(traps != null && traps.size() > 0)
        {
            for(int i = 0; i < traps.size(); i++)
            {
                Sprite trap;
                // The shooter is looked up by the id launchProjectile stored in ints[1].
                Combatant shooter = GameWorld.findById(GameUtil.getIntAt((trap = (Sprite)traps.elementAt(i)).ints, 1));
                for(int j = 0; j < GameWorld.level.sprites.size(); j++)
                {
                    Combatant target;
                    if(!GameWorld.isRemoved(target = (Combatant)GameWorld.level.sprites.elementAt(j))
                            && GameUtil.getByteAt(target.byteSlots, BYTE_CAMP) != GameUtil.getByteAt(trap.flags, 1))
                    {
                        // Once values[6] is 0 or less the missile hits nobody else this frame.
                        if(GameUtil.getShortAt(trap.values, 6) <= 0)
                            break;
                        short trapX = GameUtil.getShortAt(trap.values, 0);
                        short trapY = GameUtil.getShortAt(trap.values, 1);
                        int trapWidth = trap.getWidth();
                        int trapHeight = trap.getHeight();
                        if(GameUtil.rectsOverlap(target.getX(), target.getY() + target.getHeight() - 9, target.getWidth(), 18, trapX, trapY, trapWidth, trapHeight))
                        {
                            short table[][] = GameData.getDataTable(5);
                            short skillId = GameUtil.getShortAt(trap.values, 3);
                            // Column 19 of the skill row in data table 5 is the damage percent.
                            // Zero means no damage and no knockback.
                            if(table[skillId][19] != 0)
                            {
                                if(this == GameWorld.player)
                                {
                                    ButtonBar.lastIndex++;
                                    GameWorld.markTarget(target);
                                }
                                int percent = table[skillId][19];
                                SkillData skill;
                                // Skills are looked up by id minus one here, and an upgrade adds
                                // its row-50 column-19 percent: 120 + 30 calls calcDamage with
                                // 150.
                                if((skill = findSkill(skillId - 1)) != null && GameUtil.getShortAt(skill.shorts, 4) != 0)
                                {
                                    percent += GameData.getRow(GameUtil.getShortAt(skill.shorts, 4) - 1, 50)[19];
                                }
                                System.out.println(percent);
                                target.takeDamage(calcDamage(target, percent), GameUtil.getByteAt(shooter.byteSlots, BYTE_HURT_CHANCE), shooter);
                                target.setAction((byte)7);
                            }
                        }
                    }
                }
                trap.step();
                // The index is stepped back after removal so the next missile is not skipped.
                if(GameUtil.getShortAt(trap.values, 2) <= 0)
                {
                    traps.removeElementAt(i);
                    i--;
                }
            }
        }
    }

    private void drawTraps(Painter g)
    {
        if(traps != null && traps.size() > 0)
        {
            for(int i = 0; i < traps.size(); i++)
            {
                ((Sprite)traps.elementAt(i)).draw(g);
            }
        }
    }

    /**
     * For each actor with a skill id, the current frame (flags[9]) picks an effect code from data
     * table 27, and the code acts on an area built from the skill's shape and origin. Every actor
     * is reset afterwards whether or not it fired.
     */
    private void updateList(Vector vector, boolean withSkills)
    {
        if(vector != null)
        {
            for(int i = 0; i < vector.size(); i++)
            {
                ActorBase actor = (ActorBase)vector.elementAt(i);
                skillBlock:
                {
                    if(withSkills && actor.getSkillId() != 0)
                    {
                        if(actor.getSkillId() >= 0)
                        {
                            byte frame = GameUtil.getByteAt(actor.flags, 9);
                            int row = actor.getSkillId();
                            short effect = 0;
                            // Job 0 reads skill columns, skips skills whose column 1 is 10000, and
                            // uses column 50 minus one as the table 27 row; other jobs use the
                            // skill id as the row.
                            if(GameUtil.getByteAt(byteSlots, BYTE_JOB) == 0)
                            {
                                if(SkillData.lookupShort(actor.getSkillId(), (byte)1) == 10000)
                                    break skillBlock;
                                row = SkillData.lookupShort(actor.getSkillId(), (byte)50) - 1;
                            }
                            if(row != -1)
                            {
                                short table[][] = GameData.getDataTable(27);
                                // Frames past the end of the row fire nothing.
                                if(frame < table[row].length)
                                    effect = table[row][frame];
                                if(effect != 0)
                                {
                                    int areaX = 0;
                                    int areaY = 0;
                                    short areaWidth = 0;
                                    short areaHeight = 0;
                                    byte shape;
                                    short width;
                                    short height;
                                    byte origin;
                                    if(GameUtil.getByteAt(byteSlots, BYTE_JOB) == 0)
                                    {
                                        shape = SkillData.lookupByte(actor.getSkillId(), (byte)20);
                                        width = SkillData.lookupShort(actor.getSkillId(), (byte)22);
                                        height = SkillData.lookupShort(actor.getSkillId(), (byte)21);
                                        origin = SkillData.lookupByte(actor.getSkillId(), (byte)26);
                                    } else
                                    {
                                        shape = (byte)ItemData.lookupEntry(actor.getSkillId(), 18);
                                        width = SkillData.lookupShort(actor.getSkillId(), (byte)19);
                                        height = SkillData.lookupShort(actor.getSkillId(), (byte)19);
                                        origin = SkillData.lookupByte(actor.getSkillId(), (byte)23);
                                    }
                                    if(origin == 1)
                                    {
                                        if(shape == 1)
                                        {
                                            // Shape 1 is centred on the avatar: x 100, width 40
                                            // and area width 80 give an area from x 80 to 160,
                                            // centred vertically on the foot line.
                                            areaX = getX() + getWidth() / 2 - width / 2;
                                            areaWidth = width;
                                            areaY = getY() + getHeight() - height / 2;
                                            areaHeight = height;
                                        } else
                                        if(shape == 2)
                                        {
                                            // Shape 2 extends the area from the centre in the
                                            // facing direction.
                                            if(avatar.getDirection() == 1)
                                            {
                                                areaX = getX() + getWidth() / 2 - width;
                                                areaWidth = width;
                                                areaY = getY() + getHeight() - height / 2;
                                                areaHeight = height;
                                            } else
                                            if(avatar.getDirection() == 0)
                                            {
                                                areaX = getX() - getWidth() / 2;
                                                areaWidth = width;
                                                areaY = getY() + getHeight() - height / 2;
                                                areaHeight = height;
                                            } else
                                            if(avatar.getDirection() != 2)
                                            {
                                            }
                                        }
                                    } else
                                    if(origin == 2)
                                    {
                                        // Origin 2 places the area 40 pixels toward the facing
                                        // side.
                                        if(avatar.getDirection() == 1)
                                        {
                                            areaX = getX() - 40 - width / 2;
                                            areaWidth = width;
                                            areaY = getY() + getHeight() - height / 2;
                                            areaHeight = height;
                                        } else
                                        if(avatar.getDirection() == 0)
                                        {
                                            areaX = getX() - getWidth() / 2 + 40;
                                            areaWidth = width;
                                            areaY = getY() + getHeight() - height / 2;
                                            areaHeight = height;
                                        }
                                    }
                                    short maxTargets;
                                    short targetMode;
                                    if(GameUtil.getByteAt(byteSlots, BYTE_JOB) == 0)
                                    {
                                        maxTargets = SkillData.lookupShort(actor.getSkillId(), (byte)23);
                                        targetMode = SkillData.lookupShort(actor.getSkillId(), (byte)25);
                                    } else
                                    {
                                        maxTargets = ItemData.lookupEntry(actor.getSkillId(), 20);
                                        targetMode = ItemData.lookupEntry(actor.getSkillId(), 22);
                                    }
                                    // Codes 1 and 55 damage and heal, 50 spawns the skill's
                                    // column-17 effect on targets, and 52 knocks back with a
                                    // level-based chance; codes 2, 10 and 11 act on this combatant
                                    // only.
                                    if(effect == 1 || effect == 50 || effect == 52 || effect == 55)
                                    {
                                        Combatant target;
                                        byte targetKind;
                                        // Excluded actors (kinds 10 and 11, job or camp 10,
                                        // inactive) are skipped.
                                        for(int j = 0; j < GameWorld.level.sprites.size(); j++)
                                        {
                                            // Excluded actors (kinds 10 and 11, job or camp 10,
                                            // inactive) are skipped before the target mode is
                                            // checked.
                                            if((targetKind = GameUtil.getByteAt((target = (Combatant)GameWorld.level.sprites.elementAt(j)).byteSlots, BYTE_KIND))
                                                    == 10 || targetKind == 11 || GameUtil.getByteAt(target.byteSlots, BYTE_JOB) == 10 || GameUtil.getByteAt(target.byteSlots, BYTE_CAMP) == 10
                                                    || !GameUtil.isFlagSet(target.byteSlots, BYTE_ACTIVE))
                                                continue;
                                            // Target modes: 4 self, 3 any living actor, 2 living
                                            // enemies not in camp or job 10, 5 living allies, 6
                                            // nobody, 7 only the player, and any other mode
                                            // everyone. A match also needs a 9-pixel foot strip
                                            // overlapping the area.
                                            if((targetMode == 4 ? target == this
                                                    : targetMode == 3 ? GameUtil.getByteAt(target.byteSlots, BYTE_DEATH_STATE) == 0
                                                    : targetMode == 2
                                                    ? GameUtil.getByteAt(target.byteSlots, BYTE_DEATH_STATE) == 0 && GameUtil.getByteAt(target.byteSlots, BYTE_CAMP) != GameUtil.getByteAt(byteSlots, BYTE_CAMP)
                                                    && GameUtil.getByteAt(target.byteSlots, BYTE_CAMP) != 10 && GameUtil.getByteAt(target.byteSlots, BYTE_JOB) != 10
                                                    : targetMode == 5 ? GameUtil.getByteAt(target.byteSlots, BYTE_DEATH_STATE) == 0 && GameUtil.getByteAt(target.byteSlots, BYTE_CAMP) == GameUtil.getByteAt(byteSlots, BYTE_CAMP)
                                                    : targetMode != 6 && (targetMode == 1 || targetMode != 7 || target == GameWorld.player))
                                                    && GameUtil.rectsOverlap(target.getX(), target.getY() + target.getHeight() - 9, target.getWidth(), 9, areaX, areaY, areaWidth, areaHeight))
                                            {
                                                // maxTargets counts down per hit, so a value of 0 or
                                                // less hits nobody.
                                                if(maxTargets <= 0)
                                                    break;
                                                maxTargets--;
                                                if(effect == 50)
                                                {
                                                    short skills[][];
                                                    if((skills = GameData.getDataTable(5))[actor.getSkillId()][17] != -1)
                                                        target.spawnBuffAvatars(0, 0, 0, skills[actor.getSkillId()][17], null);
                                                } else
                                                if(effect == 52)
                                                {
                                                    // The knockback chance is column 18 of the player's
                                                    // level row in table 20, whoever cast the skill.
                                                    short levelRow[] = GameData.getRow(GameUtil.getShortAt(GameWorld.player.shortSlots, SHORT_LEVEL), 20);
                                                    if(GameUtil.randomInt(100, false) < levelRow[18])
                                                    {
                                                        if(target.getX() > GameWorld.player.getX())
                                                            GameUtil.setByteAt(target.avatar.flags, 7, (byte)1);
                                                        else
                                                            GameUtil.setByteAt(target.avatar.flags, 7, (byte)0);
                                                        target.avatar.onAction((byte)7);
                                                    }
                                                } else
                                                {
                                                    short skills[][];
                                                    if((skills = GameData.getDataTable(5))[actor.getSkillId()][19] != 0)
                                                    {
                                                        if(this == GameWorld.player)
                                                        {
                                                            ButtonBar.lastIndex++;
                                                            GameWorld.markTarget(target);
                                                        }
                                                        target.takeDamage(calcDamage(target, skills[actor.getSkillId()][19]), GameUtil.getByteAt(byteSlots, BYTE_HURT_CHANCE),
                                                                this);
                                                    }
                                                    // Flat (column 27) and percent (column 28) healing
                                                    // apply unless the target mode is 2, so enemy-only
                                                    // skills never heal.
                                                    if(SkillData.lookupShort(actor.getSkillId(), (byte)27) != -1 && SkillData.lookupShort(actor.getSkillId(), (byte)25) != 2)
                                                    {
                                                        short heal = SkillData.lookupShort(actor.getSkillId(), (byte)27);
                                                        int hp;
                                                        if((hp = GameUtil.getIntAt(target.intSlots, INT_HP) + heal) > GameUtil.getIntAt(target.intSlots, INT_MAX_HP))
                                                            hp = GameUtil.getIntAt(target.intSlots, INT_MAX_HP);
                                                        GameUtil.setIntAt(target.intSlots, INT_HP, hp);
                                                    }
                                                    if(SkillData.lookupShort(actor.getSkillId(), (byte)28) != -1 && SkillData.lookupShort(actor.getSkillId(), (byte)25) != 2)
                                                        target.healPercent(SkillData.lookupShort(actor.getSkillId(), (byte)28));
                                                }
                                            }
                                        }
                                    } else
                                    if(effect == 2)
                                    {
                                        // Code 2 hurts the caster with its own damage roll against
                                        // itself and no attacker.
                                        takeDamage(calcDamage(this, GameData.getDataTable(5)[actor.getSkillId()][19]), GameUtil.getByteAt(byteSlots, BYTE_HURT_CHANCE), null);
                                    } else
                                    if(effect == 10)
                                    {
                                        if(SkillData.lookupShort(actor.getSkillId(), (byte)39) != 0 && SkillData.lookupByte(actor.getSkillId(), (byte)40) != 0)
                                        {
                                            // A duration of -1 is passed as is; others are scaled
                                            // to update ticks, e.g. 3 with frameInterval 100 gives
                                            // 30.
                                            if(SkillData.lookupShort(actor.getSkillId(), (byte)40) == -1)
                                            {
                                                Game.getInstance();
                                                GameWorld.spawnEffect(SkillData.lookupShort(actor.getSkillId(), (byte)39), (short)-1,
                                                        SkillData.lookupShort(actor.getSkillId(), (byte)41), getX(), getY());
                                            } else
                                            {
                                                Game.getInstance();
                                                GameWorld.spawnEffect(SkillData.lookupShort(actor.getSkillId(), (byte)39),
                                                        (short)(SkillData.lookupShort(actor.getSkillId(), (byte)40) * 1000 / Game.frameInterval),
                                                        SkillData.lookupShort(actor.getSkillId(), (byte)41), getX(), getY());
                                            }
                                        }
                                        if(SkillData.lookupShort(actor.getSkillId(), (byte)42) != 0 && SkillData.lookupByte(actor.getSkillId(), (byte)43) != 0)
                                        {
                                            if(SkillData.lookupShort(actor.getSkillId(), (byte)43) == -1)
                                            {
                                                Game.getInstance();
                                                GameWorld.spawnEffect(SkillData.lookupShort(actor.getSkillId(), (byte)42), (short)-1,
                                                        SkillData.lookupShort(actor.getSkillId(), (byte)44), getX(), getY());
                                            } else
                                            {
                                                Game.getInstance();
                                                GameWorld.spawnEffect(SkillData.lookupShort(actor.getSkillId(), (byte)42),
                                                        (short)(SkillData.lookupShort(actor.getSkillId(), (byte)43) * 1000 / Game.frameInterval),
                                                        SkillData.lookupShort(actor.getSkillId(), (byte)44), getX(), getY());
                                            }
                                        }
                                    } else
                                    if(effect == 11 && SkillData.lookupShort(actor.getSkillId(), (byte)37) != -1
                                            && SkillData.lookupShort(actor.getSkillId(), (byte)38) != -1)
                                    {
                                        // Code 11 dashes the caster column 37 pixels in the facing
                                        // direction, kept on the map by the clamps here and in
                                        // setX.
                                        short distance = SkillData.lookupShort(actor.getSkillId(), (byte)37);
                                        int currentX = GameUtil.getIntAt(intSlots, INT_X);
                                        if(avatar.getDirection() == 1)
                                        {
                                            int newX;
                                            if((newX = currentX - distance) <= 0)
                                                newX = 0;
                                            setX(newX);
                                        } else
                                        if(avatar.getDirection() == 0)
                                        {
                                            int newX;
                                            if((newX = currentX + distance) >= GameWorld.level.pixelWidth)
                                                newX = (short)GameWorld.level.pixelWidth;
                                            setX(newX);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if(actor != null)
                    actor.reset();
            }
        }
    }

    /**
     * Resets the avatar, then runs updateList on summons with skill effects enabled and on each
     * buff's effect list with them disabled.
     */
    public final void update()
    {
        if(avatar != null)
        {
            try
            {
                avatar.reset();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        if(summons != null)
            updateList(summons, true);
        if(buffs != null)
        {
            for(int i = 0; i < buffs.size(); i++)
            {
                BuffData buff;
                if((buff = (BuffData)buffs.elementAt(i)).list != null)
                    updateList(buff.list, false);
            }
        }
    }

    /**
     * Releasing a movement key (12, 13, 15 or 17) while walking (action 1) returns the avatar to
     * idle.
     */
    public final void onKeyReleased(int key)
    {
        if(avatar == null)
            return;
        byte action;
        if((action = KeyMap.getKeyAction(key)) != -1 && (action == 12 || action == 15 || action == 13 || action == 17) && avatar.getAction() == 1)
            avatar.onAction((byte)0);
    }

    /**
     * While the flag is set and stages 2..4 play, another attack press is queued every call, so
     * combos chain without input.
     */
    public final void autoAttack()
    {
        if(GameUtil.getByteAt(byteSlots, BYTE_AUTO_ATTACK) == 1 && avatar.getAction() >= 2 && avatar.getAction() <= 4)
            tryAction(18);
    }

    /**
     * Returns true when the action is refused and false when doAction ran. Dying or dead,
     * immobile, action 8, inactive, hurt (6) and knockback (7) all refuse input.
     */
    public final boolean tryAction(int action)
    {
        if(GameUtil.getByteAt(byteSlots, BYTE_DEATH_STATE) != 0)
            return true;
        if(GameUtil.isFlagSet(byteSlots, BYTE_IMMOBILE))
            return true;
        if(avatar.getAction() == 8)
            return true;
        if(!GameUtil.isFlagSet(byteSlots, BYTE_ACTIVE))
            return true;
        if(avatar.getAction() != 6 && avatar.getAction() != 7)
        {
            if(this == GameWorld.controlled)
            {
                // The controlled combatant acts at most once per tick. The tick is stored as a
                // short, so it wraps: tick 70000 is stored as 4464.
                if(GameUtil.getShortAt(shortSlots, SHORT_INPUT_TICK) == Game.tick)
                    return true;
                GameUtil.setShortAt(shortSlots, SHORT_INPUT_TICK, (short)Game.tick);
                doAction(action);
            } else
            {
                doAction(action);
            }
            return false;
        }
        return true;
    }

    /**
     * Probes one speed step (kind 12 uses the alternate speed) divided by timeScale in the given
     * direction; a positive probe result means blocked.
     */
    public final boolean canMove(int direction)
    {
        byte speed;
        if(GameUtil.getByteAt(byteSlots, BYTE_KIND) != 12)
            speed = GameUtil.getByteAt(byteSlots, BYTE_SPEED);
        else
            speed = GameUtil.getByteAt(byteSlots, BYTE_ALT_SPEED);
        if(probeCollision(speed / Game.timeScale, direction) > 0)
            return false;
        return true;
    }

    /**
     * Action 18 attacks and actions 12, 13, 15 and 17 move left, up, right and down. Other actions
     * do nothing, and the return value is true for handled or ignored attacks.
     */
    private boolean doAction(int action)
    {
        if(avatar == null)
            return true;
        if(action != 12 && action != 15 && action != 13 && action != 17)
        {
            if(action == 18)
            {
                if(this == GameWorld.controlled)
                {
                    // A true result from onGameEvent consumes the attack press before anything
                    // else happens.
                    if(GameWorld.onGameEvent((byte)2, 0))
                        return true;
                    Combatant follower;
                    // With a follower present, the attack press removes it: its death state and
                    // respawn timer are set, its loot drops, and the avatar plays action 12.
                    if((follower = GameWorld.getFollower(GameWorld.controlled)) != null)
                    {
                        GameUtil.setByteAt(follower.byteSlots, BYTE_DEATH_STATE, (byte)1);
                        GameUtil.setByteAt(follower.byteSlots, BYTE_ACTIVE, (byte)0);
                        GameUtil.setShortAt(follower.shortSlots, SHORT_RESPAWN_TIMER, GameUtil.getShortAt(follower.shortSlots, SHORT_RESPAWN_TIME));
                        dropLoot(true, true, true, follower);
                        avatar.onAction((byte)12);
                        return true;
                    }
                }
                if(avatar.getAction() != 10 && avatar.getAction() != 11 && avatar.getAction() != 12)
                {
                    // Outside an attack the combo restarts from stage 0 with nothing queued.
                    if(avatar.getAction() < 2 || avatar.getAction() > 5)
                    {
                        comboStages[1] = -1;
                        comboStages[0] = 0;
                    }
                    // Example: the first press starts action 2 with stage 0 queued. A press during
                    // it queues stage 1, which onAnimFrame starts inside the frame window, and
                    // presses during skill actions 10..12 are ignored.
                    if(comboStages[0] == comboStages[1] && comboStages[1] >= 0)
                    {
                        comboStages[1]++;
                    } else
                    if(comboStages[1] == -1)
                    {
                        comboStages[1] = 0;
                        avatar.onAction((byte)2);
                        GameUtil.setLongAt(longSlots, 0, 0L);
                    }
                    return true;
                }
                return true;
            }
        } else
        {
            // Movement is ignored during attack actions 2..5.
            if(avatar.getAction() >= 2 && avatar.getAction() <= 5)
                return true;
            // Moving left sets facing 1 and moving right facing 0; vertical moves keep the current
            // facing.
            if(action == 12 && avatar.getDirection() != 1)
                GameUtil.setByteAt(avatar.flags, 7, (byte)1);
            else
            if(action == 15 && avatar.getDirection() != 0)
                GameUtil.setByteAt(avatar.flags, 7, (byte)0);
            if(avatar.getAction() == 0)
                avatar.onAction((byte)1);
            int step = getSpeedStep();
            int blocked;
            // When the controlled actor is blocked vertically, it tries a horizontal step in its
            // facing direction instead.
            if((blocked = probeCollision(step, action)) > 0 && this == GameWorld.controlled && (action == 13 || action == 17))
            {
                if(avatar.getDirection() == 1)
                    action = 12;
                else
                    action = 15;
                blocked = probeCollision(step, action);
            }
            if(blocked > 0)
                return false;
            if(action == 12)
                setX(getX() - step);
            else
            if(action == 15)
                setX(getX() + step);
            else
            if(action == 13)
                setY(getY() - step);
            else
            if(action == 17)
                setY(getY() + step);
            // After a player step, every active sprite except kind 10 is checked against the foot
            // strip: kind 11 ends the scan, NPC ids 12 and 23 show a message that depends on
            // Game.largeScreen, and kind 13 pickups are collected. The step has already been
            // applied when these checks run.
            if(this == GameWorld.player)
            {
                for(int l = GameWorld.level.sprites.size() - 1; l >= 0; l--)
                {
                    Combatant other;
                    if(GameUtil.isFlagSet((other = (Combatant)GameWorld.level.sprites.elementAt(l)).byteSlots, BYTE_ACTIVE) && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 10)
                    {
                        if(GameUtil.getByteAt(other.byteSlots, BYTE_KIND) == 11)
                        {
                            if(GameUtil.rectsOverlap(getX(), getY() + getHeight() - 9, getWidth(), 9, other.getX(), other.getY(), other.getWidth(), other.getHeight()))
                                return false;
                        } else
                        if(GameUtil.getByteAt(other.byteSlots, BYTE_KIND) == 2)
                        {
                            if((GameUtil.getIntAt(other.intSlots, INT_ID) == 12 || GameUtil.getIntAt(other.intSlots, INT_ID) == 23)
                                    && GameUtil.rectsOverlap(getX(), getY() + getHeight() - 9, getWidth(), 9, other.getX(), other.getY(), other.getWidth(), other.getHeight()))
                            {
                                if(Game.largeScreen)
                                    BaseScreen.showMessage("\u8BF7\u70B9\u51FB\u865A\u62DF\u653B\u51FB\u6309\u94AE\u6253\u5F00\u5927\u5730\u56FE");
                                else
                                    BaseScreen.showMessage("\u8BF7\u63095\u952E\u6253\u5F00\u5927\u5730\u56FE");
                            }
                        } else
                        if(GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 3 && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) == 13
                                && GameUtil.rectsOverlap(getX(), getY() + getHeight() - 9, getWidth(), 9, other.getX(), other.getY(), other.getWidth(), other.getHeight()))
                        {
                            // The pickup's id minus 10000 gives its row in data table 40, matching
                            // the offset dropLoot added.
                            ItemData item = GameData.applyPetStats(new ItemData(), GameData.getDataTable(40)[GameUtil.getIntAt(other.intSlots, INT_ID) - 10000], 7);
                            if(GameData.slots == null)
                                (GameData.slots = new Vector[4])[0] = new Vector();
                            short textId = GameUtil.getShortAt(item.ids, 11);
                            // flags[3] of 1 stores the item in the inventory; other pickups are
                            // used at once through useItem.
                            if(GameUtil.getByteAt(item.flags, 3) == 1)
                            {
                                if(GameData.hasPet(GameUtil.getIntAt(item.counts, 0)))
                                {
                                    // A stackable item already owned adds one to its count, and at
                                    // 99 the pickup is refused and stays on the map.
                                    if(GameUtil.getByteAt(item.flags, 2) == 1)
                                    {
                                        if(GameUtil.getIntAt((item = GameData.getPet(GameUtil.getIntAt(item.counts, 0))).counts, 1) >= 99)
                                        {
                                            System.out.println("\u7269\u54C1\u8FC7\u591A");
                                            return false;
                                        }
                                        GameUtil.setIntAt(item.counts, 1, GameUtil.getIntAt(item.counts, 1) + 1);
                                    } else
                                    {
                                        GameData.slots[0].addElement(item);
                                        GameWorld.player.setAction((byte)12);
                                    }
                                } else
                                {
                                    GameUtil.setIntAt(item.counts, 1, 1);
                                    if(GameData.slots == null)
                                    {
                                        System.out.println("goods\u7A7A");
                                        GameData.slots = new Vector[4];
                                    }
                                    if(GameData.slots[0] == null)
                                    {
                                        System.out.println("goods[0]\u7A7A");
                                        GameData.slots[0] = new Vector();
                                    }
                                    GameData.slots[0].addElement(item);
                                    GameWorld.player.setAction((byte)12);
                                }
                                // A fresh cooldown value is stored in ids[17], scaled to update
                                // ticks. useItem copies it into ids[0].
                                GameUtil.setShortAt(item.ids, 17, (short)(ItemData.lookupEntry((short)GameUtil.getIntAt(item.counts, 0), 5) * 1000 / Game.frameInterval));
                            } else
                            {
                                useItem(item);
                            }
                            // Item types 1 and 2 refresh the derived slots again after pickup.
                            if(GameUtil.getIntAt(item.counts, 0) == 1 || GameUtil.getIntAt(item.counts, 0) == 2)
                                GameData.updatePetSlots();
                            // The pickup actor leaves the level once collected, and its notice
                            // text is shown.
                            GameWorld.level.sprites.removeElement(other);
                            addFloatingText(textId);
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the level's collision result for the foot strip (width by 9 pixels) shifted by
     * distance in a direction code (12 left, 15 right, 13 up, 17 down). Callers treat a result
     * above 0 as blocked.
     */
    private int probeCollision(int distance, int direction)
    {
        int x = getX();
        int footY = getY() + getHeight() - 9;
        // The start point is clamped to the map before shifting, so the probed box may still reach
        // past the edge by the distance.
        if(x < 0)
            x = 0;
        if(footY < 0)
            footY = 0;
        if(x > GameWorld.level.pixelWidth)
            x = GameWorld.level.pixelWidth;
        if(footY > GameWorld.level.pixelHeight)
            footY = GameWorld.level.pixelHeight;
        if(direction == 12)
            x -= distance;
        else
        if(direction == 15)
            x += distance;
        else
        if(direction == 13)
            footY -= distance;
        else
        if(direction == 17)
            footY += distance;
        return GameWorld.level.canMove(this, x, footY, getWidth(), 9);
    }

    /**
     * Restores a dead or unused combatant: builds the avatar if needed, clears the death state,
     * unlocks movement, refills HP and rage, returns to idle and reapplies base stats.
     */
    public final void revive()
    {
        if(avatar == null)
        {
            createAvatar();
            avatar.state = spawnInfo;
            avatar.syncFromState();
        }
        GameUtil.setByteAt(byteSlots, BYTE_DEATH_STATE, (byte)0);
        GameUtil.setBoolAt(byteSlots, BYTE_ACTIVE, true);
        GameUtil.setBoolAt(byteSlots, BYTE_CAN_MOVE, true);
        GameUtil.setIntAt(intSlots, INT_HP, GameUtil.getIntAt(intSlots, INT_MAX_HP));
        GameUtil.setIntAt(intSlots, INT_RAGE, GameUtil.getIntAt(intSlots, INT_MAX_RAGE));
        GameUtil.setBoolAt(byteSlots, BYTE_SLOT_56, false);
        // The spawn point is used only when both coordinates are non-zero, so a spawn at x 0 or y
        // 0 keeps the current position.
        if(GameUtil.getIntAt(intSlots, INT_SPAWN_X) != 0 && GameUtil.getIntAt(intSlots, INT_SPAWN_Y) != 0)
        {
            GameUtil.setIntAt(intSlots, INT_X, GameUtil.getIntAt(intSlots, INT_SPAWN_X));
            GameUtil.setIntAt(intSlots, INT_Y, GameUtil.getIntAt(intSlots, INT_SPAWN_Y));
        }
        resetToIdle((byte)0);
        applyBaseStats();
        // A reviving player knocks back every living, targetable enemy of another camp.
        if(this == GameWorld.player)
        {
            for(int l = 0; l < GameWorld.level.sprites.size(); l++)
            {
                Combatant other;
                if(GameUtil.isFlagSet((other = (Combatant)GameWorld.level.sprites.elementAt(l)).byteSlots, BYTE_ACTIVE) && GameUtil.getByteAt(other.byteSlots, BYTE_DEATH_STATE) == 0
                        && GameUtil.getByteAt(other.byteSlots, BYTE_UNTARGETABLE) != 1 && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 2 && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 6 && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 10
                        && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 11 && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 5 && GameUtil.getByteAt(other.byteSlots, BYTE_KIND) != 13
                        && GameUtil.getByteAt(other.byteSlots, BYTE_CAMP) != GameUtil.getByteAt(byteSlots, BYTE_CAMP))
                    other.setAction((byte)7);
            }
        }
    }

    /**
     * Writes the unbuffed values saved in baseIntStats and baseByteStats back into the live slots,
     * undoing every buff effect on them.
     */
    private void applyBaseStats()
    {
        GameUtil.setIntAt(intSlots, INT_ATTACK_MIN, baseIntStats[0]);
        GameUtil.setIntAt(intSlots, INT_ATTACK_MAX, baseIntStats[1]);
        GameUtil.setIntAt(intSlots, INT_DEFENCE, baseIntStats[2]);
        GameUtil.setByteAt(byteSlots, BYTE_CRIT, baseByteStats[0]);
        GameUtil.setByteAt(byteSlots, BYTE_KNOCKBACK_CHANCE, baseByteStats[2]);
        GameUtil.setByteAt(byteSlots, BYTE_SLOT_50, baseByteStats[5]);
        GameUtil.setByteAt(byteSlots, BYTE_SPEED, baseByteStats[3]);
        GameUtil.setByteAt(byteSlots, BYTE_ALT_SPEED, baseByteStats[4]);
        GameUtil.setByteAt(byteSlots, BYTE_HURT_CHANCE, baseByteStats[1]);
    }

    /**
     * Kind 12 moves at the alternate speed and the others at BYTE_SPEED. Both are divided by
     * timeScale, and 0 is returned while movement is locked.
     */
    public final int getSpeedStep()
    {
        if(!GameUtil.isFlagSet(byteSlots, BYTE_CAN_MOVE))
            return 0;
        byte speed = GameUtil.getByteAt(byteSlots, BYTE_ALT_SPEED);
        if(GameUtil.getByteAt(byteSlots, BYTE_KIND) != 12)
            speed = GameUtil.getByteAt(byteSlots, BYTE_SPEED);
        return speed / Game.timeScale;
    }

    /**
     * Movement actions clear the movement state first. Key -111 means the action was supplied
     * directly; otherwise the key is mapped through KeyMap.
     */
    public final void handleKey(int key, int action)
    {
        if(action >= 12 && action <= 17)
            resetMoveState();
        if(key == -111 && action != -111)
        {
            tryAction(action);
            return;
        }
        tryAction(KeyMap.getKeyAction(key));
    }

    /**
     * Recomputes every derived stat from the base arrays on each call, so buffs do not compound
     * across calls. Rage is the exception: each buff changes it only once, marked in bytes[0]. HP
     * is never recomputed here, only capped.
     */
    public final void refreshBuffs()
    {
        if(buffs != null && !buffs.isEmpty())
        {
            int hp = GameUtil.getIntAt(intSlots, INT_HP);
            int rage = GameUtil.getIntAt(intSlots, INT_RAGE);
            int minAttack = baseIntStats[0];
            int maxAttack = baseIntStats[1];
            int defence = baseIntStats[2];
            byte crit = baseByteStats[0];
            // For non-players this reloads the same base values already read above.
            if(this != GameWorld.player)
            {
                minAttack = baseIntStats[0];
                maxAttack = baseIntStats[1];
                defence = baseIntStats[2];
                crit = baseByteStats[0];
            }
            byte speed = baseByteStats[3];
            byte slot50 = baseByteStats[5];
            byte altSpeed = baseByteStats[4];
            byte hurtChance = baseByteStats[1];
            byte knockbackChance = baseByteStats[2];
            boolean speedChanged = false;
            boolean immobile = false;
            if(buffs != null)
            {
                int i = buffs.size() - 1;
                while(i >= 0)
                {
                    synchronized(buffs)
                    {
                        BuffData buff;
                        // bytes[0] set to 1 marks the rage effect as applied, so later refreshes
                        // skip it.
                        if(GameUtil.getByteAt((buff = (BuffData)buffs.elementAt(i)).bytes, 0) == 0)
                        {
                            rage = calcBuffValue(BuffData.rageColumns, rage, buff);
                            GameUtil.setByteAt(buff.bytes, 0, (byte)1);
                        }
                        minAttack = calcBuffValue(BuffData.attackColumns, minAttack, buff);
                        maxAttack = calcBuffValue(BuffData.attackColumns, maxAttack, buff);
                        defence = calcBuffValue(BuffData.defenceColumns, defence, buff);
                        crit = (byte)calcBuffValue(BuffData.critColumns, crit, buff);
                        byte newSpeed;
                        // Speeds are floored at 0, and any change from base sets speedChanged so
                        // the new values are written.
                        if((newSpeed = (byte)calcBuffValue(BuffData.speedColumns, speed, buff)) <= 0)
                            newSpeed = 0;
                        if(newSpeed != speed)
                        {
                            speedChanged = true;
                            speed = newSpeed;
                        }
                        byte newAltSpeed;
                        if((newAltSpeed = (byte)calcBuffValue(BuffData.speedColumns, altSpeed, buff)) <= 0)
                            newAltSpeed = 0;
                        if(newAltSpeed != altSpeed)
                        {
                            speedChanged = true;
                            altSpeed = newAltSpeed;
                        }
                        hurtChance = (byte)calcBuffValue(BuffData.hurtChanceColumns, hurtChance, buff);
                        knockbackChance = (byte)calcBuffValue(BuffData.knockbackColumns, knockbackChance, buff);
                        // Any buff whose freeze columns give 1 makes the combatant immobile;
                        // tryAction then refuses all input.
                        if(calcBuffValue(BuffData.freezeColumns, 0, buff) == 1)
                            immobile = true;
                        i--;
                    }
                }
            }
            int maxHp = GameUtil.getIntAt(intSlots, INT_MAX_HP);
            int maxRage = GameUtil.getIntAt(intSlots, INT_MAX_RAGE);
            GameUtil.setBoolAt(byteSlots, BYTE_IMMOBILE, immobile);
            if(hp > maxHp)
                hp = maxHp;
            if(rage > maxRage)
                rage = maxRage;
            GameUtil.setIntAt(intSlots, INT_HP, hp);
            GameUtil.setIntAt(intSlots, INT_RAGE, rage);
            GameUtil.setIntAt(intSlots, INT_ATTACK_MIN, minAttack);
            GameUtil.setIntAt(intSlots, INT_ATTACK_MAX, maxAttack);
            GameUtil.setIntAt(intSlots, INT_DEFENCE, defence);
            GameUtil.setByteAt(byteSlots, BYTE_CRIT, crit);
            // When no buff changed either speed, the base speeds are written back even if an
            // earlier call had lowered them.
            if(speedChanged)
            {
                GameUtil.setByteAt(byteSlots, BYTE_SPEED, speed);
                GameUtil.setByteAt(byteSlots, BYTE_SLOT_50, slot50);
                GameUtil.setByteAt(byteSlots, BYTE_ALT_SPEED, altSpeed);
            } else
            {
                GameUtil.setByteAt(byteSlots, BYTE_SPEED, baseByteStats[3]);
                GameUtil.setByteAt(byteSlots, BYTE_SLOT_50, baseByteStats[5]);
                GameUtil.setByteAt(byteSlots, BYTE_ALT_SPEED, baseByteStats[4]);
            }
            GameUtil.setByteAt(byteSlots, BYTE_HURT_CHANCE, hurtChance);
            GameUtil.setByteAt(byteSlots, BYTE_KNOCKBACK_CHANCE, knockbackChance);
            return;
        }
        // An empty or missing list clears immobility and restores all base stats.
        GameUtil.setBoolAt(byteSlots, BYTE_IMMOBILE, false);
        applyBaseStats();
    }

    /**
     * Compares the other actor's lower half with this actor's lower half grown by the alert range
     * on every side: range 50 widens the box by 100 pixels in each axis.
     */
    public final boolean isInAlertRange(Combatant other)
    {
        int otherX = other.getX();
        int otherY = other.getY() + other.getHeight() / 2;
        int otherWidth = other.getWidth();
        int otherHeight = other.getHeight() / 2;
        short range = GameUtil.getShortAt(shortSlots, SHORT_ALERT_RANGE);
        if(GameUtil.rectsOverlap(otherX, otherY, otherWidth, otherHeight, getX() - range, getY() + getHeight() / 2 - range, getWidth() + range * 2, getHeight() / 2 + range * 2))
            return true;
        return false;
    }

    /**
     * Places the attack box at the avatar's centre, from its bottom edge plus offsetY: facing 1
     * extends it toward smaller x and other facings toward larger x. The target is tested by its
     * bottom 11 pixels only.
     */
    public final boolean inRange(Combatant target, int offsetX, int offsetY, int width, int height)
    {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        if(avatar.getDirection() == 1)
        {
            if(GameUtil.rectsOverlap(x + w / 2 - width + offsetX, y + h + offsetY, width, height, target.getX(), target.getY() + target.getHeight() - 11, target.getWidth(), 11))
                return true;
        } else
        if(GameUtil.rectsOverlap(x + w / 2 + offsetX, y + h + offsetY, width, height, target.getX(), target.getY() + target.getHeight() - 11, target.getWidth(), 11))
        {
            return true;
        }
        return false;
    }

    /**
     * Finished texts are removed and the index stepped back so none is skipped; the rest draw
     * relative to the given position.
     */
    private void drawFloatingTexts(Painter g, int x, int y)
    {
        if(effects != null)
        {
            for(int i = 0; i < effects.size(); i++)
            {
                FloatingText floatingText;
                if((floatingText = (FloatingText)effects.elementAt(i)).finished == 1)
                {
                    effects.removeElementAt(i);
                    i--;
                } else
                {
                    floatingText.draw(g, x, y);
                }
            }
        }
    }

    /**
     * Launches missiles on attack frames of the avatar. Normal attacks use SHORT_MISSILE, whose
     * row in table 8 (id minus one) fires once at frame row[1]. Skill actions use the skill's
     * column-55 missile, which repeats.
     */
    public final void launchProjectile(int frame, ActorBase actor)
    {
        if(actor != avatar)
            return;
        if(actor.getAction() >= 2 && actor.getAction() <= 5)
        {
            short missileId;
            if((missileId = GameUtil.getShortAt(shortSlots, SHORT_MISSILE)) != 0)
            {
                short row[] = GameData.getRow(missileId - 1, 8);
                // A normal attack missile is not given a shooter id, camp or skill.
                if(frame == row[1])
                {
                    Sprite missile;
                    (missile = new Sprite()).setup(getX(), getY() + getHeight(), getWidth(), avatar.getDirection(), missileId, row[0], row[13]);
                    traps.addElement(missile);
                }
            }
        } else
        {
            short skillId;
            short missileId;
            if(actor.getAction() >= 10 && actor.getAction() <= 12 && (skillId = GameUtil.getShortAt(shortSlots, SHORT_CURRENT_SKILL)) != 0
                    && (missileId = SkillData.lookupShort(GameData.createSkill(skillId - 1).getLevel(), (byte)55)) >= 0)
            {
                short row[] = GameData.getRow(missileId, 8);
                System.out.println(new StringBuffer("fly = ").append(missileId).append(",wid = ").append(skillId).toString());
                // Skill missiles fire from frame row[1] to before row[10], every row[11] frames:
                // 2, 10 and 3 fire on frames 2, 5 and 8.
                if(row != null && frame >= row[1] && frame < row[10] && (frame - row[1]) % row[11] == 0)
                {
                    Sprite missile;
                    (missile = new Sprite()).setup(getX(), getY() + getHeight(), getWidth(), avatar.getDirection(), missileId, row[0], row[12]);
                    // Shooter id, camp and skill id are stored for updateTraps, which uses them
                    // for the damage owner, camp filtering and the damage row.
                    GameUtil.setIntAt(missile.ints, 1, getId());
                    GameUtil.setByteAt(missile.flags, 1, GameUtil.getByteAt(byteSlots, BYTE_CAMP));
                    GameUtil.setShortAt(missile.values, 3, skillId);
                    traps.addElement(missile);
                }
            }
        }
    }

    /**
     * Matches a skill by getLevel() against id and returns null when skills is null or nothing
     * matches.
     */
    private SkillData findSkill(int id)
    {
        if(skills != null)
        {
            for(int l = 0; l < skills.size(); l++)
            {
                SkillData skill;
                if((skill = (SkillData)skills.elementAt(l)).getLevel() == id)
                    return skill;
            }
            return null;
        }
        return null;
    }

    /**
     * Copies the current live stats into the base arrays. Called while buffs are active, it would
     * save buffed values as the new base that refreshBuffs starts from.
     */
    public final void saveBaseStats()
    {
        baseIntStats[0] = GameUtil.getIntAt(intSlots, INT_ATTACK_MIN);
        baseIntStats[1] = GameUtil.getIntAt(intSlots, INT_ATTACK_MAX);
        baseIntStats[2] = GameUtil.getIntAt(intSlots, INT_DEFENCE);
        baseByteStats[0] = GameUtil.getByteAt(byteSlots, BYTE_CRIT);
        baseByteStats[2] = GameUtil.getByteAt(byteSlots, BYTE_KNOCKBACK_CHANCE);
        baseByteStats[5] = GameUtil.getByteAt(byteSlots, BYTE_SLOT_50);
        baseByteStats[3] = GameUtil.getByteAt(byteSlots, BYTE_SPEED);
        baseByteStats[4] = GameUtil.getByteAt(byteSlots, BYTE_ALT_SPEED);
        baseByteStats[1] = GameUtil.getByteAt(byteSlots, BYTE_HURT_CHANCE);
    }

    /**
     * Each call clears the screen and draws one flash frame from critFlashPositions; a -1 in the
     * second position pair skips the second sprite.
     */
    public final void drawCritFlash(Painter g)
    {
        if(critEffect)
        {
            ImageDrawer.clearScreen(g);
            if(critWhiteFlash)
            {
                ImageDrawer.fillRectWithColor(g, 0, 0, Game.screenWidth, Game.screenHeight, 0xffffff);
                critWhiteFlash = false;
            }
            ImageDrawer.drawSprite(g, 26, GameData.critFlashPositions[flashFrame][0], GameData.critFlashPositions[flashFrame][1]);
            if(GameData.critFlashPositions[flashFrame][2] != -1 && GameData.critFlashPositions[flashFrame][3] != -1)
                ImageDrawer.drawSprite(g, 27, GameData.critFlashPositions[flashFrame][2], GameData.critFlashPositions[flashFrame][3]);
            flashFrame++;
            // The sequence ends at length - 1, so the last position row is never drawn; flashFrame
            // then returns to 0 and critEffect turns off.
            if(flashFrame >= GameData.critFlashPositions.length - 1)
            {
                flashFrame = 0;
                critEffect = false;
            }
        }
    }

    public final byte getKind()
    {
        return GameUtil.getByteAt(byteSlots, BYTE_KIND);
    }

    /**
     * True when the foot strip moved by distance in the given direction code is not blocked by the
     * level.
     */
    public final boolean canMoveTo(int direction, int distance)
    {
        if(probeCollision(distance, direction) > 0)
            return false;
        return true;
    }
}

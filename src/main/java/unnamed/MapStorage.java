/*
 * Saves the current map's game state into one compressed record per slot and rebuilds it on load,
 * beside a small index record that labels each of five slots with a map id and a save time.
 * saveMap writes a fixed sequence of sections: header ids, tasks, items, event queue, default
 * table, the player and the other live combatants, then the combatants of other stored maps, each
 * section a short count followed by its entries. encodeCombatant and encodeBlock build the nested
 * pieces, and concat joins them before ParticleLayer.compress. loadMap decompresses the record and
 * walks the same sequence with readCombatant and readBlock, then hands the restored combatants to
 * GameWorld.enterMap. The readers share a static cursor: each leaves its end position in the
 * offset field, and the caller must copy it before the next read.
 */
package unnamed;

import com.lanmera.game.GameWorld;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public final class MapStorage {

    /**
     * One row per save slot holding {label, time text}; the slot number indexes it directly, so
     * valid slots are 0 to 4. loadIndex and saveMap fill it and saveIndex persists it.
     */
    public static String[][] mapIndex = new String[5][2];
    /**
     * Read cursor shared by readBlock and readCombatant: each leaves the position just past what
     * it read here, because their own offset parameters only move locally.
     */
    private static int offset;
    /**
     * Suffix of the index record key, giving "ms02".
     */
    private static String keySuffix = "02";
    /**
     * Prefix of each slot's map record key; slot 3 is stored under "02x3".
     */
    private static String mapKeyPrefix = "02x";

    /**
     * Flattens all five rows into one string of "label/time|" entries and stores it UTF-8 encoded.
     * A row with a null label is written as GameData text 23 with time "1", so loadIndex always
     * finds a '/' in each entry.
     */
    private static void saveIndex() {
        if (mapIndex != null) {
            StringBuffer strBuff = new StringBuffer();

            for (int i = 0; i < mapIndex.length; i++) {
                if (mapIndex[i][0] != null) {
                    strBuff.append(mapIndex[i][0]);
                } else {
                    strBuff.append(GameData.getText(23));
                }

                strBuff.append("/");

                if (mapIndex[i][0] != null) {
                    strBuff.append(mapIndex[i][1]);
                } else {
                    strBuff.append("1");
                }

                strBuff.append("|");
            }

            String key = "ms" + keySuffix;
            String text = strBuff.toString();
            Actor.saveRecord(key, GameUtil.encodeUtf8(text));
        }
    }

    /**
     * Each piece is cut at its first '/', the label before it and the time after it, and piece k
     * fills row k. With no stored record the table keeps its current contents.
     */
    public static void loadIndex() {
        String stored;
        if ((stored = Actor.readRecordString("ms" + keySuffix)) != null) {
            String[] strings = GameUtil.split(stored, "|");
            for (int k = 0; k < strings.length; k++) {
                mapIndex[k][0] = strings[k].substring(0, strings[k].indexOf("/"));
                mapIndex[k][1] = strings[k].substring(strings[k].indexOf("/") + 1);
            }
        }
    }

    /**
     * A null first array returns the second array itself rather than a copy, which lets callers
     * fold from a null start. Otherwise lengths 3 and 2 give a 5-byte array with data2 starting at
     * index 3.
     */
    private static byte[] concat(byte[] data1, byte[] data2) {
        if (data1 != null) {
            int len1;
            byte[] combined = new byte[(len1 = data1.length) + data2.length];
            System.arraycopy(data1, 0, combined, 0, len1);
            System.arraycopy(data2, 0, combined, len1, data2.length);
            return combined;
        } else {
            return data2;
        }
    }

    /**
     * Writes the five arrays of a DataBlock in fixed order (bytes, shorts, ints, longs, strings),
     * each preceded by a short count. A null array is written as count 0, so readBlock always
     * finds five counts. Example: bytes {1,2}, ints {7} and the rest null give 4+2+6+2+2 = 16
     * bytes.
     */
    private static byte[] encodeBlock(DataBlock state) {
        Vector parts = new Vector<>();
        if (state.bytes != null) {
            parts.addElement(GameUtil.shortToBytes(state.bytes.length));
            parts.addElement(state.bytes);
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        if (state.shorts != null) {
            parts.addElement(GameUtil.shortToBytes(state.shorts.length));
            for (int k = 0; k < state.shorts.length; k++) {
                parts.addElement(GameUtil.shortToBytes(state.shorts[k]));
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        if (state.ints != null) {
            parts.addElement(GameUtil.shortToBytes(state.ints.length));
            for (int k = 0; k < state.ints.length; k++) {
                parts.addElement(GameUtil.intToBytes(state.ints[k]));
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        if (state.longs != null) {
            parts.addElement(GameUtil.shortToBytes(state.longs.length));
            for (int k = 0; k < state.longs.length; k++) {
                parts.addElement(GameUtil.longToBytes(state.longs[k]));
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        if (state.strings != null) {
            parts.addElement(GameUtil.shortToBytes(state.strings.length));

            for (int k = 0; k < state.strings.length; k++) {
                byte[] textBytes;
                // A string whose encoding is null is written as length 0 with no body; readBlock
                // leaves any length-0 entry null.
                if ((textBytes = GameUtil.encodeUtf8(state.strings[k])) == null) {
                    parts.addElement(GameUtil.shortToBytes(0));
                } else {
                    parts.addElement(GameUtil.shortToBytes(textBytes.length));
                    parts.addElement(textBytes);
                }
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        // Parts are joined in the order they were added, and that order is the stored format.
        byte[] result = null;
        for (int k = 0; k < parts.size(); k++) {
            result = concat(result, (byte[]) parts.elementAt(k));
        }

        return result;
    }

    /**
     * Writes one combatant: its state block, its avatar block, then length-prefixed lists of
     * buffs with their actors, skills, actors, sprites, position lists, offset lists, target
     * pairs and byte pairs, and finally rawData, shortData and intData. Every count is written as
     * a short.
     */
    private static byte[] encodeCombatant(Combatant cb) {
        // The stats block comes first; readCombatant reads it back and runs syncFromStats on it.
        Vector parts;
        (parts = new Vector<>()).addElement(encodeBlock(cb.stats));
        // the live avatar's state takes precedence over the stored block
        if (cb.avatar == null) {
            // Whichever source is chosen, readCombatant reads this second block into spawnInfo.
            parts.addElement(encodeBlock(cb.spawnInfo));
        } else {
            parts.addElement(encodeBlock(cb.avatar.state));
        }

        // Per buff: its buffer block, a short count of its actors, then each actor's state block,
        // from which readCombatant rebuilds the actor objects.
        if (cb.buffs != null) {
            parts.addElement(GameUtil.shortToBytes(cb.buffs.size()));

            for (int k = 0; k < cb.buffs.size(); k++) {
                BuffData buff = (BuffData) cb.buffs.elementAt(k);
                parts.addElement(encodeBlock(buff.buffer));
                int animCount = 0;
                if (buff.list != null) {
                    parts.addElement(GameUtil.shortToBytes(buff.list.size()));
                    animCount = buff.list.size();
                } else {
                    parts.addElement(GameUtil.shortToBytes(0));
                }

                for (int aoIdx = 0; aoIdx < animCount; aoIdx++) {
                    parts.addElement(encodeBlock(((ActorBase) buff.list.elementAt(aoIdx)).state));
                }
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        if (cb.skills != null) {
            parts.addElement(GameUtil.shortToBytes(cb.skills.size()));

            for (int k = 0; k < cb.skills.size(); k++) {
                parts.addElement(encodeBlock(((SkillData) cb.skills.elementAt(k)).data));
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        if (cb.summons != null) {
            parts.addElement(GameUtil.shortToBytes(cb.summons.size()));

            for (int k = 0; k < cb.summons.size(); k++) {
                parts.addElement(encodeBlock(((ActorBase) cb.summons.elementAt(k)).state));
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        Sprite sprite;
        // Each trap contributes two blocks with no separator, its own data and then its view's
        // state, and readCombatant reads them in that order.
        if (cb.traps != null) {
            parts.addElement(GameUtil.shortToBytes(cb.traps.size()));

            for (int k = 0; k < cb.traps.size(); k++) {
                sprite = (Sprite) cb.traps.elementAt(k);
                parts.addElement(encodeBlock(sprite.data));
                parts.addElement(encodeBlock(sprite.view.state));
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        // Hit and action lists share one layout: an entry count, then for each entry an int-array
        // length followed by its ints.
        if (cb.hitList != null) {
            parts.addElement(GameUtil.shortToBytes(cb.hitList.size()));

            for (int k = 0; k < cb.hitList.size(); k++) {
                int[] positions = (int[]) cb.hitList.elementAt(k);
                parts.addElement(GameUtil.shortToBytes(positions.length));
                for (int m = 0; m < positions.length; m++) {
                    parts.addElement(GameUtil.intToBytes(positions[m]));
                }
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        if (cb.actionList != null) {
            parts.addElement(GameUtil.shortToBytes(cb.actionList.size()));

            for (int k = 0; k < cb.actionList.size(); k++) {
                int[] offsets = (int[]) cb.actionList.elementAt(k);
                parts.addElement(GameUtil.shortToBytes(offsets.length));
                for (int m = 0; m < offsets.length; m++) {
                    parts.addElement(GameUtil.intToBytes(offsets[m]));
                }
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        // Threat entries carry no per-entry length: each is written as exactly two ints, so only
        // the first two elements of each array are kept.
        if (cb.threatList != null) {
            parts.addElement(GameUtil.shortToBytes(cb.threatList.size()));

            for (int k = 0; k < cb.threatList.size(); k++) {
                int[] targetIds = (int[]) cb.threatList.elementAt(k);
                parts.addElement(GameUtil.intToBytes(targetIds[0]));
                parts.addElement(GameUtil.intToBytes(targetIds[1]));
            }
        } else {
            parts.addElement(GameUtil.shortToBytes(0));
        }

        // Walk steps are packed two bytes each into one array; step k=2 lands at indexes 4 and 5.
        // With a count of 0 no array follows, which matches the reader skipping count*2 bytes.
        if (cb.walkPath == null) {
            parts.addElement(GameUtil.shortToBytes(0));
        } else {
            parts.addElement(GameUtil.shortToBytes(cb.walkPath.size()));

            if (cb.walkPath.size() > 0) {
                byte[] buff = new byte[cb.walkPath.size() << 1];

                for (int k = 0; k < cb.walkPath.size(); k++) {
                    byte[] anims = (byte[]) cb.walkPath.elementAt(k);
                    buff[k << 1] = anims[0];
                    buff[(k << 1) + 1] = anims[1];
                }

                parts.addElement(buff);
            }
        }

        // The three base stat arrays are written without null checks, so each must be non-null
        // here. The byte array goes out raw after its length.
        parts.addElement(GameUtil.shortToBytes(cb.baseByteStats.length));
        parts.addElement(cb.baseByteStats);
        parts.addElement(GameUtil.shortToBytes(cb.baseShortStats.length));
        for (int m = 0; m < cb.baseShortStats.length; m++) {
            parts.addElement(GameUtil.shortToBytes(cb.baseShortStats[m]));
        }

        parts.addElement(GameUtil.shortToBytes(cb.baseIntStats.length));
        for (int m = 0; m < cb.baseIntStats.length; m++) {
            parts.addElement(GameUtil.intToBytes(cb.baseIntStats[m]));
        }

        byte[] result = null;
        for (int k = 0; k < parts.size(); k++) {
            result = concat(result, (byte[]) parts.elementAt(k));
        }

        return result;
    }

    /**
     * The save layout is positional: every field written here must be read back in exactly the
     * same order and width by loadMap and readCombatant, so any change on one side needs the matching
     * change on the other.
     */
    public static void saveMap(int slot) {
        // The header holds the map id as a short, then two ints: the INT_ID of the current map's
        // player and of the controlled combatant. loadMap reads these at fixed offsets 0, 2 and 6.
        try {
            Vector parts;
            (parts = new Vector<>()).addElement(GameUtil.shortToBytes(GameWorld.currentMap.mapId));

            parts.addElement(GameUtil.intToBytes(GameUtil.getIntAt(GameWorld.currentMap.player.intSlots, Combatant.INT_ID)));
            System.out.println("control- " + GameUtil.getIntAt(GameWorld.controlled.intSlots, Combatant.INT_ID));
            parts.addElement(GameUtil.intToBytes(GameUtil.getIntAt(GameWorld.controlled.intSlots, Combatant.INT_ID)));

            Player2 e;
            // Tasks are written only when the list is non-empty. Each task gives two blocks,
            // primary then secondary.
            if (GameData.tasks != null && GameData.tasks.size() > 0) {
                parts.addElement(GameUtil.shortToBytes(GameData.tasks.size()));
                for (int k = 0; k < GameData.tasks.size(); k++) {
                    e = (Player2) GameData.tasks.elementAt(k);
                    parts.addElement(encodeBlock(e.primaryData));
                    parts.addElement(encodeBlock(e.secondaryData));
                }
            } else {
                parts.addElement(GameUtil.shortToBytes(0));
            }

            // Only slots[0] is saved, and loadMap rebuilds slots as a one-element array.
            if (GameData.slots != null) {
                if (GameData.slots == null || GameData.slots[0] != null) {
                    parts.addElement(GameUtil.shortToBytes(GameData.slots[0].size()));

                    for (int k = 0; k < GameData.slots[0].size(); k++) {
                        parts.addElement(encodeBlock(((ItemData) GameData.slots[0].elementAt(k)).data));
                    }
                } else {
                    parts.addElement(GameUtil.shortToBytes(0));
                }
            } else {
                parts.addElement(GameUtil.shortToBytes(0));
            }

            if (GameWorld.eventQueue != null) {
                parts.addElement(GameUtil.shortToBytes(GameWorld.eventQueue.size()));

                for (int k = 0; k < GameWorld.eventQueue.size(); k++) {
                    short[] values = (short[]) GameWorld.eventQueue.elementAt(k);
                    parts.addElement(GameUtil.shortToBytes(values.length));
                    for (int idx = 0; idx < values.length; idx++) {
                        parts.addElement(GameUtil.shortToBytes(values[idx]));
                    }
                }
            } else {
                parts.addElement(GameUtil.shortToBytes(0));
            }

            // Each row of defaultTable gets its own length. A null table still writes two zero
            // counts, so the reader's two length reads stay aligned.
            if (GameData.defaultTable != null) {
                parts.addElement(GameUtil.shortToBytes(GameData.defaultTable[0].length));

                for (int k = 0; k < GameData.defaultTable[0].length; k++) {
                    parts.addElement(GameUtil.shortToBytes(GameData.defaultTable[0][k]));
                }

                parts.addElement(GameUtil.shortToBytes(GameData.defaultTable[1].length));

                for (int k = 0; k < GameData.defaultTable[1].length; k++) {
                    parts.addElement(GameUtil.shortToBytes(GameData.defaultTable[1][k]));
                }
            } else {
                parts.addElement(GameUtil.shortToBytes(0));
                parts.addElement(GameUtil.shortToBytes(0));
            }

            // This count and the writing loop below both skip the player and any combatant whose
            // death state is 2. The two filters must stay identical or the reader takes the wrong
            // number of combatants. Example: the player plus four others, one of them in state 2,
            // writes 4.
            int cbCount = 0;
            Combatant cb;
            for (int k = 0; k < GameWorld.currentMap.sprites.size(); k++) {
                if ((cb = (Combatant) GameWorld.currentMap.sprites.elementAt(k)) != GameWorld.player) {
                    if (GameUtil.getByteAt(cb.byteSlots, Combatant.BYTE_DEATH_STATE) != 2) {
                        cbCount++;
                    }
                }
            }
            // one more for the player, written first
            parts.addElement(GameUtil.shortToBytes(cbCount + 1));

            byte[] result = null;
            for (int k = 0; k < parts.size(); k++) {
                result = concat(result, (byte[]) parts.elementAt(k));
            }

            // The player is written first because loadMap treats the first combatant read as the
            // player.
            parts.addElement(encodeCombatant(GameWorld.player));

            for (int k = 0; k < GameWorld.currentMap.sprites.size(); k++) {
                if ((cb = (Combatant) GameWorld.currentMap.sprites.elementAt(k)) != GameWorld.player) {
                    if (GameUtil.getByteAt(cb.byteSlots, Combatant.BYTE_DEATH_STATE) != 2) {
                        parts.addElement(encodeCombatant(cb));
                    }
                }
            }

            // Stored maps hold the combatants of other maps. The current map's own entry, if
            // present, is excluded from the count and skipped below, so three entries including
            // the current map write 2. Each written entry is a combatant count, then the map id,
            // then the combatants.
            if (GameWorld.storedMaps == null || GameWorld.storedMaps.size() == 0) {
                parts.addElement(GameUtil.shortToBytes(0));
            } else {
                if (GameWorld.storedMaps.get(new Integer(GameWorld.currentMap.mapId)) != null) {
                    parts.addElement(GameUtil.shortToBytes(GameWorld.storedMaps.size() - 1));
                } else {
                    parts.addElement(GameUtil.shortToBytes(GameWorld.storedMaps.size()));
                }

                Enumeration keys = GameWorld.storedMaps.keys();

                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Object[] stored = (Object[]) GameWorld.storedMaps.get(key);
                    int[] ids = (int[]) stored[0];
                    Vector mapCombatants = (Vector) stored[1];
                    // The count above looks up the current map by key, while this test uses
                    // ids[0], so an entry's key and ids[0] must name the same map; entries created
                    // by loadMap satisfy this.
                    if (ids[0] != GameWorld.currentMap.mapId) {
                        parts.addElement(GameUtil.shortToBytes(mapCombatants.size()));
                        parts.addElement(GameUtil.shortToBytes(ids[0]));

                        for (int m = 0; m < mapCombatants.size(); m++) {
                            parts.addElement(encodeCombatant((Combatant) mapCombatants.elementAt(m)));
                        }
                    }
                }
            }

            result = null;
            for (int k = 0; k < parts.size(); k++) {
                result = concat(result, (byte[]) parts.elementAt(k));
            }

            // The joined buffer is compressed as a whole before it is stored under the slot's key.
            result = ParticleLayer.compress(result);

            Actor.saveRecord(mapKeyPrefix + slot, result);

            // The label is a fixed text followed by the map id. Because slot indexes mapIndex
            // directly, it must be 0 to 4.
            mapIndex[slot][0] = "\u5730\u56feID-" + GameWorld.currentMap.mapId;
            String[] indexEntry = mapIndex[slot];

            // Calendar fields 11, 12, 1, 2 and 5 are hour of day, minute, year, zero-based month
            // and day of month. Hour, minute, month and day are padded to two digits (hour 9,
            // minute 5 gives "09:05"), and the result reads "HH:MM  YYYY/MM/DD" with two spaces.
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

            String h, min;
            if ((calendar.get(11)) < 10) {
                h = "0" + calendar.get(11);
            } else {
                h = calendar.get(11) + "";
            }

            if ((calendar.get(12)) < 10) {
                min = "0" + calendar.get(12);
            } else {
                min = calendar.get(12) + "";
            }
            min = h + ":" + min;

            String year = String.valueOf(calendar.get(1));
            String month = String.valueOf(calendar.get(2) + 1);
            String day = String.valueOf(calendar.get(5));

            if ((calendar.get(2) + 1) < 10) {
                month = "0" + (calendar.get(2) + 1);
            }

            if ((calendar.get(5)) < 10) {
                day = "0" + calendar.get(5);
            }

            min = min + "  " + year + "/" + month + "/" + day;

            indexEntry[1] = min;

            // The index record is rewritten only after the map record is stored. An exception
            // while building or storing the map record is printed, and the index record stays as
            // it was.
            saveIndex();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reverses encodeBlock from the given position. Absent arrays come back as empty arrays rather
     * than null, while zero-length strings stay null. The parameter shadows the field, so the end
     * position is published in MapStorage.offset, and callers must copy it before the next
     * readBlock overwrites it.
     */
    private static DataBlock readBlock(byte[] data, int offset) {
        int i = 0;

        DataBlock state = new DataBlock();

        short count;
        if ((count = GameUtil.readShort(data, offset)) > 0) {
            state.bytes = new byte[count];

            // The pre-increment inside the call skips the 2-byte count before the copy starts.
            System.arraycopy(data, offset += 2, state.bytes, 0, count);
            offset += count;
        } else {
            state.bytes = new byte[count];
            offset += 2;
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        state.shorts = new short[count];
        for (i = 0; i < count; i++) {
            state.shorts[i] = GameUtil.readShort(data, offset);
            offset += 2;
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        state.ints = new int[count];
        for (i = 0; i < count; i++) {
            state.ints[i] = GameUtil.readInt(data, offset);
            offset += 4;
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        state.longs = new long[count];
        for (i = 0; i < count; i++) {
            // Longs advance 8 bytes each, ints 4 and shorts 2, mirroring the writer's helpers.
            state.longs[i] = GameUtil.bytesToLong(data, offset);
            offset += 8;
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        state.strings = new String[count];
        for (i = 0; i < count; i++) {
            short textLen;
            // Each string body starts after its own 2-byte length, so a length of 5 moves the
            // position by 7.
            if ((textLen = GameUtil.readShort(data, offset)) > 0) {
                state.strings[i] = GameUtil.decodeUtf8Range(data, offset + 2, textLen);
                offset += 2 + textLen;
            } else {
                offset += 2;
            }
        }

        MapStorage.offset = offset;

        return state;
    }

    /**
     * Reads one combatant in the same section order encodeCombatant writes. It starts at the given
     * offset and leaves the position after the combatant in MapStorage.offset.
     */
    private static Combatant readCombatant(byte[] data, int offset, boolean isPlayer) {
        Combatant cb = new Combatant();

        // GameWorld.player points at this combatant before any of its blocks are read or its
        // actors' handleEvent runs.
        if (isPlayer) {
            GameWorld.player = cb;
        }

        cb.stats = readBlock(data, offset);
        cb.syncFromStats();

        cb.spawnInfo = readBlock(data, MapStorage.offset);

        // From here the local offset is the cursor, refreshed from MapStorage.offset after every
        // readBlock.
        offset = MapStorage.offset;

        int count = GameUtil.readShort(data, offset);
        offset += 2;

        cb.buffs = new Vector<>();

        int k = 0;

        for (int i = 0; i < count; i++) {
            BuffData buff;
            (buff = new BuffData()).buffer = readBlock(data, offset);
            buff.loadFrom();

            offset = MapStorage.offset;
            int animCount = GameUtil.readShort(data, offset);
            offset += 2;

            for (k = 0; k < animCount; k++) {
                ActorBase anim = new ActorBase();
                DataBlock state = readBlock(data, offset);

                anim.state = state;
                anim.syncFromState();

                // The block was loaded into a plain ActorBase only to learn its animation id from
                // values[5]. Row 31 for that id then picks the concrete class: a first entry of -1
                // means AnimSprite over LevelData, anything else FrameAnimation over MapData. The
                // same block is then given to the real actor and synced again.
                short animId = GameUtil.getShortAt(anim.values, 5);
                ActorBase animation;
                if ((GameData.getRow(animId, 31))[0] == -1) {
                    animation = new AnimSprite((LevelData) GameData.loadAnimation(animId));
                } else {
                    animation = new FrameAnimation((MapData) GameData.loadAnimation(animId));
                }

                animation.state = state;
                animation.syncFromState();

                // Only actors restored inside a buff get flag byte 12 set to 1; the
                // combatant-level actors below do not.
                GameUtil.setByteAt(animation.flags, 12, (byte) 1);

                // handleEvent receives the owning combatant and the first short of the actor's
                // block.
                animation.handleEvent(cb, GameUtil.getShortAt(animation.state.shorts, 0));

                offset = MapStorage.offset;

                if (buff.list == null) {
                    buff.list = new Vector<>();
                }

                buff.list.addElement(animation);
            }

            cb.buffs.addElement(buff);
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        cb.skills = new Vector<>();
        for (int i = 0; i < count; i++) {
            SkillData skill = new SkillData();
            DataBlock state = readBlock(data, offset);

            skill.data = state;
            skill.copyFromData();

            offset = MapStorage.offset;
            cb.skills.addElement(skill);
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        cb.summons = new Vector<>();
        for (int i = 0; i < count; i++) {
            ActorBase anim = new ActorBase();
            DataBlock state = readBlock(data, offset);

            anim.state = state;
            anim.syncFromState();

            // Same two-step rebuild as for buff actors: probe values[5], choose the class from row
            // 31, reassign the block and resync.
            short animId = GameUtil.getShortAt(anim.values, 5);
            ActorBase animation;
            if ((GameData.getRow(animId, 31))[0] == -1) {
                animation = new AnimSprite((LevelData) GameData.loadAnimation(animId));
            } else {
                animation = new FrameAnimation((MapData) GameData.loadAnimation(animId));
            }

            animation.state = state;
            animation.syncFromState();

            animation.handleEvent(cb, GameUtil.getShortAt(animation.state.shorts, 0));

            offset = MapStorage.offset;
            cb.summons.addElement(animation);
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        cb.traps = new Vector<>();
        for (int i = 0; i < count; i++) {
            Sprite trap = new Sprite();
            DataBlock state = readBlock(data, offset);

            trap.data = state;
            trap.syncFromData();

            offset = MapStorage.offset;
            // initView runs between the trap's two blocks and before trap.view receives the second
            // one.
            trap.initView();
            DataBlock viewState = readBlock(data, offset);
            trap.view.state = viewState;
            trap.view.syncFromState();
            offset = MapStorage.offset;
            cb.traps.addElement(trap);
        }

        count = GameUtil.readShort(data, offset);

        cb.hitList = new Vector<>();
        offset += 2;

        for (int i = 0; i < count; i++) {
            // k first holds this entry's int count and is then reused as the loop index.
            k = GameUtil.readShort(data, offset);
            offset += 2;

            int[] positions = new int[k];
            for (k = 0; k < positions.length; k++) {
                positions[k] = GameUtil.readInt(data, offset);
                offset += 4;
            }

            cb.hitList.addElement(positions);
        }

        count = GameUtil.readShort(data, offset);

        cb.actionList = new Vector<>();
        offset += 2;

        for (int i = 0; i < count; i++) {
            k = GameUtil.readShort(data, offset);
            offset += 2;

            int[] offsets = new int[k];
            for (k = 0; k < offsets.length; k++) {
                offsets[k] = GameUtil.readInt(data, offset);
                offset += 4;
            }

            cb.actionList.addElement(offsets);
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        cb.threatList = new Vector<>();
        for (int i = 0; i < count; i++) {
            // Every threat entry is read as exactly two ints, matching the writer.
            int[] targetIds = new int[2];
            targetIds[0] = GameUtil.readInt(data, offset);
            offset += 4;

            targetIds[1] = GameUtil.readInt(data, offset);
            offset += 4;

            cb.threatList.addElement(targetIds);
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;
        cb.walkPath = new Vector<>();
        // Steps are read in pairs without moving offset inside the loop; the count*2 skip
        // afterwards moves past them, e.g. 6 bytes for 3 steps.
        for (int i = 0; i < count; i++) {
            cb.walkPath.addElement(new byte[]{data[offset + i * 2], data[offset + i * 2 + 1]});
        }

        offset += count * 2;

        // The base stat arrays are always present in the stream, each preceded by its own count.
        count = GameUtil.readShort(data, offset);
        offset += 2;
        cb.baseByteStats = new byte[count];
        System.arraycopy(data, offset, cb.baseByteStats, 0, count);
        offset += count;

        count = GameUtil.readShort(data, offset);
        offset += 2;

        cb.baseShortStats = new short[count];
        for (int i = 0; i < count; i++) {
            cb.baseShortStats[i] = GameUtil.readShort(data, offset);
            offset += 2;
        }

        count = GameUtil.readShort(data, offset);
        offset += 2;

        cb.baseIntStats = new int[count];
        for (int i = 0; i < count; i++) {
            cb.baseIntStats[i] = GameUtil.readInt(data, offset);
            offset += 4;
        }

        MapStorage.offset = offset;
        return cb;
    }

    /**
     * Returns the given world unchanged when the slot has no record. Otherwise it decompresses the
     * record, resets the world, restores everything in saveMap's order and enters the saved map. A
     * null world is replaced with a new GameWorld.
     */
    public static GameWorld loadMap(GameWorld world, int slot) {
        try {
            byte[] data;
            if ((data = Actor.readRecord(mapKeyPrefix + slot)) == null) {
                return world;
            }

            data = ParticleLayer.decompress(data);
            if (world == null) {
                world = new GameWorld();
            }
            GameWorld.resetWorld();
            int offset = 0;
            short mapId;
            short[] preloadIds;
            // Resources for the saved map's packs are preloaded from index 1 on; index 0 is not
            // passed to preloadResources.
            if ((preloadIds = GameData.findMapPacks(mapId = GameUtil.readShort(data, 0))) != null) {
                for (int i = 1; i < preloadIds.length; i++) {
                    GameData.preloadResources(preloadIds[i], true);
                }
            }
            offset += 2;

            // Header fields are read at fixed positions while offset advances in step, reaching 12
            // before the first task block. The saved player's INT_ID becomes TileMap.focusId.
            TileMap.focusId = GameUtil.readInt(data, 2);
            offset += 4;

            int controlledId = GameUtil.readInt(data, 6);
            offset += 4;

            int count = GameUtil.readShort(data, 10);
            offset += 2;

            GameData.tasks = new Vector<>();
            for (int i = 0; i < count; i++) {
                Player2 act = new Player2();
                DataBlock state = readBlock(data, offset);

                act.primaryData = state;
                // Only the primary block is synced into the task; the secondary block is stored as
                // read.
                act.syncFromData();

                DataBlock target = readBlock(data, MapStorage.offset);

                act.secondaryData = target;

                offset = MapStorage.offset;
                GameData.tasks.addElement(act);

            }

            // Item slots are replaced by a single vector, the only one saveMap writes.
            GameData.slots = new Vector[1];

            GameData.slots[0] = new Vector();

            count = GameUtil.readShort(data, offset);
            offset += 2;

            for (int i = 0; i < count; i++) {
                ItemData item = new ItemData();

                DataBlock state = readBlock(data, offset);

                item.data = state;
                item.copyFromData();
                offset = MapStorage.offset;
                GameData.slots[0].addElement(item);

            }

            count = GameUtil.readShort(data, offset);
            offset += 2;

            GameWorld.eventQueue = new Vector<>();

            for (int i = 0; i < count; i++) {
                int len = 0;
                len = GameUtil.readShort(data, offset);
                offset += 2;

                short[] queued = new short[len];
                for (int k = 0; k < queued.length; k++) {
                    queued[k] = GameUtil.readShort(data, offset);
                    offset += 2;
                }

                GameWorld.eventQueue.addElement(queued);
            }

            // Both rows are replaced by arrays of the saved lengths, so the initial one-element
            // rows never survive.
            GameData.defaultTable = new short[2][1];
            int len = GameUtil.readShort(data, offset);
            offset += 2;

            GameData.defaultTable[0] = new short[len];
            for (int i = 0; i < len; i++) {
                GameData.defaultTable[0][i] = GameUtil.readShort(data, offset);
                offset += 2;
            }

            int len2;
            len2 = GameUtil.readShort(data, offset);

            GameData.defaultTable[1] = new short[len2];
            offset += 2;

            for (int i = 0; i < len2; i++) {
                GameData.defaultTable[1][i] = GameUtil.readShort(data, offset);
                offset += 2;
            }

            count = GameUtil.readShort(data, offset);

            offset += 2;

            Vector cbs = new Vector();
            Combatant cb;
            // The first combatant read is the player; readCombatant also sets GameWorld.player for
            // it.
            for (int k = 0; k < count; k++) {
                cb = readCombatant(data, offset, k == 0);
                offset = MapStorage.offset;

                if (k == 0) {
                    GameWorld.player = cb;
                }

                // The first combatant whose type id matches becomes the controlled one. Setting
                // controlledId to -2 afterwards stops any later combatant with the same type id from
                // replacing it.
                if (cb.getId() == controlledId) {
                    GameWorld.controlled = cb;
                    controlledId = -2;
                }

                // keep this flag across createAvatar
                byte active = GameUtil.getByteAt(cb.byteSlots, Combatant.BYTE_ACTIVE);

                cb.createAvatar();

                GameUtil.setByteAt(cb.byteSlots, Combatant.BYTE_ACTIVE, active);
                cbs.addElement(cb);
            }

            // Next come the other maps' entries, each a combatant count, a map id, then the
            // combatants.
            len2 = GameUtil.readShort(data, offset);

            offset += 2;

            for (int k = 0; k < len2; k++) {
                len = GameUtil.readShort(data, offset);
                offset += 2;
                int keyId = GameUtil.readShort(data, offset);
                offset += 2;
                Vector mapCombatants = new Vector();
                for (int m = 0; m < len; m++) {
                    // These combatants get no createAvatar call, unlike those of the current map.
                    cb = readCombatant(data, offset, false);

                    offset = MapStorage.offset;
                    byte kept = GameUtil.getByteAt(cb.byteSlots, Combatant.BYTE_ACTIVE);

                    GameUtil.setByteAt(cb.byteSlots, Combatant.BYTE_ACTIVE, kept);

                    mapCombatants.addElement(cb);
                }

                if (GameWorld.storedMaps == null) {
                    GameWorld.storedMaps.clear();
                }

                // Each entry is keyed by its map id, with value {int[]{id}, combatants}, the shape
                // saveMap reads back.
                GameWorld.storedMaps.put(new Integer(keyId), new Object[]{new int[]{keyId}, mapCombatants});
            }

            // Only the current map's combatants go to enterMap; the other maps stay in
            // GameWorld.storedMaps.
            world.enterMap(mapId, -2, cbs, true);

            return world;
        } catch (Exception exception) {
            // The exception is printed and the world returned, already reset by resetWorld and
            // possibly only partly restored.
            exception.printStackTrace();
        }

        return world;
    }
}

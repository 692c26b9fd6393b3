/*
 * Holds the game's static data and caches and the rules that turn table rows into live objects.
 * loadData fills the shared tables from packed resource files, and it must run before any lookup,
 * because the getters index into them. Images and animations are loaded on demand into fixed
 * arrays, and an image id chooses its folder and file number. preloadResources fills the same
 * arrays from a bundle and can record what it loaded so that unloadTemporaryResources can free it.
 * Level stats, skills, pets and experience are built by copying table rows into slot arrays
 * through the column maps in copyData.
 */
package unnamed;

import com.lanmera.game.BaseScreen;
import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;
import com.lanmera.game.MyMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData {
	public static String message = null;
	public static int score = 0;
	public static int specialTaskScore = 100;
	public static int taskScore = 50;
	public static int killScore = 20;
	public static int talentScore = 2;
	public static InputStream[] musicStreams = null;
	public static short[][] configTable = null;
	public static String[] configStrings = null;
	private static String[] texts = null;
	/**
	 * Image cache with 5000 slots, indexed by the id scheme that getImage uses: ui from 0, man
	 * from 400, map from 1000 and menu from 4000.
	 */
	public static SpriteImage[] images = new SpriteImage[5000];
	/**
	 * Per-index cache for getColorIcon; its length caps the index at 255.
	 */
	private static SpriteImage[] colorIcons = new SpriteImage[256];
	private static Object[] dataTables = null;
	public static Object[] drawData = null;
	public static Object[] widLocalData = null;
	private static short[][] copyData = null;
	/**
	 * Animation cache with 300 slots, holding either LevelData or MapData; ids at or above 200
	 * come from the menu folder.
	 */
	private static Object[] animations = new Object[300];
	public static Vector[] slots = null;
	public static ItemData[] equippedPets = new ItemData[2];
	private static Vector talkData = null;
	public static Vector tasks = new Vector();
	public static short[][] defaultTable = new short[2][1];
	public static boolean flag = false;
	/**
	 * Each element is a name list that preloadResources stored with temporary set;
	 * unloadTemporaryResources empties it.
	 */
	private static Vector loadedLists = new Vector();
	public static ActorBase[] objects = new ActorBase[100];
	public static short[][] skillTable = null;
	public static short[][] critFlashPositions = new short[10][4];

	/**
	 * Returns true for exactly the eleven ids listed and false for any other id.
	 */
	public static boolean isSpecialId(int id) {
		if(id != 3 && id != 11 && id != 12 && id != 23 && id != 24 && id != 25 && id != 26 && id != 35 && id != 45 && id != 46 && id != 55) {
			return false;
		} else {
			return true;
		}
	}

	public static void addScore(int points) {
		// Score only accumulates in game mode 4, and each gain shows the new running total; other
		// modes ignore the call.
		if(MyMIDlet.gameMode == 4) {
			score += points;
			BaseScreen.showMessage("积分:" + score);
		}
	}

	public static boolean isPlayerFlagged(Combatant combatant) {
		// A combatant counts as flagged only when its camp byte is exactly 1.
		if(GameUtil.getByteAt(combatant.byteSlots, Combatant.BYTE_CAMP) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasTask(int taskId) {
		for(int i = 0; i < tasks.size(); ++i) {
			Player2 task;
			// Each task element is cast to Player2 and matched on getId, so the first match ends
			// the scan.
			if((task = (Player2)tasks.elementAt(i)).getId() == taskId) {
				return true;
			}
		}

		return false;
	}

	public static short[][] getDataTable(int index) {
		// Returns null instead of throwing when the index is past the end or the entry holds
		// another type, such as a DataBlock array.
		if(index < dataTables.length && dataTables[index] instanceof short[][]) {
			return (short[][])dataTables[index];
		} else {
			return null;
		}
	}

	public static short[][] getDrawTable(int index) {
		if (index < drawData.length && drawData[index] instanceof short[][]) {
			return (short[][]) drawData[index];
		}
		return null;
	}
	
	public static short[][] getWidTable(int index) {
		if (index < widLocalData.length && widLocalData[index] instanceof short[][])
			return (short[][]) widLocalData[index];
		return null;
	}
	private static DataBlock[] getLevelArray(int index) {
		// Level tables are stored as DataBlock arrays in the same dataTables array as the short
		// tables, so the type check separates them.
		if (index < dataTables.length && dataTables[index] instanceof DataBlock[])
			return (DataBlock[]) dataTables[index];
		return null;
	}

	public static short[] getRow(int row, int table) {
		short[][] rows;
		// A missing table or a row past its end both give null.
		if ((rows = getDataTable(table)) != null && row < rows.length) {
			return rows[row];
		}
		return null;
	}

	public static String[] getTalk(int talkId) {
		if (talkData != null) {
			// A first entry whose first string is "~" marks the whole talk set as empty.
			if (((String[]) talkData.elementAt(0))[0].equals(new String("~"))) {
				return null;
			}
			// Ids below 1000 index the list directly, and ids from 1001 upward map to element id
			// minus 1001; for example, 1005 gives element 4.
			if (talkId < 1000) {
				return (String[]) talkData.elementAt(talkId);
			}
			for (int i = 0; i < talkData.size(); i++) {
				if (i == talkId - 1001) {
					return (String[]) talkData.elementAt(i);
				}
			}
			return null;
		}
		return null;
	}

	public static SpriteImage getColorIcon(int index) {
		// Table 35 holds int pairs: the colour in column 0 and the alpha in column 1.
		int[] entry = ((int[][]) dataTables[35])[index];
		if (colorIcons[index] == null) {
			int color = entry[0];
			int alpha = entry[1];
			Image sourceImg = Image.createImage(16, 16);
			Graphics g = sourceImg.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 16, 16);
			int[] pixels = new int[256];
			// The 16 by 16 solid square is read back as 256 ARGB ints so that its alpha byte can
			// be replaced.
			sourceImg.getRGB(pixels, 0, 16, 0, 0, 16, 16);
			// 叠加透明度
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = (alpha << 24) + (pixels[i] & 0xFFFFFF);
			// Each pixel keeps its RGB and takes the table alpha; for example, alpha 0x80 over
			// 0xFF112233 gives 0x80112233.
			Image rgbImg = Image.createRGBImage(pixels, 16, 16, true);
			SpriteImage colorImg = new SpriteImage();
			colorImg.image = rgbImg;
			colorIcons[index] = colorImg;
		}
		return colorIcons[index];
	}

	public static SpriteImage getImage(int index) {
		// Id 1002 always yields null and never reaches the loader or the cache.
		if(index==1002)
			return null;
		String path = null;
		SpriteImage cachedImg = null;
		if (index >= images.length) {
			return null;
		} else if (images[index] == null) {
			// The range picks the folder and the offset; for example, 1234 falls in the map range
			// and loads /map/234.png, and 450 loads /man/50.png.
			if (index <400)
				path = new StringBuffer("/ui/").append(index).append(".png").toString();
			else if (index < 1000)
				path = new StringBuffer("/man/").append(index - 400).append(".png").toString();
			else if (index < 4000)
				path = new StringBuffer("/map/").append(index - 1000).append(".png").toString();
			else
				path = new StringBuffer("/menu/").append(index - 4000).append(".png").toString();
			SpriteImage loadedImg = null;
			try {
				loadedImg = Actor.loadImage(path);
			} catch (Exception ex) {
				// A load error is only printed; nothing is cached, so a later call tries the file
				// again.
				System.out.println(new StringBuffer("\u52A0\u8F7D\u8D44\u6E90\uff1A").append(path).append("\u51FA\u9519\u4E86.").toString());
			}
			if (loadedImg != null) {
				images[index] = loadedImg;
				return loadedImg;
			}
		} else {
			cachedImg = images[index];
		}
		return cachedImg;
	}

	private static void loadSkills(Combatant combatant, int level, int rank) {
		if(combatant==GameWorld.player) {
			System.out.println("me");
		}else {
			System.out.println("other");
		}
		// A combatant that already has skills keeps them, so this only fills an empty or missing
		// list.
		if (combatant.skills != null && combatant.skills.size() > 0)
			return; 
		// Row rank of table 17 lists skill group ids, and -1 marks an empty position.
		short[] skillGroups = getDataTable(17)[rank];
		combatant.skills = new Vector((skillGroups).length);
		short[][] groupRanges = getDataTable(14);
		short[][] skillRows = getDataTable(5);
		for (int i = 0; i < (skillGroups).length; i++) {
			if (skillGroups[i] != -1) {
				short first = 0;
				short last = 0;
				// Table 14 maps a group id to a first and last row in skill table 5. If several
				// rows match, the last one wins; if none matches, both stay 0 and only row 0 is
				// tried.
				for (int j = 0; j < groupRanges.length; j++) {
					if (groupRanges[j][0] == skillGroups[i]) {
						first = groupRanges[j][1];
						last = groupRanges[j][2];
					}
				}
				// 从高到低取第一个等级满足的技能
				for (int row = last; row > first - 1; row--) {
					if (level >= skillRows[row][6]) {
						SkillData skill = createSkill(row);
						System.out.println(new StringBuffer(String.valueOf(GameUtil.getShortAt(combatant.shortSlots, Combatant.SHORT_ID)))
								.append("  \u5b66\u4e60\u6280\u80fd\u6570\u636e\u8868\u7d22\u5f15 - ").append(row)
								.toString());
						// Short 3 is filled from column 13 of the skill's lookup row.
						GameUtil.setShortAt(skill.shorts, 3, SkillData.lookupShort(GameUtil.getShortAt(skill.shorts, 0), (byte) 13));
						combatant.skills.addElement(skill);
						break;
					}
				}
			}
		}
	}

	//放置属性
	public static Combatant applyItemStats(Combatant target, short[] values, int colOffset) {
		// Each copyData row is a column map: -1 skips a column; a code below 1000 is a byte slot;
		// codes from 1000 to 1999 are short slots at code % 1000; codes from 2000 to 2999 are int
		// slots. Any higher code is ignored. For example, 1012 writes values[i] into short slot
		// 12. The values array must be at least as long as the map row.
		for (int i = 0; i < copyData[colOffset].length; i++) {
			if (copyData[colOffset][i] != -1) {
				int type = copyData[colOffset][i];
				if (type < 1000) {
					GameUtil.setByteAt(target.byteSlots, copyData[colOffset][i], (byte) values[i]);
				} else if (type < 2000) {
					GameUtil.setShortAt(target.shortSlots, copyData[colOffset][i] % 1000, values[i]);
				} else if (type < 3000) {
					GameUtil.setIntAt(target.intSlots, copyData[colOffset][i] % 1000, values[i]);
				}
			}
		}
		return target;
	}

	public static ItemData applyPetStats(ItemData pet, short[] values, int colOffset) {
		// Uses the same code encoding as applyItemStats, but reads map row 7 and writes into the
		// pet's flags, ids and counts arrays.
		for(int i = 0; i < copyData[7].length; ++i) {
			if(copyData[7][i] != -1) {
				int type = copyData[7][i];
				if(type < 1000) {
					GameUtil.setByteAt(pet.flags, copyData[7][i], (byte)values[i]);
				} else if(type < 2000) {
					GameUtil.setShortAt(pet.ids, copyData[7][i] % 1000, values[i]);
				} else if(type < 3000) {
					GameUtil.setIntAt(pet.counts, copyData[7][i] % 1000, values[i]);
				}
			}
		}

		return pet;
	}

	public static short[] findMapPacks(int mapId) {
		short[][] table;
		// Table 29 is keyed by map id in column 0; the first matching row is returned, or null
		// when none matches or the table is missing.
		if((table = getDataTable(29)) != null) {
			for(int i = 0; i < table.length; ++i) {
				if(table[i][0] == mapId) {
					return table[i];
				}
			}

			return null;
		} else {
			return null;
		}
	}

	public static short[] findEntry(int entryId) {
		short[][] table = getDataTable(37);

		// Returns the first row of table 37 whose column 0 equals the id.
		for(int i = 0; i < table.length; ++i) {
			if(table[i][0] == entryId) {
				return table[i];
			}
		}

		return null;
	}

	public static short[] findSubEntry(int subId, int groupId) {
		int groupIndex = -1;
		short[][] table = getDataTable(9);

		int sub;
		// Table 9 is laid out as group header rows with an id below 1000, each followed by its sub
		// rows with ids of 1000 or more.
		for(int i = 0; i < table.length; ++i) {
			if(table[i][0] == groupId) {
				groupIndex = i;
				break;
			}
		}

		if(groupIndex != -1) {
			sub = groupIndex + 1;

			// 组内子项的编号都不小于1000
			while(sub < table.length) {
				// The scan stops at the next header. For example, with rows 5, 1001, 1002, 7,
				// asking for 1002 in group 5 returns the third row, while asking for 1003 reaches
				// header 7 and returns null.
				if(table[sub][0] >= 1000) {
					if(table[sub][0] == subId) {
						return table[sub];
					}

					++sub;
				} else {
					return null;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	private static int calcValue(int base, int factor) {
		// A factor of 0 leaves the value unchanged.
		if(factor == 0) {
			return base;
		} else {
			int result;
			if(factor > 10000) {
				// Above 10000 the remainder adds to a base multiplier of 10; for example, 10005
				// turns base 4 into 60.
				result = base * (10 + factor % 10000);
			} else if(factor > 20000) {
				result = factor % 10000;
			} else if(factor > 30000) {
				result = base + factor % 10000;
			} else if(factor == -10) {
				// -10 forces the result to 1.
				result = 1;
			} else {
				// Any other factor scales in tenths with integer division; for example, factor 15
				// on base 7 gives 105 / 10 = 10.
				result = base * (factor % 10000) / 10;
			}

			return result;
		}
	}

	public static Combatant loadLevelStats(Combatant combatant) {
		int offset = 0;
		byte classId = GameUtil.getByteAt(combatant.byteSlots, Combatant.BYTE_JOB);
		short level = GameUtil.getShortAt(combatant.shortSlots, 0);
		byte rank = GameUtil.getByteAt(combatant.byteSlots, Combatant.BYTE_TIER);
		byte type = GameUtil.getByteAt(combatant.byteSlots, Combatant.BYTE_KIND);
		int copyRow = 2;
		DataBlock[] levels;
		// Kind 12 reads level table 20 with map row 1; every other kind reads the table for its
		// class, from 21 for class 1 upward, with map row 2.
		if(type == 12) {
			levels = getLevelArray(20);
			copyRow = 1;
		} else {
			levels = getLevelArray(21 + (classId - 1));
		}

		// Levels are 1-based, so level 1 reads block 0.
		DataBlock block = levels[level - 1];
		if(block.bytes != null) {
			for(int i = 0; i < block.bytes.length; ++i) {
				combatant.byteSlots[copyData[copyRow][i]] = block.bytes[i];
			}

			// The byte, short and int parts of a block share one map row in that order, so offset
			// carries the position forward. For example, 3 bytes and 4 shorts put the first int at
			// map column 7.
			offset += block.bytes.length;
		}

		if(block.shorts != null) {
			for(int i = 0; i < block.shorts.length; ++i) {
				combatant.shortSlots[copyData[copyRow][i + offset] % 1000] = block.shorts[i];
			}

			offset += block.shorts.length;
		}

		if(block.ints != null) {
			for(int i = 0; i < block.ints.length; ++i) {
				if(copyData[copyRow][i + offset] != -1) {
					combatant.intSlots[copyData[copyRow][i + offset] % 1000] = block.ints[i];
				}
			}
		}

		// Tier 0 keeps the base values. Any other tier scales each mapped stat by row tier - 1 of
		// table 6 through calcValue, and map column 0 is skipped.
		if(rank != 0) {
			short[][] modifiers = getDataTable(6);

			for(int i = 1; i < copyData[3].length; ++i) {
				if(copyData[3][i] < 1000) {
					GameUtil.setByteAt(combatant.byteSlots, copyData[3][i], (byte)calcValue(combatant.byteSlots[copyData[3][i] % 1000], modifiers[GameUtil.getByteAt(combatant.byteSlots, Combatant.BYTE_TIER) - 1][i]));
				} else if(copyData[3][i] < 2000) {
					GameUtil.setShortAt(combatant.shortSlots, copyData[3][i] % 1000, (short)calcValue(combatant.shortSlots[copyData[3][i] % 1000], modifiers[GameUtil.getByteAt(combatant.byteSlots, Combatant.BYTE_TIER) - 1][i]));
				} else if(copyData[3][i] < 3000) {
					GameUtil.setIntAt(combatant.intSlots, copyData[3][i] % 1000, calcValue(combatant.intSlots[copyData[3][i] % 1000], modifiers[GameUtil.getByteAt(combatant.byteSlots, Combatant.BYTE_TIER) - 1][i]));
				}
			}
		}

		GameUtil.setShortAt(combatant.shortSlots, Combatant.SHORT_SLOT_35, (short)-1);
		System.out.println("死亡等待时间：" + GameUtil.getShortAt(combatant.shortSlots, Combatant.SHORT_RESPAWN_TIME));
		// The respawn countdown starts at the full respawn time.
		GameUtil.setShortAt(combatant.shortSlots, Combatant.SHORT_RESPAWN_TIMER, GameUtil.getShortAt(combatant.shortSlots, Combatant.SHORT_RESPAWN_TIME));
		// Skills are added before saveBaseStats and refreshBuffs run, and the current pools are
		// filled afterwards so they read the maximums after buffs are refreshed.
		loadSkills(combatant, level, rank);
		combatant.saveBaseStats();
		combatant.refreshBuffs();
		// Int slot 0 is set to the max HP, and rage is set to its max.
		GameUtil.setIntAt(combatant.intSlots, 0, GameUtil.getIntAt(combatant.intSlots, Combatant.INT_MAX_HP));
		GameUtil.setIntAt(combatant.intSlots, Combatant.INT_RAGE, GameUtil.getIntAt(combatant.intSlots, Combatant.INT_MAX_RAGE));
		GameUtil.setLongAt(combatant.longSlots, 0, -1L);
		return combatant;
	}

	public static void unloadAnimation(int id) {
		if (id >= animations.length) {
			return;
		}
		// A LevelData lists the image ids it uses. Ids below 200 release man images at offset 400,
		// and others release menu images at offset 4000, matching the folders that loadAnimation
		// reads.
		if (animations[id] instanceof LevelData) {
			LevelData levelData = (LevelData) animations[id];
			if (id < 200) {
				for(int i = 0; i < levelData.ids.length; ++i) {
					images[levelData.ids[i] + 400] = null;
				}
			} else {
				for (int i = 0; i < levelData.ids.length; ++i) {
					images[levelData.ids[i] + 4000] = null;
				}
			}
		}
		// The slot is cleared for any cached type, so the next loadAnimation reads the file again.
		animations[id] = null;
	}

	/**
	 * Frees everything listed by preloadResources calls made with flag set since the last call,
	 * using the same 'm', 'p' and 'w' prefixes.
	 */
	public static void unloadTemporaryResources() {

		// Each name is a prefix letter followed by a number: m frees map image number + 1000, p
		// frees man image number + 400, and w drops the animation with that id.
		for (int loop = 0; loop < loadedLists.size(); loop++) {
			String[] names = null;
			int imgId = 0;
			if ((names = (String[]) loadedLists.elementAt(loop)) != null)
				for (int i = 0; i < names.length; i++) {
					if (names[i].charAt(0) == 'm') {
						imgId = Integer.parseInt(names[i].substring(1));
						if (images[imgId + 1000] != null) {
							images[imgId + 1000] = null;
							System.out.println(new StringBuffer("删除地图资源：").append(imgId).append(".png")
									.toString());
						}
					} else if (names[i].charAt(0) == 'p') {
						imgId = Integer.parseInt(names[i].substring(1));
						if (images[imgId + 400] != null) {
							images[imgId + 400] = null;
							System.out.println(new StringBuffer("删除人物资源：").append(imgId).append(".png")
									.toString());
						}
					} else if (names[i].charAt(0) == 'w') {
						imgId = Integer.parseInt(names[i].substring(1));
						System.out.println(new StringBuffer("删除动画：").append(imgId).append(".bin")
								.toString());
						unloadAnimation(imgId);
					}
				}
		}
		// Clearing the list means a later call only frees what was loaded after this one.
		loadedLists.removeAllElements();
	}

	public static Object loadAnimation(int id) {
		Object animation = null;
		if (id >= animations.length) {
			return null;
		}
		if (animations[id] == null) {
			// A value other than -1 in column 0 of row id in table 31 marks a motion animation,
			// which is parsed as MapData.
			if (getRow(id, 31)[0] != -1) {
				System.out.println(new StringBuffer("加载motionWelder动画文件：").append(id).toString());

				String fileName = new StringBuffer("/man/").append(id).append(".bin").toString();

				String resPath = Actor.buildPath(fileName);
				InputStream stream = null;
				// The normal resource path is tried first, and the level path is used when no
				// stream is found there.
				stream = new String().getClass().getResourceAsStream(resPath);
				if (stream == null)
					stream = new String().getClass()
							.getResourceAsStream((resPath = Actor.buildLevelPath(fileName)));

				MapData mapData;
				(mapData = MapData.load(resPath, new DataInputStream(stream), true)).mapId = (short) id;
				animations[id] = animation = mapData;
				return animation;
			}
			byte[] bytes = null;
			// Ids of 200 or more read from the menu folder with the full format; lower ids read
			// from the man folder with the compact format.
			if (id >= 200) {
				bytes = Actor.readResource(new StringBuffer("/menu/").append(id).append(".bin")
						.toString());
			} else
				try {
					bytes = Actor.readResource(new StringBuffer("/man/").append(id).append(".bin")
							.toString());
				} catch (Exception e) {
					System.out.println(new StringBuffer("加载动画文件出错：").append(id).toString());
				}
			// If no bytes were read, nothing is cached and the call returns null.
			if (bytes != null) {
				LevelData levelData = new LevelData();
				if (id >= 200) {
					levelData.load(bytes);
				} else {
					levelData.loadCompact(bytes);
				}
				animations[id] = animation = levelData;
			}
		} else {
			animation = animations[id];
		}
		return animation;
	}

	public static SkillData createSkill(int skillId) {
		SkillData skill;
		// Shorts 0 and 2 both hold the skill id, and short 4 holds column 61 of its lookup row.
		GameUtil.setShortAt((skill = new SkillData()).shorts, 0, (short)skillId);
		GameUtil.setShortAt(skill.shorts, 2, (short)skillId);
		GameUtil.setShortAt(skill.shorts, 4, SkillData.lookupShort((short)skillId, (byte)61));
		// The cooldown in column 8 is turned into a frame count; for example, 3 with a frame
		// interval of 100 gives 30.
		GameUtil.setIntAt(skill.ints, 1, SkillData.lookupShort((short)skillId, (byte)8) * 1000 / Game.frameInterval);
		System.out.println("冷却时间 = " + SkillData.lookupShort((short)skillId, (byte)8));
		// The counter starts equal to the full cooldown, and the first bool is set.
		GameUtil.setIntAt(skill.ints, 0, GameUtil.getIntAt(skill.ints, 1));
		GameUtil.setBoolAt(skill.bytes, 0, true);
		return skill;
	}

	private static int getExpForLevel(int level) {
		DataBlock[] levels = getLevelArray(20);
		// Levels past the end of the table need 100000000, which works as an unreachable cap.
		if (level > levels.length) {
			return 100000000;
		}
		// Int column 5 of block level - 1 is the total experience for that level.
		int exp = levels[level - 1].ints[5];
		System.out.println(new StringBuffer("当前等级经验是：").append(exp).toString());
		return exp;
	}

	public static void preloadResources(int id, boolean temporary) {
		Vector entries = null;
		// The bundle is entry 0, a name table, followed by one data entry per name in the same
		// order.
		if ((entries = Actor.readPackedEntries("/c" + id + ".dat")) == null)
			return;
		int imgId = 0;
		SpriteImage image = null;
		byte[] bytes = null;
		String[] names = Actor.readStringTable((byte[]) entries.elementAt(0));
		if (temporary) {
			// Recording the names lets unloadTemporaryResources free exactly this bundle later.
			loadedLists.addElement(names);
		}
		int index = 0;
		// 每次处理第1项后将其移除
		while (1 < entries.size() - 1) {
			// Prefixes and offsets match unloadTemporaryResources: m goes to map slots at +1000, p
			// to man slots at +400, and w to animations.
			if (names[index].charAt(0) == 'm') {
				imgId = Integer.parseInt(names[index].substring(1));
				bytes = (byte[]) entries.elementAt(1);
				image = Actor.loadImageFromBytes(bytes);
				System.out.println(new StringBuffer("预加载地图资源：").append(imgId).append(".png").toString());
				images[imgId + 1000] = image;
			} else if (names[index].charAt(0) == 'p') {
				imgId = Integer.parseInt(names[index].substring(1));
				bytes = (byte[]) entries.elementAt(1);
				image = Actor.loadImageFromBytes(bytes);
				System.out.println(new StringBuffer("预加载人物资源：").append(imgId).append(".png").toString());
				images[imgId + 400] = image;
			} else if
			(names[index].charAt(0) == 'w') {
				imgId = Integer.parseInt(names[index].substring(1));
				bytes = (byte[]) entries.elementAt(1);
				System.out.println(new StringBuffer("预加载动画文件：").append(imgId).append(".bin").toString());
				// An animation already in the cache is kept, and its bundled bytes are skipped.
				if (animations[imgId] == null) {
					if (getRow(imgId, 31)[0] == -1) {
						if (bytes != null) {
							LevelData levelData = new LevelData();
							if (imgId >= 200) {
								levelData.load(bytes);
							} else {
								levelData.loadCompact(bytes);
							}
							animations[imgId] = levelData;
						}
					} else {
						// The man path only names the MapData, because it is read from the bundled
						// bytes rather than a file.
						String fileName = new StringBuffer("/man/").append(imgId).append(".bin").toString();
						InputStream stream = null;
						stream = new ByteArrayInputStream(bytes);
						MapData mapData;
						(mapData = MapData.load(fileName, new DataInputStream(stream), true)).mapId = (short) imgId;
						animations[imgId] = mapData;
					}
				}
			}
			index++;
			// Removing element 1 moves the next payload into position 1, so it stays in step with
			// names[index].
			entries.removeElementAt(1);
		}
	}

	public static void addPetCount(int id, int count) {
		// The pet list lives in slots[0] and is created on first use.
		if (slots == null) {
			slots = new Vector[1];
			slots[0] = new Vector();
		}
		if (slots[0] == null) {
			slots[0] = new Vector();
		}
		ItemData pet = null;
		int index = -1;
		for (int i = 0; i < slots[0].size(); i++) {
			pet = (ItemData) slots[0].elementAt(i);
			// Int 0 of a pet's counts is its id and int 1 is how many are held, so adding a second
			// copy of an id raises the count to 2 instead of adding an entry.
			if (GameUtil.getIntAt(pet.counts, 0) == id) {
				GameUtil.setIntAt(pet.counts, 1, GameUtil.getIntAt(pet.counts, 1) + 1);
				index = i;
				break;
			}
		}
		if (index == -1) {
			pet = createPet(id);
			// A new pet starts from the count in its table row plus one.
			GameUtil.setIntAt(pet.counts, 1, GameUtil.getIntAt(pet.counts, 1) + 1);

			slots[0].addElement(pet);
		}
		updatePetSlots();
	}

	public static void refreshPets() {
		updatePetSlots();
	}

	private static ItemData findPet(int id) {
		ItemData pet = null;
		// Null slots or an empty list give null before scanning.
		if (slots == null || slots[0].isEmpty())
			return null;
		for (int i = 0; i < slots[0].size(); i++) {
			pet = (ItemData) slots[0].elementAt(i);
			if (GameUtil.getIntAt(pet.counts, 0) == id)
				return pet;
		}
		return null;
	}

	public static short getConfigValue(int index) {
		// Config values are all read from row 0 of the config table.
		return configTable[0][index];
	}

	public static void loadData() {
		Vector entries = null;
		try {
			// A failure in the config file is silently ignored, so the config table can stay null.
			entries = Actor.readEntries("/c.dat");
			System.out.println("c");
			if (entries != null) {
				configTable = (short[][]) Actor.parseData((byte[]) entries.elementAt(0));
				configStrings = (String[]) Actor.parseData((byte[]) entries.elementAt(1));
			}
		} catch (Exception e) {
		}

		entries = Actor.readEntries("/d.dat");
		System.out.println("d");
		if (entries != null) {
			// The main tables must load before the bgu and map files, because those replace
			// entries 4 and 43 of this array.
			dataTables = new Object[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				dataTables[i] = Actor.parseData((byte[]) entries.elementAt(i));
			}
		}

		entries = Actor.readEntries("/bgu.dat");
		System.out.println("bgu");
		if (entries != null) {
			dataTables[4] = Actor.parseData((byte[]) entries.elementAt(0));
		}
		entries = Actor.readEntries("/map.dat");
		System.out.println("map");
		if (entries != null) {
			dataTables[43] = Actor.parseData((byte[]) entries.elementAt(0));
		}
		if ((entries = Actor.readEntries("/copy.dat")) != null) {
			copyData = (short[][]) Actor.parseData((byte[]) entries.elementAt(0));
		}
		if ((entries = Actor.readEntries("/talk.dat")) != null) {
			talkData = new Vector();
			for (int i = 0; i < entries.size(); i++) {
				talkData.addElement(Actor.parseData((byte[]) entries.elementAt(i)));
			}

		}
		if ((entries = Actor.readEntries("/draw.dat")) != null) {
			drawData = new Object[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				drawData[i] = Actor.parseData((byte[]) entries.elementAt(i));
			}
		}
		if ((entries = Actor.readEntries("/widLocalget.dat")) != null) {
			widLocalData = new Object[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				widLocalData[i] = Actor.parseData((byte[]) entries.elementAt(i));
			}
		}
		// The skill table is taken after bgu has replaced entry 4, so it holds that file's data.
		if (skillTable == null)
			skillTable = getDataTable(4);
		if ((entries = Actor.readEntries("/ai.dat")) != null) {
			for (int loop = 0; loop < entries.size(); loop++) {
				// Each AI entry is appended to the shared effect tables in file order.
				Registry.effectTables.addElement((short[][]) Actor.parseData((byte[]) entries.elementAt(loop)));
			}
		}
	}

	public static void updatePetSlots() {
		// equippedPets mirrors the list: position 0 holds the pet with id 1 and position 1 the pet
		// with id 2, or null when that pet is absent.
		ItemData pet = findPet(1);
		if (pet != null)
			equippedPets[0] = pet;
		else {
			equippedPets[0] = null;
		}
		pet = findPet(2);
		if (pet != null)
			equippedPets[1] = pet;
		else
			equippedPets[1] = null;
	}

	private static ItemData createPet(int id) {
		ItemData pet = new ItemData();
		short[][] petTable = getDataTable(40);
		// Row id of table 40 fills the slots through map row 7, starting at column 1.
		for (int i = 1; i < copyData[7].length; i++) {
			if (copyData[7][i] != -1) {
				if (copyData[7][i] < 1000) {
					GameUtil.setByteAt(pet.flags, copyData[7][i], (byte) petTable[id][i]);
				} else if (copyData[7][i] < 2000) {
					GameUtil.setShortAt(pet.ids, copyData[7][i] % 1000, petTable[id][i]);
				} else if (copyData[7][i] < 3000) {
					GameUtil.setIntAt(pet.counts, copyData[7][i] % 1000, petTable[id][i]);
				}
			}
		}
		// The id is written to both short 4 and int 0, which the pet lookups match on; the name is
		// the text whose id is in column 1.
		GameUtil.setShortAt(pet.ids, 4, (short) id);
		GameUtil.setIntAt(pet.counts, 0, id);
		GameUtil.setStringAt(pet.names, 0, getText(petTable[id][1]));
		return pet;
	}

	public static String getText(int id) {
		// The text table is taken lazily from main table entry 2 and then reused.
		if (texts == null)
			texts = (String[]) dataTables[2];
		// An id past the end, or a null entry, returns a fixed placeholder string instead of
		// failing.
		if (id >= texts.length)
			return "超出限制";
		if (texts[id] == null)
			return "没有内容";
		return texts[id];
	}

	public static void loadMusic() {
		// Only positions 0 to 6 of the 15 are opened; the rest stay null.
		musicStreams = new InputStream[15];
		musicStreams[0] = Actor.openStream("/mu/0.mid");
		musicStreams[6] = Actor.openStream("/mu/6.mid");
		musicStreams[1] = Actor.openStream("/mu/1.mid");
		musicStreams[2] = Actor.openStream("/mu/2.mid");
		musicStreams[3] = Actor.openStream("/mu/3.mid");
		musicStreams[4] = Actor.openStream("/mu/4.mid");
		musicStreams[5] = Actor.openStream("/mu/5.mid");
		// For example, a 240 by 320 screen gives 102, 105 and 250.
		short halfWidthPos = (short) (Game.screenWidth / 2 - 18);
		short halfHeightPos = (short) (Game.screenHeight / 2 - 55);
		short bottomPos = (short) (Game.screenHeight - 70);
		// Only row 2 fills all four values; every other row puts -1 in its last two.
		critFlashPositions[0] = new short[] { 2, halfWidthPos, -1, -1 };
		critFlashPositions[1] = new short[] { halfHeightPos, halfWidthPos, -1, -1 };
		critFlashPositions[2] = new short[] { bottomPos, halfWidthPos, halfHeightPos, halfWidthPos };
		critFlashPositions[3] = new short[] { (short) (bottomPos - 10), halfWidthPos, -1, -1 };
		critFlashPositions[4] = new short[] { (short) (bottomPos - 2), halfWidthPos, -1, -1 };
		critFlashPositions[5] = new short[] { (short) (bottomPos - 8), halfWidthPos, -1, -1 };
		critFlashPositions[6] = new short[] { (short) (bottomPos - 4), halfWidthPos, -1, -1 };
		critFlashPositions[7] = new short[] { (short) (bottomPos - 6), halfWidthPos, -1, -1 };
		critFlashPositions[8] = new short[] { (short) (bottomPos - 5), halfWidthPos, -1, -1 };
		critFlashPositions[9] = new short[] { (short) (bottomPos - 5), halfWidthPos, -1, -1 };
	}

	public static boolean hasPet(int petId) {
		ItemData pet = null;
		if (slots == null)
			return false;
		if (slots[0] == null)
			return false;
		// Matches on the id stored in int 0 of each pet's counts.
		for (int i = 0; i < slots[0].size(); i++) {
			pet = (ItemData) slots[0].elementAt(i);
			if (GameUtil.getIntAt(pet.counts, 0) == petId) {
				return true;
			}
		}
		return false;
	}

	public static ItemData getPet(int id) {
		ItemData pet = null;
		if (slots == null)
			return null;
		if (slots[0] == null)
			return null;
		for (int i = 0; i < slots[0].size(); i++) {
			pet = (ItemData) slots[0].elementAt(i);
			if (GameUtil.getIntAt(pet.counts, 0) == id) {
				return pet;
			}
		}
		return null;
	}

	public static ItemData newPetFromTable(int id) {
		// Unlike createPet, this also copies column 0 and sets neither the id slots nor the name.
		return applyPetStats(new ItemData(), getDataTable(40)[id], 7);
	}

	public static void removePet(int petIndex) {
		if (slots == null || slots[0] == null)
			return;
		else
			for (int i = 0; i < slots[0].size(); i++) {
				ItemData pet = (ItemData) slots[0].elementAt(i);
				// A count above 1 is lowered by one; otherwise the pet leaves the list.
				if (petIndex == GameUtil.getIntAt(pet.counts, 0)) {
					int count = GameUtil.getIntAt(pet.counts, 1);
					if (count > 1)
						GameUtil.setIntAt(pet.counts, 1, count - 1);
					else
						slots[0].removeElement(pet);
				}
			}

	}

	public static void clearImages() {
		// Clears UI slots 20, 21, 22 and 25, so the next getImage reloads those files.
		images[0x0014] = null;
		images[0x0015] = null;
		images[0x0016] = null;
		images[0x0019] = null;
	}

	public static void addExpFromCurrent() {
		short level = GameUtil.getShortAt(GameWorld.player.shortSlots, 0);
		// Grants exactly the experience gap between the current level and the next.
		int expNeeded = getExpForLevel(level + 1) - getExpForLevel(level);
		addExperience(expNeeded);
	}

	public static void addExpFromTable(int id) {
		short[][] taskTable = getDataTable(3);
		// Column 26 counts units of 10000 added to column 5; for example, 3500 and 2 give 23500.
		int expNeeded = taskTable[id - 1][5] + taskTable[id - 1][26] * 10000;

		addExperience(expNeeded);
	}

	public static void addExperience(int experience) {
		short currentLevel = GameUtil.getShortAt(GameWorld.player.shortSlots, 0);
		// Level 30 is the cap: at level 30 the loop does not run and the experience is discarded.
		for (int i = currentLevel; i < 30; i++) {
			int expBonus = GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_EXP);
			// The amount still needed is the level gap minus the experience already held.
			int expToNextLevel = getExpForLevel(i + 1) - getExpForLevel(i) - expBonus;
			// For example, at level 5 with a gap of 100, 80 held and 50 gained, 20 is needed, so
			// the player reaches level 6 carrying 30; an exact amount levels up and leaves 0.
			if (expToNextLevel > experience) {
				GameUtil.setIntAt(GameWorld.player.intSlots, Combatant.INT_EXP, expBonus + experience);
				return;
			}
			experience -= expToNextLevel;
			GameUtil.setIntAt(GameWorld.player.intSlots, Combatant.INT_EXP, 0);
			GameUtil.setShortAt(GameWorld.player.shortSlots, 0, (short) (i + 1));
			GameWorld.player.resetStats();
			GameWorld.player.spawnBuffAvatars(0, -1, 0, 118, null);
			Combatant combatant;
			// A combatant spawned from the player is given the new level, an empty skill list and
			// fresh stats.
			if ((combatant = GameWorld.spawnCombatant(GameWorld.player)) != null) {
				GameUtil.setShortAt(combatant.shortSlots, 0, (short) (i + 1));
				combatant.skills = new Vector();
				combatant.resetStats();
			}
		}

	}
}

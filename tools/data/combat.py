"""Combat on the map: monsters, the hero's attack and skills, hits, experience, drops, death (GameWorld, Combatant)."""
import db
from db import blocks, data, image, level_anim, row, runs, text

# Monsters: layer-0 objects 2000 and up of a map (world.py writes them into the .map), built by
# TileMap.loadObjects from the row of d.dat table 9 under the map's header row [map id], placed
# through copy.dat row 0: id (int 9), level (short 0), animation (short 2), shadow (short 16, -1
# none), plot (short 17, 0 none), alert range (short 37), respawn time in frames (short 44), drop
# set (short 22, table 45), gold set (short 48, table 47), quest drop set (short 46, table 44),
# attack set (byte 40, table 19).
row('copy.dat', 0, 0, [2009, 1000, 1002, 1016, 1017, 1037, 1044, 1022, 1048, 1046, 40])
data(9, 0, [2])
data(9, 1, [2001, 1, 10, -1, 0, 100, 200, 1, 1, 1, 1])   # quest drop set 1: quests.py's table 44 row 0
data(9, 2, [2002, 2, 11, -1, 0, 120, 300, 2, 2, 0, 1])
# Map 2: one of each right of the start cell (5, 12), out of alert range, on its row (y is the foot line).
db.map_objects.setdefault(2, []).append((2001, 12 * 32, 13 * 32))
db.map_objects.setdefault(2, []).append((2002, 18 * 32, 13 * 32))

# Level tables (GameData.loadLevelStats): the hero reads table 20 through copy.dat row 1 (world.py), a
# monster table 23 (job 3, set by loadObjects) and an NPC table 20 through copy.dat row 2, so both
# rows place the same columns: speed, walking speed, chance in % that a hit makes the target flinch
# (bytes 48, 49, 1); attack range (short 38); max HP, max rage, attack min / max, defence (ints 5,
# 6, 2, 3, 4); then the experience a kill gives (int 14, copy row 2; for the hero the experience
# needed for the level, not placed).
row('copy.dat', 0, 2, [48, 49, 1, 1038, 2005, 2006, 2002, 2003, 2004, 2014])
blocks('d.dat', 23, 3, [[(1, [4, 4, 20]), (2, [30]), (3, [60, 10, 1, 3, 40, 12])],
                        [(1, [3, 3, 10]), (2, [36]), (3, [120, 10, 2, 4, 60, 20])]])

# Attacks: table 19 row [attack set] = [first, end) rows of table 18, one row per tick of the
# attack action; [1, 0, 0, 0, -1, -1, -1] hits (code 1) a box as wide as the attack range in front
# of the attacker, as high as twice the range around its feet. Set 0 the hero (hits at tick 2 of
# its 4), set 1 the monsters (hit at tick 8 of 16).
HIT = [1, 0, 0, 0, -1, -1, -1]
data(19, 0, [0, 4])
data(19, 1, [4, 20])
for k in range(20):
    data(18, k, HIT if k in (2, 12) else [0, 0, 0])

# Skills (GameData.loadSkills): table 17 row <tier> lists skill groups (world.py sets row 0 for the
# hero: groups 1, 2, 3, one per skill key * 0 #); table 14 rows [group, first, last] of table 5;
# table 5 rows: [1] not 10000, [6] level needed, [8] cooldown in seconds, [19] damage % added,
# [50] hit set (1-based row of table 49 -> rows of table 27, one per tick of the skill action),
# [55] missile (-1 none), [61] bonus row (0 none); for the upgrades (sysmenu.py writes rows 4-6):
# [3] the skill it replaces, [57] its next level's row. Row 0 is never a skill (short 19 must be > 0).
def skill(cooldown, percent, hit_set):
    r = [0] * 62
    r[1], r[3], r[6], r[8], r[19], r[50], r[55], r[57] = 1, hit_set, 1, cooldown, percent, hit_set, -1, 3 + hit_set
    return r


data(5, 0, [0, 1, 0, 0, 0, 0, 1, 0, 1] + [0] * 46 + [-1] + [0] * 6)
data(5, 1, skill(3, 50, 1))
data(5, 2, skill(5, 100, 2))
data(5, 3, skill(8, 200, 3))
for g in (1, 2, 3):
    data(14, g - 1, [g, g, g])
    data(49, g - 1, [4 * (g - 1), 4 * g])
# A skill hits at tick 2 of the hero's 4: a longer reach, a wide sweep, a wider one that shakes.
SKILL_HITS = {2: [1, 0, 0, 0, -1, 60, -1], 6: [1, 0, 0, 0, -1, 100, -1], 10: [1, 50, 0, 0, -1, 140, -1]}
for k in range(12):
    data(27, k, SKILL_HITS.get(k, [0, 0, 0]))

# Effects (Combatant.spawnBuffAvatars, table 15 matched on [0]): [id, -, count, (animation,
# layout)...]; layout 1105 = in front, following the owner, on its centre. 94 a hit, 95 a critical
# hit by the hero, 96 a hit by an attacker of animation 3, 118 a level-up, 120 a revival.
data(15, 0, [94, 0, 1, 40, 1105])
data(15, 1, [95, 0, 1, 40, 1105])
data(15, 2, [96, 0, 0])
data(15, 3, [118, 0, 1, 41, 1105])
data(15, 4, [120, 0, 1, 41, 1105])
# Knock-back (action 7, table 12 row <byte 46>): (dx, dy) per tick; the hero's revival knocks every
# enemy back.
data(12, 0, [3, 0] * 16)

# Drops on a kill (Combatant.dropLoot): rows of (value, chance) pairs, set n = row n - 1, one pair
# chosen a kill. Table 45: an item (table 40, sysmenu.py's items 1 HP potion, 2 rage potion and the
# talent materials 7-9, lying on the ground as their animation ids[12] until walked over); table
# 47: gold.
data(45, 0, [1, 50, 7, 25, 8, 25])
data(45, 1, [2, 50, 9, 50])
data(47, 0, [10, 100])
data(47, 1, [25, 100])
# Pickup banners (item ids[11] -> table 48 row): (sprite, dx, dy) triples.
for i in (1, 2, 7, 8, 9):
    data(48, i, [22, 0, 0])


# Animations (table 31 row [-1]: LevelData, /man/<id>.bin, image /man/<id>.png), one image each,
# drawn with the bottom centre at the feet. Actions by index: 0 idle, 1 walk, 2-5 attack, 6 hurt,
# 7 knocked back, 8 stunned, 9 dying (squashed), 10-12 skills (the pickup plays 12).
def figure(anim, w, h, colour, actions):
    image('/man/%d.png' % anim, w, h, colour)
    data(31, anim, [-1])
    runs('/man/%d.bin' % anim, level_anim(
        [anim], [[0, 0, 0, w, h], [0, 0, 0, w, h // 2]],
        [([-w // 2, -h, w, h, 0, 0, 0, 0], [(0, -w // 2, -h, 0)]),
         ([-w // 2, -h, w, h, 0, 0, 0, 0], [(0, -w // 2, -h - 4, 0)]),
         ([-w // 2, -h, w, h, 0, 0, 0, 0], [(1, -w // 2, -h // 2, 0)])], actions))


MONSTER = [[0, 8], [0, 4, 1, 4]] + [[0, 8, 1, 8]] * 4 + [[1, 3], [0, 4], [0, 2], [2, 6]] + [[0, 8]] * 3
figure(10, 40, 40, 'c04040', MONSTER)
figure(11, 48, 56, '8040c0', MONSTER)
figure(60, 16, 16, 'f04080', [[0, 8]] * 13)   # a potion on the ground
figure(61, 16, 16, 'd0b060', [[0, 8]] * 13)   # a talent material on the ground


# Effect animations, centred on their owner: 40 a hit spark, 41 a glow (level-up, revival).
def effect(anim, w, h, colour, ticks):
    image('/man/%d.png' % anim, w, h, colour)
    data(31, anim, [-1])
    runs('/man/%d.bin' % anim, level_anim([anim], [[0, 0, 0, w, h]],
                                          [([-w // 2, -h // 2, w, h, 0, 0, 0, 0], [(0, -w // 2, -h // 2, 0)])],
                                          [[0, ticks]]))


effect(40, 12, 12, 'ffffff', 3)
effect(41, 56, 72, '80f0e040', 12)

# HUD sprites (bgu.dat rows [x, y, w, h, image, flags]): 20 / 21 the backs of damage numbers
# (FloatingText; digits: image 14, critical ones image 15, ten glyphs in a row), 22 a pickup
# banner, 81 / 82 a monster's HP bar frame and fill size (fill image 177), 98 / 99 / 100 the death
# menu's load / revive / quit. Image 165 the cooldown shade over skill buttons and quick items.
for k, (w, h, colour) in {20: (40, 20, 'c03030'), 21: (60, 32, 'f0a020'), 22: (100, 24, '4080c0'),
                          81: (48, 8, '202020'), 98: (90, 40, '4060a0'), 99: (90, 40, '40a060'),
                          100: (90, 40, 'a04040')}.items():
    image('/ui/%d.png' % k, w, h, colour)
    row('bgu.dat', 0, k, [0, 0, w, h, k, 0])
row('bgu.dat', 0, 82, [0, 0, 36, 3, 177, 0])
image('/ui/177.png', 36, 3, 'e02020')
image('/ui/14.png', 100, 14, 'ffffff')
image('/ui/15.png', 200, 28, 'fff040')
image('/ui/165.png', 64, 64, '80000000')

text(24, '\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417?')   # quit to the main menu? (2014)
text(105, '\u7269\u54c1\u51b7\u5374\u4e2d')                      # the item is cooling down

"""Maps and the hero: what a new game reads from the main menu to walking on the first map (GameWorld)."""
import db
from db import blocks, data, image, level_anim, pack, pngs, row, runs, text

# Maps (TileMap.loadMap): 7 skipped bytes, tile width and height (bytes), columns and rows (shorts),
# a colour count (byte) and the colours (ints, [0] the background), then 3 bytes a cell in row order:
# tile image id (/map/<id>.png = GameData image id + 1000; 2 is never loadable), frame counted from
# 1, collision (0 free, 1 blocked, 2 the start cell; TileMap.startX/startY is the last kind-2 cell).
# Then the object part: a header count (byte) with ints, [0] the number of groups; each group is a
# count and a layer (shorts) and per object a type id, x and the y of its base (shorts). Layer 0
# holds NPCs (1001-1499), blockers (1500-1999) and monsters (2000 and up); layer 3 holds images drawn
# among them (type id 1000-1099: /map/<id>.png, else /map/<id + 1000>.png). A map with no objects has
# no object part.
TILE = 32
GROUND, ROCK, TOWN = 1, 3, 4   # tile sheets, one flat colour each, one tile wide


def make_map(map_id, cols, rows, ground, blocked, start, objects=(), layer3=()):
    cells = []
    for r in range(rows):
        for c in range(cols):
            if (c, r) == start:
                cells += [ground, 1, 2]
            elif r in (0, rows - 1) or c in (0, cols - 1) or (c, r) in blocked:
                cells += [ROCK, 1, 1]
            else:
                cells += [ground, 1, 0]
    out = [['s8', 0, 0, 0, 0, 0, 0, 0, TILE, TILE], ['s16', cols, rows], ['s8', 1], ['s32', 0x203020],
           ['s8'] + cells]
    groups = [(layer, objs) for layer, objs in ((0, objects), (3, layer3)) if objs]
    if groups:
        out += [['s8', 1], ['s32', len(groups)]]
    for layer, objs in groups:
        out.append(['s16', len(objs), layer])
        for o in objs:
            out.append(['s16'] + list(o))
    runs('/map/%d.map' % map_id, out)


def area(c0, r0, c1, r1):
    return {(c, r) for c in range(c0, c1 + 1) for r in range(r0, r1 + 1)}


image('/map/%d.png' % GROUND, TILE, TILE, '4c8c3c')
image('/map/%d.png' % ROCK, TILE, TILE, '6c6c74')
image('/map/%d.png' % TOWN, TILE, TILE, 'b09a6c')

# Map 2, the first map of a new game: 40 x 25 cells (1280 x 800, wider and taller than the screen),
# rock on the border, a wall at column 3 left of the start cell (5, 12) and two rock blocks.
db.finalizers.append(lambda: make_map(2, 40, 25, GROUND, area(3, 6, 3, 18) | area(14, 4, 16, 6) | area(24, 16, 26, 19),
                                     (5, 12), db.map_objects.get(2, [])))
# Map 9, a field with nothing on it: 26 x 16 cells, start cell (13, 8). No job travels there; the world
# map's test loads it.
db.finalizers.append(lambda: make_map(9, 26, 16, GROUND, set(), (13, 8)))
# Map 1, the town: 30 x 20 cells, start cell (15, 10), a rock block north of it.
db.finalizers.append(lambda: make_map(1, 30, 20, TOWN, area(12, 4, 18, 5), (15, 10), db.map_objects.get(1, [])))

# d.dat table 29: per map [map id, pack ids...]; each pack /c<id>.dat is preloaded when the map is
# entered (GameData.findMapPacks, preloadResources) and freed when the next one is. Row r holds map
# r + 1 (findMapPacks scans every row, so none may be empty).
pack('/c1.dat', [('m%d' % TOWN, '/map/%d.png' % TOWN), ('m%d' % ROCK, '/map/%d.png' % ROCK)])
pack('/c2.dat', [('m%d' % GROUND, '/map/%d.png' % GROUND), ('m%d' % ROCK, '/map/%d.png' % ROCK)])
for t in (GROUND, ROCK, TOWN):
    del pngs['/map/%d.png' % t]   # the tile sheets live only in the packs
data(29, 0, [1, 1])
data(29, 1, [2, 2])

# The hero (GameWorld.enterMap): d.dat table 7 row 0 placed through copy.dat row 4 (GameData.
# applyItemStats): kind 12 (byte 5), level 1 (short 0), animation 0 (short 2), no shadow (short 16).
# (Table 16 is read by animation id: lunges per attack tick, none here.)
row('copy.dat', 0, 4, [5, 1000, 1002, 1016])
data(7, 0, [12, 1, 0, -1])
# Its level table (GameData.loadLevelStats for kind 12): d.dat table 20, one block a level, bytes /
# shorts / ints placed through copy.dat row 1: speed and walking speed, flinch chance of its
# targets (bytes 48, 49, 1); attack range (short 38); max HP, max rage, attack min / max, defence
# (ints 5, 6, 2, 3, 4); int 5 of a block, not placed, is the experience needed for that level
# (GameData.getExpForLevel). Same columns as copy.dat row 2 (combat.py), which NPCs read here.
row('copy.dat', 0, 1, [48, 49, 1, 1038, 2005, 2006, 2002, 2003, 2004, -1])
blocks('d.dat', 20, 3, [[(1, [8, 8, 30]), (2, [40]),
                         (3, [100 + 30 * n, 50 + 10 * n, 8 + 3 * n, 12 + 3 * n, 2 + n, [0, 30, 80][n]])]
                        for n in range(3)])
# Its skills (GameData.loadSkills reads table 17 row <tier>, the hero's tier is 0): skill groups 1,
# 2, 3 (combat.py), one per skill key * 0 #.
data(17, 0, [1, 2, 3])

# The hero's animation 0 (table 31 row [-1]: LevelData from /man/0.bin, image /man/0.png): a 32 x 48
# figure anchored at its bottom centre. Actions 0 idle, 1 walk (two frames), 2-12 one frame each
# (attacks 2-5, hurt 6-7, 8, death 9, skills 10-12). Table 30 row 0: the art faces right (0).
image('/man/0.png', TILE, 48, '3050c0')
data(31, 0, [-1])
data(30, 0, [0])
runs('/man/0.bin', level_anim([0], [[0, 0, 0, TILE, 48]],
                              [([-16, -48, TILE, 48, 0, 0, 0, 0], [(0, -16, -48, 0)]),
                               ([-16, -48, TILE, 48, 0, 0, 0, 0], [(0, -16, -52, 0)])],
                              [[0, 6], [0, 3, 1, 3]] + [[0, 4]] * 11))

# The loading screen (ProgressScreen mode 0) runs table 39 row 1 as its particles: [map id (none),
# mode 1 (drift left), -, count, x step, y step, least step, image ids (/man/<id>.png)...]. Rows
# whose column 0 is a map id give that map particles (TileMap.loadObjects scans every row).
image('/man/110.png', 8, 8, 'ffffff')
data(39, 0, [-1, 1, 0, 1, 1, 0, 1, 110])
data(39, 1, [-1, 1, 0, 12, 4, 0, 1, 110])

# HUD (ButtonBar): HP and rage bars (images 6, 7), the level digits (image 28, ten glyphs).
image('/ui/6.png', 120, 10, 'c03030')
image('/ui/7.png', 120, 10, 'c0a030')
image('/ui/28.png', 100, 14, 'f0f0f0')

# Colour tiles (d.dat table 35, int rows [colour, alpha], GameData.getColorIcon): 0 behind popups and
# messages, 5 the map fade, 6-13 the prologue's fades.
for n in range(14):
    row('d.dat', 35, n, [0xffffff, min(255, 32 * (n - 5))] if n > 5 else [0, 160], tag=3)

# The prologue (new game, map 2): IntroScene shows its pages over image 111 with stars (animation
# 110, a MapData file: table 31 row [image id]), then its message, then MessageScene text 47.
image('/ui/111.png', 480, 320, '102040')
data(31, 110, [110])
runs('/man/110.bin', [['s16', 0], ['utf', '110'], ['s8', 1], ['s16', 0, 1], ['s16', 2],
                      ['s16', 0], ['s8', 3], ['s16', 0, 0], ['s16', 0], ['s8', 3], ['s16', 0, 0],
                      ['s16', 4, 1, 1, 0, 0, 0], ['s8', 0], ['s16', 1], ['s8', 1], ['s16', 1, 0, 0, 8, 8],
                      ['s16', 0, 0, 0, 0, 1, 8, 8]])
# Animation 111 (its figure, only drawn once actorVisible is cleared, which nothing does).
data(31, 111, [-1])
runs('/man/111.bin', level_anim([110], [[0, 0, 0, 8, 8]], [([0, 0, 8, 8, 0, 0, 0, 0], [(0, 0, 0, 0)])], [[0, 5]]))
text(300, '\u5929\u5730\u521d\u5f00,\u4e07\u7269\u590d\u82cf\u3002')
text(301, '\u4e00\u4f4d\u5c11\u5e74\u4ece\u5c71\u6751\u51fa\u53d1\u3002')
text(302, '\u65c5\u7a0b\u5f00\u59cb\u4e86\u3002')
text(47, '\u7b2c\u4e00\u7ae0')

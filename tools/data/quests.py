"""NPCs, talk, quests and the world map (GameWorld.onGameEvent, GameEventHandler 1001-1005, 2003)."""
import db
import world
from db import data, image, level_anim, row, runs, text

# NPCs (TileMap.loadObjects, type ids 1001-1499): d.dat table 37 row matched on column 0 = type id
# - 1000, placed through copy.dat row 6: level (short 0; GameData.loadLevelStats reads the hero's level
# table 20 with copy row 2 for them), animation (short 2), no shadow (short 16 = -1), talk.dat
# entry + 1 (short 31, -1 none), the text over the bar (short 42), the portrait over the bar
# (short 43: image id, 400 + n is /man/n.png; -1 none). The object's id % 1000 is its getId().
row('copy.dat', 0, 6, [-1, 1000, 1002, 1016, 1031, 1042, 1043])
HEAD, SIGNPOST = 1, 12          # 12 (and 23) open the world map instead of the talk bar
data(37, 0, [HEAD, 1, 30, -1, 2, 500, 430])
data(37, 1, [SIGNPOST, 1, 31, -1, -1, -1, -1])

# Their animations (table 31 row [-1]: LevelData /man/<id>.bin, image /man/<id>.png), laid out as
# the hero's: one figure anchored at its bottom centre, actions 0-12.
for anim, (w, h, colour) in {30: (32, 48, 'c08040'), 31: (24, 56, '806040')}.items():
    image('/man/%d.png' % anim, w, h, colour)
    data(31, anim, [-1])
    runs('/man/%d.bin' % anim, level_anim([anim], [[0, 0, 0, w, h]],
                                          [([-w // 2, -h, w, h, 0, 0, 0, 0], [(0, -w // 2, -h, 0)])],
                                          [[0, 6]] * 13))

# Map 2: the village head 3 cells south of the start cell (5, 12) (not on it: fire there would talk
# instead of acting), the signpost 4 cells north of it, both away from the monsters on the right;
# a second monster 2001 (combat.py's kind A) south-east, for the kill task to ask two. The town
# (map 1, where the hero revives) gets a signpost north of its start cell (15, 10) too: the world
# map is the only way out of it.
db.map_objects.setdefault(2, []).append((1000 + HEAD, 5 * 32 + 8, 16 * 32))
db.map_objects.setdefault(2, []).append((1000 + SIGNPOST, 5 * 32, 9 * 32))
db.map_objects.setdefault(2, []).append((2001, 11 * 32, 19 * 32))
db.map_objects.setdefault(1, []).append((1000 + SIGNPOST, 15 * 32, 8 * 32))

# The NPC's bar (ActionBar): button k draws sprite 76 + k (talk, tasks); the buttons take the size
# of sprite 76. Quest marks over an NPC: sprite 23 a task to accept, 24 to hand in, 25 in progress
# (25 also marks tasks in progress in the quest log, whose rows are as high as sprite 23 + 2: the
# first row shows only if that is at least 30).
for k, (w, h, colour) in {76: (80, 32, '4080c0'), 77: (80, 32, 'c0a040'), 23: (16, 28, 'f0d020'),
                          24: (16, 28, '40d040'), 25: (16, 28, 'a0a0a0')}.items():
    image('/ui/%d.png' % k, w, h, colour)
    row('bgu.dat', 0, k, [0, 0, w, h, k, 0])

# The talk strip's backdrop (TalkDialog: SceneRenderer layer 0 = draw.dat entry 1), drawn as
# base.py's dialog panel (entry 2): clip to the strip, colour 0, fill it.
row('draw.dat', 1, 0, [6, 0, 0, 2000, 2000])
row('draw.dat', 1, 1, [9, 0])
row('draw.dat', 1, 2, [2, 0, 0, 2000, 2000])

# talk.dat: entry n is a talk, one line a page ("0" + a 2-digit portrait id (unused with 0) + the
# text); the last line is no page: "@n" queues the event of d.dat table 34 row n, "" nothing.
# Slots and table-3 columns hold entry + 1.
TALKS = {
    1: ['000\u6751\u957f:\u6700\u8fd1\u6751\u5916\u4e0d\u592a\u5e73,\u91ce\u517d\u5e38\u5e38\u51fa\u6ca1\u3002',
        '000\u6751\u957f:\u4f60\u82e5\u6709\u7a7a,\u5e2e\u6211\u4eec\u4e00\u628a\u5427\u3002', '@1'],
    2: ['000\u6751\u957f:\u4e8b\u60c5\u8fd8\u6ca1\u529e\u5b8c\u5427?', ''],
    3: ['000\u6751\u957f:\u5e72\u5f97\u597d!\u8fd9\u662f\u7ed9\u4f60\u7684\u5956\u52b1\u3002', ''],
    4: ['000\u6751\u957f:\u6211\u9700\u8981\u4e00\u9897\u517d\u7259,\u6253\u5012\u91ce\u517d\u65f6\u7559\u610f\u4e00\u4e0b\u3002', ''],
    5: ['000\u6751\u957f:\u8981\u53bb\u8fdc\u65b9,\u5230\u5317\u8fb9\u7684\u8def\u724c\u770b\u5927\u5730\u56fe\u3002', ''],
}
for n, lines in TALKS.items():
    for r, line in enumerate(lines):
        row('talk.dat', n, r, line, tag=0)
# d.dat table 34, events (MapEvent): [kind (2 a banner), text, action awaited (18 fire), presses,
# touch box (-999 none) x4, -, -, -, -, -, -, 1 = the touch pad stays live, event queued next].
data(34, 1, [2, 510, 18, 1, -999, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0])
# Row 2: a text (kind 0) that points at the widget tagged 1 (-1000 - tag) instead of a touch box.
data(34, 2, [0, 510, 18, 1, -1001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0])

# d.dat table 3, tasks: row = task id - 1, 27 columns: 0 id, 1 name, 2 description, 3 hint, 5 exp
# reward, 7 monster type id to kill, 8 item id, 9 count, 13 accept talk + 1 (0: the task panel at
# once), 14 talk while in progress + 1, 15 talk on hand-in + 1, 16 NPC giving it, 17 NPC taking it
# back, 18 task that must be done first (0 none), 19 type (0 kill, 3 collect, 2 done on accept),
# 23 world-map slot (-1 none), 24 its sprite, 25 1 = the slot highlighted, 26 exp reward x 10000.
# Keep rewards small: the level table (table 20) and the level-up effect are combat's.
MONSTER, ITEM = 2001, 4
data(3, 0, [1, 501, 502, 503, 0, 10, 0, MONSTER, 0, 2, 0, 0, 0, 0, 3, 4, HEAD, HEAD, 0, 0, 0, 0, 0, -1, 0, 0, 0])
data(3, 1, [2, 504, 505, 506, 0, 10, 0, -1, ITEM, 1, 0, 0, 0, 5, 3, 4, HEAD, HEAD, 0, 3, 0, 0, 0, -1, 0, 0, 0])
# "Ask the way": handed in at once; its event opens world-map slot 0 (GameEventHandler 1005 sends
# slot 0 to map 6 once task 3 has an event), drawn with sprite 23 while it is not handed in.
data(3, 2, [3, 507, 508, 509, 0, 5, 0, -1, 0, 0, 0, 0, 0, 0, 3, 6, HEAD, HEAD, 0, 2, 0, 0, 0, 0, 23, 1, 0])
text(500, '\u6751\u957f:\u5e74\u8f7b\u4eba,\u6709\u4ec0\u4e48\u4e8b\u5417?')
text(501, '\u8ba8\u4f10\u91ce\u517d')
text(502, '\u6751\u5916\u7684\u91ce\u517d\u4f24\u4e86\u6751\u6c11,\u53bb\u6253\u5012\u4e24\u53ea\u3002')
text(503, '\u91ce\u517d\u5728\u6751\u5b50\u4e1c\u8fb9\u3002')
text(504, '\u6536\u96c6\u517d\u7259')
text(505, '\u5e26\u4e00\u9897\u517d\u7259\u7ed9\u6751\u957f\u3002')
text(506, '\u6253\u5012\u91ce\u517d\u6709\u673a\u4f1a\u5f97\u5230\u517d\u7259\u3002')
text(507, '\u95ee\u8def')
text(508, '\u5411\u6751\u957f\u6253\u542c\u53bb\u8fdc\u65b9\u7684\u8def\u3002')
text(509, '\u5317\u8fb9\u7684\u8def\u724c\u53ef\u6253\u5f00\u5927\u5730\u56fe\u3002')
text(510, '\u6751\u957f\u6709\u4e8b\u76f8\u6258')

# The quest item (collect task): d.dat table 40 row = item id, in the layout of copy.dat row 7
# (sysmenu.py's): id, name, HP %, rage %, stacks, cooldown s, kept, icon sprite, pickup banner
# (table 48 row), ground animation, use (0: can't be used), cooldown frames. Quest drop set 1
# (short 46 of a monster, 1-based; monster 2001's in combat.py) = d.dat table 44 row 0: (item,
# chance) pairs, chance 101 = always; it drops only while a collect task needs the item.
data(40, ITEM, [ITEM, 512, 0, 0, 1, 1, 1, 196, ITEM, 0, 0, 0])
text(512, '\u517d\u7259')
data(44, 0, [ITEM, 101])
# Table 48 row: the pickup banner, [sprite, dx, dy] triples.
data(48, ITEM, [197, 0, 0])
for k, (w, h, colour) in {196: (40, 40, 'e0e0d0'), 197: (120, 24, 'e0e0d0')}.items():
    image('/ui/%d.png' % k, w, h, colour)
    row('bgu.dat', 0, k, [0, 0, w, h, k, 0])

# The quest log (TaskListPanel): its scroll arrow.
image('/ui/184.png', 16, 8, 'f0f0f0')

# The world map (TaskMapPanel, signpost 12: mode 0): image 21 centred, map.dat entry 0 (= d.dat
# table 43) rows 0-5 the six slots of mode 0, [0, x, y, w, h, sprite] over the image, and one row
# tagged 2, the box (screen coordinates) that shows the chosen slot's sprite. Image 129 marks a
# locked slot (no task event names it).
image('/ui/21.png', 480, 320, '305830')
image('/ui/22.png', 32, 32, '305830')
image('/ui/129.png', 32, 32, '202020')
for i in range(6):
    row('map.dat', 0, i, [0, 40 + 150 * (i % 3), 60 + 130 * (i // 3), 120, 100, 190 + i])
    image('/ui/%d.png' % (190 + i), 120, 100, ['60a060', 'a06060', '6060a0', 'a0a060', '60a0a0', 'a060a0'][i])
    row('bgu.dat', 0, 190 + i, [0, 0, 120, 100, 190 + i, 0])
row('map.dat', 0, 6, [2, 20, 20, 120, 100])
text(49, '\u9700\u5148\u63a5\u53d7\u76f8\u5173\u4efb\u52a1')   # refused: accept the quest first
# The refusals of slots 2-5 (GameEventHandler 1005, mode 0); slot 1 shows text 49 as slot 0 does.
text(258, '\u9700\u5148\u63a5\u53d7\u524d\u5f80\u6b64\u5730\u7684\u4efb\u52a1')   # accept the task that leads here first
text(191, '\u9700\u5148\u5b8c\u6210\u76f8\u5173\u4efb\u52a1\u624d\u80fd\u524d\u5f80')   # finish the related task to go
text(256, '\u6b64\u5730\u5c1a\u672a\u5f00\u653e,\u9700\u5148\u63a5\u53d7\u76f8\u5173\u4efb\u52a1')   # not open yet
text(254, '\u9700\u5148\u63a5\u53d7\u76f8\u5173\u4efb\u52a1\u624d\u80fd\u524d\u5f80\u6b64\u5730')   # accept it to go here
text(50, '\u63d0\u793a')                                       # notice
text(110, '\u786e\u5b9a\u524d\u5f80\u8be5\u5730?')              # go there?

# Map 6, world-map slot 0: a pale field (tile sheet 5, in pack 6), start cell (15, 10), a signpost
# north of it as in the town, so the world map opens there too; on layer 3 a bush east of the start
# whose image id (3050 + 2000) is past the image table (GameData.getImage gives null).
db.map_objects.setdefault(6, []).append((1000 + SIGNPOST, 15 * 32, 8 * 32))
# Entering it preloads packs 2 (world.py's: ground and rock) and 6. d.dat table 29 is matched on
# column 0, so its row needs no fixed index.
FIELD = 5
db.finalizers.append(lambda: world.make_map(6, 30, 20, FIELD, world.area(10, 4, 20, 5), (15, 10),
                                            db.map_objects.get(6, []), [(3050, 18 * 32, 11 * 32)]))
image('/map/%d.png' % FIELD, 32, 32, 'b8d0c8')
db.pack('/c6.dat', [('m%d' % FIELD, '/map/%d.png' % FIELD)])
del db.pngs['/map/%d.png' % FIELD]
data(29, 2, [6, 2, 6])

"""Start-up, intro and main menu: what MyMIDlet, Game, IntroScreen, MenuScreen and the menu commands read."""
from db import data, image, level_anim, midi, pack, raw, row, runs, table, text

# Music: /mu/0..6.mid (GameData.loadMusic), the smallest valid MIDI file each.
for n in range(7):
    raw['/mu/%d.mid' % n] = midi()

# /c0.dat: the pack preloaded at start (GameData.preloadResources(0)); nothing needs preloading.
pack('/c0.dat', [])

# Dialog frames (ImageDrawer.drawPanel): decoration, edge strip and corner icon.
image('/ui/3.png', 48, 12, '9090b0')
image('/ui/9.png', 12, 12, '9090b0')
image('/ui/10.png', 16, 8, '6060a0')

# Touch pad (ControlPad): d-pad, attack, menu and shop keys; its info icon and the bottom buttons.
image('/key/1.png', 150, 150, '404060')
image('/key/2.png', 100, 100, '604040')
image('/key/3.png', 60, 60, '406040')
image('/key/4.png', 60, 60, '606040')
image('/ui/35.png', 48, 48, '505050')
for n in range(155, 158):
    image('/ui/%d.png' % n, 64, 64, '303070')
for n in range(180, 183):
    image('/ui/%d.png' % n, 64, 64, '303070')
# Yes / no image labels of the dialogs (useImageLabels) and the sound question (158 on, 159 off).
image('/ui/34.png', 80, 32, 'a04040')
image('/ui/158.png', 120, 40, '40a040')
image('/ui/159.png', 120, 40, 'a04040')
# The main menu's sound state icons (MenuScreen, mode 3).
image('/box/4.png', 32, 32, '40a040')
image('/box/5.png', 32, 32, 'a04040')

# c.dat: configTable (entry 0) and configStrings (entry 1).
# configTable[0]: level values: 0 intro kind (3: logo, then the sound question, then the menu),
# 1 about = configStrings[value - 1], 2 in-game menu style (1: text labels), 3 in-game menu columns,
# 4 help = configStrings[value], 5 quit asks before leaving (0: 2014).
row('c.dat', 0, 0, [3, 1, 1, 4, 3, 0])
# configTable[1]: the main menu's commands: new game, continue, sound, help, about, more games, exit.
row('c.dat', 0, 1, [101, 102, 104, 30003, 106, 116, 107])
row('c.dat', 1, 0, '\u5173\u4e8e\n\u7248\u672c 1.0', tag=0)  # about
row('c.dat', 1, 1, '\u786e\u5b9a', tag=0)                                                  # popup left label
row('c.dat', 1, 2, '\u8fd4\u56de', tag=0)                                                  # popup right label
# \x01 + chr(16 + k) sets the colour to TextPager.PALETTE[k]: white, for TextPanel draws no backdrop.
row('c.dat', 1, 3, '\x01\x11\u65b9\u5411\u952e\u79fb\u52a8,\u786e\u5b9a\u952e\u653b\u51fb,'
    '*\u30010\u3001#\u952e\u91ca\u653e\u6280\u80fd,1\u30013\u952e\u4f7f\u7528\u836f\u54c1,'
    '\u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355.', tag=0)                                  # help
row('c.dat', 1, 4, '', tag=0)
row('c.dat', 1, 5, '', tag=0)                                                              # SMS number (none)
row('c.dat', 1, 6, '', tag=0)                                                              # SMS content

# d.dat: at least 44 entries (bgu.dat fills entry 4, map.dat entry 43).
for n in range(57):
    table('d.dat', n, tag={2: 0, 35: 3}.get(n, 2))
# Table 35 (int rows): the colour shades [colour, alpha] of GameData.getColorIcon; row 0 dims the
# screen behind popups (PopupDialog); world.py fills its rows.
text(14, '\u8fd4\u56de')                        # back / no
text(25, '\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417?')  # quit the game?
text(26, '\u786e\u5b9a')                        # yes
text(23, '\u7a7a')                              # an empty save slot (MapStorage index, MenuPanel)
# The save slots panel (continue, MenuPanel(2)): table 36 row k = slot k's label, a sprite group
# [width, height, centred, then sprite id, x, y per sprite].
for k in range(3):
    data(36, k, [96, 16, 1, 39, 0, 0])
text(260, '\u6e38\u620f\u6682\u505c,\u6309\u4efb\u610f\u952e\u7ee7\u7eed')  # paused, press any key

# Animations 200 (menu panel), 201 (menu entries) and 202 (logo) are LevelData files in /menu/
# (table 31 row [-1]); their images are /menu/<id>.png.
for a in (200, 201, 202):
    data(31, a, [-1])
image('/menu/0.png', 240, 120, 'c0c0c0')
runs('/menu/202.bin', level_anim([0], [[0, 0, 0, 240, 120]],
                                 [([0, 0, 240, 120, 0, 0, 0, 0], [(0, 0, 0, 0)])], [[0, 25]]))
image('/menu/1.png', 360, 240, '202050')
runs('/menu/200.bin', level_anim([1], [[0, 0, 0, 360, 240]],
                                 [([0, 0, 360, 240, 0, 0, 0, 0], [(0, 0, 0, 0)])], [[0, 10]]))
# 201: action 0 is the short change between entries, action k + 1 shows entry k's label.
entries = 7
colours = ['c04040', 'c08040', 'c0c040', '40c040', '40c0c0', '4040c0', 'c040c0']
ids, cells, groups, actions = [], [], [([-100, -60, 200, 40, 0, 0, 0, 0], [])], [[0, 2]]
for k in range(entries):
    image('/menu/%d.png' % (2 + k), 200, 40, colours[k])
    ids.append(2 + k)
    cells.append([k, 0, 0, 200, 40])
    groups.append(([-100, -60, 200, 40, 0, 0, 0, 0], [(k, -100, -60, 0)]))
    actions.append([k + 1, 10])
runs('/menu/201.bin', level_anim(ids, cells, groups, actions))

# The other start-up files: each read once at start (GameData.loadData), in their plainest form.
# bgu.dat: the sprite frames (GameData.skillTable, ImageDrawer.drawSprite), a row each:
# [source x, source y, width, height, image id, flags]; sprite k shows /ui/k.png where that image
# exists, the others a part of the shared blank sheet /ui/0.png.
image('/ui/0.png', 64, 64, '707070')
table('bgu.dat', 0, fill=[0, 0, 40, 40, 0, 0])
for k, (w, h) in {34: (80, 32), 158: (120, 40), 159: (120, 40)}.items():
    row('bgu.dat', 0, k, [0, 0, w, h, k, 0])
row('bgu.dat', 0, 35, [0, 0, 120, 40, 158, 0])   # the dialogs' "yes" label: the green image
row('bgu.dat', 0, 199, [0, 0, 40, 40, 0, 0])
row('bgu.dat', 0, 38, [0, 0, 96, 24, 0, 0])     # the save slots panel's title
row('bgu.dat', 0, 39, [0, 0, 96, 16, 0, 0])     # a save slot's label (d.dat table 36)
table('map.dat', 0)
table('copy.dat', 0)
row('talk.dat', 0, 0, '', tag=0)
# draw.dat: entry 0 the colours [rgb] that opcode 9 picks; entry 2 the dialog panel layer
# (ImageDrawer.drawPanel -> SceneRenderer.drawLayer(1)): clip to the area (opcode 6), colour 0
# (opcode 9), fill the area (opcode 2); 2000 = the area's width or height less 0.
table('draw.dat', 0, tag=3)
row('draw.dat', 0, 0, [0xE8DCC0])
row('draw.dat', 2, 0, [6, 0, 0, 2000, 2000])
row('draw.dat', 2, 1, [9, 0])
row('draw.dat', 2, 2, [2, 0, 0, 2000, 2000])
table('widLocalget.dat', 0)
table('ai.dat', 0)

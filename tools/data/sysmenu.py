"""The in-game system menu: the left soft key's grid (command 2012, MenuList(0)) and what its entries
read: status (2001), bag and items (2002, 1006), skills (2004, 2015, 2017), talents (2007, 2016,
2018-2020), help (2006); the save slots' map names (2005, 1007)."""
import db
from db import data, image, row, text

# c.dat configTable rows 2 and 3 (MenuList(0).layout; base.py's row 0 says labels, 4 columns): the
# commands and their labels (text ids; above 10000 a configStrings index). Row 4 (icons) is read
# only for level value 2 == 2, so there is none.
MENU = [(2001, 600, '\u72b6\u6001'),   # status: StatusPanel
        (2002, 601, '\u80cc\u5305'),   # bag: ItemGridMenu over GameData.slots[0]
        (2003, 602, '\u4efb\u52a1'),   # tasks: TaskListPanel
        (2004, 603, '\u6280\u80fd'),   # skills: IconMenu(0)
        (2007, 604, '\u5929\u8d4b'),   # talents: IconMenu(1)
        (2005, 605, '\u4fdd\u5b58'),   # save: MenuPanel(1)
        (1007, 606, '\u8bfb\u53d6'),   # load: MenuPanel(2)
        (2006, 607, '\u5e2e\u52a9'),   # help: Box with configStrings[level value 4]
        (2009, 608, '\u9000\u51fa')]   # quit to the main menu
row('c.dat', 0, 2, [m[0] for m in MENU])
row('c.dat', 0, 3, [m[1] for m in MENU])
for _, t, s in MENU:
    text(t, s)

# Items: d.dat table 40, row = item id, its columns placed through copy.dat row 7 (GameData.createPet
# from column 1 on, newPetFromTable and pickup from column 0): 0 id (counts[0]), 1 name text (read
# directly), 2 HP % and 3 rage % restored (flags 0, 1), 4 stacks on pickup (flags 2), 5 cooldown in
# seconds (read directly by drawGauge and pickup: >= 1), 6 kept in the bag when picked up (flags 3),
# 7 icon sprite (ids 3), 8 pickup banner (ids 11, table 48 row), 9 ground animation (ids 12, 0 =
# straight into the bag), 10 use (ids 7: 1 used by 1006, 4 a material: text 102, else text 103),
# 11 cooldown in frames of 60 ms (ids 17, loaded into ids 0 on use).
row('copy.dat', 0, 7, [2000, -1, 0, 1, 2, -1, 3, 1003, 1011, 1012, 1007, 1017])
ITEMS = {1: (610, '\u751f\u547d\u836f', 30, 0, 1, 60, 1, 'c03030'),   # HP potion (quick slot 0, key 1)
         2: (611, '\u6012\u6c14\u6c34', 0, 30, 2, 60, 1, 'c0a030'),   # rage potion (quick slot 1, key 3)
         3: (612, '\u7075\u7b26', 0, 0, 0, 0, 0, '8080c0'),            # not usable: text 103
         7: (61, '\u7425\u73c0', 0, 0, 7, 61, 4, 'd09030'),            # talent materials (2018-2020 take
         8: (62, '\u51b0\u9b44', 0, 0, 8, 61, 4, '80d0e0'),            # one each; texts 61-63 are their
         9: (63, '\u7384\u94c1', 0, 0, 9, 61, 4, '505058')}            # names in the talent dialog; map 2's
                                                                       # monsters drop them: combat.py)
for i, (name, s, hp, rage, banner, ground, use, colour) in ITEMS.items():
    text(name, s)
    cd = 3 if use == 1 else 1
    data(40, i, [i, name, hp, rage, 1, cd, 1, 40 + i, banner, ground, use, cd * 1000 // 60 if use == 1 else 0])
    image('/ui/%d.png' % (40 + i), 32, 32, colour)
    row('bgu.dat', 0, 40 + i, [0, 0, 32, 32, 40 + i, 0])
text(102, '\u6750\u6599\u4e0d\u80fd\u76f4\u63a5\u4f7f\u7528')   # a material can't be used
text(103, '\u8be5\u7269\u54c1\u65e0\u6cd5\u4f7f\u7528')         # this item can't be used

# Status (StatusPanel): images 150 (portrait) and 151 (the icon strip of the five stats, 29 pixels a
# row at 800 x 480; its height sizes the panel).
image('/ui/150.png', 48, 48, '3050c0')
image('/ui/151.png', 28, 140, 'a08060')

# Skills and talents (IconMenu): /ui/154 under each skill, 155-157 the skills (base.py); talents:
# 158 under each (base.py's green label), 159 (base.py), 160, 161 the talents.
image('/ui/154.png', 96, 24, '606090')
image('/ui/160.png', 64, 64, '307030')
image('/ui/161.png', 64, 64, '703030')
# The skill dialog (2015): text 80 + percent + 81 for skill 0, 77 + percent + 78 for skill 1, 79 for
# skill 2; the talent dialog (2016): "each level" + 82 + text 83 + talent + "1%".
text(80, '\u6280\u80fd\u4e00,\u4e0b\u4e00\u7ea7\u4f24\u5bb3\u63d0\u5347')   # skill 1, next level: damage +
text(81, '\u3002')
text(77, '\u6280\u80fd\u4e8c,\u4e0b\u4e00\u7ea7\u4f24\u5bb3\u63d0\u5347')   # skill 2, next level: damage +
text(78, '\u3002')
text(79, '\u6280\u80fd\u4e09\u3002')                                         # skill 3.
text(82, '\u63d0\u5347')                                                     # raises
text(83, '\u54ee\u5929\u72ac\u6280\u80fd\u4e00\u4f24\u5bb3')   # the dog's skill 1 damage
text(84, '\u54ee\u5929\u72ac\u6280\u80fd\u4e8c\u4f24\u5bb3')   # the dog's skill 2 damage
text(85, '\u6280\u80fd\u4e09\u4f24\u5bb3')                     # skill 3 damage

# Talent levels: d.dat table 50, row r = level r + 1 (2016 shows "level" col 1 - 1 and refuses past
# the last row or col 1 > 10; combat adds col 19 % to the skill's hits at that level).
for r in range(3):
    data(50, r, [r, r + 1] + [0] * 17 + [r + 1])

# Skill upgrades (2015/2017): a hero skill row (table 17 row 0 -> table 14 -> table 5, combat.py)
# names its next level's row in col 57 (4, 5, 6) and its slot in col 3 (2017 replaces the hero
# skill whose col 3 equals the new row's). The next level is the skill's own row one level up: col 1
# the level shown, col 6 the hero level needed, col 19 + 10 %, col 58 the gold it costs, cols 59, 61
# 0 (no description row, no talent level), col 57 row 7, whose col 6 > 30 says "maxed".
UPGRADE_COST = 100
MAXED = 7


def skill_upgrades():
    t5 = db.table('d.dat', 5)['rows']
    ranges = db.table('d.dat', 14)['rows'].values()
    for g in db.table('d.dat', 17)['rows'].get(0, []):
        first = [rg[1] for rg in ranges if rg and rg[0] == g]
        r = t5.get(first[0]) if first else None
        if r and r[57] > 0 and r[57] not in t5:
            up = list(r)
            up[1], up[6], up[19], up[57], up[58], up[59], up[61] = r[1] + 1, 1, r[19] + 10, MAXED, UPGRADE_COST, 0, 0
            t5[r[57]] = up
            t5.setdefault(MAXED, up[:6] + [31] + up[7:])


db.finalizers.append(skill_upgrades)

# Save slots' map names (MenuPanel, 2005 and 1007): d.dat table 54, row = map id, [name sprite, name
# text]; maps 1 (town) and 2 (the first map) are world.py's, 3-9 the quests'.
for m in range(1, 10):
    data(54, m, [199, 620 + m])
    text(620 + m, ['\u57ce\u9547', '\u90ca\u5916'][m - 1] if m <= 2 else '\u5730\u56fe%d' % m)

# The status panel's numbers (StatusPanel.drawStats): sprite 36's image, ten digit glyphs in a row
# (wider than high: flat placeholder art shows each digit as a block).
image('/ui/36.png', 100, 14, 'f0f0f0')
row('bgu.dat', 0, 36, [0, 0, 100, 14, 36, 0])

"""The game's data in editable form: each job's module adds the rows it needs, build.py writes the files.

Tables are kept as {row index: values}; rows that no module sets are written as the table's filler.
"""
import os
import struct

import datfile  # tools/data/datfile.py: the formats Actor reads

OUT = os.path.join(os.path.dirname(__file__), '..', '..', 'src', 'main', 'resources', 'm0')

files = {}      # name -> {entry index: {'tag': t, 'rows': {i: row}, 'fill': f}}
raw = {}        # path under m0 -> bytes
pngs = {}       # path under m0 -> (w, h, colour)
map_objects = {}  # map id -> layer-0 objects (type id, x, base y) that modules place; world.py writes the maps
finalizers = []   # run by build() after every module has added its rows


def table(name, index, tag=2, fill=None):
    entries = files.setdefault(name, {})
    if index not in entries:
        entries[index] = {'tag': tag, 'rows': {}, 'fill': fill if fill is not None else ('' if tag == 0 else [])}
    return entries[index]


def row(name, index, r, values, tag=2):
    rows = table(name, index, tag)['rows']
    if r in rows and rows[r] != values:
        raise ValueError('%s entry %d row %d is set twice: %r and %r' % (name, index, r, rows[r], values))
    rows[r] = values


def data(index, r, values):
    """A row of d.dat table <index>."""
    row('d.dat', index, r, values)


def text(i, s):
    row('d.dat', 2, i, s, tag=0)


def blocks(name, index, width, block_list):
    """A tag-5 entry: block_list is a list of blocks, each a list of (kind, values) columns."""
    files.setdefault(name, {})[index] = {'tag': 5, 'width': width, 'blocks': [
        [{'kind': k, 'values': v} for k, v in b] for b in block_list]}


def image(path, w, h, colour='808080'):
    pngs[path] = (w, h, colour)


def runs(path, run_list):
    raw[path] = datfile.write_raw(run_list)


def level_anim(ids, rows, groups, actions):
    """The LevelData layout (LevelData.parse): image ids, 5-short rows [image, x, y, w, h],
    groups as (8-short header, [(row, offX, offY, kind), ...]), actions as [group, ticks, ...]."""
    r = [['s16', len(ids)] + list(ids), ['s16', len(rows)]]
    for cell in rows:
        r.append(['s16'] + list(cell))
    r.append(['s16', len(groups)])
    for head, parts in groups:
        r.append(['s16', len(parts)] + list(head))
        for p in parts:
            r.append(['s16'] + list(p))
    r.append(['s16', len(actions)])
    for a in actions:
        r.append(['s16', len(a) // 2] + list(a))
    return r


def pack(path, names_and_files):
    """A /c<id>.dat pack (Actor.readPackedEntries): names 'm<id>' map images, 'p<id>' character
    images, 'w<id>' animations; each with the bytes of a file under m0."""
    import tempfile
    pairs = []
    for name, f in names_and_files:
        tmp = tempfile.NamedTemporaryFile(delete=False)
        tmp.write(raw[f] if f in raw else datfile.png(*pngs[f]))
        tmp.close()
        pairs.append((name, tmp.name))
    raw[path] = datfile.write_pack(pairs)


def midi():
    """The smallest valid MIDI file: one track holding only its end."""
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')


def build():
    for f in finalizers:
        f()
    for name, entries in files.items():
        out = []
        for i in range(max(entries) + 1):
            e = entries.get(i, {'tag': 2, 'rows': {}, 'fill': []})
            if e['tag'] == 5:
                out.append(e)
                continue
            n = max(e['rows']) + 1 if e['rows'] else 0
            out.append({'tag': e['tag'], 'rows': [e['rows'].get(k, e['fill']) for k in range(n)]})
        write(name, datfile.write_dat(out))
    for path, b in raw.items():
        write(path, b)
    for path, (w, h, c) in pngs.items():
        write(path, datfile.png(w, h, c))


def write(path, b):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(b)

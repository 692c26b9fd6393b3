/*
 * Holds one buff record as byte, short and int arrays of fixed length, shared by reference with a
 * DataBlock so both views see the same values. It also carries static column indexes and lookups
 * into GameData tables 0 and 1: lookup3 walks table 0 section by section, and lookup2 indexes
 * table 1 directly.
 */
package unnamed;

import java.util.Vector;

public final class BuffData {
    /**
     * Column indexes into a table row, grouped per stat.
     */
    public static final byte[] rageColumns = {8, 9};
    public static final byte[] attackColumns = {12, 13};
    public static final byte[] defenceColumns = {14, 15};
    public static final byte[] hpColumns = {16, 17};
    public static final byte[] critColumns = {18, 19};
    public static final byte[] speedColumns = {20, 21};
    public static final byte[] hurtChanceColumns = {22, 23};
    public static final byte[] freezeColumns;
    public static final byte[] knockbackColumns;

    /**
     * Sized 2, 5 and 3 entries by the static block, which runs before any constructor.
     */
    public byte[] bytes;
    public short[] shorts;
    public int[] ints;
    public Vector list;
    public Combatant source;
    public DataBlock buffer;

    private static byte bytesLength;
    private static byte shortsLength;
    private static byte intsLength;

    /**
     * Rebinds the three arrays to whatever buffer now holds, for use after buffer's arrays are
     * replaced; list and source keep their values.
     */
    public void loadFrom() {
        this.bytes = this.buffer.bytes;
        this.ints = this.buffer.ints;
        this.shorts = this.buffer.shorts;
    }

    public BuffData() {
        this.bytes = new byte[BuffData.bytesLength];

        this.shorts = new short[BuffData.shortsLength];
        this.ints = new int[BuffData.intsLength];
        this.list = null;
        this.source = null;
        this.buffer = new DataBlock();

        // The buffer gets the same array objects, not copies, so a write through either is seen by
        // both.
        this.buffer.bytes = this.bytes;
        this.buffer.ints = this.ints;
        this.buffer.shorts = this.shorts;
    }

    /**
     * type and level are 1-based. For rows [2],[3],a,b,c,[2],d,e, lookup3(2, 1, k) returns d[k]. A
     * type outside 1..count gives -1; level and column are not checked against the section size.
     */
    public static short lookup3(final int type, final int level, final int column) {
        final short[][] dataTable = GameData.getDataTable(0);
        int row = 0;
        // The first row holds the number of sections; each section starts with its row count
        final short count = dataTable[row][0];
        ++row;
        for (int section = 0; section < count; ++section) {
            final short sectionRows = dataTable[row][0];
            ++row;
            if (section == type - 1) {
                return dataTable[row + level - 1][column];
            }
            row += sectionRows;
        }
        // Also reached when the table has zero sections.
        return -1;
    }

    /**
     * No bounds checks: a row or column out of range throws ArrayIndexOutOfBoundsException.
     */
    public static short lookup2(final int row, final int column) {
        return GameData.getDataTable(1)[row][column];
    }

    static {
        freezeColumns = new byte[]{26};
        knockbackColumns = new byte[]{27};

        BuffData.bytesLength = 2;
        BuffData.shortsLength = 5;
        BuffData.intsLength = 3;
    }
}

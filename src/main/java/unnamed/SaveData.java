package unnamed;

import java.util.Vector;

public final class SaveData {
    public static final byte[] pair08 = {8, 9};
    public static final byte[] pair12 = {12, 13};
    public static final byte[] pair14 = {14, 15};
    public static final byte[] pair16 = {16, 17};
    public static final byte[] pair18 = {18, 19};
    public static final byte[] pair20 = {20, 21};
    public static final byte[] pair22 = {22, 23};
    public static final byte[] single26;
    public static final byte[] single27;

    /**
     * The constructor makes these the same arrays held by buffer, so writes through either one are
     * seen by both.
     */
    public byte[] bytes;
    public short[] shorts;
    public int[] ints;
    public Vector list;
    public Combatant extra;
    public DataBlock buffer;

    private static byte bytesLength;
    private static byte shortsLength;
    private static byte intsLength;

    /**
     * Re-reads the arrays after buffer's fields have been replaced. strings and longs are not
     * carried over.
     */
    public void loadFrom() {
        final DataBlock buffer = this.buffer;
        this.bytes = buffer.bytes;
        this.ints = buffer.ints;
        this.shorts = buffer.shorts;
    }

    public SaveData() {
        this.bytes = new byte[SaveData.bytesLength];

        this.shorts = new short[SaveData.shortsLength];
        this.ints = new int[SaveData.intsLength];
        this.list = null;
        this.extra = null;
        this.buffer = new DataBlock();

        final DataBlock buffer = this.buffer;

        buffer.bytes = this.bytes;
        buffer.ints = this.ints;
        buffer.shorts = this.shorts;
    }

    /**
     * n and n2 are 1-based. For rows [2],[3],a,b,c,[2],d,e, lookup3(2, 1, k) returns d[k]. An n
     * outside 1..count gives -1; n2 and n3 are not checked against the section size.
     */
    public static short lookup3(final int n, final int n2, final int n3) {
        final short[][] dataTable = GameData.getDataTable(0);
        int n4 = 0;
        // The first row holds the number of sections; each section starts with its row count
        final short count = dataTable[n4][0];
        ++n4;
        for (int n5 = 0; n5 < count; ++n5) {
            final short n7 = dataTable[n4][0];
            ++n4;
            if (n5 == n - 1) {
                return dataTable[n4 + n2 - 1][n3];
            }
            n4 += n7;
        }
        return -1;
    }

    public static short lookup2(final int n, final int n2) {
        // No bounds check; out-of-range indexes throw ArrayIndexOutOfBoundsException.
        return GameData.getDataTable(1)[n][n2];
    }

    static {
        single26 = new byte[]{26};
        single27 = new byte[]{27};

        // Set before any constructor can run, so instance arrays are always 2, 5 and 3 long.
        SaveData.bytesLength = 2;
        SaveData.shortsLength = 5;
        SaveData.intsLength = 3;
    }
}

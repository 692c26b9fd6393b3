package unnamed;

/**
 * Every field is null until assigned. BuffData fills only bytes, shorts and ints.
 */
public final class DataBlock
{
	public byte[] bytes;
	public short[] shorts;
	public int[] ints;
	public String[] strings;
	public long[] longs;

	public DataBlock() {
		this.bytes = null;
		this.shorts = null;
		this.ints = null;
		this.strings = null;
		this.longs = null;
	}
}

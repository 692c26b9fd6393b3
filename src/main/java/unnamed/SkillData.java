/*
 * Holds one skill's values as small arrays (1 byte, 5 shorts, 2 ints) shared by reference with a
 * DataBlock, as ItemData does; copyFromData re-points them when the block's arrays are replaced.
 * Static lookups read data table 5. shorts[0] and shorts[2] are read as level and max, and drawBar
 * shows ints[0] against ints[1].
 */
package unnamed;

public final class SkillData
{
	public static byte DEFAULT_KIND = 0;
	private static byte byteCount = 1;			//计数
	private static byte shortCount = 5;
	private static byte intCount = 2;
	public byte[] bytes;
    public short[] shorts;
    public int[] ints;
    public DataBlock data;

	public SkillData()
	{
        this.bytes = new byte[byteCount];
        this.shorts = new short[shortCount];
        this.ints = new int[intCount];
        this.data = new DataBlock();

        this.data.bytes=this.bytes;
        this.data.ints=this.ints;
        this.data.shorts=this.shorts;
	}

	public final void copyFromData()
	{
        this.bytes = data.bytes;
        this.ints = data.ints;
        this.shorts = data.shorts;
	}

	/**
	 * The value is narrowed to byte, so table entries outside -128 to 127 wrap.
	 */
	public static byte lookupByte(short id, byte column)
	{
		final byte tableId = 5;
		short[][] table = GameData.getDataTable(tableId);
        return (byte) table[id][column];
	}

	public static  short lookupShort(short id, byte column)
	{
		final byte tableId = 5;
		short[][] table = GameData.getDataTable(tableId);
		return table[id][column];
	}

	public final short getLevel()
	{
        return GameUtil.getShortAt(this.shorts,0);
	}

	public final short getMax()
	{
        return GameUtil.getShortAt(this.shorts,2);
	}

	public final void drawBar(Painter painter, int x, int y, int width, int height)
	{
		// With ints[0] = 30, ints[1] = 60 and height 40, the fill is 30 * 40 / 60 = 20 pixels.
		// Nothing is drawn while ints[0] is 0; FloatingText.applyEffect treats a skill with
		// ints[0] <= 0 as ready.
		int fillHeight = ints[0] * height / ints[1];
		SpriteImage image = GameData.getImage(165);

		if ( ints[0] != 0 )
		{
			ImageDrawer.clipRectVisible(painter,x, y, width, height);
			ImageDrawer.drawImageAt(painter,image, x + (width - image.getWidth()) / 2, y + (height- image.getHeight()) / 2);
			// The second clip limits the overlay to fillHeight pixels of height, giving a bar that fills
			// in proportion to ints[0].
			ImageDrawer.clipRectVisible(painter,x, y, width, fillHeight);
			ImageDrawer.drawImageAt(painter,image, x + (width - image.getWidth()) / 2, y + (height - image.getHeight()) / 2);
		}
	}

}

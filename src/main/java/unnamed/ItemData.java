/*
 * Holds one item's fields as typed arrays (4 bytes, 18 shorts, 3 ints, 1 string, 1 long) shared by
 * reference with a DataBlock, so code that fills the block's arrays fills the item. If the block's
 * arrays are replaced instead, copyFromData must be called to point the item back at them. The
 * item draws its icon with a stack count, and draws a gauge whose fill comes from ids[0] and a row
 * of data table 40.
 */
package unnamed;

import com.lanmera.game.Game;

public final class ItemData
{
    private static byte flagCount = 4;						//计数
    private static byte idCount = 18;
    private static byte intCount = 3;
    private static byte nameCount = 1;
    private static byte timerCount = 1;

    public byte[] flags;
    public short[] ids;
    public int[] counts;
    public String[] names;

    private long[] timers;
    public DataBlock data;

    public ItemData()
    {
        this.flags = new byte[flagCount];
        this.ids = new short[idCount];
        this.counts = new int[intCount];
        this.names = new String[nameCount];
        this.timers = new long[timerCount];
        this.data = new DataBlock();

        data.bytes=this.flags;
        data.ints=this.counts;
        data.shorts=this.ids;
        data.longs=this.timers;
        data.strings=this.names;
    }

    public final void copyFromData()
    {
        this.flags = data.bytes;
        this.counts = data.ints;
        this.ids = data.shorts;
        this.timers = data.longs;
        this.names=data.strings;
    }
    public static short lookupEntry(short row, int col)
    {
        final byte table = 40;
        short[][] petTable = GameData.getDataTable(table);

        return petTable[row][col];
    }

    public final void drawIcon(Painter painter,int ax,int ay, int w, int h)
    {
        short iconId = GameUtil.getShortAt(this.ids,3);

        // ids[3] is both the sprite id and the row of GameData.skillTable whose columns 2 and 3
        // give the size used to centre it in the w by h cell.
        ImageDrawer.drawSprite(painter,iconId, ax + (w - GameData.skillTable[iconId][2]) / 2, ay + (h - GameData.skillTable[iconId][3]) / 2);

        int count;

        // counts[1] holds the stack size. It is drawn only above 1: in a 7-pixel-wide box for one
        // digit, or a 14-pixel box shifted 7 pixels left for more.
        if((count = GameUtil.getIntAt(this.counts,1)) > 1)
        {
            if(count < 10)
            {
                ImageDrawer.drawNumberValue(painter,true, count, 28, ax + w - 14, ay + h - 11, 7, 9, ax + w - 14, ay + h - 11, 7, 9, true);
            }

            else
            {
                ImageDrawer.drawNumberValue(painter,true, count, 28, ax + w - 21, ay + h - 11, 14, 9, ax + w - 21, ay + h - 11, 14, 9, true);
            }

        }

    }

    public final void drawGauge(Painter painter,int ax,int ay,int w, int h)
    {
        // The divisor is column 5 of the item's table-40 row times 1000, divided by
        // Game.frameInterval. With column 5 = 10 and frameInterval 100 it is 100, so ids[0] = 50
        // and h = 20 give 1000 / 100 = 10 pixels. The clip then shows only that top part of image
        // 165.
        int fillHeight = ((ids[0] * h) / ((lookupEntry((short)GameUtil.getIntAt(this.counts,0), 5) * 1000) / Game.frameInterval));
        ImageDrawer.clipRectVisible(painter,ax, ay, w, fillHeight);

        SpriteImage icon = GameData.getImage(165);

        ImageDrawer.drawImageAt(painter, icon, ax + (w - icon.getWidth()) / 2, ay + (h - icon.getHeight()) / 2);
    }



    public final int getCount()
    {
        return GameUtil.getIntAt(this.counts,1);
    }

    public final void setCount(int count)
    {
        GameUtil.setIntAt(this.counts,1,count);
    }
}

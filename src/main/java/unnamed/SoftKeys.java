/*
 * Holds the left and right soft-key codes. On certain screen profiles it draws their sprites in
 * the bottom corners and turns touches there into soft-key presses.
 */
package unnamed;

import com.lanmera.game.Game;

public final class SoftKeys
{
	public short leftKey;

	public short rightKey = 0;
	public boolean visible = true;

	/**
	 * The manager argument is not stored.
	 */
	public SoftKeys(ScreenManager manager)
	{
	}

	public final void setKeys(short leftKey, short rightKey)
	{
		this.leftKey = leftKey;
		this.rightKey = rightKey;
	}

	/**
	 * Index 0 gives the left key and 1 the right; any other index gives 0.
	 */
	public final short getKey(byte index)
	{
		if (index == 0)
		{
			return this.leftKey;
		}
		if (index == 1)
		{
			return this.rightKey;
		}
		return 0;
	}

	public final void drawKeys(Painter painter)
	{
		// Soft keys are drawn only for these screen profiles; handleTouch accepts touches for the
		// same set.
		if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 13 || GameUtil.screenProfile == 5)
		{
			// Only left codes 3, 14 and 16 and right code 15 have sprites; other codes draw
			// nothing.
			if (this.leftKey == 3)
			{
				ImageDrawer.drawSprite(painter, 3, 0, Game.screenHeight - 20);
			}
			else if (this.leftKey == 14)
			{
				ImageDrawer.drawSprite(painter, 0, 0, Game.screenHeight - 21);
			}
			else if (this.leftKey == 16)
			{
				ImageDrawer.drawSprite(painter, 97, 0, Game.screenHeight - 16);
			}
			if (this.rightKey != 4 && this.rightKey == 15)
			{
				ImageDrawer.drawSprite(painter, 1, Game.screenWidth - 19, Game.screenHeight - 22);
			}
		}
	}

	public final void drawIfVisible(Painter painter)
	{
		if (this.visible)
		{
			this.drawKeys(painter);
		}
	}

	public static boolean handleTouch(int x, int y)
	{
		if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13)
		{
			// Each corner zone is a 20x20 square, and the touch is tested as a 2x2 box. On a
			// 320-high screen the left zone spans y 300 to 319. Returns true when the touch was
			// consumed.
			if (GameUtil.rectsOverlap(x, y, 2, 2, 0, Game.screenHeight - 20, 20, 20))
			{
				Game.getInstance().keyPressed(KeyMap.SOFT1);
				return true;
			}
			if (GameUtil.rectsOverlap(x, y, 2, 2, Game.screenWidth - 20, Game.screenHeight - 20, 20, 20))
			{
				Game.getInstance().keyPressed(KeyMap.SOFT2);
				return true;
			}
		}
		return false;
	}
}

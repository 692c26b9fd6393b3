package unnamed;

import com.lanmera.game.Game;

/**
 * Base for on-screen elements; subclasses supply type, payload and drawing, and the touch hooks
 * default to accepting everything.
 */
public abstract class Widget
{
	public boolean active = true;
	public boolean closing = false;
	public short leftSoftKey = -1;
	public short rightSoftKey = -1;
	public ScreenManager owner = null;
	public short tag = 0;
	public boolean opaque = false;
	public short leftCommand = 0;
	public short rightCommand = 0;
	public short anchorX;
	public short anchorY;
	public short cellWidth;
	public short cellHeight;
	public short posX;
	public short posY;
	public short width;
	public short height;
	public short marginX;
	public short marginY;
	public short scrollPos;

	public short scrollMax = 0;

	public void update()
	{
	}

	public abstract int getType();

	public abstract Object getPayload();

	public abstract void draw(Painter painter);

	// Runs one frame of the closing animation of a removed widget; true once it may be dropped.
	public boolean drawClosing(Painter painter)
	{
		return true;
	}

	public void drawCloseButton(Painter painter)
	{
		if (Game.largeScreen)
		{
			ImageDrawer.clearScreen(painter);
			// The close box sits in the bottom-right corner; handlePress tests the same
			// rectangle, so both must change together.
			int boxX = this.posX + this.width - Game.layoutOffset - 3;
			int boxY = this.posY + this.height - 4;
			ImageDrawer.drawOutlinedRect(painter, boxX, boxY, Game.layoutOffset - 2, Game.layoutOffset - 2, 14004107);
			short[] icon = GameData.skillTable[15];
			ImageDrawer.drawSprite(painter, 15, boxX + (Game.layoutOffset - 2 - icon[2]) / 2, boxY + (Game.layoutOffset - 2 - icon[3]) / 2);
		}
	}

	public void drawBackdrop(Painter painter)
	{
		if (Game.largeScreen)
		{
			ImageDrawer.clearScreen(painter);
			int bx = this.posX + 6;
			int by = this.posY + this.height - 4;
			ImageDrawer.drawOutlinedRect(painter, bx, by, 140, Game.layoutOffset - 2, 14004107);
			short[] icon = GameData.skillTable[97];
			// Centres sprite 97 in the 140-pixel bar using its size from skillTable.
			ImageDrawer.drawSprite(painter, 97, bx + (140 - icon[2]) / 2, by + (Game.layoutOffset - 2 - icon[3]) / 2);
		}
	}

	public boolean handleKey(int action, int keyCode)
	{
		return true;
	}

	/**
	 * A touch inside the close box is turned into a press of the soft key that carries the back
	 * label (15): the left one where it stands there, else the right one.
	 */
	public boolean handlePress(int x, int y)
	{
		boolean hit = false;

		if (Game.largeScreen && GameUtil.isWithinBox(x, y, this.posX + this.width - Game.layoutOffset - 3, this.posY + this.height - 4, Game.layoutOffset - 2, Game.layoutOffset - 2))
		{
			Game.getInstance().keyPressed(this.leftSoftKey == 15 ? KeyMap.SOFT1 : KeyMap.SOFT2);
			hit = true;
		}

		if (hit)
		{
			return true;
		}

		return false;
	}

	public boolean handleRelease(int x, int y)
	{
		return true;
	}

	public boolean handleDrag(int x, int y)
	{
		return true;
	}
}

/*
 * Plays a frame animation described by a LevelData table and reports its progress to a listener.
 * Each row of animData.triggers belongs to one action and holds pairs of (group index, call
 * count). reset() is called repeatedly to step through those pairs; after the last pair it counts
 * down the repeat count kept in values slot 0. When that count reaches zero, update() clears flags
 * byte 4, which stops drawAt from drawing, and notifies the Combatant or, failing that, the
 * BaseScreen listener. drawAt renders every part of the current group through drawPart.
 */
package unnamed;

import com.lanmera.game.BaseScreen;
import com.lanmera.game.MyMIDlet;

public final class AnimSprite extends ActorBase
{
	private LevelData animData;

	public AnimSprite(LevelData animData)
	{
		this.animData = null;
		this.animData = animData;
	}


	/**
	 * Stores the listener in the field that matches its type and ignores other types. repeatCount
	 * goes into values slot 0; a count of -1 makes reset() loop without ever ending through
	 * update().
	 */
	public final void handleEvent(Object listener, short repeatCount)
	{
		if (listener instanceof Combatant)
			sprite = (Combatant)listener;
		else if (listener instanceof BaseScreen)
			owner = (BaseScreen)listener;
		GameUtil.setShortAt(values, 0, repeatCount);
	}

	/**
	 * Coordinates are truncated to short, so values outside -32768..32767 wrap.
	 */
	public final void setPosition(int x, int y)
	{
		GameUtil.setShortAt(values, 3, (short) x);
		GameUtil.setShortAt(values, 4, (short) y);
	}

	public final void setDirection(byte ticks)
	{
		GameUtil.setByteAt(flags, 7, ticks);
	}

	/**
	 * Starts the given action from its beginning. Byte 8 counts calls within the current pair,
	 * byte 9 counts calls since the action started, and byte 10 is the index of the current pair.
	 */
	public final void onAction(byte action)
	{
		GameUtil.setByteAt(flags, 11, action);
		GameUtil.setByteAt(flags, 8, (byte) 0);
		GameUtil.setByteAt(flags, 9, (byte) 0);
		GameUtil.setByteAt(flags, 10, (byte) 0);
	}

	public final void update()
	{
		GameUtil.setByteAt(flags, 4, (byte) 0);
		// The Combatant takes precedence; the BaseScreen is notified only when no Combatant was
		// set.
		if (sprite != null)
		{
			sprite.onAnimEnd(this);
			return;
		}
		if (owner != null)
			owner.onEvent(this);
		else
			return;
	}

	/**
	 * Both sizes come from spawns slots 2 and 3, and both are 0 while no data is attached.
	 */
	public final short getWidth()
	{
		if (animData != null)
			return animData.spawns[2];
		else
			return 0;
	}

	public final short getHeight()
	{
		if (animData != null)
			return animData.spawns[3];
		else
			return 0;
	}

	/**
	 * Advances the animation by one call; while flags byte 0 is positive, the call only counts it
	 * down. Example: with a triggers row {5,3,7,2}, group 5 shows for three calls and group 7 for
	 * two. After the fifth call, byte 10 reaches 2, the row's pair count, and the pass ends.
	 */
	public final void reset()
	{
		byte delay = GameUtil.getByteAt(flags, 0);
		if (delay > 0)
		{
			GameUtil.setByteAt(flags, 0, (byte) (delay - 1));
			return;
		}
		if (sprite != null)
		{
			// The listener sees byte 9 as it was before this call's increment.
			sprite.launchProjectile(GameUtil.getByteAt(flags, 9), this);
			sprite.onAnimFrame(GameUtil.getByteAt(flags, 9), GameUtil.getByteAt(flags, 10), this);
		}
		GameUtil.setByteAt(flags, 8, (byte) (GameUtil.getByteAt(flags, 8) + 1));
		GameUtil.setByteAt(flags, 9, (byte) (GameUtil.getByteAt(flags, 9) + 1));
		if (animData.triggers[getAction()][2 * GameUtil.getByteAt(flags, 10) + 1] <= GameUtil.getByteAt(flags, 8))
		{
			GameUtil.setByteAt(flags, 10, (byte) (GameUtil.getByteAt(flags, 10) + 1));
			GameUtil.setByteAt(flags, 8, (byte) 0);
		}
		// At the end of one pass through the pairs, a non-negative repeat count is decremented. A
		// count of -1 instead restarts with action 1, but only when flag 12 is set.
		if (GameUtil.getByteAt(flags, 10) >= animData.triggers[getAction()].length / 2)
		{
			short remaining;
			if ((remaining = GameUtil.getShortAt(values, 0)) != -1)
			{
				remaining = (short) (remaining - 1);
				GameUtil.setShortAt(values, 0, remaining);
				if (remaining == 0)
					update();
			}
			else if (GameUtil.isFlagSet(flags, 12))
				onAction((byte) 1);
			// finishAnim runs after every completed pass, even when the repeat count has just
			// ended the animation.
			if (sprite != null)
				sprite.finishAnim(this);
			// Resetting bytes 8 and 10 starts the next pass at the first pair, while byte 9 keeps
			// counting.
			GameUtil.setByteAt(flags, 8, (byte) 0);
			GameUtil.setByteAt(flags, 10, (byte) 0);
		}
		byte next;
		if ((next = GameUtil.getByteAt(flags, 13)) > 0)
		{
			GameUtil.setByteAt(flags, 13, (byte) (next - 1));
			GameUtil.setByteAt(flags, delay, GameUtil.getByteAt(flags, 14));
		}
	}

	public final void draw(Painter g)
	{
		drawAt(g, GameUtil.getShortAt(values, 3), GameUtil.getShortAt(values, 4), getDirection());
	}

	public final void drawAt(Painter g, int x, int y, byte flip)
	{
		// Nothing is drawn once update() has cleared byte 4.
		if (animData == null || GameUtil.getByteAt(flags, 4) == 0)
			return;
		// The even entries of the trigger row name the groups, and the current pair index picks
		// which one is drawn.
		short[] group = animData.groups[animData.triggers[getAction()][2 * GameUtil.getByteAt(flags, 10)]];
		int partCount = (group.length - 8) / 4;
		short[] slots = animData.spawns;
		// each part takes four entries after an eight-entry header
		for (int i = 0; i < partCount; i++)
		{
			int offset = 8 + i * 4;
			short[] part = animData.rows[group[offset]];
			if (MyMIDlet.graphicsMode != 1)
			{
				// Flip 1 shifts the anchor left by the sprite width to mirror horizontally. Flip
				// values other than 0, 1 and 2 draw nothing.
				if (flip == 0)
					drawPart(g, x, y, group[offset + 3], part, ActorBase.lookupB, flip, group[offset + 1], group[offset + 2], slots);
				else if (flip == 1)
					drawPart(g, x - getWidth(), y, group[offset + 3], part, ActorBase.lookupA, flip, group[offset + 1], group[offset + 2], slots);
				else if (flip == 2)
					drawPart(g, x, y, group[offset + 3], part, ActorBase.lookupC, flip, group[offset + 1], group[offset + 2], slots);
			}
			else if (flip == 0)
				drawPart(g, x, y, group[offset + 3], part, ActorBase.lookupB, flip, group[offset + 1], group[offset + 2], slots);
			else if (flip == 1)
				drawPart(g, x - getWidth(), y, group[offset + 3], part, ActorBase.lookupA, flip, group[offset + 1], group[offset + 2], slots);
			else if (flip == 2)
				drawPart(g, x, y, group[offset + 3], part, ActorBase.lookupC, flip, group[offset + 1], group[offset + 2], slots);
		}
	}

	/**
	 * cell holds an image index followed by source x, source y, width and height, and the lookup
	 * entry for kind picks the transform. Example for flip 1: with x 100 in drawAt and a width of
	 * 20 in slots[2], drawAt passes 80; with offX 5, dx becomes 80 - 5 + 20 = 95, mirroring the
	 * offset around the sprite box.
	 */
	private void drawPart(Painter g, int x, int y, short kind, short[] cell, byte[] lookup, byte flip, int offX, int offY, short[] slots)
	{
		SpriteImage img = GameData.getImage(animData.ids[cell[0]] + animData.offset);
		int dx = x + offX;
		if (flip == 1)
			dx = x - offX + slots[2];
		int dy = y + offY;
		// Flip 2 mirrors vertically in the same way, subtracting the sprite height held in
		// slots[3].
		if (flip == 2)
			dy = y - offY - slots[3];
		if (lookup[kind] == 0)
		{
			ImageDrawer.clipRectVisible(g, dx, dy, cell[3], cell[4]);
			ImageDrawer.drawImageAt(g, img, dx - cell[1], dy - cell[2]);
		}
		else if (lookup[kind] == 1)
		{
			if (MyMIDlet.graphicsMode != 1)
			{
				dx = dx - cell[3];
				ImageDrawer.clipRectVisible(g, dx, dy, cell[3], cell[4]);
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 2);
			}
			else
			{
				dx = dx - cell[3];
				ImageDrawer.clipRectVisible(g, dx, dy, cell[3], cell[4]);
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 1);
			}
		}
		else if (lookup[kind] == 2 || lookup[kind] == 7)
		{
			if (MyMIDlet.graphicsMode != 1)
			{
				ImageDrawer.clipRectVisible(g, dx, dy - cell[4], cell[3], cell[4]);
				ImageDrawer.drawImageRotated(g, img, dx, dy - cell[4], cell[1], cell[2], cell[3], cell[4], (byte) 1);
			}
			else
			{
				ImageDrawer.clipRectVisible(g, dx, dy - cell[4], cell[3], cell[4]);
				ImageDrawer.drawImageRotated(g, img, dx, dy - cell[4], cell[1], cell[2], cell[3], cell[4], (byte) 2);
			}
		}
		else if (lookup[kind] == 3)
		{
			// Transforms that turn the region a quarter turn clip with the height as width and the
			// width as height, and graphicsMode 1 selects a different transform code.
			if (MyMIDlet.graphicsMode != 1)
			{
				dx = dx - cell[4];
				ImageDrawer.clipRectVisible(g, dx, dy, cell[4], cell[3]);
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 5);
			}
			else
			{
				dx = dx - cell[4];
				ImageDrawer.clipRectVisible(g, dx, dy, cell[4], cell[3]);
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 3);
			}
		}
		else if (lookup[kind] == 4)
		{
			dx -= cell[3];
			dy -= cell[4];
			ImageDrawer.clipRectVisible(g, dx, dy, cell[3], cell[4]);
			if (MyMIDlet.graphicsMode != 1)
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 3);
			else
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 4);
		}
		else if (lookup[kind] == 5)
		{
			dy -= cell[3];
			ImageDrawer.clipRectVisible(g, dx, dy, cell[4], cell[3]);
			if (MyMIDlet.graphicsMode != 1)
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 6);
			else
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 5);
		}
		else if (lookup[kind] == 6)
		{
			dx -= cell[4];
			dy -= cell[3];
			ImageDrawer.clipRectVisible(g, dx, dy, cell[4], cell[3]);
			if (MyMIDlet.graphicsMode != 1)
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 7);
			else
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 6);
		}
		else if (lookup[kind] == 8)
		{
			ImageDrawer.clipRectVisible(g, dx, dy, cell[4], cell[3]);
			if (MyMIDlet.graphicsMode != 1)
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 4);
			else
				ImageDrawer.drawImageRotated(g, img, dx, dy, cell[1], cell[2], cell[3], cell[4], (byte) 8);
		}
		else
			return;
	}

	/**
	 * Changes the action without resetting bytes 8, 9 and 10, so play continues from the current
	 * pair index in the new row.
	 */
	public final void switchAction(byte value)
	{
		GameUtil.setByteAt(flags, 11, value);
	}

	public final boolean isActive()
	{
		if (GameUtil.getByteAt(flags, 10) >= animData.triggers[getAction()].length / 2)
			return false;
		return false;
	}
}

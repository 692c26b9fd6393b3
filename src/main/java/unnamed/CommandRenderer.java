/*
 * Draws one layout command, a short array whose element 0 is the opcode, inside a box at
 * offsetX/offsetY with the given width and height. Each coordinate goes through
 * GameUtil.resolveValue against the box width or height. drawLabel draws opcode 5 as text with an
 * alignment mode, skips opcode 7, and passes every other opcode to drawCommand, which draws
 * shapes, clips, actors, sprites or sets the colour.
 */
package unnamed;

public final class CommandRenderer
{
	public final void drawLabel(Painter painter, short[] command, int offsetX, int offsetY, int width, int height, Object text)
	{
		// When element 5 is present it picks the alignment: 0 places the text at the resolved
		// point, 1 centres it horizontally, 2 vertically, and 3 both; any other value draws
		// nothing.
		if (command[0] == 5)
		{
			if (command.length <= 5)
			{
				ImageDrawer.drawText(painter, (String) text, GameUtil.resolveValue(command[1], width) + offsetX, GameUtil.resolveValue(command[2], height) + offsetY);
				return;
			}
			if (command[5] == 0)
			{
				ImageDrawer.drawText(painter, (String) text, GameUtil.resolveValue(command[1], width) + offsetX, GameUtil.resolveValue(command[2], height) + offsetY);
				return;
			}
			if (command[5] == 1)
			{
				if (command[1] != 0)
				{
					// With a nonzero x, centring uses the space to the right of that x: width 100,
					// resolved x 20 and text width 40 give 20+(100-20-40)/2 = 40, plus offsetX.
					ImageDrawer.drawText(painter, (String) text, offsetX + GameUtil.resolveValue(command[1], width) + (width - GameUtil.resolveValue(command[1], width) - FontManager.getStringWidth((String) text)) / 2, GameUtil.resolveValue(command[2], height) + offsetY);
					return;
				}
				// An x of 0 centres across the whole width without calling resolveValue.
				ImageDrawer.drawText(painter, (String) text, (width - FontManager.getStringWidth((String) text)) / 2 + offsetX, GameUtil.resolveValue(command[2], height) + offsetY);
				return;
			}
			if (command[5] == 2)
			{
				if (command[2] != 0)
				{
					// Vertical centring subtracts GameUtil.fontHeight as the text height.
					int textY = offsetY + GameUtil.resolveValue(command[2], height) + (height - GameUtil.resolveValue(command[2], height) - GameUtil.fontHeight) / 2;
					ImageDrawer.drawText(painter, (String) text, offsetX + GameUtil.resolveValue(command[1], width), textY);
					return;
				}
				ImageDrawer.drawText(painter, (String) text, GameUtil.resolveValue(command[1], width) + offsetX, offsetY + (height - GameUtil.fontHeight) / 2);
				return;
			}
			if (command[5] == 3)
			{
				// When both coordinates are 0, centring spans the whole box in both directions.
				if (command[1] == 0 && command[2] == 0)
				{
					ImageDrawer.drawText(painter, (String) text, offsetX + (width - FontManager.getStringWidth((String) text)) / 2, offsetY + (height - GameUtil.fontHeight) / 2);
					return;
				}
				int textX = offsetX + GameUtil.resolveValue(command[1], width) + (width - GameUtil.resolveValue(command[1], width) - FontManager.getStringWidth((String) text)) / 2;
				int textY = offsetY + GameUtil.resolveValue(command[2], height) + (height - GameUtil.resolveValue(command[2], height) - GameUtil.fontHeight) / 2;
				ImageDrawer.drawText(painter, (String) text, textX, textY);
			}
		}
		else if (command[0] != 7)
		{
			this.drawCommand(painter, command, offsetX, offsetY, width, height);
		}
	}

	public final void drawCommand(Painter painter, short[] command, int offsetX, int offsetY, int width, int height)
	{
		switch (command[0])
		{
			case 0:
				// The line is drawn at the resolved coordinates without adding offsetX or offsetY,
				// unlike the other shapes.
				ImageDrawer.drawLineRaw(painter, GameUtil.resolveValue(command[1], width), GameUtil.resolveValue(command[2], height), GameUtil.resolveValue(command[3], width), GameUtil.resolveValue(command[4], height));
				return;
			case 1:
				ImageDrawer.drawFrame(painter, GameUtil.resolveValue(command[1], width) + offsetX, GameUtil.resolveValue(command[2], height) + offsetY, GameUtil.resolveValue(command[3], width), GameUtil.resolveValue(command[4], height));
				return;
			case 2:
				ImageDrawer.fillRect(painter, GameUtil.resolveValue(command[1], width) + offsetX, GameUtil.resolveValue(command[2], height) + offsetY, GameUtil.resolveValue(command[3], width), GameUtil.resolveValue(command[4], height));
				return;
			case 3:
				ImageDrawer.fillRoundRect(painter, GameUtil.resolveValue(command[1], width) + offsetX, GameUtil.resolveValue(command[2], height) + offsetY, GameUtil.resolveValue(command[3], width), GameUtil.resolveValue(command[4], height));
				return;
			case 4:
			// Opcodes 4 and 5 draw nothing here; text for 5 is drawn only by drawLabel.
			case 5:
				return;
			case 6:
			{
				int clipX = GameUtil.resolveValue(command[1], width) + offsetX;
				int clipY = GameUtil.resolveValue(command[2], height) + offsetY;
				int clipW = GameUtil.resolveValue(command[3], width);
				int clipH = GameUtil.resolveValue(command[4], height);
				// The clip rectangle is box-relative, and the box itself is passed as well.
				ImageDrawer.clipToBoundsDefault(painter, clipX, clipY, clipW, clipH, offsetX, offsetY, width, height);
				return;
			}
			case 7:
			{
				ActorBase actor;
				// Element 3 indexes GameData.objects and an empty slot is skipped; the action is
				// set only when it differs, so redrawing each frame does not restart it.
				if ((actor = GameData.objects[command[3]]) == null)
				{
					return;
				}
				if (actor.getAction() != command[4])
				{
					actor.onAction((byte) command[4]);
				}
				actor.drawAt(painter, GameUtil.resolveValue(command[1], width) + offsetX, GameUtil.resolveValue(command[2], height) + offsetY, (byte) 0);
				return;
			}
			case 8:
				// Element 3 is the sprite id, and skillTable[id][2] and [3] serve as its width and
				// height for centring. Modes 1 to 3 match the text alignment, but mode 1 drops x
				// and mode 2 drops y entirely; other values draw nothing.
				if (command.length > 5)
				{
					if (command[5] == 1)
					{
						ImageDrawer.drawSprite(painter, command[3], offsetX + width / 2 - GameData.skillTable[command[3]][2] / 2, GameUtil.resolveValue(command[2], height) + offsetY);
						return;
					}
					if (command[5] == 2)
					{
						ImageDrawer.drawSprite(painter, command[3], offsetX + GameUtil.resolveValue(command[1], width), offsetY + height / 2 - GameData.skillTable[command[3]][3] / 2);
						return;
					}
					if (command[5] == 3)
					{
						ImageDrawer.drawSprite(painter, command[3], offsetX + width / 2 - GameData.skillTable[command[3]][2] / 2, offsetY + height / 2 - GameData.skillTable[command[3]][3] / 2);
					}
				}
				else
				{
					ImageDrawer.drawSprite(painter, command[3], GameUtil.resolveValue(command[1], width) + offsetX, GameUtil.resolveValue(command[2], height) + offsetY);
				}
				return;
			case 9:
			{
				// Element 1 picks a row of the colour table in drawData[0], and only its first int
				// is used.
				int[] color = ((int[][]) GameData.drawData[0])[command[1]];
				ImageDrawer.setColor(painter, color[0]);
				return;
			}
			default:
		}
	}
}

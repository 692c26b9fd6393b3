/*
 * Draws a three-row panel for the entries of MapStorage.mapIndex. The constructor picks tag, soft
 * keys and the confirm action from the tab number, and layout and update size the panel for the
 * current screen profile. draw paints each row's header sprites and, for rows whose name is set
 * and is not text 23, details looked up through the number after the name's '-'. Keys and taps
 * move scrollPos and confirm by sending leftCommand to the owner's key handler, while getPayload
 * reports the selected row only when it is filled.
 */
package unnamed;

import com.lanmera.game.Game;

public final class MenuPanel extends Widget {
	/**
	 * Number of rows drawn and the cursor's upper limit for keys and taps.
	 */
	private byte optionCount = 3;
	/**
	 * While positive, draw shows a partial bar instead of the panel and counts it down by one per
	 * frame.
	 */
	private short flashFrames = 0;

	/**
	 * Tab 3 sets only the tag; any other value outside 1 to 4 leaves all of these at Widget's
	 * values.
	 */
	public MenuPanel(byte tab) {
		if (tab == 1) {
			tag = 601;
			rightSoftKey = 15;
			leftSoftKey = 14;
			// leftCommand is the action code passed to the listener when key 18 confirms a row.
			rightCommand = 0;
			leftCommand = 2011;
		} else if (tab == 3) {
			tag = 602;
		} else if (tab == 2) {
			tag = 603;
			rightSoftKey = 15;
			leftSoftKey = 14;
			rightCommand = 0;
			leftCommand = 110;
		} else if (tab == 4) {
			tag = 604;
			rightSoftKey = 15;
			leftSoftKey = 14;
			rightCommand = 0;
			leftCommand = 111;
		}
	}

	public final void layout() {
		update();
	}

	public final void update() {
		// Layout depends on GameUtil.screenProfile; every branch keeps three rows of 46 pixels plus a
		// 30-pixel title and margins, 30 + 16 + 8 = 54, so height is 46 * 3 + 54 = 192.
		if (GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
			this.posX = (short) (Game.screenWidth / 6);
			this.width = (short) (Game.screenWidth - 2 * posX);
			this.marginX = (short) (width - 16);
			this.marginY = 46;
			this.height = (short) (marginY * 3 + 30 + 16 + 8);
			this.posY = (short) ((Game.screenHeight - height - Game.layoutOffset) / 2);
		} else if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 2) {
			this.posX = (short) (Game.screenWidth / 6);
			this.width = (short) (Game.screenWidth - 2 * posX);
			this.marginX = (short) (width - 16);
			this.marginY = 46;
			this.height = (short) (marginY * 3 + 30 + 16 + 8);
			this.posY = (short) ((Game.screenHeight - height - Game.layoutOffset) / 2);
		} else if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 13) {
			this.posX = 10;
			this.width = (short) (Game.screenWidth - 20);
			this.marginX = (short) (width - 16);
			this.marginY = 46;
			this.height = (short) (marginY * 3 + 30 + 16 + 8);
			this.posY = (short) ((Game.screenHeight - height - Game.layoutOffset) / 2);
		} else if (GameUtil.screenProfile == 5) {
			this.posX = 10;
			this.width = (short) (Game.screenWidth - 20);
			this.marginX = (short) (width - 16);
			this.marginY = 46;
			this.height = (short) (marginY * 3 + 30 + 16 + 8);
			this.posY = (short) ((Game.screenHeight - height - Game.layoutOffset) / 2);
		} else {
			this.posX = 0;
			this.posY = 0;
			this.width = Game.screenWidth;
			this.height = Game.screenHeight;
			this.marginX = (short) (width - 16);
			this.marginY = 46;
		}
	}

	public final int getType() {
		return this.scrollPos;
	}

	/**
	 * Returns the index wrapped in an int[], or null when the row's name is null or equals text
	 * 23.
	 */
	public final Object getPayload() {
		if (MapStorage.mapIndex[this.scrollPos][0] != null
				&& !MapStorage.mapIndex[this.scrollPos][0].equals(GameData.getText(23))) {
			return new int[] { this.scrollPos };
		} else
			return null;
	}

	public final void draw(Painter g) {
		if (flashFrames > 0) {
			ImageDrawer.drawPartialBar(g, (byte) 0, posX, posY, width, height + Game.layoutOffset, flashFrames, 60, 8);
			flashFrames--;

		} else {
			ImageDrawer.drawPanel(g, posX, posY, width, height + Game.layoutOffset);

			// Both branches draw the same title box.
			if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7) {
				drawTitleBox(g, posX + 8, posY + 8, width - 16, 30);

			} else {
				drawTitleBox(g, posX + 8, posY + 8, width - 16, 30);

			}

			// Rows start below the 30-pixel title box plus 16 pixels, matching the hit test in
			// handlePress.
			int top = posY + 30 + 16;
			for (int i = 0; i < optionCount; i++) {
				int dx = posX + 8;
				int dy = top + marginY * i;

				// The selection frame appears only on small screens and is not animated.
				if (!Game.largeScreen && i == scrollPos) {
					ImageDrawer.drawOutlinedRect(g, dx, dy, marginX, marginY, 0x38E0D0);
				}

				ImageDrawer.clearScreen(g);
				ImageDrawer.drawOutlinedRect(g, dx + 4, dy + 2, marginX - 8, marginY - 4, 0xD5AF8B);

				String slotName = MapStorage.mapIndex[i][0];
				// Profiles 6 to 9 show the row's label as white centred text; the other profiles
				// show sprite 37 left of centre and sprite data[0] right of centre.
				if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7) {
					ImageDrawer.clearScreen(g);
					ImageDrawer.drawSpriteGroup(g, GameData.getRow(i, 36), dx, dy + 2, marginX, (marginY - 4) / 2);

					if (slotName != null && !slotName.equals(GameData.getText(23))) {
						// Parses everything after the first '-', so a name such as "a-4" reads row
						// 4 of table 54. A name with no '-' is parsed whole, and non-digits throw
						// NumberFormatException.
						int index = Integer.parseInt(slotName.substring(slotName.indexOf("-") + 1));
						short[] data = GameData.getRow(index, 54);
						String slotLabel = GameData.getText(data[1]);

						ImageDrawer.clearScreen(g);
						ImageDrawer.drawColoredText(g, slotLabel, dx + (marginX - FontManager.getStringWidth(slotLabel)) / 2, dy + (marginY - 4) / 2, 0xffffff);
					}
				} else {
					ImageDrawer.drawSpriteGroup(g, GameData.getRow(i, 36), dx, dy + 2, marginX, (marginY - 4) / 2);

					if (slotName != null && !slotName.equals(GameData.getText(23))) {
						int index = Integer.parseInt(slotName.substring(slotName.indexOf("-") + 1));
						short[] data = GameData.getRow(index, 54);

						ImageDrawer.drawSprite(g, 37, dx + marginX / 2 - 73, dy + 4 + (marginY - 4) / 2);
						ImageDrawer.drawSprite(g, data[0], dx + marginX / 2 + 2, dy + (marginY - 4) / 2);
					}
				}
			}

			drawCloseButton(g);
		}
	}

	/**
	 * The box is always 30 pixels tall, whatever bh is, with sprite 38 centred in it.
	 */
	private static void drawTitleBox(Painter g, int bx, int by, int bw, int bh) {
		ImageDrawer.drawOutlinedRect(g, bx, by, bw, 30, 0xFF7045);
		short[] titleSprite = GameData.skillTable[38];
		ImageDrawer.drawSprite(g, 38, bx + (bw - titleSprite[2]) / 2, by + (30 - titleSprite[3]) / 2);
	}

	/**
	 * Key 13 moves up, 17 moves down, 18 confirms; the cursor is clamped, not
	 * wrapped.
	 */
	public final boolean handleKey(int key, int arg) {
		if (key == 13) {
			this.scrollPos -= 1;
			if (this.scrollPos < 0)
				this.scrollPos = 0;
		} else if (key == 17) {
			this.scrollPos += 1;
			if (this.scrollPos > this.optionCount - 1)
				this.scrollPos = (byte) (this.optionCount - 1);
		} else if (key == 18) {
			// Confirm sends the same leftCommand for every row; the chosen row is available to the
			// listener through getType and getPayload.
			owner.keyHandler.runCommand(this.leftCommand, this);
		}
		return true;
	}

	public final boolean handlePress(int pointerX, int pointerY) {
		if (super.handlePress(pointerX, pointerY))
			return true;

		// The pointer is tested as a 2 by 2 box overlapping the panel.
		if (GameUtil.rectsOverlap(pointerX, pointerY, 2, 2, this.posX, this.posY, this.width, this.height)) {
			// A tap maps to a row by subtracting the title offset; a tap above or below the rows
			// picks none.
			int cy = pointerY - this.posY - 30 - 16;
			// With marginY 46, a tap 60 pixels below posY + 46 gives cy 60 and selects row 1; taps
			// past the third row select nothing.
			if (cy >= 0 && cy / this.marginY < this.optionCount) {
				this.scrollPos = (byte) (cy / this.marginY);
				handleKey(18, -1);
			}
		}
		return true;
	}

}

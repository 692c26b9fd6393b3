package unnamed;

import com.lanmera.game.Game;

/**
 * Three-row option panel; the constructor's tab picks the widget type and the action code sent on
 * confirm.
 */
public final class MenuPanel extends Widget {
	private byte optionCount = 3;
	private short flashFrames = 0;

	public MenuPanel(byte tab) {
		if (tab == 1) {
			type = 601;
			hoverIndex = 14;
			selectedIndex = 15;
			// offsetY is the action code passed to the listener when key 18 confirms a row.
			offsetY = 2011;
			offsetX = 0;
		} else if (tab == 3) {
			type = 602;
		} else if (tab == 2) {
			type = 603;
			hoverIndex = 14;
			selectedIndex = 15;
			offsetY = 110;
			offsetX = 0;
		} else if (tab == 4) {
			type = 604;
			hoverIndex = 14;
			selectedIndex = 15;
			offsetY = 111;
			offsetX = 0;
		}
	}

	public final void layout() {
		update();
	}

	public final void update() {
		// Layout depends on GameUtil.counter; every branch keeps three rows of 46 pixels plus a
		// 30-pixel title and margins, 30 + 16 + 8 = 54, so height is 46 * 3 + 54 = 192.
		if (GameUtil.counter == 0 || GameUtil.counter == 11 || GameUtil.counter == 12) {
			this.originX = (short) (Game.screenWidth / 6);
			this.width = (short) (Game.screenWidth - 2 * originX);
			this.hitWidth = (short) (width - 16);
			this.hitHeight = 46;
			this.height = (short) (hitHeight * 3 + 30 + 16 + 8);
			this.originY = (short) ((Game.screenHeight - height - Game.softKeyHeight) / 2);
		} else if (GameUtil.counter == 3 || GameUtil.counter == 2) {
			this.originX = (short) (Game.screenWidth / 6);
			this.width = (short) (Game.screenWidth - 2 * originX);
			this.hitWidth = (short) (width - 16);
			this.hitHeight = 46;
			this.height = (short) (hitHeight * 3 + 30 + 16 + 8);
			this.originY = (short) ((Game.screenHeight - height - Game.softKeyHeight) / 2);
		} else if (GameUtil.counter == 1 || GameUtil.counter == 4 || GameUtil.counter == 13) {
			this.originX = 10;
			this.width = (short) (Game.screenWidth - 20);
			this.hitWidth = (short) (width - 16);
			this.hitHeight = 46;
			this.height = (short) (hitHeight * 3 + 30 + 16 + 8);
			this.originY = (short) ((Game.screenHeight - height - Game.softKeyHeight) / 2);
		} else if (GameUtil.counter == 5) {
			this.originX = 10;
			this.width = (short) (Game.screenWidth - 20);
			this.hitWidth = (short) (width - 16);
			this.hitHeight = 46;
			this.height = (short) (hitHeight * 3 + 30 + 16 + 8);
			this.originY = (short) ((Game.screenHeight - height - Game.softKeyHeight) / 2);
		} else {
			this.originX = 0;
			this.originY = 0;
			this.width = Game.screenWidth;
			this.height = Game.screenHeight;
			this.hitWidth = (short) (width - 16);
			this.hitHeight = 46;
		}
	}

	public final int getType() {
		return this.cursorY;
	}

	/**
	 * Returns the cursor row only when its slot holds an entry other than the text 23 placeholder;
	 * otherwise null.
	 */
	public final Object getPayload() {
		if (MapStorage.mapIndex[this.cursorY][0] != null
				&& !MapStorage.mapIndex[this.cursorY][0].equals(GameData.getText(23))) {
			int arg = this.cursorY;
			return new int[] { arg };
		} else
			return null;
	}

	public final void draw(Painter g) {
		// While flashFrames is positive a partial bar is drawn instead of the panel, counting down
		// one per frame.
		if (flashFrames > 0) {
			ImageDrawer.drawPartialBar(g, (byte) 0, originX, originY, width, height + Game.softKeyHeight, flashFrames, 60, 8);
			flashFrames--;

		} else {
			ImageDrawer.drawPanel(g, originX, originY, width, height + Game.softKeyHeight);

			if (GameUtil.counter == 9 || GameUtil.counter == 8 || GameUtil.counter == 6 || GameUtil.counter == 7) {
				drawHighlightBox(g, originX + 8, originY + 8, width - 16, 30);

			} else {
				drawHighlightBox(g, originX + 8, originY + 8, width - 16, 30);

			}

			// Rows start below the 30-pixel title box plus 16 pixels, matching the hit test in
			// hitCloseButton.
			int top = originY + 30 + 16;
			for (int i = 0; i < optionCount; i++) {
				int dx = originX + 8;
				int dy = top + hitHeight * i;

				if (!Game.cursorHidden && i == cursorY) {
					ImageDrawer.drawOutlinedRect(g, dx, dy, hitWidth, hitHeight, 0x38E0D0);
				}

				ImageDrawer.clearScreen(g);
				ImageDrawer.drawOutlinedRect(g, dx + 4, dy + 2, hitWidth - 8, hitHeight - 4, 0xD5AF8B);

				String str = MapStorage.mapIndex[i][0];
				if (GameUtil.counter == 9 || GameUtil.counter == 8 || GameUtil.counter == 6 || GameUtil.counter == 7) {
					ImageDrawer.clearScreen(g);
					ImageDrawer.drawSpriteGroup(g, GameData.getRow(i, 36), dx, dy + 2, hitWidth, (hitHeight - 4) / 2);

					if (str != null && !str.equals(GameData.getText(23))) {
						// Slot strings hold a number after the first '-', used as a row index into
						// table 54; a string without a digit tail throws NumberFormatException.
						int index = Integer.parseInt(str.substring(str.indexOf("-") + 1));
						short[] data = GameData.getRow(index, 54);
						String str1 = GameData.getText(data[1]);

						ImageDrawer.clearScreen(g);
						ImageDrawer.drawColoredText(g, str1, dx + (hitWidth - FontManager.getStringWidth(str1)) / 2, dy + (hitHeight - 4) / 2, 0xffffff);
					}
				} else {
					ImageDrawer.drawSpriteGroup(g, GameData.getRow(i, 36), dx, dy + 2, hitWidth, (hitHeight - 4) / 2);

					if (str != null && !str.equals(GameData.getText(23))) {
						int index = Integer.parseInt(str.substring(str.indexOf("-") + 1));
						short[] data = GameData.getRow(index, 54);

						ImageDrawer.drawSprite(g, 37, dx + hitWidth / 2 - 73, dy + 4 + (hitHeight - 4) / 2);
						ImageDrawer.drawSprite(g, data[0], dx + hitWidth / 2 + 2, dy + (hitHeight - 4) / 2);
					}
				}
			}

			drawCloseButton(g);
		}
	}

	private static void drawHighlightBox(Painter g, int bx, int by, int bw, int bh) {
		ImageDrawer.drawOutlinedRect(g, bx, by, bw, 30, 0xFF7045);
		short[] data = GameData.spriteInfo[38];
		ImageDrawer.drawSprite(g, 38, bx + (bw - data[2]) / 2, by + (30 - data[3]) / 2);
	}

	/**
	 * Keys arrive in pointerX: 13 moves up, 17 moves down, 18 confirms; the cursor is clamped, not
	 * wrapped.
	 */
	public final boolean acceptsTouch(int pointerX, int pointerY) {
		if (pointerX == 13) {
			this.cursorY -= 1;
			if (this.cursorY < 0)
				this.cursorY = 0;
		} else if (pointerX == 17) {
			this.cursorY += 1;
			if (this.cursorY > this.optionCount - 1)
				this.cursorY = (byte) (this.optionCount - 1);
		} else if (pointerX == 18) {
			listener.handleAction(this.offsetY, this);
		}
		return true;
	}

	public final boolean hitCloseButton(int pointerX, int pointerY) {
		if (super.hitCloseButton(pointerX, pointerY))
			return true;

		if (GameUtil.rectsOverlap(pointerX, pointerY, 2, 2, this.originX, this.originY, this.width, this.height)) {
			// A tap maps to a row by subtracting the title offset; a tap above the rows gives a
			// negative quotient that passes the bound check, so it also confirms.
			int cy = pointerY - this.originY - 30 - 16;
			this.cursorY = (byte) (cy / this.hitHeight);
			if (this.cursorY < this.optionCount)
				acceptsTouch(18, -1);
		}
		return true;
	}

}

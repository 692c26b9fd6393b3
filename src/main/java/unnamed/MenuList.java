/*
 * A selectable menu widget with five layouts, chosen by the kind byte given at construction.
 * layout must run before draw or input: it fills labels or icons, the action codes, count and the
 * panel geometry from GameData config tables or built-in arrays. Kind 2 instead takes count,
 * labels and actions from the setters and its entry ids from data, so those must be set before
 * layout. draw outlines the panel and cells, blinking a frame around the scrollPos cell, while
 * keys and taps move scrollPos and confirm (key 18) by passing the action at that index to the
 * owner's key handler.
 */
package unnamed;

import com.lanmera.game.Game;

public final class MenuList extends Widget {
	/**
	 * Number of rows for the list kinds; handleKey wraps the cursor within it, and kind 2's height
	 * is computed from it.
	 */
	private byte count = 0;
	private byte kind = 0;
	/**
	 * Cells per row in the kind 0 grid; layout divides by it, so a zero config value would throw
	 * ArithmeticException.
	 */
	private short columns = 0;
	private String[] labels = null;
	private short[] actions = null;
	private short[] icons = null;
	/**
	 * For kind 2, a short[] of entry ids; layout reads it unchecked, so it must be set beforehand.
	 */
	public Object data = null;
	/**
	 * Per-entry text colour for kind 2, parallel to the ids in data.
	 */
	private int[] labelColors = null;
	/**
	 * Horizontal offset of the selected label when it is wider than its cell; it persists across
	 * draws.
	 */
	private int scrollX = 0;

	public MenuList(byte kind) {
		this.kind = kind;
	}

	public final void layout() {
		this.rightCommand = 19999;
		switch (kind) {
		case 0: {
			// Config value 2 chooses text labels (1), icons (2), or the built-in nine-entry list
			// for any other value.
			if (GameData.getConfigValue(2) == 1) {

				this.labels = new String[GameData.configTable[3].length];
				for (int i = 0; i < this.labels.length; i++) {
					// Ids above 10000 index configStrings after subtracting 10000 (10003 gives
					// configStrings[3]); other ids are text ids.
					if (GameData.configTable[3][i] > 10000)
						this.labels[i] = GameData.configStrings[GameData.configTable[3][i] - 10000];
					else
						this.labels[i] = GameData.getText(GameData.configTable[3][i]);
				}

				// This is the config table row itself, so handleKey reads the table's action codes
				// directly.
				this.actions = GameData.configTable[2];
				// Cast to byte, so more than 127 entries would wrap to a negative count.
				this.count = (byte) this.labels.length;
			} else if (GameData.getConfigValue(2) == 2) {

				this.icons = new short[GameData.configTable[4].length];
				for (int i = 0; i < this.icons.length; i++) {
					this.icons[i] = GameData.configTable[4][i];
				}

				this.actions = GameData.configTable[2];
				this.count = (byte) this.icons.length;

			} else {
				this.labels = new String[] { "菜单1", "菜单2", "菜单1", "菜单2", "菜单1", "菜单2", "菜单1", "菜单2", "菜单1" };
				this.actions = new short[] { 1001, 1002, 1001, 1002, 1001, 1002, 1001, 1002, 1001 };
				this.count = (byte) this.labels.length;
			}

			this.columns = GameData.getConfigValue(3);

			this.rightCommand = 19999;
			this.scrollPos = 0;
			// Profile 1 uses 10-pixel margins; other profiles inset by a tenth on each side. On a
			// 240-wide screen with 3 columns that gives posX 24, width 192 and marginX (192 - 10)
			// / 3 = 60.
			if (GameUtil.screenProfile == 1) {
				this.posX = 10;
				this.posY = 10;
				this.width = (short) (Game.screenWidth - 20);
				this.height = (short) (Game.screenHeight - 20);
				this.marginY = (short) ((this.height - 12) / columns);
				this.marginX = (short) ((this.width - 10) / columns);
			} else {
				this.posX = (short) (Game.screenWidth / 10);
				this.posY = (short) (Game.screenHeight / 10);
				this.width = (short) (Game.screenWidth - Game.screenWidth / 5);
				this.height = (short) (Game.screenHeight - Game.screenHeight / 5);
				this.marginY = (short) ((this.height - 12) / columns);
				this.marginX = (short) ((this.width - 10) / columns);
			}

			// Cells are capped at 80 by 60. If either cap applies, the panel shrinks to fit
			// exactly columns by three cells and is recentred; for example, 4 capped columns give
			// a width of 4 * 80 + 10 = 330.
			boolean capped = false;
			if (this.marginX > 80) {
				this.marginX = 80;
				capped = true;
			}
			if (this.marginY > 60) {
				this.marginY = 60;
				capped = true;
			}

			if (capped) {
				this.width = (short) (this.marginX * columns + 10);
				this.height = (short) (this.marginY * 3 + 12);
				this.posX = (short) ((Game.screenWidth - width) / 2);
				// Vertical centring subtracts layoutOffset, because draw extends the panel by that
				// much below height.
				this.posY = (short) ((Game.screenHeight - height - Game.layoutOffset) / 2);
			}

			this.rightSoftKey = 14;
			this.leftSoftKey = 15;
		}
			break;
		case 1:
		// Kinds 1 and 3 use a fixed panel 120 wide with 50-pixel rows, so height is 50 * 2 + 15 =
		// 115. Kind 3 has one icon and kind 1 has two labels.
		case 3: {
			this.width = 120;
			this.marginX = 100;
			this.marginY = 50;

			this.height = (short) (marginY * 2 + 15);
			this.posX = (short) (Game.screenWidth / 2 - width / 2);
			this.posY = (short) (Game.screenHeight / 2 - height / 2);
			this.rightCommand = 19999;
			this.rightSoftKey = 14;
			this.leftSoftKey = 15;
			this.scrollPos = 0;
			if (kind == 3) {
				this.icons = new short[] { 95 };
				this.actions = new short[] { 1006 };
			} else {
				this.labels = new String[] { "对话", "任务" };
				this.actions = new short[] { 1001, 1002 };
			}

			// count follows whichever of labels or icons was filled.
			if (this.labels == null)
				this.count = (byte) this.icons.length;
			else
				this.count = (byte) this.labels.length;
		}
			break;
		case 2: {
			// Each row is the font height plus 12, and the height adds 6 pixels around each row
			// plus 30 for the title. With fontHeight 12 and count 3: 24 * 3 + 4 * 6 + 30 = 126.
			if (GameUtil.screenProfile == 1) {
				this.posX = 10;
				this.width = (short) (Game.screenWidth - 2 * posX);
				this.marginX = (short) (width - 16);
				this.marginY = (short) (GameUtil.fontHeight + 12);
				this.height = (short) (marginY * count + (count + 1) * 6 + 30);
				this.posY = (short) (Game.screenHeight / 2 - height / 2 - Game.layoutOffset / 2);
			} else {
				this.posX = (short) (Game.screenWidth / 10);
				this.width = (short) (Game.screenWidth - Game.screenWidth / 5);
				this.marginX = (short) (width - 16);
				this.marginY = (short) (GameUtil.fontHeight + 12);
				this.height = (short) (marginY * count + (count + 1) * 6 + 30);
				this.posY = (short) (Game.screenHeight / 2 - height / 2 - Game.layoutOffset / 2);
			}

			short[] entries = (short[]) this.data;

			// A single entry gets right soft key 14; longer lists get 99.
			if (entries.length == 1)
				this.rightSoftKey = 14;
			else
				this.rightSoftKey = 99;
			this.leftSoftKey = 15;

			this.labelColors = new int[entries.length];
			// Entries whose id is one of the listed values draw in colour 0xFF; all others draw in
			// colour 0.
			for (int i = 0; i < entries.length; i++) {
				int action = entries[i];
				if (action == 3 || action == 11 || action == 12 || action == 23 || action == 24 || action == 25
						|| action == 26 || action == 35 || action == 45 || action == 46 || action == 55)
					this.labelColors[i] = 0xFF;
				else
					this.labelColors[i] = 0;
			}
		}
			break;
		// Kind 4 is three icon rows of 50 pixels, so height is 50 * 3 + 20 = 170, with no left
		// soft key.
		case 4: {
			this.width = 120;
			this.marginX = 100;
			this.marginY = 50;
			this.height = (short) (marginY * 3 + 20);
			this.posX = (short) (Game.screenWidth / 2 - width / 2);
			this.posY = (short) (Game.screenHeight / 2 - height / 2);
			this.rightSoftKey = 14;
			this.leftSoftKey = 0;
			this.scrollPos = 0;
			this.icons = new short[] { 99, 98, 100 };
			this.actions = new short[] { 1015, 1007, 2014 };
			this.count = 3;
		    break;
		}
		default:
		    break;
		}
	}

	/**
	 * Returns the selected index, not a fixed type.
	 */
	public final int getType() {
		return this.scrollPos;
	}

	public final Object getPayload() {
		return null;
	}

	public final void draw(Painter g) {
		ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
		// Only kind 4 keeps its panel at height; the other kinds extend it by layoutOffset and
		// later draw the close button in that space.
		if (kind == 4) {
			ImageDrawer.drawPanel(g, posX, posY, width, height);
		} else {
			ImageDrawer.drawPanel(g, posX, posY, width, height + Game.layoutOffset);
		}
		switch (this.kind) {
		case 0:
			// The grid always draws three rows of columns cells, whatever count is; drawItem draws
			// nothing for indexes past the labels or icons.
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < this.columns; col++) {
					// The selection frame is drawn only on small screens. Game.tick % 10
					// alternates it every five ticks between 1 and 2 pixels outside the cell.
					if (this.scrollPos == col + row * this.columns && !Game.largeScreen) {
						if (Game.tick % 10 > 4) {
							ImageDrawer.drawOutlinedRect(g, this.posX + 4 + col * this.marginX - 1,
									row * this.marginY + this.posY + 6 - 1, this.marginX + 2, this.marginY + 2,
									0x38E0D0);

						} else {
							ImageDrawer.drawOutlinedRect(g, this.posX + 4 + col * this.marginX - 2,
									row * this.marginY + this.posY + 6 - 2, this.marginX + 4, this.marginY + 4,
									0x38E0D0);

						}

					}
					
					drawItem(g, this.posX + 4 + col * this.marginX, row * this.marginY + this.posY + 6,
							this.marginX, this.marginY, col + row * this.columns);
				}
			}
			break;
		case 1:
		case 3:
			// Rows are marginY tall with 5 pixels between them, starting 7 below posY.
			for (int i = 0; i < count; i++) {
				if (this.scrollPos == i && !Game.largeScreen) {
					if (Game.tick % 10 > 4) {
						ImageDrawer.drawOutlinedRect(g, this.posX + 8, this.posY + 7 + this.marginY * i
								+ i * 5 - 1, this.marginX + 4, this.marginY + 2, 0x38E0D0);
					} else {
						ImageDrawer.drawOutlinedRect(g, this.posX + 7, this.posY + 7 + this.marginY * i
								+ i * 5 - 2, this.marginX + 6, this.marginY + 4, 0x38E0D0);
					}
				}
				drawItem(g, this.posX + 10, this.posY + 7 + this.marginY * i + i * 5, this.marginX,
						this.marginY, i);
			}
			break;
		case 2:
			// A 24-pixel title band with sprite 33 centred in it, using that sprite's width and
			// height from skillTable[33][2] and [3]; rows start 35 below posY.
			ImageDrawer.drawOutlinedRect(g, this.posX + 8, this.posY + 7, this.width - 16, 24, 0xFF7045);
			short[] titleSprite = GameData.skillTable[33];
			ImageDrawer.drawSprite(g, 33, this.posX + (this.width - titleSprite[2]) / 2, this.posY + 7 + (24 - titleSprite[3]) / 2);
			for (int i = 0; i < count; i++) {
				if (this.scrollPos == i && !Game.largeScreen) {
					if (Game.tick % 10 > 4) {
						ImageDrawer.drawOutlinedRect(g, this.posX + 6, this.posY + 30 + 5 + this.marginY * i
								+ i * 5 - 2, this.marginX + 6, this.marginY + 4, 0x38E0D0);
					} else {
						ImageDrawer.drawOutlinedRect(g, this.posX + 7, this.posY + 30 + 5 + this.marginY * i
								+ i * 5 - 1, this.marginX + 4, this.marginY + 2, 0x38E0D0);
					}
				}
				drawItem(g, this.posX + 8, this.posY + 30 + 5 + this.marginY * i + i * 5, this.marginX,
						this.marginY, i);
			}
			break;
		case 4:
			for (int i = 0; i < count; i++) {
				if (this.scrollPos == i && !Game.largeScreen) {
					if (Game.tick % 10 > 4) {
						ImageDrawer.drawOutlinedRect(g, this.posX + 8, this.posY + 5 + this.marginY * i + i * 5
								- 1, this.marginX + 4, this.marginY + 2, 0x38E0D0);
					} else {
						ImageDrawer.drawOutlinedRect(g, this.posX + 7, this.posY + 5 + this.marginY * i + i * 5
								- 2, this.marginX + 6, this.marginY + 4, 0x38E0D0);
					}
				}
				drawItem(g, this.posX + 10, this.posY + 5 + this.marginY * i + i * 5, this.marginX,
						this.marginY, i);
			}	
			break;
		default:
		    break;
		}
		// Kind 4 draws no close button; kind 2 also draws its backdrop box first.
		if (kind != 4) {
			if (kind == 2) {
				drawBackdrop(g);
			}
			drawCloseButton(g);
		}
	}

	/**
	 * Draws only when the screen is large and rightCommand is 14: a square of side layoutOffset -
	 * 2 at the panel's lower left, with sprite 14 centred in it. This is the same box that
	 * handlePress tests for kind 2.
	 */
	public final void drawBackdrop(Painter g) {
		if (Game.largeScreen && rightCommand == 14) {
			ImageDrawer.clearScreen(g);
			int dx = this.posX + 6;
			int dy = this.posY + this.height - 4;
			ImageDrawer.drawOutlinedRect(g, dx, dy, Game.layoutOffset - 2, Game.layoutOffset - 2, 0xD5AF8B);
			short[] sprite = GameData.skillTable[14];
			ImageDrawer.drawSprite(g, 14, dx + (Game.layoutOffset - 2 - sprite[2]) / 2, dy
					+ (Game.layoutOffset - 2 - sprite[3]) / 2);
		}
	}

	/**
	 * Labels take precedence over icons when both are set; an index past both arrays draws only
	 * the cell outline.
	 */
	private void drawItem(Painter g, int bx, int by, int bw, int bh, int index) {
		ImageDrawer.drawOutlinedRect(g, bx + 2, by + 2, bw - 4, bh - 4, 0xD5AF8B);
		if (this.labels != null && index < this.labels.length) {
			String s = this.labels[index];
			int color = 0;
			if (kind == 2) {
				color = this.labelColors[index];
			}

			int strWidth= FontManager.getStringWidth(s);
			// a selected label wider than its cell scrolls to the left
			if (strWidth > bw && index == scrollPos) {
				// The label moves 2 pixels left on each draw and restarts once its right end plus
				// 20 falls inside the cell. With bw 100 and a 150-wide label, the drawn offsets
				// run -2, -4 … -72, then 0.
				if (strWidth+this.scrollX+20 <bw){
					this.scrollX=0;
				}
				else this.scrollX -= 2;
				
				ImageDrawer.drawColoredText(g, s, bx + scrollX, by + bh / 2 - GameUtil.fontHeight / 2, color);
			} else {
				// A selected label that fits resets scrollX, so the next long selection starts
				// unscrolled.
				if (index == scrollPos) {
	               this.scrollX=0;
				}
				ImageDrawer.drawColoredText(g, s,
						bx + bw / 2 - strWidth / 2, by + bh / 2
								- GameUtil.fontHeight / 2, color);
			}
		} else if (this.icons != null && index < this.icons.length) {
			// Icons are centred using the sprite's width and height at indexes 2 and 3.
			short[] sprite = GameData.skillTable[this.icons[index]];
			ImageDrawer.drawSprite(g, this.icons[index], bx + (bw - sprite[2]) / 2, by + (bh - sprite[3]) / 2);
		}
	}

	public final boolean handleKey(int key, int arg) {
		// Grid navigation. Keys 12 and 15 step by one and wrap end to end, while 13 and 17 move a
		// whole row and wrap by the item count: with 9 items and 3 columns, 13 from index 1 gives
		// -2 + 9 = 7. If both arrays are set, maxIndex comes from icons.
		if (this.kind == 0) {
			int maxIndex = 0;
			if (labels != null) {
				maxIndex = this.labels.length - 1;
			}
			if (this.icons != null) {
				maxIndex = this.icons.length - 1;
			}
			switch (key) {
			case 12:
				this.scrollPos -= 1;
				if (this.scrollPos < 0) {
					this.scrollPos = (short) maxIndex;
				}
				break;
			case 15:
				this.scrollPos += 1;
				if (this.scrollPos > maxIndex) {
					this.scrollPos = 0;
				}
				break;
			case 13:
				this.scrollPos -= this.columns;
				if (this.scrollPos < 0) {
					this.scrollPos += (short) (maxIndex + 1);
				}
				break;
			case 17:
				this.scrollPos += this.columns;
				if (this.scrollPos > maxIndex) {
					this.scrollPos -= (short) (maxIndex + 1);
				}
				break;
			case 18:
				// Confirm does nothing when the cursor lies past the action list.
				if (this.scrollPos < this.actions.length) {
					owner.keyHandler.runCommand(this.actions[this.scrollPos], this);
				}
				break;
			}
		} else {
		
			// List kinds step by one with keys 13 and 17, wrapping within count.
			switch (key) {
			case 13:
				this.scrollPos -= 1;
				if (this.scrollPos < 0) {
					this.scrollPos = (short) (this.count - 1);
				}
				break;
			case 17:
				this.scrollPos += 1;
				if (this.scrollPos > this.count - 1) {
					this.scrollPos = 0;
				}
				break;
			case 18:
				if (this.scrollPos <= this.actions.length - 1) {
					owner.keyHandler.runCommand(this.actions[this.scrollPos], this);
				}
				break;
			}
		}
		return true;
	}

	/**
	 * For kind 2, a tap on the backdrop box confirms the current selection. Other kinds except 4
	 * offer the press to Widget first, and then a tap inside the panel selects the cell under it
	 * and confirms.
	 */
	public final boolean handlePress(int pointerX, int pointerY) {
		if (kind != 4) {
			if (kind == 2) {
				if (GameUtil.isWithinBox(pointerX, pointerY, this.posX + 6,
						this.posY + this.height - 4, Game.layoutOffset - 2, Game.layoutOffset - 2)) {
					handleKey(18, -1);
					return true;
				}
			}
			if (super.handlePress(pointerX, pointerY))
				return true;
		}
		if (GameUtil.isWithinBox(pointerX, pointerY, this.posX, this.posY, this.width, this.height)) {
			// For the list kinds width / marginX is 1, so the index is just the row. A tap in the
			// strip past the last full cell falls back one column: with width 190 and marginX 60,
			// x offset 185 gives column 3, and 4 * 60 > 190 turns it into 2.
			int maxColumns = this.width / this.marginX;
			int column = (pointerX - this.posX) / this.marginX;
			if ((column + 1) * this.marginX > this.width) {
				column--;
			}
			// Kind 2 skips its 30-pixel title; a tap above the rows returns without selecting.
			if (kind == 2) {
				pointerY -= 30;
				if (pointerY - this.posY < 0)
					return true;
			}
			// Rows start as draw places them: 6 (kind 0), 7 (kinds 1, 3) or 5 (kind 4, and kind 2
			// under its title band) below the top, and the list kinds leave 5 pixels between rows.
			int top = kind == 0 ? 6 : (kind == 1 || kind == 3) ? 7 : 5;
			this.scrollPos = (byte) (maxColumns * ((pointerY - this.posY - top) / (this.marginY + (kind == 0 ? 0 : 5))) + column);
			handleKey(18, -1);
		}
		return true;
	}

	public final boolean handleRelease(int pointerX, int pointerY) {
		return super.handleRelease(pointerX, pointerY);
	}

	public final boolean handleDrag(int pointerX, int pointerY) {
		return super.handleDrag(pointerX, pointerY);
	}

	public final void setItemCount(byte count) {
		this.count = count;
	}

	public final void setLabels(String[] labels) {
		this.labels = labels;
	}

	public final void setActions(short[] actions) {
		this.actions = actions;
	}

	public final Object getData() {
		return this.data;
	}

	public final void setData(Object data) {
		this.data = data;
	}
}

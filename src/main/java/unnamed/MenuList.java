package unnamed;

import com.lanmera.game.Game;

/**
 * Menu whose kind selects the layout: 0 grid, 1 and 3 two-slot popup, 2 list built from data, 4
 * three-icon column.
 */
public final class MenuList extends Widget {
	private byte count = 0;
	private byte kind = 0;
	private short columns = 0;
	private String[] labels = null;
	private short[] actions = null;
	private short[] icons = null;
	public Object data = null;
	private int[] colorBytes = null;
	private int scrollX = 0;

	public MenuList(byte kind) {
		this.kind = kind;
	}

	public final void layout() {
		this.offsetY = 19999;
		switch (kind) {
		case 0: {
			if (GameData.getLevelValue(2) == 1) {

				// Config entries above 10000 index configStrings after subtracting 10000; others
				// are text ids.
				this.labels = new String[GameData.configTable[3].length];
				for (int i = 0; i < this.labels.length; i++) {
					if (GameData.configTable[3][i] > 10000)
						this.labels[i] = GameData.configStrings[GameData.configTable[3][i] - 10000];
					else
						this.labels[i] = GameData.getText(GameData.configTable[3][i]);
				}

				this.actions = GameData.configTable[2];
				this.count = (byte) this.labels.length;
			} else if (GameData.getLevelValue(2) == 2) {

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

			this.columns = GameData.getLevelValue(3);

			this.offsetY = 19999;
			this.cursorY = 0;
			if (GameUtil.counter == 1) {
				this.originX = 10;
				this.originY = 10;
				this.width = (short) (Game.screenWidth - 20);
				this.height = (short) (Game.screenHeight - 20);
				// Cells divide the panel by columns both ways; a zero column value from level data
				// throws ArithmeticException.
				this.hitHeight = (short) ((this.height - 12) / columns);
				this.hitWidth = (short) ((this.width - 10) / columns);
			} else {
				this.originX = (short) (Game.screenWidth / 10);
				this.originY = (short) (Game.screenHeight / 10);
				this.width = (short) (Game.screenWidth - Game.screenWidth / 5);
				this.height = (short) (Game.screenHeight - Game.screenHeight / 5);
				this.hitHeight = (short) ((this.height - 12) / columns);
				this.hitWidth = (short) ((this.width - 10) / columns);
			}

			boolean flag = false;
			if (this.hitWidth > 80) {
				this.hitWidth = 80;
				flag = true;
			}
			if (this.hitHeight > 60) {
				this.hitHeight = 60;
				flag = true;
			}

			// When a cell was capped at 80 by 60, the panel shrinks to fit three rows and is
			// recentred.
			if (flag) {
				this.width = (short) (this.hitWidth * columns + 10);
				this.height = (short) (this.hitHeight * 3 + 12);
				this.originX = (short) ((Game.screenWidth - width) / 2);
				this.originY = (short) ((Game.screenHeight - height - Game.softKeyHeight) / 2);
			}

			this.hoverIndex = 14;
			this.selectedIndex = 15;
		}
			break;
		case 1:
		case 3: {
			this.width = 120;
			this.hitWidth = 100;
			this.hitHeight = 50;

			this.height = (short) (hitHeight * 2 + 15);
			this.originX = (short) (Game.screenWidth / 2 - width / 2);
			this.originY = (short) (Game.screenHeight / 2 - height / 2);
			this.offsetY = 19999;
			this.hoverIndex = 14;
			this.selectedIndex = 15;
			this.cursorY = 0;
			if (kind == 3) {
				this.icons = new short[] { 95 };
				this.actions = new short[] { 1006 };
			} else {
				this.labels = new String[] { "对话", "任务" };
				this.actions = new short[] { 1001, 1002 };
			}

			if (this.labels == null)
				this.count = (byte) this.icons.length;
			else
				this.count = (byte) this.labels.length;
		}
			break;
		case 2: {
			if (GameUtil.counter == 1) {
				this.originX = 10;
				this.width = (short) (Game.screenWidth - 2 * originX);
				this.hitWidth = (short) (width - 16);
				this.hitHeight = (short) (GameUtil.cipherMode + 12);
				// Uses count as set before layout, through setItemCount, since this branch never
				// assigns it.
				this.height = (short) (hitHeight * count + (count + 1) * 6 + 30);
				this.originY = (short) (Game.screenHeight / 2 - height / 2 - Game.softKeyHeight / 2);
			} else {
				this.originX = (short) (Game.screenWidth / 10);
				this.width = (short) (Game.screenWidth - Game.screenWidth / 5);
				this.hitWidth = (short) (width - 16);
				this.hitHeight = (short) (GameUtil.cipherMode + 12);
				this.height = (short) (hitHeight * count + (count + 1) * 6 + 30);
				this.originY = (short) (Game.screenHeight / 2 - height / 2 - Game.softKeyHeight / 2);
			}

			// data must be a short[] set before layout; a single entry gets hover 14, more get 99.
			short[] entries = (short[]) this.data;

			if (entries.length == 1)
				this.hoverIndex = 14;
			else
				this.hoverIndex = 99;
			this.selectedIndex = 15;

			this.colorBytes = new int[entries.length];
			for (int i = 0; i < entries.length; i++) {
				int action = entries[i];
				// These action codes are drawn with colour 0xFF, all others with 0.
				if (action == 3 || action == 11 || action == 12 || action == 23 || action == 24 || action == 25
						|| action == 26 || action == 35 || action == 45 || action == 46 || action == 55)
					this.colorBytes[i] = 0xFF;
				else
					this.colorBytes[i] = 0;
			}
		}
			break;
		case 4: {
			this.width = 120;
			this.hitWidth = 100;
			this.hitHeight = 50;
			this.height = (short) (hitHeight * 3 + 20);
			this.originX = (short) (Game.screenWidth / 2 - width / 2);
			this.originY = (short) (Game.screenHeight / 2 - height / 2);
			this.hoverIndex = 14;
			this.selectedIndex = 0;
			this.cursorY = 0;
			this.icons = new short[] { 99, 98, 100 };
			this.actions = new short[] { 1015, 1007, 2014 };
			this.count = 3;
		    break;
		}
		default:
		    break;
		}
	}

	public final int getType() {
		return this.cursorY;
	}

	public final Object getPayload() {
		return null;
	}

	public final void draw(Painter g) {
		ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
		if (kind == 4) {
			ImageDrawer.drawPanel(g, originX, originY, width, height);
		} else {
			ImageDrawer.drawPanel(g, originX, originY, width, height + Game.softKeyHeight);
		}
		switch (this.kind) {
		case 0:
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < this.columns; col++) {
					if (this.cursorY == col + row * this.columns && !Game.cursorHidden) {
						// The selection outline alternates between two sizes every five frames to
						// pulse.
						if (Game.frameCounter % 10 > 4) {
							ImageDrawer.drawOutlinedRect(g, this.originX + 4 + col * this.hitWidth - 1,
									row * this.hitHeight + this.originY + 6 - 1, this.hitWidth + 2, this.hitHeight + 2,
									0x38E0D0);

						} else {
							ImageDrawer.drawOutlinedRect(g, this.originX + 4 + col * this.hitWidth - 2,
									row * this.hitHeight + this.originY + 6 - 2, this.hitWidth + 4, this.hitHeight + 4,
									0x38E0D0);

						}

					}
					
					drawItem(g, this.originX + 4 + col * this.hitWidth, row * this.hitHeight + this.originY + 6,
							this.hitWidth, this.hitHeight, col + row * this.columns);
				}
			}
			break;
		case 1:
		case 3:
			for (int i = 0; i < count; i++) {
				if (this.cursorY == i && !Game.cursorHidden) {
					if (Game.frameCounter % 10 > 4) {
						ImageDrawer.drawOutlinedRect(g, this.originX + 8, this.originY + 7 + this.hitHeight * i
								+ i * 5 - 1, this.hitWidth + 4, this.hitHeight + 2, 0x38E0D0);
					} else {
						ImageDrawer.drawOutlinedRect(g, this.originX + 7, this.originY + 7 + this.hitHeight * i
								+ i * 5 - 2, this.hitWidth + 6, this.hitHeight + 4, 0x38E0D0);
					}
				}
				drawItem(g, this.originX + 10, this.originY + 7 + this.hitHeight * i + i * 5, this.hitWidth,
						this.hitHeight, i);
			}
			break;
		case 2:
			ImageDrawer.drawOutlinedRect(g, this.originX + 8, this.originY + 7, this.width - 16, 24, 0xFF7045);
			short[] d = GameData.spriteInfo[33];
			ImageDrawer.drawSprite(g, 33, this.originX + (this.width - d[2]) / 2, this.originY + 7 + (24 - d[3]) / 2);
			for (int i = 0; i < count; i++) {
				if (this.cursorY == i && !Game.cursorHidden) {
					if (Game.frameCounter % 10 > 4) {
						ImageDrawer.drawOutlinedRect(g, this.originX + 6, this.originY + 30 + 5 + this.hitHeight * i
								+ i * 5 - 2, this.hitWidth + 6, this.hitHeight + 4, 0x38E0D0);
					} else {
						ImageDrawer.drawOutlinedRect(g, this.originX + 7, this.originY + 30 + 5 + this.hitHeight * i
								+ i * 5 - 1, this.hitWidth + 4, this.hitHeight + 2, 0x38E0D0);
					}
				}
				drawItem(g, this.originX + 8, this.originY + 30 + 5 + this.hitHeight * i + i * 5, this.hitWidth,
						this.hitHeight, i);
			}
			break;
		case 4:
			for (int i = 0; i < count; i++) {
				if (this.cursorY == i && !Game.cursorHidden) {
					if (Game.frameCounter % 10 > 4) {
						ImageDrawer.drawOutlinedRect(g, this.originX + 8, this.originY + 5 + this.hitHeight * i + i * 5
								- 1, this.hitWidth + 4, this.hitHeight + 2, 0x38E0D0);
					} else {
						ImageDrawer.drawOutlinedRect(g, this.originX + 7, this.originY + 5 + this.hitHeight * i + i * 5
								- 2, this.hitWidth + 6, this.hitHeight + 4, 0x38E0D0);
					}
				}
				drawItem(g, this.originX + 10, this.originY + 5 + this.hitHeight * i + i * 5, this.hitWidth,
						this.hitHeight, i);
			}	
			break;
		default:
		    break;
		}
		if (kind != 4) {
			if (kind == 2) {
				drawBackdrop(g);
			}
			drawCloseButton(g);
		}
	}

	public final void drawBackdrop(Painter g) {
		if (Game.cursorHidden && offsetY == 14) {
			ImageDrawer.clearScreen(g);
			int dx = this.originX + 6;
			int dy = this.originY + this.height - 4;
			ImageDrawer.drawOutlinedRect(g, dx, dy, Game.softKeyHeight - 2, Game.softKeyHeight - 2, 0xD5AF8B);
			short[] data = GameData.spriteInfo[14];
			ImageDrawer.drawSprite(g, 14, dx + (Game.softKeyHeight - 2 - data[2]) / 2, dy
					+ (Game.softKeyHeight - 2 - data[3]) / 2);
		}
	}

	private void drawItem(Painter g, int bx, int by, int bw, int bh, int index) {
		ImageDrawer.drawOutlinedRect(g, bx + 2, by + 2, bw - 4, bh - 4, 0xD5AF8B);
		if (this.labels != null && index < this.labels.length) {
			String s = this.labels[index];
			int colorIndex = 0;
			if (kind == 2) {
				colorIndex = this.colorBytes[index];
			}

			int strWidth= FontManager.getStringWidth(s);
			// a selected label wider than its cell scrolls to the left
			if (strWidth > bw && index == cursorY) {
				// Resets the scroll once the label's end plus 20 pixels has passed the cell's left
				// part; otherwise it moves 2 pixels left per draw.
				if (strWidth+this.scrollX+20 <bw){
					this.scrollX=0;
				}
				else this.scrollX -= 2;
				
				ImageDrawer.drawColoredText(g, s, bx + scrollX, by + bh / 2 - GameUtil.cipherMode / 2, colorIndex);
			} else {
				if (index == cursorY) {
	               this.scrollX=0;
				}
				ImageDrawer.drawColoredText(g, s,
						bx + bw / 2 - strWidth / 2, by + bh / 2
								- GameUtil.cipherMode / 2, colorIndex);
			}
		} else if (this.icons != null && index < this.icons.length) {
			short[] data = GameData.spriteInfo[this.icons[index]];
			ImageDrawer.drawSprite(g, this.icons[index], bx + (bw - data[2]) / 2, by + (bh - data[3]) / 2);
		}
	}

	public final boolean acceptsTouch(int pointerX, int pointerY) {
		if (this.kind == 0) {
			int maxIndex = 0;
			if (labels != null) {
				maxIndex = this.labels.length - 1;
			}
			if (this.icons != null) {
				maxIndex = this.icons.length - 1;
			}
			// Grid navigation: 12 and 15 step one cell, 13 and 17 step one row of columns; all
			// wrap around.
			switch (pointerX) {
			case 12:
				this.cursorY -= 1;
				if (this.cursorY < 0) {
					this.cursorY = (short) maxIndex;
				}
				break;
			case 15:
				this.cursorY += 1;
				if (this.cursorY > maxIndex) {
					this.cursorY = 0;
				}
				break;
			case 13:
				this.cursorY -= this.columns;
				if (this.cursorY < 0) {
					// Adding maxIndex + 1 wraps a row move; with 9 items and 3 columns, cell 1
					// moving up becomes 7.
					this.cursorY += (short) (maxIndex + 1);
				}
				break;
			case 17:
				this.cursorY += this.columns;
				if (this.cursorY > maxIndex) {
					this.cursorY -= (short) (maxIndex + 1);
				}
				break;
			case 18:
				if (this.cursorY < this.actions.length) {
					listener.handleAction(this.actions[this.cursorY], this);
				}
				break;
			}
		} else {
		
			switch (pointerX) {
			case 13:
				this.cursorY -= 1;
				if (this.cursorY < 0) {
					this.cursorY = (short) (this.count - 1);
				}
				break;
			case 17:
				this.cursorY += 1;
				if (this.cursorY > this.count - 1) {
					this.cursorY = 0;
				}
				break;
			case 18:
				// Confirms only when the cursor has an action, so counts longer than actions do
				// nothing on confirm.
				if (this.cursorY <= this.actions.length - 1) {
					listener.handleAction(this.actions[this.cursorY], this);
				}
				break;
			}
		}
		return true;
	}

	public final boolean hitCloseButton(int pointerX, int pointerY) {
		if (kind != 4) {
			if (kind == 2) {
				// For kind 2 the small box at the panel's bottom-left acts as a confirm button,
				// matching drawBackdrop.
				if (GameUtil.isWithinBox(pointerX, pointerY, this.originX + 6,
						this.originY + this.height - 4, Game.softKeyHeight - 2, Game.softKeyHeight - 2)) {
					acceptsTouch(18, -1);
					return true;
				}
			}
			if (super.hitCloseButton(pointerX, pointerY))
				return true;
		}
		if (GameUtil.isWithinBox(pointerX, pointerY, this.originX, this.originY, this.width, this.height)) {
			int maxColumns = this.width / this.hitWidth;
			int dx = (pointerX - this.originX) / this.hitWidth;
			// Steps back a column when the tapped column would end past the panel's right edge.
			if ((dx + 1) * this.hitWidth > this.width) {
				dx--;
			}
			if (kind == 2) {
				// Kind 2 skips the 30-pixel title band; taps in it only return.
				pointerY -= 30;
				if (pointerY - this.originY < 0)
					return true;
			}
			this.cursorY = (byte) (maxColumns * ((pointerY - this.originY) / this.hitHeight) + dx);
			acceptsTouch(18, -1);
		}
		return true;
	}

	public final boolean canDrag(int pointerX, int pointerY) {
		return super.canDrag(pointerX, pointerY);
	}

	public final boolean canRelease(int pointerX, int pointerY) {
		return super.canRelease(pointerX, pointerY);
	}

	public final void setItemCount(byte count) {
		this.count = count;
	}

	public final void setLabels(String[] labelArgument) {
		this.labels = labelArgument;
	}

	public final void setActions(short[] actionArgument) {
		this.actions = actionArgument;
	}

	public final Object getData() {
		return this.data;
	}

	public final void setData(Object data) {
		this.data = data;
	}
}

/*
 * Builds and runs a scrolling list of child GridLayer items inside a framed panel. layout() reads
 * the panel's position, size, padding, commands and background frames from layoutData, places each
 * item inside the padded area and starts a 10-tick slide-in. draw() shows only the frames during
 * the slide-in, then draws the frames, the visible items clipped to the panel and an optional
 * overlay table. Keys and presses go to the item at focusIndex. When that item reports leaving,
 * focus moves to the next or previous focusable item, after first scrolling it into view 10 pixels
 * per call.
 */
package unnamed;

import com.lanmera.game.Game;

import java.util.Vector;

public final class ItemList extends Widget {

	/**
	 * Child items in display order; layout, draw and the input handlers check for null, but
	 * findItem, getType and getPayload do not.
	 */
	public Vector items = null;
	/**
	 * Index into items of the item that receives keys; getType, getPayload and handleKey read it
	 * without a bounds check.
	 */
	public short focusIndex = 0;
	/**
	 * -1000 marks that no item has set a position yet in the current layout pass, so the first
	 * stacked item starts from the padded edge.
	 */
	private short nextX = -1000;
	private short nextY = -1000;
	/**
	 * Resolved size of the previously placed item, added when the next item stacks after it;
	 * starts at 0 and keeps its value between layout calls.
	 */
	private short lastWidth;
	private short lastHeight;
	/**
	 * Background draw commands, one short array per frame, passed to drawFrame in order.
	 */
	private short frames[][] = null;
	/**
	 * Vertical scroll offset copied into every item's offsetY on each draw; negative values move
	 * items up.
	 */
	private int scrollY;
	/**
	 * Slide-in countdown: layout sets it to 10, each draw lowers it by one, and key and press
	 * input is ignored while it is above 0.
	 */
	private short animTicks = 0;
	/**
	 * Panel description: [0] frame table type, [1]-[4] position and size, [5]/[6]
	 * horizontal/vertical padding, [9]/[10] commands, [11]/[12] soft-key labels, [14] overlay
	 * table or negative for none, [15] frame count.
	 */
	public short layoutData[] = null;

	public ItemList() {

	}

	public void layout() {
		// Without layoutData nothing is positioned and animTicks keeps its value.
		if (layoutData != null) {
			// type为-1时绘制数据直接存放在布局数据中
			short type = layoutData[0];
			// Left and width resolve against the screen width, top and height against the screen
			// height, and are then truncated to short.
			int left = GameUtil.resolveValue(layoutData[1], Game.screenWidth);
			int top = GameUtil.resolveValue(layoutData[2], Game.screenHeight);
			int width = GameUtil.resolveValue(layoutData[3], Game.screenWidth);
			int height = GameUtil.resolveValue(layoutData[4], Game.screenHeight);

			posX = (short) left;
			posY = (short) top;
			this.width = (short) width;
			this.height = (short) height;
			leftCommand = layoutData[9];
			rightCommand = layoutData[10];
			leftSoftKey = layoutData[11];
			rightSoftKey = layoutData[12];

			if (type == -1)
			{
				// From index 16, each frame is its length followed by that many values. Example:
				// [15]=2 followed by 3,a,b,c,1,d gives the frames {a,b,c} and {d}.
				int start = 16;
				frames = new short[layoutData[15]][];
				for (int i = 0; i < frames.length; i++) {
					frames[i] = new short[layoutData[start]];
					start++;
					for (int j = 0; j < frames[i].length; j++) {
						frames[i][j] = layoutData[start];
						start++;
					}
				}

			} else {
				// Any other type loads a shared frame table by that id.
				frames = GameData.getDrawTable(type);
			}

			// Reset on each pass so the first stacked item measures from the panel's padded corner
			// and not from the last pass's positions.
			nextX = -1000;
			nextY = -1000;

			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					GridLayer item = (GridLayer) items.elementAt(i);

					// Item sizes resolve against the inner area, which is the panel size minus the
					// padding on both sides; a width of 100 with layoutData[5] of 4 gives 92.
					int itemWidth = GameUtil
							.resolveValue(item.attrs[4], this.width - 2
									* this.layoutData[5]);
					int itemHeight = GameUtil.resolveValue(item.attrs[5], this.height - 2
							* this.layoutData[6]);
					if (item.attrs[2] < 0) // x
					{
						if (nextX == -1000) {
							nextX = (short) (posX + this.layoutData[5]);
						}
						// Negative x stacks after the previous item, adding the previous item's
						// resolved width because this.lastWidth is updated afterwards.
						nextX += (short) (GameUtil.absValue(item.attrs[2])
								+ this.lastWidth);
					} else {
						// A non-negative x is an absolute offset from the padded left edge, and
						// later stacked items continue from it. Example: posX 10, padding 4, a
						// first item with x -2 and lastWidth 0 lands at 16; a second item with x
						// -3 after a 30-wide first item lands at 16+3+30=49.
						nextX = (short) (posX
								+ this.layoutData[5] + GameUtil
								.resolveValue(item.attrs[2], this.width - 2
										* this.layoutData[5]));
					}

					// Same rule for y: a negative value adds a gap below the previous item's
					// height, and a non-negative one is absolute from the padded top.
					if (item.attrs[3] < 0) // y
					{
						if (nextY == -1000) {
							nextY = (short) (posY + this.layoutData[6]);
						}
						nextY += GameUtil.absValue(item.attrs[3]) + this.lastHeight;
					} else {
						nextY = (short) (posY
								+ this.layoutData[6] + GameUtil
								.resolveValue(item.attrs[3], this.height - 2
										* this.layoutData[6]));
					}

					// Stored only after positioning, so the next item, not this one, stacks on
					// this item's size.
					this.lastHeight = (short) itemHeight;
					this.lastWidth = (short) itemWidth;

					item.owner = this;

					item.originX = nextX;
					item.originY = nextY;
					item.width = itemWidth;
					item.height = itemHeight;
					item.update();
				}
			}

			// Every layout restarts the slide-in, so the next 10 draw calls show only the frames.
			animTicks = 10;
		}
	}

	/**
	 * Chooses the item class from itemAttrs[1], which must be 0 to 4; any other value leaves item
	 * null and the attrs assignment throws NullPointerException. The arrays are stored by
	 * reference.
	 */
	public static GridLayer createItem(short itemAttrs[], DataBlock tiles[]) {
		GridLayer item = null;
		if (itemAttrs[1] == 0) {
			item = new ConfirmMenu();
		} else if (itemAttrs[1] == 1) {
			item = new StaticGridLayer();
		} else if (itemAttrs[1] == 2) {
			item = new ChoiceMenu2();
		} else if (itemAttrs[1] == 3) {
			item = new GridCursor();
		} else if (itemAttrs[1] == 4) {
			item = new PassThroughMenu();
		}
		item.attrs = itemAttrs;
		item.tiles = tiles;
		return item;
	}

	// 寻找一个组件
	public GridLayer findItem(short state) {
		// Returns the first item whose attrs[0] equals state, or null when none matches.
		for (int k = 0; k < items.size(); k++) {
			GridLayer container = (GridLayer) items.elementAt(k);
			if (container.attrs[0] == state) {
				return container;
			}
		}
		return null;
	}

	/**
	 * Returns the focused item's cursor; KeyHandler command 110 stores it as the selected slot.
	 */
	public int getType() {
		GridLayer gridLayer = (GridLayer) items.elementAt(focusIndex);
		return gridLayer.cursor;
	}

	/**
	 * Returns the focused item's tile at its cursor, which must be a valid index into tiles;
	 * command 110 branches on whether the result is null.
	 */
	public Object getPayload() {
		GridLayer item = (GridLayer) items.elementAt(focusIndex);
		return item.tiles[item.cursor];
	}

	private static void drawFrame(Painter painter, short frame[], int x, int y,
			int w, int h) {
		// Type 5 frames are labels whose text comes from GameData.getText(frame[4]), drawn only
		// when frame[3] is 0; every other type goes to drawCommand.
		if (frame[0] == 5) {
			// 类型5只绘制带文字的项
			if (frame[3] == 0) {
				SceneRenderer.renderer.drawLabel(painter, frame, x, y, w, h,
						GameData.getText(frame[4]));
			}
		} else {
			SceneRenderer.renderer.drawCommand(painter, frame, x, y, w, h);
		}
	}

	public void draw(Painter painter) {
		// During the slide-in only the frames are drawn, shifted up by height/10*animTicks: with a
		// height of 200 that is 200 pixels at tick 10 and 20 at tick 1. Items and the overlay
		// appear once the countdown ends.
		if (animTicks > 0 && frames != null) {
			for (int i = 0; i < frames.length; i++) {
				drawFrame(painter, frames[i], posX, posY - height / 10
						* animTicks, width, height);
			}

			animTicks--;
		} else {
			if (frames != null) {
				for (int i = 0; i < frames.length; i++) {
					drawFrame(painter, frames[i], posX, posY, width, height);
				}
			}

			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					GridLayer container = (GridLayer) items.elementAt(i);
					if (container != null) {
						// scrollY is pushed into each item before the overlap test, so a scroll
						// change shows on the next draw.
						container.offsetY = this.scrollY;
						if (GameUtil.rectsOverlap(posX, posY, width, height,
								container.originX, container.originY
										+ container.offsetY, container.width,
								container.height)) { // 只绘制显示内的组件
							// The clip is the padded inner area, so items that extend past it are
							// cut at the padding.
							int x = posX + this.layoutData[5];
							int y = posY + this.layoutData[6];
							int w = width - 2 * this.layoutData[5];
							int h = height - 2 * this.layoutData[6];

							container.clipX = x;
							container.clipY = y;
							container.clipWidth = w;
							container.clipHeight = h;
							container.paint(painter);
						}
					}
				}
			}

			// layoutData[14] names an overlay frame table drawn over the items; a negative value
			// skips it.
			if (this.layoutData[14] >= 0)
			{
				short overlay[][] = GameData.getDrawTable(layoutData[14]);
				for (int i = 0; i < overlay.length; i++) {
					drawFrame(painter, overlay[i], posX, posY, width, height);
				}
			}
		}
	}

	/**
	 * Moves scrollY toward bringing item fully inside the padded area; returns true once both
	 * edges are inside or after a snap. If the bottom overhangs and scrollY has reached the value
	 * that aligns the bottom edges, it snaps there; otherwise it drops by 10. The top edge works
	 * the other way, rising by 10. Edge tests read item.offsetY, which draw refreshes. Example:
	 * inner bottom 200, originY 190, height 30, scrollY 0, redrawn between calls: the calls give
	 * -10 and false, then -20 and false, then true.
	 */
	private boolean adjustScroll(GridLayer item) {
		byte edgesInView = 0;
		if ((item.originY + item.offsetY + item.height) > (posY + height
				- this.layoutData[6])) {
			if (this.scrollY <= posY + height - this.layoutData[6]
					- item.originY - item.height) {
				this.scrollY = posY + height - this.layoutData[6] - item.originY
						- item.height;
				return true;
			} else {
				this.scrollY -= 10;
			}
		} else {
			edgesInView++;
		}
		if ((item.originY + item.offsetY) < (posY + this.layoutData[6])) {
			if (this.scrollY > posY + this.layoutData[6] - item.originY) {
				this.scrollY = posY + this.layoutData[6] - item.originY;
				return true;
			} else {
				this.scrollY += 10;
			}
		} else {
			edgesInView++;
		}
		if (edgesInView == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Focus changes only once adjustScroll reports the item in view; until then each call just
	 * scrolls. Then every other item gets active 0, the chosen one gets active 1, and focusIndex
	 * becomes its index.
	 */
	private void selectItem(GridLayer item) {
		for (int i = 0; i < items.size(); i++) {
			GridLayer container = (GridLayer) items.elementAt(i);
			if (container == item) {
				if (!adjustScroll(item)) {
					return;
				}
			}
		}
		for (int i = 0; i < items.size(); i++) {
			GridLayer container = (GridLayer) items.elementAt(i);
			if (container != item) {
				container.active = 0;
			} else {
				focusIndex = (short) i;
				container.active = 1;
			}
		}
	}

	/**
	 * Always returns true, so keys reaching this list never fall through; input waits while
	 * animTicks or the focused item's animTimer is non-zero.
	 */
	public boolean handleKey(int key, int arg) {
		// An empty list has no selected item to hand the key to.
		if (items != null && items.size() > 0) {
			if (this.animTicks > 0) {
				return true;
			}
			GridLayer item = (GridLayer) items.elementAt(focusIndex);
			if (item.animTimer != 0) {
				return true;
			}

			// Key 18 runs the selected item's attrs[6] command when positive.
			if (key == 18)
			{
				if (item.attrs[6] > 0) {
					owner.keyHandler.runCommand(item.attrs[6], this);
				}
				return true;
			}

			// A result above 0 means focus should leave the item: 1 means upward and any other
			// positive value downward; 0 or less means the item kept the key.
			byte direction = item.onKey(key, arg);
			if (direction > 0) {
				boolean up;
				if (direction == 1) { // up
					up = true;
				} else {
					up = false;
				}

				if (items != null) {
					if (!up) {
						// Only items with attrs[8] and attrs[7] both equal to 1 can take focus;
						// when none remain below, the list scrolls toward its last item instead.
						for (int i = focusIndex + 1; i < items.size(); i++) {
							GridLayer element = (GridLayer) items.elementAt(i);
							if (element.attrs[8] == 1 && element.attrs[7] == 1) {
								selectItem(element);
								return true;
							}
						}
						GridLayer container = (GridLayer) items
								.elementAt(items.size() - 1);
						adjustScroll(container);
						return true;
					} else {
						// The upward search mirrors this and scrolls toward the first item when
						// nothing above can take focus.
						for (int i = focusIndex - 1; i >= 0; i--) {
							GridLayer element = (GridLayer) items.elementAt(i);
							if (element.attrs[8] == 1 && element.attrs[7] == 1) {
								selectItem(element);
								return true;
							}
						}
						GridLayer container = (GridLayer) items.elementAt(0);
						adjustScroll(container);
						return true;
					}
				}
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Picks the first focusable item under the point and keeps focusIndex if none is hit. A press
	 * on the focused item is forwarded through onPointer; a press on another focusable item moves
	 * focus there through selectItem.
	 */
	public boolean handlePress(int x, int y) {
		if (this.animTicks > 0) {
			return true;
		}
		if (items != null) {
			int newIndex = focusIndex;
			int i = 0;
			for (; i < items.size(); i++) {
				GridLayer element = (GridLayer) items.elementAt(i);
				if (element.attrs[8] == 1 && element.attrs[7] == 1) {
					if (GameUtil.isWithinBox(x, y, element.originX,
							element.originY + element.offsetY, element.width,
							element.height)) {
						newIndex = i;
						break;
					}

				}
			}
			// Checked after the loop, so an empty list with focusIndex of 0 still returns before
			// elementAt.
			if (items.size() == 0) {
				return true;
			}
			GridLayer chosen = (GridLayer) items.elementAt(newIndex);
			if (newIndex != focusIndex) {
				selectItem(chosen);
			} else {
				chosen.onPointer(x, y);
				return true;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Release and drag are consumed without any effect.
	 */
	public boolean handleRelease(int x, int y) {
		return true;
	}

	public boolean handleDrag(int x, int y) {
		return true;
	}

}

/*
 * Lays out a grid of attrs[9] columns by attrs[10] rows inside the layer bounds, paints it and
 * moves a cursor cell by key or pointer. Call update before paint or input, because the cell sizes
 * it sets serve as divisors and offsets. setCursor starts a slide that drawCell plays out frame by
 * frame.
 */
package unnamed;

public final class GridCursor extends GridLayer {
	private short cellWidth;
	private short cellHeight = 0;

	public final void update() {
		cellCount = (short) (attrs[9] * attrs[10]);
		// Integer division drops the remainder: a width of 122 over 4 columns gives cellWidth 30.
		cellWidth = (short) (width / attrs[9]);
		cellHeight = (short) (height / attrs[10]);
	}

	public final void paint(Painter g) {
		if (visible == 0) {
			return;
		}
		int cellX, cellY;
		cellX = originX;
		cellY = (originY + offsetY);
		int i = 0;
		int x;
		int y;
		drawBackground(g, cellX, cellY, width, height);

		// drawCell draws only when its stage equals attrs[12], so this call or the last one puts
		// the overlay under or over the cells.
		drawCell(g, (cellX + (cellWidth * (cursor % attrs[9]))),
				(cellY + (cellHeight * (cursor / attrs[9]))),
				cellWidth, cellHeight, cursor, 0);

		for (i = 0; i < cellCount; i++) {
			x = ((i % attrs[9]) * cellWidth) + cellX;
			y = ((i / attrs[9]) * cellHeight) + cellY;
			// Cells past the end of a set tile array are skipped.
			if (tiles != null && i >= tiles.length) {
				continue;
			}
			drawCells(g, x, y, cellWidth, cellHeight, i);
		}

		drawCell(g, (cellX + (cellWidth * (cursor % attrs[9]))),
				(cellY + (cellHeight * (cursor / attrs[9]))),
				cellWidth, cellHeight, cursor, 1);
	}

	public final byte onKey(int key, int act) {
		short next = cursor;
		int limit = cellCount - 1;

		if (tiles != null) {
			limit = tiles.length - 1;
		}
		// Returns 1 for a move before the first cell and 2 for a move past the last, leaving the
		// cursor unchanged in both cases.
		if (key == 13) {
			// up: one row back
			next -= attrs[9];
			if (next < 0) {
				return 1;
			}
		} else if (key == 17) {
			// down: one row forward
			next += attrs[9];
			if (next > limit) {
				return 2;
			}
		} else if (key == 12) {
			// left
			next--;
			if (next < 0) {
				return 1;
			}
		} else if (key == 15 && ++next > limit) {
			// right
			return 2;
		}
		// For other keys next still equals cursor, so setCursor returns at once.
		setCursor(next);
		return 0;
	}

	private void setCursor(short target) {
		if (target == cursor) {
			return;
		}
		if (animStart == null) {
			animStart = new short[2];
			animStep = new short[2];
		}
		animStart[0] = (short) ((cursor % attrs[9]) * cellWidth + originX);
		animStart[1] = (short) ((cursor / attrs[9]) * cellHeight + originY);
		animTimer = animDuration;
		// The step is scaled by 10. Moving one column with cellWidth 30 and animTimer 3 gives
		// 30/3*10 = 100, which drawCell turns into 10 pixels per frame.
		animStep[0] = (short) ((((target % attrs[9]) - (cursor % attrs[9])) * cellWidth) / animTimer * 10);
		animStep[1] = (short) ((((target / attrs[9]) - (cursor / attrs[9])) * cellHeight) / animTimer * 10);
		cursor = target;
	}

	public final boolean onPointer(int x, int y) {
		// Undoes the paint offset so the hit test uses layout coordinates.
		y -= offsetY;
		if(GameUtil.rectsOverlap(x, y, 2, 2, originX, originY, width, height)) {
			int cellX = (x - originX) / cellWidth;
			// Clamps a point on the right or bottom edge into the last column or row.
			if(cellX >= attrs[9])
				cellX = attrs[9]-1;
			int cellY = (y - originY) / cellHeight;
			if(cellY >= attrs[10])
				cellY = attrs[10]-1;
			int cellSel = cellY * attrs[9] + cellX;
			int limit = cellCount - 1;
			if(tiles != null) {
				limit = tiles.length - 1;
			}
			if(cellSel > limit) {
				cellSel = limit;
			}
			setCursor((short) cellSel);
		}
		return true;
	}

}

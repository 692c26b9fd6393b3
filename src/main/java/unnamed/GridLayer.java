package unnamed;

public class GridLayer {
    /**
     * Layout attributes: [9] column count, [10] row count, [12] draw stage of
     * the cursor overlay, [13] background draw table, [14] cell draw table,
     * [15] cursor overlay draw table.
     */
    public short[] attrs = null;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int offsetY;
    public byte active = 0;
    public byte visible = 1;
    public short cursor;
    public DataBlock[] tiles = null;
    public short cellCount = 0;
    public byte animTimer = 0;
    public byte animDuration = 3;
    public short[] animStep = null;
    public short[] animStart = null;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public ItemList owner = null;

    public void update() {
    }

    public void paint(Painter g) {
    }

    /**
     * Executes one draw table command: command[0] is the command type, command[3]
     * selects the data source and command[4] is its argument.
     */
    private void drawCommand(Painter g, short[] command, int x, int y, int w, int h,
            int tileIndex) {
        // Type 5 draws a value chosen by command[3]: 0 and 3 a text entry, 1 a value of this cell's
        // tile, 2 the same but only for the cursor cell, 10000 to 10999 the cursor tile of another
        // layer found by command[3] - 10000, 11000 the cursor tile of the owner's selected layer.
        if (command[0] == 5) {
            if (command[3] == 0) {
                SceneRenderer.renderer.drawLabel(g, command, x, y, w, h, GameData.getText(command[4]));
                return;
            }
            if (command[3] == 1) {
                DataBlock db;
                // A cell past the end of tiles, or any cell when tiles is null, draws nothing for
                // tile-based commands.
                if ((db = tileAt(tileIndex)) == null) {
                    return;
                }
                SceneRenderer.renderer.drawLabel(g, command, x, y, w, h, String.valueOf(GameUtil.getIntAt(db.ints, command[4])));
                return;
            }
            if (command[3] == 2) {
                // Non-cursor cells skip this command entirely, so the value shows only on the cell
                // under the cursor.
                if (this.cursor == tileIndex) {
                    DataBlock db;
                    if ((db = tileAt(tileIndex)) == null) {
                        return;
                    }
                    SceneRenderer.renderer.drawLabel(g, command, x, y, w, h, String.valueOf(GameUtil.getIntAt(db.ints, command[4])));
                }
                return;
            }
            if (command[3] == 3) {
                SceneRenderer.renderer.drawLabel(g, command, x, y, w, h, GameData.getText(command[4]));
                return;
            }
            if (command[3] >= 10000 && command[3] < 11000) {
                // The other layer and its cursor tile are used without a null check, so command[3]
                // must name a layer that exists and has a tile at its cursor.
                GridLayer layer = owner.findItem((short) (command[3] - 10000));
                SceneRenderer.renderer.drawLabel(g, command, x, y, w, h, String.valueOf(GameUtil.getIntAt(layer.tileAt(layer.cursor).ints, command[4])));
                return;
            }
            if (command[3] == 11000) {
                GridLayer layer = (GridLayer) owner.items.elementAt(owner.focusIndex);
                SceneRenderer.renderer.drawLabel(g, command, x, y, w, h, String.valueOf(GameUtil.getIntAt(layer.tileAt(layer.cursor).ints, command[4])));
                return;
            }
            return;
        } else if (command[0] != 7) {
            if (command[0] == 8) {
                if (command[3] == 0) {
                    SceneRenderer.renderer.drawCommand(g, command, x, y, w, h);
                    return;
                }
                if (command[3] == 1) {
                    DataBlock db;
                    if ((db = tileAt(tileIndex)) == null) {
                        return;
                    }
                    // command[1] and command[2] are resolved against the cell width and height to place
                    // the text inside the cell.
                    ImageDrawer.drawText(g, GameUtil.getStringAt(db.strings, command[4]), GameUtil.resolveValue(command[1], w) + x, GameUtil.resolveValue(command[2], h) + y);
                    return;
                }
                return;
            } else {
                if (command[0] == 6) {
                    // Type 6 clips drawing to this layer's clip rectangle instead of drawing.
                    ImageDrawer.clipToBoundsDefault(g, x, y, w, h, clipX, clipY, clipWidth, clipHeight);
                    return;
                }
            }
        }
        SceneRenderer.renderer.drawCommand(g, command, x, y, w, h);
    }

    /**
     * Draws the cursor overlay when the given cell is the cursor cell, the
     * layer is active and the stage matches attrs[12]; while the cursor move
     * animation runs, the overlay is drawn at the interpolated position.
     * @param g graphics to draw on
     * @param x cell x position in pixels
     * @param y cell y position in pixels
     * @param w the width of cell in pixels
     * @param h cell height in pixels
     * @param tileIndex index of the cell
     * @param stage drawing stage
     */
    public final void drawCell(Painter g, int x, int y, int w, int h, int tileIndex, int stage) {
        if (attrs[12] != stage) {
            return;
        }
        if (tileIndex != cursor) {
            return;
        } else if (active != 1) {
            return;
        }
        if (animTimer == 0) {
            drawOverlay(g, x, y, w, h);
            return;
        }
        // Step values are stored times ten, so dividing by 10 here restores pixels; with
        // animDuration 3 and animTimer 2 the overlay is one step from animStart.
        drawOverlay(g, animStart[0] + ((animDuration - animTimer) * animStep[0]) / 10,
                animStart[1] + offsetY + ((animDuration - animTimer) * animStep[1]) / 10,
                w, h);
        // The timer counts down once per overlay draw, so the slide ends after animDuration drawn
        // frames.
        animTimer--;
    }

    public final void drawCells(Painter g, int x, int y, int w, int h, int tileIndex) {
        short[][] table = GameData.getDrawTable(attrs[14]);
        if (table == null) {
            return;
        }
        for (int j = 0; j < table.length; j++) {
            drawCommand(g, table[j], x, y, w, h, tileIndex);
        }
    }

    /**
     * Draws the cursor overlay draw table (attrs[15]) at the given bounds.
     */
    private void drawOverlay(Painter g, int x, int y, int w, int h) {
        // A table id of zero or less means no overlay.
        if (attrs[15] <= 0) {
            return;
        }
        short[][] table = GameData.getDrawTable(attrs[15]);
        if (table == null) {
            return;
        }
        for (int j = 0; j < table.length; j++) {
            drawCommand(g, table[j], x, y, w, h, 0);
        }
    }

    public final void drawBackground(Painter g, int x, int y, int w, int h) {
        // A table id of zero or less means no background.
        if (attrs[13] <= 0) {
            return;
        }
        short[][] table = GameData.getDrawTable(attrs[13]);
        if (table == null) {
            return;
        }
        for (int j = 0; j < table.length; j++) {
            drawCommand(g, table[j], x, y, w, h, 0);
        }
    }

    private DataBlock tileAt(int index) {
        // A negative index is not checked here and would throw.
        if (tiles == null || index >= tiles.length) {
            return null;
        }

        return tiles[index];
    }

    public byte onKey(int key, int act) {
        return 0;
    }

    public boolean onPointer(int evt, int state) {
        return true;
    }
}

/*
 * A modal choice grid built on the message box. openTextMenu or openIconMenu store the items and
 * command ids, pick a grid shape, size and centre the panel, and move the inherited prompt text
 * above the cells. draw must run once before input is accepted, because draw sets opened. After
 * that, arrow keys move a clamped selection, and the confirm key or a tap on a cell hands that
 * cell's id and this menu to the owner's key handler. How the items array is read depends on mode.
 */
package unnamed;

public final class ChoiceMenu extends Box {

    /**
     * Mode 0 shows text cells, mode 2 shows icon cells, and mode 1 shows a frame of the owner's
     * view. The mode decides how items is cast in draw.
     */
    private byte    mode             = 0;
    private byte             selectedCell        = 0;
    private byte            cellPaddingY         = 10;
    private byte            cellPaddingX         = 5;
    /**
     * On small screens the inner and vertical cell padding are raised to 6, and they stay raised
     * for later opens of the same instance.
     */
    private byte             innerPadding           = 2;
    public Object    title            = null;
    private Object           items        = null;
    private int             boxX      = 0;
    private int            boxY      = 0;
    private int            boxWidth       = 0;
    private int            boxHeight      = 0;
    private byte             columns        = 1;
    private byte             rows           = 1;
    private int             contentX       = 0;
    private int             contentY       = 0;
    private int       columnWidth      = 0;
    private int      rowHeight     = 0;
    /**
     * Set by draw. The key and press handlers ignore input until the menu has been painted once.
     */
    private boolean          opened         = false;
    /**
     * Command ids that match the cells by index, where index = row * columns + col. The second id
     * also becomes the right soft-key command.
     */
    private short[]          ids      = null;
    public Object    userData = null;
    /**
     * When true, the confirm key no longer runs a command, but taps still do.
     */
    public boolean   locked   = false;
    
    // Icon grid (mode 2); the grid shape depends on the number of icons.
    public final void openIconMenu(String title, short[] icons, short[] ids) {
        this.mode = 2;
        this.items = icons;
        this.ids = ids;
        this.selectedCell = 0;

        // Two items sit side by side, three stack in one column, and four form a 2 x 2 grid. Any
        // other count keeps the grid fields as they were, while the local row count stays 1.
        int rows = 1;
        if (icons.length == 2) {
            rows = 1;
            this.rows = 1;
            this.columns = 2;
        } else if (icons.length == 3) {
            rows = 3;
            this.rows = 3;
            this.columns = 1;
        } else if (icons.length == 4) {
            rows = 2;
            this.rows = 2;
            this.columns = 2;
        }

        if (!com.lanmera.game.Game.largeScreen) {
            this.innerPadding = 6;
            this.cellPaddingY = 6;
        }

        // Row height comes from the first icon's sprite height. For example, a 32 px icon on a
        // large screen gives 32 + 2*2 + 10 = 46.
        short[] iconData = GameData.skillTable[icons[0]];
        int iconRowHeight = iconData[3] + (innerPadding << 1) + cellPaddingY;
        
        int totalHeight = iconRowHeight * rows;
        
        // The panel spans the middle two thirds of the screen. On a 240 px screen, boxX = 40 and
        // boxWidth = 160, which leaves a 144 px wide text area.
        this.boxX = com.lanmera.game.Game.screenWidth / 6;
        this.boxWidth = (com.lanmera.game.Game.screenWidth / 3) << 1;
        // Style 4 matches neither padded style in Box, so there is no padding or bar animation and
        // drawFrame paints nothing. This first layout only measures the text height.
        super.setup(title, this.boxX + 8, com.lanmera.game.Game.screenHeight / 16, this.boxWidth - 16, -1, 3, (byte) 4);
        // The frame height covers the cell rows, 16 px of margins, and the title row when the
        // title field is set.
        int frameHeight = totalHeight + 16 + 4 + GameUtil.fontHeight + 4;
        if (this.title == null) {
            frameHeight = totalHeight + 16 + 4;
        }

        // If the text would push the panel past 7/8 of the screen height, it is laid out again,
        // limited to the height that is left.
        int avail = com.lanmera.game.Game.screenHeight * 7 / 8 - frameHeight;
        int maxHeight;
        if (avail < super.textBox.bounds[3]) {
            super.setup(title, this.boxX + 8, com.lanmera.game.Game.screenHeight / 16, this.boxWidth - 16, avail, 3, (byte) 4);
            maxHeight = avail;
        } else {
            maxHeight = super.textBox.bounds[3];
        }

        this.boxHeight = maxHeight + frameHeight;
        // Centres the panel vertically. The text is then placed under the title row, and the cells
        // start 4 px below the text.
        this.boxY = (com.lanmera.game.Game.screenHeight - this.boxHeight) / 2;
        if (this.title == null) {
            this.contentY = this.boxY + 8 + super.textBox.bounds[3] + 4;
            super.textBox.setBounds(new short[] {(short) (this.boxX + 8), (short) (this.boxY + 8), super.textBox.bounds[2], super.textBox.bounds[3]});
        } else {
            this.contentY = this.boxY + 8 + 8 + GameUtil.fontHeight + super.textBox.bounds[3] + 4;
            super.textBox.setBounds(new short[] {(short) (this.boxX + 8), (short) (this.boxY + 8 + 8 + GameUtil.fontHeight), super.textBox.bounds[2], super.textBox.bounds[3]});
        }

        this.contentX = this.boxX + 8;
        // Cells are separated by cellPaddingX. For example, a 160 px box with 2 columns gives (144
        // - 5) / 2 = 69 px per cell.
        this.columnWidth = ((this.boxWidth - 16) - cellPaddingX * (this.columns - 1)) / this.columns;
        this.rowHeight = iconRowHeight;
        this.rightSoftKey = 0;
        // Soft keys as in openTextMenu: the left one confirms the selected cell, the right one
        // runs the second id.
        if (ids.length > 1) {
            this.rightSoftKey = 15;
            super.rightCommand = ids[1];
        }
        super.leftCommand = 19999;
    }
    
    /**
     * Follows the same layout path as openIconMenu, but each row is one font line tall and the
     * panel width depends on the screen profile.
     */
    public final void openTextMenu(String title, String[] items, short[] ids) {
        this.mode = 0;
        this.items = items;
        this.ids = ids;
        this.selectedCell = 0;

        int rows = 1;
        if (items.length == 2) {
            rows = 1;
            this.rows = 1;
            this.columns = 2;
        } else if (items.length == 3) {
            rows = 3;
            this.rows = 3;
            this.columns = 1;
        } else if (items.length == 4) {
            rows = 2;
            this.rows = 2;
            this.columns = 2;
        }

        if (!com.lanmera.game.Game.largeScreen) {
            this.innerPadding = 6;
            this.cellPaddingY = 6;
        }

        // For these screen profiles the box is fixed at half the screen width and centred;
        // otherwise it fits the option texts.
        if (GameUtil.screenProfile == 3
                || GameUtil.screenProfile == 10
                || GameUtil.screenProfile == 0
                || GameUtil.screenProfile == 2) {
            // fixed centred box
            boxX =  com.lanmera.game.Game.screenWidth / 4;
            boxWidth = com.lanmera.game.Game.screenWidth / 2;
        } else {
            // box sized to fit the option texts
            boxX = 4;
            boxWidth = com.lanmera.game.Game.screenWidth - 8;
            // The width needed to show all labels in one row: a 16 px margin plus each label and 8
            // px. For example, labels 60 and 70 px wide give 162.
            int textWidth = 16;
            for (int i = 0; i < items.length; i++) {
                textWidth += FontManager.getStringWidth(items[i]) + 8;
            }

            // If the labels fit on the screen, the box is screenWidth - 8 unless their total is
            // wider. If they don't fit, the box only fits the first label or the title, and two
            // items are stacked vertically.
            if (textWidth < com.lanmera.game.Game.screenWidth) {
                if (textWidth > boxWidth) {
                    boxWidth = textWidth;
                }
            } else {
                boxWidth = FontManager.getStringWidth(items[0]) + 24;
                if (FontManager.getStringWidth(title) + 16 > boxWidth) {
                    boxWidth = FontManager.getStringWidth(title) + 16;
                }
                if (items.length == 2) {
                    rows = 2;
                    this.rows = 2;
                    this.columns = 1;
                }
            }

            // Centres the computed width. For example, a width of 168 on a 176 px screen gives
            // boxX 4.
            boxX = (com.lanmera.game.Game.screenWidth - boxWidth) / 2;
        }

        // Large-screen example: fontHeight 12 gives 12 + 4 + 10 = 26 px per row.
        int textRowHeight = GameUtil.fontHeight + (innerPadding << 1) + cellPaddingY;

        int totalHeight = textRowHeight * rows;

        int frameHeight;
        // The x passed here is replaced by the setBounds call below, which moves the text to boxX
        // + 8.
        super.setup(title, com.lanmera.game.Game.screenWidth / 4 + 8, com.lanmera.game.Game.screenHeight / 16, boxWidth - 16, -1, 3, (byte) 4);
        frameHeight = totalHeight + 16 + 4 + GameUtil.fontHeight + 4;
        if (this.title == null) {
            frameHeight = totalHeight + 16 + 4;
        }

        int avail = com.lanmera.game.Game.screenHeight * 7 / 8 - frameHeight;
        int maxHeight;
        if (avail < super.textBox.bounds[3]) {
            super.setup(title, com.lanmera.game.Game.screenWidth / 4 + 8, com.lanmera.game.Game.screenHeight / 16, boxWidth - 16, avail, 3, (byte) 4);
            maxHeight = avail;
        } else {
            maxHeight = super.textBox.bounds[3];
        }

        boxHeight = maxHeight + frameHeight;
        boxY = (com.lanmera.game.Game.screenHeight - boxHeight) / 2;
        if (this.title == null) {
            contentY = boxY + 8 + super.textBox.bounds[3] + 4;
            super.textBox.setBounds(new short[] {(short) (boxX + 8), (short) (boxY + 8), super.textBox.bounds[2], super.textBox.bounds[3]});
        } else {
            contentY = boxY + 8 + 8 + GameUtil.fontHeight + super.textBox.bounds[3] + 4;
            super.textBox.setBounds(new short[] {(short) (boxX + 8), (short) (boxY + 8 + 8 + GameUtil.fontHeight), super.textBox.bounds[2], super.textBox.bounds[3]});
        }

        contentX = boxX + 8;
        // Text cells divide the inner width evenly, and draw takes the gap from inside each cell.
        columnWidth = (boxWidth - 16) / columns;
        rowHeight = textRowHeight;
        rightSoftKey = 15;
        // With more than one id the second id goes to rightCommand and rightSoftKey stays 15;
        // otherwise rightSoftKey is 0.
        if (ids.length > 1) {
            super.rightCommand = ids[1];
        } else {
            rightSoftKey = 0;
        }

        super.leftCommand = 19999;
    }

    public final void draw(Painter canvas) {
        opened = true;
        if (mode == 0) {
            ImageDrawer.drawPanel(canvas, boxX, boxY, boxWidth, boxHeight);
            ImageDrawer.drawOutlinedRect(canvas, super.textBox.bounds[0] - 1, super.textBox.bounds[1] - 1, super.textBox.bounds[2] + 2, super.textBox.bounds[3] + 2, 14004107);
        } else if (mode == 2) {
            ImageDrawer.drawPanel(canvas, boxX, boxY, boxWidth, boxHeight);
            ImageDrawer.drawOutlinedRect(canvas, super.textBox.bounds[0] - 1, super.textBox.bounds[1] - 1, super.textBox.bounds[2] + 2, super.textBox.bounds[3] + 2, 14004107);
        }

        // box body as in Box.draw, without the close button
        drawBody: {
            // The same body as Box.draw, except that drawFrame draws nothing for style 4 and no
            // close button is drawn.
            if (active && !stepAnimation(canvas)) {
                if (timeout >= 0) {
                    if (timeout <= 0) {
                        active = false;
                        break drawBody;
                    }
                    --timeout;
                }
                drawFrame(canvas);
                if (textBox != null) {
                    textBox.render(canvas);
                }
            }
        }

        // The title field is drawn only when it is a String, so a short[] title is skipped. The
        // clip is first reset to the full screen, because the cells clip to the panel.
        if (title != null && !(title instanceof short[])) {
            ImageDrawer.clipRectVisible(canvas, 0, 0, com.lanmera.game.Game.screenWidth, com.lanmera.game.Game.screenHeight);
            ImageDrawer.drawOutlinedText(canvas, (String) title, boxX + boxWidth / 2 - FontManager.getStringWidth((String) title) / 2, boxY + 5, 16711935, 2);
        }

        if (mode == 1) {
            byte[] frames = (byte[]) items;
            owner.view.setFrame(frames[0], frames[0]);
            owner.view.paint(canvas);
        } else if (mode == 0) {
            String[] labels = (String[]) items;

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; ++col) {
                    ImageDrawer.clipRectVisible(canvas, boxX, boxY, boxWidth, boxHeight);
                    // Each cell is inset by half the padding and drawn cellPaddingX narrower and
                    // cellPaddingY shorter than its slot. The selected cell gets a double outline,
                    // and the others get a single outline shifted 2 px.
                    int cellX = contentX + columnWidth * col + cellPaddingX / 2;
                    int cellY = contentY + row * rowHeight;
                    int index = row * columns + col;
                    if (index == selectedCell) {
                        ImageDrawer.drawOutlinedRect(canvas, cellX - 1, cellY - 1, columnWidth - cellPaddingX + 2, rowHeight - cellPaddingY + 2, 759933);
                        ImageDrawer.drawOutlinedRect(canvas, cellX, cellY, columnWidth - cellPaddingX, rowHeight - cellPaddingY, 3727568);
                    } else {
                        ImageDrawer.drawOutlinedRect(canvas, cellX + 2, cellY + 2, columnWidth - cellPaddingX, rowHeight - cellPaddingY, 14004107);
                    }
                    ImageDrawer.clipRectVisible(canvas, boxX, boxY, boxWidth, boxHeight);
                    // The label is centred in the drawn cell, not in the whole slot.
                    ImageDrawer.drawOutlinedText(canvas, labels[row * columns + col], cellX + (columnWidth - cellPaddingX - FontManager.getStringWidth(labels[row * columns + col])) / 2, cellY + (rowHeight - cellPaddingY - GameUtil.fontHeight) / 2, 16777215, 2);
                }
            }
        } else if (mode == 2) {
            short[] icons = (short[]) items;

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < columns; ++col) {
                	ImageDrawer.clipRectVisible(canvas, boxX, boxY, boxWidth, boxHeight);
                    
                    int cellX = contentX + (columnWidth + cellPaddingX) * col;
                    int cellY = contentY + row * rowHeight;
                    // Icon sizes come from the same table as the row height, and each icon is
                    // centred in its slot.
                    short[] spriteInfo = GameData.skillTable[icons[row * columns + col]];
                    ImageDrawer.drawSprite(canvas, icons[row * columns + col], cellX + (columnWidth - spriteInfo[2]) / 2, cellY + (rowHeight - spriteInfo[3]) / 2);
                }
            }
        }

    }

    /**
     * Only the first argument is compared with the key codes. Keys 12 and 15 move left and right,
     * and 13 and 17 move up and down, each clamped to the grid: in a 2 x 2 grid, key 13 moves cell
     * 3 to cell 1. Key 18 confirms.
     */
    public final boolean handleKey(int key, int action) {
        if (mode == 0 || mode == 2) {
            if (!opened) {
                return true;
            }
            int col = selectedCell % columns;
            int row = selectedCell / columns;
            if (key == 12) {
                --col;
                if (col < 0) {
                    col = 0;
                }
            } else if (key == 15) {
                ++col;
                if (col > columns - 1) {
                    col = columns - 1;
                }
            } else if (key == 13) {
                --row;
                if (row < 0) {
                    row = 0;
                }
            } else if (key == 17) {
                ++row;
                if (row > rows - 1) {
                    row = rows - 1;
                }
            }

            selectedCell = (byte) (col + row * columns);
            
            if (key == 18) {
                if (!locked) {
                    closing = true;
                    owner.keyHandler.runCommand(ids[selectedCell], this);
                }
            }
        }
        return true;
    }

    public final boolean handlePress(int x, int y) {
        if (mode == 0 || mode == 2) {
            if (!opened) {
                return true;
            }
            // A 2 x 2 touch box is tested against the whole grid, and the hit cell is column + row
            // * columns. For example, in a 2 x 2 grid with columnWidth 72 and rowHeight 30, an
            // offset of (80, 35) picks column 1, row 1, which is cell 3.
            if (GameUtil.rectsOverlap(x, y, 2, 2, contentX, contentY, columnWidth * columns, rowHeight * rows)) {
                selectedCell = (byte) ((x - contentX) / columnWidth + (y - contentY) / rowHeight * columns);
                // Ignores grid slots that have no matching id.
                if (selectedCell < ids.length) {
                    closing = true;
                    owner.keyHandler.runCommand(ids[selectedCell], this);
                }
            }
        }
        return true;
    }

    /**
     * Releases are consumed without action, because selection happens on press.
     */
    public final boolean handleRelease(int x, int y) {
        return true;
    }

    public final Object getUserData() {
        return userData;
    }
    
}

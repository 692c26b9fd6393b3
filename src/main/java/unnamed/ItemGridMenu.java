/*
 * Shows a grid of item cells with a description box beneath, and lets keys or taps move a
 * selection over the Vector of items and act on it. update sizes the grid and text box from the
 * screen, then updateText lays out the selected item's name and description into the shared
 * TextPager. draw reads the same layout fields and textPos, so update must run before the first
 * draw. handleKey and handlePress both change scrollPos, the selected index, and both end by
 * refreshing the text. scrollMax is used as a mode flag: 0 opens a MenuList for the chosen item, 1
 * shows a notice dialog and draws an extra button.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.MyMIDlet;

import java.util.Vector;

public final class ItemGridMenu extends Widget {
    /**
     * Items shown in the grid in row-major order; cells past its size stay empty and select
     * nothing.
     */
    public Vector items = null;
    /**
     * Cells per row; only two of update's branches recompute it, otherwise the initial 8 stays.
     */
    private short columns = 8;
    private short rows = 2;
    private TextPager textBox = null;
    /**
     * Starts as 9 and both sizes the grid and clamps scrollPos; the first update branch overwrites
     * it with rows times columns, so later updates start from that value.
     */
    private short itemCount = 9;
    /**
     * Description box as x, y, width and height, filled by update.
     */
    private int[] textPos = null;
    /**
     * Replaced in the constructor by one of two id lists chosen by MyMIDlet.gameMode.
     */
    public short[] itemIds = {1, 2, 7, 8, 9, 33};

    /**
     * Reports the selected cell index, scrollPos, rather than a fixed type code.
     */
    public final int getType() {
        return this.scrollPos;
    }

    /**
     * Null when items is unset or the selection points past the last item, which can happen
     * because scrollPos is clamped to itemCount rather than to items.size().
     */
    public final Object getPayload() {
        if (this.items != null && this.scrollPos < this.items.size()) {
            return this.items.elementAt(this.scrollPos);
        }
        return null;
    }

    /**
     * The argument is not used; gameMode 4 gets its own eight item ids.
     */
    public ItemGridMenu(byte unused) {
        // Mode 0: confirming opens a MenuList rather than the notice dialog.
        this.scrollMax = 0;
        if (MyMIDlet.gameMode == 4) {
            this.itemIds = new short[]{37, 38, 39, 40, 41, 42, 43, 44};
        } else {
            this.itemIds = new short[]{1, 2, 7, 8, 9, 33};
        }
    }

    @Override // unnamed.Widget
    public final void update() {
        // Cell size is 38 by 32 on narrow screens and 52 by 44 otherwise.
        if (Game.screenWidth < 600) {
            this.marginX = 38;
            this.marginY = 32;
        } else {
            this.marginX = 52;
            this.marginY = 44;
        }
        if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 13 || GameUtil.screenProfile == 5) {
            this.width = (short) (Game.screenWidth - 10);
            // As many whole cells as fit, e.g. screenWidth 480 gives width 470 and 470 / 38 = 12
            // columns.
            this.columns = (byte) (this.width / this.marginX);
            this.height = (short) ((Game.screenHeight - Game.layoutOffset) - 60);
            // With itemCount 9 and 38-pixel cells, 342 fits in 470, so one row, and itemCount then
            // becomes 12.
            if (this.marginX * this.itemCount > this.width) {
                this.rows = 2;
            } else {
                this.rows = 1;
            }
            this.itemCount = (short) (this.rows * this.columns);
            this.posY = 10;
        } else if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 1) {
            // The fixed 310-pixel width keeps the current columns; 9 cells of 38 need 342, so two
            // rows.
            this.width = 310;
            this.height = (short) ((Game.screenHeight - Game.layoutOffset) - 10);
            if (this.marginX * this.itemCount > this.width) {
                this.rows = 2;
            } else {
                this.rows = 1;
            }
            this.posY = (short) (((Game.screenHeight - this.height) - Game.layoutOffset) / 2);
        } else {
            this.columns = 9;
            // Width fits itemCount cells plus 12, e.g. 38 * 9 + 12 = 354; there are two rows only
            // when that exceeds the screen.
            this.width = (short) ((this.marginX * this.itemCount) + 12);
            if (this.width > Game.screenWidth) {
                this.rows = 2;
            } else {
                this.rows = 1;
            }
            // Height is the grid plus 10 plus half of the vertical space left after the grid,
            // layoutOffset and 12 more pixels.
            this.height = (short) (10 + (this.rows * this.marginY) + ((((Game.screenHeight - ((this.rows * this.marginY) + 10)) - Game.layoutOffset) - 12) / 2));
            this.posY = (short) (((Game.screenHeight - this.height) - Game.layoutOffset) / 2);
        }
        this.posX = (short) ((Game.screenWidth - this.width) / 2);
        this.textPos = new int[4];
        this.textPos[0] = this.posX + 6;
        // The box starts 2 pixels below the grid bottom, which draw puts at posY + 36 + rows *
        // marginY.
        this.textPos[1] = this.posY + 4 + (this.marginY * this.rows) + 4 + 30;
        this.textPos[2] = this.width - 12;
        // Simplifies to height - rows * marginY - 46.
        this.textPos[3] = (this.height - (((4 + (this.marginY * this.rows)) + 16) - 4)) - 30;
        // Created once and reused across later updates.
        if (this.textBox == null) {
            this.textBox = new TextPager();
        }
        // Must follow the textPos assignment, since updateText sizes the pager from it.
        updateText();
        for (int i = 0; i < this.textPos.length; i++) {
            System.out.println(new StringBuffer("textPos[").append(i).append("] = ").append(this.textPos[i]).toString());
        }
    }

    public final void updateText() {
        // With no item selected the pager keeps its previous text; draw then skips rendering it.
        if (getPayload() != null) {
            ItemData itemData = (ItemData) getPayload();
            // The name comes from the entry looked up by the first int of counts and the
            // description from the int at offset 5; the colour code and '&' go before the name
            // line.
            StringBuffer text = new StringBuffer().append(TextPager.CODE_COLOR).append('&').append(GameData.getText(ItemData.lookupEntry((short) GameUtil.getIntAt(itemData.counts, 0), 1)));
            System.out.println(new StringBuffer("物品名字id：").append(ItemData.lookupEntry((short) GameUtil.getIntAt(itemData.counts, 0), 1)).toString());
            text.append('\n').append(GameData.getText(GameUtil.getIntAt(itemData.counts, 5)));
            // Lays out within the box less 8 pixels, then places it 4 pixels in, keeping the size
            // that layout produced.
            this.textBox.layout(text.toString(), this.textPos[2] - 8, this.textPos[3] - 8);
            this.textBox.setBounds(new short[]{(short) (this.textPos[0] + 4), (short) (this.textPos[1] + 4), this.textBox.bounds[2], this.textBox.bounds[3]});
        }
    }

    @Override // unnamed.Widget
    public final void draw(Painter painter) {
        // Profile 13 is absent here, unlike in update, so it gets the shorter frame.
        if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5) {
            ImageDrawer.drawFrame(painter, this.posX, this.posY, this.width, this.height + Game.layoutOffset + 24);
        } else {
            ImageDrawer.drawFrame(painter, this.posX, this.posY, this.width, this.height + Game.layoutOffset);
        }
        ImageDrawer.drawOutlinedRect(painter, this.posX + 8, this.posY + 7, this.width - 16, 24, 16740421);
        // The title sprite depends on the mode; skillTable entries 2 and 3 give the sprite's size
        // for centring in the 24-pixel bar.
        if (this.scrollMax == 0) {
            short[] titleSprite = GameData.skillTable[29];
            ImageDrawer.drawSprite(painter, 29, this.posX + ((this.width - titleSprite[2]) / 2), this.posY + 7 + ((24 - titleSprite[3]) / 2));
        } else {
            short[] titleSprite = GameData.skillTable[32];
            ImageDrawer.drawSprite(painter, 32, this.posX + ((this.width - titleSprite[2]) / 2), this.posY + 7 + ((24 - titleSprite[3]) / 2));
        }
        // Columns are the outer loop, but index is row * columns + col, so items fill rows first.
        for (int col = 0; col < this.columns; col++) {
            for (int row = 0; row < this.rows; row++) {
                if ((row * this.columns) + col == this.scrollPos) {
                    int x = (col * this.marginX) + 4 + this.posX;
                    int y = this.posY + 36 + (row * this.marginY);
                    short cellW = this.marginX;
                    short cellH = this.marginY;
                    // The highlight blinks by alternating between the cell outline and one a pixel
                    // larger on each side.
                    if (Game.tick % 10 > 5) {
                        ImageDrawer.drawOutlinedRect(painter, x, y, cellW, cellH, 3727568);
                    } else {
                        ImageDrawer.drawOutlinedRect(painter, x - 1, y - 1, cellW + 2, cellH + 2, 3727568);
                    }
                }
                int index = (row * this.columns) + col;
                int x = (col * this.marginX) + 4 + this.posX;
                int y = this.posY + 36 + (row * this.marginY);
                short cellW = this.marginX;
                short cellH = this.marginY;
                // A 20 or 40 pixel slot frame is centred in each cell, matching the cell size
                // chosen in update.
                if (Game.screenWidth < 600) {
                    ImageDrawer.drawOutlinedRect(painter, x + ((cellW - 20) / 2), y + ((cellH - 20) / 2), 20, 20, 14004107);
                } else {
                    ImageDrawer.drawOutlinedRect(painter, x + ((cellW - 40) / 2), y + ((cellH - 40) / 2), 40, 40, 14004107);
                }
                if (this.items != null && index < this.items.size()) {
                    ((ItemData) this.items.elementAt(index)).drawIcon(painter, x, y, cellW, cellH);
                }
            }
        }
        ImageDrawer.drawOutlinedRect(painter, this.textPos[0], this.textPos[1], this.textPos[2], this.textPos[3], 14004107);
        if (getPayload() != null) {
            this.textBox.render(painter);
        }
        // Extra confirm button, only in mode 1 and only on large screens; handlePress checks a 50
        // by 50 box at the same posX + 8 and posY + height - 2.
        if (this.scrollMax == 1) {
            int buttonX = this.posX + 8;
            int buttonY = (this.posY + this.height) - 2;
            ImageDrawer.clearScreen(painter);
            if (Game.largeScreen) {
                SpriteImage button = GameData.getImage(127);
                ImageDrawer.drawOutlinedRect(painter, buttonX - 1, ((buttonY + (Game.layoutOffset / 2)) - (button.getHeight() / 2)) - 1, button.getWidth() + 2, button.getHeight() + 2, 14004107);
                ImageDrawer.drawImageAt(painter, button, buttonX, (buttonY + (Game.layoutOffset / 2)) - (button.getHeight() / 2));
            }
        }
        // Drawn last so it sits above the panel.
        super.drawCloseButton(painter);
    }

    @Override // unnamed.Widget
    public final boolean handleKey(int key, int arg) {
        // Keys 13 and 17 move a whole row and 12 and 15 move one cell, each clamped to 0 and
        // itemCount - 1; e.g. with 8 columns, key 13 at cell 3 gives -5, which is clamped to 0.
        if (key == 13) {
            this.scrollPos = (short) (this.scrollPos - this.columns);
            if (this.scrollPos < 0) {
                this.scrollPos = 0;
            }
        } else if (key == 17) {
            this.scrollPos = (short) (this.scrollPos + this.columns);
            if (this.scrollPos > this.itemCount - 1) {
                this.scrollPos = (short) (this.itemCount - 1);
            }
        } else if (key == 12) {
            this.scrollPos = (short) (this.scrollPos - 1);
            if (this.scrollPos < 0) {
                this.scrollPos = 0;
            }
        } else if (key == 15) {
            this.scrollPos = (short) (this.scrollPos + 1);
            if (this.scrollPos > this.itemCount - 1) {
                this.scrollPos = (short) (this.itemCount - 1);
            }
        } else if (key == 18) {
            // Key 18 confirms and does nothing when no item is under the selection.
            if (this.scrollMax == 0) {
                if (getPayload() != null) {
                    MenuList menuList = new MenuList((byte) 3);
                    // The menu is laid out before its data is set and is then pushed onto the
                    // owner.
                    menuList.layout();
                    menuList.data = getPayload();
                    this.owner.pushActive(menuList);
                }
            } else if (getPayload() != null) {
                this.owner.showDialog(null, "功能暂未开通.", new short[]{34}, new short[1]);
            }
        }
        // Runs after every key so the description follows the selection; every key is reported as
        // consumed.
        updateText();
        return true;
    }

    @Override // unnamed.Widget
    public final boolean handlePress(int x, int y) {
        if (super.handlePress(x, y)) {
            return true;
        }
        // The tapped cell is found by integer division of the offset from the grid origin (drawn
        // from posX + 4, posY + 36). Only a tap on the grid picks a cell: the header, the
        // description box and the strip right of the last column pick none.
        int column = (x - (this.posX + 4)) / this.marginX;
        // Division truncates toward zero, so without the y >= posY + 36 test below, a tap up to a
        // cell height above the grid would land in row 0.
        int row = (y - (this.posY + 36)) / this.marginY;
        // The hit box leaves out the bottom 50 pixels of the panel height.
        if (GameUtil.isWithinBox(x, y, this.posX, this.posY, this.width, this.height - 50)
                && y >= this.posY + 36 && column < this.columns && row < this.rows) {
            this.scrollPos = (short) (column + row * this.columns);
            // In mode 0 a tap both selects and confirms; in mode 1 it only selects.
            if (this.scrollMax == 0) {
                handleKey(18, -1);
            }
            updateText();
        } else if (GameUtil.isWithinBox(x, y, this.posX + 8, (this.posY + this.height) - 2, 50, 50)) {
            handleKey(18, -1);
        }
        return true;
    }

    /**
     * Release and drag are consumed without effect.
     */
    @Override // unnamed.Widget
    public final boolean handleRelease(int x, int y) {
        return true;
    }

    @Override // unnamed.Widget
    public final boolean handleDrag(int x, int y) {
        return true;
    }
}

/*
 * Shows a titled panel with three selectable slots, each showing PNG icons loaded from /ui/, and
 * runs one fixed command when a slot is chosen. The variant passed to the constructor picks the
 * image numbers, tag, command (2015 or 2016), title sprite and panel sizes. On some screen
 * profiles it also picks a staggered slot arrangement. init loads the icons and then calls update,
 * which sizes the panel for the current screen profile and computes the slot rectangles that
 * handlePress and draw read. Keys and taps move scrollPos, which getType returns as the chosen
 * slot index.
 */
package unnamed;

import com.lanmera.game.Game;

public final class IconMenu extends Widget {
  /**
   * 0 selects the first set of images and commands; any other value behaves as variant 1.
   */
  private byte variant = 0;
  /**
   * Rebuilt by each update as slotCount rows of x, y, width, height.
   */
  private int[][] slots = null;
  private byte slotCount = 3;
  /**
   * Index 0 is drawn at the bottom of each slot on some profiles and sets part of the staggered
   * slot height. Indices 1 to 3 are the icons drawn in slots 0 to 2.
   */
  private SpriteImage[] icons = null;

  public IconMenu(int variant) {
    this.variant = (byte) variant;
  }

  public final void init() {
    // The soft keys are the same for both variants, the tag and left command depend on the
    // variant, and rightCommand is cleared to 0.
    leftSoftKey = 14;
    rightSoftKey = 15;
    if (variant == 0) {
      tag = 606;
      leftCommand = 2015;
    } else {
      tag = 607;
      leftCommand = 2016;
    }
    this.rightCommand = 0;
    int start = 0;
    icons = new SpriteImage[4];
    // icons[0] is only loaded on layouts that draw it below each slot, or (variant 1) stagger the
    // slots by its height: variant 1 skips it only on the column layouts 4, 5, 6 and 7
    if (GameUtil.screenProfile != 1 && GameUtil.screenProfile != 3 && GameUtil.screenProfile != 2 && GameUtil.screenProfile != 10 && GameUtil.screenProfile != 0 && GameUtil.screenProfile != 12 && GameUtil.screenProfile != 11
        && (variant == 0 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7))
      start = 1;
    // Image k is /ui/(154 + k).png for variant 0 and /ui/(158 + k).png for variant 1, so variant 0
    // uses 154 to 157. When start is 1, icons[0] stays null.
    if (variant == 0) {
      for (int k = start; k < this.icons.length; k++)
        this.icons[k] = Actor.loadImage(new StringBuffer("/ui/").append(k + 154).append(".png").toString());
    } else {
      for (int k = start; k < this.icons.length; k++)
        this.icons[k] = Actor.loadImage(new StringBuffer("/ui/").append(k + 158).append(".png").toString());
    }
    // update must come after the icons are loaded, because the staggered layout reads the heights
    // of icons[0] and icons[1].
    update();
  }

  /**
   * Panel size is chosen by screen profile and variant; the fallback takes the screen width less
   * 10. The panel is centred horizontally, and vertically within the screen height less
   * Game.layoutOffset. Example: a 240-pixel-wide screen under the fallback gives width 230 and
   * posX 5.
   */
  public final void update() {
    if (variant == 0) {
      if (GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
        width = 390;
        height = 182;
      } else if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 2) {
        width = 380;
        height = 182;
      } else if (GameUtil.screenProfile == 5 || GameUtil.screenProfile == 1) {
        width = 310;
        height = 182;
      } else {
        width = (short)(Game.screenWidth - 10);
        height = 140;
      }
      posX = (short)((Game.screenWidth - width) / 2);
      posY = (short)((Game.screenHeight - height - Game.layoutOffset) / 2);
    } else {
      if (GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
        width = 410;
        height = 280;
      } else if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 2) {
        width = 380;
        height = 220;
      } else if (GameUtil.screenProfile == 5 || GameUtil.screenProfile == 1) {
        width = 310;
        height = 160;
      } else {
        width = (short)(Game.screenWidth - 10);
        height = 140;
      }
      posX = (short)((Game.screenWidth - width) / 2);
      posY = (short)((Game.screenHeight - height - Game.layoutOffset) / 2);
    }
    // Both layouts start the slots 38 pixels below posY, under the 24-pixel title band that draw
    // places at posY + 7.
    this.slots = new int[this.slotCount][4];
    if (variant == 0 || (variant == 1 && (GameUtil.screenProfile == 4 || GameUtil.screenProfile == 1 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 5))) {
      // three equal columns side by side
      for (int k = 0; k < this.slots.length; k++) {
        // Example: width 390 gives columns (390 - 16) / 3 = 124 wide at posX + 8, + 132 and + 256,
        // each 182 - 46 = 136 tall.
        this.slots[k][0] = posX + 8 + ((width - 16) / 3) * k;
        this.slots[k][1] = posY + 8 + 30;
        this.slots[k][2] = (width - 16) / 3;
        this.slots[k][3] = height - 16 - 30;
      }
    } else {
      // one slot centred on top, the other two staggered below at left and right
      for (int k = 0; k < this.slots.length; k++) {
        this.slots[k][2] = (width - 16) / 3;
        // Each slot is tall enough for the slot icon, a 10-pixel gap and icons[0] beneath them.
        this.slots[k][3] = icons[0].getHeight() + 10 + icons[1].getHeight();
      }
      // Example with width 410: slot width is 394 / 3 = 131, so slot 0 sits at posX + 135, slot 1
      // at posX + 4 and slot 2 at posX + 266. The lower two slots are shifted down by half a slot
      // height.
      this.slots[0][0] = posX + 4 + (width - 16 - this.slots[0][2]) / 2;
      this.slots[0][1] = posY + 8 + 30;
      this.slots[1][0] = posX + 4;
      this.slots[1][1] = posY + 8 + 30 + this.slots[1][3] / 2;
      this.slots[2][0] = posX + 4 + (this.slots[1][2] << 1);
      this.slots[2][1] = posY + 8 + 30 + this.slots[1][3] / 2;
    }
  }

  /**
   * The base Widget gets first claim on the tap. A tap on a slot selects it and runs the variant's
   * command through handleKey, and any other tap is still consumed.
   */
  public final boolean handlePress(int px, int py) {
    if (super.handlePress(px, py)) {
      return true;
    }
    if (GameUtil.isWithinBox(px, py, posX, posY, width, height)) {
      for (int j = 0; j < this.slots.length; j++) {
        if (GameUtil.isWithinBox(px, py, this.slots[j][0], this.slots[j][1], this.slots[j][2], this.slots[j][3])) {
          scrollPos = (byte)j;
          handleKey(18, -1);
          return true;
        }
      }
      return true;
    }
    return true;
  }

  public final int getType() {
    return scrollPos;
  }

  public final Object getPayload() {
    return null;
  }

  /**
   * Always reports true without drawing anything.
   */
  public final boolean drawClosing(Painter painter) {
    return true;
  }

  public final void draw(Painter painter) {
    // The panel background extends Game.layoutOffset below height, the same amount update
    // subtracted when centring.
    ImageDrawer.drawPanel(painter, posX, posY, width, height + Game.layoutOffset);
    ImageDrawer.drawOutlinedRect(painter, posX + 8, posY + 7, width - 16, 24, 0xff7045);
    if (variant == 0) {
      // Title sprite 30 or 31 is centred in the 24-pixel band, using its size from skillTable.
      short[] titleSprite = GameData.skillTable[30];
      ImageDrawer.drawSprite(painter, 30, posX + (width - titleSprite[2]) / 2, posY + 7 + (24 - titleSprite[3]) / 2);
    } else {
      short[] titleSprite = GameData.skillTable[31];
      ImageDrawer.drawSprite(painter, 31, posX + (width - titleSprite[2]) / 2, posY + 7 + (24 - titleSprite[3]) / 2);
    }
    for (int index = 0; index < this.slots.length; index++) {
      int cellX = this.slots[index][0];
      int cellY = this.slots[index][1];
      int cellW = this.slots[index][2];
      int cellH = this.slots[index][3];
      if (variant == 0) {
        ImageDrawer.clearScreen(painter);
        ImageDrawer.drawImageAt(painter, this.icons[index + 1], cellX + (cellW - this.icons[index + 1].getWidth()) / 2, cellY + 4);
        // On these profiles a framed sprite (150) is drawn 18 pixels below each slot icon and
        // shows the selection. On the other profiles icons[0] is drawn 2 pixels above the slot
        // bottom and no selection is shown.
        if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 13 || GameUtil.screenProfile == 5) {
          // With pad 4 the outer frame is the sprite size plus 8 and the inner highlight plus 6.
          // Profiles 9, 8, 6 and 7 use pad 1, which gives plus 2 and an inner highlight exactly
          // the sprite size.
          int pad = 4;
          if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7) {
            pad = 1;
          }
          short[] iconSprite = GameData.skillTable[150];
          int iconX = cellX + (cellW - iconSprite[2]) / 2;
          int iconY = cellY + this.icons[index + 1].getHeight() + 18;
          ImageDrawer.drawOutlinedRect(painter, iconX - pad, iconY - pad, iconSprite[2] + (pad << 1), iconSprite[3] + (pad << 1), 0xd5af8b);
          // The selection highlight is skipped when Game.largeScreen is true.
          if (!Game.largeScreen && this.scrollPos == index) {
            ImageDrawer.drawOutlinedRect(painter, iconX - pad, iconY - pad, iconSprite[2] + (pad << 1), iconSprite[3] + (pad << 1), 0x0b987d);
            ImageDrawer.drawOutlinedRect(painter, iconX - pad + 1, iconY - pad + 1, iconSprite[2] + (pad - 1 << 1), iconSprite[3] + (pad - 1 << 1), 0x38e0d0);
          }
          ImageDrawer.drawSprite(painter, 150, iconX, iconY);
        } else {
          ImageDrawer.drawImageAt(painter, this.icons[0], cellX + (cellW - this.icons[0].getWidth()) / 2, cellY + cellH - 2 - this.icons[0].getHeight());
        }
      } else {
        ImageDrawer.clearScreen(painter);
        ImageDrawer.drawImageAt(painter, this.icons[index + 1], cellX + (cellW - this.icons[index + 1].getWidth()) / 2, cellY + 4);
        // Variant 1 follows the same scheme with sprite 151, a fixed 4-pixel pad and without
        // profile 13.
        if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5) {
          short[] iconSprite = GameData.skillTable[151];
          int iconX = cellX + (cellW - iconSprite[2]) / 2;
          int iconY = cellY + this.icons[index + 1].getHeight() + 18;
          ImageDrawer.drawOutlinedRect(painter, iconX - 4, iconY - 4, iconSprite[2] + 8, iconSprite[3] + 8, 0xd5af8b);
          if (!Game.largeScreen && this.scrollPos == index) {
            ImageDrawer.drawOutlinedRect(painter, iconX - 4, iconY - 4, iconSprite[2] + 8, iconSprite[3] + 8, 0x0b987d);
            ImageDrawer.drawOutlinedRect(painter, iconX - 3, iconY - 3, iconSprite[2] + 6, iconSprite[3] + 6, 0x38e0d0);
          }
          ImageDrawer.drawSprite(painter, 151, iconX, iconY);
        } else {
          ImageDrawer.drawImageAt(painter, this.icons[0], cellX + (cellW - this.icons[0].getWidth()) / 2, cellY + cellH - 2 - this.icons[0].getHeight());
        }
      }
    }
    drawCloseButton(painter);
  }

  /**
   * Codes 13 and 12 move back and 17 and 15 move forward, clamped to 0..slotCount - 1. Code 18
   * runs 2015 or 2016 by variant, the same commands init put in leftCommand, and leaves the slot
   * index to be read through getType.
   */
  public final boolean handleKey(int keyCode, int extra) {
    if (keyCode == 13 || keyCode == 12) {
      scrollPos--;
      if (scrollPos < 0) {
        scrollPos = 0;
      }
    } else if (keyCode == 17 || keyCode == 15) {
      scrollPos++;
      if (scrollPos > this.slotCount - 1) {
        scrollPos = (short)(this.slotCount - 1);
      }
    } else if (keyCode == 18) {
      if (variant == 0) {
        owner.keyHandler.runCommand(2015, this);
      } else {
        owner.keyHandler.runCommand(2016, this);
      }
    }
    return true;
  }
}

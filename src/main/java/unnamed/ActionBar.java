/*
 * Lays out and draws a panel along the bottom of the screen showing a Combatant's text and
 * portrait, with an optional row of buttons, and turns key presses or taps on those buttons into
 * commands. update must run before the other methods. It places the panel from the label's
 * laid-out height and builds buttonRects from actions, which handleKey, handlePress and draw then
 * read. The selected button index is kept in scrollPos, moved by keys and returned by getType. A
 * tap runs the tapped button's command without changing the selection.
 */
package unnamed;

import com.lanmera.game.Game;

public final class ActionBar extends Widget {
  public Combatant source = null;
  public TextPager label = null;
  public short[] actions = null;
  /**
   * Null until update finds actions set; handleKey, handlePress and draw all treat null as having
   * no buttons.
   */
  private int[][] buttonRects = null;

  public final void update() {
    posX = 0;
    width = Game.screenWidth;
    // Requires source to be set; the panel text is the game text whose id is stored in the
    // Combatant's short slots.
    String text = GameData.getText(GameUtil.getShortAt(this.source.shortSlots, Combatant.TEXT_ID_INDEX));
    leftCommand = 19999;
    label.currentColor = 0x86582c;
    // Wraps the text to the panel width less 18, so label.bounds[3] holds its height before the
    // panel height is derived from it.
    label.layout(text, width - 18, -1);
    int gap = 6;
    // Example: a 30-pixel label gives 30 + 2 + 16 + 2 + 40 = 90, so the panel fills the bottom 90
    // pixels. The listed profiles give up 16 pixels at the bottom and use a 10-pixel gap above the
    // buttons instead of 6.
    int panelH = label.bounds[3] + 2 + 16 + 2 + 40;
    if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13) {
      gap = 10;
      panelH = label.bounds[3] + 2 + 16 + 2 + 24;
    }
    posY = (short)(Game.screenHeight - panelH);
    height = (short)panelH;
    // Moves the label to 10, 9 inside the panel, keeping the size that layout gave it.
    label.setBounds(new short[] { (short)(posX + 10), (short)(posY + 9), label.bounds[2], label.bounds[3] });

    if (this.actions == null)
      return;
    // actions holds a sprite id and a command id per button, starting at index 1
    this.buttonRects = new int[this.actions.length / 2][4];
    short[] buttonSprite = GameData.skillTable[76];
    // A single button is right-aligned 20 pixels in from the panel's right edge.
    if (this.buttonRects.length == 1) {
      this.buttonRects[0][0] = posX + width - 20 - buttonSprite[2];
      this.buttonRects[0][1] = posY + 8 + label.bounds[3] + gap;
      this.buttonRects[0][2] = buttonSprite[2];
      this.buttonRects[0][3] = buttonSprite[3];
    } else {
      // Spreads the buttons so the first starts 10 pixels in and the last ends 10 pixels before
      // the right edge. Example: width 240, sprite width 40 and three buttons give spacing 180 / 2
      // = 90, so the x offsets are 10, 100 and 190.
      int spacing = (width - 20 - buttonSprite[2]) / (this.buttonRects.length - 1);
      for (int k = 0; k < this.buttonRects.length; k++) {
        this.buttonRects[k][0] = posX + 10 + spacing * k;
        this.buttonRects[k][1] = posY + 8 + label.bounds[3] + gap;
        this.buttonRects[k][2] = buttonSprite[2];
        this.buttonRects[k][3] = buttonSprite[3];
      }
    }
  }

  /**
   * Codes 13 and 12 move the selection back and 17 and 15 move it forward, clamped to the button
   * range; 18 runs the selected button's command. Every key is reported as consumed, including
   * when there are no buttons.
   */
  public final boolean handleKey(int action, int keyCode) {
    if (this.buttonRects == null) {
      return true;
    }
    if (action == 13 || action == 12) {
      this.scrollPos--;
      if (this.scrollPos < 0) {
        this.scrollPos = 0;
      }
    } else if (action == 17 || action == 15) {
      this.scrollPos++;
      if (this.scrollPos > this.buttonRects.length - 1) {
        this.scrollPos = (short)(this.buttonRects.length - 1);
      }
    } else if (action == 18) {
      owner.keyHandler.runCommand(this.actions[2 * this.scrollPos + 2], this);
    }
    return true;
  }

  public final int getType() {
    return this.scrollPos;
  }

  public final Object getPayload() {
    return null;
  }

  public final boolean handlePress(int px, int py) {
    if (this.buttonRects == null) {
      return true;
    }
    // Every tap is consumed. Only a tap inside a button rect runs that button's command, and
    // scrollPos is left as it was.
    if (GameUtil.isWithinBox(px, py, posX, posY, width, height)) {
      for (int k = 0; k < this.buttonRects.length; k++) {
        if (GameUtil.isWithinBox(px, py, this.buttonRects[k][0], this.buttonRects[k][1], this.buttonRects[k][2], this.buttonRects[k][3])) {
          owner.keyHandler.runCommand(this.actions[k * 2 + 2], this);
          return true;
        }
      }
      return true;
    }
    return true;
  }

  public final void draw(Painter painter) {
    ImageDrawer.drawPanel(painter, posX, posY, width, height);
    short iconId = GameUtil.getShortAt(this.source.shortSlots, Combatant.ICON_ID_INDEX);
    SpriteImage icon = null;
    if (iconId != -1)
      icon = GameData.getImage(iconId);
    ImageDrawer.clearScreen(painter);
    if (icon != null) {
      // The portrait sits above the panel, with its bottom edge on the panel's top edge.
      ImageDrawer.drawImageAt(painter, icon, posX, posY - icon.getHeight());
    }
    // Frames the label area with the same 8-pixel inset used to position the label.
    ImageDrawer.drawOutlinedRect(painter, posX + 8, posY + 8, width - 16, label.bounds[3] + 2, 0xd5af8a);
    if (this.label != null) {
      this.label.render(painter);
    }
    if (this.buttonRects == null) {
      return;
    }
    for (int i = 0; i < this.buttonRects.length; i++) {
      short spriteId = this.actions[1 + i * 2];
      // Button frames and the selection highlight are drawn only when Game.largeScreen is false.
      // On a 176-pixel-wide screen the frame is 4 pixels narrower than the button on each side
      // instead of 4 pixels wider.
      if (!Game.largeScreen) {
        if (Game.screenWidth == 176) {
          ImageDrawer.drawOutlinedRect(painter, this.buttonRects[i][0] + 4, this.buttonRects[i][1] - 4, this.buttonRects[i][2] - 8, this.buttonRects[i][3] + 8, 0xd5af8b);
        } else {
          ImageDrawer.drawOutlinedRect(painter, this.buttonRects[i][0] - 4, this.buttonRects[i][1] - 4, this.buttonRects[i][2] + 8, this.buttonRects[i][3] + 8, 0xd5af8b);
        }
        // The selected button gets a two-tone border, with the inner line one pixel inside the
        // outer.
        if (this.scrollPos == i) {
          ImageDrawer.drawOutlinedRect(painter, this.buttonRects[i][0] - 4, this.buttonRects[i][1] - 4, this.buttonRects[i][2] + 8, this.buttonRects[i][3] + 8, 0x0b987d);
          ImageDrawer.drawOutlinedRect(painter, this.buttonRects[i][0] - 3, this.buttonRects[i][1] - 3, this.buttonRects[i][2] + 6, this.buttonRects[i][3] + 6, 0x38e0d0);
        }
      }
      ImageDrawer.drawSprite(painter, spriteId, this.buttonRects[i][0], this.buttonRects[i][1]);
    }
  }

  public final Combatant getSource() {
    return this.source;
  }
}

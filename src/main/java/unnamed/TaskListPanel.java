/*
 * Shows a scrollable list of Player2 task entries in a titled panel and opens a detail dialog for
 * the selected one. The caller must fill tasks, taskCount and rowLayout before update runs. update
 * measures each row, splitting long names over two lines, and stores offsets, heights, line counts
 * and split indices in rowLayout. draw, handleKey and handlePress all map rows to screen positions
 * from rowLayout and scrollIndex, the first row scrolled to, while scrollPos holds the selected
 * row. draw also records in overflow whether rows run past the bottom, which handlePress reads
 * before scrolling down.
 */
package unnamed;

import com.lanmera.game.Game;
import java.util.Vector;

public final class TaskListPanel extends Widget {
  public int taskCount = 0;
  /**
   * Holds rowStride ints per row: [0] the row's vertical offset from the first row, [1] its
   * height, [2] its line count (1 or 2), [3] the split index for two-line names or else the name
   * length. It needs at least rowStride * taskCount entries.
   */
  public int[] rowLayout = null;
  /**
   * Index of the row at the top of the visible area; its offset is subtracted from every row's
   * offset when rows are positioned.
   */
  private int scrollIndex = 0;
  public int rowStride = 4;
  private boolean overflow = false;
  private int[] bobOffsets;

  public Vector tasks;

  /**
   * Eight-frame cycle of -1, -1, 0, 0, +1, +1, 0, 0, indexed by Game.tick.
   */
  public TaskListPanel() {
    // vertical offsets that make the scroll arrows bob over the frames
    int[] offsets = new int[8];
    // Entries 2, 3, 6 and 7 keep Java's default of 0.
    offsets[0] = -1;
    offsets[1] = -1;
    offsets[4] = 1;
    offsets[5] = 1;
    bobOffsets = offsets;
    tasks = null;
  }

  /**
   * Builds a new Vector from GameData.tasks in the order state 4, then state 0, then state 1,
   * keeping the original order inside each group; tasks in any other state are left out. Example:
   * states 1, 0, 4, 2, 0 come out as the state-4 task, the two state-0 tasks in order, then the
   * state-1 task.
   */
  public static Vector sortTasks() {
    Vector result = new Vector();
    if (GameData.tasks.isEmpty()) {
      return result;
    } else {
      Vector done = new Vector();
      Vector pending = new Vector();
      Vector ready = new Vector();
      for (int i = 0; i < GameData.tasks.size(); i++) {
        Player2 task;
        switch ((task = (Player2)GameData.tasks.elementAt(i)).getState()) {
          case 1:
            done.addElement(task);
            break;

          case 0:
            pending.addElement(task);
            break;

          case 4:
            ready.addElement(task);
            break;
        }
      }

      for (int i = 0; i < ready.size(); i++) {
        result.addElement(ready.elementAt(i));
      }

      ready.removeAllElements();
      for (int i = 0; i < pending.size(); i++) {
        result.addElement(pending.elementAt(i));
      }

      pending.removeAllElements();
      for (int i = 0; i < done.size(); i++) {
        result.addElement(done.elementAt(i));
      }

      done.removeAllElements();
      return result;
    }
  }

  public final void update() {

    // Profiles 9, 8, 6, 7 and 4 use a 10-pixel side margin and a tenth of the height at the top;
    // the others inset by a sixth of each dimension. Both raise the panel by half of
    // Game.layoutOffset.
    if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4)
    {
      posX = 10;
      posY = (short)(Game.screenHeight / 10 - Game.layoutOffset / 2);
    } else
    {
      posX = (short)(Game.screenWidth / 6);
      posY = (short)(Game.screenHeight / 6 - Game.layoutOffset / 2);
    }
    // Example: a 240 x 320 screen with no layoutOffset on one of the other profiles gives posX 40,
    // posY 53, width 160 and height 214.
    width = (short)(Game.screenWidth - 2 * posX);
    height = (short)(Game.screenHeight - 2 * posY - Game.layoutOffset);
    // Names get 60 pixels less than the panel width, and each row is at least as tall as
    // skillTable sprite 23 plus 2.
    int textW = this.width - 60;
    short[] marker;
    int lineH = (marker = GameData.skillTable[23])[3] + 2;
    for (int row = 0; row < this.taskCount; row++)
    {
      Player2 task;
      // The state suffixes appended here must match the ones draw appends, because the stored
      // split index applies to that same string.
      String name = Player2.getPrimaryName(task = (Player2)this.tasks.elementAt(row));
      if (task.getState() == 1)
      {
        name = new StringBuffer(String.valueOf(name)).append("[已完成]").toString();
      } else if (task.getState() == 4)
      {
        name = new StringBuffer(String.valueOf(name)).append("[任务可交]").toString();
      }
      int lines;
      // For a name that is too wide, [3] ends as the largest index below the length whose prefix
      // is narrower than textW, since each passing index overwrites the last. Text from that index
      // on goes on the second line.
      if (FontManager.getStringWidth(name) > textW)
      {
        lines = 2;

        for (int ci = 0; ci < name.length(); ci++)
        {
          if (FontManager.getStringWidth(name.substring(0, ci)) < textW)
          {
            this.rowLayout[this.rowStride * row + 3] = ci;
          }
        }
      }
      else
      {
        lines = 1;
        this.rowLayout[this.rowStride * row + 3] = name.length();
      }
      if (row == 0)
      {
        // Row height is GameUtil.fontHeight per line plus 4, but never less than sprite 23's height plus 2.
        this.rowLayout[this.rowStride * row + 1] = GameUtil.fontHeight * lines + 4;
        if (this.rowLayout[this.rowStride * row + 1] < lineH)
        {
          this.rowLayout[this.rowStride * row + 1] = lineH;
        }
      }
      else
      {
        // With rowStride 4, offsets -4 and -3 are the previous row's offset and height, so each
        // row starts where the previous one ends. Example: with fontHeight 12 and lineH 20, row 0
        // is 20 tall, a two-line row 1 is 28 tall at offset 20, and row 2 starts at 48.
        this.rowLayout[this.rowStride * row] = this.rowLayout[this.rowStride * row - 3] + this.rowLayout[this.rowStride * row - 4];
        this.rowLayout[this.rowStride * row + 1] = GameUtil.fontHeight * lines + 4;
        if (this.rowLayout[this.rowStride * row + 1] < lineH)
        {
          this.rowLayout[this.rowStride * row + 1] = lineH;
        }
      }
      this.rowLayout[this.rowStride * row + 2] = lines;
    }
  }

  public final int getType() {
    return this.scrollPos;
  }

  public final Object getPayload() {
    // Returns the selected task, or null when there is no list or scrollPos is past its end.
    if (this.tasks != null && this.scrollPos < this.tasks.size())
    {
      return this.tasks.elementAt(this.scrollPos);
    }
    return null;
  }

  public final boolean handleKey(int keyCode, int extra) {
    // Without tasks there is no row to move to.
    if (keyCode == 13 && this.taskCount > 0)
    {
      this.scrollPos--;
      if (this.scrollPos < 0)
      {
        this.scrollPos = 0;
      }
      // Scrolls up one row when the selected row's bottom, measured from scrollIndex's offset, is
      // less than rowLayout[0].
      if (this.rowLayout[this.rowStride * this.scrollPos] + this.rowLayout[this.rowStride * this.scrollPos + 1] - this.rowLayout[this.rowStride * this.scrollIndex] < this.rowLayout[0])
      {
        this.scrollIndex--;
      }
    }
    else if (keyCode == 17 && this.taskCount > 0)
    {
      this.scrollPos++;
      if (this.scrollPos > this.taskCount - 1)
      {
        this.scrollPos = (short)(this.taskCount - 1);
      }
      // Compares the selected row's bottom on screen with a limit 24 pixels above the panel bottom
      // less Game.layoutOffset. At most two rows are scrolled per press.
      if (this.posY + 28 + this.rowLayout[0] + this.rowLayout[this.rowStride * this.scrollPos] + this.rowLayout[this.rowStride * this.scrollPos + 1] - this.rowLayout[this.rowStride * this.scrollIndex] > this.posY + this.height - 24 - Game.layoutOffset)
      {
        this.scrollIndex++;
        if (this.posY + 28 + this.rowLayout[0] + this.rowLayout[this.rowStride * this.scrollPos] + this.rowLayout[this.rowStride * this.scrollPos + 1] - this.rowLayout[this.rowStride * this.scrollIndex] > this.posY + this.height - 24 - Game.layoutOffset)
        {
          this.scrollIndex++;
        }
      }
    }
    else
    {
      Player2 task;
      if (keyCode == 18)
      {
        if ((task = (Player2)getPayload()) != null)
        {
          // The detail text is TextPager.CODE_COLOR and the character '\020', then the name with
          // its state suffix, a newline, and the secondary name.
          StringBuffer buffer;
          (buffer = new StringBuffer()).append(TextPager.CODE_COLOR);
          buffer.append('\020');
          buffer.append(Player2.getPrimaryName(task));
          if (task.getState() == 1)
          {
            buffer.append("[已完成]");
          }
          else if (task.getState() == 4)
          {
            buffer.append("[任务可交]");
          }
          buffer.append("\n");
          buffer.append(Player2.getSecondaryName(task));
          // Profiles 1, 3, 10 and 0 give the dialog its button as short id 34; the others pass
          // game text 14 as a string. Both pass a one-entry short array holding 0.
          if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0)
          {
            owner.showDialog(null, buffer.toString(), new short[] { 34 }, new short[1]);
          }
          else
          {
            owner.showDialog(null, buffer.toString(), new String[] { GameData.getText(14) }, new short[1]);
          }
        }
      }
    }
    return true;
  }

  public final boolean handlePress(int px, int py) {
    if (super.handlePress(px, py)) {
      return true;
    }
    if (this.rowLayout == null || this.rowLayout.length == 0) {
      return true;
    }
    // Touches are tested as 2 x 2 rectangles. The bottom strip scrolls down only when the last
    // draw found overflow and the selected row still fits above the bottom edge. A strip from posY
    // down to the arrow height plus 32 scrolls up while scrollIndex is above 0. Otherwise the
    // touched row is selected and its detail opened as if key 18 were pressed.
    SpriteImage arrow = GameData.getImage(184);
    if (GameUtil.rectsOverlap(px, py, 2, 2, posX, posY + height - 8, width, 8 + Game.layoutOffset) && this.overflow && posY + 28 + this.rowLayout[this.rowStride * this.scrollPos] + this.rowLayout[this.rowStride * this.scrollPos + 1] - this.rowLayout[this.rowStride * this.scrollIndex] <= posY + this.height - 8 - Game.layoutOffset) {
      this.scrollIndex++;
    } else if (GameUtil.rectsOverlap(px, py, 2, 2, posX, posY, width, arrow.getHeight() + 4 + 28) && this.scrollIndex > 0) {
      this.scrollIndex--;
    } else if (GameUtil.rectsOverlap(px, py, 2, 2, posX, posY, width, height)) {
      for (int row = 0; row < this.taskCount; row++) {
        // A row counts only if its bottom fits above the panel bottom less 8 and
        // Game.layoutOffset. Its hit area ends the arrow width plus 8 pixels before the panel's
        // right edge.
        if (posY + 28 + this.rowLayout[this.rowStride * row] + this.rowLayout[this.rowStride * row + 1] - this.rowLayout[this.rowStride * this.scrollIndex] <= posY + this.height - 8 - Game.layoutOffset && GameUtil.rectsOverlap(px, py, 2, 2, posX + 8, posY + 28 + this.rowLayout[0] + this.rowLayout[this.rowStride * row] - this.rowLayout[this.rowStride * this.scrollIndex], width - arrow.getWidth() - 16, this.rowLayout[this.rowStride * row + 1])) {
          this.scrollPos = (byte)row;
          handleKey(18, -1);
          return true;
        }
      }
    }
    return true;
  }

  /**
   * Releases and drags are consumed with no effect.
   */
  public final boolean handleRelease(int px, int py) {
    return true;
  }

  public final boolean handleDrag(int px, int py) {
    return true;
  }

  public final void draw(Painter painter) {
    ImageDrawer.drawPanel(painter, posX, posY, width, height + Game.layoutOffset);
    ImageDrawer.drawOutlinedRect(painter, posX + 8, posY + 7, width - 16, 24, 0xff7045);
    short[] titleSprite = GameData.skillTable[33];
    ImageDrawer.drawSprite(painter, 33, posX + (width - titleSprite[2]) / 2, posY + 7 + (24 - titleSprite[3]) / 2);
    SpriteImage arrow = GameData.getImage(184);
    // overflow is recomputed each frame and read by handlePress for the down-scroll strip.
    this.overflow = false;
    for (int row = 0; row < this.taskCount; row++) {
      // The first row whose bottom passes the panel bottom less 8 and Game.layoutOffset sets
      // overflow and draws the down strip with the arrow through drawImageRotated. It then ends
      // the loop, so no later row is drawn.
      if (posY + 28 + this.rowLayout[0] + this.rowLayout[this.rowStride * row] + this.rowLayout[this.rowStride * row + 1] - this.rowLayout[this.rowStride * this.scrollIndex] > posY + this.height - 8 - Game.layoutOffset) {
        this.overflow = true;
        ImageDrawer.drawOutlinedRect(painter, posX + 8, posY + this.height - 18, width - 16, 8, 0xff7045);
        ImageDrawer.clearScreen(painter);
        // bobOffsets[Game.tick % 8] shifts the arrow by -1, 0 or +1 pixels from frame to frame.
        ImageDrawer.drawImageRotated(painter, arrow, posX + (width - arrow.getWidth()) / 2, posY + this.height - 18 + this.bobOffsets[Game.tick % this.bobOffsets.length], 0, 0, arrow.getWidth(), arrow.getHeight(), (byte)1);
        break;
      }
      // Rows whose bottom lies above the scrolled top are skipped.
      if (this.rowLayout[this.rowStride * row] + this.rowLayout[this.rowStride * row + 1] - this.rowLayout[this.rowStride * this.scrollIndex] < this.rowLayout[0]) {
        continue;
      }
      int itemX = posX + 8;
      // Screen y is posY plus the 28-pixel title area, plus rowLayout[0], plus the row's offset
      // less the offset of scrollIndex.
      int itemY = posY + 28 + this.rowLayout[0] + this.rowLayout[this.rowStride * row] - this.rowLayout[this.rowStride * this.scrollIndex];
      int itemW = width - 16;
      int itemH = this.rowLayout[this.rowStride * row + 1];
      int lines = this.rowLayout[this.rowStride * row + 2];
      int split = this.rowLayout[this.rowStride * row + 3];
      // The selection frame is drawn only when Game.largeScreen is false; every row gets an inner
      // frame inset by 2.
      if (row == this.scrollPos && !Game.largeScreen) {
        ImageDrawer.drawOutlinedRect(painter, itemX, itemY, itemW, itemH, 0x38e0d0);
      }
      ImageDrawer.drawOutlinedRect(painter, itemX + 2, itemY + 2, itemW - 4, itemH - 4, 0xd5af8b);
      Player2 task = (Player2)this.tasks.elementAt(row);
      short kind = task.getId();
      String name = Player2.getPrimaryName(task);
      if (task.getState() == 1) {
        name = new StringBuffer(String.valueOf(name)).append("[已完成]").toString();
      } else if (task.getState() == 4) {
        name = new StringBuffer(String.valueOf(name)).append("[任务可交]").toString();
      }
      if (lines == 1) {
        // Single-line names of these task ids use colour 255 instead of 0. The text starts 30
        // pixels in and is centred vertically in the row.
        if (kind == 3 || kind == 11 || kind == 12 || kind == 23 || kind == 24 || kind == 25 || kind == 26 || kind == 35 || kind == 45 || kind == 46 || kind == 55) {
          ImageDrawer.drawColoredText(painter, name, itemX + 30, itemY + (itemH - GameUtil.fontHeight) / 2, 255);
        } else {
          ImageDrawer.drawColoredText(painter, name, itemX + 30, itemY + (itemH - GameUtil.fontHeight) / 2, 0);
        }
        // Only state-0 tasks get sprite 25 at the row's right end, drawn after the clip is reset
        // to the whole screen.
        if (task.getState() != 1 && task.getState() == 0) {
          ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
          ImageDrawer.drawSprite(painter, 25, itemX + itemW - 30, itemY);
        }
        continue;
      }
      if (lines == 2) {
        ImageDrawer.drawColoredText(painter, name.substring(0, split), itemX + 30, itemY + 2, 0);
        // The second line starts at the split index.
        ImageDrawer.drawColoredText(painter, name.substring(split), itemX + 30, itemY + 2 + GameUtil.fontHeight, 0);
      }
    }
    // The up strip and its bobbing arrow appear at the top whenever the list is scrolled.
    if (this.scrollIndex > 0) {
      ImageDrawer.drawOutlinedRect(painter, posX + 8, posY + 28 + arrow.getHeight(), width - 16, 8, 0xff7045);
      ImageDrawer.clearScreen(painter);
      ImageDrawer.drawImageAt(painter, arrow, posX + (width - arrow.getWidth()) / 2, posY + 28 + this.bobOffsets[Game.tick % this.bobOffsets.length]);
    }
    drawCloseButton(painter);
  }
}

/*
 * Shows one scripted input challenge built from a row of data table 34. data[0] % 50 picks a text
 * label, a talk dialog or a message strip, each filled from data[1]. handleKey counts presses of
 * the action in data[2]. On reaching data[3] it may queue an event carrying data[15] and sets
 * closing. A wrong action starts a 20-frame hint that draw shows and counts down. While a talk
 * dialog is unfinished, each key or release first advances it and is dropped when that advance
 * returns false.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

public final class MapEvent extends Widget {
    /**
     * Row layout as read here: 0 kind, 1 text or dialog id, 2 expected action, 3 required presses,
     * 4..7 tap box (or a tag reference when data[4] is -1000 or less), 15 event value.
     */
    public short[] data = null;
    private byte hitCount = 0;
    private TalkDialog talk = null;
    private TextLabel label = null;
    private TextLabel secondaryDialog = null;
    /**
     * Frames the retry hint stays up; showHint sets it to 20 and each draw call decrements it, so
     * it lasts 20 draws.
     */
    private int hintTimer = 0;
    private String message = null;

    public MapEvent(int index, ScreenManager manager) {
        data = GameData.getDataTable(34)[index];

        // Values of -1000 and below refer to another widget by tag
        if (data[4] <= -1000) {
            int targetTag = GameUtil.absValue(data[4]) - 1000;
            Widget target = manager.findByTag((short) targetTag);
            if (targetTag != 0 && target != null && data[5] > 0) {
                GameUtil.absValue(data[5]);
            }
            // A tag-referencing row returns before any kind-specific field is built, so label,
            // talk and message stay null and draw renders nothing for it.
            return;
        }

        int kind;
        // Java % keeps the sign, so 51 gives kind 1 (talk dialog), while a negative data[0] gives
        // a kind that matches no branch and leaves label, talk and message null.
        if ((kind = data[0] % 50) == 0) {
            label = new TextLabel((byte)1);
            // The label spans the full screen width at y 200 and is one font line plus 2 pixels
            // tall.
            label.setArea(0, 200, Game.screenWidth, GameUtil.fontHeight + 2);
            label.setText(GameData.getText(data[1]));
        } else if (kind == 1) {
            talk = new TalkDialog(data[1]);
        } else if (kind == 2) {
            message = GameData.getText(data[1]);
        }
    }

    /**
     * Counts presses of the expected action and marks the widget closing once the count reaches
     * data[3]; any other key starts the 20-frame retry hint.
     */
    public final boolean handleKey(int keyCode, int rawCode) {
        int action = keyCode;
        // -1 marks a raw code that still has to be translated into an action through KeyMap.
        if (keyCode == -1) {
            action = KeyMap.getKeyAction(rawCode);
        }
        // When advance succeeds the method goes on, so the same press can both advance the dialog
        // and count as a hit.
        if (talk != null && !talk.isFinished() && !talk.advance()) {
            return false;
        }

        if (action == data[2]) {
            hitCount++;
            // The count is compared after incrementing: with data[3] = 3 the third matching press
            // closes, and a data[3] of 0 or less closes on the first.
            if (hitCount >= data[3]) {
                // A data[15] of 0 queues nothing; otherwise the record {1, 3, data[15], -1} is
                // queued before closing is set.
                if (this.data[15] != 0) {
                    Game.getInstance();
                    GameWorld.eventQueue.addElement(new short[] { 1, 3, this.data[15], -1 });
                }
                this.closing = true;
                if (this.talk != null) {
                    this.talk.advance();
                }

            }
            return true;
        }
        // Any non-matching action restarts the 20-frame hint and reports the key as not handled.
        showHint(false);
        return false;
    }

    public final void draw(Painter painter) {
        int kind;
        if ((kind = data[0] % 50) == 0 && label != null) {
            label.render(painter);
        } else if (kind == 1 && talk != null) {
            talk.render(painter);
        } else if (kind == 2) {
            // Kind 2 resets the clip to the whole screen, then, only when a message exists, fills
            // a 50-pixel strip at y 50 and clips to it.
            ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
            if (message != null) {
                ImageDrawer.drawTiledById(painter, 0, 50, Game.screenWidth, 50, 0);
                ImageDrawer.clipRectVisible(painter, 0, 50, Game.screenWidth, 50);
                // Text is centred in the strip: x is half the screen minus half the string width,
                // and y = 75 - fontHeight / 2, e.g. 67 for a 16-pixel font.
                ImageDrawer.drawOutlinedText(painter, message, Game.screenWidth / 2 - FontManager.getStringWidth(message) / 2, 50 - GameUtil.fontHeight / 2 + 25, 16777215, 2);
            }
        }
        // The hint sits over whatever kind was drawn: a panel 20 pixels wider and 16 taller than
        // the measured string, centred on screen, holding text 259.
        if (hintTimer > 0) {
            int textWidth = FontManager.getStringWidth("\u4f60\u6309\u9519\u4e86,\u8bf7\u91cd\u8bd5.");
            ImageDrawer.drawPanel(painter, Game.screenWidth / 2 - textWidth / 2 - 10, Game.screenHeight / 2 - GameUtil.fontHeight / 2 - 8, textWidth + 20, GameUtil.fontHeight + 16);
            ImageDrawer.clearScreen(painter);
            ImageDrawer.drawOutlinedText(painter, GameData.getText(259), Game.screenWidth / 2 - textWidth / 2, Game.screenHeight / 2 - GameUtil.fontHeight / 2, 16767532, 2);
            hintTimer--;
        }
    }

    public final boolean handleRelease(int x, int y) {
        if (talk != null && !talk.isFinished() && !talk.advance()) {
            return false;
        }

        // A data[4] of -999 skips the box test; both paths return false, so a release is never
        // reported as handled.
        if (data[4] != -999 && !GameUtil.isWithinBox(x, y, data[4], data[5], data[6], data[7])) {
            showHint(true);
            return false;
        }

        return false;
    }

    /**
     * Only non-click calls set the timer, so the call from handleRelease never shows the hint.
     */
    private void showHint(boolean isClick) {
        if (!isClick) {
            hintTimer = 20;
        }
    }

    public final int getType() {
        return -1;
    }

    public final Object getPayload() {
        return null;
    }
}

/*
 * Draws a bottom soft-key bar and maps soft-key releases to actions. show stores the two labels,
 * swapped when BattleClient.reverseSoftKeys is set, and the two codes. paint draws a shaded bar
 * with the labels. onKey sends the confirm code straight to showState and routes the cancel code
 * through the current screen and then ActionDispatcher.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeys2 implements FontMetrics {
    private static String leftText;
    private static String rightText;
    private static int cancelCode;
    private static int confirmCode;
    private static boolean visible;

    public static void show(final String leftLabel, final int cancelCode, final String rightLabel, final int confirmCode) {
        SoftKeys2.visible = true;
        // Only the labels swap; cancelCode stays on key 0 and confirmCode on key 1.
        if (BattleClient.reverseSoftKeys) {
            SoftKeys2.leftText = rightLabel;
            SoftKeys2.rightText = leftLabel;
        }
        else {
            SoftKeys2.leftText = leftLabel;
            SoftKeys2.rightText = rightLabel;
        }
        SoftKeys2.cancelCode = cancelCode;
        SoftKeys2.confirmCode = confirmCode;
    }

    public static void paint(final Graphics graphics) {
        if (!SoftKeys2.visible || (SoftKeys2.leftText == null && SoftKeys2.rightText == null)) {
            return;
        }
        int barTop = BattleClient.screenHeight - 31;
        // Subtraction binds tighter than the shift, so the text is centred in the 31-pixel bar:
        // with screen height 320 and font height 15, barTop is 289 and textY is 297.
        final int textY = barTop + (31 - FontMetrics.fontHeight >> 1);
        if (SoftKeys2.leftText == null && SoftKeys2.rightText == null) {
            return;
        }
        graphics.setClip(0, barTop, BattleClient.screenWidth, 31);
        int color = -7496793;
        // barTop moves to the bar's middle line. Each pass outlines a rectangle j pixels above and
        // below it in a colour raised by a fixed step, so later passes form the outer rows.
        barTop += 15;
        for (int j = 0; j <= 15; ++j) {
            graphics.setColor(color);
            graphics.drawRect(-1, barTop - j, 1 + BattleClient.screenWidth, j << 1);
            color += 197379;
        }
        if (SoftKeys2.leftText != null) {
            graphics.setColor(-15260369);
            graphics.drawString(SoftKeys2.leftText, 1, textY, 0);
        }
        if (SoftKeys2.rightText != null) {
            graphics.setColor(-15260369);
            // Anchor 24 is TOP|RIGHT, so the label ends one pixel from the right edge.
            graphics.drawString(SoftKeys2.rightText, BattleClient.screenWidth - 1, textY, 24);
        }
    }

    public static void onKey(final boolean pressed, final int softKey) {
        // Acts on release only; presses (pressed true) are ignored.
        if (!SoftKeys2.visible || pressed) {
            return;
        }
        switch (softKey) {
            case 1: {
                BattleClient.showState(SoftKeys2.confirmCode);
                break;
            }
            case 0: {
                // The current screen gets key 5 first; cancelCode is dispatched with a null item
                // only if the screen declines or there is no screen.
                if (BattleClient.screen != null) {
                    if (!BattleClient.screen.handleKey(5, false)) {
                        ActionDispatcher.dispatchAction(SoftKeys2.cancelCode, null);
                    }
                }
                else {
                    ActionDispatcher.dispatchAction(SoftKeys2.cancelCode, null);
                }
                break;
            }
        }
    }

    /**
     * visible stays set, so paint stops only because both labels are null, while a release still
     * acts. A cancel dispatches -1, which masks to -4096, matches no group and reaches
     * showState(-1).
     */
    public static void reset() {
        SoftKeys2.rightText = null;
        SoftKeys2.leftText = null;
        SoftKeys2.confirmCode = -1;
        SoftKeys2.cancelCode = -1;
    }
}

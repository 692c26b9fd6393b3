package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeys2 implements FontMetrics {
    private static String topText;
    private static String bottomText;
    private static int cancelCode;
    private static int confirmCode;
    private static boolean visible;

    /**
     * Only the label positions swap. cancelCode and confirmCode stay tied to their keys regardless
     * of reverseSoftKeys.
     */
    public static void show(final String s, final int cancelCode, final String s2, final int confirmCode) {
        SoftKeys2.visible = true;
        if (BattleClient.reverseSoftKeys) {
            SoftKeys2.topText = s2;
            SoftKeys2.bottomText = s;
        }
        else {
            SoftKeys2.topText = s;
            SoftKeys2.bottomText = s2;
        }
        SoftKeys2.cancelCode = cancelCode;
        SoftKeys2.confirmCode = confirmCode;
    }

    public static void paint(final Graphics graphics) {
        if (!SoftKeys2.visible || (SoftKeys2.topText == null && SoftKeys2.bottomText == null)) {
            return;
        }
        int i = BattleClient.screenHeight - 31;
        // Centres the text in the 31-pixel bar. The shift binds after the subtraction, so a
        // 15-pixel font gives an offset of 8.
        final int n = i + (31 - FontMetrics.fontHeight >> 1);
        if (SoftKeys2.topText == null && SoftKeys2.bottomText == null) {
            return;
        }
        graphics.setClip(0, i, BattleClient.screenWidth, 31);
        int n2 = -7496793;
        i += 15;
        // Draws 16 nested rectangles around the bar's middle row, each 2 pixels taller than the
        // last, changing the colour by a fixed step each time.
        for (int j = 0; j <= 15; ++j) {
            graphics.setColor(n2);
            graphics.drawRect(-1, i - j, 1 + BattleClient.screenWidth, j << 1);
            n2 += 197379;
        }
        if (SoftKeys2.topText != null) {
            graphics.setColor(-15260369);
            graphics.drawString(SoftKeys2.topText, 1, n, 0);
        }
        if (SoftKeys2.bottomText != null) {
            graphics.setColor(-15260369);
            // Anchor 24 is TOP|RIGHT, so this label ends one pixel from the right edge.
            graphics.drawString(SoftKeys2.bottomText, BattleClient.screenWidth - 1, n, 24);
        }
    }

    public static void onKey(final boolean b, final int n) {
        // Acts on release only; presses (b true) are ignored.
        if (!SoftKeys2.visible || b) {
            return;
        }
        switch (n) {
            case 1: {
                BattleClient.showState(SoftKeys2.confirmCode);
                break;
            }
            case 0: {
                if (BattleClient.screen != null) {
                    // The current screen gets the key first. cancelCode is dispatched only if the
                    // screen does not consume it.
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
     * visible is left as is; with both labels null, paint draws nothing.
     */
    public static void reset() {
        SoftKeys2.bottomText = null;
        SoftKeys2.topText = null;
        SoftKeys2.confirmCode = -1;
        SoftKeys2.cancelCode = -1;
    }
}

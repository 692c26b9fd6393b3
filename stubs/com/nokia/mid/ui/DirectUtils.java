// Stand-in for the Nokia UI API (not served by any registry): draws through MIDP drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Nokia's DirectUtils also offers createImage methods; this stub has only getDirectGraphics.
 */
public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Impl(g);
    }

    /**
     * Maps a Nokia manipulation to a MIDP Sprite.TRANS_* value. Rows: no flip, FLIP_HORIZONTAL,
     * FLIP_VERTICAL, both; columns: rotation 0, 90, 180, 270 counter-clockwise. The image is
     * rotated counter-clockwise and then flipped, so FLIP_HORIZONTAL + ROTATE_n is MIDP's
     * TRANS_MIRROR_ROTn (mirror, then n clockwise); ImageDrawer.rotationCodes[t] maps back to t.
     */
    private static final int[][] TRANS = {
        {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90},
        {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270},
        {Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90},
        {Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_NONE, Sprite.TRANS_ROT270},
    };

    static int toTransform(int manipulation) {
        int flips = manipulation & (DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
        int rotation = manipulation - flips;
        if (rotation < 0 || rotation % 90 != 0) {
            throw new IllegalArgumentException("manipulation " + manipulation);
        }
        int row = ((flips & DirectGraphics.FLIP_HORIZONTAL) != 0 ? 1 : 0)
                + ((flips & DirectGraphics.FLIP_VERTICAL) != 0 ? 2 : 0);
        return TRANS[row][(rotation / 90) % 4];
    }

    private static final class Impl implements DirectGraphics {
        private final Graphics g;

        Impl(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y, anchor);
        }
    }
}

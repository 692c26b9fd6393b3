// Stand-in for the Nokia UI API (not served by any registry): draws through MIDP drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Only the members ImageDrawer uses. Rotations are counter-clockwise; flip and rotation
 * constants may be summed (e.g. FLIP_HORIZONTAL + ROTATE_90).
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

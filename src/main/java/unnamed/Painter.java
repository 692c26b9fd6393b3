/*
 * Wraps a MIDP Graphics so drawing calls go through one object. graphics must be assigned before
 * any call. Every image, string, character and region is drawn with anchor 20, TOP|LEFT, whatever
 * anchor the caller passes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
    public Graphics graphics = null;

    public Painter() {
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    public final void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x, y, 20);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public final void drawString(String text, int x, int y, int anchor) {
        this.graphics.drawString(text, x, y, 20);
    }

    public final void drawChar(char ch, int x, int y, int anchor) {
        this.graphics.drawChar(ch, x, y, 20);
    }

    public final void drawRegion(Image image, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        try {
            // 1x1 images are placeholders and are not drawn
            if (image.getWidth() == 1 && image.getHeight() == 1) {
                return;
            }

            // Errors from drawRegion, such as a source region outside the image, are caught and
            // logged with the arguments instead of being passed up.
            this.graphics.drawRegion(image, sx, sy, sw, sh, transform, x, y, 20);
        } catch (Exception e) {
            System.out.println(new StringBuffer("w = ").append(image.getWidth()).append(",h = ").append(image.getHeight()).append(",sx = ").append(sx).append(",sy = ").append(sy).append(",sw = ").append(sw).append(",sh = ").append(sh).append(",region = ").append(transform).toString());
            e.printStackTrace();
        }

    }

    public final void translate(int x, int y) {
        this.graphics.translate(x, y);
    }
}

/*
 * Draws a stretchable button from three images loaded on the first draw, and passes startGame
 * calls to a shared GameContext before clearing Session.running.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Decoration helpers.
 */
public final class Decor {
    static GameContext game;
    
    private static Image leftImage;
    private static Image fillImage;
    private static Image rightImage;

    public static void startGame(int value)
    {
        System.out.println("+++++++++SDK call startGame");
        game.startGame(value);
        // The flag is cleared only after game.startGame returns.
        Session.running = false;
    }

    /**
     * Render a 3-part stretchable button bar (left cap + repeating fill + right cap).
     */
    public static void drawButtonBar(Graphics g, int x, int y, int width, int height) {
        // The caller's clip is saved here and restored at the end, so the narrowed clips do not
        // leak out.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // Lazy image load
        if (leftImage == null) {
            try {
                leftImage = Image.createImage("/btn1.png");
                fillImage = Image.createImage("/btn2.png");
                rightImage = Image.createImage("/btn3.png");
            } catch (Exception ex) {}
        }

        int endWidth = leftImage.getWidth();
        int fillStep = fillImage.getWidth();

        // Draw fill area
        int centerWidth = width - endWidth - endWidth;
        g.clipRect(x + endWidth, y, centerWidth, height);

        int startX = x + endWidth;
        for (int remaining = centerWidth; remaining > 0; remaining -= fillStep) {
            g.drawImage(fillImage, startX, y, 0);
            startX += fillStep;
        }

        // Draw caps
        g.setClip(clipX, clipY, clipW, clipH);
        g.clipRect(x, y, width, height);
        g.drawImage(leftImage, x, y, 0);
        g.drawImage(rightImage, x + width - endWidth, y, 0);

        // Restore
        g.setClip(clipX, clipY, clipW, clipH);
    }
}

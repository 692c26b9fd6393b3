/*
 * A one-line banner whose type picks the behaviour. Type 2 scrolls characters in from the right
 * edge, type 3 moves the text left until it is gone, and type 4 shows an icon with text. Any other
 * type shows centred text, or scrolls it once if it is too wide. lifetime counts down on each
 * rendered frame that is not scrolling. Once lifetime is negative, render draws nothing and
 * isExpired returns true.
 */
package unnamed;

public final class TextLabel {
    public String text;
    public int x;
    public int y;
    public int width;
    public int height;
    private byte type;
    private short scrollStep;
    /**
     * Start x of each character for type 2, or of the icon and characters for type 4. Each is
     * paired with a second value set to 0.
     */
    private short[][] charPositions;
    public boolean finished;
    public int scrollX;
    public int lifetime;
    private int scrollOffset;
    private SpriteImage icon;
    public boolean highlighted;

    public TextLabel(byte type) {
        this.text = null;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.type = 0;
        this.scrollStep = 0;
        this.charPositions = null;
        this.finished = false;
        this.scrollX = 0;
        this.lifetime = 0;
        this.scrollOffset = 0;
        this.icon = null;
        this.highlighted = false;
        this.type = type;
    }

    public final void setText(String text) {
        this.text = text;
        if (this.type == 2) {
            this.charPositions = new short[text.length()][2];

            for(int index = 0; index < this.charPositions.length; ++index) {
                // Each character starts off-screen at its offset in the string. For example, on a
                // 176 px screen an 8 px 'a' before 'b' gives 176 and 184.
                this.charPositions[index][0] = (short)(com.lanmera.game.Game.screenWidth + FontManager.getStringWidth(text.substring(0, index)));
                this.charPositions[index][1] = 0;
            }

        }
    }

    public final void setIconText(SpriteImage icon, String text) {
        this.icon = icon;
        this.text = text;
        if (this.type == 4) {
            this.charPositions = new short[text.length() + 1][2];

            for(int index = 0; index < this.charPositions.length; ++index) {
                if (index == 0) {
                    this.charPositions[0][0] = com.lanmera.game.Game.screenWidth;
                    this.charPositions[0][1] = 0;
                } else {
                    // Entry 0 is the icon at the right screen edge, and the character entries are
                    // shifted right by the icon width.
                    this.charPositions[index][0] = (short)(com.lanmera.game.Game.screenWidth + icon.getWidth() + FontManager.getStringWidth(text.substring(0, index)));
                    this.charPositions[index][1] = 0;
                }
            }

        }
    }

    // the label always starts at x = 0
    public final void setArea(int x, int y, int width, int height) {
        this.x = 0;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final boolean isExpired() {
        if (this.lifetime < 0) {
            return true;
        } else {
        	return false;
        }
    }
    public final void render(Painter canvas) {
        if (lifetime < 0) {
            return;
        }

        boolean scrolling = false;
        if (type == 4 && highlighted) {
            // Blinks the highlight frame between a 1 px and a 2 px margin every 5 ticks.
            if (com.lanmera.game.Game.tick % 10 > 4) {
            	ImageDrawer.setColorAndFrame(canvas, x - 1, y - 1, width + 2, height + 2, 255 << 16 | 255);
            } else {
            	ImageDrawer.setColorAndFrame(canvas, x - 2, y - 2, width + 4, height + 4, 255 << 16 | 255);
            }
        }

        ImageDrawer.drawTiledById(canvas, x, y, width, height, 0);
        ImageDrawer.clipRectVisible(canvas, x, y, width, height);
        if (type == 2) {
            for(int index = 0; index < charPositions.length; ++index) {
            	ImageDrawer.drawOutlinedChar(canvas, text.charAt(index), charPositions[index][0] - 2 * scrollStep, y + 1, 255 << 16 | 255 << 8 | 255, 2);
            }

            ++scrollStep;
        } else if (type == 3) {
        	ImageDrawer.drawOutlinedText(canvas, text, scrollX, y + height / 2 - GameUtil.fontHeight / 2, 255 << 16 | 255 << 8 | 255, 2);
            // finished is set once the right end of the text passes x = 0.
            scrollX -= 2;
            if (scrollX + FontManager.getStringWidth(text) < 0) {
                finished = true;
            }
        } else {
            int textWidth;
            if (type == 4) {
            	ImageDrawer.clearScreen(canvas);
                if ((textWidth = FontManager.getStringWidth(text) + icon.getWidth()) > width) {
                    scrolling = true;
                    scrollOffset -= 2;
                    // Scrolls in from the label's right edge at 2 px per frame. lifetime is left
                    // alone while scrolling.
                    ImageDrawer.drawImageAt(canvas, icon, x + width + scrollOffset, y + height / 2 - icon.getHeight() / 2);
                    ImageDrawer.drawOutlinedText(canvas, text, x + width + icon.getWidth() + scrollOffset, y + 1, 255 << 16 | 255 << 8 | 255, 2);
                    // A wide icon label scrolls until it has fully left, then this frame counts
                    // lifetime 0 down to -1 and it expires.
                    if (scrollOffset + textWidth + com.lanmera.game.Game.screenWidth < 0) {
                        scrollOffset = 0;
                        lifetime = 0;
                        scrolling = false;
                    }
                } else {
                	ImageDrawer.drawImageAt(canvas, icon, x + (width - textWidth) / 2, y + height / 2 - icon.getHeight() / 2);
                    ImageDrawer.drawOutlinedText(canvas, text, x + (width - textWidth) / 2 + icon.getWidth(), y + 1, 255 << 16 | 255 << 8 | 255, 2);
                    // A centred icon label counts as scrolling, so its lifetime is not
                    // decremented.
                    scrolling = true;
                }
            } else {
                if ((textWidth = FontManager.getStringWidth(text)) > width) {
                    scrolling = true;
                    scrollOffset -= 2;
                    // Wide plain text starts 40 px in. Once its right end passes 3/4 of the width
                    // (120 px for a 160 px label), it expires at once through lifetime -1.
                    ImageDrawer.drawOutlinedText(canvas, text, x + 40 + scrollOffset, y + 1, 255 << 16 | 255 << 8 | 255, 2);
                    if (scrollOffset + textWidth < width / 4 * 3) {
                        scrollOffset = 0;
                        lifetime = -1;
                    }
                } else {
                	// Text that fits is centred. With lifetime 50, it is drawn 51 times before it
                	// expires.
                	ImageDrawer.drawOutlinedText(canvas, text, x + (width - FontManager.getStringWidth(text)) / 2, y + 1, 255 << 16 | 255 << 8 | 255, 2);
                }
            }
        }

        if (!scrolling) {
            --lifetime;
        }
    }

}

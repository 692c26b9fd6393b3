/*
 * Scrolls wrapped text upward through a box, tinting each line by how far it has risen. setup must
 * run before draw: it word-wraps the text by pixel width, dropping colour and speed codes with
 * their argument characters, and places the text just below the box. Each mode-0 draw paints the
 * lines now in view, then scrolls one pixel, and sets done once the last line has cleared the top.
 * A second branch, for mode 1, fills the screen white and steps a text pager through a reverse
 * colour table on a frame timer.
 */
package unnamed;

import com.lanmera.game.Game;

import java.util.Vector;

public final class CreditsPanel extends Widget {
    
    /**
     * Index k tints a line lying k fade bands above the bottom band, and both the bottom band and
     * anything above ten bands use entry 0.
     */
    public int[] colors = new int[] {
        0x529EE5, 0x62B1F4, 0x99CFFC, 0xC7E5FE, 0xFFFFFF,
        0xFFFFFF, 0xC7E5FE, 0x99CFFC, 0x62B1F4, 0x529EE5
    };
    
    /**
     * Read only in mode 1, where colorIndex walks it one step per colour tick.
     */
    private int[] reverseColors = new int[] {
        0xFFFFFF, 0xC7E5FE, 0x99CFFC, 0x62B1F4, 0x529EE5,
        0x529EE5, 0x62B1F4, 0x99CFFC, 0xC7E5FE, 0xFFFFFF
    };
    
    private Vector lines = null;
    
    private int fadeHeight = 0;
    
    private int boxX;
    
    private int boxY;
    
    private int boxWidth;
    
    private int boxHeight = 0;
    
    /**
     * Pixels scrolled so far, starting at 1 and growing by one on each mode-0 draw.
     */
    private int scrolled = 1;
    
    private int[] lineYs = null;
    
    public boolean done = false;
    
    private int[] lineOffsets = null;
    
    private int startY = 0;
    
    private byte mode = 0;
    
    /**
     * Counts mode-1 draws up to frameDelay, so with the default 5 the colour steps once every six
     * draws.
     */
    private short frameCounter = 0;
    
    private short frameDelay = 5;
    
    private int creditIndex = 0;
    
    private TextPager textBox = new TextPager();
    
    private String[] strings = null;
    
    private int colorIndex = 0;
    
    private boolean finished = false;
    
    /**
     * The widget starts in scrolling mode and is marked opaque.
     */
    public CreditsPanel(byte style) {
        mode = 0;
        opaque = true;
    }
    
    /**
     * A null text only sets done and returns, so nothing else is prepared.
     */
    public final void setup(String text, int x, int y, int requestedWidth, int height) {
        if (text == null) {
            done = true;
            return;
        }
        boxX = x;
        boxY = y;
        boxWidth = 200;
        boxHeight = height;
        int wrapWidth = boxWidth;
        if (wrapWidth < 0) {
            wrapWidth &= 0xFFFF;
        }
        int runWidth = 0;
        StringBuffer buffer = new StringBuffer();
        Vector wrapped = new Vector();
        // Greedy wrap: a line is cut before any character that would push it past wrapWidth, or at
        // a newline, which is itself dropped. With width 200 and 10-pixel characters, the 21st
        // character starts a new line.
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (ch != TextPager.CODE_COLOR && ch != TextPager.CODE_SPEED) {
                int charWidth = FontManager.getCharWidth(ch);
                if (runWidth + charWidth > wrapWidth || ch == '\n') {
                    wrapped.addElement(buffer.toString());
                    buffer = new StringBuffer();
                    runWidth = 0;
                }
                if (ch != '\n') {
                    buffer.append(ch);
                    runWidth += charWidth;
                }
            } else {
                // Skip the control code's argument character.
                ++i;
            }
        }
        // A trailing partial line is kept, but text ending in a newline adds no empty last line.
        if (buffer.length() > 0) {
            wrapped.addElement(buffer.toString());
        }
        lines = wrapped;
        // The box is split into ten bands, one per colour, and integer division drops the
        // remainder, so a height of 105 gives bands of 10.
        fadeHeight = boxHeight / colors.length;
        lineOffsets = new int[lines.size()];
        lineYs = new int[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            System.out.println(lines.elementAt(i));
            // Lines are spaced GameUtil.fontHeight apart, so line i sits at i times that offset.
            lineOffsets[i] = GameUtil.fontHeight * i;
            lineYs[i] = boxY + boxHeight + lineOffsets[i];
        }
        // The text starts at the box bottom, so every line begins hidden and scrolls into view.
        startY = boxY + boxHeight;
    }
    
    public final void draw(Painter painter) {
        ImageDrawer.clipRectVisible(painter, boxX, boxY, boxWidth, boxHeight);
        if (mode == 0) {
            for (int i = 0; i < lines.size(); ++i) {
                int color;
                // Lines fade through the colour table as they scroll towards the top.
                if (startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - fadeHeight) {
                    if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 2 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - fadeHeight) {
                        color = colors[1];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 3 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 2 * fadeHeight) {
                        color = colors[2];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 4 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 3 * fadeHeight) {
                        color = colors[3];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 5 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 4 * fadeHeight) {
                        color = colors[4];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 6 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 5 * fadeHeight) {
                        color = colors[5];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 7 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 6 * fadeHeight) {
                        color = colors[6];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 8 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 7 * fadeHeight) {
                        color = colors[7];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 9 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 8 * fadeHeight) {
                        color = colors[8];
                    } else if (startY + GameUtil.fontHeight * i - scrolled >= boxY + boxHeight - 10 * fadeHeight && startY + GameUtil.fontHeight * i - scrolled < boxY + boxHeight - 9 * fadeHeight) {
                        color = colors[9];
                    } else {
                        color = colors[0];
                    }
                } else {
                    color = colors[0];
                }
                // A line is drawn once its full height sits above the box bottom, and it stops
                // being drawn as soon as its top passes boxY.
                if (startY + GameUtil.fontHeight * i - scrolled >= boxY && startY + GameUtil.fontHeight * i - scrolled <= startY - GameUtil.fontHeight) {
                    ImageDrawer.drawColoredText(painter, (String) lines.elementAt(i), boxX, startY + GameUtil.fontHeight * i - scrolled, color);
                }
            }
            ++scrolled;
            // Line i sits at startY plus fontHeight times i minus scrolled, so this fires once the
            // last line is more than a full line above the box top. With height 100, fontHeight 10
            // and three lines, that happens when scrolled reaches 131.
            if (scrolled > boxHeight + GameUtil.fontHeight * lines.size()) {
                done = true;
                return;
            }
            return;
        }
        if (mode == 1) {
            ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0xFFFFFF);
            if (finished) {
                return;
            }
            if (frameCounter < frameDelay) {
                ++frameCounter;
            } else {
                frameCounter = 0;
                // colorIndex is post-incremented, so the next colour is used while the old index
                // is below nine, and after the tenth it wraps to 0.
                int previousIndex = colorIndex++;
                if (previousIndex < reverseColors.length - 1) {
                    textBox.currentColor = reverseColors[colorIndex];
                } else {
                    colorIndex = 0;
                    if (creditIndex < ((Object[]) null).length - 1) {
                        ++creditIndex;
                        String s = null;
                        textBox.layout(s, boxWidth, -1);
                        // The laid-out text is centred vertically, using the content height that
                        // layout stored in bounds[3].
                        boxY = (short) (Game.screenHeight / 2 - this.textBox.bounds[3] / 2);
                        this.textBox.setBounds(new short[] { (short) this.boxX, (short) this.boxY, this.textBox.bounds[2], this.textBox.bounds[3] });
                        // In mode 7002 the pager centres each line horizontally within its width.
                        this.textBox.mode = 7002;
                    } else {
                        finished = true;
                    }
                }
            }
            if (!finished) {
                textBox.render(painter);
            }
        }
    }
    
    public final int getType() {
        return 0;
    }
    
    public final Object getPayload() {
        return null;
    }
}

/*
 * A rectangular message box widget. setup lays the text out in its own TextPager and records the
 * frame rectangle. Each draw call first lets the opening animation run, then counts down an
 * optional timeout, then paints the frame, the inherited close button and the text. The input
 * handlers pass key actions, and touches inside the text area, on to the pager. Every handler
 * returns true, so the box consumes each event it receives.
 */
package unnamed;

public class Box extends Widget {
    public TextPager textBox;
    /**
     * A value of -1 turns the countdown off. A value n lets draw paint n more frames before the
     * box deactivates itself.
     */
    public short timeout;
    private byte style;
    private boolean animating;
    private byte animFrame;
    private short left;
    private short top;
    private short boxWidth;
    private short boxHeight;
    private int paddingX;
    private int paddingY;

    public Box() {
        this.textBox = null;
        this.timeout = -1;
        this.style = 0;
        this.animating = false;
        this.animFrame = -1;
        this.top = 0;
        this.paddingX = 0;
        this.paddingY = 0;
    }

    /**
     * Style 1 adds 2 px of padding and starts the bar animation. An h of -1 sizes the box to the
     * laid-out text: for example, text 40 px tall with style 1 gives boxHeight 44. The pager is
     * created once and reused on later calls.
     */
    public final void setup(String text, int x, int y, int w, int h, int option, byte style) {
        if (this.textBox == null) {
            this.textBox = new TextPager();
        }

        super.posX = (short)x;
        super.posY = (short)y;
        super.width = (short)w;
        super.height = (short)h;
        this.style = style;
        this.paddingX = 0;
        this.paddingY = 0;
        if (style != 0 && style == 1) {
            this.paddingX = 2;
            this.paddingY = 2;
            this.animFrame = 0;
            this.animating = true;
        }

        if (h == -1) {
            this.textBox.layout(text, w - 2 * this.paddingX, -1);
        } else {
            this.textBox.layout(text, w - 2 * this.paddingX, h - 2 * this.paddingY);
        }

        this.left = (short)x;
        this.top = (short)y;
        this.boxWidth = (short)w;
        if (h == -1) {
            this.boxHeight = (short)(this.textBox.bounds[3] + (this.paddingY << 1));
        } else {
            this.boxHeight = (short)h;
        }

        // Moves the text area inside the padding and keeps the size the pager computed.
        this.textBox.setBounds(new short[]{(short)(x + this.paddingX), (short)(y + this.paddingY), this.textBox.bounds[2], this.textBox.bounds[3]});
    }

    public final int getType() {
        return -1;
    }

    public final Object getPayload() {
        return null;
    }

    /**
     * Returns true while the animation still draws a frame, and draw then skips the rest of the
     * box for that frame.
     */
    public final boolean stepAnimation(Painter canvas) {
        if (this.animating && ImageDrawer.drawPartialBar(canvas, (byte) 4, this.left, this.top, this.boxWidth, this.boxHeight, this.animFrame, 0x3C, 3)) {
            ++this.animFrame;
            return true;
        } else {
            return false;
        }
    }

    public final void drawFrame(Painter canvas) {
        if (this.style == 0) {
        	// The style 0 panel reaches 4 px past each edge and adds the layout offset to its
        	// height. Style 1 draws a shadow 2 px down and to the right before drawing the
        	// outline.
        	ImageDrawer.drawPanel(canvas, this.left - 4, this.top - 4, this.boxWidth + 8, this.boxHeight + 8 + com.lanmera.game.Game.layoutOffset);
        } else if (this.style == 1) {
        	ImageDrawer.drawOutlinedRect(canvas, this.left + 2, this.top + 2, this.boxWidth, this.boxHeight, 0x222222);
        	ImageDrawer.drawOutlinedRect(canvas, this.left, this.top, this.boxWidth, this.boxHeight, 0xFFFFFF);
        }

    }

    public boolean handleKey(int action, int keyCode) {
        if (this.textBox != null) {
            this.textBox.onKey(action);
        }

        return true;
    }

    public boolean handlePress(int x, int y) {
        // The inherited handler gets the press first, and a press it handles is not passed on to
        // the text.
        if (super.handlePress(x, y)) {
            return true;
        } else {
            if (this.textBox != null && this.textBox.isInside(x, y)) {
                this.textBox.onTouchDown(y);
            }

            return true;
        }
    }

    public boolean handleRelease(int x, int y) {
        if (this.textBox != null && this.textBox.isInside(x, y)) {
            this.textBox.onTouchUp(y);
        }

        return true;
    }

    public final boolean handleDrag(int x, int y) {
        if (this.textBox != null && this.textBox.isInside(x, y)) {
            this.textBox.onTouchMove(y);
        }

        return true;
    }

    public void draw(Painter canvas) {
        if (!this.active) {
            return;
        }

        if (this.stepAnimation(canvas)) {
            return;
        }

        // Example: timeout 3 draws three more frames (3, 2, 1 down to 0), and the fourth call only
        // clears active.
        if (this.timeout >= 0) {
            if (this.timeout <= 0) {
                this.active = false;
                return;
            }

            --this.timeout;
        }

        this.drawFrame(canvas);
        super.drawCloseButton(canvas);
        if (this.textBox != null) {
            this.textBox.render(canvas);
        }

    }
}

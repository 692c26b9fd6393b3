package unnamed;

import com.lanmera.game.Game;

/**
 * Modal popup whose layout, images and drawing are chosen once by the state passed to the
 * constructor; leftCommand and rightCommand are reused as the action codes sent by handlePress.
 */
public final class PopupDialog extends Widget {
    private byte state = 0;
    public byte variant = 0;
    private SpriteImage[] images = null;
    public String message = null;

    public final int getType() {
        return 0;
    }

    public final Object getPayload() {
        return null;
    }

    /**
     * States 2 and 3 return early with action codes 30001 and 30002; states 0 and 4 load images;
     * state 5 is the only one that starts not opaque, so no full-screen shade is drawn behind it.
     */
    public PopupDialog(byte state) {
        this.opaque = true;
        this.state = state;
        if (state == 2 || state == 3) {
            this.leftCommand = 30001;
            this.rightCommand = 30002;
            this.leftSoftKey = 14;
            this.rightSoftKey = 15;
            return;
        }
        if (state == 0) {
            this.leftSoftKey = 99;
            this.rightSoftKey = 99;
            this.leftCommand = 115;
            this.rightCommand = 0;
            // State 0 loads "/box/4.png" and "/box/5.png" into slots 0 and 1; the draw code picks
            // slot 1 for variant 0 and slot 0 for variant 1.
            this.images = new SpriteImage[2];
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = Actor.loadImage(new StringBuffer("/box/").append(i + 4).append(".png").toString());
            }
            return;
        }
        if (state == 4) {
            this.leftSoftKey = 99;
            this.rightSoftKey = 99;
            this.leftCommand = 105;
            this.rightCommand = 0;
            // State 4 has a single image, so only index 0 may be drawn; variant 0 and variant 1
            // both use it.
            this.images = new SpriteImage[1];
            this.images[0] = Actor.loadImage("/box/4.png");
            return;
        }
        if (state == 5) {
            this.leftSoftKey = 0;
            this.rightSoftKey = 0;
            this.leftCommand = -100;
            this.rightCommand = -100;
            this.opaque = false;
        }
    }

    @Override // unnamed.Widget
    public final void draw(Painter painter) {
        // The shade covers the whole screen before the state-specific content, so it must stay
        // first or it would dim the dialog itself.
        if (this.opaque) {
            ImageDrawer.drawTiledById(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0);
        }
        switch (this.state) {
            case 0:
            case 4:
                if (this.variant == 0) {
                    ImageDrawer.clearScreen(painter);
                    if (this.state == 4) {
                        ImageDrawer.drawImageAt(painter, this.images[0], (Game.screenWidth - this.images[0].getWidth()) / 2, (Game.screenHeight - this.images[0].getHeight()) / 2);
                    } else {
                        ImageDrawer.drawImageAt(painter, this.images[1], (Game.screenWidth - this.images[1].getWidth()) / 2, (Game.screenHeight - this.images[1].getHeight()) / 2);
                    }
                } else if (this.variant == 1) {
                    ImageDrawer.clearScreen(painter);
                    ImageDrawer.drawImageAt(painter, this.images[0], (Game.screenWidth - this.images[0].getWidth()) / 2, (Game.screenHeight - this.images[0].getHeight()) / 2);
                }
                ImageDrawer.setColor(painter, 16777215);
                // Both labels sit 4 pixels above the bottom edge, lifted by GameUtil.fontHeight;
                // the second is right-aligned by subtracting its measured width.
                ImageDrawer.drawText(painter, GameData.configStrings[1], 4, (Game.screenHeight - GameUtil.fontHeight) - 4);
                String rightLabel = GameData.configStrings[2];
                ImageDrawer.drawText(painter, rightLabel, (Game.screenWidth - FontManager.getStringWidth(rightLabel)) - 4, (Game.screenHeight - GameUtil.fontHeight) - 4);
                return;
            case 1:
            case 2:
            default:
                return;
            case 3:
                // Only case 3 reaches here, so this check always holds.
                if (this.state == 3) {
                    String prompt = "\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?";
                    ImageDrawer.setColor(painter, 16777215);
                    ImageDrawer.drawText(painter, prompt, (Game.screenWidth - FontManager.getStringWidth(prompt)) / 2, (Game.screenHeight - GameUtil.fontHeight) / 2);
                }
                return;
            case 5:
                ImageDrawer.drawFrame(painter, (Game.screenWidth / 2) - 75, (Game.screenHeight / 2) - 75, 150, 150);
                if (this.message != null) {
                    // Toggles the trailing "..." on a 10-frame cycle: frames 0 to 4 show it, 5 to
                    // 9 do not. Both branches centre on the width without the dots, so the text
                    // does not shift.
                    if (Game.tick % 10 > 4) {
                        ImageDrawer.drawColoredText(painter, this.message, (Game.screenWidth / 2) - (FontManager.getStringWidth(this.message) / 2), (Game.screenHeight / 2) - (GameUtil.fontHeight / 2), 255);
                        return;
                    } else {
                        ImageDrawer.drawColoredText(painter, new StringBuffer(String.valueOf(this.message)).append("...").toString(), (Game.screenWidth / 2) - (FontManager.getStringWidth(this.message) / 2), (Game.screenHeight / 2) - (GameUtil.fontHeight / 2), 255);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * A tap in the lower half sends leftCommand if on the left half, rightCommand if on the right; taps in
     * the upper half do nothing. It always reports the touch as consumed.
     */
    public final boolean handlePress(int x, int y) {
        if (y > Game.screenHeight / 2) {
            if (x < Game.screenWidth / 2) {
                owner.keyHandler.runCommand(this.leftCommand, this);
            } else {
                owner.keyHandler.runCommand(this.rightCommand, this);
            }
        }
        return true;
    }
}

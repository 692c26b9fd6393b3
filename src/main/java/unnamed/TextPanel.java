/*
 * Shows a fixed string in a titled frame, laid out by a TextPager whose position and size follow
 * the screen profile. textBox must be assigned before update, which lays out the text, and update
 * must run before draw, which renders it.
 */
package unnamed;

import com.lanmera.game.Game;

public final class TextPanel extends Widget {
    /**
     * Not created in this class; both update and draw call it, so it has to be set beforehand.
     */
    public TextPager textBox = null;
    private String text = null;

    public final int getType() {
        return 0;
    }

    public final Object getPayload() {
        return null;
    }

    public TextPanel(String text) {
        this.text = text;
    }

    @Override // unnamed.Widget
    public final void update() {
        // These screen profiles use a 4-pixel side margin; 9, 8, 6 and 7 go full-screen; others
        // indent by a sixth of the width.
        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13) {
            this.posX = 4;
            this.posY = (short) ((Game.screenHeight / 6) - (Game.layoutOffset / 2));
            this.width = (short) (Game.screenWidth - (this.posX * 2));
            this.height = (short) ((Game.screenHeight - (this.posY * 2)) - Game.layoutOffset);
        } else if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7) {
            this.posX = 0;
            this.posY = 0;
            this.width = (short) (Game.screenWidth - (this.posX * 2));
            this.height = (short) ((Game.screenHeight - (this.posY * 2)) - Game.layoutOffset);
        } else {
            // Width and height mirror posX and posY, so the panel is centred; e.g. screenWidth 240
            // gives posX 40 and width 160.
            this.posX = (short) (Game.screenWidth / 6);
            this.posY = (short) ((Game.screenHeight / 6) - (Game.layoutOffset / 2));
            this.width = (short) (Game.screenWidth - (this.posX * 2));
            this.height = (short) ((Game.screenHeight - (this.posY * 2)) - Game.layoutOffset);
        }
        // The text area is inset 10 pixels at the sides, 32 at the top for the title bar and 10 at
        // the bottom.
        this.textBox.layout(this.text, this.width - 20, (this.height - 32) - 10);
        this.textBox.setBounds(new short[]{(short) (this.posX + 10), (short) (this.posY + 32), (short) (this.width - 20), (short) ((this.height - 32) - 10)});
    }

    @Override // unnamed.Widget
    public final boolean handlePress(int x, int y) {
        // super.handlePress always runs first, and every press is consumed whatever it returns.
        return super.handlePress(x, y) || true;
    }

    @Override // unnamed.Widget
    public final void draw(Painter painter) {
        // The frame extends layoutOffset past height, while the text area does not.
        ImageDrawer.drawFrame(painter, this.posX, this.posY, this.width, this.height + Game.layoutOffset);
        ImageDrawer.drawOutlinedRect(painter, this.posX + 8, this.posY + 7, this.width - 16, 24, 16740421);
        short[] icon = GameData.skillTable[75];
        // Sprite 75 is centred in the 24-pixel title bar using its size from skillTable.
        ImageDrawer.drawSprite(painter, 75, this.posX + ((this.width - icon[2]) / 2), this.posY + 7 + ((24 - icon[3]) / 2));
        this.textBox.render(painter);
        super.drawCloseButton(painter);
    }
}

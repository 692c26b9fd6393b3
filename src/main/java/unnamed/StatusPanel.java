/*
 * Shows a panel of the player's five stats as sprite-digit numbers beside an image, sized and
 * placed for the current screen profile. update takes the panel height from the height of
 * images[1] and picks a position for each profile. draw then draws either a full layout with two
 * boxes, a second image and a close button, or a compact one, and hands the stat column to
 * drawStats, which reads the values from GameWorld.player on every draw.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

/**
 * Stats panel whose bounds depend on GameUtil.screenProfile; images must be set with at least two
 * entries before update or draw, since both read images[1].
 */
public final class StatusPanel extends Widget {
    /**
     * Index 1 sets the panel's height and is drawn beside the stats; index 0 is drawn only in the
     * full layout.
     */
    public SpriteImage[] images = null;

    @Override // unnamed.Widget
    public final void update() {
        // In these screen profiles the panel spans the width with a 10-pixel margin on each side
        // and is vertically centred, less a 10-pixel bottom gap.
        if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13) {
            this.posX = 10;
            this.width = (short) (Game.screenWidth - (this.posX << 1));
            // Title bar and top padding (36), plus the image, plus 10 below; e.g. an 80-pixel
            // image gives 126.
            this.height = (short) (36 + this.images[1].getHeight() + 10);
            this.posY = (short) (((Game.screenHeight - this.height) - 10) / 2);
            return;
        }
        if (GameUtil.screenProfile == 1) {
            this.posX = 10;
            this.width = (short) (Game.screenWidth - (this.posX << 1));
            this.height = (short) (36 + this.images[1].getHeight() + 10);
            // Profile 1 sits at the bottom, 10 pixels above the layoutOffset strip.
            this.posY = (short) (((Game.screenHeight - Game.layoutOffset) - this.height) - 10);
            return;
        }
        if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 2) {
            // A sixth of the screen width is left on each side.
            this.posX = (short) (Game.screenWidth / 6);
            this.height = (short) (36 + this.images[1].getHeight() + 10);
            // Placed 30 pixels above the bottom, less half of layoutOffset.
            this.posY = (short) (((Game.screenHeight - this.height) - 30) - (Game.layoutOffset / 2));
            this.width = (short) (Game.screenWidth - (this.posX << 1));
            return;
        }
        // Any other profile leaves a quarter of the width on each side and puts the top near
        // mid-screen; e.g. screenHeight 320 gives 212 - 53 = 159 before layoutOffset / 2 is
        // subtracted.
        this.posX = (short) (Game.screenWidth / 4);
        this.posY = (short) ((((Game.screenHeight / 3) << 1) - (Game.screenHeight / 6)) - (Game.layoutOffset / 2));
        this.width = (short) (Game.screenWidth - (this.posX << 1));
        this.height = (short) (36 + this.images[1].getHeight() + 10);
    }

    @Override // unnamed.Widget
    public final int getType() {
        // A type of -1 and a null payload.
        return -1;
    }

    @Override // unnamed.Widget
    public final Object getPayload() {
        return null;
    }

    @Override // unnamed.Widget
    public final void draw(Painter painter) {
        // This condition differs from update's list: profiles 4 and 5 are centred there but still
        // take the fuller branch here with the portrait box and close button.
        if (GameUtil.screenProfile != 9 && GameUtil.screenProfile != 8 && GameUtil.screenProfile != 6 && GameUtil.screenProfile != 7 && GameUtil.screenProfile != 13) {
            // The frame is extended by layoutOffset below the panel height.
            ImageDrawer.drawFrame(painter, this.posX, this.posY, this.width, this.height + Game.layoutOffset);
            ImageDrawer.drawOutlinedRect(painter, this.posX + 8, this.posY + 5, this.width - 16, 24, 16740421);
            short[] titleSprite = GameData.skillTable[28];
            ImageDrawer.drawSprite(painter, 28, this.posX + ((this.width - titleSprite[2]) / 2), this.posY + 5 + ((24 - titleSprite[3]) / 2));
            // The left box is a square of side images[1] height + 10; the right box starts 2
            // pixels after it and takes the rest of the width less 4 and 18.
            ImageDrawer.drawOutlinedRect(painter, this.posX + 6, this.posY + 30, this.images[1].getHeight() + 10, this.images[1].getHeight() + 10, 14004107);
            ImageDrawer.drawOutlinedRect(painter, this.posX + 6 + this.images[1].getHeight() + 12, this.posY + 30, ((this.width - 4) - this.images[1].getHeight()) - 18, this.images[1].getHeight() + 10, 14004107);
            ImageDrawer.clearScreen(painter);
            // images[0] is right-aligned to posX + h + 16, the left box's right edge, and
            // bottom-aligned 8 pixels above the panel bottom; images[1] starts 2 pixels inside the
            // right box.
            ImageDrawer.drawImageAt(painter, this.images[0], ((this.posX + this.images[1].getHeight()) + 16) - this.images[0].getWidth(), ((this.posY + this.height) - 8) - this.images[0].getHeight());
            ImageDrawer.drawImageAt(painter, this.images[1], this.posX + 6 + this.images[1].getHeight() + 14, this.posY + 35);
            // Stats start 4 pixels right of images[1]; the width passed is the panel width less
            // its height and 8.
            drawStats(painter, this.posX + 6 + this.images[1].getHeight() + 14 + this.images[1].getWidth() + 4, this.posY + 35, ((this.width - 4) - this.height) - 4);
            super.drawCloseButton(painter);
            return;
        }
        // Compact layout: no layoutOffset extension, no boxes, no images[0] and no close button.
        ImageDrawer.drawFrame(painter, this.posX, this.posY, this.width, this.height);
        ImageDrawer.drawOutlinedRect(painter, this.posX + 8, this.posY + 5, this.width - 16, 24, 16740421);
        short[] titleSprite2 = GameData.skillTable[28];
        ImageDrawer.drawSprite(painter, 28, this.posX + ((this.width - titleSprite2[2]) / 2), this.posY + 5 + ((24 - titleSprite2[3]) / 2));
        ImageDrawer.clearScreen(painter);
        // images[1] keeps its 20-pixel indent from posX even without the left box.
        ImageDrawer.drawImageAt(painter, this.images[1], this.posX + 6 + 14, this.posY + 35);
        drawStats(painter, this.posX + 6 + 14 + this.images[1].getWidth() + 4, this.posY + 35, ((this.width - 4) - this.height) - 4);
    }

    // Draws the five stat values as a column of sprite-digit numbers.
    private static void drawStats(Painter painter, int x, int y, int width) {
        // The byte stat is read from byteSlots while the other four come from intSlots at the
        // offsets in Combatant; the draw order below puts the top stat first and the byte stat
        // second.
        byte crit = GameUtil.getByteAt(GameWorld.player.byteSlots, 0);
        int defence = GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_DEFENCE);
        int attackMax = GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_ATTACK_MAX);
        int hp = GameUtil.getIntAt(GameWorld.player.intSlots, 0);
        int exp = GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_EXP);
        // Every number uses the image id at index 4 of skillTable entry 36 and the value at its
        // index 3.
        short[] digits = GameData.skillTable[36];
        // Another profile list: 1 is included and 13 is not, so 13 gets the wider spacing.
        if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 1 || GameUtil.screenProfile == 4) {
            // Rows step 17, 17, 18 and 17 pixels; the other branch starts 3 pixels lower and steps
            // 29.
            ImageDrawer.drawNumberWithFrame(painter, true, attackMax, GameData.getImage(digits[4]), x, y, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, crit, GameData.getImage(digits[4]), x, y + 17, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, defence, GameData.getImage(digits[4]), x, y + 34, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, hp, GameData.getImage(digits[4]), x, y + 52, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, exp, GameData.getImage(digits[4]), x, y + 69, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
        } else {
            ImageDrawer.drawNumberWithFrame(painter, true, attackMax, GameData.getImage(digits[4]), x, y + 3, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, crit, GameData.getImage(digits[4]), x, y + 3 + 29, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, defence, GameData.getImage(digits[4]), x, y + 3 + 58, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, hp, GameData.getImage(digits[4]), x, y + 3 + 87, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
            ImageDrawer.drawNumberWithFrame(painter, true, exp, GameData.getImage(digits[4]), x, y + 3 + 116, width, digits[3], 0, 0, Game.screenWidth, Game.screenHeight, true);
        }
    }
}

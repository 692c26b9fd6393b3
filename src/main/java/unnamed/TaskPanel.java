/*
 * A task detail panel. layout fetches the title, description and hint through
 * Player2.getStat(taskId, 1..3) and GameData.getText, sizes the panel to about four fifths of the
 * screen, and lays out two pagers, so layout must run before draw. draw paints the panel, a title
 * bar, a fixed label row and both pagers, then the backdrop and the close button.
 */
package unnamed;

public final class TaskPanel extends Widget {
    public short taskId;
    private String titleText;
    private String descriptionText;
    private String hintText;
    private TextPager descriptionBox;
    private TextPager hintBox;


    public TaskPanel(short taskId) {
        this.titleText = null;
        this.descriptionText = null;
        this.hintText = null;
        this.descriptionBox = new TextPager();
        this.hintBox = new TextPager();
        this.taskId = taskId;
    }

    /**
     * Can be called again to refresh the texts and positions, because the pagers are reused.
     */
    public final void layout() {
        this.titleText = GameData.getText(Player2.getStat(this.taskId, (byte) 1));
        this.descriptionText = GameData.getText(Player2.getStat(this.taskId, (byte) 2));
        this.hintText = GameData.getText(Player2.getStat(this.taskId, (byte) 3));

        // Example on a 240 x 320 screen with layoutOffset 20: posY 22, posX 24, width 192, height
        // 236.
        this.posY = (short) (com.lanmera.game.Game.screenHeight / 10 - com.lanmera.game.Game.layoutOffset / 2);
        this.posX = (short) (com.lanmera.game.Game.screenWidth / 10);
        this.width = (short) (com.lanmera.game.Game.screenWidth - com.lanmera.game.Game.screenWidth / 5);
        this.height = (short) (com.lanmera.game.Game.screenHeight - com.lanmera.game.Game.screenHeight / 5 - com.lanmera.game.Game.layoutOffset);
        // The description box goes under the title and the label rows.
        this.descriptionBox.layout(this.descriptionText, this.width - 20, -1);
        // Sits below the title bar and the label row. With fontHeight 12, its top is at posY + 42.
        this.descriptionBox.setBounds(new short[]{(short) (this.posX + 10), (short) (this.posY + 5 + (GameUtil.fontHeight << 1) + 4 + 5 + 4), (short) (this.width - 20), this.descriptionBox.bounds[3]});
        this.hintBox.layout(this.hintText, this.width - 20, -1);
        // The hint starts one font line plus 9 px below the vertical middle of the panel.
        this.hintBox.setBounds(new short[]{(short) (this.posX + 10), (short) (this.posY + this.height / 2 + GameUtil.fontHeight + 4 + 5), (short) (this.width - 20), this.hintBox.bounds[3]});
        this.leftCommand = 1004;
        this.rightCommand = 0;
        this.leftSoftKey = 16;
        this.rightSoftKey = 15;
    }

    public final boolean handlePress(int x, int y) {
        if (super.handlePress(x, y)) {
            return true;
        } else {
            // On large screens, a tap on a 140 px wide strip along the panel's bottom-left edge
            // acts as a press of the first soft key.
            if (com.lanmera.game.Game.largeScreen && GameUtil.isWithinBox(x, y, this.posX + 6, this.posY + this.height - 4, 140, com.lanmera.game.Game.layoutOffset - 2)) {
                com.lanmera.game.Game.getInstance().keyPressed(KeyMap.SOFT1);
                return true;
            }

            return true;
        }
    }

    public final int getType() {
        return 0;
    }

    public final Object getPayload() {
        return null;
    }

    public final void draw(Painter canvas) {
    	ImageDrawer.clipRectVisible(canvas, 0, 0, com.lanmera.game.Game.screenWidth, com.lanmera.game.Game.screenHeight);
    	ImageDrawer.drawPanel(canvas, this.posX, this.posY, this.width, this.height + com.lanmera.game.Game.layoutOffset);
        ImageDrawer.drawOutlinedRect(canvas, this.posX + 8, this.posY + 7, this.width - 16, GameUtil.fontHeight + 4, 16740421);
        // The title is centred horizontally inside the bar drawn just above it.
        ImageDrawer.drawColoredText(canvas, this.titleText, this.posX + this.width / 2 - FontManager.getStringWidth(this.titleText) / 2, this.posY + 5 + 2, 16777215);
        ImageDrawer.drawOutlinedRect(canvas, this.posX + 5, this.posY + 7 + GameUtil.fontHeight + 4 + 5, FontManager.getStringWidth("任务描述") + 6, GameUtil.fontHeight + 4, 14004106);
        ImageDrawer.drawColoredText(canvas, "任务描述", this.posX + 8, this.posY + 7 + GameUtil.fontHeight + 4 + 5 + 2, 16777215);
        this.descriptionBox.render(canvas);
        this.hintBox.render(canvas);
        drawBackdrop(canvas);
        super.drawCloseButton(canvas);
    }
}

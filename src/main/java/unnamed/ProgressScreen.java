/*
 * A full-screen progress view with two modes. Modes below 3 show a coloured backdrop, the shared
 * loading figure centred, and a ParticleLayer built from row mode + 1 of data table 39. Higher
 * modes hand the text to a CreditsPanel occupying the middle third of the screen, coloured by
 * palette, and draw it over black until it reports done, after which the screen marks itself
 * closing. layout must run before draw, since it creates whichever of animation or panel the mode
 * needs.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;
import java.util.Vector;

public final class ProgressScreen extends Widget {
    private ParticleLayer animation;
    private short mode;
    private String text;
    private CreditsPanel panel;

    private int[] palette;

    {
        new Vector();
        this.animation = null;
        this.mode = 0;
        this.text = null;
        this.panel = null;
        this.palette = new int[]{0, 76605, 153209, 1149629, 1487603, 1487603, 1149629, 153209, 76605, 0};
    }

    public ProgressScreen() {
    }

    public ProgressScreen(short mode, String text) {
        this.mode = mode;
        this.text = text;
    }

    public final void layout() {
        this.posX = 0;
        this.posY = 0;
        this.width = Game.screenWidth;
        this.height = Game.screenHeight;
        // The commands are -1 and the soft keys 0, so the screen shows no key labels.
        this.rightCommand = -1;
        this.leftCommand = -1;
        this.rightSoftKey = 0;
        this.leftSoftKey = 0;
        this.opaque = true;
        if (this.mode < 3) {
            short[][] table = GameData.getDataTable(39);
            // Modes 0 to 2 read rows 1 to 3 of the table.
            this.animation = new ParticleLayer(table[this.mode + 1], this.width, this.height);
            return;
        }

        this.panel = new CreditsPanel((byte) 0);
        this.panel.colors = this.palette;
        this.panel.setup(this.text, Game.screenWidth / 2 - 100, Game.screenHeight / 3, 200, Game.screenHeight / 3);
    }

    public final int getType() {
        return 0;
    }

    public final Object getPayload() {
        return null;
    }

    public final void draw(Painter g) {
        if (this.mode < 3) {
            ImageDrawer.fillRectWithColor(g, this.posX, this.posY, this.width, this.height, 0x4ADFD6);
            ImageDrawer.clipRectVisible(g, this.posX, this.posY, this.width, this.height);
            GameWorld.loadingFigure.draw(g, Game.screenWidth / 2 - GameWorld.loadingFigure.getWidth() / 2,
                    Game.screenHeight / 2 - GameWorld.loadingFigure.getHeight() / 2);
            ImageDrawer.clipRectVisible(g, this.posX, this.posY, this.width, this.height);
            if (this.animation != null) {
                this.animation.run(g, Game.tick, 0, 0);
            }

        } else {
            ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
            ImageDrawer.fillRectWithColor(g, 0, 0, Game.screenWidth, Game.screenHeight, 0);
            // The panel is drawn over the black fill on each frame until it sets done.
            if (!this.panel.done) {
                this.panel.draw(g);
                return;
            }
            // Once the credits finish, closing marks the screen as done instead of drawing.
            this.closing = true;
        }
    }
}

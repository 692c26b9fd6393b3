package unnamed;

import com.lanmera.game.Game;

/**
 * Full-screen black screen showing animation 150.
 */
public final class InfoScreen extends Widget {
	private AnimSprite dialog = null;
	private int frameCounter = 0;

	public InfoScreen() {
		LevelData ani = (LevelData) GameData.loadAnimation(150);
		this.dialog = new AnimSprite(ani);
		this.dialog.handleEvent(Game.getInstance().currentScene, (short) -1);
		this.dialog.setPosition(100, 150);
		this.leftCommand = 0;
		// Loads image 490 ahead of use; the returned value is discarded.
		GameData.getImage(490);
	}

	public final int getType() {
		return 0;
	}

	public final Object getPayload() {
		return null;
	}

	public final void draw(Painter g) {
		ImageDrawer.clearScreen(g);
		ImageDrawer.fillRectWithColor(g, 0, 0, Game.screenWidth, Game.screenHeight, 0);
		this.dialog.draw(g);
	}

	public final boolean handleKey(int action, int keyCode) {
		// Counts keys, wrapping from 9 back to 0.
		this.frameCounter++;
		if (this.frameCounter > 8)
			this.frameCounter = 0;
		return true;
	}
}

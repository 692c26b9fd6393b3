/*
 * Shows one animation over a black screen. The constructor builds the sprite from animation 150,
 * starts it against the current scene and places it at (100, 150). draw clears the screen, fills
 * it black and paints the sprite, and handleKey reports every key as handled.
 */
package unnamed;

import com.lanmera.game.Game;

public final class InfoScreen extends Widget {
	private AnimSprite sprite = null;
	private int keyCount = 0;

	public InfoScreen() {
		LevelData ani = (LevelData) GameData.loadAnimation(150);
		this.sprite = new AnimSprite(ani);
		this.sprite.handleEvent(Game.getInstance().currentScene, (short) -1);
		this.sprite.setPosition(100, 150);
		this.leftCommand = 0;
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
		this.sprite.draw(g);
	}

	public final boolean handleKey(int action, int keyCode) {
		// Counts keys, wrapping from 9 back to 0.
		this.keyCount++;
		if (this.keyCount > 8)
			this.keyCount = 0;
		return true;
	}
}

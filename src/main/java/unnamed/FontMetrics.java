package unnamed;

import javax.microedition.lcdui.Font;

/** Default font and its line height. */
public interface FontMetrics {
	Font font = Font.getFont(0, 0, 8);
	int fontHeight = computeFontHeight();

	/**
	 * Requests two more font styles before reading the height; only the plain font's height is
	 * returned.
	 */
	static int computeFontHeight() {
		Font.getFont(0, 1, 8);
		Font.getFont(0, 2, 8);
		return font.getHeight();
	}
}

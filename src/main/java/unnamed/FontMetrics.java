package unnamed;

import javax.microedition.lcdui.Font;

/** Default font and its line height. */
public interface FontMetrics {
	Font font = Font.getFont(0, 0, 8);
	int fontHeight = Height.compute();

	/**
	 * Requests two more font styles before reading the height; only the plain font's height is
	 * returned. A class of its own: MIDP (and the emulator's class rewriting) knows no static
	 * interface methods.
	 */
	final class Height {
		static int compute() {
			Font.getFont(0, 1, 8);
			Font.getFont(0, 2, 8);
			return font.getHeight();
		}
	}
}

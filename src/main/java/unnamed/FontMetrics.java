package unnamed;

import javax.microedition.lcdui.Font;

/** Default font and its line height. */
public interface FontMetrics {
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	int fontHeight = Height.compute();

	/**
	 * Requests two more font styles before reading the height; only the plain font's height is
	 * returned. A class of its own: MIDP (and the emulator's class rewriting) knows no static
	 * interface methods.
	 */
	final class Height {
		static int compute() {
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
			return font.getHeight();
		}
	}
}

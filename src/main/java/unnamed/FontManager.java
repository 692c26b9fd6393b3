/*
 * Keeps one shared small plain system font on a lazily created singleton; loadFont must run before
 * the static measuring methods, which read the font through that instance.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontManager {
   public Font font = null;
   private static FontManager instance = null;

   public static FontManager loadFont(int face, int style, int size) {
      if(instance == null) {
         instance = new FontManager();
      }
      // Each call replaces the font on the same instance.
      instance.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      return instance;
   }

   public static int getFontHeight() {
      return instance.font.getHeight();
   }

   public static int getStringWidth(String str) {
      return instance.font.stringWidth(str);
   }

   public static int getCharWidth(char ch) {
      return instance.font.charWidth(ch);
   }
}

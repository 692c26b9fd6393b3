/*
 * A Canvas that paints nothing itself and hands start-up to a Session. The Session is built in the
 * constructor and held statically, so a GameCanvas must exist before either static start method
 * runs.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas {
   static Session engine;

   public GameCanvas(MIDlet midlet) {
      engine = new Session(midlet);
   }

   protected final void paint(Graphics g) {
   }

   public static void start(MIDlet midlet) {
      engine.start(midlet);
   }

   public static void startWithWidth(int w, MIDlet midlet, int launchMode) {
      // Stores w in BattleClient.score before starting the session in launchMode.
      BattleClient.score = w;
      engine.startAt(midlet, launchMode);
   }
}

/*
 * Full-screen canvas that runs the frame loop and forwards paint, key, pointer and visibility
 * events to BattleClient. start and startAt show the canvas, reset BattleClient.currentState and
 * set the entry state. Both then launch a thread that repeats repaint and serviceRepaints about
 * every frameDelay ms until running is cleared. On any frame BattleClient.paint does not take,
 * paint navigates to the screen for the entry state. The static input fields track polled values
 * and repeats, and resetInput clears them together.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Session extends Canvas implements Runnable {
    /**
     * Read by paint: 1 navigates to 2, 2 to 3, 3 to 8.
     */
    private int state;
    private static int pendingInput;
    static MIDlet midlet;
    public static boolean running = true;
    private static int frameDelay;
    private Thread thread;
    /**
     * The first paint is skipped, so navigation begins on the second frame.
     */
    private boolean firstPaint;
    private boolean handlingKey;
    private static int pollValue;
    private static int lastValue;
    private static int candidateValue;
    private static int inputAccum;
    private static int repeatCount;
    private static int repeatLimit;
    private static int pointerHeld;

    public Session(final MIDlet midlet) {
        this.state = 1;
        this.firstPaint = true;
        this.handlingKey = false;

        // Static, so the most recently built Session sets this reference.
        Session.midlet = midlet;
    }

    /**
     * running is set before the thread starts so its loop does not exit at once; each call starts
     * a new thread.
     */
    public final void start(final MIDlet midlet) {
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        BattleClient.currentState = -1;
        this.state = 1;
        Session.running = true;

        (this.thread = new Thread(this)).start();
    }

    /**
     * Any mode other than 0, 1 or 2 leaves ready and applyPending as they were. State 3 makes paint
     * navigate to 8.
     */
    public final void startAt(final MIDlet midlet, final int mode) {
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        BattleClient.currentState = -1;
        // Mode only chooses the ready and applyPending pair; every mode then enters state 3.
        switch (mode) {
            case 0: {
                BattleClient.ready = false;
                BattleClient.applyPending = false;
                break;
            }
            case 1: {
                BattleClient.ready = true;
                BattleClient.applyPending = false;
                break;
            }
            case 2: {
                BattleClient.ready = false;
                BattleClient.applyPending = true;
                break;
            }
        }
        this.state = 3;
        Session.running = true;
        (this.thread = new Thread(this)).start();
    }

    protected final void paint(final Graphics graphics) {
        if (!this.firstPaint) {
            // A true return means BattleClient handled the frame, and no navigation happens.
            if (BattleClient.paint(graphics)) {
                return;
            }
            switch (this.state) {
                case 1: {
                    BattleClient.navigate(2);
                    break;
                }
                case 2: {
                    BattleClient.navigate(3);
                    break;
                }
                case 3: {
                    BattleClient.navigate(8);
                    break;
                }
            }
        }
        // Cleared after the check, so the first call draws nothing.
        this.firstPaint = false;
    }

    public final void run() {
        while (Session.running) {
            final long frameStart = System.currentTimeMillis();
            // While a key is being handled the frame draws nothing but still waits out its delay.
            if (!handlingKey)
            {
                // Input tracking runs only on frames where updateTimer returns false, and repaint
                // follows either way; repeatCount grows on each such frame.
                if (!BattleClient.updateTimer()) {
                    ++Session.repeatCount;
                    // The polled value is always cleared here, so only the else branch runs
                    Session.pollValue = 0;
                    Session.inputAccum = 0;
                    if (Session.pollValue != 0) {
                        if (Session.candidateValue != 0 &&
                            Session.repeatCount < Session.repeatLimit &&
                            Session.candidateValue == Session.pollValue) {

                            Session.lastValue = Session.pollValue;
                            Session.candidateValue = 0;
                        }
                        else {
                            Session.repeatCount = 0;
                            Session.lastValue = 0;
                            Session.candidateValue = Session.pollValue;
                        }
                    }
                    else if (Session.lastValue != 0) {
                        Session.lastValue = 0;
                    }
                }
                this.repaint();
                this.serviceRepaints();
            }
            final long frameEnd = System.currentTimeMillis();
            // Sleeps for the rest of the frame: work taking 30 ms with frameDelay 70 sleeps 40 ms,
            // and a frame taking 70 ms or more does not sleep.
            if (frameEnd - frameStart < Session.frameDelay) {
                try {
                    Thread.sleep(Session.frameDelay - (frameEnd - frameStart));
                }
                catch (InterruptedException ex) {}
            }
        }
    }

    protected final void keyReleased(final int keyCode) {
        if (BattleClient.handleKeyEvent(false, keyCode)) {
            return;
        }
    }

    protected final void keyPressed(final int keyCode) {
        if (BattleClient.handleKeyEvent(true, keyCode)) {
            return;
        }
        this.handlingKey = true;
        this.handlingKey = false;
    }

    protected final void keyRepeated(final int keyCode) {
    }

    /**
     * Clears every input tracking value at once; it runs when the canvas is shown again and after
     * an unhandled pointer release.
     */
    private static void resetInput() {
        Session.repeatCount = 0;
        Session.inputAccum = 0;
        Session.candidateValue = 0;
        Session.lastValue = 0;
        Session.pollValue = 0;
        Session.pendingInput = 0;
    }

    public final void hideNotify() {
        if (BattleClient.isRunning(true)) {
            return;
        }
    }

    public final void showNotify() {
        // Input is reset only when isRunning(false) returns false.
        if (BattleClient.isRunning(false)) {
            return;
        }
        resetInput();
    }

    public final void pointerPressed(final int x, final int y) {
        BattleClient.handlePointerEvent(true, x, y);
    }

    public final void pointerReleased(final int x, final int y) {
        // A release first goes to BattleClient's pointer handler, then to a key release with code
        // 0; input is reset only when neither takes it. pointerHeld is cleared on every path.
        if (BattleClient.handlePointerEvent(false, x, y)) {
            Session.pointerHeld = 0;
            return;
        }
        if (BattleClient.handleKeyEvent(false, 0)) {
            Session.pointerHeld = 0;
            return;
        }
        Session.pointerHeld = 0;
        resetInput();
    }

    static {
        // 70 ms per frame caps the loop near 14 frames per second; repeatLimit bounds how many
        // frames apart a repeated value still counts as a repeat.
        Session.frameDelay = 70;
        Session.repeatLimit = 5;
    }
}

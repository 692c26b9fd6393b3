package com.lanmera.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import unnamed.ChoiceMenu;
import unnamed.Combatant;
import unnamed.GameUtil;
import unnamed.KeyMap;
import unnamed.Widget;

/**
 * What a player does, for the steps that run inside the emulator: keys, taps and waiting for the
 * game to get somewhere.
 */
public final class Play {
    public interface Condition {
        boolean holds();
    }

    private Play() {
    }

    public static Game game() {
        return Game.getInstance();
    }

    /** Waits, frame by frame, until the condition holds; fails with the message after ten seconds. */
    public static void waitFor(String message, Condition condition) throws InterruptedException {
        // Ten seconds in all, checked every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + message);
            }
            Thread.sleep(20);
        }
    }

    /** A key press and release, then a few frames for the game to act on it. */
    public static void press(final int keyCode) throws InterruptedException {
        onEventThread(new Runnable() {
            public void run() {
                game().keyPressed(keyCode);
                game().keyReleased(keyCode);
            }
        });
        // Without these frames, the next check could run before the game has acted on the key.
        frames(3);
    }

    public static void tap(final int x, final int y) throws InterruptedException {
        onEventThread(new Runnable() {
            public void run() {
                game().pointerPressed(x, y);
                game().pointerReleased(x, y);
            }
        });
        frames(3);
    }

    /**
     * Runs the input on the emulator's event thread, between two paints, as the emulator delivers
     * the player's keys and taps: from the test's own thread it could run while a paint removes
     * the widget it closes.
     */
    private static void onEventThread(final Runnable input) throws InterruptedException {
        // An array, so that the anonymous class can set it from the event thread.
        final boolean[] done = new boolean[1];
        // callSerially runs the input after the pending paint, never during one.
        Display.getDisplay(MyMIDlet.currentMidlet).callSerially(new Runnable() {
            public void run() {
                input.run();
                done[0] = true;
            }
        });
        // If the event thread never runs the input, this fails after ten seconds.
        waitFor("the input handled", new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** A tap in the middle of the widget's close box (Widget.drawCloseButton). */
    public static void tapCloseBox(Widget w) throws InterruptedException {
        // Aims layoutOffset / 2 + 4 left of the right edge and layoutOffset / 2 - 5 below the
        // bottom edge.
        tap(w.posX + w.width - Game.layoutOffset / 2 - 4, w.posY + w.height + Game.layoutOffset / 2 - 5);
    }

    public static void frames(int count) throws InterruptedException {
        int start = Game.tick;
        long end = System.currentTimeMillis() + 5000;
        // frames(3) waits for 6 tick changes. Math.abs also counts a tick that went down. After 5
        // s it returns without failing, so a paused game does not fail here.
        while (Math.abs(Game.tick - start) < 2 * count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    public static int fire() {
        return KeyMap.fireKey;
    }

    /** The widget on top of the screen's stack, or null. */
    public static Widget top() {
        BaseScreen scene = game().currentScene;
        // The top widget is the last element. No scene, or an empty stack, gives null.
        return scene == null || scene.input.activeItems.isEmpty() ? null : (Widget) scene.input.activeItems.lastElement();
    }

    public static GameWorld world() {
        return (GameWorld) game().currentScene;
    }

    /** Waits for the sound question at the start, and a few frames for it to take keys. */
    public static void soundQuestion() throws InterruptedException {
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                return top() instanceof ChoiceMenu;
            }
        });
        // The question is shown a few frames before it takes keys.
        frames(3);
    }

    public static void mainMenu() throws InterruptedException {
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return game().currentScene instanceof MenuScreen;
            }
        });
        frames(5);
    }

    /** From the start: fire answers the sound question, fire on the main menu's first entry starts a new game; waits for map 2. */
    public static void startNewGame() throws InterruptedException {
        soundQuestion();
        press(fire());
        mainMenu();
        press(fire());
        waitFor("map 2", new Condition() {
            public boolean holds() {
                // currentMap is checked first, because it is null until a map loads. Loading must
                // also be over.
                return GameWorld.currentMap != null && !Game.loading && GameWorld.level.mapId == 2;
            }
        });
    }

    /** Skips the prologue with * and waits for its end. */
    public static void skipPrologue() throws InterruptedException {
        // 42 is the MIDP key code for '*'.
        press(42);
        waitFor("the prologue's end", new Condition() {
            public boolean holds() {
                return !world().cutscenePlaying;
            }
        });
        frames(2);
    }

    /** From the start into a new game on map 2, the prologue skipped. */
    public static void newGame() throws InterruptedException {
        startNewGame();
        skipPrologue();
    }

    /** Waits until the combatant lies dead (its death animation over: loot and experience given). */
    public static void waitDead(final Combatant c) throws InterruptedException {
        waitFor("the death of " + c.getId(), new Condition() {
            public boolean holds() {
                // A death state of 2 means the death animation is over.
                return GameUtil.getByteAt(c.byteSlots, Combatant.BYTE_DEATH_STATE) == 2;
            }
        });
        // die() marks the death before it drops the loot: its frame ends first.
        frames(2);
    }

    /** A private field's value. */
    public static Object field(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Allows reading private fields. Pass a null owner for static ones.
        field.setAccessible(true);
        return field.get(owner);
    }
}

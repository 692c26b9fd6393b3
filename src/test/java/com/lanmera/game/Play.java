package com.lanmera.game;

import unnamed.KeyMap;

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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + message);
            }
            Thread.sleep(20);
        }
    }

    /** A key press and release, then a few frames for the game to act on it. */
    public static void press(int keyCode) throws InterruptedException {
        game().keyPressed(keyCode);
        game().keyReleased(keyCode);
        frames(3);
    }

    public static void tap(int x, int y) throws InterruptedException {
        game().pointerPressed(x, y);
        game().pointerReleased(x, y);
        frames(3);
    }

    public static void frames(int count) throws InterruptedException {
        int start = Game.tick;
        long end = System.currentTimeMillis() + 5000;
        while (Math.abs(Game.tick - start) < 2 * count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    public static int fire() {
        return KeyMap.fireKey;
    }
}

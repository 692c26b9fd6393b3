/*
 * Gives the owning IntroScreen a one-second pause on its own thread with Game.paused cleared. It
 * then sets the screen's sub-state to 2 and runs command 30005 through its key handler.
 */
package com.lanmera.game;

final class DelayThread extends Thread {
    private IntroScreen owner;

    DelayThread(IntroScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (MyMIDlet.currentMidlet.gameEngine != null) {
                try {
                    Game.paused = false;
                } catch (Exception ignored) {
                }
            }

            Game.paused = false;
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Game.paused = false;
        this.owner.subState = 2;
        this.owner.input.keyHandler.runCommand(30005, null);
    }
}

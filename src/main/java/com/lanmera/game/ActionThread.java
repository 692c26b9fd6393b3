/*
 * Runs one world job on its own thread: setGotoMap stores code 3, launch starts it, and run passes
 * code 2, 3 or 5 to the current scene cast to GameWorld. launch refuses while the static running
 * flag, shared by all instances and read by isBusy, is set.
 */
package com.lanmera.game;

public final class ActionThread extends Thread {
    private static byte running = 0;
    private byte action = 0;

    public static boolean isBusy() {
        return running == 1;
    }

    public final void setGotoMap(byte ignored) {
        this.action = 3;
    }

    public final void launch() {
        if (this.action != 0 && running != 1) {
            running = 1;
            (new Thread(this)).start();
        }

    }

    public final void run() {
        try {
            switch(this.action) {
                case 2:
                    ((GameWorld)Game.getInstance().currentScene).initialize();
                    break;
                case 3:
                    System.out.println("gotoMap");
                    ((GameWorld)Game.getInstance().currentScene).runPendingEvent();
                    break;
                case 5:
                    ((GameWorld)Game.getInstance().currentScene).saveState();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared even after a caught exception, so the next launch is accepted.
        this.action = 0;
        running = 0;
    }
}

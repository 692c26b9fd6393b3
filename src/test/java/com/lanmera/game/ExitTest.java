/*
 * Runs MenuSteps#exit in the emulator, then checks that the game's MIDlet has closed.
 */
package com.lanmera.game;

import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksNoReturnsYesCloses() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#exit");
        // Polls up to 100 times, 50 ms apart, so the close has about five seconds to happen.
        for (int i = 0; i < 100 && running(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the MIDlet closed", !running());
    }

    private static boolean running() {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        return current != null && current.getClass().getName().equals("com.lanmera.game.MyMIDlet");
    }
}

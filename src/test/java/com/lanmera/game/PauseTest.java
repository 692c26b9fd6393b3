/*
 * Runs MenuSteps#pause inside the emulator's MIDlet class loader.
 */
package com.lanmera.game;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pausesAndResumes() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#pause");
    }
}

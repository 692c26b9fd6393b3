/*
 * Runs MenuSteps#help inside the emulator's MIDlet class loader.
 */
package com.lanmera.game;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpShowsAndCloses() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#help");
    }
}

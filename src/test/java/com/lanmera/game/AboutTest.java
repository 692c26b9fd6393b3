/*
 * Runs the MenuSteps about scenario in the emulator as one JUnit test; anything it throws fails
 * the test.
 */
package com.lanmera.game;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutShowsAndCloses() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#about");
    }
}

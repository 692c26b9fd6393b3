/*
 * Runs the start step of MenuSteps through Emulator.run.
 */
package com.lanmera.game;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsToTheMainMenu() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#start");
    }
}

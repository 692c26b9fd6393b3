/*
 * Runs SaveSteps' two jobs through Emulator.run.
 */
package com.lanmera.game;

import org.junit.Test;

public class SaveTest {
    @Test
    public void saveQuitAndContinue() throws Throwable {
        Emulator.run("com.lanmera.game.SaveSteps#saveQuitAndContinue");
    }

    /**
     * Needs saveQuitAndContinue's stored snapshot, so that step must run first.
     */
    @Test
    public void deathMenuLoads() throws Throwable {
        Emulator.run("com.lanmera.game.SaveSteps#deathMenuLoads");
    }
}

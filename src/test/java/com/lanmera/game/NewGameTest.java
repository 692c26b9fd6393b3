/*
 * Runs NewGameSteps#newGameWalk inside the emulator's MIDlet class loader.
 */
package com.lanmera.game;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameToFirstMapAndWalk() throws Throwable {
        Emulator.run("com.lanmera.game.NewGameSteps#newGameWalk");
    }
}

/*
 * Runs the sound step of MenuSteps through Emulator.run.
 */
package com.lanmera.game;

import org.junit.Test;

public class SoundTest {
    @Test
    public void soundOffAndOn() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#sound");
    }
}

package com.lanmera.game;

import org.junit.Test;

public class SoundTest {
    @Test
    public void sound() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#sound");
    }
}

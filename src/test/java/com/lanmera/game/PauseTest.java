package com.lanmera.game;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pause() throws Throwable {
        Emulator.run("com.lanmera.game.MenuSteps#pause");
    }
}

package com.lanmera.game;

import org.junit.Test;

/** In a JVM of its own: the death takes the hero off map 2. */
public class DeathTest {
    @Test
    public void deathMenuThenReviveInTown() throws Throwable {
        // After this step the hero is no longer on map 2, so no later step here can start from it.
        Emulator.run("com.lanmera.game.CombatSteps#death");
    }
}

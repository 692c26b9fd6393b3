/*
 * Runs the WorldMapSteps travelAndRefuse scenario through Emulator as a JUnit test.
 */
package com.lanmera.game;

import org.junit.Test;

public class WorldMapTest {
    @Test
    public void travelAndRefuse() throws Throwable {
        Emulator.run("com.lanmera.game.WorldMapSteps#travelAndRefuse");
    }
}

/*
 * Three JUnit tests, each running one static method of CombatSteps by name through Emulator.run,
 * so that an exception the step throws fails its test.
 */
package com.lanmera.game;

import org.junit.Test;

public class CombatTest {
    @Test
    public void killGivesExperienceAndDrop() throws Throwable {
        Emulator.run("com.lanmera.game.CombatSteps#kill");
    }

    @Test
    public void skillWaitsForItsCooldown() throws Throwable {
        Emulator.run("com.lanmera.game.CombatSteps#cooldown");
    }

    @Test
    public void hitFiresTheJobsEffects() throws Throwable {
        Emulator.run("com.lanmera.game.CombatSteps#hitEffects");
    }
}

/*
 * Runs each SysMenuSteps job named in steps() as its own JUnit case, through Emulator.run.
 */
package com.lanmera.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** Each of SysMenuSteps' jobs, in this order, in one running game. */
@RunWith(Parameterized.class)
public class SysMenuTest {
    @Parameters(name = "{0}")
    public static Object[] steps() {
        // Run in this array order; inGame in each step reuses a game left running.
        return new Object[]{"status", "worldStandsStill", "potion", "skill", "talent", "upgradeKeepsTalent", "help", "emptyQuestLog", "bagTaps",
                "dialogReopened", "talentsSmallLayout", "emptyItemList"};
    }

    @Parameter
    public String step;

    @Test
    public void run() throws Throwable {
        // step supplies the method half of the class#method name.
        Emulator.run("com.lanmera.game.SysMenuSteps#" + step);
    }
}

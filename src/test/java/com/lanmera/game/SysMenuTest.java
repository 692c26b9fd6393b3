package com.lanmera.game;

import org.junit.Test;

public class SysMenuTest {
    @Test
    public void statusShowsHeroStats() throws Throwable {
        Emulator.run("com.lanmera.game.SysMenuSteps#status");
    }

    @Test
    public void potionChangesHpAndCount() throws Throwable {
        Emulator.run("com.lanmera.game.SysMenuSteps#potion");
    }

    @Test
    public void skillUpgradePaysGold() throws Throwable {
        Emulator.run("com.lanmera.game.SysMenuSteps#skill");
    }

    @Test
    public void talentTakesMaterial() throws Throwable {
        Emulator.run("com.lanmera.game.SysMenuSteps#talent");
    }

    @Test
    public void skillUpgradeKeepsTalentLevel() throws Throwable {
        Emulator.run("com.lanmera.game.SysMenuSteps#upgradeKeepsTalent");
    }

    @Test
    public void helpShowsText() throws Throwable {
        Emulator.run("com.lanmera.game.SysMenuSteps#help");
    }
}

/*
 * Runs QuestSteps' talkAcceptCompleteHandIn through Emulator.run, named by a class#method string.
 */
package com.lanmera.game;

import org.junit.Test;

public class QuestTest {
    @Test
    public void talkAcceptCompleteHandIn() throws Throwable {
        Emulator.run("com.lanmera.game.QuestSteps#talkAcceptCompleteHandIn");
    }
}

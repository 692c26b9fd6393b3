/*
 * Listens for the emulator's messages and runs the more-games step, then waits for a message whose
 * text contains an http link.
 */
package com.lanmera.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {
    /**
     * It is volatile so that the polling loop sees a write made by whichever thread calls the
     * listener.
     */
    private static volatile String request = null;

    /** The emulator answers a platformRequest with a message naming the link. */
    @Test
    public void moreGamesOpensTheLink() throws Throwable {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                request = text;
            }
        });
        Emulator.run("com.lanmera.game.MenuSteps#moreGames");
        // Polls up to 100 times, 50 ms apart: about five seconds.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(50);
        }
        assertTrue("asked to open: " + request, request != null && request.indexOf("http://") >= 0);
    }
}

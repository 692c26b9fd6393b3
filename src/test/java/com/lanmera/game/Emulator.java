package com.lanmera.game;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, as the start command does (800 x 480, saves in memory), and
 * runs a test's steps inside the emulator's MIDlet class loader, where the game finds its files.
 * The steps are static methods of classes in src/test/java that use the game's classes directly.
 */
public final class Emulator {
    /**
     * Set by the first run only. Every later step in this JVM drives the same running game and its
     * statics.
     */
    private static ClassLoader midletLoader = null;

    private Emulator() {
    }

    /** Runs the static method "Class#method" inside the MIDlet's class loader. */
    public static void run(String step) throws Throwable {
        // A step without '#' gives -1 here, and substring then throws
        // StringIndexOutOfBoundsException.
        int hash = step.indexOf('#');
        try {
            // The step class is loaded through the MIDlet's loader, so the game classes it uses
            // are the ones the running game sets.
            loader().loadClass(step.substring(0, hash)).getMethod(step.substring(hash + 1)).invoke(null);
        } catch (InvocationTargetException e) {
            // Rethrows the step's own failure, so JUnit reports the assertion and not the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * Synchronized, so that two callers cannot start the emulator twice.
     */
    private static synchronized ClassLoader loader() throws InterruptedException {
        if (midletLoader == null) {
            String classes = new File(System.getProperty("game.classes", "target/classes")).getAbsolutePath();
            String tests = new File(System.getProperty("game.tests", "target/test-classes")).getAbsolutePath();
            Headless.main(new String[]{"--rms", "memory", "--appclasspath", classes + File.pathSeparator + tests,
                    "--resizableDevice", "800", "480", "com.lanmera.game.MyMIDlet"});
            midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        return midletLoader;
    }
}

/*
 * Plays one sound through a Mobile Media API Player. load creates, realizes and prefetches it with
 * the given loop count at full volume. play restarts it from the beginning, stop halts it, and
 * resume continues where it stopped. The playing flag is set by play, and cleared by stop and by
 * the listener when a sound with a finite loop count ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    private Player player;
    private int loopCount = 0;
    public boolean playing = false;
    public int soundId = 0;
    private VolumeControl volumeControl;

    public SoundPlayer() {
    }

    public final void load(InputStream stream, String contentType, int loops) {
        if (stream != null) {
            try {
                // Exceptions are printed and swallowed. If createPlayer throws, player keeps its
                // previous value, and while that is null, play, stop and resume do nothing.
                this.loopCount = loops;
                this.player = Manager.createPlayer(stream, contentType);
                this.player.addPlayerListener(this);
                this.player.realize();
                this.player.prefetch();
                this.player.setLoopCount(loops);
                this.volumeControl = (VolumeControl) ((Controllable) this.player).getControl("VolumeControl");
                this.volumeControl.setLevel(100);
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void playerUpdate(Player source, String event, Object data) {
        if (event != "started" && event != "closed") {
            // a finished non-looping sound is stopped explicitly
            if (event == "endOfMedia" || event == "stopped") {
                // In the Mobile Media API a loop count of -1 means loop forever, so those players
                // are not stopped here and playing is left unchanged.
                if (this.loopCount != -1) {
                    this.playing = false;
                    this.stop();
                }
            }
        }
    }

    public final void play() {
        if (this.player != null) {
            try {
                this.playing = true;
                // A negative media time is treated as zero, so each play starts from the
                // beginning.
                this.player.setMediaTime(-1L);
                this.player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }

        }
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.playing = false;
                this.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does not set playing, so a sound resumed after stop still reads as not playing.
     */
    public final void resume() {
        if (this.player != null) {
            try {
                this.player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }

        }
    }
}

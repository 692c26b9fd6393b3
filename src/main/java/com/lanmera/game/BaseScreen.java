/*
 * Base for every scene, with empty input, update, draw and event hooks for subclasses and a
 * ScreenManager that activate binds to the instance. Static audio helpers share one list of
 * SoundPlayer objects, loading each sound id once and resuming it later, and showMessage reuses
 * one shared TextLabel as a popup.
 */
package com.lanmera.game;

import java.util.Vector;

import unnamed.ActorBase;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.Painter;
import unnamed.ScreenManager;
import unnamed.SoundPlayer;
import unnamed.TextLabel;
import unnamed.Toggle;

public class BaseScreen {
    public Vector sprites = new Vector();
    public static TextLabel popup = null;
    public Toggle renderer = new Toggle();
    private static Vector playing = new Vector();
    public ScreenManager input = new ScreenManager();
    public short leftSoftKey;
    public short rightSoftKey = 0;
    public short leftCommand;
    public short rightCommand = 0;
    public static int currentSound = -1;

    public final void activate(boolean useCommandHandler) {
        this.input.init(this, useCommandHandler);
    }

    public void update() {
    }

    public void draw(Painter painter) {
    }

    protected void onKey(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    /**
     * Stores the id in currentSound and starts it with loop count -1, which is passed through to
     * the player's load.
     */
    public static void playMusic(int soundId, boolean unused) {
        currentSound = soundId;
        startAudio(soundId, -1);
    }

    public static void playEffect(int soundId) {
        // Ids above 10 are ignored here, so the wav branch in startAudio is only reached through
        // playMusic.
        if (soundId <= 10) {
            startAudio(soundId, 1);
        }

    }

    private static void startAudio(int soundId, int loopCount) {
        System.out.println("播放音乐" + soundId);
        // When muted, nothing is loaded or cached.
        if (!GameUtil.muted) {
            // reuse an already loaded player for this sound
            for(int index = 0; index < playing.size(); ++index) {
                SoundPlayer player = (SoundPlayer)playing.elementAt(index);
                if (player.soundId == soundId) {
                    if (!player.playing) {
                        player.resume();
                    }

                    // A cached player is resumed if its playing flag is false; the loop count of
                    // this call is not applied to it.
                    return;
                }
            }

            SoundPlayer newPlayer = new SoundPlayer();
            newPlayer.soundId = soundId;
            // ids above 10 are wav effects, the rest are midi tracks
            newPlayer.load(GameData.musicStreams[soundId], soundId > 10 ? "audio/x-wav" : "audio/midi", loopCount);
            newPlayer.play();
            // Players are only ever added, so each loaded id stays cached for reuse and for
            // stopAllSounds.
            playing.addElement(newPlayer);
        }

    }

    public void resumeMusic() {
    }

    public static void stopAllSounds() {
        for(int index = 0; index < playing.size(); ++index) {
            SoundPlayer player = (SoundPlayer)playing.elementAt(index);
            player.stop();
        }

    }

    public void onEvent(ActorBase actor) {
    }

    public static void showMessage(String text) {
        Game.getInstance();
        // The popup is built and placed once; later calls only set new text on the same label.
        if (popup == null) {
            popup = new TextLabel((byte) 1);
            // Lifetime is in frames: about three seconds, e.g. 3000 / 60 ms a frame = 50 frames.
            popup.lifetime = 3000 / Game.frameInterval;
            popup.setArea(0, 30, Game.screenWidth, GameUtil.fontHeight + 2);
        }

        popup.setText(text);
    }

    public void onNumberKey(int index) {
    }

    public void onFrame() {
    }

    public final void refresh() {
        this.onFrame();
    }
}

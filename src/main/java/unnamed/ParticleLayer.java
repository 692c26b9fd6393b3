/*
 * Animates a field of drifting sprites over an area, and also offers zlib helpers for byte arrays.
 * The constructor reads a settings array and seeds one six-value row per particle. In that array,
 * [1] is the mode, [3] the particle count, [4] and [5] the maximum x and y steps, [6] a minimum
 * step, and [7] onward the image ids. run, called once per tick, draws each row, moves it on its
 * interval and respawns it at the far side once it leaves. compress and decompress share no state
 * with the particles.
 */
package unnamed;

import com.lanmera.game.Game;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ParticleLayer {

    /**
     * Copied from settings[1]; run compares it only with PARTICLE_MODE_LEFT_ONLY and treats every
     * other value as upward flow.
     */
    private byte mode;
    private byte reserved;
    // Each particle row: [0] image id, [1] x, [2] y, [3] x step, [4] update interval, [5] y step
    private short[][] particles;
    /**
     * Area size is kept for respawning, since run receives only the view offset.
     */
    private short areaWidth;
    private short areaHeight;
    /**
     * Kept by reference so run can pick fresh image ids from index 7 onward whenever a particle
     * respawns.
     */
    private short[] settings;

    /**
     * Only modes 1 and 2 allocate the particle rows; the settings array is stored as given, not
     * copied.
     */
    public ParticleLayer(short[] settings, int width, int height) {
        mode = 0;
        reserved = 0;
        particles = null;
        this.settings = null;
        this.settings = settings;
        mode = (byte) settings[1];
        areaWidth = (short) width;
        areaHeight = (short) height;
        if (mode == PARTICLE_MODE_LEFT_ONLY) {
            particles = new short[settings[3]][6];
            for (int index = 0; index < particles.length; index++) {
                // Picks one of the image ids that start at settings index 7.
                particles[index][0] = settings[7 + GameUtil.randomInt(settings.length - 7, false)];
                // Spreads particles over five columns of width/5; with width 500, particle 7 falls
                // in column 2, starting at x 200 plus a random offset.
                particles[index][1] = (short) (GameUtil.randomInt(width / 5, true) + width / 5 * (index % 5));
                // Stacks particles in bands of height/3, four to a band; with height 300, particle
                // 7 starts near y 100.
                particles[index][2] = (short) ((height / 3) * (index / 4) + GameUtil.randomInt(10, false));
                particles[index][3] = (short) (GameUtil.randomInt(settings[4], false) + 1);
                // A step below settings[6] is raised to it, so no seeded x step falls under the
                // minimum.
                if (particles[index][3] < settings[6]) {
                    particles[index][3] = settings[6];
                }
                particles[index][4] = (short) (GameUtil.randomInt(1, false) + 1);
                // A zero maximum y step gives purely horizontal drift.
                if (settings[5] == 0) {
                    particles[index][5] = 0;
                } else {
                    particles[index][5] = (short) (GameUtil.randomInt(settings[5], false) + 1);
                    if (particles[index][5] < settings[6]) {
                        particles[index][5] = settings[6];
                    }
                }
            }
        } else if (mode == PARTICLE_MODE_UP_ONLY) {
            particles = new short[settings[3]][6];
            for (int index = 0; index < particles.length; index++) {
                particles[index][0] = settings[7 + GameUtil.randomInt(settings.length - 7, false)];
                particles[index][1] = (short) (GameUtil.randomInt(width / 5, true) + width / 5 * (index % 5));
                // Starts 50 pixels below the area so particles rise into view instead of appearing
                // inside it.
                particles[index][2] = (short) (height + 50);
                // A zero maximum x step gives straight vertical motion.
                if (settings[4] == 0) {
                    particles[index][3] = 0;
                } else {
                    particles[index][3] = (short) (GameUtil.randomInt(settings[4], false) + 1);
                    if (particles[index][3] < settings[6]) {
                        particles[index][3] = settings[6];
                    }
                }
                particles[index][4] = (short) (GameUtil.randomInt(1, false) + 1);
                if (settings[5] == 0) {
                    particles[index][5] = 0;
                } else {
                    particles[index][5] = (short) (GameUtil.randomInt(settings[5], false) + 1);
                    if (particles[index][5] < settings[6]) {
                        particles[index][5] = settings[6];
                    }
                }
            }
        }
    }

    public final void run(Painter painter, int tick, int viewX, int viewY) {
        for (int index = 0; index < particles.length; index++) {
            // Image ids from settings are looked up at an offset of 400 in the game image table.
            SpriteImage spriteImage = GameData.getImage(particles[index][0] + 400);
            // Resets the clip to the full screen before each draw.
            ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
            // Particles are stored in area coordinates and shifted by viewX and viewY only when drawn, so
            // the scroll offset never changes their saved positions.
            ImageDrawer.drawImageAt(painter, spriteImage, particles[index][1] - viewX, particles[index][2] - viewY);
            // Row [4] is at least 1, so the modulo never divides by zero; a particle with interval
            // 2 moves only on even ticks.
            if (tick % particles[index][4] == 0) {
                // Steps are subtracted, so positive steps move a particle left and up.
                particles[index][1] -= particles[index][3];
                particles[index][2] -= particles[index][5];
            }
            if (mode == PARTICLE_MODE_LEFT_ONLY) {
                // Once the sprite is wholly past the left edge, it respawns just beyond the right
                // edge at a random height.
                if (particles[index][1] < -spriteImage.getWidth()) {
                    particles[index][0] = settings[7 + GameUtil.randomInt(settings.length - 7, false)];
                    particles[index][1] = (short) (areaWidth + 1);
                    particles[index][2] = (short) GameUtil.randomInt(areaHeight, false);
                }
            } else if (particles[index][2] < -spriteImage.getHeight()) {
                particles[index][0] = settings[7 + GameUtil.randomInt(settings.length - 7, false)];
                particles[index][1] = (short) (GameUtil.randomInt(areaWidth / 5, true) + areaWidth / 5 * (index % 5));
                particles[index][2] = (short) (areaHeight + 50);
            }
        }
    }

    public ParticleLayer() {
    }

    public static byte[] compress(byte data[]) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Level 9 asks jzlib for maximum compression in zlib format.
        com.jcraft.jzlib.ZOutputStream deflateStream = new com.jcraft.jzlib.ZOutputStream(outputStream, 9);
        DataOutputStream dataStream = new DataOutputStream(deflateStream);
        try {
            dataStream.write(data);
            dataStream.flush();
            // Closing the deflater writes the final block and checksum; reading the buffer before
            // this would yield a truncated stream.
            deflateStream.close();
            return outputStream.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
            // Callers get null on any failure and must check for it.
            return null;
        } finally {
            try {
                outputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
    }

    public static byte[] decompress(byte[] data) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        com.jcraft.jzlib.ZInputStream inflateStream = new com.jcraft.jzlib.ZInputStream(inputStream);
        @SuppressWarnings("resource")
        DataInputStream dataStream = new DataInputStream(inflateStream);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(512);
        try {
            byte[] buffer = new byte[512];
            byte[] chunk = null;
            int read;
            while ((read = dataStream.read(buffer)) != -1) {
                // A short read is copied into an exactly sized chunk so stale bytes from an
                // earlier read are not written; a full read is written straight from the buffer.
                if (read < 512) {
                    chunk = new byte[read];
                    System.arraycopy(buffer, 0, chunk, 0, read);
                } else {
                    chunk = buffer;
                }
                outputStream.write(chunk);
            }
            chunk = outputStream.toByteArray();
            return chunk;
        } catch (Exception exception) {
            exception.printStackTrace();
            // Corrupt or non-zlib input ends here with null rather than a thrown exception.
            return null;
        } finally {
            // Each close has its own try, so a failure in one still lets the others run.
            try {
                dataStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            try {
                inflateStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
    }

    /**
     * Mode values matched against settings[1].
     */
    public static final byte PARTICLE_MODE_LEFT_ONLY = 1;
    public static final byte PARTICLE_MODE_UP_ONLY = 2;
}

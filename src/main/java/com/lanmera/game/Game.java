/*
 * Runs the game as a full-screen canvas. The constructor maps the reported width and height to a
 * numeric GameUtil.screenProfile, loads border art for profile 12, sets up the touch pad and
 * music, and starts a thread running run(). Each pass of that loop sleeps to hold
 * frameInterval/timeScale milliseconds, replays a held key, calls currentScene.refresh() and
 * repaints. paint() hands the shared Painter to currentScene.draw() and then launches
 * actionThread. Key and pointer events go to the same currentScene, with the ControlPad offered
 * pointer events first, and the static paused flag blocks updates until the next key press or
 * touch.
 */
package com.lanmera.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Actor;
import unnamed.ControlPad;
import unnamed.FontManager;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.ImageDrawer;
import unnamed.KeyMap;
import unnamed.Painter;
import unnamed.SpriteImage;
import unnamed.TextBuffer;

/**
 * Canvas that owns the game thread, picks a resolution profile in GameUtil.screenProfile, and forwards
 * input and drawing to currentScene.
 */
public final class Game extends Canvas implements Runnable {

    // Singleton
    private static Game instance = null;

    // Frame interval in ms
    public static byte frameInterval = 60;

    // Speed multiplier
    public static byte timeScale = 1;

    // Frame tick counter (resets after 30000)
    public static int tick = 0;

    /**
     * Stamped at the top of every pass of run(), before that pass sleeps.
     */
    public static long lastFrameTime = System.currentTimeMillis();

    private Painter screenGfx = new Painter();

    private Thread gameThread = null;

    public static short screenWidth;
    public static short screenHeight;

    // Active scene
    public BaseScreen currentScene = null;

    // Last pressed key
    public int heldKey = -111; // 0xFFFFFF91 — sentinel "no key"

    /**
     * Frames counted since the held key was last replayed; run() compares it with a threshold, and
     * keyReleased() zeroes it.
     */
    private byte repeatCount = 0;

    /**
     * Set by hideNotify(). While it is true, run() skips throttling, ticking and refresh and only
     * repaints, and paint() shows the pause text; keyPressed() or pointerPressed() clears it.
     */
    public static boolean paused = false;

    public static ActionThread actionThread = new ActionThread();

    public static ControlPad touchOverlay = null;

    public static TextBuffer drawTimes = new TextBuffer();

    public static boolean largeScreen = false;

    public static boolean loading = false;

    public static boolean active = true;

    public static byte hitPauseFrames = 2;

    /**
     * While positive, each loop pass decrements it instead of replaying keys and refreshing the
     * scene; the repaint still happens.
     */
    public static byte skipFrames = 0;

    /**
     * Set to 42 by paint() whenever largeScreen is true; paint() never resets it.
     */
    public static int layoutOffset = 0;

    public static int spreadX, spreadY;

    public static boolean reverseKeys = false;

    // Frame border images (top, bottom, left, right), only for resolution profile 12
    private SpriteImage[] backgroundImages = null;

    public Game() {
		// Full-screen mode is set first so that getWidth() and getHeight() report the full canvas
		// used for the profile choice.
		setFullScreenMode(true);

		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();

		// Determine resolution profile
		if (screenWidth == 800) {
			// Branches are tried in order, so 854 matches before the later >600 test. For example,
			// 640x360 reaches the >600 branch and gets profile 2, while 640x480 gets 10. A width
			// that matches no branch leaves GameUtil.screenProfile unchanged.
			GameUtil.screenProfile = 0;
			largeScreen = true;
		} else if (screenWidth == 854) {
			largeScreen = true;
			GameUtil.screenProfile = 11;
		} else if (screenWidth >= 960) {
			largeScreen = true;
			GameUtil.screenProfile = 12;
		} else if (screenWidth > 600) {
			if (screenHeight == 360) {
				GameUtil.screenProfile = 2;
				largeScreen = true;
			} else {
				largeScreen = true;
				GameUtil.screenProfile = 10;
			}
		} else if (screenWidth == 480) {
			GameUtil.screenProfile = 3;
			largeScreen = true;
		} else if (screenWidth == 360 && screenHeight == 640) {
			GameUtil.screenProfile = 2;
			largeScreen = true;
		} else if (screenWidth == 240) {
			GameUtil.screenProfile = 4;
		} else if (screenWidth == 320) {
			if (largeScreen) {
				GameUtil.screenProfile = 1;
				largeScreen = true;
			} else {
				GameUtil.screenProfile = 5;
			}
		} else if ((screenWidth == 176) || (screenWidth == 208)) {
			// Widths 176 and 208 get profile 7 unless the height is 208 or MyMIDlet.graphicsMode
			// is 1, either of which selects 6.
			if ((screenHeight != 208) && (MyMIDlet.graphicsMode != 1)) {
				GameUtil.screenProfile = 7;
			} else {
				GameUtil.screenProfile = 6;
			}
		} else if (screenWidth == 128) {
			if (screenHeight == 160) {
				GameUtil.screenProfile = 8;
			} else {
				GameUtil.screenProfile = 9;
			}
		}

		// Load frame border images for the widest layout
		if (GameUtil.screenProfile == 12) {
			backgroundImages = new SpriteImage[4];
			loadBackgroundImages();
		}

		System.out.println("resId = " + GameUtil.screenProfile);

		// Profile 12 then works in an 854x480 logical area. paint() translates drawing by (54,31)
		// and the pointer handlers subtract (55,32), which places that area inside the border
		// images.
		if (GameUtil.screenProfile == 12) {
			screenWidth = 854;
			screenHeight = 480;
		}
		// For example, 854x480 gives spreadX 213 and spreadY 240.
		spreadX = screenWidth / 4;
		spreadY = screenHeight / 2;

		// Setup touch controls
		initOverlay();

		GameData.loadMusic();

		// The thread starts last, after the profile, overlay and music are ready, because run()
		// begins refreshing and repainting at once.
		gameThread = new Thread(this);
		gameThread.start();
	}

    /**
     * Enable or disable the on-screen touch overlay.
     */
    public static void setOverlayVisible(boolean visible) {
		// Without a ControlPad (see initOverlay) this does nothing.
		if (touchOverlay != null) {
			touchOverlay.enabled = visible;
		}
	}

    /**
     * Transition to a new scene.
     */
    public final void setScene(BaseScreen newScene) {
		// Only the reference changes; the outgoing scene gets no call here, and the next refresh()
		// and draw() go to the new one.
		if (currentScene == null) {
			currentScene = newScene;
		} else if (currentScene != newScene) {
			currentScene = newScene;
		}
	}

    /**
     * Initialize touch overlay based on device.
     */
    private void initOverlay() {
		// A pad is created for the listed profiles or any large screen; otherwise touchOverlay
		// stays null, which every caller checks. paint() calls this again after a clip-size
		// change, which replaces the pad.
		if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 ||
			GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 ||
			GameUtil.screenProfile == 2 || GameUtil.screenProfile == 1 ||
			GameUtil.screenProfile == 12 || largeScreen) {
			touchOverlay = new ControlPad(this);
		}
	}

    /**
     * Creates the canvas lazily, so the first call also starts the game thread through the
     * constructor.
     */
    public static Game getInstance() {
		if (instance == null) {
			instance = new Game();
		}
		return instance;
	}

    // ===== Input =====

    public final void keyPressed(int keyCode) {
		// While paused, a key only resumes play (and music unless muted); it is not passed to the
		// scene.
		if (paused) {
			paused = false;
			if (!GameUtil.muted) {
				currentScene.resumeMusic();
			}
		} else {
			if (currentScene == null) return;

			byte action = KeyMap.getKeyAction(keyCode);
			// Only actions 12 to 17 that are not soft keys are stored for auto-repeat in run();
			// other keys fire once.
			if (action != -111 && action > 11 && action < 18) {
				if (KeyMap.softKeyIndex(action) == -1) {
					heldKey = keyCode;
				}
			}
			try {
				// Scene exceptions are printed rather than thrown, so a failing handler cannot
				// stop event delivery or, when run() replays a key, end the game loop.
				currentScene.onKey(keyCode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    protected final void keyRepeated(int keyCode) {
		// Platform repeats are ignored; repetition comes from run() replaying heldKey instead.
		if (currentScene == null) return;
	}

    public final void keyReleased(int keyCode) {
		if (currentScene == null) return;
		// Only releasing the same key stops the repeat; releasing a different key leaves the held
		// one repeating.
		if (heldKey == keyCode) {
			heldKey = -111;
			repeatCount = 0;
		}
		try {
			currentScene.onKeyReleased(keyCode);
		} catch (Exception ignored) {
		}
	}

    protected final void pointerPressed(int x, int y) {
		// Compensate for the frame offset
		if (GameUtil.screenProfile == 12) {
			// Profile 12 coordinates are shifted into the logical area before pause handling and
			// overlay routing see them.
			x -= 55;
			y -= 32;
		}

		if (paused) {
			paused = false;
			if (!GameUtil.muted) {
				currentScene.resumeMusic();
			}
		} else {
			if (currentScene == null) return;

			if (currentScene != null) {
				// The pad sees the touch first only while the scene's input is idle; if the pad
				// claims the point, the scene never gets it.
				if (currentScene.input.isIdle() && touchOverlay != null) {
					if (touchOverlay.handlePress(x, y)) {
						return;
					}
				}
				currentScene.onPointerPressed(x, y);
			}
		}
	}

    /**
     * Unlike presses, releases and drags are delivered even while paused.
     */
    protected final void pointerReleased(int x, int y) {
		if (GameUtil.screenProfile == 12) {
			x -= 55;
			y -= 32;
		}

		if (currentScene == null) return;

		if (currentScene != null) {
			if (currentScene.input.isIdle() && touchOverlay != null) {
				if (touchOverlay.handleRelease(x, y)) {
					return;
				}
			}
			currentScene.onPointerReleased(x, y);
		}
	}

    protected final void pointerDragged(int x, int y) {
		if (GameUtil.screenProfile == 12) {
			x -= 55;
			y -= 32;
		}

		if (currentScene == null) return;

		if (currentScene != null) {
			if (currentScene.input.isIdle() && touchOverlay != null) {
				if (touchOverlay.handleDrag(x, y)) {
					return;
				}
			}
			currentScene.onPointerDragged(x, y);
		}
	}

    // ===== Rendering =====

    public final void paint(Graphics g) {
		try {
			System.currentTimeMillis();

			boolean needReinit = false;

			// Whenever the clip size differs from the stored size, screenWidth and screenHeight
			// take the clip size and the overlay is rebuilt, which can replace the 854x480 forced
			// for profile 12.
			if (screenWidth != (short) g.getClipWidth()) {
				screenWidth = (short) g.getClipWidth();
				needReinit = true;
			}
			if (screenHeight != (short) g.getClipHeight()) {
				screenHeight = (short) g.getClipHeight();
				needReinit = true;
			}

			if (largeScreen) {
				layoutOffset = 42;
			}

			if (needReinit) {
				initOverlay();
			}

			// The Painter is rebound to this call's Graphics each frame and given the game font
			// before any scene drawing.
			screenGfx.graphics = g;
			screenGfx.graphics.setFont(GameUtil.fontManager.font);

			if (paused) {
				// Any scene other than IntroScreen gets a full-screen fill and text 260 centred.
				// For example, a 240-wide screen with 80-pixel text gives textX 80. The intro
				// simply drops the pause flag and draws normally.
				if (!(currentScene instanceof IntroScreen)) {
					ImageDrawer.clipRectVisible(screenGfx, 0, 0, screenWidth, screenHeight);
					ImageDrawer.fillRectWithColor(screenGfx, 0, 0, screenWidth, screenHeight, 0);

					String pauseText = GameData.getText(260);
					int textX = screenWidth / 2 - (FontManager.getStringWidth(GameData.getText(260))) / 2;
					int textY = screenHeight / 2;
					ImageDrawer.drawColoredText(screenGfx, pauseText, textX, textY, 255);
					// Returning here also skips actionThread.launch() at the end, so the pending
					// world action is not launched while the pause text shows.
					return;
				} else {
					paused = false;
				}
			}

			// Offset into the frame
			if (GameUtil.screenProfile == 12) {
				screenGfx.translate(54, 31);
			}

			// Draw scene
			if (currentScene != null) {
				currentScene.draw(screenGfx);
			}

			// Frame border overlay
			if (GameUtil.screenProfile == 12) {
				screenGfx.translate(0, 0);
				// Widens the clip by 55 on each side and by 31 above and below, so the border
				// images outside the logical area can draw.
				screenGfx.setClip(-55, -31, screenWidth + 110, screenHeight + 62);

				// Top bar
				if (backgroundImages[0].image != null) {
					ImageDrawer.drawImageAt(screenGfx, backgroundImages[0], 40, -31);
				}
				// Bottom bar
				if (backgroundImages[1].image != null) {
					ImageDrawer.drawImageAt(screenGfx, backgroundImages[1], 45, screenHeight);
				}
				// Left bar
				if (backgroundImages[2].image != null) {
					ImageDrawer.drawImageAt(screenGfx, backgroundImages[2], -49, -31);
				}
				// Right bar
				if (backgroundImages[3].image != null) {
					ImageDrawer.drawImageAt(screenGfx, backgroundImages[3], screenWidth - 45, -31);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after each paint that is not cut short by the pause screen, including one that
		// threw an exception.
		actionThread.launch();
	}

    // ===== Game loop =====

    public final void run() {
		// A lastFrame of 0 marks the first pass, which sleeps a full interval.
		long lastFrame = 0;
		while (true) {
			try {
				lastFrameTime = System.currentTimeMillis();

				if (!paused) {
					// Frame throttle
					int delta = frameInterval / timeScale - (int)(lastFrameTime - lastFrame);
					if (lastFrame == 0) {
						delta = frameInterval / timeScale;
					}
					if (delta > 0) {
						Thread.sleep(delta);
					} else {
						if (GameUtil.screenProfile == 2) {
							Thread.sleep(10L);
						} else {
							Thread.sleep(frameInterval / timeScale);
						}
					}
					lastFrame = System.currentTimeMillis();

					// Tick counter
					tick++;
					tick += 1;
					if (tick > 30000) {
						tick = 0;
					}

					// Skip-frame logic
					if (skipFrames > 0) {
						skipFrames--;
					} else {
						skipFrames = 0;

						// Key repeat
						if (heldKey != -111 && currentScene != null) {
							// The held key replays once repeatCount exceeds the threshold and is
							// then clamped to it. With a threshold of 3, the first replay comes on
							// the fourth frame and then every frame after; inside an idle
							// GameWorld, a threshold of 0 replays every frame.
							int repeatThreshold = 3;
							if (currentScene instanceof GameWorld
									&& currentScene.input.isIdle()) {
								repeatThreshold = 0;
							}
							repeatCount++;
							if (repeatCount > repeatThreshold) {
								repeatCount = (byte) repeatThreshold;
								keyPressed(heldKey);
							}
						}

						// Update current scene
						if (currentScene != null) {
							currentScene.refresh();
						}
					}
				}
				// Repaint is requested on every pass, paused or not, so the pause screen keeps
				// being drawn.
				repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    // ===== Utility =====

    public static boolean isStandardDevice() {
		// Returns false for profiles 4 to 9 and 13, and true for every other value.
		if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 ||
			GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 ||
			GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 ||
			GameUtil.screenProfile == 13) {
			return false;
		}
		return true;
	}

    protected final void hideNotify() {
		// Sounds stop only when GameUtil.muted is false; the next key or touch resumes the game.
		paused = true;
		if (!GameUtil.muted) {
			BaseScreen.stopAllSounds();
		}
	}

    protected final void showNotify() {
	}

    // ===== Background image loading =====

    private void loadBackgroundImages() {
		// Images 1 to 4 under /ku/ fill slots 0 to 3 in the top, bottom, left, right order that
		// paint() expects; paint() skips any slot whose image is null.
		for (int i = 0; i < backgroundImages.length; i++) {
			backgroundImages[i] = new SpriteImage();
			backgroundImages[i] = Actor.loadImage("/ku/" + (i + 1) + ".png");
		}
	}
}

/*
 * Shows the screens before the menu, stepped by phase, which is copied from config value 0, and by
 * subState. Phase 2 shows three images and takes a sound on or off choice from a soft key or a
 * tap. It then plays animation 202 and, on its event, moves to MenuScreen. Phase 3 shows two
 * splash images in mode 4 or a centred logo otherwise, then runs command 30005 through the key
 * handler, at once or after DelayThread. draw both paints and advances the image steps, so timing
 * is counted in frames.
 */
package com.lanmera.game;

import unnamed.Actor;
import unnamed.ActorBase;
import unnamed.AnimSprite;
import unnamed.LevelData;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.ImageDrawer;
import unnamed.KeyMap;
import unnamed.Painter;
import unnamed.SoundPlayer;
import unnamed.SpriteImage;

public final class IntroScreen extends BaseScreen {
    private AnimSprite sprite = null;
    private byte phase = 0;
    /**
     * In phase 2: 0 shows images 1 and 2, 1 the sound prompt, 2 the animation. In phase 3: 0 shows
     * the splash or logo, 1 a cleared screen, and 2 is set once the choice or delay is done.
     */
    public byte subState = 0;
    private SpriteImage[] images = null;
    /**
     * Counts phase 2 frames in sub-state 0; the prompt appears after the sixth.
     */
    private short frame = 0;
    private SpriteImage[] resources;
    /**
     * Frames the current splash image has shown, compared with maxDelay (30).
     */
    private int elapsed;
    private int maxDelay;
    private int index;
    private boolean revealed;

    public IntroScreen() {
        new SoundPlayer();
        this.resources = new SpriteImage[2];
        this.elapsed = 0;
        this.maxDelay = 30;
        this.index = 0;
        this.revealed = false;
        this.activate(true);
        // The splash images are loaded only in game mode 4, the only mode in which draw reads
        // them.
        if (MyMIDlet.gameMode == 4) {
            this.resources[0] = Actor.loadImage("/box/10.png");
            this.resources[1] = Actor.loadImage("/menu/16.png");
        }

        Game.getInstance();
        Game.setOverlayVisible(false);
        // Config value 4 is handled below by forcing phase 3; values 1 to 3 leave phase equal to
        // the config value.
        this.phase = (byte)GameData.getConfigValue(0);
        LevelData anim;
        if (GameData.getConfigValue(0) == 1) {
            if ((anim = (LevelData)GameData.loadAnimation(200)) != null) {
                this.sprite = new AnimSprite(anim);
                this.sprite.handleEvent(this, (short) 1);
                this.sprite.setPosition(this.sprite.getWidth() / 2, this.sprite.getHeight());
            }
        } else if (GameData.getConfigValue(0) == 2) {
            if ((anim = (LevelData)GameData.loadAnimation(202)) != null) {
                this.sprite = new AnimSprite(anim);
                this.sprite.handleEvent(this, (short) 1);
                this.sprite.setPosition(Game.screenWidth / 2, this.sprite.getHeight());
                System.out.println("x = " + (this.sprite.getWidth() / 2) + ",y = " + this.sprite.getHeight());
            }

            if (this.phase == 2) {
                this.images = new SpriteImage[3];

                // images[i] comes from /box/(i+1).png; draw puts 1 and 2 at the top and 0 at the
                // bottom.
                for(int imageIndex = 0; imageIndex < this.images.length; ++imageIndex) {
                    this.images[imageIndex] = Actor.loadImage("/box/" + (imageIndex + 1) + ".png");
                }

                return;
            }
        } else if (GameData.getConfigValue(0) == 3) {
            if (MyMIDlet.gameMode != 4) {
                LevelData logoAnim = (LevelData)GameData.loadAnimation(202);
                this.sprite = new AnimSprite(logoAnim);
                this.sprite.handleEvent(this, (short) 1);
                // The logo is centred; in mode 4 there is no sprite, and draw shows the splash
                // images instead.
                this.sprite.setPosition((Game.screenWidth - this.sprite.getWidth()) / 2, (Game.screenHeight - this.sprite.getHeight()) / 2);
            }

            this.input.init(this, true);
        } else if (GameData.getConfigValue(0) == 4) {
            // Phase 3 sub-state 1 with command 30005 run at once, so no splash or logo is shown.
            this.phase = 3;
            this.subState = 1;
            this.input.init(this, true);
            this.input.keyHandler.runCommand(30005, null);
        }

    }

    protected final void onPointerPressed(int x, int y) {
        if (this.phase == 2) {
            if (this.subState == 1) {
                // left half of the screen enables sound, right half disables it
                if (GameUtil.isWithinBox(x, y, 0, 0, Game.screenWidth / 2, Game.screenHeight)) {
                    this.subState = 2;
                    GameUtil.muted = false;
                    playEffect(6);
                } else {
                    this.subState = 2;
                    GameUtil.muted = true;
                }
            }
        } else if (this.phase == 3) {
            this.input.handlePress(x, y);
        }

    }

    /**
     * Soft key 0 turns sound on and 1 turns it off, like a tap on the left or right half; other
     * keys are ignored. In phase 3 the key first goes to the input manager, and sound on starts
     * track 0 via resumeMusic rather than effect 6.
     */
    public final void onKey(int keyCode) {
        if (this.phase == 2) {
            if (this.subState == 1) {
                byte softKey = KeyMap.softKeyIndex(keyCode);
                KeyMap.getKeyAction(keyCode);
                if (softKey == 0) {
                    this.subState = 2;
                    GameUtil.muted = false;
                    playEffect(6);
                } else if (softKey == 1) {
                    this.subState = 2;
                    GameUtil.muted = true;
                }
            }
        } else if (this.phase == 3) {
            if (this.subState == 1) {
                this.input.handleKey(keyCode);
                byte softKey = KeyMap.softKeyIndex(keyCode);
                KeyMap.getKeyAction(keyCode);
                if (softKey == 0) {
                    this.subState = 2;
                    GameUtil.muted = false;
                    this.resumeMusic();
                    return;
                }

                if (softKey == 1) {
                    this.subState = 2;
                    GameUtil.muted = true;
                    return;
                }
            } else if (this.subState == 2 && MyMIDlet.gameMode == 4) {
                this.input.handleKey(keyCode);
                byte softKey = KeyMap.softKeyIndex(keyCode);
                KeyMap.getKeyAction(keyCode);
                if (softKey == 0) {
                    this.subState = 2;
                    GameUtil.muted = false;
                    this.resumeMusic();
                    return;
                }

                if (softKey == 1) {
                    this.subState = 2;
                    GameUtil.muted = true;
                    return;
                }
            }
        }

    }

    /**
     * Acts only when the actor is this screen's sprite. In phase 2 it sleeps four seconds on the
     * calling thread when sound is on, then installs a MenuScreen and releases animation 202. In
     * phase 3 it sets sub-state 1 and runs command 30005, directly or, in mode 4, after
     * DelayThread's pause.
     */
    public final void onEvent(ActorBase actor) {
        if (actor == this.sprite) {
            if (this.phase == 2) {
                try {
                    if (!GameUtil.muted) {
                        Thread.sleep(4000L);
                    }
                } catch (Exception ignored) {
                }

                Game.getInstance().setScene(new MenuScreen());
                GameData.unloadAnimation(202);
            } else if (this.phase == 3) {
                if (MyMIDlet.gameMode == 4) {
                    this.subState = 1;
                    (new DelayThread(this)).start();
                } else {
                    this.subState = 1;
                    this.input.keyHandler.runCommand(30005, null);
                }
            }
        }

    }

    /** Starts the menu music (track 0) when sound is on; it plays on into the menu. */
    public final void resumeMusic() {
        playMusic(0, true);
    }

    public final void draw(Painter painter) {
        if (this.phase == 2) {
            ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0);
            if (this.subState == 0) {
                ImageDrawer.drawImageAt(painter, this.images[1], (Game.screenWidth - this.images[1].getWidth()) / 2, 0);
                ImageDrawer.drawImageAt(painter, this.images[2], (Game.screenWidth - this.images[2].getWidth()) / 2, this.images[1].getHeight() + 10);
                ++this.frame;
                if (this.frame > 5) {
                    this.subState = 1;
                }
            } else if (this.subState == 1) {
                ImageDrawer.drawImageAt(painter, this.images[1], (Game.screenWidth - this.images[1].getWidth()) / 2, 0);
                // Image 2 is drawn only if it fits above image 0. For example, on a screen 320
                // high with heights 40, 100 and 150: 320 - 40 = 280 >= 100 + 10 + 150 = 260, so it
                // shows.
                if (Game.screenHeight - this.images[0].getHeight() >= this.images[1].getHeight() + 10 + this.images[2].getHeight()) {
                    ImageDrawer.drawImageAt(painter, this.images[2], (Game.screenWidth - this.images[2].getWidth()) / 2, this.images[1].getHeight() + 10);
                }

                ImageDrawer.drawImageAt(painter, this.images[0], (Game.screenWidth - this.images[0].getWidth()) / 2, Game.screenHeight - this.images[0].getHeight());
            } else if (this.subState == 2 && this.sprite != null) {
                this.sprite.draw(painter);
                this.sprite.reset();
            }
        } else if (this.phase == 3) {
            ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 16777215);
            if (this.subState == 0) {
                if (MyMIDlet.gameMode == 4) {
                    Game.paused = false;
                    // show each splash image for maxDelay frames
                    if (this.index < this.resources.length) {
                        Game.paused = false;
                        // With maxDelay 30, image 0 is drawn for 30 frames, and the 31st draws
                        // nothing and moves to image 1. Image 1 gets 30 more frames and a blank
                        // one; then index is 2 and the sequence ends.
                        if (this.elapsed < this.maxDelay) {
                            ++this.elapsed;
                            ImageDrawer.drawImageAt(painter, this.resources[this.index], Game.screenWidth / 2 - this.resources[this.index].getWidth() / 2, Game.screenHeight / 2 - this.resources[this.index].getHeight() / 2);
                        } else {
                            this.elapsed = 0;
                            Game.paused = false;
                            // revealed is set and tested in the same pass, so image 0 advances
                            // after one showing, as image 1 does.
                            if (this.index == 0 && !this.revealed) {
                                this.revealed = true;
                                Game.paused = false;
                                Game.paused = false;
                            }

                            if (this.revealed && this.index == 0) {
                                ++this.index;
                            } else if (this.index > 0) {
                                ++this.index;
                            }
                        }
                    } else {
                        if (MyMIDlet.gameMode == 4) {
                            // Sub-state 1 never reads the splash images again, so the array is
                            // dropped.
                            this.subState = 1;
                            this.input.keyHandler.runCommand(30005, null);
                            this.resources = null;
                            Game.paused = false;
                        } else {
                            this.subState = 2;
                            this.input.keyHandler.runCommand(30005, null);
                        }
                    }
                } else if (this.sprite != null) {
                    this.sprite.draw(painter);
                    this.sprite.reset();
                }
            } else if (this.subState == 1) {
                ImageDrawer.clearScreen(painter);
            }
        }

        // Drawn last so the input manager paints over each phase.
        if (this.input != null) {
            this.input.draw(painter);
        }

    }
}

/*
 * Runs the main menu: a centred panel animation (200) with a second animation (201) at its bottom
 * centre. Action codes from KeyMap move an index over the command ids in row 1 of configTable and
 * run the chosen id through the input manager's key handler. Taps are turned into the same keys by
 * position. In game mode 4 it may also show a welcome message box and a rules dialog, and
 * showGameScreen swaps in a GameWorld.
 */
package com.lanmera.game;

import unnamed.Actor;
import unnamed.ActorBase;
import unnamed.AnimSprite;
import unnamed.LevelData;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.ImageDrawer;
import unnamed.KeyMap;
import unnamed.Painter;
import unnamed.SpriteImage;
import unnamed.TextLabel;
import unnamed.TextPager;

public final class MenuScreen extends BaseScreen {
    private AnimSprite panel = null;
    private AnimSprite nextButton = null;
    /**
     * Index into actions, kept in 0..actions.length-1 by onKey's wrap; onEvent hands selected + 1
     * to the second sprite.
     */
    private byte selected = 0;
    /**
     * Row 1 of GameData.configTable, one command id per entry, held by reference.
     */
    private short[] actions = null;
    private int panelX;
    private int panelY = 0;
    private GameWorld subScreen = null;
    private SpriteImage titleImage = null;
    private String welcomeText = null;
    /**
     * Made only in mode 4 when welcomeText has text; draw sets it back to null once it expires.
     */
    private TextLabel messageBox = null;
    private SpriteImage[] icons = new SpriteImage[2];
    private int lastIndex = 0;

    /**
     * Same set-up as the no-argument constructor, except that the rules record is never checked.
     */
    public MenuScreen(byte mode) {
        if (MyMIDlet.gameMode == 4) {
            this.showWelcome();
            Game.paused = false;
        } else if (MyMIDlet.gameMode == 3) {
            this.icons[0] = Actor.loadImage("/box/4.png");
            this.icons[1] = Actor.loadImage("/box/5.png");
        }

        this.actions = GameData.configTable[1];
        this.panel = new AnimSprite((LevelData)GameData.loadAnimation(200));
        // The panel gets -1 and the second sprite 1 as handleEvent arguments; onEvent reacts only
        // to the second sprite.
        this.panel.handleEvent(this, (short) -1);
        this.panelX = (Game.screenWidth - this.panel.getWidth()) / 2;
        this.panelY = (Game.screenHeight - this.panel.getHeight()) / 2;
        this.panel.setPosition(this.panelX, this.panelY);
        this.nextButton = new AnimSprite((LevelData)GameData.loadAnimation(201));
        this.nextButton.handleEvent(this, (short) 1);
        // For example, a 200x120 panel on a 240x320 screen gives panelX = 20 and panelY = 100, so
        // the second sprite is placed at (120, 220).
        this.nextButton.setPosition(this.panelX + this.panel.getWidth() / 2, this.panelY + this.panel.getHeight());
        this.input.init(this, true);
        Game.getInstance();
        Game.setOverlayVisible(false);
        this.leftSoftKey = 99;
        this.rightSoftKey = 99;
        this.leftCommand = 19999;
        this.rightCommand = 107;
    }

    /**
     * Loads the title icon once and builds the message box only when welcomeText holds text,
     * placed and timed like BaseScreen's popup.
     */
    private void showWelcome() {
        if (this.titleImage == null) {
            this.titleImage = Actor.loadImage("/box/11.png");
        }

        if (MyMIDlet.currentMidlet.gameEngine != null) {
            this.welcomeText = null;
            if (this.welcomeText != null) {
                System.out.println("welCome1 = " + this.welcomeText);
            }
        }

        if (this.welcomeText != null && this.welcomeText.length() != 0) {
            this.messageBox = new TextLabel((byte)4);
            this.messageBox.setIconText(this.titleImage, this.welcomeText);
            this.messageBox.lifetime = 3000 / Game.frameInterval;
            this.messageBox.setArea(0, 30, Game.screenWidth, GameUtil.fontHeight + 2);
        }

    }

    public MenuScreen() {
        if (MyMIDlet.gameMode == 4) {
            this.showWelcome();
            Game.paused = false;
        } else if (MyMIDlet.gameMode == 3) {
            this.icons[0] = Actor.loadImage("/box/4.png");
            this.icons[1] = Actor.loadImage("/box/5.png");
        }

        this.actions = GameData.configTable[1];
        this.panel = new AnimSprite((LevelData)GameData.loadAnimation(200));
        this.panel.handleEvent(this, (short) -1);
        this.panelX = (Game.screenWidth - this.panel.getWidth()) / 2;
        this.panelY = (Game.screenHeight - this.panel.getHeight()) / 2;
        this.panel.setPosition(this.panelX, this.panelY);
        this.nextButton = new AnimSprite((LevelData)GameData.loadAnimation(201));
        this.nextButton.handleEvent(this, (short) 1);
        this.nextButton.setPosition(this.panelX + this.panel.getWidth() / 2, this.panelY + this.panel.getHeight());
        this.input.init(this, true);
        Game.getInstance();
        Game.setOverlayVisible(false);
        this.leftSoftKey = 99;
        this.rightSoftKey = 99;
        this.leftCommand = 19999;
        this.rightCommand = 107;
        if (MyMIDlet.gameMode == 4) {
            // the rules dialog is shown on the first three launches
            byte[] record;
            // Trace: no record shows the rules and stores 1; counts 1 and 2 show them and store 2
            // and 3; at 3 nothing is shown.
            if ((record = Actor.readRecord("notify")) == null) {
                Actor.saveRecord("notify", new byte[]{1});
                this.showRules();
            } else if (record[0] < 3) {
                this.showRules();
                ++record[0];
                Actor.saveRecord("notify", record);
            }

        }
    }

    /**
     * The text is TextPager.CODE_COLOR, then '&', then the fixed rules message, shown with one
     * confirm button whose command entry is 0.
     */
    private void showRules() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(TextPager.CODE_COLOR);
        buffer.append('&');
        buffer.append("亲爱的玩家:\n您现在体验的是杨戬无双-PKgame,此版本具有积分上传,向其他玩家挑战等功能,在游戏过程中可通过以下途径获得积分:\n1.完成任务\n2.击杀BOSS\n3.强化天赋\n在退出游戏时你可以选择是否上传积分与其他玩家一较高下.上传积分能赢取精美礼品");
        this.input.showDialog(null, buffer.toString(), new String[]{"确定"}, new short[1]);
    }

    /**
     * When the second sprite reports in, GameUtil writes 1 into byte 4 of its flags and short 0 of
     * its values. If its action is 0, it is switched to action selected + 1, and onKey returns it
     * to 0 whenever the selection moves.
     */
    public final void onEvent(ActorBase actor) {
        if (actor == this.nextButton) {
            GameUtil.setByteAt(actor.flags, 4, (byte)1);
            GameUtil.setShortAt(actor.values, 0, (short)1);
            if (actor.getAction() == 0) {
                actor.onAction((byte)(this.selected + 1));
                return;
            }
        }

    }

    /**
     * Painted back to front: background, panel, second sprite, input manager, then in mode 4 the
     * message box until it expires.
     */
    public final void draw(Painter painter) {
        Game.paused = false;
        ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0);
        if (this.panel != null) {
            this.panel.draw(painter);
            this.panel.reset();
        }

        if (this.nextButton != null) {
            this.nextButton.draw(painter);
        }

        if (this.input != null) {
            this.input.draw(painter);
        }

        if (MyMIDlet.gameMode == 4 && this.messageBox != null) {
            if (!this.messageBox.isExpired()) {
                this.messageBox.render(painter);
                return;
            }

            this.messageBox = null;
        }

    }

    public final void onFrame() {
        if (this.nextButton != null) {
            this.nextButton.reset();
        }

    }

    /** Sound on, or a resume from pause: the menu music, track 0. */
    public final void resumeMusic() {
        playMusic(0, true);
    }

    /**
     * Only touches the input manager does not consume reach the message box and panel tests.
     */
    protected final void onPointerPressed(int x, int y) {
        if (!this.input.handlePress(x, y)) {
            if (MyMIDlet.gameMode == 4 && this.messageBox != null) {
                // first tap focuses the message box, a second tap opens it
                if (GameUtil.isWithinBox(x, y, this.messageBox.x, this.messageBox.y, this.messageBox.width, this.messageBox.height)) {
                    if (this.messageBox.highlighted) {
                        GameCanvas.start(MyMIDlet.currentMidlet);
                    } else {
                        this.messageBox.highlighted = true;
                    }
                } else {
                    this.messageBox.highlighted = false;
                }
            }

            // taps on the panel edges act as left/right, lower part as fire
            int margin = (this.panel.getWidth() - this.nextButton.getWidth()) / 2;
            // A tap on the message box still reaches this test. For example, with a panel 200 wide
            // at x 20 and a second sprite 60 wide, margin = 70: x < 90 is left, x > 150 is right,
            // and between them a y more than two thirds down the panel is fire.
            if (x < this.panelX + margin) {
                this.onKey(KeyMap.leftKey);
            } else if (x > this.panelX + this.panel.getWidth() - margin) {
                this.onKey(KeyMap.rightKey);
            } else if (y > this.panelY + (this.panel.getHeight() << 1) / 3) {
                this.onKey(KeyMap.fireKey);
            }

        }
    }

    protected final void onPointerReleased(int x, int y) {
        if (!this.input.handleRelease(x, y)) {
        }
    }

    protected final void onPointerDragged(int x, int y) {
        if (!this.input.handleDrag(x, y)) {
        }
    }

    /**
     * Relies on selected being within actions, which onKey's wrap keeps.
     */
    private void triggerSelected() {
        this.input.keyHandler.runCommand(this.actions[this.selected], null);
    }

    /**
     * A new game builds a fresh GameWorld and queues pending event 2 when variantA is set, else 1.
     * Otherwise it resets the world, clears variantA and initializes it at once. Both paths
     * release animations 200 to 202 and make the world the current scene.
     */
    public final void showGameScreen(boolean newGame) {
        if (newGame) {
            GameWorld.resetWorld();
            this.subScreen = new GameWorld();
            if (MyMIDlet.variantA) {
                GameData.unloadAnimation(200);
                GameData.unloadAnimation(201);
                GameData.unloadAnimation(202);
                GameWorld.setPendingEvent((byte)2);
            } else {
                GameData.unloadAnimation(200);
                GameData.unloadAnimation(201);
                GameData.unloadAnimation(202);
                GameWorld.setPendingEvent((byte)1);
            }
        } else {
            GameData.unloadAnimation(200);
            GameData.unloadAnimation(201);
            GameData.unloadAnimation(202);
            GameWorld.resetWorld();
            MyMIDlet.variantA = false;
            (this.subScreen = new GameWorld()).initialize();
        }

        Game.getInstance().setScene(this.subScreen);
    }

    /**
     * Keys the input manager does not take drive the menu. Actions 15 and 12 step the selection.
     * Action 18 runs the selected command, or calls GameCanvas.start instead in mode 4 when the
     * message box is highlighted. Action 10 calls it in mode 4 regardless, and 13 and 17 set and
     * clear the highlight.
     */
    protected final void onKey(int keyCode) {
        if (!this.input.handleKey(keyCode)) {
            if (this.panel != null) {
                boolean moved = false;
                byte action;
                if ((action = KeyMap.getKeyAction(keyCode)) == 15) {
                    ++this.selected;
                    moved = true;
                } else if (action == 12) {
                    --this.selected;
                    moved = true;
                } else if (action == 18) {
                    if (MyMIDlet.gameMode == 4) {
                        if (this.messageBox != null) {
                            if (this.messageBox.highlighted) {
                                GameCanvas.start(MyMIDlet.currentMidlet);
                            } else {
                                this.triggerSelected();
                            }

                            return;
                        }

                        this.triggerSelected();
                        return;
                    }

                    this.triggerSelected();
                    return;
                }

                if (action == 10) {
                    if (MyMIDlet.gameMode == 4) {
                        GameCanvas.start(MyMIDlet.currentMidlet);
                    }
                } else if (action == 13) {
                    if (this.messageBox != null) {
                        this.messageBox.highlighted = true;
                    }
                } else if (action == 17 && this.messageBox != null) {
                    this.messageBox.highlighted = false;
                }

                if (moved) {
                    // wrap the selection around the menu entries
                    if (this.selected < 0) {
                        // For example, with 4 entries, stepping back from 0 gives 3 and forward
                        // from 3 gives 0; after any move the second sprite returns to action 0.
                        this.selected = (byte)(this.actions.length - 1);
                    } else if (this.selected > (byte)(this.actions.length - 1)) {
                        this.selected = 0;
                    }

                    this.nextButton.onAction((byte)0);
                }

            }
        }
    }
}

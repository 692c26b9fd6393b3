/*
 * Turns touches on the play screen into game key events and paints the on-screen keys. The
 * constructor loads four key images and an info image, then fills nine hit boxes (x, y, width,
 * height) that the press, drag and draw paths all read. Presses and drags try the D-pad and attack
 * boxes first, then the menu, main-menu, shop and pet boxes. A hit either presses a KeyMap key on
 * the Game, runs a scene command or uses an equipped pet. A release always lets go of the game's
 * held key, and nothing else responds while disabled or during story phase 2.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

// ControlPad.java - 虚拟按键/方向盒，处理主界面多区域点击与拖动
public final class ControlPad extends Widget {

	// 游戏主引用
	private Game game = null;
	// 按键图片数组和操作热区
	private SpriteImage[] keyImages = new SpriteImage[4];
	/**
	 * Indexes: 0 is the D-pad, 1 attack, 2 main menu, 3 to 5 the bottom menu buttons, 6 shop, and
	 * 7 and 8 the two pet info buttons.
	 */
	private int[][] hitBoxes = null;
	// 是否启用
	public boolean enabled = true;
	// 信息图标图片
	private SpriteImage infoImage = null;

	// 构造，加载按键图片并设置各按键热区坐标
	public ControlPad(Game game) {
		this.game = game;
		try {
			// 加载所有方向键、功能键等图片
			for (int i = 0; i < keyImages.length; i++) {
				// Key images come from /key/1.png to /key/4.png on the resource path.
				keyImages[i] = Actor.loadImage("/key/" + (i + 1) + ".png");
			}
			// 信息面板图标
			infoImage = GameData.getImage(35);
			// 初始化所有按键热区数组
			hitBoxes = new int[9][4];
			// 设置各按键宽高
			for (int i = 0; i < keyImages.length; i++) {
				// This sets sizes for boxes 0 to 3; box 3's size is replaced by the menu image's
				// size further down.
				hitBoxes[i][2] = keyImages[i].getWidth();
				hitBoxes[i][3] = keyImages[i].getHeight();
			}
			// 方向键区域，左下
			hitBoxes[0][0] = 5;
			hitBoxes[0][1] = Game.screenHeight - 15 - keyImages[0].getHeight();
			// 攻击键区域，右下
			hitBoxes[1][0] = Game.screenWidth - keyImages[1].getWidth() - 10 - 24;
			if (GameUtil.screenProfile == 1) {
				hitBoxes[1][0] = Game.screenWidth - keyImages[1].getWidth() - 10;
			}
			hitBoxes[1][1] = Game.screenHeight - 15 - keyImages[0].getHeight() / 2 - 2;
			// 底部菜单按钮区域
			SpriteImage menuImage = GameData.getImage(155);
			if (GameUtil.screenProfile == 1) {
				menuImage = GameData.getImage(180);
			}
			// The start x centres three menu widths and then shifts 20 left. With a 240-pixel
			// screen and a 40-pixel image this is 120 - 60 - 20 = 40, giving boxes at 40, 100 and
			// 160. These are the x positions ButtonBar computes for its three-button layout, which
			// picks the same image.
			int totalWidth = Game.screenWidth / 2 - (menuImage.getWidth() * 15 / 10) - 20;
			for (int i = 3; i < 6; i++) {
				hitBoxes[i][0] = totalWidth + (menuImage.getWidth() + 20) * (i - 3);
				hitBoxes[i][1] = (Game.screenHeight - menuImage.getHeight()) - 10;
				hitBoxes[i][2] = menuImage.getWidth();
				hitBoxes[i][3] = menuImage.getHeight();
			}
			// 主菜单按钮（右上）
			hitBoxes[2][0] = (Game.screenWidth - 15) - 2 * (keyImages[2].getWidth() + 20);
			hitBoxes[2][1] = 15;
			// 商城按钮（右上）
			hitBoxes[6][0] = (Game.screenWidth - 15) - keyImages[3].getWidth();
			hitBoxes[6][1] = 15;
			hitBoxes[6][2] = keyImages[3].getWidth();
			hitBoxes[6][3] = keyImages[3].getHeight();
			// 宠物1信息按钮
			hitBoxes[7][0] = Game.screenWidth - 15 - keyImages[3].getWidth() - 20 - infoImage.getWidth() - 28;
			hitBoxes[7][1] = Game.screenHeight - menuImage.getHeight() - 10 - menuImage.getHeight() / 2 + 8;
			if (GameUtil.screenProfile == 1) {
				hitBoxes[7][0] = Game.screenWidth - 15 - keyImages[3].getWidth() - infoImage.getWidth() - 18;
				hitBoxes[7][1] = Game.screenHeight - (menuImage.getHeight() << 1);
			}
			hitBoxes[7][2] = infoImage.getWidth();
			hitBoxes[7][3] = infoImage.getHeight();
			// 宠物2信息按钮
			hitBoxes[8][0] = Game.screenWidth - 15 - infoImage.getWidth() - 24;
			hitBoxes[8][1] = Game.screenHeight - 15 - keyImages[0].getHeight() / 2 - 20 - infoImage.getHeight() - 2;
			if (GameUtil.screenProfile == 1) {
				hitBoxes[8][0] = Game.screenWidth - infoImage.getWidth() - 24;
				hitBoxes[8][1] = Game.screenHeight - 15 - keyImages[0].getHeight() / 2 - 10 - infoImage.getHeight() - 2;
			}
			hitBoxes[8][2] = infoImage.getWidth();
			hitBoxes[8][3] = infoImage.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 处理方向键区域，判断方向并触发对应键
	private boolean handleDpad(int x, int y) {
		// D-pad
		if (GameUtil.isWithinBox(x, y, hitBoxes[0][0], hitBoxes[0][1], hitBoxes[0][2], hitBoxes[0][3])) {
			// dx and dy are the touch's offsets from the D-pad's centre.
			int dx = x - hitBoxes[0][0] - hitBoxes[0][2] / 2;
			int dy = y - hitBoxes[0][1] - hitBoxes[0][3] / 2;
			if (dx > 0) {
				// Multiplying each offset by the other axis's size compares them in the box's own
				// proportions. For a 100×50 box with dx 20 and dy 15, 1500 beats 1000, so the
				// touch counts as vertical and a positive dy gives down. Equal products count as
				// horizontal.
				int dyScaled = GameUtil.absValue(dy * hitBoxes[0][2]);
				int dxScaled = GameUtil.absValue(hitBoxes[0][3] * dx);
				if (dyScaled > dxScaled) {
					// Vertical
					if (dy < 0) {
						game.keyPressed(KeyMap.upKey);
					} else {
						game.keyPressed(KeyMap.downKey);
					}
				} else {
					// Horizontal
					game.keyPressed(KeyMap.rightKey);
				}
			} else {
				// dx of zero lands in this branch, so a touch on the exact centre (dx and dy both
				// zero) sends left.
				int dyScaled = GameUtil.absValue(dy * hitBoxes[0][2]);
				int dxScaled = GameUtil.absValue(hitBoxes[0][3] * dx);
				if (dyScaled > dxScaled) {
					// Vertical
					if (dy < 0) {
						game.keyPressed(KeyMap.upKey);
					} else {
						game.keyPressed(KeyMap.downKey);
					}
				} else {
					// Horizontal
					game.keyPressed(KeyMap.leftKey);
				}
			}
			return true;
		}
		// Attack
		if (GameUtil.isWithinBox(x, y, hitBoxes[1][0], hitBoxes[1][1], hitBoxes[1][2], hitBoxes[1][3])) {
			game.keyPressed(KeyMap.fireKey);
			return true;
		}
		return false;
	}

	// 按下处理，按点击区域触发对应按键
	public final boolean handlePress(int x, int y) {
		if (!enabled) {
			return false;
		}
		if (GameWorld.storyEvent == null || GameWorld.storyEvent.phase != 2) {
			if (!handleDpad(x, y)) {
				// Menu buttons
				for (int i = 3; i < 6; i++) {
					// The menu, main-menu, shop and first pet boxes are tested 10 pixels larger on
					// every side; the second pet box is tested at its exact size.
					if (GameUtil.isWithinBox(x, y, hitBoxes[i][0] - 10, hitBoxes[i][1] - 10, hitBoxes[i][2] + 20, hitBoxes[i][3] + 20)) {
						if (i == 3) {
							// Boxes 3 to 5 press numberKeys 10, 0 and 11, the same numbers
							// ButtonBar.handleClick sends for its three buttons.
							game.keyPressed(KeyMap.numberKeys[10]);
						} else if (i == 4) {
							game.keyPressed(KeyMap.numberKeys[0]);
						} else {
							game.keyPressed(KeyMap.numberKeys[11]);
						}
						return true;
					}
				}
				// 主菜单按钮
				if (GameUtil.isWithinBox(x, y, hitBoxes[2][0] - 10, hitBoxes[2][1] - 10, hitBoxes[2][2] + 20, hitBoxes[2][3] + 20)
						&& GameWorld.eventQueue.isEmpty()) {
					System.out.println("点中主菜单.");
					game.keyPressed(KeyMap.SOFT1);
					return true;
				}
				// 商城按钮
				if (GameUtil.isWithinBox(x, y, hitBoxes[6][0] - 10, hitBoxes[6][1] - 10, hitBoxes[6][2] + 20, hitBoxes[6][3] + 20)
						&& GameWorld.eventQueue.isEmpty()) {
					System.out.println("点中商城.");
					// The shop opens by running command 2008 on the current scene's key handler,
					// with this pad as the second argument.
					Game.getInstance().currentScene.input.keyHandler.runCommand(2008, this);
					return true;
				}
				// 宠物1信息按钮
				if (GameUtil.isWithinBox(x, y, hitBoxes[7][0] - 10, hitBoxes[7][1] - 10, hitBoxes[7][2] + 20, hitBoxes[7][3] + 20)) {
					if (GameData.equippedPets != null && GameData.equippedPets[0] != null) {
						// On press, a pet acts only in a GameWorld screen with a player; on
						// drag, these checks are skipped.
						if (GameWorld.player != null && Game.getInstance().currentScene instanceof GameWorld) {
							Combatant.useItem(GameData.equippedPets[0]);
						}
					}
					// The pet boxes return true even with no pet equipped, so such a touch stops
					// here.
					return true;
				}
				// 宠物2信息按钮
				if (GameUtil.isWithinBox(x, y, hitBoxes[8][0], hitBoxes[8][1], hitBoxes[8][2], hitBoxes[8][3])) {
					if (GameData.equippedPets != null && GameData.equippedPets[1] != null) {
						if (GameWorld.player != null && Game.getInstance().currentScene instanceof GameWorld) {
							Combatant.useItem(GameData.equippedPets[1]);
						}
					}
					return true;
				}
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 释放态处理（释放当前按键）
	public final boolean handleRelease(int x, int y) {
		// Lifting the finger anywhere releases the last held key.
		game.keyReleased(game.heldKey);
		// Always returns false, wherever the finger lifts.
		return false;
	}

	// 拖动态处理（模拟各按键）
	public final boolean handleDrag(int x, int y) {
		if (!enabled) {
			return false;
		}
		if (GameWorld.storyEvent == null || GameWorld.storyEvent.phase != 2) {
			// Unlike handlePress, a drag never tests menu boxes 3 to 5, so sliding onto them does
			// nothing.
			if (!handleDpad(x, y)) {
				// Unlike press, drag checks the event queue before testing any of the boxes,
				// including the pets.
				if (GameWorld.eventQueue.isEmpty()) {
					// 主菜单按钮
					if (GameUtil.isWithinBox(x, y, hitBoxes[2][0] - 10, hitBoxes[2][1] - 10, hitBoxes[2][2] + 20, hitBoxes[2][3] + 20)) {
						System.out.println("托中主菜单.");
						game.keyPressed(KeyMap.SOFT1);
						return true;
					}
					// 商城按钮
					else if (GameUtil.isWithinBox(x, y, hitBoxes[6][0] - 10, hitBoxes[6][1] - 10, hitBoxes[6][2] + 20, hitBoxes[6][3] + 20)) {
						System.out.println("托中商城.");
						Game.getInstance().currentScene.input.keyHandler.runCommand(2008, this);
						return true;
					}
					// 宠物1信息按钮
					else if (GameUtil.isWithinBox(x, y, hitBoxes[7][0] - 10, hitBoxes[7][1] - 10, hitBoxes[7][2] + 20, hitBoxes[7][3] + 20)) {
						if (GameData.equippedPets != null && GameData.equippedPets[0] != null) {
							Combatant.useItem(GameData.equippedPets[0]);
						}
						return true;
					}
					// 宠物2信息按钮
					else if (GameUtil.isWithinBox(x, y, hitBoxes[8][0], hitBoxes[8][1], hitBoxes[8][2], hitBoxes[8][3])) {
						if (GameData.equippedPets != null && GameData.equippedPets[1] != null) {
							Combatant.useItem(GameData.equippedPets[1]);
						}
						return true;
					}
				}
			} else {
				return true;
			}
		}
		// Reached when disabled, in story phase 2, with events queued, or when no box was hit.
		return false;
	}

	// 获取控件类型（默认-1）
	public final int getType() {
		// Returns -1, where IntroScene and MessageScene return 0.
		return -1;
	}

	// 获取附加载荷（目前无，返回null）
	public final Object getPayload() {
		return null;
	}

	// 绘制按键控件和宠物信息
	public final void draw(Painter g) {
		// Only the D-pad, attack, main-menu and two pet info boxes are painted here; boxes 3 to 6
		// get no image in this class.
		if (GameWorld.storyEvent == null || GameWorld.storyEvent.phase != 2) {
			ImageDrawer.clearScreen(g);
			if (enabled) {
				ImageDrawer.drawImageAt(g, keyImages[0], hitBoxes[0][0], hitBoxes[0][1]);
				ImageDrawer.drawImageAt(g, keyImages[1], hitBoxes[1][0], hitBoxes[1][1]);
				ImageDrawer.drawImageAt(g, keyImages[2], hitBoxes[2][0], hitBoxes[2][1]);
				ImageDrawer.drawImageAt(g, infoImage, hitBoxes[7][0], hitBoxes[7][1]);
				ImageDrawer.drawImageAt(g, infoImage, hitBoxes[8][0], hitBoxes[8][1]);
				if (GameData.equippedPets != null) {
					if (GameData.equippedPets[0] != null) {
						short petIcon = GameUtil.getShortAt(GameData.equippedPets[0].ids, 3);
						// Pet icons are centred as in ButtonBar, using skillTable entries 2 and 3
						// as the icon size, and the gauge is drawn over the info box.
						ImageDrawer.drawSprite(g, petIcon, hitBoxes[7][0] + (hitBoxes[7][2] / 2) - (GameData.skillTable[petIcon][2] / 2), hitBoxes[7][1] + (hitBoxes[7][3] / 2) - (GameData.skillTable[petIcon][3] / 2));
						GameData.equippedPets[0].drawGauge(g, hitBoxes[7][0], hitBoxes[7][1], hitBoxes[7][2], hitBoxes[7][3]);
					}
					if (GameData.equippedPets[1] != null) {
						short petIcon = GameUtil.getShortAt(GameData.equippedPets[1].ids, 3);
						// The second icon's vertical centre uses box 7's height; boxes 7 and 8
						// both take infoImage's height.
						ImageDrawer.drawSprite(g, petIcon, hitBoxes[8][0] + (hitBoxes[8][2] / 2) - (GameData.skillTable[petIcon][2] / 2), hitBoxes[8][1] + (hitBoxes[7][3] / 2) - (GameData.skillTable[petIcon][3] / 2));
						GameData.equippedPets[1].drawGauge(g, hitBoxes[8][0], hitBoxes[8][1], hitBoxes[8][2], hitBoxes[8][3]);
					}
				}
			}
		}
	}
}

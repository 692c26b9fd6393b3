/*
 * Lays out and paints the bottom bar of the play screen, and turns taps on it into scene number
 * keys. The constructor fixes every rectangle once from the screen profile and the first button
 * image. draw and handleClick both read those same rectangles, so what is drawn and what is hit
 * stay in step. draw also paints the health and rage bars, a number from the player's short slots,
 * skill bars over the buttons, and the icons and gauges of up to two equipped pets, all read from
 * GameWorld and GameData at call time.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

// ButtonBar.java - 底部按钮栏控件，支持主要交互按钮、技能按钮与属性条
public final class ButtonBar {

	public static int lastIndex = 0;

	// 完成标志
	public boolean done = false;
	// 主按钮区域及其图片
	private int[][] buttonRects = null;
	private SpriteImage[] buttonImages = null;
	// 额外按钮区域（宠物技能/属性用）
	private int[][] extraRects = null;

	// 构造，初始化按钮栏布局和图片
	public ButtonBar() {
		// The defaults give three buttons with 20-pixel gaps, centred on the screen and then
		// shifted 20 pixels left.
		int buttonCount = 3;
		int spacing = 20;
		int xOffset = 20;
		int indexOffset = 0;
		// In these screen profiles the bar shows five slots: the three main buttons take slots 2..4
		// through indexOffset, and the two extra (pet) slots take 0..1.
		if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13) {
			buttonImages = new SpriteImage[3];
			for (int i = 0; i < buttonImages.length; i++) {
				buttonImages[i] = GameData.getImage(180 + i);
			}
			buttonCount = 5;
			extraRects = new int[2][4];
			spacing = 1;
			xOffset = 3;
			indexOffset = 2;
		} else {
			buttonImages = new SpriteImage[3];
			for (int i = 0; i < buttonImages.length; i++) {
				if (GameUtil.screenProfile == 1) {
					buttonImages[i] = GameData.getImage(180 + i);
				} else {
					buttonImages[i] = GameData.getImage(155 + i);
				}
			}
		}
		// Every slot takes the width and height of buttonImages[0], so all images are laid out as
		// if they were that size.
		buttonRects = new int[buttonImages.length][4];
		// startX centres buttonCount image widths and then subtracts xOffset; with a 240-pixel
		// screen and 40-pixel images this is 120 - 60 - 20 = 40 for three buttons, or 120 - 100 -
		// 3 = 17 for five slots.
		int startX = (Game.screenWidth / 2) - (buttonImages[0].getWidth() * buttonCount / 2) - xOffset;
		for (int i = 0; i < buttonRects.length; i++) {
			// Each slot steps by one image width plus spacing; with the numbers above the main
			// buttons land at 40, 100 and 160, or at 17 + 41 × 2 = 99, 140 and 181 once
			// indexOffset skips the two pet slots.
			buttonRects[i][0] = startX + ((buttonImages[0].getWidth() + spacing) * (i + indexOffset));
			// Every slot's bottom edge sits 6 pixels above the bottom of the screen.
			buttonRects[i][1] = Game.screenHeight - buttonImages[0].getHeight() - 6;
			buttonRects[i][2] = buttonImages[0].getWidth();
			buttonRects[i][3] = buttonImages[0].getHeight();
		}
		if (extraRects != null) {
			for (int i = 0; i < extraRects.length; i++) {
				// The extra slots start at startX with no offset, so with the five-slot numbers
				// they sit at 17 and 58.
				extraRects[i][0] = startX + ((buttonImages[0].getWidth() + spacing) * i);
				extraRects[i][1] = Game.screenHeight - buttonImages[0].getHeight() - 6;
				extraRects[i][2] = buttonImages[0].getWidth();
				extraRects[i][3] = buttonImages[0].getHeight();
			}
		}
	}

	// 绘制按钮栏和属性、技能条
	public final void draw(Painter g) {
		// Nothing is drawn while a story event is in phase 2; otherwise sprite 5 goes down first
		// at the origin, and with no player that sprite is all that appears.
		if (GameWorld.storyEvent == null || GameWorld.storyEvent.phase != 2) {
			ImageDrawer.drawSprite(g, 5, 0, 0);
			if (GameWorld.player == null) {
				return;
			}
			// Each bar takes a current and a maximum value: health is int slot 0 against
			// INT_MAX_HP, and rage is INT_RAGE against INT_MAX_RAGE, drawn 17 pixels lower.
			ImageDrawer.drawBar(g, 6, 66, 9, GameUtil.getIntAt(GameWorld.player.intSlots, 0), GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_MAX_HP));
			ImageDrawer.drawBar(g, 7, 66, 26, GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_RAGE), GameUtil.getIntAt(GameWorld.player.intSlots, Combatant.INT_MAX_RAGE));
			ImageDrawer.drawNumberValue(g, true, GameUtil.getShortAt(GameWorld.player.shortSlots, 0), 28, 20, 36, 18, 11, 20, 36, 18, 11, true);
			if (buttonRects != null) {
				for (int i = 0; i < buttonRects.length; i++) {
					ImageDrawer.clearScreen(g);
					ImageDrawer.drawImageAt(g, buttonImages[i], buttonRects[i][0], buttonRects[i][1]);
					// This profile list contains 3 and 1 but the constructor list does not; the
					// small corner sprite is drawn 7 pixels in from the button's bottom-right
					// corner.
					if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 1 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13) {
						ImageDrawer.drawSprite(g, 152 + i, buttonRects[i][0] + (buttonRects[i][2] - 7), buttonRects[i][1] + (buttonRects[i][3] - 7));
					}
					// Skill i, when present, draws its bar over main button i. Only the first
					// three skills get bars, and a shorter skill list leaves the later buttons
					// bare.
					if (GameWorld.player != null && GameWorld.player.skills != null && i < GameWorld.player.skills.size()) {
						SkillData skill = (SkillData)GameWorld.player.skills.elementAt(i);
						skill.drawBar(g, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3]);
					}
				}
			}
			if (extraRects != null) {
				// Both extra slots share sprite 8 as their frame; sprites 155 and 156 mark them
				// when the screen profile matches.
				ImageDrawer.drawSprite(g, 8, extraRects[0][0], extraRects[0][1]);
				if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 1 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13) {
					ImageDrawer.drawSprite(g, 155, extraRects[0][0] + (extraRects[0][2] - 7), extraRects[0][1] + (extraRects[0][3] - 7));
				}
				ImageDrawer.drawSprite(g, 8, extraRects[1][0], extraRects[1][1]);
				if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7 || GameUtil.screenProfile == 4 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 1 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13) {
					ImageDrawer.drawSprite(g, 156, extraRects[1][0] + (extraRects[1][2] - 7), extraRects[1][1] + (extraRects[1][3] - 7));
				}
				if (GameData.equippedPets != null) {
					if (GameData.equippedPets[0] != null) {
						short petIcon = GameUtil.getShortAt(GameData.equippedPets[0].ids, 3);
						// The pet's icon id is short 3 of its ids; skillTable entries 2 and 3 for
						// that id serve as the icon's width and height, centring it in the slot
						// before the gauge is drawn over the slot's rectangle.
						ImageDrawer.drawSprite(g, petIcon, extraRects[0][0] + (extraRects[0][2] / 2) - (GameData.skillTable[petIcon][2] / 2), extraRects[0][1] + (extraRects[0][3] / 2) - (GameData.skillTable[petIcon][3] / 2));
						GameData.equippedPets[0].drawGauge(g, extraRects[0][0], extraRects[0][1], extraRects[0][2], extraRects[0][3]);
					}
					if (GameData.equippedPets[1] != null) {
						short petIcon = GameUtil.getShortAt(GameData.equippedPets[1].ids, 3);
						// The second slot takes its x and y from extraRects[1] and its sizes from
						// extraRects[0]; both rows were given the same width and height.
						ImageDrawer.drawSprite(g, petIcon, extraRects[1][0] + (extraRects[0][2] / 2) - (GameData.skillTable[petIcon][2] / 2), extraRects[1][1] + (extraRects[0][3] / 2) - (GameData.skillTable[petIcon][3] / 2));
						GameData.equippedPets[1].drawGauge(g, extraRects[1][0], extraRects[0][1], extraRects[0][2], extraRects[0][3]);
					}
				}
			}
		}
	}

	// 处理点击事件，根据点击区域触发对应操作
	public final void handleClick(int x, int y) {
		// Each main rectangle is tested against a 2×2 box at the touch point, and a hit becomes a
		// number key on the current scene: slot 0 sends 10, slot 1 sends 0 and slot 2 sends 11.
		for (int i = 0; i < buttonRects.length; i++) {
			if (GameUtil.rectsOverlap(x, y, 2, 2, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3])) {
				if (i == 0) {
					Game.getInstance().currentScene.onNumberKey(10);
				} else if (i == 1) {
					Game.getInstance().currentScene.onNumberKey(0);
				} else if (i == 2) {
					Game.getInstance().currentScene.onNumberKey(11);
				}
			}
		}
		// The pet slots send 1 for the first and 3 for the second; with extraRects null only the
		// main buttons respond.
		if (extraRects != null) {
			for (int i = 0; i < extraRects.length; i++) {
				if (GameUtil.rectsOverlap(x, y, 2, 2, extraRects[i][0], extraRects[i][1], extraRects[i][2], extraRects[i][3])) {
					if (i == 0) {
						Game.getInstance().currentScene.onNumberKey(1);
					} else if (i == 1) {
						Game.getInstance().currentScene.onNumberKey(3);
					}
				}
			}
		}
	}
}

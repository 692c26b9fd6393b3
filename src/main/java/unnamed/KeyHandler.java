/*
 * Turns soft-key presses and numeric command ids into actions on the owning ScreenManager and the
 * game. onKey decides whose left or right command applies, and runCommand dispatches by id range:
 * 30001-30009 cover the sound prompts, text panel, notice and exit, ids from 10000 up open menus,
 * 110 starts a game from the selected slot, and 0 closes the top widget.
 */
package unnamed;

import com.lanmera.game.BaseScreen;
import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;
import com.lanmera.game.MenuScreen;
import com.lanmera.game.MyMIDlet;

public class KeyHandler {

	public ScreenManager manager = null;

	public KeyHandler(ScreenManager manager) {
		this.manager = manager;
	}

	/**
	 * A key of 0 means the soft key has no binding and is ignored. Key 98 always pops the top
	 * widget; otherwise an idle manager runs the screen's own left/right command and a busy one
	 * runs the top widget's leftCommand/rightCommand.
	 */
	public void onKey(short key, boolean isLeft, Widget item) {
		if (key != 0) {
			if (key == 98) {
				manager.popActive();
			} else if (manager.isIdle()) {
				if (isLeft) {
					runCommand(manager.screen.leftCommand, null);

				} else {
					runCommand(manager.screen.rightCommand, null);
				}
			} else if (isLeft) {
				runCommand(item.leftCommand, item);

			} else
			{
				runCommand(item.rightCommand, item);
			}
		}
	}

	public void runCommand(int commandId, Widget item) {
		// Logs every id to standard output before dispatch.
		System.out.println("执行ID-" + commandId);
		// Ranges are tested from the top, so ids of 30000 and up never reach the menu branches;
		// 30000 itself and ids above 30009 do nothing.
		if (commandId >= 30000) {
			// 30001 and 30002 close the sound dialog and set the mute flag; 30006 and 30007 do the
			// same and then switch to a new MenuScreen.
			if (commandId == 30001) {
				manager.popActive();
				GameUtil.muted = false;
				Game.getInstance().currentScene.resumeMusic();
				return;
			}
			if (commandId == 30002) {
				manager.popActive();
				GameUtil.muted = true;
				BaseScreen.stopAllSounds();
				return;
			}
			if (commandId == 30003) {
				// Shows the default label unless config value 4 is non-zero, in which case that
				// value indexes configStrings.
				String text = "默认";
				if (GameData.getConfigValue(4) != 0)
					text = GameData.configStrings[GameData.getConfigValue(4)];
				TextPanel textPanel = new TextPanel(text);
				textPanel.textBox = new TextPager();
				textPanel.rightSoftKey = 15;
				textPanel.update();
				manager.pushActive(textPanel);
				return;
			}
			if (commandId == 30004) {
				// Standard devices get icon button 34 and others a text button from text 14; in
				// both cases the action array holds a single 0.
				if (Game.isStandardDevice()) {
					manager.showDialog(null, "对不起,此功能暂未开通",
							new short[] { 34 }, new short[1]);
					return;
				}
				manager.showDialog(null, "对不起,此功能暂未开通",
						new String[] { GameData.getText(14) }, new short[1]);
				return;
			}
			if (commandId == 30005) {
				// Both sound prompts use icons 158 and 159 on screen profiles 0, 3, 10, 11 and 12
				// and text labels elsewhere; 30005 answers with 30006/30007 and 30009 with
				// 30001/30002.
				if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10
						|| GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11
						|| GameUtil.screenProfile == 12) {
					manager.showDialog(null, "是否开启声音?", new short[] { 158,
							159 }, new short[] { 30006, 30007 });
					return;
				} else {
					manager.showDialog(null, "是否开启声音?", new String[] { "开启声音",
							"关闭声音" }, new short[] { 30006, 30007 });
				}
				return;
			}
			if (commandId == 30006) {
				manager.popActive();
				GameUtil.muted = false;
				Game.getInstance().currentScene.resumeMusic();
				Game.getInstance().setScene(new MenuScreen());
				return;
			}
			if (commandId == 30007) {
				manager.popActive();
				BaseScreen.stopAllSounds();
				GameUtil.muted = true;
				Game.getInstance().setScene(new MenuScreen());
				return;
			}
			if (commandId == 30008) {
				MyMIDlet.exitApp();
				return;
			}
			if (commandId == 30009) {
				if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10
						|| GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11
						|| GameUtil.screenProfile == 12) {
					manager.showDialog(null, "是否开启声音?", new short[] { 158,
							159 }, new short[] { 30001, 30002 });
					return;
				} else {
					manager.showDialog(null, "是否开启声音?", new String[] { "开启声音",
							"关闭声音" }, new short[] { 30001, 30002 });
				}
				return;
			}
		} else if (commandId >= 21000) {
			// 添加窗口
			manager.loadMenu(commandId - 21000);
			return;
		} else if (commandId >= 10000) {
			// Ids from 10000 open menu id-10000, and ids from 21000 open menu id-21000, so 11005
			// and 22005 both open menu 1005. In the lower range, 19999 presses the fire key and
			// 19998 does nothing.
			if (commandId == 19999) {
				// 确定键
				Game.getInstance().keyPressed(KeyMap.fireKey);
				return;
			}
			if (commandId != 19998) {
				manager.loadMenu(commandId - 10000);
				return;
			}
		} else if (commandId == 110) {
			// item must be non-null: its getType becomes the selected slot and its getPayload
			// decides the branch.
			GameWorld.selectedSlot = (byte) item.getType();
			Object obj = item.getPayload();
			// On the menu screen, a null payload calls showGameScreen(true) and any other payload
			// calls showGameScreen(false). Any other scene is cast to GameWorld, and only a
			// non-null payload clears the active widgets and loads the game.
			if (Game.getInstance().currentScene instanceof MenuScreen) {
				if (obj != null) {
					((MenuScreen) Game.getInstance().currentScene).showGameScreen(false);
				} else {
					((MenuScreen) Game.getInstance().currentScene).showGameScreen(true);
				}
			} else {
				if (obj != null) {
					manager.clearActive();
					((GameWorld) Game.getInstance().currentScene).loadGame();
					return;
				}
			}
		} else if (commandId == 0) {
			// Ids below 10000 other than 0 and 110 have no branch here.
			manager.popActive();
			// 关闭菜单并清除资源
			GameData.clearImages();
			return;
		}
	}
}

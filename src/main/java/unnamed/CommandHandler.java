/*
 * Runs numbered menu commands after the superclass has handled each one. Each branch either
 * changes global game state, pushes a new widget onto the screen manager, opens a web page, or
 * shows a dialog. Each dialog choice carries a command code, and some of those codes, such as 112
 * and 117, are handled here. Codes with no branch, and 103, 109 and 113, do nothing beyond the
 * superclass call.
 */
package unnamed;

import com.lanmera.game.MenuScreen;
import com.lanmera.game.GameWorld;
import com.lanmera.game.Game;
import com.lanmera.game.MyMIDlet;

public final class CommandHandler extends KeyHandler
{
	public CommandHandler(ScreenManager manager)
	{
		super(manager);
	}

	public final void runCommand(int command, Widget context)
	{
		// The superclass sees every code first, so whatever it does also happens for the codes
		// this method ignores.
		super.runCommand(command, context);
		if (command == 101)
		{
			// The slot must be set before showing the game screen; the cast requires the current
			// scene to be a MenuScreen.
			GameWorld.saveSlot = 0;
			((MenuScreen) Game.getInstance().currentScene).showGameScreen(true);
			return;
		}
		if (command == 102)
		{
			MenuPanel popup = new MenuPanel((byte) 2);
			popup.update();
			this.manager.pushActive(popup);
			return;
		}
		if (command == 103)
		{
			return;
		}
		if (command == 104)
		{
			// For these screen profiles the dialog choices are image ids rather than strings.
			if (GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11)
			{
				String message = "\u662f\u5426\u5f00\u542f\u58f0\u97f3?";
				short[] choices = {158, 159};

				// Both branches attach the same codes, 30001 and 30002, to the two choices, so the
				// screen profile changes only how the choices are shown.
				manager.showDialog(null, message, choices, new short[]{30001, 30002});
				return;
			}
			String message = "\u662f\u5426\u5f00\u542f\u58f0\u97f3?";
			String[] choices = {"\u5f00\u542f\u58f0\u97f3", "\u5173\u95ed\u58f0\u97f3"};

			manager.showDialog(null, message, choices, new short[]{30001, 30002});
			return;
		}
		if (command == 105)
		{
			try
			{
				// Only modes 1 and 3 open a page; other modes do nothing, and any exception from
				// opening is swallowed so the command never throws.
				if (MyMIDlet.gameMode == 1)
				{
					MyMIDlet.currentMidlet.openUrl("http://games.portal.example");
				}
				else if (MyMIDlet.gameMode == 3)
				{
					try
					{
						MyMIDlet.currentMidlet.openUrl("http://mobile.studio.example");
					}
					catch (Exception exception)
					{
					}
				}
			}
			catch (Exception exception)
			{
			}
			return;
		}
		if (command == 106)
		{
			Box box = new Box();
			// The default box is centred with a one-sixth margin: a 240x320 screen gives x=40,
			// y=53, w=160, h=213.
			int x = Game.screenWidth / 6;
			int y = Game.screenHeight / 6;
			int w = Game.screenWidth * 2 / 3;
			int h = Game.screenHeight * 2 / 3;

			// Both profile branches set the same values: a 10-pixel border that also leaves
			// Game.layoutOffset free at the bottom, e.g. 240x320 with offset 20 gives w=220,
			// h=280.
			if (GameUtil.screenProfile == 9 || GameUtil.screenProfile == 8 || GameUtil.screenProfile == 6 || GameUtil.screenProfile == 7)
			{
				x = 10;
				y = 10;
				w = (short) (Game.screenWidth - 20);
				h = (short) (Game.screenHeight - 20 - Game.layoutOffset);
			}
			else if (GameUtil.screenProfile == 4 || GameUtil.screenProfile == 5 || GameUtil.screenProfile == 13)
			{
				x = 10;
				y = 10;
				w = (short) (Game.screenWidth - 20);
				h = (short) (Game.screenHeight - 20 - Game.layoutOffset);
			}
			// Config value 1 picks the text: 0 shows a placeholder, and n>0 shows
			// configStrings[n-1].
			if (GameData.getConfigValue(1) == 0)
			{
				box.setup("...", x, y, w, h, 3, (byte) 0);
			}
			else
			{
				box.setup(GameData.configStrings[GameData.getConfigValue(1) - 1], x, y, w, h, 3, (byte) 0);
			}
			box.rightSoftKey = 15;
			box.rightCommand = 0;

			this.manager.pushActive(box);
			return;
		}
		if (command == 107)
		{
			// Standard devices get image-id choices and others get text choices; both map the
			// first choice to 112 (exit) and the second to 0.
			if (Game.isStandardDevice())
			{
				String message = GameData.getText(25);
				short[] choices = {35, 34};
				manager.showDialog(null, message, choices, new short[]{112, 0});
				return;
			}
			String message = GameData.getText(25);
			String[] choices = {GameData.getText(26), GameData.getText(14)};
			manager.showDialog(null, message, choices, new short[]{112, 0});
			return;
		}
		if (command == 108)
		{
			PopupDialog popup = new PopupDialog((byte) 0);
			this.manager.pushActive(popup);
			return;
		}
		if (command == 109)
		{
			return;
		}
		if (command == 111)
		{
			// A null payload is taken as an empty slot and starts at once; otherwise a
			// confirmation is shown whose first choice is 117, which sets the slot from its
			// context's type and starts.
			GameWorld.saveSlot = (byte) context.getType();
			if (context.getPayload() == null)
			{
				((MenuScreen) Game.getInstance().currentScene).showGameScreen(true);
				return;
			}
			String title = "\u63d0\u793a";
			String message = "\u662f\u5426\u8986\u76d6\u6b64\u5b58\u6863\u91cd\u65b0\u5f00\u59cb?";
			String[] choices = {GameData.getText(26), GameData.getText(14)};

			manager.showDialog(title, message, choices, new short[]{117, -1});
			return;
		}
		if (command == 112)
		{

			MyMIDlet.exitApp();

			return;
		}
		if (command == 113)
		{
			return;
		}
		if (command == 114)
		{

			// The page is tried before exit, and a failure is swallowed so exit still runs.
			try
			{
				MyMIDlet.currentMidlet.openUrl("http://mobile.studio.example");
			}
			catch (Exception exception)
			{
			}
			MyMIDlet.exitApp();

			return;
		}
		if (command == 115)
		{
			// This reconfigures the given popup in place, so the context must be a PopupDialog;
			// both soft keys then lead to exit, with 114 opening a page first.
			PopupDialog popup = (PopupDialog) context;
			popup.variant = 1;
			popup.leftCommand = 114;
			popup.rightCommand = 112;

			return;
		}
		if (command == 116)
		{
			PopupDialog popup = new PopupDialog((byte) 4);
			this.manager.pushActive(popup);
			return;
		}
		if (command == 117)
		{
			GameWorld.saveSlot = (byte) context.getType();
			((MenuScreen) Game.getInstance().currentScene).showGameScreen(true);
			return;
		}
		if (command == 118)
		{
			try
			{
				// Only mode 4 restarts the canvas; loading is cleared only if start returns
				// without throwing.
				if (MyMIDlet.gameMode == 4)
				{
					GameCanvas.start(MyMIDlet.currentMidlet);
					Game.loading = false;
				}
			}
			catch (Exception exception)
			{
			}
		}
	}
}

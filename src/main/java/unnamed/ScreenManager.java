/*
 * Owns the widgets shown over a BaseScreen and routes drawing and input to them. init binds the
 * screen and installs one of two key handlers plus the soft keys. Each draw finishes retired
 * widgets' closing draws, draws activeItems from the last opaque one up, draws overlays, and keeps
 * the soft-key labels in step with the top widget or the screen. handleKey offers a key first to
 * the top overlay, then to the soft keys and the top active widget, and finally to the screen's
 * number keys. loadMenu builds ItemList menus from widget tables, and the showDialog overloads
 * push ChoiceMenu dialogs.
 */
package unnamed;

import com.lanmera.game.BaseScreen;

import java.util.Vector;

/**
 * Keeps two widget stacks: activeItems (modal, top takes keys) and overlays (drawn every frame).
 * Removed widgets go to retired until drawClosing reports they may be dropped.
 */
public final class ScreenManager {

	/**
	 * Created by init or lazily by draw; handleKey uses it without a null check.
	 */
	public SoftKeys softKeys = null;
	public Vector activeItems = new Vector();

	public KeyHandler keyHandler = null;
	/**
	 * While this list is non-empty, every input method returns true at once.
	 */
	private Vector blockers = new Vector();
	public BaseScreen screen = null;
	// Used only by ChoiceMenu's mode-1 branch, which no caller reaches (mode is 0 or 2).
	public FrameView view = null;

	public Vector overlays = new Vector();

	// 需要删除的窗口
	private Vector retired = new Vector();

	public ScreenManager() {

	}

	/**
	 * Must run before draw or handleKey read screen; useCommandHandler picks which handler type
	 * fills the KeyHandler field.
	 */
	public void init(BaseScreen screen, boolean useCommandHandler) {
		this.screen = screen;
		if (useCommandHandler) {
			this.keyHandler = new CommandHandler(this);
		} else {
			this.keyHandler = new GameEventHandler(this);
		}
		softKeys = new SoftKeys(this);
	}

	/**
	 * A first overlay that is a MapEvent with data[14] equal to 1 counts as idle even with widgets
	 * open; otherwise idle means no active widgets. KeyHandler.onKey uses this to choose the
	 * screen's commands over the top widget's.
	 */
	public boolean isIdle() {
		if (overlays.size() > 0) {
			Widget item = (Widget) overlays.elementAt(0);
			if (item instanceof MapEvent) {
				MapEvent event = (MapEvent) item;
				if (event.data[14] == 1) {
					return true;
				}
			}
		}
		if (activeItems.size() != 0) {
			return false;
		}
		return true;
	}

	public void draw(Painter painter) {
		// Stepping i back after a removal keeps the loop on the element that slid into slot i.
		for (int i = 0; i < retired.size(); i++) {
			Widget item = (Widget) retired.elementAt(i);
			if (item.drawClosing(painter)) {
				retired.removeElementAt(i);
				i--;
			}
		}

		if (activeItems.size() > 0) {
			// Drawing starts at the last opaque widget, so widgets below it are not drawn; with
			// none opaque it starts at 0.
			drawItems(painter, indexOfLastOpaque(activeItems), activeItems);
		}

		// 需要重绘的窗口
		if (overlays.size() > 0) {
			drawItems(painter, 0, overlays);
		}

		// With nothing open, soft-key labels follow the screen's leftSoftKey and rightSoftKey values,
		// updated only when they change.
		if (activeItems.size() == 0 && overlays.size() == 0) {
			if (softKeys == null) {
				softKeys = new SoftKeys(this);
			}

			if (softKeys.leftKey != screen.leftSoftKey
					|| softKeys.rightKey != screen.rightSoftKey) {
				softKeys.setKeys(screen.leftSoftKey, screen.rightSoftKey);
			}
		}
	}

	// 返回列表中最后一个不透明项的索引
	public static int indexOfLastOpaque(Vector v) {
		// Scans from the end; returns -1 when no non-null widget is opaque, which drawItems treats
		// as 0.
		Widget item = null;
		for (int i = v.size() - 1; i >= 0; i--) {
			item = (Widget) v.elementAt(i);
			if (item != null) {
				if (item.opaque) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Only draws when the start index is within the last 10 entries; closing widgets are moved to
	 * retired even when not drawn. The softKeys check compares j against activeItems even when v is
	 * overlays.
	 */
	private void drawItems(Painter painter, int i, Vector v) {
		Widget item = null;
		if (i < 0) {
			i = 0;
		}

		for (int j = i; j < v.size(); j++) {
			item = (Widget) v.elementAt(j);
			// The test uses the start index i, not j, so one call draws all of v from i or none of
			// it. With 15 widgets, a start of 6 draws and a start of 5 draws nothing.
			if (i > v.size() - 10) {
				item.draw(painter);
				if (j == activeItems.size() - 1) {
					if (item.leftSoftKey != softKeys.leftKey
							|| item.rightSoftKey != softKeys.rightKey) {
						softKeys.setKeys(item.leftSoftKey, item.rightSoftKey);
					}
				}
			}
			// Closing widgets are removed inside the loop; j-- revisits the slot the next widget
			// moved into, and v.size() is read again on each pass.
			if (item.closing) {
				removeItem(item, v);
				j--;
			}
		}

	}

	private void removeItem(Widget item, Vector v) {
		if (item != null) {
			// Locks v, the same lists that pushOverlay, pushActive and popActive lock, while
			// moving item to retired.
			synchronized (v) {
				v.removeElement(item);
				retired.addElement(item);
			}
		}
	}

	public void pushOverlay(Widget item) {
		// Sets owner so the widget can reach this manager; ItemList, for example, runs commands
		// through owner.keyHandler.
		item.owner = this;

		synchronized (overlays) {
			overlays.addElement(item);
		}
	}

	public void pushActive(Widget item) {
		item.owner = this;

		synchronized (activeItems) {
			activeItems.addElement(item);
		}
	}

	// Called every frame by MessageScene; must not add to blockers.
	public void pause() {
	}

	public Widget findByTag(short state) {
		try {
			// 查找控制项
			if (activeItems != null && activeItems.size() > 0) {
				// Searches from the top, so the most recently pushed widget with that tag wins;
				// buildMenu sets tag to the menu id.
				for (int i = activeItems.size() - 1; i >= 0; i--) {
					Widget item = (Widget) activeItems.elementAt(i);
					if (item != null) {
						if (item.tag == state) {
							return item;
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void popActive() {
		// The popped widget goes to retired, so its closing draw still runs.
		synchronized (activeItems) {
			if (activeItems.size() > 0) {
				Widget item = (Widget) activeItems
						.elementAt(activeItems.size() - 1);
				activeItems.removeElementAt(activeItems.size() - 1);
				retired.addElement(item);
			}
		}
	}

	public void clearActive() {
		// Unlike popActive, cleared widgets are not retired, so they get no closing draw.
		synchronized (activeItems) {
			if (activeItems.size() > 0) {
				activeItems.removeAllElements();
			}
		}
	}

	public boolean handleKey(int key) {
		if (blockers != null) {
			if (blockers.size() > 0) {
				return true;
			}
		}

		// An overlay that returns false ends handling here, reported as true; one that returns
		// true lets the key go on to the soft keys and active widgets.
		if (overlays.size() > 0) {
			Widget item = (Widget) overlays.elementAt(overlays.size() - 1);
			if (!item.handleKey(KeyMap.getKeyAction(key), key)) {
				return true;
			}
		}

		// softKeyIndex gives -1 for keys that are not soft keys and 0 for the left soft key.
		byte i = KeyMap.softKeyIndex(key);
		if (i != -1) {
			if (keyHandler == null) {
				// 构造默认按键处理
				keyHandler = new KeyHandler(this);
			}
			// With nothing open, the soft key runs the screen's command and returns false;
			// otherwise it acts on the top widget and returns true.
			if (activeItems.isEmpty()) {
				keyHandler.onKey(softKeys.getKey(i), i == 0, null);
				return false;
			} else {
				keyHandler
						.onKey(softKeys.getKey(i), i == 0, (Widget) activeItems
								.elementAt(activeItems.size() - 1));
				return true;
			}
		} else if (activeItems.size() > 0) {
			Widget item = (Widget) activeItems.elementAt(activeItems.size() - 1);
			return item.handleKey(KeyMap.getKeyAction(key), key);
		} else {
			// With nothing open, other keys reach the screen only when getNumberKeyIndex is
			// non-negative, and the result here is false either way.
			i = KeyMap.getNumberKeyIndex(key);
			if (i >= 0) {
				screen.onNumberKey(i);
			}
			return false;
		}
	}

	// 加载组件的所有子项
	public ItemList loadMenu(int menuID) {
		// Layout runs before the push, so positions and the slide-in are ready for the list's
		// first draw.
		ItemList list = buildMenu(menuID);
		list.layout();
		pushActive(list);
		return list;
	}

	public static ItemList buildMenu(int menuId) {
		ItemList list = new ItemList();
		list.tag = (short) menuId;
		short menuTable[][] = GameData.getWidTable(0);
		// Menu ids start at 1000: menu 1005 reads row 5 of widget table 0.
		short layout[] = menuTable[menuId - 1000];
		if (layout != null) {
			if (list.items == null) {
				list.items = new Vector();
			}

			list.layoutData = layout;
			// layout[k+1] holds the id of the item to focus first, and each entry from k+2 is an
			// item id into widget table 1; a layout[15] of 0 puts the focus id at 16 and the items
			// from 17.
			int k = 15 + layout[15];

			short itemAttrs[][] = GameData.getWidTable(1);
			short selectedId = layout[k + 1];
			boolean found = false;
			for (int l = k + 2; l < layout.length; l++) {
				GridLayer item = new GridLayer();
				item.attrs = itemAttrs[layout[l]];

				short tileId = item.attrs[11];
				short tileTable[][] = GameData.getWidTable(2);
				GridLayer created;
				// Tile ids below 10000 are parsed from widget table 2 into DataBlock records;
				// larger ids give the item no tiles.
				if (tileId < 10000) {
					DataBlock records[] = RecordParser
							.parseRecords(tileTable[tileId]);
					created = ItemList.createItem(item.attrs, records);
				} else {
					created = ItemList.createItem(item.attrs, null);
				}
				// Only the first item whose id matches selectedId and whose attrs[7] is 1 starts
				// active, and focusIndex becomes its position in items; if none matches,
				// focusIndex stays 0 and no item is active.
				if (created.attrs[7] == 1 && selectedId == layout[l] && !found) {
					found = true;
					created.active = 1;
					list.focusIndex = (short) (l - k - 2);
				} else {
					created.active = 0;
				}
				list.items.addElement(created);
			}
		}
		return list;
	}

	private boolean checkHit(int x, int y, int type) {
		if (blockers != null && blockers.size() > 0) {
			return true;
		}
		// Overlays are offered the event first, but only the result from activeItems decides the
		// return value.
		hitTestList(overlays, x, y, type);
		if (hitTestList(activeItems, x, y, type)) {
			return true;
		}
		return false;
	}

	/**
	 * type 0 is a press, 1 a release and 2 a drag; returns true as soon as a widget's handler
	 * does, and false for an empty list.
	 */
	private static boolean hitTestList(Vector v, int x, int y, int type) {
		if (v.size() > 0) {
			Widget item = null;
			for (int i = v.size() - 1; i >= 0; i--) {
				item = (Widget) v.elementAt(v.size() - 1);
				if (type == 0) {
					if (item.handlePress(x, y)) {
						return true;
					}
				} else if (type == 1) {
					if (item.handleRelease(x, y)) {
						return true;
					}
				} else if (type == 2) {
					if (item.handleDrag(x, y)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * title is dropped; message becomes the text menu title argument.
	 */
	public void showDialog(String title, String message, String labels[], short actions[]) {
		showDialog(message, labels, actions, null);
	}

	public void showDialog(String title, String message, short icons[], short actions[]) {
		ChoiceMenu choiceMenu = new ChoiceMenu();
		choiceMenu.title = title;
		choiceMenu.openIconMenu(message, icons, actions);
		pushActive(choiceMenu);
	}

	/**
	 * Like the plain icon dialog, except the title is forced to null and userData is attached.
	 */
	public void showDialog(String title, String message, short icons[], short actions[],
			Object userData) {
		ChoiceMenu choiceMenu = new ChoiceMenu();
		choiceMenu.title = null;
		choiceMenu.openIconMenu(message, icons, actions);
		choiceMenu.userData = userData;
		pushActive(choiceMenu);
	}

	public void showDialog(String message, String labels[], short actions[], Object userData) {
		ChoiceMenu choiceMenu = new ChoiceMenu();
		choiceMenu.title = null;
		choiceMenu.openTextMenu(message, labels, actions);
		choiceMenu.userData = userData;
		pushActive(choiceMenu);
	}

	/**
	 * Locked dialogs bind the left soft-key command to actions[0] and, when present, the right one
	 * to actions[1]; actions must hold at least one id.
	 */
	public void showDialog(String message, String labels[], short actions[], Object userData,
			boolean locked) {
		ChoiceMenu choiceMenu = new ChoiceMenu();
		choiceMenu.title = null;
		choiceMenu.openTextMenu(message, labels, actions);
		choiceMenu.userData = userData;
		choiceMenu.locked = true;
		choiceMenu.leftCommand = actions[0];
		if (actions.length > 1) {
			choiceMenu.rightCommand = actions[1];
		}
		pushActive(choiceMenu);
	}

	public void showDialog(String title, String message, short icons[], short actions[],
			Object userData, boolean locked) {
		ChoiceMenu choiceMenu = new ChoiceMenu();
		choiceMenu.title = null;
		choiceMenu.openIconMenu(message, icons, actions);
		choiceMenu.userData = userData;
		choiceMenu.locked = true;
		choiceMenu.leftCommand = actions[0];
		if (actions.length > 1) {
			choiceMenu.rightCommand = actions[1];
		}
		pushActive(choiceMenu);
	}

	/**
	 * Soft-key touch areas are checked before the widgets, and only for presses.
	 */
	public boolean handlePress(int x, int y) {
		if (blockers != null && blockers.size() > 0) {
			return true;
		}
		if (SoftKeys.handleTouch(x, y)) {
			return true;
		}
		if (checkHit(x, y, 0)) {
			return true;
		}
		return false;
	}

	public boolean handleRelease(int x, int y) {
		if (blockers != null && blockers.size() > 0) {
			return true;
		}
		if (checkHit(x, y, 1)) {
			return true;
		}
		return false;
	}

	public boolean handleDrag(int x, int y) {
		if (blockers != null && blockers.size() > 0) {
			return true;
		}
		if (checkHit(x, y, 2)) {
			return true;
		}
		return false;
	}

	/**
	 * Both methods have empty bodies, so calls on a FrameView have no effect.
	 */
	public static final class FrameView {
		public void setFrame(byte first, byte last) {
		}

		public void paint(Painter painter) {
		}
	}
}

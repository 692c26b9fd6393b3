/*
 * Turns numbered commands from menus, dialogs and panels into game actions: task offers and
 * hand-ins, item use, SMS-paid purchases, revival, quitting, saving, and skill and talent
 * upgrades. runCommand passes each command to the superclass first, then sends 2000 and above to
 * handleUiEvent and 1000 to 1999 to handleTaskEvent. Many steps end by showing a dialog whose
 * buttons carry the next command number, so a purchase runs 1010, 1011, 1012, then 1019 or 1020,
 * one call per button press. The handlers share the ScreenManager's stack of active widgets and
 * static state in GameData, GameWorld, GameUtil and MyMIDlet.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.BaseScreen;
import com.lanmera.game.GameWorld;
import com.lanmera.game.MenuScreen;
import com.lanmera.game.MyMIDlet;

import java.util.Vector;

/**
 * Keeps no state of its own; each handler acts through the manager field it inherits and through
 * static game state, so a command number does the same thing whichever widget sends it, as long as
 * that widget has the type the handler casts it to.
 */
public final class GameEventHandler
extends KeyHandler {
    /**
     * The manager passed here is kept by the superclass and is the one every push, pop, clear and
     * showDialog call below goes through.
     */
    public GameEventHandler(ScreenManager screenManager) {
        super(screenManager);
    }

    /**
     * Handles commands 1000 to 1999. The widget argument is whatever issued the command, and each
     * branch casts it to the type it expects: ItemList for 1000, ActionBar for 1001 and 1002,
     * MenuList for 1003 and 1006, TaskPanel for 1004, ChoiceMenu for 1005, 1011 and 1012,
     * ItemGridMenu for 1010 and 1019. An unguarded cast throws ClassCastException on another type,
     * while 1003, 1004 and 1006 test with instanceof and do nothing instead. Numbers with no
     * branch, and 1013 and 1014, return without effect.
     */
    private void handleTaskEvent(int command, Widget widget) {
        // Command 1000 branches on the ItemList's type value. Types 0, 3, 5 and 6 load menus 1007,
        // 1010, 1011 and 1009 through the manager; type 1 opens the inventory grid; types 7 and 8
        // ask for confirmation; types 2 and 4, and any other value, return without doing anything.
        if (command == 1000) {
            switch (((ItemList)widget).getType()) {
                case 0: {
                    this.manager.loadMenu(1007);
                    return;
                }
                case 1: {
                    // Type 1 replaces the top widget with menu 1008 and fills its grid item 10
                    // from inventory slot 0: the tiles array is allocated at the slot's current
                    // size and each tile is the data block of the ItemData at the same index, so
                    // three items give three tiles. layout runs after the tiles are in place and
                    // before the menu is pushed.
                    this.manager.popActive();
                    GameData.addPetCount(0, 0);
                    ItemList itemList = ScreenManager.buildMenu(1008);
                    GridLayer viewPort = itemList.findItem((short)10);
                    viewPort.tiles = new DataBlock[GameData.slots[0].size()];
                    for (int i = 0; i < viewPort.tiles.length; ++i) {
                        viewPort.tiles[i] = ((ItemData)GameData.slots[0].elementAt(i)).data;
                    }
                    itemList.layout();
                    this.manager.pushActive(itemList);
                    return;
                }
                case 2: {
                    return;
                }
                case 3: {
                    this.manager.loadMenu(1010);
                    return;
                }
                case 4: {
                    return;
                }
                case 5: {
                    this.manager.loadMenu(1011);
                    return;
                }
                case 6: {
                    this.manager.loadMenu(1009);
                    return;
                }
                case 7: {
                    GameData.getText(14);
                    // The actions array pairs with the button labels by position: the first button
                    // runs 1002 for type 7 or 1001 for type 8, and the second runs 0, which this
                    // class passes only to the superclass.
                    this.manager.showDialog(GameData.getText(24), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{1002, 0}, null);
                    return;
                }
                case 8: {
                    this.manager.showDialog(GameData.getText(25), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{1001, 0}, null);
                    return;
                }
            }
            return;
        }
        // Command 1001 starts a conversation: after the top widget is popped, the ActionBar's
        // source combatant supplies the short at TALK_SLOT. A value of -1 means there is nothing
        // to say, so only a log line is written; otherwise a TalkDialog built from the value minus
        // one is appended to the current GameWorld's dialogs, so a talk id of 5 opens dialog 4. A
        // null source does nothing beyond the pop, and a current scene that is not a GameWorld
        // makes the cast throw.
        if (command == 1001) {
            this.manager.popActive();
            Combatant combatant = ((ActionBar)widget).getSource();
            if (combatant != null) {
                short talkId = GameUtil.getShortAt(combatant.shortSlots, Combatant.TALK_SLOT);
                if (talkId == -1) {
                    System.out.println("\u6ca1\u6709\u5bf9\u8bdd");
                    return;
                }
                System.out.println("talkid = " + talkId);
                ((GameWorld)Game.getInstance().currentScene).dialogs.addElement(new TalkDialog(talkId - 1));
                return;
            }
        } else if (command == 1002) {
            // Command 1002 lists the tasks this combatant offers or takes back. The rows from
            // collectTasks are short arrays read at fixed indices: 0 the task id, 1 the text id of
            // its name, 16 and 17 NPC ids compared with this combatant, and 18 the prerequisite
            // task id, where 0 means none. taskList is a separate Vector holding the same rows, so
            // the removals below leave the collected Vector alone.
            Combatant combatant = ((ActionBar)widget).getSource();
            this.manager.popActive();
            if (combatant != null) {
                Vector tasks = GameWorld.collectTasks(combatant);
                Vector taskList = new Vector();
                // taskStatus stores a status per task row, kept parallel to taskList: 0 means offer
                // to accept, 1001 accepted but unfinished, 1002 ready to hand in here, 1000 remove
                // from the menu.
                short[] taskStatus = new short[tasks.size()];
                for (int i = 0; i < tasks.size(); ++i) {
                    taskList.addElement(tasks.elementAt(i));
                }
                // With no rows at all, the method returns before any status is worked out or any
                // menu is built.
                if (tasks.size() == 0) {
                    System.out.println("\u6ca1\u6709\u4efb\u52a1");
                    this.manager.popActive();
                    return;
                }
                System.out.println("\u6709" + tasks.size() + "\u4e2a\u4efb\u52a1\uff01");
                // Walks rows from last to first and settles each status. If an accepted record in
                // GameData.tasks has the same id in values[0], the first such record decides:
                // attributes[3] equal to 1 sets 1000, then state 4 with stat 17 equal to this
                // NPC's id sets 1002, which can overwrite that 1000; a match with neither ends as
                // 1001. A row with no accepted record is hidden with 1000 when its index 17 names
                // this NPC and index 16 does not; otherwise it stays 0, offered for acceptance.
                for (int i = tasks.size() - 1; i >= 0; --i) {
                    short[] task = (short[])tasks.elementAt(i);
                    short taskId = task[0];
                    short preTaskId = task[18];
                    boolean accepted = false;
                    // When GameData.tasks is empty no record can match, so the else branch below
                    // repeats only the hiding test for rows whose index 17, but not index 16,
                    // equals this NPC's id.
                    if (!GameData.tasks.isEmpty()) {
                        for (int j = 0; j < GameData.tasks.size(); ++j) {
                            Player2 event = (Player2)GameData.tasks.elementAt(j);
                            if (GameUtil.getShortAt(event.values, 0) != taskId) continue;
                            accepted = true;
                            if (GameUtil.getByteAt(event.attributes, 3) == 1) {
                                System.out.println("\u4efb\u52a1\u5df2\u7ecf\u5b8c\u6210\u4e86\uff0c\u5220\u9664");
                                taskStatus[i] = 1000;
                            }
                            if (event.getState() == 4) {
                                System.out.println("\u4efb\u52a1\u6700\u540e\u4e00\u6b65");
                                // Stat 17 of the accepted record is compared with this combatant's
                                // id; on a mismatch both ids are logged and the status is left for
                                // the accepted check below, which turns it into 1001.
                                if (Player2.getStat(event.getId(), (byte)17) != combatant.getId()) {
                                    System.out.println("\u4ea4\u4efb\u52a1NPC=" + Player2.getStat(event.getId(), (byte)17) + ",\u5f53\u524d\u4efb\u52a1NPC\uff1a" + combatant.getId());
                                } else {
                                    taskStatus[i] = 1002;
                                }
                            }
                            break;
                        }
                        if (accepted) {
                            if (taskStatus[i] != 1000 && taskStatus[i] != 1002) {
                                taskStatus[i] = 1001;
                            }
                        } else if (task[17] == combatant.getId() && task[16] != combatant.getId()) {
                            System.out.println("\u4f60\u6ca1\u6709\u63a5\u8fd9\u4e2a\u4efb\u52a1\uff0c\u4f46\u662f\u4efb\u52a1\u5728\u8fd9\u4ea4,\u5220\u9664\u4e0d\u663e\u793a");
                            taskStatus[i] = 1000;
                        }
                    } else if (task[17] == combatant.getId() && task[16] != combatant.getId()) {
                        System.out.println("\u4f60\u6ca1\u6709\u63a5\u8fd9\u4e2a\u4efb\u52a1\uff0c\u4f46\u662f\u4efb\u52a1\u5728\u8fd9\u4ea4,\u5220\u9664\u4e0d\u663e\u793a");
                        taskStatus[i] = 1000;
                    }
                    System.out.println("\u524d\u7f6e\u4efb\u52a1\u7f16\u53f7:" + preTaskId + ",\u5f53\u524d\u4efb\u52a1\u7f16\u53f7\uff1a" + taskId);
                    // Decides whether the prerequisite is met. A prerequisite of 0 always counts
                    // as met. For any other id, preDone ends true only when the loop reaches an
                    // accepted record with that id whose attributes[3] is 1, because that case
                    // breaks out; every record before it that does not qualify sets false.
                    // Example: prerequisite 7 with record 7 at attributes[3] 0 leaves false. An
                    // unmet prerequisite sets 1000 whatever status the row had, so a row marked
                    // 1001 or 1002 is hidden as well.
                    boolean preDone = false;
                    if (preTaskId == 0) {
                        preDone = true;
                    }
                    for (int j = 0; j < GameData.tasks.size(); ++j) {
                        Player2 event = (Player2)GameData.tasks.elementAt(j);
                        if (GameUtil.getShortAt(event.values, 0) == preTaskId) {
                            if (GameUtil.getByteAt(event.attributes, 3) == 1) {
                                System.out.println("\u524d\u7f6e\u4efb\u52a1\u5b8c\u6210\uff1a" + preTaskId);
                                preDone = true;
                                break;
                            }
                            if (preTaskId != 0) {
                                System.out.println("\u8bf7\u5148\u5b8c\u6210\u524d\u7f6e\u4efb\u52a1\uff1a" + preTaskId);
                                preDone = false;
                            }
                        } else if (preTaskId != 0) {
                            System.out.println("\u8bf7\u5148\u63a5\u53d7\u5e76\u5b8c\u6210\u524d\u7f6e\u4efb\u52a1\uff1a" + preTaskId);
                            preDone = false;
                        }
                    }
                    if (preDone) continue;
                    System.out.println("\u524d\u7f6e\u5267\u60c5\u95ee\u9898\u5220\u9664\u5f53\u524d\u4efb\u52a1\uff1a" + taskId);
                    taskStatus[i] = 1000;
                }
                // Removal runs from the back, so the indices not yet visited still line up with
                // taskList. taskStatus shrinks with each removal and stays parallel to taskList.
                // Example: with statuses [0,1000,1001], index 1 is removed and the result is
                // [0,1001].
                for (int i = taskStatus.length - 1; i >= 0; --i) {
                    if (taskStatus[i] != 1000) continue;
                    taskList.removeElementAt(i);
                    taskStatus = GameUtil.removeRange(taskStatus, i, 1);
                }
                // hasTask is true when at least one remaining row is non-null; null rows are
                // skipped here, and one in the label loop below ends the method before the menu is
                // pushed.
                boolean hasTask = false;
                for (int j = 0; j < taskList.size(); ++j) {
                    short[] task = (short[])taskList.elementAt(j);
                    if (task == null) continue;
                    hasTask = true;
                    break;
                }
                // When every row was filtered out, the three mark bytes of this combatant are set
                // to 0 and no menu is shown, the same reset that a hand-in in 1003 applies to the
                // NPC named by stat 17.
                if (!hasTask) {
                    System.out.println("\u6728\u6709\u4efb\u52a1");
                    GameUtil.setByteAt(combatant.byteSlots, Combatant.BYTE_MARK_STATE, (byte)0);
                    GameUtil.setByteAt(combatant.byteSlots, Combatant.BYTE_MARK_PRIMARY, (byte)0);
                    GameUtil.setByteAt(combatant.byteSlots, Combatant.BYTE_MARK_SECONDARY, (byte)0);
                    return;
                }
                // The menu gets one row per remaining task; the count is cast to byte, so more
                // than 127 rows would wrap to a negative count.
                MenuList menuList = new MenuList((byte)2);
                menuList.setItemCount((byte)taskList.size());
                String[] labels = new String[taskList.size()];
                short[] taskIds = new short[taskList.size()];
                // Builds each label from the task's name text plus a suffix chosen by status: one
                // for 1001, one for 1002 and one for 0. No other status reaches this loop because
                // rows marked 1000 were removed. taskIds keeps the same order as labels and
                // becomes the menu's data, which lets 1003 turn a selected row back into a task
                // id.
                for (int j = 0; j < labels.length; ++j) {
                    short[] task = (short[])taskList.elementAt(j);
                    if (task == null) {
                        return;
                    }
                    System.out.println("NameId = " + task[1] + ",taskStatus[" + j + "] = " + taskStatus[j]);
                    labels[j] = GameData.getText(task[1]);
                    if (taskStatus[j] == 1001) {
                        labels[j] = labels[j] + "[\u672a\u5b8c\u6210]";
                    } else if (taskStatus[j] == 1002) {
                        labels[j] = labels[j] + "[\u53ef\u4ea4]";
                    } else if (taskStatus[j] == 0) {
                        labels[j] = labels[j] + "[\u53ef\u63a5]";
                    }
                    System.out.println("values[" + j + "] = " + labels[j]);
                    taskIds[j] = task[0];
                }
                menuList.setLabels(labels);
                menuList.setData(taskIds);
                // Each row's action is 1003, so choosing any row runs 1003 with this MenuList as
                // the widget.
                short[] actions = new short[taskList.size()];
                for (int j = 0; j < actions.length; ++j) {
                    actions[j] = 1003;
                }
                menuList.setActions(actions);
                menuList.layout();
                this.manager.pushActive(menuList);
                // Clearing taskList after the push does not touch the menu, which holds its own
                // labels and taskIds arrays.
                taskList.removeAllElements();
                return;
            }
        } else {
            // Command 1003 acts on the task picked from the 1002 menu: the MenuList's type value
            // indexes taskIds, so type 2 picks the third row's id. The loop skips a record when
            // its id differs or when attributes[3] is neither 0 nor 4; the first record that
            // passes ends the method through one of its returns. With none, the task is treated as
            // new: the stack is cleared and acceptTask offers it.
            if (command == 1003) {
                if (widget instanceof MenuList) {
                    short[] taskIds = (short[])((MenuList)widget).getData();
                    // The NPC found here is compared with the event's stat 17 to allow hand-in.
                    // Hand-in only happens when the hero stands at that NPC.
                    Combatant combatant = GameWorld.findTalkTarget(GameWorld.player);
                    short selected = (short)widget.getType();
                    for (int i = 0; i < GameData.tasks.size(); ++i) {
                        Player2 event = (Player2)GameData.tasks.elementAt(i);
                        if (GameUtil.getShortAt(event.values, 0) != taskIds[selected] || GameUtil.getByteAt(event.attributes, 3) != 0 && GameUtil.getByteAt(event.attributes, 3) != 4) continue;
                        System.out.println("\u4efb\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
                        this.manager.popActive();
                        // A record is handed in only when attributes[3] is 4 and its stat 17
                        // equals the talk target's id. Otherwise, when attributes[3] is 0 or the
                        // target is another NPC, the TalkDialog for stat 14 minus one is queued
                        // and the task stays as it is. The pop above has already removed the task
                        // menu in both cases.
                        if (GameUtil.getByteAt(event.attributes, 3) == 4 && Player2.getStat(event.getId(), (byte)17) == combatant.getId()) {
                            // attributes[4] equal to 3 marks a task that needs items. A
                            // non-negative values[3] is one item id with the amount in values[4];
                            // a negative values[3] switches to a list in secondaryData, where
                            // shorts[j] is an item id and bytes[j] its amount. Each item must be
                            // in the inventory with index 1 of its counts at least the amount; for
                            // shorts [7, 8] and bytes [2, 1], item 7 needs 2 and item 8 needs 1.
                            // Any other attributes[4] value hands in without items.
                            if (GameUtil.getByteAt(event.attributes, 4) == 3) {
                                short needCount = GameUtil.getShortAt(event.values, 4);
                                short itemId;
                                if ((itemId = GameUtil.getShortAt(event.values, 3)) < 0) {
                                    boolean enough = true;
                                    for (int j = 0; j < event.secondaryData.shorts.length; ++j) {
                                        ItemData itemData = GameData.getPet(event.secondaryData.shorts[j]);
                                        if (itemData != null && GameUtil.getIntAt(itemData.counts, 1) >= event.secondaryData.bytes[j]) continue;
                                        enough = false;
                                    }
                                    if (enough) {
                                        // Every check passed, so each listed ItemData is taken out
                                        // of slot 0 as a whole entry with removeElement, whatever
                                        // count it held.
                                        for (int j = 0; j < event.secondaryData.shorts.length; ++j) {
                                            ItemData itemData = GameData.getPet(event.secondaryData.shorts[j]);
                                            if (itemData == null) continue;
                                            GameData.slots[0].removeElement(itemData);
                                        }
                                    } else {
                                        // Items lacking: the task stays open, as on the single-item
                                        // path below.
                                        System.out.println("\u4f60\u6ca1\u6709\u7269\u54c1,\u6216\u8005\u7269\u54c1\u6570\u91cf\u4e0d\u8db3\u3002");
                                        return;
                                    }
                                } else {
                                    // The single-item path follows the same rule: a missing item
                                    // or a count below values[4] returns with the task still open,
                                    // and otherwise the whole ItemData leaves slot 0.
                                    ItemData itemData = GameData.getPet(itemId);
                                    if (itemData == null || GameUtil.getIntAt(itemData.counts, 1) < needCount) {
                                        System.out.println("\u4f60\u6ca1\u6709\u7269\u54c1,\u6216\u8005\u7269\u54c1\u6570\u91cf\u4e0d\u8db3\u3002");
                                        return;
                                    }
                                    GameData.slots[0].removeElement(itemData);
                                }
                            }
                            // Completion runs in a set order: the stack is cleared, the closing
                            // TalkDialog from stat 15 minus one is queued, attributes[3] becomes
                            // 1, the value 1002 treats as finished, and the NPC named by stat 17
                            // has its three mark bytes reset. A message with the name from stat 1
                            // follows, then score, experience from the table for this event id,
                            // and refreshTaskStates, which is called after the record is marked.
                            this.manager.clearActive();
                            ((GameWorld)Game.getInstance().currentScene).dialogs.addElement(new TalkDialog(Player2.getStat(GameUtil.getShortAt(event.values, 0), (byte)15) - 1));
                            GameUtil.setByteAt(event.attributes, 3, (byte)1);
                            Combatant submitNpc = GameWorld.findCombatant(Player2.getStat(GameUtil.getShortAt(event.values, 0), (byte)17));
                            if (submitNpc != null) {
                                GameUtil.setByteAt(submitNpc.byteSlots, Combatant.BYTE_MARK_STATE, (byte)0);
                                GameUtil.setByteAt(submitNpc.byteSlots, Combatant.BYTE_MARK_PRIMARY, (byte)0);
                                GameUtil.setByteAt(submitNpc.byteSlots, Combatant.BYTE_MARK_SECONDARY, (byte)0);
                            }
                            BaseScreen.showMessage("\u4efb\u52a1 " + GameData.getText(Player2.getStat(taskIds[selected], (byte)1)) + " \u5b8c\u6210");
                            // Kinds for which isSpecialId is true give specialTaskScore points; the rest
                            // give taskScore.
                            if (GameData.isSpecialId(event.getId())) {
                                GameData.addScore(GameData.specialTaskScore);
                            } else {
                                GameData.addScore(GameData.taskScore);
                            }
                            GameData.addExpFromTable(event.getId());
                            GameWorld.refreshTaskStates();
                            // Two event ids start a follow-up sequence: 12 queues every entry of
                            // row 6 of data table 42, and 26 every entry of row 7, in order,
                            // before returning. Other ids return without queuing anything.
                            if (event.getId() == 12) {
                                short[][] eventTable = GameData.getDataTable(42);
                                System.out.println("\u7279\u6b8a\u4efb\u52a1\u5b8c\u6210\u4e8b\u4ef6\u5e8f\u5217\uff1a7");
                                for (short k = 0; k < eventTable[6].length; ++k) {
                                    GameWorld.queueEvent(eventTable[6][k]);
                                }
                                return;
                            }
                            if (event.getId() == 26) {
                                short[][] eventTable = GameData.getDataTable(42);
                                System.out.println("\u7279\u6b8a\u4efb\u52a1\u5b8c\u6210\u4e8b\u4ef6\u5e8f\u5217\uff1a8");
                                for (short k = 0; k < eventTable[7].length; ++k) {
                                    GameWorld.queueEvent(eventTable[7][k]);
                                }
                                return;
                            }
                            return;
                        }
                        ((GameWorld)Game.getInstance().currentScene).dialogs.addElement(new TalkDialog(Player2.getStat(GameUtil.getShortAt(event.values, 0), (byte)14) - 1));
                        return;
                    }
                    // Reached when no accepted record has this id with attributes[3] 0 or 4,
                    // including when GameData.tasks is empty.
                    this.manager.clearActive();
                    this.acceptTask(taskIds[selected]);
                    return;
                }
                return;
            }
            // Command 1004 confirms a task offered by a TaskPanel: the panel is popped and a new
            // record from Player2.create is appended to GameData.tasks, the list that 1002, 1003
            // and checkTaskState search for accepted tasks. Data table 3 is indexed by task id
            // minus one, so task 5 reads row 4, whose columns 16 and 17 give the two NPC ids. Only
            // the accepting NPC's primary mark byte is cleared; refreshTaskStates then runs with
            // the new record in place.
            if (command == 1004) {
                if (widget instanceof TaskPanel) {
                    this.manager.popActive();
                    GameData.tasks.addElement(Player2.create(((TaskPanel)widget).taskId));
                    BaseScreen.showMessage("\u4efb\u52a1 " + GameData.getText(Player2.getStat(((TaskPanel)widget).taskId, (byte)1)) + " \u63a5\u53d7\u6210\u529f");
                    short[][] taskTable = GameData.getDataTable(3);
                    short acceptNpcId = taskTable[((TaskPanel)widget).taskId - 1][16];
                    short submitNpcId = taskTable[((TaskPanel)widget).taskId - 1][17];
                    System.out.println("\u4efb\u52a1id = " + (((TaskPanel)widget).taskId - 1) + ",\u5b8c\u6210\u4efb\u52a1NPCid = " + submitNpcId + ",\u63a5\u4efb\u52a1\u7684NpcId = " + acceptNpcId);
                    Combatant combatant = GameWorld.findCombatant(acceptNpcId);
                    if (combatant != null) {
                        GameUtil.setByteAt(combatant.byteSlots, Combatant.BYTE_MARK_PRIMARY, (byte)0);
                    }
                    GameWorld.refreshTaskStates();
                    return;
                }
                return;
            }
            // Command 1005 comes from a ChoiceMenu whose user data is a TaskMapPanel; the panel's
            // mode picks a table and its type the entry. When checkTaskState reports the linked
            // task as accepted, a pending GameWorld event is set: mode 0 maps 0 to 6, 1 to 8, 2 to
            // 25, 3 to 17, 4 to 39 and 5 to 21, and mode 1 maps 0 to 29, 1 to 13 and 2 to 33.
            // Otherwise a dialog with title text 50 and an entry-specific message appears and
            // GameData.clearImages runs. Other modes or types do nothing after the stack is
            // cleared.
            if (command == 1005) {
                this.manager.clearActive();
                TaskMapPanel taskMapPanel = (TaskMapPanel)((ChoiceMenu)widget).getUserData();
                byte mode = taskMapPanel.mode;
                if (mode == 0) {
                    switch (taskMapPanel.getType()) {
                        case 0: {
                            if (checkTaskState(taskMapPanel.mode, (short)taskMapPanel.getType())) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(6);
                                return;
                            }
                            // These screen profiles choose icon-button dialogs over text-label
                            // dialogs. The same test appears throughout the file.
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                // Both button actions are 0, since new short[2] starts zeroed, and
                                // this class passes 0 only to the superclass. Icon 35 sits where
                                // text 26 sits in the label version, and icon 34 where text 14
                                // sits.
                                this.manager.showDialog(GameData.getText(50), GameData.getText(49), new short[]{35, 34}, new short[2]);
                            } else {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(49), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            }
                            GameData.clearImages();
                            return;
                        }
                        case 1: {
                            if (checkTaskState(taskMapPanel.mode, (short)taskMapPanel.getType())) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(8);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(49), new short[]{35, 34}, new short[2]);
                            } else {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(49), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            }
                            GameData.clearImages();
                            return;
                        }
                        case 2: {
                            if (checkTaskState(taskMapPanel.mode, (short)taskMapPanel.getType())) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(25);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(258), new short[]{35, 34}, new short[2]);
                            } else {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(258), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            }
                            GameData.clearImages();
                            return;
                        }
                        case 3: {
                            if (checkTaskState(taskMapPanel.mode, (short)taskMapPanel.getType())) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(17);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(191), new short[]{35, 34}, new short[2]);
                            } else {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(191), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            }
                            GameData.clearImages();
                            return;
                        }
                        case 4: {
                            if (checkTaskState(taskMapPanel.mode, (short)taskMapPanel.getType())) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(39);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(256), new short[]{35, 34}, new short[2]);
                                GameData.clearImages();
                                return;
                            }
                            this.manager.showDialog(GameData.getText(50), GameData.getText(256), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            GameData.clearImages();
                            return;
                        }
                        case 5: {
                            if (checkTaskState(taskMapPanel.mode, (short)taskMapPanel.getType())) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(21);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(254), new short[]{35, 34}, new short[2]);
                            } else {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(254), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            }
                            GameData.clearImages();
                            return;
                        }
                    }
                    return;
                }
                if (mode == 1) {
                    switch (taskMapPanel.getType()) {
                        case 0: {
                            if (checkTaskState((byte)1, (short)0)) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(29);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(223), new short[]{35, 34}, new short[2]);
                                GameData.clearImages();
                                return;
                            }
                            this.manager.showDialog(GameData.getText(50), GameData.getText(223), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            GameData.clearImages();
                            return;
                        }
                        case 1: {
                            if (checkTaskState((byte)1, (short)1)) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(13);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(190), new short[]{35, 34}, new short[2]);
                                GameData.clearImages();
                                return;
                            }
                            this.manager.showDialog(GameData.getText(50), GameData.getText(190), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            GameData.clearImages();
                            return;
                        }
                        case 2: {
                            if (checkTaskState((byte)1, (short)2)) {
                                Game.getInstance();
                                GameWorld.setPendingEvent(33);
                                return;
                            }
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(226), new short[]{35, 34}, new short[2]);
                            } else {
                                this.manager.showDialog(GameData.getText(50), GameData.getText(226), new String[]{GameData.getText(26), GameData.getText(14)}, new short[2]);
                            }
                            GameData.clearImages();
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            // Command 1006 uses the ItemData held as the MenuList's data. ids[7] chooses the
            // result: 4 shows text 102, 1 hands the item to Combatant.useItem, and any other value
            // shows text 103. The list is popped first in all three cases. A widget of another
            // type, or null data, does nothing.
            if (command == 1006) {
                if (widget instanceof MenuList && ((MenuList)widget).data != null) {
                    ItemData itemData = (ItemData)((MenuList)widget).data;
                    if (GameUtil.getShortAt(itemData.ids, 7) == 4) {
                        this.manager.popActive();
                        BaseScreen.showMessage(GameData.getText(102));
                        return;
                    }
                    if (GameUtil.getShortAt(itemData.ids, 7) == 1) {
                        this.manager.popActive();
                        Combatant.useItem(itemData);
                        return;
                    }
                    this.manager.popActive();
                    BaseScreen.showMessage(GameData.getText(103));
                    return;
                }
                return;
            }
            // Command 1007 pushes a type 2 MenuPanel; layout runs before the push, as with the
            // other panels built here.
            if (command == 1007) {
                MenuPanel menuPanel = new MenuPanel((byte)2);
                menuPanel.layout();
                this.manager.pushActive(menuPanel);
                return;
            }
            // Command 1008 pops the top widget, calls spawnBuffAvatars with the arguments shown,
            // then revive on the player. 1016 and 1017 reach it through runCommand once revival is
            // granted.
            if (command == 1008) {
                this.manager.popActive();
                GameWorld.player.spawnBuffAvatars(0, -1, 0, 120, null);
                GameWorld.player.revive();
                return;
            }
            // Command 1009 asks a yes or no question with text 107; yes runs 2014, which asks once
            // more before 1018 leaves for the menu screen.
            if (command == 1009) {
                if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                    this.manager.showDialog(null, GameData.getText(107), new short[]{35, 34}, new short[]{2014, 0});
                    return;
                }
                this.manager.showDialog(null, GameData.getText(107), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{2014, 0});
                return;
            }
            // Command 1010 is the first step of a purchase from an ItemGridMenu, whose type picks
            // the product, 0 to 7. The message starts with TextPager.CODE_COLOR and '&', the same
            // prefix used by 1011, 1015 to 1017, 1020 and 1021. Types 0 to 5 have two price texts,
            // one for MyMIDlet.gameMode 1 and one for any other mode. blocked marks a refusal,
            // which gets a single button instead of the confirm path.
            if (command == 1010) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(TextPager.CODE_COLOR);
                stringBuffer.append('&');
                ItemGridMenu itemGridMenu = (ItemGridMenu)widget;
                boolean blocked = false;
                switch (itemGridMenu.getType()) {
                    case 0: {
                        if (MyMIDlet.gameMode == 1) {
                            stringBuffer.append("\u8d2d\u4e70\"\u751f\u547d\u836f\"5\u4e2a,\u8d44\u8d391\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u8d2d\u4e70\"\u751f\u547d\u836f\"5\u4e2a,\u8d44\u8d392\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                        break;
                    }
                    case 1: {
                        if (MyMIDlet.gameMode == 1) {
                            stringBuffer.append("\u8d2d\u4e70\"\u6012\u6c14\u6c34\"5\u4e2a,\u8d44\u8d391\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u8d2d\u4e70\"\u6012\u6c14\u6c34\"5\u4e2a,\u8d44\u8d392\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                        break;
                    }
                    case 2: {
                        if (MyMIDlet.gameMode == 1) {
                            stringBuffer.append("\u8d2d\u4e70\"\u7425\u73c0\"2\u4e2a,\u8d44\u8d391\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u8d2d\u4e70\"\u7425\u73c0\"2\u4e2a,\u8d44\u8d392\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                        break;
                    }
                    case 3: {
                        if (MyMIDlet.gameMode == 1) {
                            stringBuffer.append("\u8d2d\u4e70\"\u51b0\u9b44\"2\u4e2a,\u8d44\u8d391\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u8d2d\u4e70\"\u51b0\u9b44\"2\u4e2a,\u8d44\u8d392\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                        break;
                    }
                    case 4: {
                        if (MyMIDlet.gameMode == 1) {
                            stringBuffer.append("\u8d2d\u4e70\"\u7384\u94c1\"2\u4e2a,\u8d44\u8d391\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u8d2d\u4e70\"\u7384\u94c1\"2\u4e2a,\u8d44\u8d392\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                        break;
                    }
                    case 5: {
                        // Type 5 is refused once the player's shortSlots[0] reaches 30; that slot
                        // is the value 2015 compares with a skill's required level. A player at 29
                        // sees the price, one at 30 gets the refusal.
                        if (GameUtil.getShortAt(GameWorld.player.shortSlots, 0) < 30) {
                            if (MyMIDlet.gameMode == 1) {
                                stringBuffer.append("\u8d2d\u4e70\"\u7ecf\u9a8c\u6cc9\"1\u4e2a,\u8d44\u8d391\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                                break;
                            }
                            stringBuffer.append("\u8d2d\u4e70\"\u7ecf\u9a8c\u6cc9\"1\u4e2a,\u8d44\u8d392\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u4f60\u7684\u7b49\u7ea7\u5df2\u7ecf\u8fbe\u5230\u6700\u9ad8\u7ea7,\u4e0d\u80fd\u8d2d\u4e70\u6b64\u7269\u54c1.");
                        blocked = true;
                        break;
                    }
                    case 6: {
                        // Types 6 and 7 append text only when gameMode is 4. Each reads a
                        // persisted record, updatahp or updataexp: a missing record or a first
                        // byte of 0 allows the purchase, while the byte 1 that 1019 saves makes
                        // this a refusal.
                        if (MyMIDlet.gameMode != 4) break;
                        byte[] record = Actor.readRecord("updatahp");
                        if (record == null || record[0] == 0) {
                            stringBuffer.append("\u8d2d\u4e70\"\u4ed9\u4e39\"1\u679a,\u4fe1\u606f\u8d392\u5143,\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1,2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u4f60\u5df2\u7ecf\u8d2d\u4e70\u4e86\u4ed9\u4e39,\u4e0d\u80fd\u518d\u6b21\u8d2d\u4e70.");
                        blocked = true;
                        break;
                    }
                    case 7: {
                        if (MyMIDlet.gameMode != 4) break;
                        byte[] record = Actor.readRecord("updataexp");
                        if (record == null || record[0] == 0) {
                            stringBuffer.append("\u8d2d\u4e70\"\u53cc\u500d\u7ecf\u9a8c\"1\u679a,\u4fe1\u606f\u8d392\u5143,\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1,2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        stringBuffer.append("\u53cc\u500d\u7ecf\u9a8c\u5df2\u7ecf\u5f00\u542f,\u4e0d\u80fd\u518d\u6b21\u8d2d\u4e70.");
                        blocked = true;
                    }
                }
                // A refusal shows one button whose action is 0, and the ItemGridMenu is passed
                // along with the dialog.
                if (blocked) {
                    if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                        this.manager.showDialog(null, stringBuffer.toString(), new short[]{35}, new short[1], itemGridMenu);
                        return;
                    }
                    this.manager.showDialog(stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1], itemGridMenu);
                    return;
                }
                // Mode 4 goes from this dialog straight to 1012, which sends the SMS; every other
                // mode first shows the product description through 1011. Example: in mode 1,
                // confirming runs 1011, and confirming there runs 1012.
                if (MyMIDlet.gameMode == 4) {
                    if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                        ScreenManager screenManager = this.manager;
                        String message = stringBuffer.toString();
                        short[] icons = new short[]{35, 34};
                        short[] actions = new short[]{1012, (short)0};
                        screenManager.showDialog(null, message, icons, actions, itemGridMenu, true);
                        return;
                    }
                    ScreenManager screenManager = this.manager;
                    String message = stringBuffer.toString();
                    String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                    short[] actions = new short[]{1012, (short)0};
                    screenManager.showDialog(message, labels, actions, itemGridMenu, true);
                    return;
                }
                if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                    ScreenManager screenManager = this.manager;
                    String message = stringBuffer.toString();
                    short[] icons = new short[]{35, 34};
                    short[] actions = new short[]{1011, (short)0};
                    screenManager.showDialog(null, message, icons, actions, itemGridMenu, true);
                    return;
                }
                ScreenManager screenManager = this.manager;
                String message = stringBuffer.toString();
                String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                short[] actions = new short[]{1011, (short)0};
                screenManager.showDialog(message, labels, actions, itemGridMenu, true);
                return;
            }
            // Command 1011 shows the second confirmation, a description of the product. The
            // ItemGridMenu is read back as the user data of the ChoiceMenu, the grid 1010 passed
            // to showDialog. Types 0 to 5 have a text; type 6, 7 or a null menu leave only the
            // prefix. Confirming runs 1012 with the same grid passed on.
            if (command == 1011) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(TextPager.CODE_COLOR);
                stringBuffer.append('&');
                ItemGridMenu itemGridMenu = (ItemGridMenu)((ChoiceMenu)widget).userData;
                if (itemGridMenu != null) {
                    switch (itemGridMenu.getType()) {
                        case 0: {
                            stringBuffer.append("\"\u751f\u547d\u836f\"\u80fd\u77ac\u95f4\u6062\u590d50%\u7684\u751f\u547d\u503c,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        case 1: {
                            stringBuffer.append("\"\u6012\u6c14\u6c34\"\u80fd\u77ac\u95f4\u6062\u590d50%\u7684\u9b54\u6cd5\u503c,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        case 2: {
                            stringBuffer.append("\"\u7425\u73c0\"\u7528\u4e8e\u5347\u7ea7\u5929\u8d4b<<\u65e0\u6cd5\u6291\u5236>>,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        case 3: {
                            stringBuffer.append("\"\u51b0\u9b44\"\u7528\u4e8e\u5347\u7ea7\u5929\u8d4b<<\u66b4\u8e81>>,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        case 4: {
                            stringBuffer.append("\"\u7384\u94c1\"\u7528\u4e8e\u5347\u7ea7\u5929\u8d4b<<\u75af\u4e71>>,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                            break;
                        }
                        case 5: {
                            stringBuffer.append("\"\u7ecf\u9a8c\u6cc9\"\u8d2d\u4e70\u4e4b\u540e\u89d2\u8272\u7b49\u7ea7\u7acb\u523b\u63d0\u5347\u4e00\u7ea7,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                        }
                    }
                }
                if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                    ScreenManager screenManager = this.manager;
                    String message = stringBuffer.toString();
                    short[] icons = new short[]{35, 34};
                    short[] actions = new short[]{1012, (short)0};
                    screenManager.showDialog(null, message, icons, actions, itemGridMenu, true);
                    return;
                }
                ScreenManager screenManager = this.manager;
                String message = stringBuffer.toString();
                String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                short[] actions = new short[]{1012, (short)0};
                screenManager.showDialog(message, labels, actions, itemGridMenu, true);
                return;
            }
            // Command 1012 carries out the purchase after popping the dialog. gameMode -1 grants
            // it at once through 1019. Otherwise a type 5 PopupDialog with a fixed message is
            // pushed first. Mode 4 sends to the number and text in configStrings 5 and 6; mode 1
            // sends a text chosen by grid type to a fixed number. A true result from sendSms runs
            // 1019 with the grid, a false one runs 1020, which pops that popup before showing the
            // failure.
            if (command == 1012) {
                this.manager.popActive();
                ItemGridMenu itemGridMenu = (ItemGridMenu)((ChoiceMenu)widget).userData;
                if (MyMIDlet.gameMode == -1) {
                    this.runCommand(1019, itemGridMenu);
                    return;
                }
                PopupDialog popupDialog = new PopupDialog((byte)5);
                popupDialog.message = "\u77ed\u4fe1\u53d1\u9001\u4e2d";
                this.manager.pushActive(popupDialog);
                // smsContent stays null for grid types outside 0 to 5, and then no message is
                // sent.
                String smsContent = null;
                if (MyMIDlet.gameMode == 4) {
                    String smsNumber = GameData.configStrings[5];
                    String configContent = GameData.configStrings[6];
                    if (itemGridMenu != null) {
                        SmsSender smsSender = new SmsSender(smsNumber, configContent, this.manager);
                        if (smsSender.sendSms()) {
                            this.runCommand(1019, itemGridMenu);
                        } else {
                            this.runCommand(1020, null);
                        }
                    }
                } else if (MyMIDlet.gameMode == 1 && itemGridMenu != null) {
                    switch (itemGridMenu.getType()) {
                        case 0: {
                            smsContent = "0000";
                            break;
                        }
                        case 1: {
                            smsContent = "0000";
                            break;
                        }
                        case 2: {
                            smsContent = "0000";
                            break;
                        }
                        case 3: {
                            smsContent = "0000";
                            break;
                        }
                        case 4: {
                            smsContent = "0000";
                            break;
                        }
                        case 5: {
                            smsContent = "0000";
                        }
                    }
                    if (smsContent != null) {
                        SmsSender smsSender = new SmsSender("10086", smsContent, this.manager);
                        if (smsSender.sendSms()) {
                            this.runCommand(1019, itemGridMenu);
                        } else {
                            this.runCommand(1020, null);
                        }
                    }
                }
            } else if (command != 1013 && command != 1014) {
                // Command 1015 offers a revival. Mode 3 gets one message and every other mode a
                // paid one. Mode 4 jumps to 1017, the SMS step; modes 1 and -1 go to 1016 for a
                // second confirmation; mode 3 also goes to 1016 but uses text labels on every
                // screen profile. Any other mode builds the message and shows nothing.
                if (command == 1015) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(TextPager.CODE_COLOR);
                    stringBuffer.append('&');
                    if (MyMIDlet.gameMode == 3) {
                        stringBuffer.append("\u786e\u5b9a\u7acb\u5373\u56de\u5230\u57ce\u9547\u590d\u6d3b\u5417?");
                    } else {
                        stringBuffer.append("\u8d2d\u4e70\"\u7acb\u5373\u590d\u6d3b\",\u8d44\u8d392\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39),\u901a\u8fc7\u77ed\u4fe1\u4ee3\u6536,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                    }
                    if (MyMIDlet.gameMode == 4) {
                        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                            ScreenManager screenManager = this.manager;
                            String message = stringBuffer.toString();
                            short[] icons = new short[]{35, 34};
                            short[] actions = new short[]{1017, (short)0};
                            screenManager.showDialog(null, message, icons, actions);
                        } else {
                            ScreenManager screenManager = this.manager;
                            String message = stringBuffer.toString();
                            String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                            short[] actions = new short[]{1017, (short)0};
                            screenManager.showDialog(null, message, labels, actions);
                        }
                    } else if (MyMIDlet.gameMode == 1) {
                        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                            ScreenManager screenManager = this.manager;
                            String message = stringBuffer.toString();
                            short[] icons = new short[]{35, 34};
                            short[] actions = new short[]{1016, (short)0};
                            screenManager.showDialog(null, message, icons, actions);
                        } else {
                            ScreenManager screenManager = this.manager;
                            String message = stringBuffer.toString();
                            String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                            short[] actions = new short[]{1016, (short)0};
                            screenManager.showDialog(null, message, labels, actions);
                        }
                    } else if (MyMIDlet.gameMode == -1) {
                        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                            ScreenManager screenManager = this.manager;
                            String message = stringBuffer.toString();
                            short[] icons = new short[]{35, 34};
                            short[] actions = new short[]{1016, (short)0};
                            screenManager.showDialog(null, message, icons, actions);
                        } else {
                            ScreenManager screenManager = this.manager;
                            String message = stringBuffer.toString();
                            String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                            short[] actions = new short[]{1016, (short)0};
                            screenManager.showDialog(null, message, labels, actions);
                        }
                    } else if (MyMIDlet.gameMode == 3) {
                        ScreenManager screenManager = this.manager;
                        String message = stringBuffer.toString();
                        String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                        short[] actions = new short[]{1016, (short)0};
                        screenManager.showDialog(null, message, labels, actions);
                    }
                } else if (command == 1016) {
                    if (MyMIDlet.gameMode == 3) {
                        this.manager.popActive();
                        this.runCommand(1008, null);
                        GameWorld.pendingEvent = new short[]{1, -1, -1, -1, 0};
                        return;
                    }
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(TextPager.CODE_COLOR);
                    stringBuffer.append('&');
                    stringBuffer.append("\u7acb\u5373\u539f\u5730\u6ee1\u72b6\u6001\u590d\u6d3b,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
                    if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                        ScreenManager screenManager = this.manager;
                        String message = stringBuffer.toString();
                        short[] icons = new short[]{35, 34};
                        short[] actions = new short[]{1017, (short)0};
                        screenManager.showDialog(null, message, icons, actions);
                    } else {
                        ScreenManager screenManager = this.manager;
                        String message = stringBuffer.toString();
                        String[] labels = new String[]{GameData.getText(26), GameData.getText(14)};
                        short[] actions = new short[]{1017, (short)0};
                        screenManager.showDialog(null, message, labels, actions);
                    }
                } else if (command == 1017) {
                    if (MyMIDlet.gameMode == -1) {
                        this.manager.clearActive();
                        this.runCommand(1008, null);
                        return;
                    }
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(TextPager.CODE_COLOR);
                    stringBuffer.append('&');
                    PopupDialog popupDialog = new PopupDialog((byte)5);
                    popupDialog.message = "\u77ed\u4fe1\u53d1\u9001\u4e2d";
                    this.manager.pushActive(popupDialog);
                    if (MyMIDlet.gameMode == 4) {
                        String smsNumber = GameData.configStrings[5];
                        String smsContent = GameData.configStrings[6];
                        SmsSender smsSender = new SmsSender(smsNumber, smsContent, this.manager);
                        if (smsSender.sendSms()) {
                            this.manager.clearActive();
                            stringBuffer.append("\u4f60\u5df2\u7ecf\u6210\u529f\u590d\u6d3b,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1]);
                            this.runCommand(1008, null);
                        } else {
                            this.runCommand(1020, null);
                        }
                    } else if (MyMIDlet.gameMode == 1) {
                        SmsSender smsSender = new SmsSender("10086", "0000", this.manager);
                        if (smsSender.sendSms()) {
                            this.manager.clearActive();
                            stringBuffer.append("\u4f60\u5df2\u7ecf\u6210\u529f\u590d\u6d3b,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1]);
                            this.runCommand(1008, null);
                        } else {
                            this.runCommand(1020, null);
                        }
                    }
                } else if (command == 1018) {
                    BaseScreen.stopAllSounds();
                    if (MyMIDlet.gameMode == 4) {
                        GameCanvas.startWithWidth(GameData.score, MyMIDlet.currentMidlet, MyMIDlet.timer);
                        MyMIDlet.timer = 0;
                    }
                    Game.active = false;
                    MenuScreen menuScreen = new MenuScreen((byte)0);
                    GameWorld.player = null;
                    GameWorld.level.mapId = 0;
                    GameWorld.level.tileData = null;
                    GameWorld.level.objectData = null;
                    GameWorld.level.mapImage = null;
                    GameWorld.level.backgroundColors = null;
                    GameWorld.level.activeSprites.removeAllElements();
                    GameWorld.storedMaps.clear();
                    Game.getInstance().setScene(menuScreen);
                } else if (command == 1019) {
                    this.manager.clearActive();
                    ItemGridMenu itemGridMenu = (ItemGridMenu)widget;
                    int type = itemGridMenu.getType();
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(TextPager.CODE_COLOR);
                    stringBuffer.append(' ');
                    switch (type) {
                        case 0: {
                            stringBuffer.append("\"\u751f\u547d\u836f\"5\u4e2a\u8d2d\u4e70\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            GameData.addPetCount(1, 0);
                            ItemData itemData = GameData.getPet(1);
                            itemData.setCount(itemData.getCount() + 4);
                            break;
                        }
                        case 1: {
                            stringBuffer.append("\"\u6012\u6c14\u6c34\"5\u4e2a\u8d2d\u4e70\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            GameData.addPetCount(2, 0);
                            ItemData itemData = GameData.getPet(2);
                            itemData.setCount(itemData.getCount() + 4);
                            break;
                        }
                        case 2: {
                            stringBuffer.append("\"\u7425\u73c0\"2\u4e2a\u8d2d\u4e70\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            GameData.addPetCount(7, 0);
                            ItemData itemData = GameData.getPet(7);
                            itemData.setCount(itemData.getCount() + 1);
                            break;
                        }
                        case 3: {
                            stringBuffer.append("\"\u51b0\u9b44\"2\u4e2a\u8d2d\u4e70\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            GameData.addPetCount(8, 0);
                            ItemData itemData = GameData.getPet(8);
                            itemData.setCount(itemData.getCount() + 1);
                            break;
                        }
                        case 4: {
                            stringBuffer.append("\"\u7384\u94c1\"2\u4e2a\u8d2d\u4e70\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            GameData.addPetCount(9, 0);
                            ItemData itemData = GameData.getPet(9);
                            itemData.setCount(itemData.getCount() + 1);
                            break;
                        }
                        case 5: {
                            stringBuffer.append("\"\u7ecf\u9a8c\u6cc9\"1\u4e2a\u8d2d\u4e70\u6210\u529f,\u4f60\u5df2\u7ecf\u6210\u529f\u5347\u7ea7,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            GameData.addExpFromCurrent();
                            break;
                        }
                        case 6: {
                            stringBuffer.append("\u89d2\u8272\u6700\u5927\u751f\u547d\u4e0a\u9650\u63d0\u5347\u4e00\u500d,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            Actor.saveRecord("updatahp", new byte[]{1});
                            break;
                        }
                        case 7: {
                            stringBuffer.append("\u53cc\u500d\u7ecf\u9a8c\u8d2d\u4e70\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            Actor.saveRecord("updataexp", new byte[]{1});
                        }
                    }
                    this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1]);
                } else if (command == 1020) {
                    this.manager.popActive();
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(TextPager.CODE_COLOR);
                    stringBuffer.append('&');
                    stringBuffer.append("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25...");
                    this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1]);
                } else if (command == 1021) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(TextPager.CODE_COLOR);
                    stringBuffer.append('&');
                    if (MyMIDlet.gameMode == -1) {
                        this.manager.clearActive();
                        stringBuffer.append("\u540e\u7eed\u5267\u60c5\u5168\u90e8\u5f00\u542f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                        this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1]);
                        Actor.saveRecord("yjtom", new byte[]{1});
                        BaseScreen.showMessage("\u5267\u60c5\u8d2d\u4e70\u6210\u529f\u5b58\u50a8");
                        return;
                    }
                    if (MyMIDlet.gameMode == 4) {
                        PopupDialog popupDialog = new PopupDialog((byte)5);
                        popupDialog.message = "\u77ed\u4fe1\u53d1\u9001\u4e2d";
                        this.manager.pushActive(popupDialog);
                        String smsNumber = GameData.configStrings[5];
                        String smsContent = GameData.configStrings[6];
                        SmsSender smsSender = new SmsSender(smsNumber, smsContent, this.manager);
                        if (smsSender.sendSms()) {
                            this.manager.clearActive();
                            stringBuffer.append("\u540e\u7eed\u5267\u60c5\u5168\u90e8\u5f00\u542f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1]);
                            Actor.saveRecord("yjtom", new byte[]{1});
                            BaseScreen.showMessage("\u5267\u60c5\u8d2d\u4e70\u6210\u529f\u5b58\u50a8");
                        } else {
                            this.runCommand(1020, null);
                        }
                    } else if (MyMIDlet.gameMode == 1) {
                        SmsSender smsSender = new SmsSender("10086", "0000", this.manager);
                        if (smsSender.sendSms()) {
                            this.manager.clearActive();
                            stringBuffer.append("\u540e\u7eed\u5267\u60c5\u5168\u90e8\u5f00\u542f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863.");
                            this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(26)}, new short[1]);
                            Actor.saveRecord("yjtom", new byte[]{1});
                            BaseScreen.showMessage("\u5267\u60c5\u8d2d\u4e70\u6210\u529f\u5b58\u50a8");
                        } else {
                            this.runCommand(1020, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles commands 2000 and above. Most branches build a panel or dialog and push it; 2011,
     * 2013, 2017, 2018 to 2020 and 2021 change game state. 2008 and 2010 return at once, and
     * numbers without a branch do nothing. The skill flows come in pairs: 2015 offers a skill
     * level and 2017 buys it, 2016 offers a talent level and 2018 to 2020 buy it, each purchase
     * reading the skill from the confirming ChoiceMenu's user data.
     */
    private void handleUiEvent(int command, Widget widget) {
        // Command 2001 shows the status panel; its four images are loaded from ids 150 to 153
        // before update runs.
        if (command == 2001) {
            StatusPanel statusPanel = new StatusPanel();
            statusPanel.rightSoftKey = 15;
            statusPanel.rightCommand = 0;
            statusPanel.images = new SpriteImage[4];
            for (int i = 0; i < statusPanel.images.length; ++i) {
                statusPanel.images[i] = GameData.getImage(i + 150);
            }
            statusPanel.update();
            this.manager.pushActive(statusPanel);
        } else if (command == 2002) {
            // Command 2002 opens an item grid. update runs before scrollMax is read to choose the
            // contents. With scrollMax 0 the grid's items are inventory slot 0 itself, the same
            // Vector object, so changes made through the grid change the inventory. When
            // GameData.slots is still null, an array of four is made and only its first Vector is
            // created. Tags 608 and 609 tell the two kinds apart; findByTag here looks up only 606
            // and 607.
            ItemGridMenu itemGridMenu = new ItemGridMenu((byte)0);
            itemGridMenu.update();
            itemGridMenu.items = new Vector();
            // A scrollMax of 0 shows the player's inventory slot 0. 1 builds shop items from
            // itemIds.
            if (itemGridMenu.scrollMax == 0) {
                itemGridMenu.leftSoftKey = 14;
                itemGridMenu.tag = 608;
                if (GameData.slots == null) {
                    GameData.slots = new Vector[4];
                    GameData.slots[0] = new Vector();
                }
                itemGridMenu.items = GameData.slots[0];
            } else if (itemGridMenu.scrollMax == 1) {
                itemGridMenu.tag = 609;
                itemGridMenu.leftSoftKey = 14;
                for (int i = 0; i < itemGridMenu.itemIds.length; ++i) {
                    itemGridMenu.items.addElement(GameData.newPetFromTable(itemGridMenu.itemIds[i]));
                }
                itemGridMenu.scrollPos = 0;
                itemGridMenu.updateText();
            }
            itemGridMenu.rightSoftKey = 15;
            itemGridMenu.rightCommand = 0;
            this.manager.pushActive(itemGridMenu);
        } else if (command == 2003) {
            // Command 2003 opens the task list. rowLayout gets rowStride ints per task and its
            // first entry is set to 30 when there is at least one task; with GameData.tasks null
            // both are left as constructed. Example: 3 tasks with a stride of 4 give 12 ints.
            // leftCommand 19999 goes to handleUiEvent, which has no branch for it, so only the
            // superclass acts on it.
            TaskListPanel taskListPanel = new TaskListPanel();
            taskListPanel.tag = 610;
            taskListPanel.leftSoftKey = 14;
            taskListPanel.rightSoftKey = 15;
            taskListPanel.rightCommand = 0;
            taskListPanel.leftCommand = 19999;
            taskListPanel.tasks = TaskListPanel.sortTasks();
            if (GameData.tasks != null) {
                taskListPanel.taskCount = taskListPanel.tasks.size();
                taskListPanel.rowLayout = new int[taskListPanel.taskCount * taskListPanel.rowStride];
                if (taskListPanel.taskCount > 0) {
                    taskListPanel.rowLayout[0] = 30;
                }
            }
            taskListPanel.update();
            this.manager.pushActive(taskListPanel);
        } else if (command == 2004) {
            IconMenu iconMenu = new IconMenu(0);
            iconMenu.init();
            this.manager.pushActive(iconMenu);
        } else if (command == 2005) {
            MenuPanel menuPanel = new MenuPanel((byte)1);
            menuPanel.layout();
            this.manager.pushActive(menuPanel);
        } else if (command == 2006) {
            // Command 2006 shows a text box. A nonzero config value 4 is used as an index into
            // configStrings; 0 selects the built-in literal. For a 240 by 320 screen and a font
            // height of 16, x is 40, y is 53 minus 8, so 45, width is 160 and height is 213 minus
            // 16, so 197.
            Box box = new Box();
            if (GameData.getConfigValue(4) != 0) {
                box.setup(GameData.configStrings[GameData.getConfigValue(4)], Game.screenWidth / 6, Game.screenHeight / 6 - FontMetrics.fontHeight / 2, Game.screenWidth * 2 / 3, Game.screenHeight * 2 / 3 - FontMetrics.fontHeight, 3, (byte)0);
            } else {
                box.setup("\u9ed8\u8ba4", Game.screenWidth / 6, Game.screenHeight / 6 - FontMetrics.fontHeight / 2, Game.screenWidth * 2 / 3, Game.screenHeight * 2 / 3 - FontMetrics.fontHeight, 3, (byte)0);
            }
            box.rightSoftKey = 15;
            box.rightCommand = 0;
            this.manager.pushActive(box);
        } else if (command == 2007) {
            IconMenu iconMenu = new IconMenu(1);
            iconMenu.init();
            this.manager.pushActive(iconMenu);
        } else {
            if (command == 2008) return;
            // Command 2009 asks before leaving. When config value 5 is nonzero, yes runs 2013 and
            // leaves at once; when it is 0, yes runs 2014, which asks a second time before 1018.
            if (command == 2009) {
                if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                    if (GameData.getConfigValue(5) != 0) {
                        this.manager.showDialog(null, GameData.getText(25), new short[]{35, 34}, new short[]{2013, 0});
                        return;
                    }
                    this.manager.showDialog(null, GameData.getText(25), new short[]{35, 34}, new short[]{2014, 0});
                    return;
                }
                if (GameData.getConfigValue(5) != 0) {
                    this.manager.showDialog(null, GameData.getText(25), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{2013, 0});
                    return;
                }
                this.manager.showDialog(null, GameData.getText(25), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{2014, 0});
                return;
            }
            if (command == 2010) {
                return;
            }
            // Command 2011 saves: the widget's type value becomes GameWorld.saveSlot before
            // saveGame runs on the current scene, which must be a GameWorld for the cast to hold.
            // A short message follows the save.
            if (command == 2011) {
                this.manager.popActive();
                GameWorld.saveSlot = (byte)widget.getType();
                ((GameWorld)Game.getInstance().currentScene).saveGame();
                Game.getInstance();
                BaseScreen.showMessage("\u4fdd\u5b58\u6210\u529f");
                return;
            }
            if (command == 2012) {
                MenuList menuList = new MenuList((byte)0);
                menuList.layout();
                this.manager.pushActive(menuList);
                return;
            }
            // Command 2013 leaves for the menu screen with the steps of 1018 and no confirmation
            // of its own.
            if (command == 2013) {
                Game.getInstance();
                BaseScreen.stopAllSounds();
                if (MyMIDlet.gameMode == 4) {
                    GameCanvas.startWithWidth(GameData.score, MyMIDlet.currentMidlet, MyMIDlet.timer);
                    MyMIDlet.timer = 0;
                }
                Game.active = false;
                MenuScreen menuScreen = new MenuScreen((byte)0);
                GameWorld.player = null;
                GameWorld.level.mapId = 0;
                GameWorld.level.tileData = null;
                GameWorld.level.mapImage = null;
                GameWorld.level.objectData = null;
                GameWorld.level.backgroundColors = null;
                GameWorld.level.activeSprites.removeAllElements();
                GameWorld.storedMaps.clear();
                Game.getInstance().setScene(menuScreen);
                return;
            }
            // Command 2014 is the last confirmation before 1018.
            if (command == 2014) {
                if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                    this.manager.showDialog(null, GameData.getText(24), new short[]{35, 34}, new short[]{1018, 0});
                    return;
                }
                this.manager.showDialog(null, GameData.getText(24), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{1018, 0});
                return;
            }
            // Command 2015 offers the next level of the skill selected in the IconMenu tagged 606;
            // its scrollPos indexes the player's skills. Field 57 of the current skill's getMax
            // entry gives the next skill, built as next. When field 59 is nonzero, shown is built
            // from field 57 of the entry field 59 points to, and its field 19 supplies the
            // percentage in the text; otherwise shown is next. Another widget type under that tag
            // makes the cast throw; a missing menu or null skill list returns silently.
            if (command == 2015) {
                Widget found = (IconMenu)this.manager.findByTag((short)606);
                if (found != null) {
                    short selected = found.scrollPos;
                    if (GameWorld.player.skills != null) {
                        SkillData current = (SkillData)GameWorld.player.skills.elementAt(selected);
                        SkillData next = GameData.createSkill(SkillData.lookupShort(current.getMax(), (byte)57));
                        SkillData shown = next;
                        if (SkillData.lookupShort(current.getMax(), (byte)59) != 0) {
                            shown = GameData.createSkill(SkillData.lookupShort(SkillData.lookupShort(current.getMax(), (byte)59), (byte)57));
                        }
                        // The next level keeps the talent level (shorts[4]) bought for this one.
                        GameUtil.setShortAt(next.shorts, 4, GameUtil.getShortAt(current.shorts, 4));
                        // A required level above 30 gets a one-button dialog with action 0 and
                        // ends the offer. The same limit of 30 appears in 1010 for product type 5.
                        short needLevel = SkillData.lookupShort(next.getMax(), (byte)6);
                        if (needLevel > 30) {
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(null, "\u6280\u80fd\u7b49\u7ea7\u5df2\u6ee1", new short[]{34}, new short[1]);
                            } else {
                                this.manager.showDialog(null, "\u6280\u80fd\u7b49\u7ea7\u5df2\u6ee1", new String[]{GameData.getText(14)}, new short[1]);
                            }
                            return;
                        }
                        // The text states the current level from field 1, the required level and
                        // the gold cost from field 58, then checks in order: the player's
                        // shortSlots[0] against the required level, then GameUtil.gold against the
                        // cost. Either failure adds a reason and shows one button. A player at 12
                        // facing a requirement of 15 stops at the level check even with enough
                        // gold.
                        short cost = SkillData.lookupShort(next.getMax(), (byte)58);
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(TextPager.CODE_COLOR).append('\u0011');
                        if (selected == 0) {
                            stringBuffer.append(GameData.getText(80));
                            stringBuffer.append(SkillData.lookupShort(shown.getLevel(), (byte)19)).append("%");
                            stringBuffer.append(GameData.getText(81));
                        } else if (selected == 1) {
                            stringBuffer.append(GameData.getText(77));
                            stringBuffer.append(SkillData.lookupShort(shown.getLevel(), (byte)19)).append("%");
                            stringBuffer.append(GameData.getText(78));
                        } else if (selected == 2) {
                            stringBuffer.append(GameData.getText(79));
                        }
                        stringBuffer.append('\n');
                        stringBuffer.append("\u5f53\u524d\u6280\u80fd\u7b49\u7ea7\u4e3a" + SkillData.lookupShort(current.getMax(), (byte)1));
                        stringBuffer.append('\n');
                        if (SkillData.lookupShort(current.getMax(), (byte)59) != 0) {
                            stringBuffer.append("\u5b66\u4e60\u8fd9\u7ea7\u6280\u80fd\u9700\u8981\u7b49\u7ea7" + needLevel + "\u7ea7,\u6d88\u8017\u91d1\u5e01" + cost + ",");
                        } else {
                            stringBuffer.append("\u5b66\u4e60\u8fd9\u7ea7\u6280\u80fd\u9700\u8981\u7b49\u7ea7" + needLevel + "\u7ea7,\u6d88\u8017\u91d1\u5e01" + cost + ",");
                        }
                        if (GameUtil.getShortAt(GameWorld.player.shortSlots, 0) < needLevel) {
                            stringBuffer.append("\u4f60\u7b49\u7ea7\u4e0d\u591f!");
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(null, stringBuffer.toString(), new short[]{34}, new short[1]);
                            } else {
                                this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(14)}, new short[1]);
                            }
                            return;
                        }
                        // GameUtil.gold is checked as the gold balance and is lowered in 2017.
                        if (GameUtil.gold < cost) {
                            stringBuffer.append("\u4f60\u91d1\u5e01\u4e0d\u591f!");
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(null, stringBuffer.toString(), new short[]{34}, new short[1]);
                            } else {
                                this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(14)}, new short[1]);
                            }
                            return;
                        }
                        // All checks passed: the confirm button runs 2017, and the dialog carries
                        // next, which 2017 reads back as the ChoiceMenu's user data.
                        stringBuffer.append("\u662f\u5426\u5b66\u4e60?");
                        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                            this.manager.showDialog(null, stringBuffer.toString(), new short[]{35, 34}, new short[]{2017, 0}, next);
                            return;
                        }
                        this.manager.showDialog(stringBuffer.toString(), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{2017, 0}, next);
                        return;
                    }
                }
                return;
            }
            // Command 2016 offers a talent level for the IconMenu entry tagged 607. Entries 0 and
            // 1 use the companion's skills 1 and 2 and need a companion; entry 2 uses the player's
            // skill 2. The talent's row in data table 50 is found at shorts[4], since minus one
            // plus one leaves the index unchanged. A null row, or a row whose index 1 exceeds 10,
            // gets the same one-button message and ends the offer.
            if (command == 2016) {
                Widget found = (IconMenu)this.manager.findByTag((short)607);
                if (found != null) {
                    short selected = found.scrollPos;
                    SkillData skill = null;
                    if (selected == 0) {
                        Combatant companion = GameWorld.findCompanion(GameWorld.player);
                        if (companion == null) {
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(null, "\u6ca1\u6709\u54ee\u5929\u72ac,\u65e0\u6cd5\u5347\u7ea7\u6b64\u6280\u80fd", new short[]{34}, new short[1]);
                            } else {
                                this.manager.showDialog(null, "\u6ca1\u6709\u54ee\u5929\u72ac,\u65e0\u6cd5\u5347\u7ea7\u6b64\u6280\u80fd", new String[]{GameData.getText(14)}, new short[1]);
                            }
                            return;
                        }
                        skill = (SkillData)companion.skills.elementAt(1);
                    } else if (selected == 1) {
                        Combatant companion = GameWorld.findCompanion(GameWorld.player);
                        if (companion == null) {
                            if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                                this.manager.showDialog(null, "\u6ca1\u6709\u54ee\u5929\u72ac,\u65e0\u6cd5\u5347\u7ea7\u6b64\u6280\u80fd", new short[]{34}, new short[1]);
                            } else {
                                this.manager.showDialog(null, "\u6ca1\u6709\u54ee\u5929\u72ac,\u65e0\u6cd5\u5347\u7ea7\u6b64\u6280\u80fd", new String[]{GameData.getText(14)}, new short[1]);
                            }
                            return;
                        }
                        skill = (SkillData)companion.skills.elementAt(2);
                    } else if (selected == 2) {
                        skill = (SkillData)GameWorld.player.skills.elementAt(2);
                    }
                    short[] talentRow;
                    if ((talentRow = GameData.getRow(GameUtil.getShortAt(skill.shorts, 4) - 1 + 1, 50)) == null) {
                        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                            this.manager.showDialog(null, "\u5929\u8d4b\u7b49\u7ea7\u5df2\u6ee1", new short[]{34}, new short[1]);
                        } else {
                            this.manager.showDialog(null, "\u5929\u8d4b\u7b49\u7ea7\u5df2\u6ee1", new String[]{GameData.getText(14)}, new short[1]);
                        }
                        return;
                    }
                    if (talentRow[1] > 10) {
                        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                            this.manager.showDialog(null, "\u5929\u8d4b\u7b49\u7ea7\u5df2\u6ee1", new short[]{34}, new short[1]);
                        } else {
                            this.manager.showDialog(null, "\u5929\u8d4b\u7b49\u7ea7\u5df2\u6ee1", new String[]{GameData.getText(14)}, new short[1]);
                        }
                        return;
                    }
                    // The shown level is index 1 of the row minus one, so a row holding 4 shows 3.
                    // The material is item id selected plus 7, which is 7, 8 or 9, the items
                    // bought as shop types 2 to 4 in 1019; text ids selected plus 83 and plus 61
                    // are appended. Only the presence of the ItemData is checked here, not its
                    // count. With the item present, the confirm button runs 2018 plus selected and
                    // the dialog carries the skill.
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(TextPager.CODE_COLOR).append('\u0011');
                    stringBuffer.append("\u6bcf\u5347\u4e00\u7ea7").append(GameData.getText(82)).append(GameData.getText(selected + 83)).append("1%").append('\n');
                    stringBuffer.append("\u5f53\u524d\u7b49\u7ea7\u4e3a").append(talentRow[1] - 1).append('\n');
                    ItemData itemData = GameData.getPet(selected + 7);
                    stringBuffer.append("\u5b66\u4e60\u4e0b\u4e00\u7ea7\u6280\u80fd\u9700\u8981\u6d88\u8017" + GameData.getText(selected + 61)).append(TextPager.CODE_COLOR).append('\u0011').append(1).append("\u4e2a.");
                    if (itemData != null) {
                        stringBuffer.append("\u662f\u5426\u5347\u7ea7\u5929\u8d4b?");
                        if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                            this.manager.showDialog(null, stringBuffer.toString(), new short[]{35, 34}, new short[]{(short)(selected + 2018), 0}, skill);
                        } else {
                            this.manager.showDialog(stringBuffer.toString(), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{(short)(selected + 2018), 0}, skill);
                        }
                        return;
                    }
                    stringBuffer.append("\u4f60\u5f53\u524d\u5347\u7ea7\u6750\u6599\u4e0d\u8db3!");
                    if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                        this.manager.showDialog(null, stringBuffer.toString(), new short[]{34}, new short[1]);
                    } else {
                        this.manager.showDialog(null, stringBuffer.toString(), new String[]{GameData.getText(14)}, new short[1]);
                    }
                    return;
                }
                return;
            }
            // Command 2017 buys the skill level offered by 2015. setElementAt puts the new skill
            // in place of the first player skill whose field 3, read from getLevel's entry,
            // matches the new skill's, keeping the list order. The level reported afterwards comes
            // from field 1 of the new skill.
            if (command == 2017) {
                SkillData skill = (SkillData)((ChoiceMenu)widget).userData;
                short cost = SkillData.lookupShort(skill.getMax(), (byte)58);
                for (int i = 0; i < GameWorld.player.skills.size(); ++i) {
                    SkillData existing = (SkillData)GameWorld.player.skills.elementAt(i);
                    if (SkillData.lookupShort(existing.getLevel(), (byte)3) != SkillData.lookupShort(skill.getLevel(), (byte)3)) continue;
                    GameWorld.player.skills.setElementAt(skill, i);
                    break;
                }
                // The cost from field 58 is taken here, after confirmation, not when 2015 shows
                // the offer.
                GameUtil.gold -= cost;
                if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                    this.manager.showDialog(null, "\u5347\u7ea7\u6210\u529f,\u5f53\u524d\u7b49\u7ea7\u4e3a" + SkillData.lookupShort(skill.getMax(), (byte)1), new short[]{34}, new short[1]);
                } else {
                    this.manager.showDialog(null, "\u5347\u7ea7\u6210\u529f,\u5f53\u524d\u7b49\u7ea7\u4e3a" + SkillData.lookupShort(skill.getMax(), (byte)1), new String[]{GameData.getText(14)}, new short[1]);
                }
                return;
            }
            // Commands 2018, 2019 and 2020 raise the talent of the skill carried by the dialog;
            // 2021 starts a new game. Every other number in this range does nothing.
            if (command != 2018 && command != 2019 && command != 2020) {
                if (command == 2021) {
                    // The static event queue is replaced with an empty Vector after the GameWorld
                    // is constructed and before pending event 1 is set; setScene runs last.
                    GameWorld gameWorld = new GameWorld();
                    GameWorld.eventQueue = new Vector();
                    GameWorld.setPendingEvent(1);
                    Game.getInstance().setScene(gameWorld);
                }
            } else {
                // Talent purchase: shorts[4] goes up by one, the message reads table 50's row at
                // the old value, and one material item is removed. The material id is the command
                // minus 2011: 2018 removes 7, 2019 removes 8 and 2020 removes 9, the items 2016
                // required. A row whose index 1 holds 4 was shown as level 3 in 2016 and is now
                // reported as 4. The score then rises by GameData.talentScore.
                SkillData skill = (SkillData)((ChoiceMenu)widget).userData;
                short talentLevel = GameUtil.getShortAt(skill.shorts, 4);
                GameUtil.setShortAt(skill.shorts, 4, (short)(talentLevel + 1));
                short[] talentRow = GameData.getRow(talentLevel, 50);
                GameData.removePet(command + 7 - 2018);
                if (GameUtil.screenProfile == 1 || GameUtil.screenProfile == 3 || GameUtil.screenProfile == 10 || GameUtil.screenProfile == 0 || GameUtil.screenProfile == 11 || GameUtil.screenProfile == 12) {
                    this.manager.showDialog(null, "\u5347\u7ea7\u6210\u529f,\u5f53\u524d\u7b49\u7ea7\u4e3a" + talentRow[1], new short[]{34}, new short[1]);
                } else {
                    this.manager.showDialog(null, "\u5347\u7ea7\u6210\u529f,\u5f53\u524d\u7b49\u7ea7\u4e3a" + talentRow[1], new String[]{GameData.getText(14)}, new short[1]);
                }
                GameData.addScore(GameData.talentScore);
            }
        }
    }

    /**
     * Entry point for every command. The superclass runs first for all numbers. Handlers call this
     * method again to chain steps, such as 1012 calling 1019, so those inner calls also pass
     * through the superclass and the log line. Anything below 1000, including the 0 put on the
     * second button of most dialogs, reaches only the superclass.
     */
    public final void runCommand(int command, Widget widget) {
        System.out.println("\u6e38\u620f\u6267\u884c\u6307\u4ee4=" + command);
        super.runCommand(command, widget);
        // For -1 the pop happens after the superclass has run, and neither range below matches, so
        // nothing else follows.
        if (command == -1) {
            this.manager.popActive();
        }
        // The 2000 test comes first and returns, so a command such as 2015 never reaches
        // handleTaskEvent even though it is also at least 1000.
        if (command >= 2000) {
            this.handleUiEvent(command, widget);
            return;
        }
        if (command >= 1000) {
            this.handleTaskEvent(command, widget);
        }
    }

    /**
     * Offers a task that has no open record. The top widget is popped first. Stat 13 of the task
     * is a talk id: when nonzero, the TalkDialog for talk id minus one is queued on the current
     * GameWorld and its tag set to a one-element array holding the task id. When 0, a TaskPanel
     * for the task is pushed; 1004 is the command that accepts a TaskPanel and reads its taskId.
     */
    private void acceptTask(short taskId) {
        this.manager.popActive();
        short talkId = Player2.getStat(taskId, (byte)13);
        if (talkId != 0) {
            TalkDialog talkDialog = new TalkDialog(talkId - 1);
            ((GameWorld)Game.getInstance().currentScene).dialogs.addElement(talkDialog);
            talkDialog.tag = new short[]{taskId};
            return;
        }
        TaskPanel taskPanel = new TaskPanel(taskId);
        taskPanel.layout();
        this.manager.pushActive(taskPanel);
    }

    /**
     * Reports whether GameData.tasks holds a record whose values[0] is the task id linked to a map
     * entry. Mode 0 maps indexes 0 to 5 to ids 3, 11, 26, 35, 12 and 55; any other mode maps 0 to
     * 2 to ids 45, 35 and 46. An index outside those ranges returns false. attributes[3] is not
     * read, so a finished task still counts. 1005 sets a pending event when this returns true.
     */
    private static boolean checkTaskState(byte mode, short index) {
        if (mode == 0) {
            if (index == 0) {
                for (int i = 0; i < GameData.tasks.size(); ++i) {
                    Player2 event = (Player2)GameData.tasks.elementAt(i);
                    if (GameUtil.getShortAt(event.values, 0) != 3) continue;
                    return true;
                }
                return false;
            }
            if (index == 1) {
                for (int i = 0; i < GameData.tasks.size(); ++i) {
                    Player2 event = (Player2)GameData.tasks.elementAt(i);
                    if (GameUtil.getShortAt(event.values, 0) != 11) continue;
                    return true;
                }
                return false;
            }
            if (index == 2) {
                for (int i = 0; i < GameData.tasks.size(); ++i) {
                    Player2 event = (Player2)GameData.tasks.elementAt(i);
                    if (GameUtil.getShortAt(event.values, 0) != 26) continue;
                    return true;
                }
                return false;
            }
            if (index == 3) {
                for (int i = 0; i < GameData.tasks.size(); ++i) {
                    Player2 event = (Player2)GameData.tasks.elementAt(i);
                    // Task 35 under mode 0 is the only test that also needs event state 1; under
                    // the other mode, index 1 checks 35 without looking at the state.
                    if (GameUtil.getShortAt(event.values, 0) != 35 || event.getState() != 1) continue;
                    return true;
                }
                return false;
            }
            if (index == 4) {
                for (int i = 0; i < GameData.tasks.size(); ++i) {
                    Player2 event = (Player2)GameData.tasks.elementAt(i);
                    if (GameUtil.getShortAt(event.values, 0) != 12) continue;
                    return true;
                }
                return false;
            }
            if (index == 5) {
                for (int i = 0; i < GameData.tasks.size(); ++i) {
                    Player2 event = (Player2)GameData.tasks.elementAt(i);
                    if (GameUtil.getShortAt(event.values, 0) != 55) continue;
                    return true;
                }
                return false;
            }
            return false;
        }
        // Any nonzero mode lands here, not only 1, and an empty GameData.tasks makes every branch
        // return false.
        if (index == 0) {
            for (int i = 0; i < GameData.tasks.size(); ++i) {
                Player2 event = (Player2)GameData.tasks.elementAt(i);
                if (GameUtil.getShortAt(event.values, 0) != 45) continue;
                return true;
            }
            return false;
        }
        if (index == 1) {
            for (int i = 0; i < GameData.tasks.size(); ++i) {
                Player2 event = (Player2)GameData.tasks.elementAt(i);
                if (GameUtil.getShortAt(event.values, 0) != 35) continue;
                return true;
            }
            return false;
        }
        if (index == 2) {
            for (int i = 0; i < GameData.tasks.size(); ++i) {
                Player2 event = (Player2)GameData.tasks.elementAt(i);
                System.out.println("Task Id = " + GameUtil.getShortAt(event.values, 0));
                if (GameUtil.getShortAt(event.values, 0) != 46) continue;
                return true;
            }
            return false;
        }
        return false;
    }
}

package com.lanmera.game;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.ActionBar;
import unnamed.ActorBase;
import unnamed.AnimSprite;
import unnamed.ButtonBar;
import unnamed.Combatant;
import unnamed.FloatingText;
import unnamed.FrameAnimation;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.ImageDrawer;
import unnamed.IntroScene;
import unnamed.ItemData;
import unnamed.KeyMap;
import unnamed.LevelData;
import unnamed.MapData;
import unnamed.MapEvent;
import unnamed.MapStorage;
import unnamed.Painter;
import unnamed.Player2;
import unnamed.ProgressScreen;
import unnamed.ScreenManager;
import unnamed.SkillData;
import unnamed.TalkDialog;
import unnamed.TaskMapPanel;
import unnamed.TaskPanel;
import unnamed.TextPager;
import unnamed.TileMap;

/**
 * The in-game screen: owns the map, the hero and the world state, and drives them each frame.
 */
public class GameWorld extends BaseScreen {

    public static Combatant player = null;
    public static Combatant controlled = null;
    public static TileMap level = new TileMap();
    public static TileMap currentMap = null;
    /**
     * Map id (Integer) to {int[]{mapId}, that map's combatants without the hero and the
     * companion}. A later visit puts those combatants back instead of the map's own.
     */
    public static final Hashtable storedMaps = new Hashtable();
    /**
     * Each entry has the form {1, 3, id, -1}. update runs at most one a frame, oldest first.
     */
    public static Vector eventQueue = new Vector();
    /**
     * The layout is {map id, entry, x, y, flag}. x and y of -1 keep where enterMap put the hero,
     * and a flag of -1 leaves avatar flag byte 7 as it is. While this is non-null the world stands
     * still until the change has run.
     */
    public static short[] pendingEvent = null;
    /**
     * FloatingTexts drawn over the map. null means none, and draw drops each one once its finished
     * is 1.
     */
    public static Vector effects = null;
    public static TalkDialog storyEvent = null;
    public static Combatant loadingFigure = null;
    /**
     * saveSlot is where saveGame writes. initialize and loadGame copy selectedSlot into it.
     */
    public static byte saveSlot = 0;
    public static byte selectedSlot = 0;

    public Vector dialogs = new Vector();
    public Vector effectSprites = new Vector();
    public ButtonBar buttonBar = new ButtonBar();
    public boolean cutscenePlaying = false;

    // The hero's template: d.dat table 7 row 0, placed through copy.dat row 4 (table 16 is the
    // attack lunges by animation id, Combatant.triggerAttackEffect).
    private static final int HERO_TABLE = 7;
    private static final int HERO_CODES = 4;

    // The loading screen of the map change in progress.
    private ProgressScreen loader = null;

    // Held by each frame's update and by save and load, which run on the key thread.
    private static final Object WORLD_LOCK = new Object();

    /**
     * Statics are left as they are: resetWorld clears them for a new game, and command 2021 builds
     * a world on purpose without it.
     */
    public GameWorld() {
        activate(false);
        // Soft key labels 3 and 4; the left key opens the in-game menu (2012: MenuList(0) over
        // c.dat configTable[2..4]), the right does nothing.
        leftSoftKey = 3;
        rightSoftKey = 4;
        leftCommand = 2012;
        rightCommand = 0;
        // The intro and the menu hide the touch pad; the game shows it.
        Game.setOverlayVisible(true);
    }

    public static void resetWorld() {
        player = null;
        controlled = null;
        currentMap = null;
        pendingEvent = null;
        effects = null;
        storyEvent = null;
        eventQueue = new Vector();
        storedMaps.clear();
        // -1 makes enterMap of any other id drop the old map image.
        level.mapId = -1;
        // level itself is kept and reused, so its sprite lists are emptied instead.
        level.sprites.removeAllElements();
        level.activeSprites.removeAllElements();
        GameData.tasks = new Vector();
        GameData.slots = null;
        GameData.updatePetSlots();
        GameData.defaultTable = new short[2][0];
        // the gold balance
        GameUtil.gold = 0;
    }

    /**
     * The change starts on a later frame, when update hands it to ActionThread. Entry -1 puts the
     * hero on the start cell, and the 0 is written to avatar flag byte 7.
     */
    public static void setPendingEvent(int mapId) {
        pendingEvent = new short[]{(short) mapId, -1, -1, -1, 0};
    }

    /**
     * Type 2, fire by the controlled combatant: opens the widget of the NPC in reach (the world
     * map at the signposts 12 and 23, else the talk and tasks bar) and reports the press used.
     * Types 0 (a monster of type id value died) and 3 (quest item value dropped) count down the
     * tasks in progress that ask for it.
     */
    public static boolean onGameEvent(byte type, int value) {
        // This returns true only when a widget opened. Every other path, types 0 and 3 included,
        // returns false.
        if (type == 2) {
            Combatant npc = findTalkTarget(controlled);
            if (npc == null) {
                return false;
            }
            if (npc.getId() == 12 || npc.getId() == 23) {
                // Signpost 12 opens the panel in mode 0, and 23 opens it in mode 1.
                TaskMapPanel panel = new TaskMapPanel((byte) (npc.getId() == 12 ? 0 : 1));
                // draw reads what loadLayout sets.
                panel.loadLayout();
                Game.getInstance().currentScene.input.pushActive(panel);
            } else {
                ActionBar bar = new ActionBar();
                bar.source = npc;
                bar.label = new TextPager();
                // Button 0 talks (sprite 76, command 1001), button 1 lists the tasks (77, 1002).
                bar.actions = new short[]{0, 76, 1001, 77, 1002};
                bar.update();
                Game.getInstance().currentScene.input.pushActive(bar);
            }
            return true;
        }
        for (int i = 0; i < GameData.tasks.size(); i++) {
            Player2 task = (Player2) GameData.tasks.elementAt(i);
            // Only tasks in progress (state 0) count. A kill must be of the task's monster
            // (values[1]), and a drop needs a task of mode 3.
            if (task.getState() != 0 || (type == 0 ? task.values[1] != value : task.getMode() != 3)) {
                continue;
            }
            int left;
            int need;
            boolean done;
            // A negative values[3] means the task asks for a list of items rather than one.
            if (type == 3 && task.values[3] < 0) {
                // Several items (table 56, in secondaryData: item, count left, count needed as a
                // byte): the dropped one counts down; done when none is needed any more.
                left = 0;
                need = 0;
                done = true;
                for (int n = 0; n < task.secondaryData.shorts.length; n++) {
                    if (task.secondaryData.shorts[n] == value) {
                        // Counts can go below 0 on extra drops; the message clamps them.
                        left = --task.secondaryData.ints[n];
                        need = task.secondaryData.bytes[n];
                    }
                    // Every entry of the list is checked, not only the dropped one, so done needs
                    // all counts at 0 or below.
                    done &= task.secondaryData.ints[n] <= 0;
                }
                // need stays 0 when the dropped item is not on the list, and then the task is left
                // alone.
                if (need == 0) {
                    continue;
                }
            } else if ((type == 0 || task.values[3] == value) && task.values[2] > 0) {
                // For a single item or a kill, values[2] counts down only while above 0, so a met
                // count stays put.
                left = --task.values[2];
                need = task.values[4];
                done = left <= 0;
            } else {
                continue;
            }
            // The message shows the amount gathered out of the amount needed: need 5 and left 2
            // give 3/5, and left -1 gives 5/5.
            String message = "\u4efb\u52a1 " + Player2.getPrimaryName(task) + " " + (need - Math.max(left, 0)) + "/" + need;
            if (done) {
                // This is set before refreshTaskStates, so the NPC marks are recomputed with the
                // task finished.
                task.attributes[3] = 4;
                message += " [\u4efb\u52a1\u53ef\u4ea4]";
                refreshTaskStates();
            }
            BaseScreen.showMessage(message);
        }
        return false;
    }

    // The last monster the hero hit: its HP bar shows (byte 14, drawn by Combatant.draw).
    private static Combatant target = null;

    /**
     * Only one monster shows its bar, so the previous target's bar is switched off first. t must
     * not be null; detach is what clears the target.
     */
    public static void markTarget(Combatant t) {
        if (target != t && target != null) {
            GameUtil.setByteAt(target.byteSlots, Combatant.BYTE_SHOW_HP_BAR, (byte) 0);
        }
        target = t;
        GameUtil.setByteAt(t.byteSlots, Combatant.BYTE_SHOW_HP_BAR, (byte) 1);
    }

    /**
     * A script command: {0, plot} queues the events of d.dat table 42 row plot; {1, 3, id, -1}
     * shows the event of table 34 row id (MapEvent) over the map.
     */
    public static void executeScriptCommand(short[] cmd) {
        if (cmd[0] == 0) {
            short[] plot = GameData.getDataTable(42)[cmd[1]];
            // Each event is queued rather than run, so the plot's events show one after another.
            for (int i = 0; i < plot.length; i++) {
                runPlot(plot[i]);
            }
        } else if (cmd[0] == 1 && cmd[1] == 3) {
            ScreenManager input = Game.getInstance().currentScene.input;
            // While this overlay is up, hasMapEvent holds the queue back.
            input.pushOverlay(new MapEvent(cmd[2], input));
        }
    }

    public static void runPlot(short id) {
        queueEvent(id);
    }

    /** Queues the event of table 34 row id; update runs it once no talk or event is showing. */
    public static void queueEvent(short id) {
        // This is the same form executeScriptCommand takes for a map event.
        eventQueue.addElement(new short[]{1, 3, id, -1});
    }

    // An attack code 10000 + id: the event id, as a plot runs it.
    public static void runEvent(Object a, short id, Combatant src, Object b) {
        queueEvent(id);
    }

    // A monster's death, after its loot: it hides its HP bar and comes back calm.
    public static void handleDeath(Combatant c) {
        GameUtil.setByteAt(c.byteSlots, Combatant.BYTE_SHOW_HP_BAR, (byte) 0);
        c.updateThreat(null, 0, 2);
    }

    public static void triggerMonsterEvents() {
    }

    // A combatant at 0 HP: it is no one's target any more.
    public static void detach(Combatant c) {
        if (target == c) {
            target = null;
        }
        for (int i = 0; i < level.sprites.size(); i++) {
            Combatant o = (Combatant) level.sprites.elementAt(i);
            // Anyone chasing c lets it go, so no combatant keeps a dead one as its target.
            if (o.threatTarget == c) {
                o.clearTarget();
            }
        }
    }

    // A critical hit by the hero: its stop, shake and flash are done by the caller.
    public static void onCriticalHit() {
    }

    public static Combatant findById(int id) {
        for (int i = 0; i < level.sprites.size(); i++) {
            Combatant c = (Combatant) level.sprites.elementAt(i);
            // This returns the first match in sprite order, or null when no sprite has the id.
            if (c.getId() == id) {
                return c;
            }
        }
        return null;
    }

    public static Combatant findCombatant(int id) {
        return findById(id);
    }

    public static boolean isRemoved(Combatant c) {
        // Removed means off the map, inactive, or in any death state other than 0.
        return !level.sprites.contains(c) || !GameUtil.isFlagSet(c.byteSlots, Combatant.BYTE_ACTIVE)
                || GameUtil.getByteAt(c.byteSlots, Combatant.BYTE_DEATH_STATE) != 0;
    }

    /**
     * An effect animation at (x, y) on the map: played once when frames is -1, else looped for
     * frames updates (counted in values[1]).
     */
    public static void spawnEffect(short anim, short frames, short param, int x, int y) {
        // This assumes the current scene is a GameWorld; any other scene throws
        // ClassCastException.
        GameWorld world = (GameWorld) Game.getInstance().currentScene;
        ActorBase actor;
        // Column 0 of the effect's row in table 31 picks the kind of sprite: -1 takes AnimSprite,
        // anything else takes FrameAnimation.
        if (GameData.getRow(anim, 31)[0] == -1) {
            actor = new AnimSprite((LevelData) GameData.loadAnimation(anim));
        } else {
            actor = new FrameAnimation((MapData) GameData.loadAnimation(anim));
        }
        actor.handleEvent(world, (short) (frames == -1 ? 1 : -1));
        actor.setPosition(x, y);
        // update counts only positive values down. frames 3 goes after the third update, while -1
        // or 0 is never removed there and is left to onEvent.
        actor.values[1] = frames;
        world.effectSprites.addElement(actor);
    }

    public static Combatant getFollower(Combatant c) {
        return null;
    }

    /**
     * At each level-up (its only caller) the owner's companion gets the owner's new level and its
     * skills again. Nothing in the code builds a companion, so this hands over the one there is.
     */
    public static Combatant spawnCombatant(Combatant c) {
        return findCompanion(c);
    }

    // The companion (the dog the talent menu asks for) is the combatant on the map that c owns.
    public static Combatant findCompanion(Combatant c) {
        // This returns the first sprite c owns. The owner != null test means a null c finds
        // nothing.
        for (int i = 0; i < level.sprites.size(); i++) {
            Combatant x = (Combatant) level.sprites.elementAt(i);
            if (x.owner != null && x.owner == c) {
                return x;
            }
        }
        return null;
    }

    /**
     * The first active NPC whose box overlaps c's feet (the strip the "press 5" hint tests), or
     * null.
     */
    public static Combatant findTalkTarget(Combatant c) {
        if (c == null) {
            return null;
        }
        for (int i = 0; i < level.sprites.size(); i++) {
            Combatant n = (Combatant) level.sprites.elementAt(i);
            // Kind 2 is an NPC. The strip is the bottom 9 pixels of c: c at y 100 and 40 high
            // tests y 131 to 139.
            if (GameUtil.getByteAt(n.byteSlots, Combatant.BYTE_KIND) == 2 && GameUtil.isFlagSet(n.byteSlots, Combatant.BYTE_ACTIVE)
                    && GameUtil.rectsOverlap(c.getX(), c.getY() + c.getHeight() - 9, c.getWidth(), 9, n.getX(), n.getY(), n.getWidth(), n.getHeight())) {
                return n;
            }
        }
        return null;
    }

    /** The task rows (d.dat table 3) the NPC gives (column 16) or takes back (column 17). */
    public static Vector collectTasks(Combatant npc) {
        Vector tasks = new Vector();
        short[][] table = GameData.getDataTable(3);
        for (int i = 0; i < table.length; i++) {
            // A row the NPC both gives and takes back is added only once.
            if (table[i][16] == npc.getId() || table[i][17] == npc.getId()) {
                tasks.addElement(table[i]);
            }
        }
        return tasks;
    }

    /**
     * The marks over the NPCs of the map: 59 a task to accept (its prerequisite done), 58 a task
     * to hand in, 60 a task in progress.
     */
    public static void refreshTaskStates() {
        short[][] table = GameData.getDataTable(3);
        for (int i = 0; i < level.sprites.size(); i++) {
            Combatant n = (Combatant) level.sprites.elementAt(i);
            if (GameUtil.getByteAt(n.byteSlots, Combatant.BYTE_KIND) != 2) {
                continue;
            }
            // All three marks are cleared first. The rows below only ever set them, so any one
            // matching row turns a mark on.
            GameUtil.setByteAt(n.byteSlots, Combatant.BYTE_MARK_STATE, (byte) 0);
            GameUtil.setByteAt(n.byteSlots, Combatant.BYTE_MARK_PRIMARY, (byte) 0);
            GameUtil.setByteAt(n.byteSlots, Combatant.BYTE_MARK_SECONDARY, (byte) 0);
            for (int r = 0; r < table.length; r++) {
                // Column 0 is the task id. findTask returns null until the task has been taken.
                Player2 task = findTask(table[r][0]);
                if (task == null) {
                    Player2 before = findTask(table[r][18]);
                    // Column 18 is the prerequisite task. 0 means none; otherwise the prerequisite
                    // must have been taken and be in state 1.
                    if (table[r][16] == n.getId() && (table[r][18] == 0 || before != null && before.getState() == 1)) {
                        GameUtil.setByteAt(n.byteSlots, Combatant.BYTE_MARK_PRIMARY, (byte) 1);
                    }
                } else if (table[r][17] == n.getId() && task.getState() == 4) {
                    GameUtil.setByteAt(n.byteSlots, Combatant.BYTE_MARK_STATE, (byte) 1);
                } else if (table[r][17] == n.getId() && task.getState() == 0) {
                    GameUtil.setByteAt(n.byteSlots, Combatant.BYTE_MARK_SECONDARY, (byte) 1);
                }
            }
        }
    }

    /**
     * A linear search over the taken tasks, giving null when id is not among them.
     */
    static Player2 findTask(int id) {
        for (int i = 0; i < GameData.tasks.size(); i++) {
            Player2 task = (Player2) GameData.tasks.elementAt(i);
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * Continue from the main menu (MenuScreen, before the screen is shown): the chosen slot. A
     * record that does not load leaves no map, so a new game starts instead.
     */
    public void initialize() {
        MapStorage.loadMap(this, selectedSlot);
        // This is set even when loading fails, so the new game saves into the chosen slot.
        saveSlot = selectedSlot;
        if (currentMap == null) {
            resetWorld();
            // This is map 1. With currentMap null, runPendingEvent treats it as a new game.
            setPendingEvent(1);
        }
    }

    /**
     * Load in game (the menu or the death menu), on the key thread: the world lock keeps update
     * out, Game.loading keeps draw and keys out while loadMap rebuilds the world.
     */
    public void loadGame() {
        synchronized (WORLD_LOCK) {
            Game.loading = true;
            try {
                // The old world's talks and effects go, so none of them run on the loaded world.
                dialogs.removeAllElements();
                effectSprites.removeAllElements();
                cutscenePlaying = false;
                MapStorage.loadMap(this, selectedSlot);
                saveSlot = selectedSlot;
            } finally {
                // Cleared even if loadMap throws, since otherwise draw and keys would stay shut
                // out.
                Game.loading = false;
            }
        }
    }

    // saveMap counts the living combatants, then writes them: update must not kill one between.
    public void saveGame() {
        synchronized (WORLD_LOCK) {
            MapStorage.saveMap(saveSlot);
        }
    }

    public void saveState() {
        saveGame();
    }

    /**
     * The map change started by update, on ActionThread: the loading screen, the left map kept in
     * storedMaps, the new map's packs (d.dat table 29), then enterMap.
     */
    public void runPendingEvent() {
        // Cleared first: ActionThread swallows exceptions, and a pending event left set would
        // start the change again every frame.
        short[] p = pendingEvent;
        pendingEvent = null;
        if (p == null) {
            return;
        }
        // While this is set, update only animates loadingFigure and draw shows the loader.
        Game.loading = true;
        // The figure is built on the first change and reused by every later one.
        if (loadingFigure == null) {
            loadingFigure = heroTemplate();
            loadingFigure.createAvatar();
            loadingFigure.setAction((byte) 1);
        }
        ProgressScreen screen = new ProgressScreen((short) 0, null);
        screen.layout();
        loader = screen;
        // This must be read before enterMap, which sets currentMap.
        boolean newGame = currentMap == null && MyMIDlet.variantA;
        if (currentMap != null) {
            Vector kept = new Vector();
            Combatant companion = findCompanion(player);
            for (int i = 0; i < currentMap.sprites.size(); i++) {
                Object c = currentMap.sprites.elementAt(i);
                // The hero and the companion travel with the player; enterMap adds them to the
                // next map.
                if (c != player && c != companion) {
                    kept.addElement(c);
                }
            }
            // A later visit replaces the stored state of the same map.
            storedMaps.put(new Integer(currentMap.mapId), new Object[]{new int[]{currentMap.mapId}, kept});
        }
        GameData.unloadTemporaryResources();
        short[] packs = GameData.findMapPacks(p[0]);
        if (packs != null) {
            for (int i = 1; i < packs.length; i++) {
                GameData.preloadResources(packs[i], true);
            }
        }
        Object[] stored = (Object[]) storedMaps.get(new Integer(p[0]));
        // A stored map comes back with the combatants it was left with; otherwise the map loads
        // its own.
        enterMap(p[0], p[1], stored == null ? null : (Vector) stored[1], false);
        // These are applied after enterMap, so they override the position the entry set.
        if (p[2] != -1) {
            player.setX(p[2]);
        }
        if (p[3] != -1) {
            player.setY(p[3]);
        }
        if (p[4] != -1) {
            GameUtil.setByteAt(player.avatar.flags, 7, (byte) p[4]);
        }
        if (newGame) {
            startPrologue();
        }
        // The loader closes and the world resumes only after the hero is placed.
        screen.closing = true;
        Game.loading = false;
        System.gc();
    }

    /**
     * The prologue of a new game: IntroScene shows its pages, then its message, then MessageScene
     * (text 47), which ends the cutscene; * skips to MessageScene.
     */
    private void startPrologue() {
        // This stops update and hides the button bar and touch pad until MessageScene ends the
        // cutscene.
        cutscenePlaying = true;
        IntroScene scene = new IntroScene(GameData.getText(302));
        scene.pages = new String[]{GameData.getText(300), GameData.getText(301)};
        scene.showPage();
        scene.spawnParticles();
        input.pushActive(scene);
    }

    /**
     * Loads the map (or, with cbs, its tiles and the given combatants), puts the hero in it, and
     * points the camera at the leader. entry -1 puts the hero on the map's start cell, -2 keeps
     * the coordinates it has.
     */
    public void enterMap(int mapId, int entry, Vector combatants, boolean fromSave) {
        if (level.mapId != mapId) {
            // buildBackground reuses the map image, which has the size of the map it was made for.
            level.mapImage = null;
        }
        if (combatants == null) {
            level.switchMap(mapId);
        } else {
            level.mapId = mapId;
            // The lists are emptied first, so the map holds only the stored combatants, then the
            // hero.
            level.sprites.removeAllElements();
            level.activeSprites.removeAllElements();
            level.loadMap(mapId, false);
            for (int i = 0; i < combatants.size(); i++) {
                level.sprites.addElement(combatants.elementAt(i));
            }
        }
        // The hero is built once, and the same hero carries over every map change until
        // resetWorld.
        if (player == null) {
            // Built as TileMap.loadObjects builds NPCs and monsters, its stats from its level table.
            player = heroTemplate();
            player.createAvatar();
            GameData.loadLevelStats(player);
        }
        // The hero may already be in the stored or loaded list, so it is never added twice.
        if (!level.sprites.contains(player)) {
            level.sprites.addElement(player);
        }
        Combatant companion = findCompanion(player);
        if (companion != null && !level.sprites.contains(companion)) {
            level.sprites.addElement(companion);
        }
        // A controlled combatant that is already set is kept.
        if (controlled == null) {
            controlled = player;
        }
        Combatant leader = player;
        // After a load, the camera follows the sprite with id TileMap.focusId if there is one,
        // else the hero.
        if (fromSave) {
            for (int i = 0; i < level.sprites.size(); i++) {
                Combatant c = (Combatant) level.sprites.elementAt(i);
                if (c.getId() == TileMap.focusId) {
                    leader = c;
                    break;
                }
            }
        }
        level.setPlayer(leader);
        // With 16-pixel tiles, startX 32 and a 20-wide hero, x = 32 + 8 - 10 = 30. With startY 48
        // and a 30-high hero, y = 48 + 16 - 30 = 34.
        if (entry == -1) {
            // Standing on the start cell: centred on it, feet on its bottom edge.
            player.setX(level.startX + TileMap.tileWidth / 2 - player.getWidth() / 2);
            player.setY(level.startY + TileMap.tileHeight - player.getHeight());
        }
        currentMap = level;
        TileMap.setOffset(0, 0, false);
        GameData.updatePetSlots();
        // The new map's NPCs get their marks.
        refreshTaskStates();
    }

    private static Combatant heroTemplate() {
        return GameData.applyItemStats(new Combatant(), GameData.getRow(0, HERO_TABLE), HERO_CODES);
    }

    public void onFrame() {
        // This is the same lock as save and load, so a frame never runs while either of them
        // rewrites the world.
        synchronized (WORLD_LOCK) {
            update();
        }
    }

    /**
     * Runs once a frame from onFrame (Game never calls update): starts a pending map change, then
     * moves the world on.
     */
    public void update() {
        if (Game.loading) {
            // While loading, only the loading figure moves.
            if (loadingFigure != null) {
                loadingFigure.update();
            }
            return;
        }
        // pendingEvent is also set directly (the revive command), so it is polled here.
        if (pendingEvent != null) {
            // The change is handed to ActionThread only when it is idle, so one change is not
            // started twice; the world waits meanwhile.
            if (!ActionThread.isBusy()) {
                Game.actionThread.setGotoMap((byte) 3);
            }
            return;
        }
        // While a menu, panel, dialog or the NPC bar is open (input not idle), the world stands still.
        if (currentMap == null || cutscenePlaying || !input.isIdle()) {
            return;
        }
        // A copy: kills add drops, and a pickup on the key thread removes one.
        Object[] all;
        // This is Vector's own lock, so the copy is not torn by another thread adding or removing
        // at the same time.
        synchronized (level.sprites) {
            all = new Object[level.sprites.size()];
            level.sprites.copyInto(all);
        }
        for (int i = 0; i < all.length; i++) {
            Combatant c = (Combatant) all[i];
            // A dead body is not moved on: every end of its death animation would run die() (loot,
            // gold) again. A dead monster counts down to its respawn instead.
            if (GameUtil.getByteAt(c.byteSlots, Combatant.BYTE_DEATH_STATE) == 2) {
                short t = GameUtil.getShortAt(c.shortSlots, Combatant.SHORT_RESPAWN_TIMER);
                // Only monsters respawn. A timer of 3 counts down over three frames, and the
                // monster revives on the fourth; other dead combatants just stay.
                if (c.getKind() == 3 && t > 0) {
                    GameUtil.setShortAt(c.shortSlots, Combatant.SHORT_RESPAWN_TIMER, (short) (t - 1));
                } else if (c.getKind() == 3) {
                    c.revive();
                }
                continue;
            }
            c.update();
            c.updateThreat(null, 0, 0);
            if (c.getKind() == 3) {
                moveMonster(c);
            }
        }
        player.autoAttack();
        // Cooldowns count down a frame at a time: the hero's skills, then the items (ids[0]).
        for (int i = 0; player.skills != null && i < player.skills.size(); i++) {
            SkillData s = (SkillData) player.skills.elementAt(i);
            // ints[0] is the number of frames left, set by castSkill.
            if (s.ints[0] > 0) {
                s.ints[0]--;
            }
        }
        for (int i = 0; GameData.slots != null && GameData.slots[0] != null && i < GameData.slots[0].size(); i++) {
            ItemData item = (ItemData) GameData.slots[0].elementAt(i);
            if (item.ids[0] > 0) {
                item.ids[0]--;
            }
        }
        // Effects placed with a lifetime (spawnEffect, values[1]) go when it runs out.
        for (int i = effectSprites.size() - 1; i >= 0; i--) {
            ActorBase a = (ActorBase) effectSprites.elementAt(i);
            if (a.values[1] > 0 && --a.values[1] == 0) {
                effectSprites.removeElementAt(i);
            }
        }
        // One command runs a frame, and only while no talk or map event is showing, so a plot's
        // events appear one at a time.
        if (!eventQueue.isEmpty() && dialogs.isEmpty() && !hasMapEvent()) {
            short[] cmd = (short[]) eventQueue.elementAt(0);
            eventQueue.removeElementAt(0);
            executeScriptCommand(cmd);
        }
    }

    /**
     * A monster's AI: calm until the hero comes into its alert range or hits it; then it faces
     * the hero and attacks it in reach (the box of its hit rows), else walks to it, cell by cell
     * along a path (PathFinder.findPath scans the whole map, so it is looked up every 12 frames).
     */
    private static void moveMonster(Combatant m) {
        if (m.avatar == null || !m.isAlive()) {
            return;
        }
        // The monster stays calm when the hero is dead, or when nothing provoked it and the hero
        // is out of its alert range; a walking monster stops.
        if (!player.isAlive() || m.threatTarget == null && !m.isInAlertRange(player)) {
            if (m.avatar.getAction() == 1) {
                m.setAction((byte) 0);
            }
            return;
        }
        int r = GameUtil.getShortAt(m.shortSlots, Combatant.SHORT_ATTACK_RANGE);
        // Actions 2 to 5 keep the facing they started with.
        if (m.avatar.getAction() < 2 || m.avatar.getAction() > 5) {
            m.avatar.setDirection((byte) (player.getCenterX() < m.getCenterX() ? 1 : 0));
        }
        if (m.inRange(player, 0, -r, r, 2 * r)) {
            m.tryAction(18);
            return;
        }
        if (Game.tick % 24 == 0 || m.walkPath == null) {
            m.findPath(level, player.getCenterX(), player.getFootY());
        }
        // The path runs from the hero's cell back to the monster's: the cells reached are dropped.
        Vector path = m.walkPath;
        int col = m.getCenterX() / TileMap.tileWidth;
        int row = m.getFootY() / TileMap.tileHeight;
        // Cells already reached come off the end, so the last element is the next cell to walk to.
        while (!path.isEmpty() && ((byte[]) path.lastElement())[0] == col && ((byte[]) path.lastElement())[1] == row) {
            path.removeElementAt(path.size() - 1);
        }
        int dx = player.getCenterX() - m.getCenterX();
        int dy = player.getFootY() - m.getFootY();
        // With no path left, the monster heads straight for the hero.
        if (!path.isEmpty()) {
            byte[] next = (byte[]) path.lastElement();
            dx = next[0] * TileMap.tileWidth + TileMap.tileWidth / 2 - m.getCenterX();
            dy = next[1] * TileMap.tileHeight + TileMap.tileHeight / 2 - m.getFootY();
        }
        // An axis moves only when it is at least one step away, so within a step it counts as
        // reached: with step 3, dx 2 gives no move left or right.
        if (Math.abs(dx) >= m.getSpeedStep()) {
            m.tryAction(dx < 0 ? 12 : 15);
        }
        if (Math.abs(dy) >= m.getSpeedStep()) {
            m.tryAction(dy < 0 ? 13 : 17);
        }
    }

    private boolean hasMapEvent() {
        for (int i = 0; i < input.overlays.size(); i++) {
            if (input.overlays.elementAt(i) instanceof MapEvent) {
                return true;
            }
        }
        return false;
    }

    public void draw(Painter p) {
        // The loader rebuilds the map meanwhile, so the map is never drawn while it loads.
        if (Game.loading || currentMap == null) {
            if (loader != null) {
                loader.draw(p);
            } else {
                ImageDrawer.fillRectWithColor(p, 0, 0, Game.screenWidth, Game.screenHeight, 0);
            }
            return;
        }
        level.render(p);
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                FloatingText t = (FloatingText) effects.elementAt(i);
                t.draw(p, 0, 0);
                // i-- keeps the index on the element that moved into the freed place.
                if (t.finished == 1) {
                    effects.removeElementAt(i--);
                }
            }
        }
        // A cutscene hides the button bar and the touch pad.
        if (!cutscenePlaying) {
            buttonBar.draw(p);
            if (Game.touchOverlay != null) {
                Game.touchOverlay.draw(p);
            }
        }
        // Only the first talk is drawn; the rest wait their turn.
        if (!dialogs.isEmpty()) {
            ((TalkDialog) dialogs.elementAt(0)).render(p);
        }
        // Widgets and overlays are drawn over the map and the talk.
        input.draw(p);
        // A popup keeps the lifetime it was made with, so an expired one is dropped for the next
        // message to get a new one.
        if (popup != null) {
            if (popup.isExpired()) {
                popup = null;
            } else {
                popup.render(p);
            }
        }
    }

    protected void onKey(int keyCode) {
        if (Game.loading) {
            return;
        }
        if (!dialogs.isEmpty()) {
            // While a talk shows, every key is taken, and only action 18 moves the talk on.
            if (KeyMap.getKeyAction(keyCode) == 18) {
                TalkDialog talk = (TalkDialog) dialogs.elementAt(0);
                if (talk.advance()) {
                    dialogs.removeElement(talk);
                    // A talk tagged with a task offers it once read.
                    if (talk.tag instanceof short[]) {
                        TaskPanel panel = new TaskPanel(((short[]) talk.tag)[0]);
                        panel.layout();
                        input.pushActive(panel);
                    }
                }
            }
            return;
        }
        // An event over the map that takes the key still reports it unused; the hero must not
        // act on it too (fire would open the NPC again).
        boolean overlay = !input.overlays.isEmpty();
        // overlay is read before handleKey, so if this key closes the event, the hero still does
        // not act on it.
        if (input.handleKey(keyCode) || overlay) {
            return;
        }
        if (!cutscenePlaying && controlled != null) {
            controlled.handleKey(keyCode, KeyMap.getKeyAction(keyCode));
        }
    }

    protected void onKeyReleased(int keyCode) {
        // Releases always go through, even when the press was taken by a talk or an overlay.
        if (controlled != null) {
            controlled.onKeyReleased(keyCode);
        }
    }

    protected void onPointerPressed(int x, int y) {
        if (Game.loading || input.handlePress(x, y)) {
            return;
        }
        if (!dialogs.isEmpty()) {
            // A tap anywhere while a talk shows counts as the fire key.
            onKey(KeyMap.fireKey);
        } else if (!cutscenePlaying) {
            buttonBar.handleClick(x, y);
        }
    }

    protected void onPointerReleased(int x, int y) {
        input.handleRelease(x, y);
    }

    protected void onPointerDragged(int x, int y) {
        input.handleDrag(x, y);
    }

    /**
     * Keys * 0 # (and the skill buttons) cast the hero's skills 0 to 2; keys 1 and 3 use the quick
     * items, the HP and the rage potion.
     */
    public void onNumberKey(int index) {
        if (player == null || cutscenePlaying) {
            return;
        }
        // 10 and 11 are the * and # keys.
        if (index == 10 || index == 0 || index == 11) {
            castSkill(index == 10 ? 0 : (index == 0 ? 1 : 2));
        } else if (index == 1 || index == 3) {
            // Key 1 uses the first quick item and key 3 the second; an empty slot does nothing.
            ItemData item = GameData.equippedPets[index == 1 ? 0 : 1];
            if (item != null) {
                Combatant.useItem(item);
            }
        }
    }

    private void castSkill(int slot) {
        // A slot with no learned skill does nothing.
        if (player.skills == null || slot >= player.skills.size()) {
            return;
        }
        SkillData skill = (SkillData) player.skills.elementAt(slot);
        if (GameUtil.getIntAt(skill.ints, 0) > 0) {
            return;
        }
        // The cooldown restarts from ints[1], and update counts it down a frame at a time: 30
        // means the skill is castable again 30 frames later.
        GameUtil.setIntAt(skill.ints, 0, GameUtil.getIntAt(skill.ints, 1));
        // The current skill is its table 5 row + 1 (launchProjectile), and its row for the hit rows
        // (triggerAttackEffect); the avatar plays action 10-12.
        GameUtil.setShortAt(player.shortSlots, Combatant.SHORT_CURRENT_SKILL, (short) (skill.getLevel() + 1));
        GameUtil.setShortAt(player.shortSlots, Combatant.SHORT_SKILL_DATA, skill.getLevel());
        player.setAction((byte) (10 + slot));
    }

    public void onEvent(ActorBase actor) {
        // An effect that reports its end is taken off the list; one not on the list is ignored.
        effectSprites.removeElement(actor);
    }

    // Resumes the music when the game comes back with sound on.
    public void resumeMusic() {
        // A value below 0 means no music was playing.
        if (currentSound >= 0) {
            playMusic(currentSound, true);
        }
    }
}

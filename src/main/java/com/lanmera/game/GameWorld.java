package com.lanmera.game;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.ActorBase;
import unnamed.ButtonBar;
import unnamed.Combatant;
import unnamed.FloatingText;
import unnamed.GameData;
import unnamed.GameUtil;
import unnamed.ImageDrawer;
import unnamed.IntroScene;
import unnamed.ItemData;
import unnamed.KeyMap;
import unnamed.MapEvent;
import unnamed.Painter;
import unnamed.ProgressScreen;
import unnamed.SkillData;
import unnamed.TalkDialog;
import unnamed.TaskPanel;
import unnamed.TileMap;

/**
 * The in-game screen: owns the map, the hero and the world state, and drives them each frame.
 */
public class GameWorld extends BaseScreen {

    public static Combatant player = null;
    public static Combatant controlled = null;
    public static TileMap level = new TileMap();
    public static TileMap currentMap = null;
    public static final Hashtable storedMaps = new Hashtable();
    public static Vector eventQueue = new Vector();
    public static short[] pendingEvent = null;
    public static Vector effects = null;
    public static TalkDialog storyEvent = null;
    public static Combatant loadingBar = null;
    public static byte saveSlot = 0;
    public static byte selectedSlot = 0;

    public Vector dialogs = new Vector();
    public Vector sprites2 = new Vector();
    public ButtonBar buttonBar = new ButtonBar();
    public boolean cutscenePlaying = false;

    // The hero's template: d.dat table 16 row 0, placed through copy.dat row 4.
    private static final int HERO_TABLE = 16;
    private static final int HERO_CODES = 4;

    // The loading screen of the map change in progress.
    private ProgressScreen loader = null;

    /**
     * Statics are left as they are: resetWorld clears them for a new game, and command 2021 builds
     * a world on purpose without it.
     */
    public GameWorld() {
        activate(false);
        // Soft key labels 3 and 4; the left key opens the in-game menu 1000, the right does nothing.
        energy = 3;
        bonusCount = 4;
        scoreLimit = 11000;
        coinCount = 0;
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
        level.mapId = -1;
        level.sprites.removeAllElements();
        level.activeSprites.removeAllElements();
        GameData.events = new Vector();
        GameData.slots = null;
        GameData.updatePetSlots();
        GameData.defaultTable = new short[2][0];
        // the gold balance
        GameUtil.index = 0;
    }

    public static void setPendingEvent(int mapId) {
        pendingEvent = new short[]{(short) mapId, -1, -1, -1, 0};
    }

    public static boolean onGameEvent(byte type, int value) {
        return false;
    }

    public static void markTarget(Combatant target) {
    }

    public static void executeScriptCommand(short[] cmd) {
    }

    public static void runPlot(short id) {
    }

    public static void queueEvent(short id) {
    }

    public static void runEvent(Object a, short id, Combatant src, Object b) {
    }

    public static void handleDeath(Combatant c) {
    }

    public static void triggerMonsterEvents() {
    }

    public static void detach(Combatant c) {
    }

    public static void endLevel() {
    }

    public static Combatant findById(int id) {
        for (int i = 0; i < level.sprites.size(); i++) {
            Combatant c = (Combatant) level.sprites.elementAt(i);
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
        return !level.sprites.contains(c) || !GameUtil.isFlagSet(c.byteSlots, Combatant.BYTE_ACTIVE)
                || GameUtil.getByteAt(c.byteSlots, Combatant.BYTE_DEATH_STATE) != 0;
    }

    public static void spawnEffect(short anim, short frames, short param, int x, int y) {
    }

    public static Combatant getFollower(Combatant c) {
        return null;
    }

    public static Combatant spawnCombatant(Combatant c) {
        return null;
    }

    public static Combatant findCompanion(Combatant c) {
        return null;
    }

    public static Combatant findTalkTarget(Combatant c) {
        return null;
    }

    public static Vector collectTasks(Combatant npc) {
        return new Vector();
    }

    public static void refreshTaskStates() {
    }

    public void initialize() {
    }

    public void loadGame() {
    }

    public void saveGame() {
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
        Game.loading = true;
        if (loadingBar == null) {
            loadingBar = heroTemplate();
            loadingBar.createAvatar();
            loadingBar.setAction((byte) 1);
        }
        ProgressScreen screen = new ProgressScreen((short) 0, null);
        screen.layout();
        loader = screen;
        boolean newGame = currentMap == null && MyMIDlet.variantA;
        if (currentMap != null) {
            Vector kept = new Vector();
            Combatant companion = findCompanion(player);
            for (int i = 0; i < currentMap.sprites.size(); i++) {
                Object c = currentMap.sprites.elementAt(i);
                if (c != player && c != companion) {
                    kept.addElement(c);
                }
            }
            storedMaps.put(new Integer(currentMap.mapId), new Object[]{new int[]{currentMap.mapId}, kept});
        }
        GameData.unloadTemporaryResources();
        short[] packs = GameData.findItem(p[0]);
        if (packs != null) {
            for (int i = 1; i < packs.length; i++) {
                GameData.preloadResources(packs[i], true);
            }
        }
        Object[] stored = (Object[]) storedMaps.get(new Integer(p[0]));
        enterMap(p[0], p[1], stored == null ? null : (Vector) stored[1], false);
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
        screen.selected = true;
        Game.loading = false;
        System.gc();
    }

    /**
     * The prologue of a new game: IntroScene shows its pages, then its message, then MessageScene
     * (text 47), which ends the cutscene; * skips to MessageScene.
     */
    private void startPrologue() {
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
    public void enterMap(int mapId, int entry, Vector cbs, boolean fromSave) {
        if (level.mapId != mapId) {
            // buildBackground reuses the map image, which has the size of the map it was made for.
            level.mapImage = null;
        }
        if (cbs == null) {
            level.switchMap(mapId);
        } else {
            level.mapId = mapId;
            level.sprites.removeAllElements();
            level.activeSprites.removeAllElements();
            level.loadMap(mapId, false);
            for (int i = 0; i < cbs.size(); i++) {
                level.sprites.addElement(cbs.elementAt(i));
            }
        }
        if (player == null) {
            // Built as TileMap.loadObjects builds NPCs and monsters, its stats from its level table.
            player = heroTemplate();
            player.createAvatar();
            GameData.onDeath(player);
        }
        if (!level.sprites.contains(player)) {
            level.sprites.addElement(player);
        }
        Combatant companion = findCompanion(player);
        if (companion != null && !level.sprites.contains(companion)) {
            level.sprites.addElement(companion);
        }
        if (controlled == null) {
            controlled = player;
        }
        Combatant leader = player;
        if (fromSave) {
            for (int i = 0; i < level.sprites.size(); i++) {
                Combatant c = (Combatant) level.sprites.elementAt(i);
                if (c.getId() == TileMap.focusValue) {
                    leader = c;
                    break;
                }
            }
        }
        level.setPlayer(leader);
        if (entry == -1) {
            // Standing on the start cell: centred on it, feet on its bottom edge.
            player.setX(level.startX + TileMap.tileWidth / 2 - player.getWidth() / 2);
            player.setY(level.startY + TileMap.tileHeight - player.getHeight());
        }
        currentMap = level;
        TileMap.setOffset(0, 0, false);
        GameData.updatePetSlots();
        refreshTaskStates();
    }

    private static Combatant heroTemplate() {
        return GameData.applyItemStats(new Combatant(), GameData.getRow(0, HERO_TABLE), HERO_CODES);
    }

    public void playSound() {
    }

    public void onLayout() {
        update();
    }

    /**
     * Runs once a frame from onLayout (Game never calls update): starts a pending map change, then
     * moves the world on.
     */
    public void update() {
        if (Game.loading) {
            if (loadingBar != null) {
                loadingBar.update();
            }
            return;
        }
        // pendingEvent is also set directly (the revive command), so it is polled here.
        if (pendingEvent != null) {
            if (!ActionThread.isBusy()) {
                Game.frameTimer.setGotoMap((byte) 3);
            }
            return;
        }
        if (currentMap == null || cutscenePlaying) {
            return;
        }
        for (int i = 0; i < level.sprites.size(); i++) {
            Combatant c = (Combatant) level.sprites.elementAt(i);
            c.update();
            c.updateThreat(null, 0, 0);
        }
        // Skill and item cooldowns, respawns and monster AI are counted here (combat).
        player.autoAttack();
        if (!eventQueue.isEmpty() && dialogs.isEmpty() && !hasMapEvent()) {
            short[] cmd = (short[]) eventQueue.elementAt(0);
            eventQueue.removeElementAt(0);
            executeScriptCommand(cmd);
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
                if (t.finished == 1) {
                    effects.removeElementAt(i--);
                }
            }
        }
        if (!cutscenePlaying) {
            buttonBar.draw(p);
            if (Game.touchOverlay != null) {
                Game.touchOverlay.draw(p);
            }
        }
        if (!dialogs.isEmpty()) {
            ((TalkDialog) dialogs.elementAt(0)).render(p);
        }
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
        if (input.handleKey(keyCode)) {
            return;
        }
        if (!cutscenePlaying && controlled != null) {
            controlled.handleKey(keyCode, KeyMap.getKeyAction(keyCode));
        }
    }

    protected void onKeyReleased(int keyCode) {
        if (controlled != null) {
            controlled.onKeyReleased(keyCode);
        }
    }

    protected void onPointerPressed(int x, int y) {
        if (Game.loading || input.acceptsTouch(x, y)) {
            return;
        }
        if (!dialogs.isEmpty()) {
            onKey(KeyMap.fireKey);
        } else if (!cutscenePlaying) {
            buttonBar.handleClick(x, y);
        }
    }

    // Game swaps the two: a real release arrives here, a real drag in onPointerReleased.
    protected void onPointerDragged(int x, int y) {
        input.handleDrag(x, y);
    }

    protected void onPointerReleased(int x, int y) {
        input.handleRelease(x, y);
    }

    /**
     * Keys * 0 # (and the skill buttons) cast the hero's skills 0 to 2; keys 1 and 3 use the quick
     * items, the HP and the rage potion.
     */
    public void onIndexChanged(int index) {
        if (player == null || cutscenePlaying) {
            return;
        }
        if (index == 10 || index == 0 || index == 11) {
            castSkill(index == 10 ? 0 : (index == 0 ? 1 : 2));
        } else if (index == 1 || index == 3) {
            ItemData item = GameData.equippedPets[index == 1 ? 0 : 1];
            if (item != null) {
                Combatant.useItem(item);
            }
        }
    }

    private void castSkill(int slot) {
        if (player.skills == null || slot >= player.skills.size()) {
            return;
        }
        SkillData skill = (SkillData) player.skills.elementAt(slot);
        if (GameUtil.getIntAt(skill.ints, 0) > 0) {
            return;
        }
        GameUtil.setIntAt(skill.ints, 0, GameUtil.getIntAt(skill.ints, 1));
        // The current skill is its table 5 row + 1 (launchProjectile); the avatar plays action 10-12.
        GameUtil.setShortAt(player.shortSlots, Combatant.SHORT_CURRENT_SKILL, (short) (skill.getLevel() + 1));
        player.setAction((byte) (10 + slot));
    }

    public void onEvent(ActorBase actor) {
        sprites2.removeElement(actor);
    }

    // Resumes the music when the game comes back with sound on.
    public void onHide() {
        if (currentSound >= 0) {
            playMusic(currentSound, true);
        }
    }
}

package com.lanmera.game;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.ButtonBar;
import unnamed.Combatant;
import unnamed.Painter;
import unnamed.TalkDialog;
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

    public GameWorld() {
        activate(false);
    }

    public static void resetWorld() {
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
        return null;
    }

    public static Combatant findCombatant(int id) {
        return findById(id);
    }

    public static boolean isRemoved(Combatant c) {
        return false;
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

    public void runPendingEvent() {
    }

    public void enterMap(int mapId, int entry, Vector cbs, boolean fromSave) {
    }

    public void playSound() {
    }

    public void draw(Painter p) {
    }
}

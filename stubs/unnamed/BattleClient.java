// Stand-in for the online platform client (mode 4 only): no server, nothing is ever paid.
package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class BattleClient implements CommandListener {
    static final BattleClient instance = new BattleClient();
    static MIDlet midlet;
    static int screenWidth;
    static int screenHeight;
    static boolean reverseSoftKeys;
    static Widget2 screen;

    static int currentState = -1;
    static boolean ready;
    static boolean applyPending;
    static int score;

    private static int step = -1;
    private static boolean taskDone;
    private static long taskStartTime;
    private static int pendingId;
    static boolean cheatsEnabled;
    static String status;
    static boolean active;
    static boolean canExchange;
    static boolean appleCharged;
    static int selectedInvite;
    static int selectedBattle;
    static int selectedUser;
    static int animStep;
    static boolean[] flags = new boolean[4096];
    static int[] hallCounts = new int[2];
    static String[] feeInfo = new String[7];
    static String beanCount;
    static String lastCommand;
    static String battleChoice;
    static String battleId;
    static String baseUrl;

    static final Command okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
    static final Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
    static Form battleForm;
    static Form declarationForm;
    static Form coinForm;
    static TextField amountField;
    static TextField codeField;
    static TextField cardField;

    private static final Hashtable settings = new Hashtable();

    private BattleClient() {
    }

    // Entry point and canvas hooks
    public static void startGame(MIDlet m, Canvas canvas, short w, short h, boolean reverse,
                                 byte leftKey, byte rightKey, GameContext ctx, byte variant) {
        midlet = m;
        screenWidth = w;
        screenHeight = h;
        reverseSoftKeys = reverse;
        Decor.game = ctx;
    }

    static boolean paint(Graphics g) {
        return false;
    }

    /** Every target leaves the platform: stops the Session loop and returns to the game's menu. */
    static void navigate(int target) {
        if (Session.running) {
            leave();
        }
    }

    public void commandAction(Command c, Displayable d) {
        leave();
    }

    private static void leave() {
        Session.running = false;
        if (Decor.game != null) {
            Decor.game.resetToMenu();
        }
    }

    static boolean updateTimer() {
        return false;
    }

    static boolean handleKeyEvent(boolean pressed, int key) {
        return false;
    }

    static boolean isRunning(boolean hiding) {
        return false;
    }

    static boolean handlePointerEvent(boolean pressed, int x, int y) {
        return false;
    }

    // State machine
    static void showState(int state) {
        currentState = state;
    }

    static boolean updateProgress(boolean b, int from, int to, int cost, boolean b2) {
        return true;
    }

    static int getLastStep() {
        return step;
    }

    static void setNextStep(int s) {
        step = s;
    }

    static void setTaskDone(boolean done) {
        taskDone = done;
    }

    static void setTaskStartTime(long t) {
        taskStartTime = t;
    }

    static int getResultCode() {
        return 11;
    }

    static int getPendingId() {
        return pendingId;
    }

    static void setPendingId(int id) {
        pendingId = id;
    }

    static int getRetries() {
        return 1000;
    }

    static void setPendingState(int s) {
    }

    static boolean checkFlag(int f) {
        return false;
    }

    // Settings key/value
    static String getString(String key) {
        return (String) settings.get(key);
    }

    static void setSetting(String key, String value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }

    static void setNestedValue(String table, int index, String key, String value) {
    }

    static String getIndexedValue(String key, int index) {
        return null;
    }

    static int parseIntOr(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // Network requests: no I/O, the server is never reached.
    private static void unreachable() {
        status = "-1";
    }

    static void refreshState() { unreachable(); }
    static void requestStepData() { unreachable(); }
    static void fetchScoreSeed() { unreachable(); }
    static void submitSingleScore() { unreachable(); }
    static void applyBattleScore() { unreachable(); }
    static void fetchRandomId() { unreachable(); }
    static void requestSubmitCoupon() { unreachable(); }
    static void loginAndFetchUser() { unreachable(); }
    static void refreshRecords() { unreachable(); }
    static void requestCardInfo() { unreachable(); }
    static void requestResetCardPassword() { unreachable(); }
    static void requestBillTransaction() { unreachable(); }
    static void getPrizeHistory() { unreachable(); }
    static void requestPrizeInfo() { unreachable(); }
    static void getCouponInfo() { unreachable(); }
    static void requestPrizeZone() { unreachable(); }
    static void refreshAccount() { unreachable(); }
    static void updateUserInfo() { unreachable(); }
    static void getFriendList() { unreachable(); }
    static void loadBattleList() { unreachable(); }
    static void applyBattle(int side) { unreachable(); }
    static void loadBattleDetail() { unreachable(); }
    static void submitBattleScore() { unreachable(); }
    static void loadOtherUser(boolean other) { unreachable(); }
    static void toggleFriendship() { unreachable(); }
    static void submitBattleTeam() { unreachable(); }
    static void submitBattleSide(int side) { unreachable(); }

    static void openWapSite() {
    }
}

/*
 * Maps raw device key codes, virtual key codes and the action values 4001 to 4004 to the small key
 * indexes the game uses. getKeyAction asks the Game instance for a game action, then tests
 * directions, fire, the codes 42, 35, -8, 8, 0 and 48, and the two soft keys in turn. softKeyIndex
 * and getNumberKeyIndex answer narrower questions.
 */
package unnamed;

import com.lanmera.game.Game;

public final class KeyMap {
    /**
     * These sit below -9990, so getKeyAction recognises them without asking the Game instance.
     */
    public static short leftKey = -9994;
    public static short rightKey = -9998;
    public static short upKey = -9997;
    public static short downKey = -9996;
    public static short fireKey = -9995;
    public static short SOFT1 = 1000;
    public static short SOFT2 = 1001;
    /**
     * Character codes for '0' to '9', '*' and '#'. The array position is the index that
     * getNumberKeyIndex returns.
     */
    public static byte[] numberKeys = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35};

    /**
     * Maps 4001, 4003, 4002 and 4004 to 12, 13, 15 and 17, the indexes getKeyAction gives for
     * left, up, right and down; anything else gives -1.
     */
    public static short toKeyAction(short action) {
        int keyAction = -1;
        if (action == 4001) {
            keyAction = 12;
        } else if (action == 4003) {
            keyAction = 13;
        } else if (action == 4002) {
            keyAction = 15;
        } else if (action == 4004) {
            keyAction = 17;
        }

        return (short)keyAction;
    }

    /**
     * Returns 0 for -6 or 1000 and -9999 otherwise. softKeyIndex and getKeyAction test against
     * these values.
     */
    private static short isSoftKey1(int key) {
        short r = -9999;
        if (key == -6 || key == 1000) {
            r = 0;
        }

        return r;
    }

    private static short isSoftKey2(int key) {
        short r = -9999;
        if (key == -7 || key == 1001) {
            r = 0;
        }

        return r;
    }

    /**
     * Returns the position of key in numberKeys, so '5' (53) gives 5 and '#' (35) gives 11. Any key not
     * in the table gives -111.
     */
    public static byte getNumberKeyIndex(int key) {
        byte index;
        for(index = 0; index < numberKeys.length; ++index) {
            if (key == numberKeys[index]) {
                return index;
            }
        }

        return -111;
    }

    public static byte softKeyIndex(int key) {
        return isSoftKey1(key) != -9999 ? 0 : (isSoftKey2(key) != -9999 ? (byte)1 : -1);
    }

    // Maps a raw key code (or a virtual key code) to the game's key index
    public static byte getKeyAction(int keyCode) {
        byte action = 0;
        int actionCode = 0;
        // Virtual codes skip getGameAction, and codes of 1000 or more skip it too, keeping
        // actionCode 0.
        if (keyCode < -9990) {
            actionCode = -99999;
        } else if (keyCode < 1000) {
            actionCode = Game.getInstance().getGameAction(keyCode);
        }

        // Game actions 1, 2, 5, 6 and 8 are the MIDP Canvas UP, LEFT, RIGHT, DOWN and FIRE values.
        // Key 114 reporting UP and key 118 reporting DOWN are not taken as directions and fall
        // through to the later checks.
        if (actionCode == 1 && keyCode != 114 || keyCode == upKey) {
            action = 13;
        } else if (actionCode != 2 && keyCode != leftKey) {
            if (actionCode != 5 && keyCode != rightKey) {
                if (actionCode == 6 && keyCode != 118 || keyCode == downKey) {
                    action = 17;
                } else if (actionCode != 8 && keyCode != fireKey) {
                    if (keyCode == 42) {
                        action = 10;
                    } else if (keyCode == 35) {
                        action = 11;
                    } else if (keyCode != -8 && keyCode != 8 && keyCode != 0) {
                        if (keyCode == 48) {
                            action = 20;
                        } else if (isSoftKey1(keyCode) == 0) {
                            action = 33;
                        } else if (isSoftKey2(keyCode) == 0) {
                            action = 34;
                        } else {
                            // An unmapped key gives -111, the same no-match value
                            // getNumberKeyIndex uses.
                            action = -111;
                        }
                    } else {
                        action = 19;
                    }
                } else {
                    action = 18;
                }
            } else {
                action = 15;
            }
        } else {
            action = 12;
        }

        return action;
    }
}

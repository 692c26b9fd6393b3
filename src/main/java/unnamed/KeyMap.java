package unnamed;

import javax.microedition.lcdui.Canvas;

import com.lanmera.game.Game;

/**
 * Translates device key codes into the game's key indices and soft-key slots.
 */
public final class KeyMap {
    /**
     * Virtual key codes sit below -9990 so that getKeyAction matches them directly and never
     * passes them to getGameAction.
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
     * getKeyRecode returns.
     */
    public static byte[] kChar = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35};

    /**
     * Actions 4001 to 4004 give 12, 13, 15 and 17, the same indices getKeyAction uses for left,
     * up, right and down. Any other action gives -1.
     */
    public static short toKeyCode(short action) {
        int keyCode = -1;
        if (action == 4001) {
            keyCode = 12;
        } else if (action == 4003) {
            keyCode = 13;
        } else if (action == 4002) {
            keyCode = 15;
        } else if (action == 4004) {
            keyCode = 17;
        }

        return (short)keyCode;
    }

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
     * Returns the position of key in kChar, so '5' (53) gives 5 and '#' (35) gives 11. Any key not
     * in the table gives -111.
     */
    public static byte getKeyRecode(int key) {
        byte r1;
        for(r1 = 0; r1 < kChar.length; ++r1) {
            if (key == kChar[r1]) {
                return r1;
            }
        }

        return -111;
    }

    /**
     * Gives 0 for the first soft key (-6 or 1000), 1 for the second (-7 or 1001) and -1 for
     * anything else.
     */
    public static byte softKeyIndex(int key) {
        return isSoftKey1(key) != -9999 ? 0 : (isSoftKey2(key) != -9999 ? (byte)1 : -1);
    }

    // Maps a raw key code (or a virtual key code) to the game's key index
    public static byte getKeyAction(int keyCode) {
        byte r = 0;
        int actionCode = 0;
        // Virtual codes skip getGameAction. Codes of 1000 and above also skip it, so actionCode
        // stays 0.
        if (keyCode < -9990) {
            actionCode = -99999;
        } else if (keyCode < 1000) {
            actionCode = ((Canvas) Game.getInstance()).getGameAction(keyCode);
        }

        // Direction and fire are tested before the digit and soft-key checks, so a key that maps
        // to a game action wins. Key 114 is kept out of up and key 118 out of down.
        if (actionCode == 1 && keyCode != 114 || keyCode == upKey) {
            r = 13;
        } else if (actionCode != 2 && keyCode != leftKey) {
            if (actionCode != 5 && keyCode != rightKey) {
                if (actionCode == 6 && keyCode != 118 || keyCode == downKey) {
                    r = 17;
                } else if (actionCode != 8 && keyCode != fireKey) {
                    if (keyCode == 42) {
                        r = 10;
                    } else if (keyCode == 35) {
                        r = 11;
                    } else if (keyCode != -8 && keyCode != 8 && keyCode != 0) {
                        if (keyCode == 48) {
                            r = 20;
                        } else if (isSoftKey1(keyCode) == 0) {
                            r = 33;
                        } else if (isSoftKey2(keyCode) == 0) {
                            r = 34;
                        } else {
                            // -111 marks a key with no game meaning.
                            r = -111;
                        }
                    } else {
                        r = 19;
                    }
                } else {
                    r = 18;
                }
            } else {
                r = 15;
            }
        } else {
            r = 12;
        }

        return r;
    }
}

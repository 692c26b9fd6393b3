/*
 * Holds static helpers and shared game state for the rest of the game. Loading the class measures
 * the font, creates the random source and runs Bootstrap before the plain state fields get their
 * values. The array getters and setters check only the upper bound and fall back to zero or null.
 * Conversion helpers pack and unpack numbers as bytes, and a small UTF-8 codec grows its output
 * one byte at a time. resolveValue decodes packed layout numbers against a base size, the font
 * height or an arithmetic string, which evaluateExpression reduces recursively with the help of
 * resolveConstant, lastIndexOfSub and replaceAll.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * 游戏工具类
 */
public final class GameUtil {
    public static FontManager fontManager = FontManager.loadFont(0, 0, 8);
    /**
     * Pixel width of one full-width character, measured once when the class loads.
     */
    public static int wideCharWidth = FontManager.getStringWidth("会");
    /**
     * Narrowed to byte, which holds heights up to 127.
     */
    public static byte fontHeight = (byte) FontManager.getFontHeight();
    public static Display display;
    /**
     * The one generator that randomInt draws from.
     */
    public static Random random = new Random();

    // created once when this class is first loaded
    static {
        // Static initializers run in textual order. Bootstrap is therefore built after the font
        // and random fields are set but before phase, muted, screenProfile and gold are assigned.
        // It sees those four at their default values, and anything it writes to them is
        // overwritten by their initializers.
        new Bootstrap();
    }

    public static byte phase = 0;
    public static boolean muted = true;
    public static int screenProfile = 0;
    public static int gold = 0;

    /**
     * Prints a separator line, then a label naming the type, then the contents. A String prints as
     * is, and String arrays print one element per line. Numeric arrays print on one line with
     * three spaces between values. Two-dimensional arrays print one row per line, followed by a
     * blank line. Any other type, including null, prints nothing.
     */
    public static void printDebug(Object value) {
        int i;
        if (value instanceof String) {
            System.out.println("===================================");
            System.out.println("println-String");
            System.out.println((String)value);
        } else if (value instanceof String[]) {
            String[] strings = (String[])value;
            System.out.println("===================================");
            System.out.println("println-String[]");

            for(i = 0; i < strings.length; ++i) {
                System.out.println(strings[i]);
            }
        } else if (value instanceof int[]) {
            int[] ints = (int[])value;
            System.out.println("===================================");
            System.out.println("println-int[]");

            for(i = 0; i < ints.length; ++i) {
                System.out.print(ints[i]);
                System.out.print("   ");
            }

            System.out.println("");
        } else if (value instanceof short[]) {
            short[] shorts = (short[])value;
            System.out.println("===================================");
            System.out.println("println-short[]");

            for(i = 0; i < shorts.length; ++i) {
                System.out.print(shorts[i]);
                System.out.print("   ");
            }

            System.out.println("");
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[])value;
            System.out.println("===================================");
            System.out.println("println-byte[]");

            for(i = 0; i < bytes.length; ++i) {
                System.out.print(bytes[i]);
                System.out.print("   ");
            }

            System.out.println("");
        } else if (value instanceof short[][]) {
            short[][] shortRows = (short[][])value;
            System.out.println("===================================");
            System.out.println("println-short[][]");

            for(i = 0; i < shortRows.length; ++i) {
                for(int j = 0; j < shortRows[i].length; ++j) {
                    System.out.print(shortRows[i][j]);
                    System.out.print("   ");
                }

                System.out.println("");
            }

            System.out.println("");
        } else if (value instanceof int[][]) {
            int[][] intRows = (int[][])value;
            System.out.println("===================================");
            System.out.println("println-int[][]");

            for(i = 0; i < intRows.length; ++i) {
                for(int j = 0; j < intRows[i].length; ++j) {
                    System.out.print(intRows[i][j]);
                    System.out.print("   ");
                }

                System.out.println("");
            }

            System.out.println("");
        } else if (value instanceof byte[][]) {
            byte[][] byteRows = (byte[][])value;
            System.out.println("===================================");
            System.out.println("println-byte[][]");

            for(i = 0; i < byteRows.length; ++i) {
                for(int j = 0; j < byteRows[i].length; ++j) {
                    System.out.print(byteRows[i][j]);
                    System.out.print("   ");
                }

                System.out.println("");
            }

            System.out.println("");
        }
    }

    public static int absValue(int value) {
        return Math.abs(value);
    }

    /**
     * Only a stored 1 counts as set, so any other byte, or an index at or past the end, gives
     * false. A negative index throws ArrayIndexOutOfBoundsException because only the upper bound
     * is checked.
     */
    public static boolean isFlagSet(byte[] flags, int index) {
        if (index < flags.length && flags[index] == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Big-endian: the loop fills from the last byte backwards and shifts eight bits each time, so
     * 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];

        for(int i = bytes.length - 1; i >= 0; --i) {
            bytes[i] = (byte)value;
            value >>= 8;
        }

        return bytes;
    }

    /**
     * Big-endian like intToBytes, with the most significant of eight bytes first; bytesToLong
     * reads the opposite order.
     */
    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];

        for(int i = bytes.length - 1; i >= 0; --i) {
            bytes[i] = (byte)(value & 255L);
            value >>= 8;
        }

        return bytes;
    }

    /**
     * Keeps only the low 16 bits, in big-endian order, so 0x12345 gives {0x23, 0x45}.
     */
    public static byte[] shortToBytes(int value) {
        byte[] bytes = new byte[2];

        for(int i = bytes.length - 1; i >= 0; --i) {
            bytes[i] = (byte)value;
            value >>= 8;
        }

        return bytes;
    }

    /**
     * Stores the high half at offset and the low half at offset+1, so 0x00012345 gives 1 then
     * 0x2345. target needs room for both slots.
     */
    public static void splitIntToShorts(int value, short[] target, int offset) {
        target[offset] = (short)(value >> 16);
        target[offset + 1] = (short)value;
    }

    /**
     * Returns 0 for an index at or past the end. getShortAt, getIntAt and getLongAt below use the
     * same guard, and getStringAt returns null instead.
     */
    public static byte getByteAt(byte[] array, int index) {
        if (index < array.length) {
            return array[index];
        } else {
            return 0;
        }
    }

    public static short getShortAt(short[] array, int index) {
        if (index < array.length) {
            return array[index];
        } else {
            return 0;
        }
    }

    public static int getIntAt(int[] array, int index) {
        if (index < array.length) {
            return array[index];
        } else {
            return 0;
        }
    }

    public static long getLongAt(long[] array, int index) {
        if (index < array.length) {
            return array[index];
        } else {
            return 0L;
        }
    }

    public static String getStringAt(String[] array, int index) {
        if (index < array.length) {
            return array[index];
        } else {
            return null;
        }
    }

    /**
     * Scans start positions from the end and returns the first one whose suffix contains sub,
     * which is where the last occurrence begins, or -1 if there is none. For "8-3-1" and "-" it
     * returns 3.
     */
    private static int lastIndexOfSub(String text, String sub) {
        for(int i = text.length() - 1; i >= 0; --i) {
            if (text.substring(i).indexOf(sub) != -1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only 20000 is replaced, by fontHeight. Every other value passes through unchanged.
     */
    private static int resolveConstant(int value) {
        // evaluateExpression passes every operand through here, so the literal 20000 inside an
        // expression stands for the font height.
        if (value >= 20000 && value < 30000) {
            switch(value) {
                case 20000:
                    return fontHeight;
                default:
                    return value;
            }
        } else {
            return value;
        }
    }

    /**
     * Evaluates integers joined by + - * / and parentheses, returning the result as a string.
     * Operators are split at their last occurrence and tried in the order +, -, *, /, so "10-2-3"
     * splits into "10-2" and "3" and gives 5. A - at position 0 is kept as a sign, which is why
     * the operator checks compare indexes with > 0 rather than >= 0.
     */
    private static String evaluateExpression(String expression) {
        // innermost parentheses are evaluated first and substituted back
        while(expression.indexOf("(") >= 0) {
            String replaced = expression;
            // Cuts from just after the last '(' to the first ')' after it. Since no '(' comes
            // later, this group never holds parentheses of its own.
            expression = expression.substring(lastIndexOfSub(expression, "(") + 1);
            expression = expression.substring(0, expression.indexOf(")"));
            StringBuffer group = new StringBuffer("(");
            group.append(expression);
            group.append(")");
            String groupValue = evaluateExpression(expression);
            // Every identical group is replaced at once, so "(1+1)*(1+1)" becomes "2*2" in one
            // pass.
            replaced = replaceAll(replaced, group.toString(), groupValue);
            // Returns early once only a single number remains. Operators at position 0 are ignored
            // here, so a negative result such as "-4" counts as a number.
            if (replaced.indexOf("+") <= 0 && lastIndexOfSub(replaced, "-") <= 0 && replaced.indexOf("*") <= 0 && replaced.indexOf("/") <= 0 && replaced.indexOf("(") <= 0) {
                return replaced;
            }

            expression = replaced;
        }

        if (expression.indexOf("+") >= 0) {
            // Splitting at the last + turns "2*3+4" into left "2*3", which is evaluated first, and
            // right "4", giving 10.
            String left = expression.substring(0, lastIndexOfSub(expression, "+"));
            String right = expression.substring(lastIndexOfSub(expression, "+") + 1);
            // A side with no inner operator is parsed directly.
            if (left.indexOf("+") > 0 || lastIndexOfSub(left, "-") > 0 || left.indexOf("*") > 0 || left.indexOf("/") > 0) {
                left = evaluateExpression(left);
            }

            if (right.indexOf("+") > 0 || right.indexOf("-") > 0 || right.indexOf("*") > 0 || right.indexOf("/") > 0) {
                right = evaluateExpression(right);
            }

            return (new StringBuffer(String.valueOf(resolveConstant(Integer.parseInt(left)) + resolveConstant(Integer.parseInt(right))))).toString();
        } else if (lastIndexOfSub(expression, "-") > 0) {
            String left = expression.substring(0, lastIndexOfSub(expression, "-"));
            String right = expression.substring(lastIndexOfSub(expression, "-") + 1);
            if (left.indexOf("+") > 0 || lastIndexOfSub(left, "-") > 0 || left.indexOf("*") > 0 || left.indexOf("/") > 0) {
                left = evaluateExpression(left);
            }

            if (right.indexOf("+") > 0 || right.indexOf("-") > 0 || right.indexOf("*") > 0 || right.indexOf("/") > 0) {
                right = evaluateExpression(right);
            }

            return (new StringBuffer(String.valueOf(resolveConstant(Integer.parseInt(left)) - resolveConstant(Integer.parseInt(right))))).toString();
        } else if (expression.indexOf("*") >= 0) {
            String left = expression.substring(0, lastIndexOfSub(expression, "*"));
            String right = expression.substring(lastIndexOfSub(expression, "*") + 1);
            if (left.indexOf("+") > 0 || left.indexOf("-") > 0 || left.indexOf("*") > 0 || left.indexOf("/") > 0) {
                left = evaluateExpression(left);
            }

            if (right.indexOf("+") > 0 || right.indexOf("-") > 0 || right.indexOf("*") > 0 || right.indexOf("/") > 0) {
                right = evaluateExpression(right);
            }

            return (new StringBuffer(String.valueOf(resolveConstant(Integer.parseInt(left)) * resolveConstant(Integer.parseInt(right))))).toString();
        } else if (expression.indexOf("/") >= 0) {
            String left = expression.substring(0, lastIndexOfSub(expression, "/"));
            String right = expression.substring(lastIndexOfSub(expression, "/") + 1);
            if (left.indexOf("+") > 0 || left.indexOf("-") > 0 || left.indexOf("*") > 0 || left.indexOf("/") > 0) {
                left = evaluateExpression(left);
            }

            if (right.indexOf("+") > 0 || right.indexOf("-") > 0 || right.indexOf("*") > 0 || right.indexOf("/") > 0) {
                right = evaluateExpression(right);
            }

            // Integer division truncates toward zero, so "7/2" gives 3 and "-7/2" gives -3. A zero
            // divisor throws ArithmeticException.
            return (new StringBuffer(String.valueOf(resolveConstant(Integer.parseInt(left)) / resolveConstant(Integer.parseInt(right))))).toString();
        } else {
            // Reached when no operator is found, including for a lone negative number; the string
            // is returned unparsed.
            return expression;
        }
    }

    /**
     * -1998 to 1999 are literal. 2000 to 3999 give base minus the offset: 2005 with base 100 gives
     * 95. 4000 to 4999 give value-4000. 10001 to 19999 give base divided by the last digit plus
     * value%1000: 10205 with base 100 gives 20+205 = 225. 20001 to 20099 give the offset plus
     * fontHeight. 30000 to 39999 evaluate an expression. Anything else gives 0.
     */
    public static int resolveValue(int value, int base) {
        if (value >= 2000 || value <= -1999) {
            if (value >= 2000 && value < 4000) {
                return base - (value - 2000);
            } else if (value > 10000 && value < 20000) {
                // The divisor is the last digit of value%1000, so a value ending in 0, such as
                // 10010, throws ArithmeticException.
                return base / (value % 1000 % 10) + value % 1000;
            } else if (value > 20000 && value < 30000) {
                if (value < 20100) {
                    return value % 20000 + fontHeight;
                } else {
                    return 0;
                }
            } else if (value >= 30000 && value < 40000) {
                // expression text taken from data table 3
                String[] expressions = (String[]) GameData.widLocalData[3];
                // value-30000 indexes the table, so 30002 evaluates its third string. The result
                // must parse as an int, or parseInt throws NumberFormatException.
                String result = evaluateExpression(expressions[value - 30000]);
                return Integer.parseInt(result);
            } else if (value >= 4000 && value < 5000) {
                return value - 4000;
            } else {
                return 0;
            }
        } else {
            return value;
        }
    }

    /**
     * Stores 1 for true and 0 for false, the encoding isFlagSet reads. Here and in the setters
     * below, an index at or past the end is ignored, while a negative index throws.
     */
    public static void setBoolAt(byte[] flags, int index, boolean value) {
        if (index < flags.length) {
            flags[index] = value ? (byte)1 : 0;
        }
    }

    public static void setByteAt(byte[] array, int index, byte value) {
        if (index < array.length) {
            array[index] = value;
        }
    }

    public static void setShortAt(short[] array, int index, short value) {
        if (index < array.length) {
            array[index] = value;
        }
    }

    public static void setIntAt(int[] array, int index, int value) {
        if (index < array.length) {
            array[index] = value;
        }
    }

    public static void setStringAt(String[] array, int index, String value) {
        if (index < array.length) {
            array[index] = value;
        }
    }

    public static void setLongAt(long[] array, int index, long value) {
        if (index < array.length) {
            array[index] = value;
        }
    }

    /**
     * Splits into cases by which rectangle starts further left and which further up. Horizontal
     * gaps use < and vertical gaps use <=. So boxes that only touch side by side do not overlap,
     * while boxes that only touch one above the other do: x1=0, w1=10, x2=10 fails, but y1=0,
     * h1=10, y2=10 passes.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 <= x2) {
            if (x2 - x1 < w1) {
                if (y1 <= y2) {
                    if (y2 - y1 <= h1) {
                        return true;
                    }
                } else if (y1 - y2 <= h2) {
                    return true;
                }
            }
        } else if (x1 - x2 < w2) {
            if (y1 <= y2) {
                if (y2 - y1 <= h1) {
                    return true;
                }
            } else if (y1 - y2 <= h2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empty pieces are dropped, so "a,,b," with "," gives {"a", "b"} and an empty text gives an
     * empty array. Each search resumes after the whole separator, so overlapping matches of a
     * longer separator are not found.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;

        String part;
        for(int pos = text.indexOf(separator); pos < text.length() && pos != -1; pos = text.indexOf(separator, pos + separator.length())) {
            part = text.substring(start, pos);
            if (part != null && !part.equals("")) {
                parts.addElement(part);
            }

            start = pos + separator.length();
        }

        part = text.substring(start);
        if (part != null && !part.equals("")) {
            parts.addElement(part);
        }

        String[] result = new String[parts.size()];

        for(int i = 0; i < parts.size(); ++i) {
            result[i] = (String)parts.elementAt(i);
        }

        return result;
    }

    /**
     * Little-endian: bytes[offset] is the least significant byte, the reverse of longToBytes, and
     * offset+7 must be in range. Masking each byte with 255 stops sign extension before the shift.
     */
    public static long bytesToLong(byte[] bytes, int offset) {
        return (long)(bytes[offset] & 255) | (long)(bytes[offset + 1] & 255) << 8 | (long)(bytes[offset + 2] & 255) << 16 | (long)(bytes[offset + 3] & 255) << 24 | (long)(bytes[offset + 4] & 255) << 32 | (long)(bytes[offset + 5] & 255) << 40 | (long)(bytes[offset + 6] & 255) << 48 | (long)(bytes[offset + 7] & 255) << 56;
    }

    public static String decodeUtf8(byte[] bytes) {
        return decodeUtf8Range(bytes, 0, bytes.length);
    }

    /**
     * Decodes length bytes starting at offset. A lead byte below 128 is one character. A lead
     * above 192 sets how many following bytes to consume by advancing i, so E4 BD A0 gives
     * (4<<12)+(0x3D<<6)+0x20 = 0x4F60. A byte from 128 to 192 starts no sequence and appends ch
     * again: the previous character, or '~' at the start.
     */
    public static String decodeUtf8Range(byte[] bytes, int offset, int length) {
        char ch = '~';
        StringBuffer buffer = new StringBuffer();

        for(int i = offset; i < offset + length; ++i) {
            int lead;
            if ((lead = bytes[i] & 255) < 128) {
                ch = (char)lead;
            } else if (lead > 192) {
                if (lead < 224) {
                    ch = (char)(((lead & 31) << 6) + (bytes[++i] & 63));
                } else if (lead <= 239) {
                    ch = (char)(((lead & 15) << 12) + ((bytes[++i] & 63) << 6) + (bytes[++i] & 63));
                } else if (lead <= 247) {
                    ch = (char)((lead & 15) * 262144 + ((bytes[++i] & 63) << 12) + ((bytes[++i] & 63) << 6) + (bytes[++i] & 63));
                } else if (lead <= 251) {
                    ch = (char)(((lead & 15) << 24) + (bytes[++i] & 63) * 262144 + ((bytes[++i] & 63) << 12) + ((bytes[++i] & 63) << 6) + (bytes[++i] & 63));
                } else {
                    ch = (char)((lead & 15) * 1073741824 + ((bytes[i++] & 63) << 24) + (bytes[i++] & 63) * 262144 + ((bytes[i++] & 63) << 12) + ((bytes[i++] & 63) << 6) + (bytes[i++] & 63));
                }
            }

            buffer.append(ch);
        }

        return buffer.toString();
    }

    /**
     * Searches again from just past each replacement, so a replacement holding the target is kept.
     */
    public static String replaceAll(String text, String target, String replacement) {
        int pos;
        // replaceAll("aXa", "a", "ba") gives "baXba". After each replacement the search resumes at
        // pos plus the replacement length.
        for(pos = text.indexOf(target); pos != -1; pos = text.indexOf(target, pos + replacement.length())) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(text.substring(0, pos));
            buffer.append(replacement);
            buffer.append(text.substring(pos + target.length()));
            text = buffer.toString();
        }

        return text;
    }

    /**
     * Returns null for null text and also for an empty string, because the result array is first
     * created by the first appended byte. Each char becomes one to three bytes: 0x4F60 gives 0xE4,
     * then 0xBD and 0xA0 from appendUtf8Continuation.
     */
    public static byte[] encodeUtf8(String text) {
        byte[] result = null;
        if (text == null) {
            return null;
        } else {
            for(int i = 0; i < text.length(); ++i) {
                char ch;
                if ((ch = text.charAt(i)) >= 0 && ch <= 127) {
                    result = appendByte(result, (byte)ch);
                } else if (128 <= ch && ch <= 2047) {
                    result = appendUtf8Continuation(appendByte(result, (byte)(192 + (ch >> 6))), ch, 1);
                } else if (2048 <= ch && ch <= 65535) {
                    result = appendUtf8Continuation(appendByte(result, (byte)(224 + (ch >> 12))), ch, 2);
                } else if (65536 <= ch && ch <= 2097151) {
                    result = appendUtf8Continuation(appendByte(result, (byte)(240 + (ch >> 18))), ch, 3);
                } else if (2097152 <= ch && ch <= 67108863) {
                    result = appendUtf8Continuation(appendByte(result, (byte)(248 + (ch >> 24))), ch, 4);
                } else if (67108864 <= ch && ch <= 2147483647) {
                    result = appendUtf8Continuation(appendByte(result, (byte)(252 + (ch >> 30))), ch, 5);
                }
            }

            return result;
        }
    }

    /**
     * Appends count continuation bytes, each 0x80 plus six bits of codePoint, with the highest
     * group first.
     */
    private static byte[] appendUtf8Continuation(byte[] bytes, int codePoint, int count) {
        for(int i = count - 1; i >= 0; --i) {
            bytes = appendByte(bytes, (byte)(128 + (codePoint >> i * 6 & 63)));
        }

        return bytes;
    }

    /**
     * Drops count elements starting at start. A one-element array always gives an empty array,
     * whatever start and count are. Otherwise start+count must not exceed the length, or arraycopy
     * throws.
     */
    public static short[] removeRange(short[] array, int start, int count) {
        if (array == null) {
            return null;
        } else if (array.length == 1) {
            return new short[0];
        } else {
            short[] result = new short[array.length - count];
            System.arraycopy(array, 0, result, 0, start);
            System.arraycopy(array, start + count, result, start, array.length - start - count);
            return result;
        }
    }

    /**
     * Works like removeRange with a count of 1: removeAt({5, 6, 7}, 1) gives {5, 7}.
     */
    public static short[] removeAt(short[] array, short index) {
        if (array == null) {
            return null;
        } else if (array.length == 1) {
            return new short[0];
        } else {
            short[] result = new short[array.length - 1];
            System.arraycopy(array, 0, result, 0, index);
            System.arraycopy(array, index + 1, result, index, array.length - 1 - index);
            return result;
        }
    }

    public static short readShort(byte[] bytes, int offset) {
        // Big-endian: the high byte keeps its sign and the low byte is masked, so {0x12, 0x34}
        // gives 0x1234 and {0xFF, 0xFE} gives -2.
        return (short)(bytes[offset++] << 8 | bytes[offset] & 255);
    }

    /**
     * Folds up to four bytes big-endian, so {1, 0} gives 256. Null, an empty array or more than
     * four bytes give 0.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes != null && bytes.length <= 4) {
            int value = 0;

            for(int i = 0; i < bytes.length; ++i) {
                value <<= 8;
                value |= bytes[i] & 255;
            }

            return value;
        } else {
            return 0;
        }
    }

    public static int readInt(byte[] bytes, int offset) {
        // Reads four bytes big-endian, the layout intToBytes writes, so the two round-trip.
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
    }

    /**
     * A null array counts as empty, and the result is always a new array one element longer.
     */
    public static short[] appendShort(short[] array, short value) {
        if (array == null) {
            return new short[]{value};
        } else {
            short[] result = new short[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
            result[array.length] = value;
            return result;
        }
    }

    /**
     * Each call copies into a new array one longer, so building n bytes this way copies on the
     * order of n squared bytes.
     */
    private static byte[] appendByte(byte[] array, byte value) {
        int length = 0;
        if (array != null) {
            length = array.length;
        }

        byte[] result = new byte[length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, length);
        }

        result[length] = value;
        return result;
    }

    /**
     * The signed form returns value%bound, which for a positive bound lies between -(bound-1) and
     * bound-1. The unsigned form takes the absolute value, giving 0 to bound-1. A bound of 0
     * throws ArithmeticException.
     */
    public static int randomInt(int bound, boolean signed) {
        int value = random.nextInt();
        if (signed) {
            return value % bound;
        } else {
            return Math.abs(value % bound);
        }
    }

    /**
     * Treats the point as a 20 by 20 square centred on it, so a point up to about 10 pixels
     * outside the rectangle still counts, under the edge rules of rectsOverlap.
     */
    public static boolean isWithinBox(int px, int py, int rx, int ry, int rw, int rh) {
        return rectsOverlap(px - 10, py - 10, 20, 20, rx, ry, rw, rh);
    }
}

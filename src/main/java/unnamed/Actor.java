/*
 * Loads game resources and saved records and decodes the packed byte formats they use, next to a
 * small drifting animated actor. Paths come from buildPath, keyed by GameUtil.screenProfile, and
 * the stream loaders retry with buildLevelPath when the first resource is absent.
 * readPackedEntries also checks the record store through readRecord before it tries either
 * resource. Entries from readEntries start with the same type byte that parseData reads as its
 * tag, while readStringTable decodes a separate string layout. saveRecord and readRecord keep one
 * record per named store, and an Actor moves its position by a fixed offset each time update draws
 * its view.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.MyMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Helper/actor template holding a map position, a private offset, and an animated visual
public class Actor {
    /**
     * Subtracted from posX and posY on every update call, so positive values move the actor toward
     * smaller coordinates.
     */
    private byte offsetX = 0;
    private byte offsetY = 0;
    /**
     * Public map coordinates. They reach the view only through setPosition, which
     * randomizePosition and update call after changing them.
     */
    public int posX = 0;
    public int posY = 0;
    /**
     * Built only by the two-argument constructor. It is cast from animation 110 as MapData into a
     * FrameAnimation.
     */
    private ActorBase view = null;

    public Actor(byte offsetX, byte offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // The animation lookup here only reports a missing file. loadAnimation is called again
        // below to build the view.
        if (GameData.loadAnimation(110) == null) {
            System.out.println("动画文件空");
        }

        this.view = new FrameAnimation((MapData)GameData.loadAnimation(110));
        if (this.view == null) {
            System.out.println("星星空指针");
        }

        // The scene comes from the running MIDlet's screen, so that screen and its current scene
        // must already exist when an Actor is built.
        this.view.handleEvent(MyMIDlet.currentMidlet.screen.currentScene, (short)-1);
        // Byte slots 4 and 7 and short slot 1 of the view are written through GameUtil; short slot
        // 1 receives the same animation id 110 loaded above.
        GameUtil.setByteAt(this.view.flags, 4, (byte)1);
        GameUtil.setShortAt(this.view.values, 1, (short)110);
        GameUtil.setByteAt(this.view.flags, 7, (byte)0);
    }

    /**
     * The remainder keeps the sign of nextInt's result, so posX lies between -(4*spreadX-1) and
     * 4*spreadX-1. Only when posX exceeds 2*spreadX is posY kept within ±(spreadY-1); otherwise it
     * is within ±(2*spreadY-1). With spreadX 10 and spreadY 8, posX 25 gives posY in -7..7 and
     * posX -5 gives -15..15. Both spreads must be nonzero, or % throws ArithmeticException.
     */
    public final void randomizePosition() {
        this.posX = GameUtil.random.nextInt() % (Game.spreadX * 4);
        if (posX > 2 * Game.spreadX) {
            this.posY = GameUtil.random.nextInt() % Game.spreadY;
        } else {
            this.posY = GameUtil.random.nextInt() % (2 * Game.spreadY);
        }

        this.view.setPosition(this.posX, this.posY);
    }

    /**
     * Draws first, then resets the view and moves, so each frame shows the position left by the
     * previous call. With offsets 2 and 1, posX 100 and posY 50 become 98 and 49.
     */
    public final void update(Painter painter) {
        this.view.draw(painter);
        this.view.reset();
        this.posX -= this.offsetX;
        this.posY -= this.offsetY;
        this.view.setPosition(this.posX, this.posY);
    }

    /**
     * Leaves view null and the offsets zero, so randomizePosition and update cannot be used on an
     * instance made this way.
     */
    public Actor() {
    }

    // Builds the default resource path used by several loaders
    public static String buildPath(final String key) {
        // Joins "/m", the screen profile and the key with no separator; profile 4 and key "x" give
        // "/m4x".
        return new StringBuffer("/m").append(GameUtil.screenProfile).append(key).toString();
    }

    // Builds the level-variant resource path used by fallback loaders
    public static String buildLevelPath(String key) {
        String path;
        // Profiles 1, 2, 3, 10, 11 and 12 share the "/m0" prefix and profile 5 uses "/m4". Every
        // other profile yields the same path as buildPath, so the fallback retries the same
        // resource for them.
        if (GameUtil.screenProfile != 3 && GameUtil.screenProfile != 1 && GameUtil.screenProfile != 10 && GameUtil.screenProfile != 2 && GameUtil.screenProfile != 11 && GameUtil.screenProfile != 12) {
            if (GameUtil.screenProfile == 5) {
                path = (new StringBuffer("/m4")).append(key).toString();
            } else {
                path = (new StringBuffer("/m")).append(GameUtil.screenProfile).append(key).toString();
            }
        } else {
            path = (new StringBuffer("/m0")).append(key).toString();
        }

        return path;
    }

    // Reads packed entries (a count, the entry sizes, then the entry data), preferring a stored record over the resource
    public static Vector readPackedEntries(final String name) {
        Vector<byte[]> entries = new Vector<byte[]>();
        DataInputStream stream = null;
        // The record store is tried first under this path, which readRecord turns into a store
        // name by replacing '/' with '#'.
        String path = buildPath(name);
        byte[] trailer = null;

        byte[] data;
        try {
            byte[] header = new byte[4];
            if ((data = readRecord(path)) == null) {
                try {
                    InputStream in;
                    // With no stored record, the resource at the profile path is read, or else the
                    // one at the level path. If both are missing the stream wraps null, the read
                    // throws, and the method returns null.
                    if ((in = (new String()).getClass().getResourceAsStream(path)) == null) {
                        in = (new String()).getClass().getResourceAsStream(buildLevelPath(name));
                    }

                    stream = new DataInputStream(in);
                    // available() is taken as the whole length, and readFully fills exactly that
                    // many bytes.
                    data = new byte[stream.available()];
                    stream.readFully(data);
                } catch (Exception e) {
                    return null;
                }
            }

            // The last byte of the data is kept apart and appended as a one-byte array after all
            // entries, so a successful call returns count + 1 elements. If the data is empty this
            // throws, trailer stays null, and a null element is appended instead.
            trailer = new byte[]{data[data.length - 1]};
            System.arraycopy(data, 0, header, 0, 4);
            // Layout: a 4-byte entry count, then one 4-byte size per entry, then the entries back
            // to back. Count 2 with sizes 3 and 5 puts entry 0 at bytes 12 to 14 and entry 1 at
            // bytes 15 to 19.
            int count = GameUtil.bytesToInt(header);
            byte[] sizeBytes = new byte[4];
            Vector<Integer> sizes = new Vector<Integer>();

            for(int i = 0; i < count; ++i) {
                System.arraycopy(data, 4 * (i + 1), sizeBytes, 0, 4);
                sizes.addElement(new Integer(GameUtil.bytesToInt(sizeBytes)));
            }

            int offset = 0;

            for(int i = 0; i < sizes.size(); ++i) {
                byte[] entry = new byte[Integer.parseInt(String.valueOf(sizes.elementAt(i)))];
                // Entry data starts after the 4-byte count and the size table, and offset adds up
                // the sizes already copied.
                System.arraycopy(data, 4 + 4 * sizes.size() + offset, entry, 0, entry.length);
                offset += entry.length;
                entries.addElement(entry);
            }
        } catch (Exception e) {
            // A malformed layout is only printed; the entries read before the failure are still
            // returned, followed by the trailer.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        entries.addElement(trailer);
        return entries;
    }

    // Loads an image, falling back to the level-variant path when needed
    public static SpriteImage loadImage(final String name) {
        // A SpriteImage is always returned. If the fallback path also throws IOException, no image
        // is ever set on it.
        SpriteImage sprite = new SpriteImage();

        try {
            String path = buildPath(name);
            Image image = null;

            try {
                // A failure here is printed with its path. The level path is tried only when this
                // attempt left image null.
                image = Image.createImage(path);
            } catch (Exception e) {
                System.out.println(path);
            }

            if (image == null) {
                image = Image.createImage(buildLevelPath(name));
            }

            sprite.setImage(image);
        } catch (IOException e) {
        }

        return sprite;
    }

    public static SpriteImage loadImageFromBytes(final byte[] bytes) {
        SpriteImage sprite = new SpriteImage();
        // Decodes the whole array as one image; a null array throws, because bytes.length is read.
        sprite.setImage(Image.createImage(bytes, 0, bytes.length));
        return sprite;
    }

    /**
     * Nothing is caught here: when neither path exists the returned stream wraps null and fails on
     * its first read.
     */
    public static DataInputStream openStream(final String key) {
        String path = buildPath(key);
        InputStream in;
        if ((in = (new String()).getClass().getResourceAsStream(path)) == null) {
            in = (new String()).getClass().getResourceAsStream(buildLevelPath(key));
        }

        return new DataInputStream(in);
    }

    public static byte[] readResource(final String name) {
        DataInputStream stream = null;
        byte[] data = null;

        // Returns null when neither path can be read, since the exception is printed and data is
        // still null. A failure inside readFully after allocation returns the partly filled array.
        try {
            String path = buildPath(name);
            InputStream in;
            if ((in = (new String()).getClass().getResourceAsStream(path)) == null) {
                in = (new String()).getClass().getResourceAsStream(buildLevelPath(name));
            }

            stream = new DataInputStream(in);
            data = new byte[stream.available()];
            stream.readFully(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return data;
    }

    // Decodes a packed string table: a count followed by length-prefixed entries
    public static String[] readStringTable(final byte[] bytes) {
        // Layout: two bytes skipped unread, a 2-byte count at offset 2, then entries of a 2-byte
        // big-endian length followed by that many bytes, until the array ends. Bytes 00 00 00 02
        // 00 03 then 3 bytes, then 00 01 then 1 byte, give two strings. More entries than the
        // count, or a negative count, end in an exception and a null result; fewer entries leave
        // trailing null slots.
        try {
            int pos = 0;
            int index = 0;
            pos += 2;
            short count = readShort(bytes, 2);
            String[] strings = new String[count];
            pos += 2;

            while (pos < bytes.length) {
                short len = readShort(bytes, pos);
                pos += 2;
                strings[index++] = GameUtil.decodeUtf8Range(bytes, pos, len);
                pos += len;
            }

            return strings;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads a big-endian short from two bytes
    private static short readShort(final byte[] b, int pos) {
        // The high byte is shifted unmasked, but its sign bits fall outside the 16 bits the cast
        // keeps. So 0x01 0xFF gives 511 and 0xFF 0xFF gives -1.
        int value = (b[pos++] << 8) | (b[pos] & 0xff);
        return (short)value;
    }

    // Reads the stored record for a name as a string
    public static String readRecordString(final String key) {
        byte[] data;
        // Returns null when readRecord finds no record; otherwise the bytes are decoded by
        // GameUtil.decodeUtf8.
        if ((data = readRecord(key)) != null) {
            return GameUtil.decodeUtf8(data);
        } else {
            return null;
        }
    }

    // Saves bytes into a named record store slot
    public static void saveRecord(final String name, final byte[] data) {
        // Keeps one record per store: the first save adds it and later saves overwrite record id
        // 1, the id MIDP gives the first record added to a store. The name is used unchanged,
        // without the '/' to '#' mapping that readRecord applies. Failures are swallowed, and the
        // store is closed whenever it was opened.
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (store == null) {
                    return;
                }

                store.closeRecordStore();
            } catch (Exception e) {
            }

        }

    }

    // Reads the first stored record from a named store ('/' in the name becomes '#')
    public static byte[] readRecord(String key) {
        // Slashes are replaced by '#' before the store is opened, so paths like those from
        // buildPath map to store names.
        key = GameUtil.replaceAll(key, "/", "#");
        RecordStore store = null;
        byte[] data = null;

        try {
            // Opening with create set to true makes an empty store for an unknown key. nextRecord
            // then throws on the empty enumeration, which is caught, so null comes back. Without a
            // comparator the enumeration order is unspecified, but stores written by saveRecord
            // hold only one record.
            store = RecordStore.openRecordStore(key, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            data = records.nextRecord();
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }

        }

        return data;
    }

    // Loads typed entries from a resource file, each kept as its type byte followed by its data
    public static Vector readEntries(final String name) {
        DataInputStream stream = null;
        Vector<byte[]> entries = new Vector<byte[]>();

        try {
            String path = buildPath(name);
            InputStream in;
            if ((in = (new String()).getClass().getResourceAsStream(path)) == null) {
                in = (new String()).getClass().getResourceAsStream(buildLevelPath(name));
            }

            stream = new DataInputStream(in);
            byte[] data;
            byte[] entry;
            try {
                int pos = 0;
                data = new byte[stream.available()];
                stream.readFully(data);

                // Each entry has a 10-byte header before its data: one byte skipped, a type byte
                // at offset 1, four bytes skipped, a 4-byte length at offset 6, then the data at
                // offset 10. The stored array is the type byte followed by the data, so length 3
                // gives a 4-byte entry and the next header starts 13 bytes on.
                while(true) {
                    if (pos >= data.length) {
                        // This is the normal exit; returning here still runs the finally block
                        // that closes the stream.
                        return entries;
                    }

                    ++pos;
                    byte entryType = data[pos];
                    // typePos keeps the index of the type byte so the copy below can put it at
                    // entry[0].
                    int typePos = pos++;
                    pos += 4;
                    int length = GameUtil.readInt(data, pos);
                    pos += 4;
                    entry = new byte[length + 1];
                    System.arraycopy(data, typePos, entry, 0, 1);
                    System.arraycopy(data, pos, entry, 1, length);
                    pos += length;
                    entries.addElement(entry);
                }
            } catch (IOException e) {
                // A read failure returns null. A truncated entry instead throws a non-IO exception
                // and falls to the outer catch.
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            // A missing resource (a stream over null) or a truncated entry lands here and returns
            // the entries parsed so far, possibly none.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return entries;
    }

    // Parses typed payloads into string, byte, short, int, long, or table values
    public static Object parseData(final byte[] bytes) {
        // bytes[0] is a type tag. Tags 0 to 4 give a list of length-prefixed items, 5 gives an
        // array of DataBlocks, and any other tag gives null.
        if (bytes == null) {
            return null;
        } else {
            int pos = 0;
            byte width = 0;
            byte tag = bytes[0];
            pos++;
            DataBlock[] blocks = null;
            // The tag 5 header gives bytes[1] as the number of columns in every block and bytes[2]
            // as the number of blocks.
            if (tag == 5) {
                width = bytes[1];
                pos++;
                blocks = new DataBlock[bytes[2]];
                pos++;
            }

            Vector<Object> items = new Vector<Object>();
            if (tag == 5) {
                if (blocks == null) {
                    return null;
                }

                for (int blockIndex = 0; blockIndex < blocks.length; ++blockIndex) {
                    blocks[blockIndex] = new DataBlock();

                    for (int col = 0; col < width; ++col) {
                        // Each column starts with a 2-byte size that counts the 2-byte kind after
                        // it, so the payload is size - 2 bytes; size 6 with kind 2 holds two
                        // shorts.
                        short size = GameUtil.readShort(bytes, pos);
                        pos += 2;
                        short kind = GameUtil.readShort(bytes, pos);
                        pos += 2;
                        byte[] chunk;
                        // Kinds 0 to 4 fill the block's strings, bytes, shorts, ints or longs. A
                        // second column of the same kind in one block replaces the first.
                        if (kind == 0) {
                            chunk = new byte[size - 2];
                            System.arraycopy(bytes, pos, chunk, 0, chunk.length);
                            pos += size - 2;

                            short length;
                            // The string payload is a run of 2-byte lengths, each followed by that
                            // many bytes. idx steps over the length field, then the loop adds the
                            // string's length.
                            for (int idx = 0; idx < chunk.length; idx += length) {
                                length = GameUtil.readShort(chunk, idx);
                                idx += 2;
                                items.addElement(GameUtil.decodeUtf8Range(chunk, idx, length));
                            }

                            // items is cleared after each string column, so a column keeps only
                            // its own strings.
                            if (!items.isEmpty()) {
                                blocks[blockIndex].strings = new String[items.size()];

                                for (int idx = 0; idx < items.size(); ++idx) {
                                    blocks[blockIndex].strings[idx] = (String)items.elementAt(idx);
                                }

                                items.removeAllElements();
                            }
                        } else if (kind == 2) {
                            blocks[blockIndex].shorts = new short[(size - 2) / 2];

                            // size / 2 - 1 equals (size - 2) / 2, the array length, so the loop
                            // fills every slot.
                            for (int idx = 0; idx < size / 2 - 1; ++idx) {
                                blocks[blockIndex].shorts[idx] = GameUtil.readShort(bytes, pos);
                                pos += 2;
                            }
                        } else if (kind == 1) {
                            blocks[blockIndex].bytes = new byte[size - 2];

                            for (int idx = 0; idx < blocks[blockIndex].bytes.length; ++idx) {
                                blocks[blockIndex].bytes[idx] = bytes[pos];
                                ++pos;
                            }
                        } else if (kind == 3) {
                            blocks[blockIndex].ints = new int[(size - 2) / 4];

                            for (int idx = 0; idx < blocks[blockIndex].ints.length; ++idx) {
                                blocks[blockIndex].ints[idx] = GameUtil.readInt(bytes, pos);
                                pos += 4;
                            }
                        } else if (kind == 4) {
                            blocks[blockIndex].longs = new long[(size - 2) / 8];

                            for (int idx = 0; idx < blocks[blockIndex].longs.length; ++idx) {
                                blocks[blockIndex].longs[idx] = GameUtil.bytesToLong(bytes, pos);
                                pos += 8;
                            }
                        }
                    }
                }

                return blocks;
            } else {
                int slot;
                int index;
                // Tags 0 to 4 share one layout: items of a 2-byte length followed by that many
                // bytes, until the array ends. They are returned as String[], byte[][], short[][],
                // int[][] or long[][].
                if (tag == 0) {
                    while(pos < bytes.length) {
                        short length = GameUtil.readShort(bytes, pos);
                        pos += 2;
                        byte[] chunk = new byte[length];
                        System.arraycopy(bytes, pos, chunk, 0, chunk.length);
                        // Each string is decoded separately with GameUtil.decodeUtf8.
                        String text = GameUtil.decodeUtf8(chunk);
                        pos += length;
                        items.addElement(text);
                    }

                    String[] strings = new String[items.size()];

                    for(index = 0; index < items.size(); ++index) {
                        strings[index] = (String)items.elementAt(index);
                    }

                    items.removeAllElements();
                    return strings;
                } else if (tag == 1) {
                    while(pos < bytes.length) {
                        short length = GameUtil.readShort(bytes, pos);
                        pos += 2;
                        byte[] chunk = new byte[length];
                        System.arraycopy(bytes, pos, chunk, 0, chunk.length);
                        pos += length;
                        items.addElement(chunk);
                    }

                    byte[][] byteTable = new byte[items.size()][];

                    for(index = 0; index < items.size(); ++index) {
                        byteTable[index] = (byte[])items.elementAt(index);
                    }

                    items.removeAllElements();
                    return byteTable;
                } else if (tag == 2) {
                    while(pos < bytes.length) {
                        short length = GameUtil.readShort(bytes, pos);
                        pos += 2;
                        byte[] chunk = new byte[length];
                        System.arraycopy(bytes, pos, chunk, 0, chunk.length);
                        pos += length;
                        index = 0;
                        // Each row holds length / 2 shorts. For an even length the inner loop
                        // reads the whole chunk, so the outer loop ends after one pass; an empty
                        // chunk gives an empty row.
                        short[] row = new short[chunk.length / 2];

                        while(index < chunk.length) {
                            for(slot = 0; slot < row.length; ++slot) {
                                row[slot] = GameUtil.readShort(chunk, index);
                                ++index;
                                ++index;
                            }
                        }

                        items.addElement(row);
                    }

                    short[][] shortTable = new short[items.size()][];

                    for(index = 0; index < shortTable.length; ++index) {
                        shortTable[index] = (short[])items.elementAt(index);
                    }

                    items.removeAllElements();
                    return shortTable;
                } else if (tag == 3) {
                    while(pos < bytes.length) {
                        short length = GameUtil.readShort(bytes, pos);
                        pos += 2;
                        byte[] chunk = new byte[length];
                        System.arraycopy(bytes, pos, chunk, 0, chunk.length);
                        pos += length;
                        // Rows hold length / 4 ints read 4 bytes apart; an 8-byte chunk gives a
                        // row of two ints.
                        int[] row = new int[chunk.length / 4];
                        index = 0;

                        while(index < chunk.length) {
                            for(slot = 0; slot < row.length; ++slot) {
                                row[slot] = GameUtil.readInt(chunk, index);
                                index += 4;
                            }
                        }

                        items.addElement(row);
                    }

                    int[][] intTable = new int[items.size()][];

                    for(index = 0; index < items.size(); ++index) {
                        intTable[index] = (int[])items.elementAt(index);
                    }

                    items.removeAllElements();
                    return intTable;
                } else if (tag == 4) {
                    while(pos < bytes.length) {
                        short length = GameUtil.readShort(bytes, pos);
                        pos += 2;
                        byte[] chunk = new byte[length];
                        System.arraycopy(bytes, pos, chunk, 0, chunk.length);
                        pos += length;
                        index = 0;
                        // Rows hold length / 8 longs, read by GameUtil.bytesToLong 8 bytes apart.
                        long[] row = new long[chunk.length / 8];

                        while(index < chunk.length) {
                            for(slot = 0; slot < row.length; ++slot) {
                                row[slot] = GameUtil.bytesToLong(chunk, index);
                                index += 8;
                            }
                        }

                        items.addElement(row);
                    }

                    long[][] longTable = new long[items.size()][];

                    for(index = 0; index < items.size(); ++index) {
                        longTable[index] = (long[])items.elementAt(index);
                    }

                    items.removeAllElements();
                    return longTable;
                } else {
                    // An unknown tag returns null, the same result as a null input.
                    return null;
                }
            }
        }
    }
}

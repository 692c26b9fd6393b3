/*
 * Splits a short array of length-prefixed records into DataBlocks. Each block's array sizes come
 * from its four-short fields, and its strings are filled from GameData text or from a stored
 * record. The stored string is read once, in the static initializer, from the record named by
 * storeName. It is split on NUL characters so that placeholder codes 20001, 20002 and 20003 take
 * its first, second and third pieces.
 */
package unnamed;

import java.util.Vector;

public final class RecordParser
{
    private static String storedText;
    private static String storeName;

    static
    {
        storedText = null;
        storeName = "kg1";
        storedText = Actor.readRecordString(storeName);
    }

    private static DataBlock parseRecord(short[] data, int start, int end) {
        DataBlock dataBlock = new DataBlock();
        byte[] capacities = new byte[8];
        
        // First pass: each field is four shorts, and a type of 0, 1, 2 or 3 in its first short
        // counts toward the byte, short, int or string array.
        for (int i = start; i < end; i += 4) {
            if (data[i] == 0) {
                capacities[0]++;
            }
            else if (data[i] == 1) {
                capacities[1]++;
            }
            else if (data[i] == 2) {
                capacities[2]++;
            }
            else if (data[i] == 3) {
                capacities[3]++;
            }
        }

        dataBlock.bytes = new byte[capacities[0]];
        dataBlock.shorts = new short[capacities[1]];
        dataBlock.ints = new int[capacities[2]];
        dataBlock.strings = new String[capacities[3]];
        
        // The second pass fills only strings, using capacities[7] as the write cursor; the byte,
        // short and int arrays keep their zero values.
        for (int i = start; i < end; i += 4)
        {

            if (data[i] == 0) {}
            else if (data[i] == 1) {
                if (data[i + 1] == 1) {
                    
                }
            }
            else if (data[i] == 2) {}
            else if (data[i] == 3) {
                // A type-3 field with subtype -1 ends the record early, leaving later string slots
                // null.
                if (data[i + 1] == -1) {
                    return dataBlock;
                }
                if (data[i + 1] == 0) {

                    // Subtype 0 takes text id data[i + 2] % 1000; e.g. 2015 reads text 15.
                    dataBlock.strings[capacities[7]] = GameData.getText(data[i + 2] % 1000);
                    capacities[7]++;
                }
                else if (data[i + 1] == 1 || data[i + 1] == 3 || data[i + 1] == 2) {}
                else if (data[i + 1] == 20001) {
                    if (storedText != null)
                    {
                        String[] keys = GameUtil.split(storedText,String.valueOf('\0'));
                        dataBlock.strings[capacities[7]] = keys[0];
                        capacities[7]++;
                    }
                }
                else if (data[i + 1] == 20002) {
                    if (storedText != null)
                    {
                        String[] keys = GameUtil.split(storedText,String.valueOf('\0'));
                        dataBlock.strings[capacities[7]] = keys[1];
                        capacities[7]++;
                    }
                }
                if (data[i + 1] != 20003) continue;
                if (storedText != null) {
                    String[] keys = GameUtil.split(storedText,String.valueOf('\0'));
                    dataBlock.strings[capacities[7]] = keys[2];
                    capacities[7]++;
                }
            }
        }
        return dataBlock;
    }

    public static DataBlock[] parseRecords(short[] data) {
        if (data != null) {
            Vector vector = new Vector();
            for (int i = 0; i < data.length; ++i) {
                if (data[i] <= 0) continue;
                // data[i] is the record length L; the record spans i + 1 to i + L inclusive. Then
                // i += L plus the loop's ++i lands on the next length: {4, a, b, c, d, 4, ...}
                // parses indexes 1 to 4 and resumes at 5. Nonpositive entries are skipped one at a
                // time.
                vector.addElement(parseRecord(data, i + 1, data[i] + 1 + i));
                i += data[i];
            }
            DataBlock[] dataBlocks = new  DataBlock[vector.size()];
            vector.copyInto(dataBlocks);
            return dataBlocks;
        }
        return null;
    }

}

/*
 * Reads a binary map resource into flat short arrays, each holding records of a fixed size. load
 * reads the sections in a fixed order, closes the stream in every case, and copies the arrays into
 * a new MapData. Any exception ends parsing silently, so sections not yet reached stay null. mapId
 * comes from the digits of the resource name.
 */
package unnamed;

import java.io.DataInputStream;

public class MapData
{
	/**
	 * Two shorts per tile.
	 */
	public short[] tiles;
	/**
	 * Four shorts per part; the second comes from a byte.
	 */
	public short[] parts;
	/**
	 * Four entries per blob, with every point group's blobs packed back to back.
	 */
	public short[] shapes;
	/**
	 * Four shorts per face.
	 */
	public short[] polygons;
	public short[] lines;
	/**
	 * A pair per point group: the first and the last index of its blobs in shapes, both inclusive.
	 */
	public short[] points;
	boolean enabled;
	public short mapId = 0;

	protected MapData(boolean enabledFlag)
	{
		this.enabled = enabledFlag;
	}

	public MapData()
	{
	}

	/**
	 * Returns -1 when the character is absent, including for empty text.
	 */
	public static int lastIndexOf(String text, char target)
	{
		int index = text.length() - 1;
		while (index >= 0)
		{
			if (text.charAt(index) == target)
			{
				return index;
			}
			index--;
		}
		return -1;
	}

	public static MapData load(String name, DataInputStream resource, boolean enabledFlag)
	{
		short[] tiles = null;
		short[] parts = null;
		short[] shapes = null;
		short[] polygons = null;
		short[] lines = null;
		short[] points = null;
		MapData mapData = new MapData(enabledFlag);
		try
		{
			// The leading short and string are read only to move past them.
			resource.readShort();
			resource.readUTF();
			// The count is a signed byte, so a value above 127 reads as negative; the negative
			// array size then throws, and the catch swallows it.
			byte tileCount = resource.readByte();
			tiles = new short[tileCount << 1];
			byte index = 0;
			while (index < tileCount)
			{
				tiles[index * 2] = resource.readShort();
				tiles[index * 2 + 1] = resource.readShort();
				index++;
			}
			short partCount = resource.readShort();
			parts = new short[partCount << 2];
			short partIndex = 0;
			while (partIndex < partCount)
			{
				parts[partIndex * 4] = resource.readShort();
				parts[partIndex * 4 + 1] = resource.readByte();
				parts[partIndex * 4 + 2] = resource.readShort();
				parts[partIndex * 4 + 3] = resource.readShort();
				partIndex++;
			}
			short shapeCount = resource.readShort();
			// shapeCount must cover four entries for every blob in every group; otherwise an
			// out-of-bounds write ends parsing.
			shapes = new short[shapeCount];
			short pointCount = resource.readShort();
			short shapeCursor = 0;
			points = new short[pointCount << 1];
			int pointIndex = 0;
			while (pointIndex < pointCount)
			{
				// With a first group of 2 blobs this stores [0,7]; a group with no blobs stores an
				// end of start-1.
				points[pointIndex * 2] = shapeCursor;
				short blobCount = resource.readShort();
				short shapeIndex = 0;
				while (shapeIndex < blobCount)
				{
					shapes[shapeCursor++] = resource.readShort();
					shapes[shapeCursor++] = resource.readShort();
					shapes[shapeCursor++] = resource.readShort();
					shapes[shapeCursor++] = resource.readByte();
					shapeIndex++;
				}
				points[pointIndex * 2 + 1] = (short) (shapeCursor - 1);
				pointIndex++;
			}
			short faceCount = resource.readShort();
			byte groupCount = resource.readByte();
			polygons = new short[faceCount << 2];
			short faceIndex = 0;
			short clusterIndex = 0;
			// Each group's starting face index is stored as a byte in a local table that is not
			// kept; clusterIndex counts faces, not shorts.
			byte[] clusterTable = new byte[groupCount];
			byte groupIndex = 0;
			while (groupIndex < groupCount)
			{
				clusterTable[groupIndex] = (byte) clusterIndex;
				short clusterSize = resource.readShort();
				short vertexIndex = 0;
				while (vertexIndex < clusterSize)
				{
					polygons[faceIndex++] = resource.readShort();
					polygons[faceIndex++] = resource.readShort();
					polygons[faceIndex++] = resource.readShort();
					polygons[faceIndex++] = resource.readShort();
					vertexIndex++;
				}
				clusterIndex += clusterSize;
				groupIndex++;
			}
			// These records are parsed into local arrays that are not kept.
			short firstWideCount = resource.readShort();
			short[] firstWideRecords = new short[firstWideCount * 6];
			int recordIndex = 0;
			while (recordIndex < firstWideCount)
			{
				firstWideRecords[recordIndex * 6] = resource.readShort();
				firstWideRecords[recordIndex * 6 + 1] = resource.readShort();
				firstWideRecords[recordIndex * 6 + 2] = resource.readShort();
				firstWideRecords[recordIndex * 6 + 3] = resource.readShort();
				// The trailing int goes to GameUtil.splitIntToShorts at the slot after the four
				// shorts, which is why each record has six slots.
				GameUtil.splitIntToShorts(resource.readInt(), firstWideRecords, recordIndex * 6 + 4);
				recordIndex++;
			}
			short firstNarrowCount = resource.readShort();
			short[] firstNarrowRecords = new short[firstNarrowCount << 2];
			recordIndex = 0;
			while (recordIndex < firstNarrowCount)
			{
				firstNarrowRecords[recordIndex * 4] = resource.readShort();
				firstNarrowRecords[recordIndex * 4 + 1] = resource.readShort();
				GameUtil.splitIntToShorts(resource.readInt(), firstNarrowRecords, recordIndex * 4 + 2);
				recordIndex++;
			}
			short secondNarrowCount = resource.readShort();
			short[] secondNarrowRecords = new short[secondNarrowCount << 2];
			recordIndex = 0;
			while (recordIndex < secondNarrowCount)
			{
				secondNarrowRecords[recordIndex * 4] = resource.readShort();
				secondNarrowRecords[recordIndex * 4 + 1] = resource.readShort();
				GameUtil.splitIntToShorts(resource.readInt(), secondNarrowRecords, recordIndex * 4 + 2);
				recordIndex++;
			}
			short secondWideCount = resource.readShort();
			short[] secondWideRecords = new short[secondWideCount * 6];
			recordIndex = 0;
			while (recordIndex < secondWideCount)
			{
				secondWideRecords[recordIndex * 6] = resource.readShort();
				secondWideRecords[recordIndex * 6 + 1] = resource.readShort();
				secondWideRecords[recordIndex * 6 + 2] = resource.readShort();
				secondWideRecords[recordIndex * 6 + 3] = resource.readShort();
				GameUtil.splitIntToShorts(resource.readInt(), secondWideRecords, recordIndex * 6 + 4);
				recordIndex++;
			}
			short lineCount = resource.readShort();
			lines = new short[lineCount << 1];
			int lineIndex = 0;
			while (lineIndex < lineCount)
			{
				lines[lineIndex * 2] = resource.readShort();
				lines[lineIndex * 2 + 1] = resource.readShort();
				lineIndex++;
			}
		}
		catch (Exception exception)
		{
		}
		finally
		{
			// The stream is closed whether parsing finished or failed.
			try
			{
				if (resource != null)
				{
					resource.close();
				}
			}
			catch (Exception exception)
			{
			}
		}
		// The arrays are assigned even after a failure, so sections that were never reached are
		// null.
		mapData.tiles = tiles;
		mapData.points = points;
		mapData.parts = parts;
		mapData.shapes = shapes;
		mapData.polygons = polygons;
		mapData.lines = lines;
		int dot = lastIndexOf(name, '.');
		int slash = lastIndexOf(name, '/');
		// The text between the last '/' and the last '.' must be an integer, e.g. "maps/12.bin"
		// gives 12. A name with no dot makes substring throw, and that exception is not caught
		// here.
		mapData.mapId = (short) Integer.parseInt(name.substring(slash + 1, dot));
		return mapData;
	}
}

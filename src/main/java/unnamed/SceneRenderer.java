/*
 * Draws a screen layer by passing each entry of the draw table at screenIndex + 1 to one shared
 * CommandRenderer; returns at once when that table is null.
 */
package unnamed;

public final class SceneRenderer
{
	public static CommandRenderer renderer = new CommandRenderer();

	public static void drawLayer(Painter painter, int screenIndex, int offsetX, int offsetY, int width, int height)
	{
		short[][] table = null;
		if ((table = GameData.getDrawTable(screenIndex + 1)) == null)
		{
			return;
		}
		int index = 0;
		while (true)
		{
			if (index >= table.length)
			{
				return;
			}
			renderer.drawLabel(painter, table[index], offsetX, offsetY, width, height, null);
			index++;
		}
	}
}

/*
 * Loads a tile map from a resource file and renders one frame of it around a focus player.
 * switchMap or loadMap parses the header, the tile cells and the optional object groups, feeds the
 * cells to the path finder and prebuilds a whole-map image. loadObjects can then turn layer-0
 * objects into Combatants and choose a particle overlay. Each tile cell has three bytes: an image
 * id offset by 1000, a frame number plus one, and a kind byte, where 1 blocks movement and 2 marks
 * the start cell. render places the camera, then draws the background, parallax layers 5 and 4,
 * layer 2, the depth-sorted layer 3 and layer 1, followed by flash and overlay effects. Camera,
 * offset, tile size and effect counters are static, so every TileMap shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

public final class TileMap {
	/**
	 * With 2, render blits mapImage, which buildBackground prepares at load time; any other value
	 * makes render call drawTiles for the visible cells every frame.
	 */
	public static byte renderMode = 2;
	public byte mode = 0;
	public byte[] tileData = null;
	public short[][][] objectData = null;
	public Combatant player = null;
	/**
	 * Copied from the player's INT_ID slot by setPlayer.
	 */
	public static int focusId = 0;
	public Vector sprites = new Vector();
	public Vector extraSprites = new Vector();
	/**
	 * Only the avatars of these Combatants are drawn, after layer 2 and before the depth-sorted
	 * layer.
	 */
	public Vector activeSprites = new Vector();
	public int mapId = -1;
	/**
	 * Top-left of the view in map pixels, set by render from the player; offsetX and offsetY are
	 * added on top to get the drawn view position.
	 */
	public static int cameraX = 0;
	public static int cameraY = 0;
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static byte tileWidth;
	public static byte tileHeight;
	private short mapCols; 
	private short mapRows;
	public int pixelWidth = 0;
	public int pixelHeight = 0;
	/**
	 * While positive, render adds shakeTable[shakeIndex - 1] to cameraY and then decrements the
	 * index once per frame. A start value of n therefore walks entries n-1 down to 0. This is
	 * applied only when the map is at least as tall as the screen.
	 */
	public static byte shakeIndex = 0;
	public static byte[] shakeTable;
	public int[] backgroundColors = null;
	public short startX = 0;
	public short startY = 0;
	public PathFinder pathFinder = new PathFinder();
	public SpriteImage mapImage = null;
	private ParticleLayer overlay = null;
	private Vector overlayItems = new Vector();
	/**
	 * Per-frame countdowns decremented by render; each effect is drawn while its counter is above
	 * zero.
	 */
	public static byte flashFrames;
	public static byte fadeFrames;
	
	static {
		byte[] shakeOffsets = new byte[6];
		shakeOffsets[0] = -8;
		shakeOffsets[2] = -5;
		shakeOffsets[4] = -3;
		TileMap.shakeTable = shakeOffsets;
		TileMap.flashFrames = 0;
		TileMap.fadeFrames = 0;
	}
	
	public TileMap() {
		super();
		// Gives render a camera target at 0,0 before setPlayer supplies the real one.
		if(this.player == null) {
			this.player = new Combatant();
			this.player.setX(0);
			this.player.setY(0);
		}
	}
	
	public final void switchMap(int mapId) {
		/*
		 * 加载地图
		 */
		if(this.mapId != mapId) {
			this.mapId = mapId; 
			if(!this.sprites.isEmpty()) {
				this.sprites.removeAllElements();
			}
			if(!this.activeSprites.isEmpty()) {
				this.activeSprites.removeAllElements();
			}
			this.loadMap(mapId, true);
		}
	}
	
	private void drawActiveSprites(Painter painter) {
		/*
		 * 查看 activeSprites vector中是否有内容，如果有逐一绘制
		 */
		int index;
		Combatant sprite;
		if(this.activeSprites.isEmpty()) {
			return;
		}
		index = 0;
		while(index < this.activeSprites.size()) {
			// Entries without an avatar are skipped.
			if((sprite = (Combatant)this.activeSprites.elementAt(index)).avatar != null) {
				sprite.avatar.draw(painter);
			}
			++index;
		}
	}
	
	public final boolean render(Painter painter) {
		/*
		 * 视图render，修订相机位置和坐标
		 */
		int cameraX;
		int cameraY;
		
		// backgroundColors is only set by loadMap, so false means no map has been loaded yet and
		// nothing was drawn.
		if(this.backgroundColors == null) {
			return false;
		}
		if(this.player != null) {
			// The camera follows the player's centre and is clamped to the map. For example, with
			// a 240-wide screen and an 800-wide map: a centre of 500 gives 380, a centre of 60
			// gives 0, and a centre of 760 (40 from the edge, under 120) gives 560. A map narrower
			// than the screen leaves cameraX unchanged.
			cameraX = this.player.getX() + this.player.getWidth() / 2;
			cameraY = this.player.getY() + this.player.getHeight() / 2;
			if(this.pixelWidth >= Game.screenWidth) {
				if(cameraX < Game.screenWidth / 2) {
					TileMap.cameraX = 0;
				}
				else if(this.pixelWidth - cameraX < Game.screenWidth / 2) {
					TileMap.cameraX = this.pixelWidth - Game.screenWidth;
				}
				else {
					TileMap.cameraX = cameraX - Game.screenWidth / 2;
				}
			}
			if(this.pixelHeight >= Game.screenHeight) {
				if(cameraY < Game.screenHeight / 2) {
					TileMap.cameraY = 0;
				}
				else if(this.pixelHeight - cameraY < Game.screenHeight / 2) {
					TileMap.cameraY = this.pixelHeight - Game.screenHeight;
					
				}
				else {
					TileMap.cameraY = cameraY - Game.screenHeight / 2;
					
				}
				if(TileMap.shakeIndex > 0) {
					TileMap.cameraY += TileMap.shakeTable[TileMap.shakeIndex - 1];
				}
			}
			
			
		}
		/*
		 * 计算视图坐标， 并填充背景色
		 */
		int viewX = TileMap.cameraX + TileMap.offsetX;
		int viewY = TileMap.cameraY + TileMap.offsetY;
		ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, this.backgroundColors[0]);
		long startTime = System.currentTimeMillis();
		
		if(TileMap.renderMode == 2) {
			ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
			ImageDrawer.drawImageAt(painter, this.mapImage, -viewX, -viewY);
		}
		else {
			this.drawTiles(painter, viewX, viewY, false);
		}
		long tilesTime = System.currentTimeMillis();
		
		// 记录各层绘制耗时
		Game.drawTimes.buffer = new StringBuffer();
		Game.drawTimes.append(String.valueOf(tilesTime - startTime) + " ");
		// Parallax: layer 5 scrolls horizontally at a tenth of the view and layer 4 at half, while
		// both follow the full vertical view. A viewX of 300 draws them at 30 and 150.
		this.drawLayer(painter, 5, viewX / 10, viewY);
		long layer5Time = System.currentTimeMillis();
		Game.drawTimes.append(String.valueOf(layer5Time - tilesTime) + " ");
		this.drawLayer(painter, 4, viewX / 2, viewY);
		long layer4Time = System.currentTimeMillis();
		Game.drawTimes.append(String.valueOf(layer4Time - layer5Time) + " ");
		this.drawLayer(painter, 2, viewX, viewY);
		this.drawActiveSprites(painter);
		long layer2Time = System.currentTimeMillis();
		Game.drawTimes.append(String.valueOf(layer2Time - layer4Time) + " ");
		// The fade tiling covers the background layers but lies under the sprites and layer 1
		// drawn after it.
		if(TileMap.fadeFrames > 0) {
			ImageDrawer.drawTiledById(painter, 0, 0, Game.screenWidth, Game.screenHeight, 5);
			--TileMap.fadeFrames;
		}
		this.drawSprites(painter, 3, viewX, viewY);
		long spritesTime = System.currentTimeMillis();
		Game.drawTimes.append(String.valueOf(spritesTime - layer2Time) + " ");
		this.drawLayer(painter, 1, viewX, viewY);
		long layer1Time = System.currentTimeMillis();
		Game.drawTimes.append(String.valueOf(layer1Time - spritesTime) + " ");
		
		// Clears everything drawn so far and shows image 175 full screen; only the particle
		// overlay is drawn over it.
		if(TileMap.flashFrames > 0) {
			ImageDrawer.clearScreen(painter);
			ImageDrawer.drawImageAt(painter, GameData.getImage(175), 0, 0);
			--TileMap.flashFrames;
			
		}
		if(this.overlay != null) {
			this.overlay.run(painter, Game.tick, viewX, viewY);
		}
		
		if(TileMap.shakeIndex > 0) {
			--TileMap.shakeIndex;
		}
		return true;
	}
	
	private void drawTiles(Painter painter, int viewX, int viewY, boolean isPrecalculated) {
		/*
		 * 绘制tile贴图。
		 * painter: 画笔， viewX：视图X坐标， viewY：视图Y坐标， isPrecalculated： 为 true 时将整张地图绘制到背景图
		 */
		int startCol = viewX / TileMap.tileWidth;
		int startRow = viewY / TileMap.tileHeight;
		if(startCol < 0) {
			startCol = 0;
		}
		if(startRow < 0) {
			startRow = 0;
		}
		
		int endRow = (viewY + Game.screenHeight) / TileMap.tileHeight + 1;
		if(isPrecalculated) {
			endRow = this.pixelHeight / TileMap.tileHeight + 1;
		}
		else if(endRow > this.mapRows) {
			endRow = this.mapRows;
		}
		
		int endCol = (viewX + Game.screenWidth) / TileMap.tileWidth + 1;
		if(isPrecalculated) {
			endCol = this.pixelWidth / TileMap.tileWidth + 1;
		}
		else if(endCol > this.mapCols) {
			endCol = this.mapCols;
		}
		
		for(int row = startRow; row < endRow; row++) {
			for(int col = startCol; col < endCol; col++) {
				int cell = row * this.mapCols + col;
				SpriteImage tileImage;
				if(cell * 3 <= this.tileData.length - 1) {
					if((tileImage = GameData.getImage(this.tileData[cell * 3] + 1000)) != null) {
						if(tileImage.image != null) {
							int frame = this.tileData[cell * 3 + 1] - 1;
							// The tile image is a grid of tile-sized frames read row by row. For a
							// 64-wide image with 16-pixel tiles there are 4 per row, so frame byte
							// 7 gives frame 6, srcX 6 % 4 * 16 = 32 and srcY 6 / 4 = row 1.
							int srcY = frame / (tileImage.width / TileMap.tileWidth) * TileMap.tileHeight;
							int srcX = frame % (tileImage.width / TileMap.tileWidth) * TileMap.tileWidth;
							int destX = col * TileMap.tileWidth - viewX;
							int destY = row * TileMap.tileHeight - viewY;
							if(isPrecalculated) {
								// When drawing into the prebuilt map image, clipping is bounded by
								// the map rectangle rather than the screen.
								ImageDrawer.clipToBounds(painter, destX, destY, TileMap.tileWidth, TileMap.tileHeight, 0, 0, this.pixelWidth, this.pixelHeight, false);
							}
							else {
								ImageDrawer.clipRectVisible(painter, destX, destY, TileMap.tileWidth, TileMap.tileHeight);
							}
							
							ImageDrawer.drawImageTransformed(painter, tileImage, destX, destY, srcX, srcY, TileMap.tileWidth, TileMap.tileHeight, (byte)0, 0);
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * Sorts the vector in place by bottom edge with an insertion sort: y plus height for a
	 * Combatant, or entry [2] for a map object entry, which is stored at its base. Only strictly
	 * larger keys shift right, so equal keys keep their order. For example, keys 50, 30, 40 end as
	 * 30, 40, 50.
	 */
	private static Vector sortByDepth(Vector vector) {
		
		int key = 0;
		int prev = 0;
		int prevKey = 0;
		
		int index = 1;
		while(index < vector.size()) {
			prev = index - 1;
			Object element = vector.elementAt(index);
			if((element instanceof Combatant)) {
				Combatant sprite = (Combatant)element;
				key = sprite.getY() + sprite.getHeight();
			}
			else {
				key = ((short[])element)[2];
			}
			if((vector.elementAt(prev) instanceof Combatant)) {
				prevKey = ((Combatant)vector.elementAt(prev)).getY() + ((Combatant)vector.elementAt(prev)).getHeight();
			}
			else {
				prevKey = ((short[])vector.elementAt(prev))[2];
			}
			
			// Shift larger keys one slot right until the key fits; prev reaching -1 means the element
			// goes to the front.
			while(key < prevKey) {
				vector.setElementAt(vector.elementAt(prev), prev + 1);
				--prev;
				if(prev == -1) break;
				if((vector.elementAt(prev) instanceof Combatant)) {
					prevKey = ((Combatant)vector.elementAt(prev)).getY() + ((Combatant)vector.elementAt(prev)).getHeight();
				}
				else {
					prevKey = ((short[])vector.elementAt(prev))[2];
				}
			}
			
			vector.setElementAt(element, prev + 1);
			++index;
		}
		return vector;
		
	}
	
	/**
	 * Collects layer-3 object entries and sprites that meet the screen, sorts them by depth and
	 * draws them. A sprite without an avatar is tested as a 1x1 point at its position.
	 */
	private void drawSprites(Painter painter, int unused, int camX, int camY) {
		/*
		 * 收集可见对象并按深度排序后绘制
		 */
		int index = 0;
		Vector sorted = new Vector();
		if((this.objectData != null) && (3 < this.objectData.length)) {
			if(this.objectData[3] != null) {
				index = 0;
				while(index < this.objectData[3].length) {
					short typeId;
					SpriteImage image;
					// Object type ids 1000 to 1099 map to image id + 1000 and all others to id +
					// 2000; for example 1050 uses image 2050 and 1200 uses 3200. drawEntities and
					// drawLayer use the same mapping.
					if(((typeId = this.objectData[3][index][0]) >= 1000) && (typeId < 1100)) {
						image = GameData.getImage(typeId + 1000);
					}
					else {
						image = GameData.getImage(typeId + 1000 + 1000);
					}
					
					// Object entries store y at their base, so the top edge is y minus the image
					// height; only entries with an image whose rectangle meets the screen are kept for
					// sorting.
					if(image != null && GameUtil.rectsOverlap(this.objectData[3][index][1] - camX, (short)(this.objectData[3][index][2] - image.height) - camY, image.width, image.height, 0, 0, Game.screenWidth, Game.screenHeight)) {
						sorted.addElement(this.objectData[3][index]);
					}
					++index;
				}
				
			}
		}

		index = 0;
		while(index < this.sprites.size()) {
			Combatant sprite = (Combatant)this.sprites.elementAt(index);
			if(sprite.avatar == null) {
				if(GameUtil.rectsOverlap(sprite.getX() - camX, sprite.getY() - camY, 1, 1, 0, 0, Game.screenWidth, Game.screenHeight)) {
					sorted.addElement(sprite);
				}
				
			}
			else if(GameUtil.rectsOverlap(sprite.getX() - camX, sprite.getY() - camY, sprite.getWidth(), sprite.getHeight(), 0, 0, Game.screenWidth, Game.screenHeight)) {
				sorted.addElement(sprite);
			}
			++index;
		}
		
		drawEntities(painter, TileMap.sortByDepth(sorted), camX, camY);
	}
	
	/**
	 * Entities are drawn in separate passes so that every shadow lies beneath every body and
	 * object. Combatants whose death-state byte is 2 get neither a shadow nor a body.
	 */
	private static void drawEntities(Painter painter, Vector entities, int camX, int camY) {
		/*
		 * 绘制场景中的人物和物件
		 */
		int index;
		if(entities.size() == 0) {
			return;
		}
		
		// Actors in the world's effectSprites list with flag 4 set draw under every entity in this call
		// and are reset after drawing.
		if(!((GameWorld)Game.getInstance().currentScene).effectSprites.isEmpty()) {
			index = 0;
			while(index < ((GameWorld)Game.getInstance().currentScene).effectSprites.size()) {
				ActorBase actor;
				if(GameUtil.isFlagSet((actor = (ActorBase)((GameWorld)Game.getInstance().currentScene).effectSprites.elementAt(index)).flags, 4)) {
					actor.drawAt(painter, GameUtil.getShortAt(actor.values, 3) - camX, GameUtil.getShortAt(actor.values, 4) - camY, (byte)0);
					actor.reset();
				}
				++index;
			}
		}
		
		index = 0;
		Object entity;
		while(index < entities.size()) {
			if((entity = entities.elementAt(index)) instanceof Combatant) {
				if(GameUtil.getByteAt(((Combatant)entity).byteSlots, Combatant.BYTE_DEATH_STATE) != 2) {
					((Combatant)entity).drawShadow(painter, ((Combatant)entity).getX() - camX, ((Combatant)entity).getY() - camY);
				}
			}
			
			++index;
		}
		
		index = 0;
		while(index < entities.size()) {
			// This pass follows the depth order, so entities with lower bottoms overlap those
			// behind them.
			if((entity = entities.elementAt(index)) instanceof short[]) {
				short[] entry = (short[])entity;
				short tileId;
				SpriteImage image;
				if(((tileId = entry[0]) >= 1000) && (tileId < 1100)) {
					image = GameData.getImage(tileId + 1000);
				}
				else {
					image = GameData.getImage(tileId + 1000 + 1000);
				}
				if(image != null) {
					short x = entry[1];
					short y = (short)(entry[2] - image.height);
					ImageDrawer.clipRectVisible(painter, x - camX, y - camY, image.width, image.height);
					ImageDrawer.drawImageAt(painter, image, x - camX, y - camY);
				}
			}
			else if(entity instanceof Combatant) {
				if(GameUtil.getByteAt(((Combatant)entity).byteSlots, Combatant.BYTE_DEATH_STATE) != 2) {
					((Combatant)entity).draw(painter, ((Combatant)entity).getX() - camX, ((Combatant)entity).getY() - camY);
				}
			}
			++index;
		}
	}
	
	/**
	 * Draws one object layer shifted by the given camera position, skipping objects whose
	 * rectangle misses the screen. The overlayItems are drawn after the layer's objects.
	 */
	private void drawLayer(Painter painter, int layer, int camX, int camY) {
		int tileId;
		short x; short y;
		if(this.objectData == null) {
			return;
		}
		
		if(layer < this.objectData.length) {
			if(this.objectData[layer] != null) {
				for(int index = 0; index < this.objectData[layer].length; index++) {
					SpriteImage image;
					if(((tileId = this.objectData[layer][index][0]) >= 1000) && (tileId < 1100)) {
						image = GameData.getImage(tileId + 1000);
					}
					else {
						image = GameData.getImage(tileId + 1000 + 1000);
					}
					if(image == null) {
						return;
					}
					x = this.objectData[layer][index][1];
					y = (short)(this.objectData[layer][index][2] - image.height);
					ImageDrawer.clipRectVisible(painter, x - camX, y - camY, image.width, image.height);
					if(GameUtil.rectsOverlap(x - camX, y - camY, image.width, image.height, 0, 0, Game.screenWidth, Game.screenHeight)) {
						ImageDrawer.drawImageTransformed(painter, image, x - camX, y - camY, 0, 0, image.width, image.height, (byte)0, 0);
					}
				}
				if(!this.overlayItems.isEmpty()) {
					for(int index = 0; index < this.overlayItems.size(); index++) {
						ActorBase item = (ActorBase)this.overlayItems.elementAt(index);
						item.drawAt(painter, GameUtil.getShortAt(item.values, 3), GameUtil.getShortAt(item.values, 4), (byte)0);
					}
				}
			}
		}
	}
	
	/**
	 * Takes pixel coordinates and returns the cell's kind byte; positions at or past the right or
	 * bottom edge count as 1. For example, with 16-pixel tiles and 50 columns, (40, 20) reads cell
	 * 1 * 50 + 2.
	 */
	public final int getTile(int x, int y) {
		if(x / TileMap.tileWidth >= this.mapCols) {
			return 1;
		}
		if(y / TileMap.tileHeight >= this.mapRows) {
			return 1;
		}
		
		return this.tileData[(y / TileMap.tileHeight * (this.mapCols) + x / TileMap.tileWidth) * 3 + 2];
	}
	
	/**
	 * Matches the viewX and viewY that render uses for drawing.
	 */
	public static int getCameraX() {
		return TileMap.cameraX + TileMap.offsetX;
	}
	
	public static int getCameraY() {
		return TileMap.cameraY + TileMap.offsetY;
	}
	
	/**
	 * Resets the camera offsets; a null player keeps the previous focusId.
	 */
	public final void setPlayer(Combatant player) {
		this.player = player;
		if(player != null) {
			TileMap.focusId = GameUtil.getIntAt(player.intSlots, Combatant.INT_ID);
		}
		
		TileMap.offsetX = 0;
		TileMap.offsetY = 0;
	}
	
	/**
	 * Only used in render mode 2. The image is created on the first call and reused; each call
	 * refills it with the first background colour and draws every tile at view 0,0.
	 */
	private void buildBackground() {
		
		if(TileMap.renderMode == 2) {
			if(this.mapImage == null) {
				int width = this.pixelWidth;
				int height = this.pixelHeight;
				
				SpriteImage background = new SpriteImage();
				background.image = Image.createImage(width, height);	
				Graphics graphics = background.image.getGraphics();
				graphics.setColor(0);
				graphics.fillRect(0, 0, width, height);
				this.mapImage = background;
			}
			
			Graphics graphics = this.mapImage.image.getGraphics();
			
			Painter painter = new Painter();
			painter.graphics = graphics;
			painter.setColor(this.backgroundColors[0]);
			ImageDrawer.fillRect(painter, 0, 0, this.pixelWidth, this.pixelHeight);
  			this.drawTiles(painter, 0, 0, true);
			
		}
	}
	
	/**
	 * Returns 0 when the move is allowed and 1 when it is blocked. An immobile player gets 0 with
	 * no checks. A target outside the map is blocked; otherwise every cell in the rectangle
	 * between the player's current cell and the target cell is checked for kind 1.
	 */
	public final byte canMove(Combatant player, int toX, int toY, int width, int height) {
		
		/* 
		 * 玩家移动，碰撞检测
		 */
		
		if(GameUtil.isFlagSet(player.byteSlots, Combatant.BYTE_IMMOBILE)) {
			return 0;
		}
		
		if(toX < 0) {
			return 1;
		}
		
		if(toX + width > this.pixelWidth) {
			return 1;
		}
			
		if(toY < 0) {
			return 1;
		}
		
		if(toY + height > this.pixelHeight) {
			return 1;
		}
		
		// 检查当前位置与目标位置之间所有图块是否有阻挡
		int fromCol = (player.getX() + player.getWidth() / 2) / TileMap.tileWidth;
		int fromRow = (player.getY() + player.getHeight() - 9) / TileMap.tileHeight;
		// Example with 16-pixel tiles: a 16-wide player at x 32 has fromCol (32 + 8) / 16 = 2, and
		// a target x of 50 gives toCol 58 / 16 = 3, so columns 2 and 3 are both scanned.
		int toCol = (toX + width / 2) / TileMap.tileWidth;
		int toRow = toY / TileMap.tileHeight;
		int minCol = fromCol;
		int maxCol = toCol;
		if(fromCol > toCol) {
			minCol = toCol;
			maxCol = fromCol;
		}
		int minRow = fromRow;
		int maxRow = toRow;
		if(fromRow > toRow) {
			minRow = toRow;
			maxRow = fromRow;
		}
		int col = minCol;
		while(col <= maxCol) {
			int row = minRow;
			while(row <= maxRow) {
				if(this.tileData[(row * (this.mapCols) + col) * 3 + 2] != 1) {
					++row;
					continue;
				}
				
				return 1;
			}
			
			++col;
		}

		return 0;
	}
	
	/**
	 * A missing file logs a message and returns, leaving the previous map data in place. File
	 * layout: 7 skipped bytes, tile width, tile height, short columns, short rows, a colour count
	 * byte with 4-byte colours, then three bytes per cell, then an optional object section.
	 */
	public final void loadMap(int mapId, boolean isSwitch) {
		byte[] rawBytes;
		if((rawBytes = Actor.readResource(new StringBuffer("/map/").append(mapId).append(".map").toString())) == null) {
			GameUtil.printDebug("没有地图数据");
			return;
		}

		this.mapId = mapId;
		// 文件头：跳过前 7 字节，随后为图块宽高、列数、行数
		int offset = 0;
		offset += 4;
		offset += 2;
		offset++;
		TileMap.tileWidth = rawBytes[7];
		offset++;
		TileMap.tileHeight = rawBytes[8];
		offset++;
		this.mapCols = GameUtil.readShort(rawBytes, 9);
		offset += 2;
		this.mapRows = GameUtil.readShort(rawBytes, 11);
		offset += 2;
		// For example, 50 columns of 16-pixel tiles give a pixelWidth of 800.
		this.pixelWidth = this.mapCols * TileMap.tileWidth;
		this.pixelHeight = this.mapRows * TileMap.tileHeight;
		
		int colorCount = rawBytes[13];
		offset++;
		int[] colors = new int[colorCount];
		for(int index = 0; index < colorCount; index++) {
			colors[index] = GameUtil.readInt(rawBytes, offset);
			offset += 4;
		}
		
		this.backgroundColors = colors;
		int tileBytes = this.mapCols * this.mapRows * 3;
		
		// 每个图块占 3 字节
		this.tileData = new byte[tileBytes];
		System.arraycopy(rawBytes, offset, this.tileData, 0, tileBytes);
		offset += this.tileData.length;
		// A map with no object section after its tiles has no objects.
		this.objectData = new short[6][][];
		if(offset < rawBytes.length) {
			
			int headerCount = rawBytes[offset];
			offset++;
			int[] headerValues = new int[headerCount];
			for(int index = 0; index < headerCount; index++) {
				headerValues[index] = GameUtil.readInt(rawBytes, offset);
				offset += 4;
			}
			
			// 对象数据：每组为 数量、层号，然后每个对象 3 个 short
			for(int group = 0; group < headerValues[0]; group++) {
				short length = GameUtil.readShort(rawBytes, offset);
				offset += 2;
				short layer = GameUtil.readShort(rawBytes, offset);
				this.objectData[layer] = new short[length][3];
				offset += 2;
				for(int item = 0; item < length; item++) {
					short typeId = GameUtil.readShort(rawBytes, offset);
					offset += 2;
					this.objectData[layer][item][0] = typeId;
					short x = GameUtil.readShort(rawBytes, offset);
					offset += 2;
					this.objectData[layer][item][1] = x;
					short y = GameUtil.readShort(rawBytes, offset);
					offset += 2;
					this.objectData[layer][item][2] = y;
				}
			}
		}
		// The path finder receives the same tile array, so it must be loaded before
		// buildBackground and the start-cell scan.
		this.pathFinder.loadMap(this.tileData, this.mapCols, this.mapRows);
		this.buildBackground();
		
		// Scans in row-major order, so the last kind-2 cell found sets the start position. A map
		// with no kind-2 cell keeps the previous startX and startY.
		int row = 0;
		while(row < this.mapRows) {
			int col;
			col = 0;
			while(col < this.mapCols) {
				int cell = row * this.mapCols + col;
				if(this.tileData[cell * 3 + 2] == 2) {
					this.startX = (short)(col * TileMap.tileWidth);
					this.startY = (short)(row * TileMap.tileHeight);
				}
				col++;
			}
			row++;
		}
		
		// Only loadObjects sets a new overlay, so a load with isSwitch false leaves the map
		// without a particle layer.
		this.overlay = null;
		if(isSwitch) {
			this.loadObjects();
		}
	}
	
	/**
	 * With isRelative true the values add to the offset; with false they replace it, and -10000
	 * leaves that axis unchanged.
	 */
	public static void setOffset(int x, int y, boolean isRelative) {
		if(isRelative) {
			TileMap.offsetX += x;
			TileMap.offsetY += y;
			return;
		}
		
		if(x != -10000) {
			TileMap.offsetX = x;
		}
		if(y != -10000) {
			TileMap.offsetY = y;
		}
	}
	
	/**
	 * Creates Combatants from layer-0 object entries. Ids 1001 to 1499 become kind 2 with INT_ID
	 * id % 1000. Ids 1500 to 1999 become kind-11 markers with INT_ID id - 1499 (1500 gives 1),
	 * stored at the raw position without an avatar. Ids 2000 and above become kind-3 camp-1
	 * monsters. Ids up to 1000 receive none of these settings.
	 */
	private void loadObjects() {
		/*
		 * 读tilemap对象数据 
		 */
		// A map with no layer-0 objects still gets its particle layer below.
		for(int i = 0; this.objectData[0] != null && i < this.objectData[0].length; i++) {
			short id = this.objectData[0][i][0];
			Combatant sprite = new Combatant();
			if(id > 1000 && id < 1500) {
				GameUtil.setByteAt((sprite = GameData.applyItemStats(sprite, GameData.findEntry(id - 1000), 6)).byteSlots, Combatant.BYTE_KIND, (byte)2);
				GameUtil.setByteAt(sprite.byteSlots, Combatant.BYTE_JOB, (byte)0);
				GameUtil.setIntAt(sprite.intSlots, Combatant.INT_ID, id % 1000);
			}
			else {
				if(id >= 1500 && id < 2000) {
					GameUtil.setByteAt(sprite.byteSlots, Combatant.BYTE_KIND, (byte)11);
					GameUtil.setIntAt(sprite.intSlots, Combatant.INT_X, this.objectData[0][i][1]);
					GameUtil.setIntAt(sprite.intSlots, Combatant.INT_Y, this.objectData[0][i][2]);
					GameUtil.setIntAt(sprite.intSlots, Combatant.INT_ID, id - 1499);
					GameUtil.setShortAt(sprite.shortSlots, Combatant.IDX_MAP_ID, (short)this.mapId);
					this.sprites.addElement(sprite);
					continue;
				}
				if(id >= 2000) {
					System.out.println(new StringBuffer("初始化怪物...id = ").append(id).toString());
					GameUtil.setByteAt((sprite = GameData.applyItemStats(sprite, GameData.findSubEntry(id, this.mapId), 0)).byteSlots, Combatant.BYTE_JOB, (byte)3);
					GameUtil.setByteAt(sprite.byteSlots, Combatant.BYTE_KIND, (byte)3);
					GameUtil.setByteAt(sprite.byteSlots, Combatant.BYTE_CAMP, (byte)1);
				}
			}
			sprite.createAvatar();
			// These specific ids are placed with their active byte cleared.
			if(id == 1011 || id == 2050 || id == 2051 || id == 2052 || id == 1025) {
				GameUtil.setByteAt(sprite.byteSlots, Combatant.BYTE_ACTIVE, (byte)0);
			}
			Combatant placed;
			(placed = GameData.loadLevelStats(sprite)).setX(this.objectData[0][i][1]);
			// Object y is the base, so subtracting the height puts the sprite's feet on it; the
			// spawn point is recorded the same way.
			placed.setY(this.objectData[0][i][2] - placed.getHeight());
			GameUtil.setIntAt(placed.intSlots, Combatant.INT_SPAWN_X, this.objectData[0][i][1]);
			GameUtil.setIntAt(placed.intSlots, Combatant.INT_SPAWN_Y, this.objectData[0][i][2] - placed.getHeight());
			GameUtil.setShortAt(placed.shortSlots, Combatant.IDX_MAP_ID, (short)this.mapId);
			this.sprites.addElement(placed);
		}
		
		// 查找当前地图对应的粒子层配置
		this.overlay = null;
		// The first row of data table 39 whose first value equals the map id configures the
		// particle overlay; if no row matches, there is none.
		short[][] table = GameData.getDataTable(39);
		for(int i = 0; i < table.length; i++) {
			if(table[i][0] == this.mapId) {
				this.overlay = new ParticleLayer(table[i], this.pixelWidth, this.pixelHeight);
				return;
			}
		}
	}

}

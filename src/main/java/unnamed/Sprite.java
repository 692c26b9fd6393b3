package unnamed;

public final class Sprite {
  public ActorBase view = null;

  private static byte flagLength = 2;
  
  private static byte valueLength = 8;
  
  private static byte intLength = 2;
  
  // Packed byte metadata; flags[0] is the direction.
  public byte[] flags = new byte[Sprite.flagLength];
  
  // Packed values: [0] x, [1] y, [2] remaining ticks, [4] kind, [5] animation id, [6] extra argument.
  public short[] values = new short[Sprite.valueLength];
  
  // Auxiliary integer state carried alongside sprite values.
  public int[] ints = new int[Sprite.intLength];
  
  // Data block view over the arrays above.
  public DataBlock data = new DataBlock();

  // Re-read the arrays from the data block after it was replaced.
  public final void syncFromData() {
    this.flags = data.bytes;
    ints = data.ints;
    this.values = data.shorts;
  }

  public Sprite() {
    this.data.bytes = this.flags;
    this.data.ints = this.ints;
    this.data.shorts = this.values;
  }

  // Instantiates the visual actor described by the animation-table row.
  public final void initView() {
    short animationId;
    short[] row;
    if ((row = GameData.getRow(animationId = GameUtil.getShortAt(this.values, 5), 31))[0] == -1) {
      this.view = new AnimSprite((LevelData) GameData.loadAnimation(animationId));
    } else {
      this.view = new FrameAnimation((MapData) GameData.loadAnimation(animationId));
    }

    this.view.handleEvent(this, (short)-1);
  }

  // Width of the actor visual.
  public final int getWidth() {
    return this.view.getWidth();
  }

  // Height of the actor visual.
  public final int getHeight() {
    return this.view.getHeight();
  }

  // Sets up the visual, direction, position, kind and duration from the kind tables.
  public final void setup(int x, int y, int width, byte direction, short kind, int animationId, int extra) {
    short[] row;
    if ((row = GameData.getRow(animationId, 31))[0] == -1) {
      this.view = new AnimSprite((LevelData) GameData.loadAnimation(animationId));
    } else {
      this.view = new FrameAnimation((MapData) GameData.loadAnimation(animationId));
    }

    this.view.handleEvent(this, (short)-1);
    GameUtil.setByteAt(this.flags, 0, direction);
    GameUtil.setShortAt(this.values, 4, kind);
    GameUtil.setShortAt(this.values, 5, (short)animationId);
    GameUtil.setShortAt(this.values, 6, (short)extra);
    short[] kindRow = GameData.getRow(kind, 8);

    if (direction == 1) {
      // Positions are cut to short.
      GameUtil.setShortAt(this.values, 0, (short)(x + kindRow[2]));
      GameUtil.setShortAt(this.values, 1, (short)(y + kindRow[3]));
    } else if (direction == 0) {
      GameUtil.setShortAt(this.values, 0, (short)(x + width + kindRow[4]));
      GameUtil.setShortAt(this.values, 1, (short)(y + kindRow[5]));
    }

    GameUtil.setShortAt(this.values, 2, kindRow[7]);
  }

  // Draw the directed actor using the remaining duration timer.
  public final void draw(Painter painter) {
    if (GameUtil.getShortAt(this.values, 2) > 0) {
      int mirrored = 0;
      short[] row = GameData.getRow(GameUtil.getShortAt(this.values, 5), 30);

      if (GameUtil.getByteAt(this.flags, 0) != row[0]) {
        mirrored = 1;
      }

      this.view.setDirection((byte)mirrored);
      this.view.drawAt(painter, GameUtil.getShortAt(this.values, 0) - TileMap.cameraX, GameUtil.getShortAt(this.values, 1) - TileMap.cameraY, (byte)mirrored);
    }
  }

  // Advance one directed actor while it remains active.
  public final void step() {
    short remaining;
    if ((remaining = GameUtil.getShortAt(this.values, 2)) > 0) {
      short[] kindRow = GameData.getRow(GameUtil.getShortAt(this.values, 4), 8);
      short x = GameUtil.getShortAt(this.values, 0);
      switch (GameUtil.getByteAt(this.flags, 0)) {
        case 0:
          x += kindRow[6];
          break;
        case 1:
          x -= kindRow[6];
      }

      GameUtil.setShortAt(this.values, 0, x);
      GameUtil.setShortAt(this.values, 2, (short)(remaining - 1));
      this.view.reset();
    }

  }
}

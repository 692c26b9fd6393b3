package unnamed;

// Data record built from a table row, with DataBlock views over its arrays.
public final class Player2 {
  private static byte attrLength = 5;

  private static byte valueLength = 6;
  
  private static byte reserved = 0;

  public byte[] attributes = new byte[Player2.attrLength];
  
  public short[] values = new short[Player2.valueLength];
  
  private int[] ints = new int[0];
  
  // Shared block view for primary player state.
  public DataBlock primaryData = new DataBlock();
  
  // Extra state pairs read from table 56.
  public DataBlock secondaryData = new DataBlock();

  private byte[] stateBytes = null;
  
  private short[] stateShorts = null;
  
  private int[] stateInts = null;
  
  private int stateByteCount = 0;
  
  private int stateShortCount = 0;
  
  private int stateIntCount = 0;
  
  // Re-read the arrays from the data block after it was replaced.
  public final void syncFromData() {
    attributes = primaryData.bytes;
    ints = primaryData.ints;
    values = primaryData.shorts;
  }

  public Player2() {
    // primaryData shares these arrays rather than copying them, so writes through either one are
    // seen by both.
    this.primaryData.bytes = this.attributes;
    this.primaryData.ints = this.ints;
    this.primaryData.shorts = this.values;
  }

  // Build a player from the row of table 3 and the optional state pairs of table 56.
  public static Player2 create(short id) {
    Player2 player;
    (player = new Player2()).values[0] = id;
    player.values[1] = getStat(id, (byte) 7);
    player.values[2] = getStat(id, (byte) 9);
    // values[2] and values[4] both start from column 9.
    player.values[4] = getStat(id, (byte) 9);
    player.values[3] = getStat(id, (byte) 8);
    // A negative value in column 8 is a 1-based index into table 56, read as (short, value) pairs
    if (player.values[3] < 0) {
      short[] pairs = GameData.getDataTable(56)[(short) Math.abs(GameUtil.getShortAt(player.values, 3)) - 1];
      // Example: pairs {4, 10, 7, -3} give keys {4, 7} in stateShorts and values {10, -3} in
      // stateInts. stateBytes gets the same values cut to a byte.
      byte byteCount = (byte) (pairs.length / 2);
      short pairCount = (short)(pairs.length / 2);
      player.stateByteCount = byteCount;
      player.stateShortCount = pairCount;
      player.stateIntCount = pairCount;
      player.stateBytes = new byte[player.stateByteCount];
      player.stateShorts = new short[player.stateShortCount];
      player.stateInts = new int[player.stateIntCount];

      for(int i = 0; i < pairs.length / 2; ++i) {
        short key = pairs[i * 2];
        short value = pairs[i * 2 + 1];
        player.stateBytes[i] = (byte)value;
        player.stateInts[i] = value;
        player.stateShorts[i] = key;
      }

      player.secondaryData.bytes = player.stateBytes;
      player.secondaryData.shorts = player.stateShorts;
      player.secondaryData.ints = player.stateInts;
    }

    player.attributes[3] = 0;
    // Column 19 sets the mode. Mode 2 also sets state 4 and clears the shock byte of the combatant
    // named in column 16, when such a combatant exists. Any other value leaves the mode at its
    // default.
    if (getStat(id, (byte) 19) == 2) {
      GameUtil.setByteAt(player.attributes, 4, (byte) 2);
      GameUtil.setByteAt(player.attributes, 3, (byte) 4);
      short combatantId = getStat(player.getId(), (byte) 16);
      Combatant combatant;
      if ((combatant = com.lanmera.game.GameWorld.findCombatant(combatantId)) != null) {
        GameUtil.setByteAt(combatant.byteSlots, Combatant.BYTE_MARK_PRIMARY, (byte) 0);
      }
    } else if (getStat(id, (byte) 19) == 0) {
      GameUtil.setByteAt(player.attributes, 4, (byte) 0);
    } else if (getStat(id, (byte) 19) == 3) {
      GameUtil.setByteAt(player.attributes, 4, (byte) 3);
    }

    GameUtil.setByteAt(player.attributes, 0, (byte) 0);
    GameUtil.setByteAt(player.attributes, 1, (byte) 0);
    GameUtil.setByteAt(player.attributes, 2, (byte) 0);
    return player;
  }

  // Reads one column of the given 1-based row of table 3.
  public static short getStat(short id, byte column) {
    return GameData.getDataTable(3)[id - 1][column];
  }

  // Shortcut: primary displayed name for this player row.
  public static String getPrimaryName(Player2 player) {
    return GameData.getText(getStat(GameUtil.getShortAt(player.values, 0), (byte) 1));
  }

  // Shortcut: secondary displayed name for this player row.
  public static String getSecondaryName(Player2 player) {
    return GameData.getText(getStat(GameUtil.getShortAt(player.values, 0), (byte) 2));
  }

  // Row id stored in values[0].
  public final short getId() {
    return GameUtil.getShortAt(this.values, 0);
  }

  // State byte stored in attributes[3].
  public final byte getState() {
    return GameUtil.getByteAt(this.attributes, 3);
  }

  // Mode byte stored in attributes[4], taken from column 19.
  public final byte getMode() {
    return GameUtil.getByteAt(this.attributes, 4);
  }
}

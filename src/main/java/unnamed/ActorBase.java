/*
 * Keeps an actor's state in four primitive arrays (byte flags, short values, ints, longs) whose
 * lengths come from static counts. The constructor stores the same array objects in a DataBlock,
 * so writes through either path are seen by both. Accessors read fixed slots through GameUtil:
 * values 3 and 4 hold the position, value 1 the skill id, and flags 7, 11 and 0 the direction,
 * action and delay. The drawing, update and event methods here do nothing, and the size and
 * activity queries return 0 or false, leaving real behaviour to subclasses.
 */
package unnamed;

import com.lanmera.game.BaseScreen;

public class ActorBase
{
	public static final byte[] lookupA;
	public static final byte[] lookupB;
	public static final byte[] lookupC;
	public Combatant sprite;
	public BaseScreen owner;
	public Object userData;
	/**
	 * Array lengths used by every constructor call; the static block sets them once.
	 */
	private static byte flagCount;
	private static byte valueCount;
	private static byte intCount;
	private static byte longCount;
	public byte[] flags;
	public short[] values;
	private int[] ints;
	private long[] longs;
	public DataBlock state;
	
	static {
		byte[] tableA = new byte[9];
		tableA[0] = 1;
		tableA[2] = 4;
		tableA[3] = 8;
		tableA[4] = 7;
		tableA[5] = 6;
		tableA[6] = 5;
		tableA[7] = 4;
		tableA[8] = 3;
		lookupA = tableA;
		byte[] tableB = new byte[9];
		tableB[1] = 1;
		tableB[2] = 2;
		tableB[3] = 3;
		tableB[4] = 4;
		tableB[5] = 5;
		tableB[6] = 6;
		tableB[7] = 7;
		tableB[8] = 8;
		lookupB = tableB;
		byte[] tableC = new byte[9];
		tableC[0] = 7;
		tableC[1] = 4;
		tableC[3] = 3;
		tableC[4] = 4;
		tableC[5] = 5;
		tableC[6] = 6;
		tableC[7] = 7;
		tableC[8] = 8;
		lookupC = tableC;
		ActorBase.flagCount = 15;
		ActorBase.valueCount = 6;
		ActorBase.intCount = 1;
		ActorBase.longCount = 1;
		
	}
	
	/**
	 * Needed after state is replaced or refilled: it re-points the instance arrays at the block's
	 * arrays so accessors and subclasses see the loaded values. A null state keeps the current
	 * arrays.
	 */
	public final void syncFromState() {
		if(this.state == null) {
			return;
		}
		
		this.flags = this.state.bytes;
		this.ints = this.state.ints;
		this.values = this.state.shorts;
		this.longs = this.state.longs;
		
	}
	
	public ActorBase() {
		super();

		this.sprite = null;
		this.owner = null;
		this.userData = null;
		this.flags = new byte[ActorBase.flagCount];
		this.values = new short[ActorBase.valueCount];
		this.ints = new int[ActorBase.intCount];
		this.longs = new long[ActorBase.longCount];
		this.state = new DataBlock();
		this.state.bytes = this.flags;
		this.state.ints = this.ints;
		this.state.shorts = this.values;
		this.state.longs = this.longs;
		// Flag 4 starts at 1; TileMap.drawEntities draws and resets actors in the world's effectSprites
		// list only while this flag is set.
		GameUtil.setByteAt(this.flags, 4, (byte)1);
		
	}
	
	public final byte getAction() {
		return GameUtil.getByteAt(this.flags, 11);
	}
	
	public final byte getDirection() {
		return GameUtil.getByteAt(this.flags, 7);
	}
	
	public final short getSkillId() {
		return GameUtil.getShortAt(this.values, 1);
	}
	
	public void draw(Painter painter) {
	}
	public void handleEvent(Object data, short code) {
	}
	
	/**
	 * Coordinates are narrowed to short, so values outside -32768..32767 wrap; for example, 40000
	 * is stored as -25536.
	 */
	public void setPosition(int newX, int newY) {
		
		GameUtil.setShortAt(this.values, 3, ((short)newX));
		GameUtil.setShortAt(this.values, 4, ((short)newY));
	}
	
	public final short getX() {
		
		return GameUtil.getShortAt(this.values, 3);

	}
	
	public final short getY() {
		
		return GameUtil.getShortAt(this.values, 4);
	}
	
	public void setDirection(byte direction) {
	}

	public void onAction(byte action) {
	}

	public void switchAction(byte action) {
	}
	
	public void update() {
	}
	
	public short getWidth() {
			return 0;
	}

	public short getHeight() {
			return 0;
	}
	
	public void reset() {
	}

	public void drawAt(Painter painter, int x, int y, byte direction) {
	}
	
	/**
	 * Writes 2 into flag slot 14 and into slot 0, which getDelay reads back; the argument is
	 * ignored.
	 */
	public final void activate(byte unused) {
		GameUtil.setByteAt(this.flags, 14, (byte)2);
		GameUtil.setByteAt(this.flags, 0, (byte)2);
	}
	
	public final byte getDelay() {
		return GameUtil.getByteAt(this.flags, 0);
	}
	
	public boolean isActive() {
			return false;
	}
	
	
}

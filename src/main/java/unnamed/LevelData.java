/*
 * Parses a level blob as shorts read by GameUtil.readShort, with cursor p advanced by 2 per value,
 * in this order: image ids, fixed five-short rows, variable groups and timed trigger pairs. Each
 * image id is preloaded through GameData.getImage with offset added; load uses offset 4000 and
 * loadCompact uses 400. The first four header shorts of group 0 are copied into spawns, so the
 * blob needs at least one group.
 */
package unnamed;

import com.lanmera.game.Game;

public final class LevelData
	{

		public short[] ids;
		public short[][] rows;
		public short[][] groups;
		public short[][] triggers;
		public short[] spawns;
		public short offset;			//图片编号偏移

		public LevelData()
		{
			this.ids = null;
			this.rows = null;
			this.groups = null;
			this.triggers = null;
			this.spawns = null;
			this.offset = 0;
		}

		private void parse(byte[] data, short offset)
		{
			this.offset = offset;

			int p = 0;

			short imageCount = GameUtil.readShort(data,p); p += 2;

			this.ids= new short[imageCount];

			for(short i = 0; i < imageCount; i++)
			{
				this.ids[i]= GameUtil.readShort(data,p); p += 2;
				GameData.getImage(this.ids[i] + this.offset);
			}

			short rowCount = GameUtil.readShort(data,p); p += 2;

			this.rows = new short[rowCount][5];

			for(short i= 0; i < rowCount; i++)
			{
				for(byte k = 0; k < 5; k++)
				{
					this.rows [i][k] = GameUtil.readShort(data,p);p += 2;
				}
			}

			short groupCount = GameUtil.readShort(data,p); p += 2;

			this.groups = new short[groupCount][];

			for(short i= 0; i < groupCount; i++)
			{
				short entryCount = GameUtil.readShort(data,p); p += 2;
				// Each group has an 8-short header followed by entryCount four-short entries.
				this.groups[i] = new short[(entryCount << 2) + 8];

				for(byte k = 0; k < 8; k++)
				{

					this.groups[i] [k] = GameUtil.readShort(data,p); p += 2;
				}

				// Entry j occupies indexes 8 + 4j to 11 + 4j; e.g. entryCount 3 gives an array of
				// 20 shorts.
				for(int j = 0; j < entryCount; j++)
				{
					for(byte k = 0; k < 4; k++)
					{
						this.groups[i] [k + 8 + j * 4] = GameUtil.readShort(data,p); p += 2;
					}
				}

			}


			this.spawns = new short[4];

			this.spawns[0] = this.groups [0][0];
			this.spawns[1] = this.groups [0][1];
			this.spawns[2] = this.groups [0][2];
			this.spawns[3] = this.groups [0][3];
			System.out.println("");

			short triggerCount = GameUtil.readShort(data,p); p += 2;
			this.triggers = new short[triggerCount][];
			for(int i = 0; i < triggerCount; i++)
			{
				short pairCount = GameUtil.readShort(data,p); p += 2;
				this.triggers[i] = new short[pairCount << 1];
				for(int j = 0; j < pairCount; j++)
				{
					this.triggers[i] [(j * 2)] = GameUtil.readShort(data,p); p += 2;
					this.triggers[i] [(j * 2 + 1)] = GameUtil.readShort(data,p);
					// The second short of each pair is scaled by Game.timeScale. The compound
					// assignment narrows the product back to short, so results past 32767 wrap.
					this.triggers[i] [(j * 2 + 1)] *= Game.timeScale;
					p += 2;
				}
			}
		}

		public final void load(byte[] data)
		{
			parse(data, (short)4000);
		}

		public final void loadCompact(byte[] data){parse (data, (short)400);
		}
	}

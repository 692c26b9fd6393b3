/*
 * Represents one floating effect drawn over a countdown of frames: a number above a combatant, a
 * line of text over a cleared screen, or a set of sprites. Each draw decrements state until
 * finished is set. The class also holds the static job-effect dispatcher. triggerEffects picks the
 * rows of the combatant's job table in Registry.effectTables that match an event type. applyEffect
 * checks each row's gate and chance roll, and applyEffectParts turns the row's trailing pairs into
 * actions queued with addAction. triggerEffects then calls flushActions once on p.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

public class FloatingText{

    //浮空表现种类
    public static final byte TYPE_NUMBER=0;           //飘血
    public static final byte TYPE_TEXT=1;             //剧情表现
    /**
     * Frames left to show; the caller sets it before the first draw, and draw decrements it once
     * per call. For TYPE_NUMBER it must stay between 1 and 5 while drawing, because state - 1
     * indexes the five offsets rows.
     */
    public byte state;
    /**
     * Set to 1 by draw when state runs out; while it is 1, draw returns without painting.
     */
    public byte finished;
    public int value;

    /**
     * Used only for TYPE_TEXT when text is null: consecutive triplets of sprite id, x offset and y
     * offset. A trailing partial triplet is ignored by the length / 3 loop.
     */
    public short[] points;
    public String text;
    public byte type;

    public Combatant owner;
    /**
     * Five {x, y} offsets for a TYPE_NUMBER, indexed by state - 1 and allocated by init.
     */
    public short[][] offsets;

    /**
     * Pixels a TYPE_TEXT moves per remaining state unit; the y position adds speed * state, so as
     * state counts down the text rises speed pixels a frame.
     */
    public short speed;



    /**
     * Leaves every field at its Java default, so speed is 0, unlike the typed constructor, which
     * sets it to 2.
     */
    public FloatingText(){
    }


    public FloatingText(byte type){
        this.state=0;
        this.finished=0;
        this.value=0;
        this.points=null;
        this.text=null;
        this.type=TYPE_NUMBER;
        this.owner=null;
        this.offsets=null;
        this.speed=2;

        this.type=type;
    }

    /**
     * Must be called before drawing a TYPE_NUMBER, since draw reads offsets and owner.getHeight().
     * The offsets table is built only on the first call and kept on reuse. Rows 1 to 4 get y
     * offsets 10, 15, 15, 15 and row 0 stays at zero. With state starting at 5, the number sits 15
     * pixels up for three frames, then 10, then 0.
     */
    public void init(int val,Combatant owner){

        this.value=val;
        this.owner=owner;
        if(this.offsets==null){
            this.offsets=new short[5][2];

            this.offsets[0]=new short[2];
            this.offsets[1]=new short[2];
            this.offsets[1][1]=10;

            this.offsets[2]=new short[2];
            this.offsets[2][1]=15;

            this.offsets[3]=new short[2];
            this.offsets[3][1]=15;

            this.offsets[4]=new short[2];
            this.offsets[4][1]=15;
        }

    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show in draw.
     */
    public void setPoints(short[] points){
        this.points=points;
    }
    //按事件类型触发职业效果表中的效果
    public static void triggerEffects(Combatant p, byte type, int value) {
		// Runs the effects of p's job that react to event type; value is the event's amount or,
		// for event 5, a sub-event code. Returns early when p is null, when its job byte is 0 or
		// 10, or when job - 1 is past the end of Registry.effectTables. Percent thresholds are max
		// * column 1 / 100 in integer arithmetic, multiplying first.
		if(p==null)
			return;
    	if (Registry.effectTables.size()
    			<= GameUtil.getByteAt(p.byteSlots,Combatant.BYTE_JOB)-1)
    		return;
    	// A job of 0 gets past the size check because job - 1 is -1, so it is rejected here
    	// instead.
    	if (GameUtil.getByteAt(p.byteSlots,Combatant.BYTE_JOB) == 0)
    		return;
    	if (GameUtil.getByteAt(p.byteSlots,Combatant.BYTE_JOB) == 10)
    		return;
		short[][] table = (short[][])Registry.effectTables.elementAt(
				GameUtil.getByteAt(p.byteSlots,Combatant.BYTE_JOB)-1);
    	if (table == null)
    		return;
    	
    	// Each row is read as: column 0 the trigger kind matched below, column 1 its threshold,
    	// column 2 the gate kind checked by applyEffect, columns 3 to 6 gate and action
    	// parameters, and action pairs from column 7.
    	int n = table.length;
    	switch(type){
    	case 1:
			for (int i = 0; i < n; i++) {
				// Example for kind 5 with column 1 = 30 and max HP 200: the threshold is 200 * 30
				// / 100 = 60, so HP 59 fires and HP 60 does not.
				if (table[i][0] == 5) {
					if (GameUtil.getIntAt(p.intSlots,Combatant.INT_HP) <
							GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_HP) * table[i][1] / 100) {
						applyEffect(p, i);
					}
				} else if (table[i][0] == 7) {
					if (GameUtil.getIntAt(p.intSlots,Combatant.INT_RAGE) <
							GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_RAGE) * table[i][1] / 100) {
						applyEffect(p, i);
					}
				} else if (table[i][0] == 8) {
					// Kind 8 scans every sprite in the level and calls applyEffect on p once per
					// active teammate under the HP threshold with a nonzero death-state byte. One
					// event can therefore fire the row several times.
					int ct = GameWorld.level.sprites.size();
					Combatant other = null;
					for (int j = 0; j < ct; j++) {
						other = 
								(Combatant)GameWorld.level.sprites.elementAt(j);
						if (GameUtil.isFlagSet(
								other.byteSlots, Combatant.BYTE_ACTIVE))
							if (GameUtil.getIntAt(other.intSlots,Combatant.INT_HP) <
									GameUtil.getIntAt(other.intSlots,Combatant.INT_MAX_HP) * table[i][1] / 100) {
								if (GameUtil.getByteAt(other.byteSlots,Combatant.BYTE_DEATH_STATE) != 0) {
									if (GameUtil.getIntAt(other.intSlots,Combatant.INT_TEAM) == 
											GameUtil.getIntAt(p.intSlots,Combatant.INT_TEAM)) {
										applyEffect(p, i);
									}
								}
							}
					}
				}
			}
    		break;
    	case 2:
			for (int i = 0; i < n; i++) {
				if (table[i][0] == 1) {
					applyEffect(p, i);
				}
			}
    		break;
    	case 3:
			for (int i = 0; i < n; i++) {
				if (table[i][0] == 10) {
					// Event 3 compares the passed value: kind 10 against a percentage of p's max
					// HP, kind 9 against column 1 directly; kind 2 rows fire unconditionally.
					if (value > GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_HP) * table[i][1] / 100) {
						applyEffect(p, i);
					}
				} else if (table[i][0] == 9) {
					if (value > table[i][1]) {
						applyEffect(p, i);
					}
				} else if (table[i][0] == 4) {
					// Kind 4 uses <= while kinds 5 and 7 use <, so HP exactly at the threshold
					// fires here.
					if (GameUtil.getIntAt(p.intSlots,Combatant.INT_HP) <=
							GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_HP) * table[i][1] / 100) {
						boolean triggered = false;
						// firedThresholds rows 0 and 1 record values already triggered, so each value
						// fires at most once; firedThresholds is dereferenced even when the null check
						// fails.
						if (p.firedThresholds != null) {
							for (int j = 0; j < p.firedThresholds[0].length; j++) {
								if (table[i][1] == p.firedThresholds[0][j]) {
			                		triggered = true;
			                		break;
			                	}
							}
						}
	                	if (!triggered) {
	                		// The record holds threshold values, not row indexes, so a later
	                		// kind-4 row with the same percentage will not fire either.
	                		p.firedThresholds[0] = 
	                				GameUtil.appendShort(p.firedThresholds[0], table[i][1]);
	                		applyEffect(p, i);
	                	}
					}
				} else if (table[i][0] == 6) {
					if (GameUtil.getIntAt(p.intSlots,Combatant.INT_RAGE) <
							GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_RAGE) * table[i][1] / 100) {
						boolean triggered = false;
						if (p.firedThresholds != null) {
							for (int j = 0; j < p.firedThresholds[1].length; j++) {
								if (table[i][1] == p.firedThresholds[1][j]) {
			                		triggered = true;
			                		break;
			                	}
							}
						}
	                	if (!triggered) {
	                		// Rage thresholds go in row 1, separate from HP, so one percentage can
	                		// fire once for HP and once for rage.
	                		p.firedThresholds[1] = 
	                				GameUtil.appendShort(p.firedThresholds[1], table[i][1]);
	                		applyEffect(p, i);
	                	}
					}
				} else if (table[i][0] == 2) {
					applyEffect(p, i);
				}
			}
    		break;
    	case 4:
			for (int i = 0; i < n; i++) {
				if (table[i][0] == 3) {
					applyEffect(p, i);
				} 
			}
    		break;
    		
    	case 5:
			for (int i = 0; i < n; i++) {
				// Kind 11 applies the row to every active sprite whose team differs from p's.
				// applyEffect looks row i up in that sprite's own job table, and the actions are
				// queued on that sprite; flushActions at the end is called on p.
				if (table[i][0] == 11) {
					int ct = GameWorld.level.sprites.size();
					Combatant other = null;
					for (int j = 0; j < ct; j++) {
						other = 
								(Combatant)GameWorld.level.sprites.elementAt(j);
						if (GameUtil.isFlagSet(
								other.byteSlots, Combatant.BYTE_ACTIVE)) {
							if (GameUtil.getIntAt(other.intSlots,Combatant.INT_TEAM) != 
									GameUtil.getIntAt(p.intSlots,Combatant.INT_TEAM)) {
								applyEffect(other, i);
							}
						}
					}
				} else if (table[i][0] == 12) {
					// For event 5 the value argument carries a sub-event code that must equal the
					// row's code.
					if (value == 12) {
						// Kind 12 also requires GameWorld.player's death-state byte to be nonzero;
						// kinds 13 and 14 need only the matching value.
						if (GameUtil.getByteAt(GameWorld.player.byteSlots,Combatant.BYTE_DEATH_STATE) != 0) {
							applyEffect(p, i);
						}
					}
				} else if (table[i][0] == 13) {
					if (value == 13) {
						applyEffect(p, i);
					}
				} else if (table[i][0] == 14) {
					if (value == 14) {
						applyEffect(p, i);
					}
				} 				
			}
    		break;
    	case 6:
			for (int i = 0; i < n; i++) {
				if (table[i][0] == 15) {
					applyEffect(p, i);
				}
			}
			break;
    	default:
    		break;
    	}
    	// Actions queued by all matched rows are flushed together after the switch.
    	p.flushActions();
    }
	
	/**
	 * Checks the row's gate in column 2. When it passes, applyEffectParts runs if
	 * GameUtil.randomInt(100, false) is below column 4; e.g. column 4 = 25 passes for rolls 0 to
	 * 24. Unknown gate values do nothing. The table is fetched for p's own job, so i must be a row
	 * of that table.
	 */
	private static void applyEffect(Combatant p, int i) {
		short[][] table;
		table = (short[][])
				(Registry.effectTables.elementAt(GameUtil.getByteAt(p.byteSlots,Combatant.BYTE_JOB)-1));
		switch (table[i][2]) {
		case 1:
			if (GameUtil.randomInt(100, false) < table[i][4]) {
        		applyEffectParts(table, i, p);
        	}
			break;
		case 2:
        	short index = table[i][3];
        	System.out.println(new StringBuffer().
            		append("使用第几个技能 - ").append(index).toString());
			// Column 3 indexes p.skills and must be in range; the effect only rolls when that
			// skill's first int is zero or less.
			SkillData skillData=((SkillData)(p.skills).
					elementAt(index));
			
        	if (GameUtil.getIntAt(skillData.ints,0) <= 0) {
        		if (GameUtil.randomInt(100, false) < table[i][4]) {
        			applyEffectParts(table, i, p);
        		}
        	}
			break;
		case 3:
			// Gate 3 needs HP under the column-3 percentage of max HP; gate 4 needs HP above the
			// column-1 percentage.
			if (GameUtil.getIntAt(p.intSlots,Combatant.INT_HP) <
					GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_HP) * table[i][3] / 100) {
				if (GameUtil.randomInt(100, false) < table[i][4]) {
					applyEffectParts(table, i, p);
				}
			}
			break;
		case 4:
			if (GameUtil.getIntAt(p.intSlots,Combatant.INT_HP) >
					GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_HP) * table[i][1] / 100) {
				if (GameUtil.randomInt(100, false) < table[i][4]) {
					applyEffectParts(table, i, p);
				}
			}
			break;
		case 5:
			// Gate 5 takes its rage percentage from column 5, which applyEffectParts also copies
			// into actions; gate 6 uses column 1.
			if (GameUtil.getIntAt(p.intSlots,Combatant.INT_RAGE) <
					GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_RAGE) * table[i][5] / 100) {
				if (GameUtil.randomInt(100, false) < table[i][4]) {
					applyEffectParts(table, i, p);
				}
			}
			break;
		case 6:
			if (GameUtil.getIntAt(p.intSlots,Combatant.INT_RAGE) > 
					GameUtil.getIntAt(p.intSlots,Combatant.INT_MAX_RAGE) * table[i][1] / 100) {
				if (GameUtil.randomInt(100, false) < table[i][4]) {
					applyEffectParts(table, i, p);
				}
			}
			break;
		default:
			break;
		}

	}
	private static void applyEffectParts(short[][] table, 
			int i, Combatant p) {
		// Columns from 7 on are read as (code, value) pairs. A row of length 12 gives (12 - 7) / 2
		// = 2 pairs, at columns 7-8 and 9-10, and column 11 is left out of the count.
		int n = (table[i].length - 7) / 2;
		for (int j = 0; j < n; j++) {
			// A pair with -1 in either slot is skipped as empty.
			if (table[i][7 + j * 2] == -1 || 
				table[i][8 + j * 2] == -1)
				continue;
			if (table[i][7 + j * 2] == 1) {
				// Takes the next pair's second value too, if there is a next pair, and skips it.
				if (j + 1 < n && table[i][7 + 2 * (j + 1)] != -1 && 
					table[i][8 + 2 * (j + 1)] != -1) {
					p.addAction(new int[]{table[i][7 + j * 2], table[i][8 + j * 2], 
							table[i][5], table[i][6], table[i][8 + 2 * (j + 1)]});
					j++;
				} else {
					// Without a usable next pair, code 1 gets the same four-value action as other
					// codes: code, value, column 5, column 6.
					p.addAction(new int[]{table[i][7 + j * 2], table[i][8 + j * 2], table[i][5], table[i][6]});
				}
			} else if (table[i][7 + j * 2] == 5) {
				// Code 5 takes a third value only when the row has exactly three columns after
				// column 7 (length 10, one pair), the extra one being column 9; otherwise it sends
				// just code and value.
				if (table[i].length - 7 == 3) {
					p.addAction(new int[]{table[i][7 + j * 2], table[i][8 + j * 2], table[i][9 + j * 2]});
				} else {
					p.addAction(new int[]{table[i][7 + j * 2], table[i][8 + j * 2]});
				}
			} else {
							p.addAction(new int[]{table[i][7 + j * 2], table[i][8 + j * 2], table[i][5], table[i][6]});
			}
		}
	
	
	}



    //绘制浮空表现
    public void draw(Painter painter,int bx,int by){
        // Paints one frame at base point (bx, by), then decrements state; the frame with state 1
        // is the last one painted.
        if(finished==1){
            return;
        }
        //显示伤害数字
        if(type==TYPE_NUMBER){
            // Only positive values are painted, but state still counts down for zero or negative
            // ones.
            if(value>0) {
            ImageDrawer.clipRectVisible(painter,0,0,Game.screenWidth,Game.screenHeight);


            // Values from 100000000 up are drawn minus 100000000 with sprite 21 and larger sizes;
            // e.g. 100000250 shows 250.
            if(value<100000000) {
                // x adds the offsets row's x; y subtracts owner.getHeight() and the row's y, so
                // larger offsets draw higher above the owner.
                ImageDrawer.drawSprite(painter,20,bx + offsets[state - 1][0] - 12, by - owner.getHeight() - offsets[state - 1][1] + 4);
                ImageDrawer.drawNumberString(painter,true, String.valueOf(value), 14, bx + offsets[state - 1][0], by - owner.getHeight() - offsets[state - 1][1], bx + offsets[state - 1][0], by - owner.getHeight() - offsets[state - 1][1], 110, 14, true);
            }else{
                ImageDrawer.drawSprite(painter,21,bx + offsets[state - 1][0] - 22, by - owner.getHeight() - offsets[state - 1][1] + 10);
                ImageDrawer.drawNumberString(painter,true, String.valueOf(value-100000000), 15, bx + offsets[state - 1][0], by - owner.getHeight() - offsets[state - 1][1], bx + offsets[state - 1][0], by - owner.getHeight() - offsets[state - 1][1], 250, 28, true);
            }
            }

        }
        //显示旁白
        else if(type==TYPE_TEXT){
            if(text!=null){
                // Text mode clears the whole screen and centres the text using
                // FontManager.getStringWidth. With speed 2 and state 10 it sits 20 pixels below
                // screenHeight / 2 - 70.
                ImageDrawer.clearScreen(painter);
                ImageDrawer.drawColoredText(painter,text,Game.screenWidth/2-FontManager.getStringWidth(text)/2,Game.screenHeight/2-70+speed*(state),0xfF00fF);
            }else{
                if(points!=null){
                    ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                    // Sprite triplets are placed from screenWidth - 120 and screenHeight / 2 - 70;
                    // the third value raises a sprite, and speed * state lowers it as for text.
                    for(int i=0;i<points.length/3;i++){
                        ImageDrawer.drawSprite(painter,points[i*3], Game.screenWidth-120+points[i*3+1], Game.screenHeight/2-70-points[i*3+2]+speed*(state));
                    }
                }

            }
        }

        // Clamping and setting finished also cover a state that started at 0 or below, which ends
        // after one draw.
        state--;
        if(state<=0){
            state=0;
            finished=1;
            return;
        }
    }
}

/*
 * Plays per-frame animations described by a MapData record, moving the actor by a step each frame
 * and drawing each frame as a list of image pieces. animData.tiles holds the first and last frame
 * number for every action. animData.parts holds four entries per frame: an index into points, a
 * duration, and an x and a y step. reset() is called repeatedly to hold, advance and finish
 * frames; at the last frame it either calls update(), which notifies the listeners, or wraps to
 * frame 0 when the repeat count was -1. drawAt follows the current frame's points range through
 * shapes and resolves each piece's image via GameData row 31, mirroring it when getFlip() reports
 * a direction that differs from row 30.
 */
package unnamed;

import com.lanmera.game.BaseScreen;
import com.lanmera.game.Game;
import com.lanmera.game.MyMIDlet;

public final class FrameAnimation extends ActorBase
{

    private MapData animData;
    /**
     * Position within the current action, counted from 0.
     */
    private short frameIndex;
    /**
     * Number of frames in the current action: last minus first plus one.
     */
    private short frameCount;
    /**
     * Assigned only in handleEvent, where -1 marks endless looping.
     */
    private short loopMark;
    /**
     * Number of calls spent on the current frame; setFrame resets it.
     */
    private int tickCounter;
    /**
     * Index of the current frame's start/end pair in points.
     */
    private int frameOffset;
    /**
     * Absolute frame number plus one, written by reset.
     */
    private int currentFrame;
    public FrameAnimation(MapData animData)
    {
        this.currentFrame = 0;
        this.animData = null;
        this.animData = animData;
    }

    /**
     * Example: if tiles[2] is 4 and tiles[3] is 9, action 1 has 9 - 4 + 1 = 6 frames, numbered
     * 0..5 in frameIndex.
     */
    public final void onAction(byte action)
    {
        currentFrame = 0;
        GameUtil.setByteAt(flags, 11, action);
        GameUtil.setByteAt(flags, 9, (byte) 0);
        GameUtil.setByteAt(flags, 10, (byte) 0);
        int index = getAction() << 1;
        frameCount = (short) ((animData.tiles[index + 1] - animData.tiles[index]) + 1);
        setFrame((short) 0);
    }

    /**
     * Recomputes the frame count for the new action but keeps frameIndex and tickCounter, so play
     * continues at the same position.
     */
    public final void switchAction(byte value)
    {
        GameUtil.setByteAt(flags, 11, value);
        int index = getAction() << 1;
        frameCount = (short) ((animData.tiles[index + 1] - animData.tiles[index]) + 1);
    }

    public final void handleEvent(Object listener, short repeatCount)
    {
        if(listener instanceof Combatant)
            sprite = (Combatant)listener;
        else
        if(listener instanceof BaseScreen)
            owner = (BaseScreen)listener;
        GameUtil.setShortAt(values, 0, repeatCount);
        // loopMark is assigned only here, so any other repeat count leaves its earlier value in
        // place.
        if(repeatCount == -1)
            loopMark = -1;
        // Every attach starts play at action 0, frame 0.
        onAction((byte) 0);
    }

    public final void setDirection(byte ticks)
    {
        GameUtil.setByteAt(flags, 7, ticks);
    }

    public final void update()
    {
        GameUtil.setByteAt(flags, 9, (byte) 0);
        // When both listeners are set, both are notified.
        if(sprite != null)
            sprite.finishAnim(this);
        if(owner != null)
        {
            System.out.println("Frame");
            owner.onEvent(this);
        }
    }

    /**
     * frame is relative to the action's first frame, which is read as an unsigned byte. When the
     * computed parts slot lies at or beyond length - 1, frameOffset keeps its earlier value.
     */
    private void setFrame(short frame)
    {
        frameIndex = frame;
        tickCounter = 0;
        int index = (animData.tiles[(getAction() << 1)] & 0xff) + frame;
        if((index << 2) < animData.parts.length - 1)
            frameOffset = animData.parts[index << 2];
    }

    public final short getWidth()
    {
        return animData.lines[0];
    }

    public final short getHeight()
    {
        return animData.lines[1];
    }

    /**
     * Holds each frame for (duration - 1) * Game.timeScale + 1 calls, where duration is the
     * frame's second parts entry. Example: duration 3 and timeScale 2 give a limit of 4, so
     * tickCounter climbs from 0 to 4 over four calls and the fifth call advances the frame. A
     * duration of 1 advances on every call.
     */
    public final void reset()
    {
        byte delay = GameUtil.getByteAt(flags, 0);
        if(delay > 0)
        {
            GameUtil.setByteAt(flags, 0, (byte)(delay - 1));
            return;
        }
        if(sprite != null)
        {
            sprite.launchProjectile(GameUtil.getByteAt(flags, 9), this);
            sprite.onAnimFrame(GameUtil.getByteAt(flags, 9), frameIndex, this);
        }
        int index = (animData.tiles[(getAction() << 1)] & 0xff) + frameIndex;
        currentFrame = (byte)index;
        currentFrame++;
        GameUtil.setByteAt(flags, 9, (byte)(GameUtil.getByteAt(flags, 9) + 1));
        if(animData.parts != null)
        {
            if(tickCounter < (animData.parts[(index << 2) + 1] - 1) * Game.timeScale)
            {
                tickCounter++;
                return;
            }
        } else
        if(tickCounter < ((animData.parts[(index << 2) + 1]) - 1) * Game.timeScale)
        {
            tickCounter++;
            return;
        }
        // At the last frame the animation either ends through update() or rewinds to frame 0 (the
        // step below adds one); it restarts the action only when flag 12 is set.
        if(frameIndex >= frameCount - 1)
        {
            // Without endless looping, update() runs on every further call while frameIndex stays
            // on the last frame. The repeat count in values slot 0 is not counted down here.
            if(loopMark != -1)
            {
                update();
                return;
            }
            if(GameUtil.isFlagSet(flags, 12))
                onAction((byte)1);
            // Setting -1 here means the step below yields frame 0.
            frameIndex = -1;
            currentFrame=0;
        }
        setFrame((short)(frameIndex + 1));
        // frameIndex now names the frame just entered, so the step offsets are that frame's.
        int cell = animData.tiles[(getAction() << 1)] + frameIndex;
        int dx;
        int dy;
        if(animData.parts != null)
        {
            dx = animData.parts[(cell << 2 & 0xff) + 2] & 0xff;
            dy = animData.parts[(cell << 2 & 0xff) + 3] & 0xff;
        } else
        {
            dx = animData.parts[(cell << 2 & 0xff) + 2] & 0xff;
            dy = animData.parts[(cell << 2 & 0xff) + 3] & 0xff;
        }
        // A mirrored actor moves left by the amount it would otherwise move right; for example, a
        // step of 6 becomes -6.
        int offX = getFlip() != 1?dx:-dx;
        int offY = getFlip() != 2?dy:-dy;
        // move by the frame's offset
        short posX = (short)(GameUtil.getShortAt(values, 3) + offX);
        short posY = (short)(GameUtil.getShortAt(values, 4) + offY);
        GameUtil.setShortAt(values, 3, posX);
        GameUtil.setShortAt(values, 4, posY);
        byte next;
        if((next = GameUtil.getByteAt(flags, 13)) > 0)
        {
            GameUtil.setByteAt(flags, 13, (byte)(next - 1));
            GameUtil.setByteAt(flags, delay, GameUtil.getByteAt(flags, 14));
        }
    }

    public final void draw(Painter g)
    {
        drawAt(g, GameUtil.getShortAt(values, 3), GameUtil.getShortAt(values, 4), getDirection());
    }

    /**
     * The given position is the anchor, and each piece is placed at its own offset from it.
     */
    public final void drawAt(Painter g, int x, int y, byte direction)
    {
        short screenW = Game.screenWidth;
        short screenH = Game.screenHeight;
        boolean batchFill = true;
        int baseY = y;
        int baseX = x;
        int clipY = 0;
        int clipX = 0;
        if(animData != null)
        {
            // The frame's points pair gives the start and end positions in shapes. Each piece
            // there takes four shorts: a polygon index, x, y and a bit field.
            int pos = animData.points[(frameOffset << 1) + 0];
            short endIdx = animData.points[(frameOffset << 1) + 1];
            short clipW = Game.screenWidth;
            short clipH = Game.screenHeight;
        while(true)
        {
            if(pos >= endIdx) break;
            int partFlip = 0;
            short kindId = animData.shapes[pos++];
            int posX = animData.shapes[pos++];
            int posY = animData.shapes[pos++];
            byte bits = (byte)animData.shapes[pos++];
            // Bit 0 marks an entry that only resets the clip and draws no image.
            if((bits & 0x1) != 0)
            {
                ImageDrawer.setClipRect(g, 0, 0, screenW, screenH);
                continue;
            }
            // Bits 3 to 7 pick one of 32 entries in row 31, and bits 1 and 2 give the piece's own
            // flip, from 0 to 3.
            int entryIndex = (bits & 0xf8) >> 3;
            partFlip = bits & 0x7;
            partFlip = partFlip >> 1;
            // Each polygon index selects four entries: source x, source y, width and height.
            int idx4 = kindId << 2;
            int ax, ay, aw, ah;
            if (animData.polygons == null) {
                ax = animData.polygons[idx4++] & 0xff;
                ay = animData.polygons[idx4++] & 0xff;
                aw = animData.polygons[idx4++] & 0xff;
                ah = animData.polygons[idx4] & 0xff;
            } else {
                ax = animData.polygons[idx4++];
                ay = animData.polygons[idx4++];
                aw = animData.polygons[idx4++];
                ah = animData.polygons[idx4];
            }
            int rotation = getFlip();
            // Equal flips cancel out; otherwise, a zero on either side leaves the other. Example:
            // piece flip 1 with rotation 1 gives 0, piece flip 0 with rotation 1 gives 1, and
            // piece flip 2 with rotation 1 keeps 2.
            if(partFlip == rotation)
                partFlip = 0;
            else
            if(partFlip == 0 || rotation == 0)
                partFlip += rotation;
            // Mirroring keeps the piece's extent: with posX 10 and width 6, the piece spans -16 to
            // -10 instead of 10 to 16.
            if(rotation == 1)
                posX = -posX - aw;
            else
            if(rotation == 2)
                posY = -posY - ah;
            byte screenIndex = 0;
            if(animData.enabled)
            {
                int imageEntry;
                // Entries above 10000 carry a variant in the ten-thousands digit, and the image id
                // is the remainder plus 400. Example: 20123 gives screenIndex 2 and image 523.
                if((imageEntry = (GameData.getRow(animData.mapId, 31))[entryIndex] & 0xffff) < 0 && animData.mapId < 1000)
                    imageEntry &= 0xffff;
                if(imageEntry > 10000)
                {
                    screenIndex = (byte)(imageEntry / 10000);
                    // For map ids 500 to 999, variant 4 falls back to 0 and higher variants move
                    // down by three, so 5 becomes 2.
                    if(animData.mapId < 1000 && animData.mapId >= 500)
                    {
                        if(screenIndex == 4)
                            screenIndex = 0;
                        if(screenIndex > 4)
                            screenIndex -= 3;
                    }
                }
                short spriteId;
                SpriteImage img;
                if((img = GameData.getImage((spriteId = (short)(imageEntry % 10000)) + 400)) != null && img.image != null)
                {
                    int offX = posX + baseX;
                    int offY = posY + baseY;
                    if(screenIndex == 0)
                    {
                        ImageDrawer.clipToBounds(g, offX, offY, aw, ah, clipX, clipY, clipW, clipH, batchFill);
                        if(partFlip == 0)
                            ImageDrawer.drawImageAt(g, img, offX - ax, offY - ay);
                        else
                        if(partFlip == 1)
                            ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, aw, ah, (byte)2, 0);
                        else
                        if(partFlip >= 2)
                            if(rotation == 1)
                            {
                                if(MyMIDlet.graphicsMode != 1)
                                    ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, aw, ah, (byte)3, 0);
                                else
                                    ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, aw, ah, (byte)3, 4);
                            } else
                            {
                                ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, aw, ah, (byte)1, 0);
                            }
                    } else
                    if(screenIndex == 1)
                    {
                        // For graphicsMode 0 the source rectangle is moved into the coordinates of
                        // the rotated image before drawing.
                        if(MyMIDlet.graphicsMode == 0)
                        {
                            int tmp = ax;
                            ax = ay;
                            ay = img.getHeight() - tmp - aw;
                        }
                        ImageDrawer.clipToBounds(g, offX, offY, aw, ah, clipX, clipY, clipW, clipH, batchFill);
                        // The ah and aw arguments are passed swapped because they describe the
                        // region in the turned image.
                        if(partFlip == 0)
                            ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)5, screenIndex);
                        else
                        if(partFlip == 1)
                            ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)4, screenIndex);
                        else
                        if(partFlip >= 2)
                            if(rotation == 1)
                            {
                                if(MyMIDlet.graphicsMode != 1)
                                    ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)6, screenIndex);
                                else
                                    ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)6, 4);
                            } else
                            {
                                ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)7, screenIndex);
                            }
                    } else
                    if(screenIndex == 2)
                    {
                        // In graphicsMode 0 the source rectangle is mirrored on both axes to match
                        // the half-turned image. For example, with an image 64 wide, ax 10 and aw
                        // 8 give 64 - 10 - 8 = 46.
                        if(MyMIDlet.graphicsMode == 0)
                        {
                            int tmpX = ax;
                            int tmpY = ay;
                            ax = img.getWidth() - tmpX - aw;
                            ay = img.getHeight() - tmpY - ah;
                        }
                        ImageDrawer.clipToBounds(g, offX, offY, aw, ah, clipX, clipY, clipW, clipH, batchFill);
                        if(partFlip == 0)
                            ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, aw, ah, (byte)3, screenIndex);
                        else
                        if(partFlip == 1)
                            ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, aw, ah, (byte)1, screenIndex);
                        else
                        if(partFlip >= 2)
                            if(rotation == 1)
                            {
                                if(MyMIDlet.graphicsMode == 1)
                                    ImageDrawer.drawImageAt(g, img, offX - (img.getWidth() - aw - ax), offY - (img.getHeight() - ah - ay));
                                else
                                    ImageDrawer.drawImageAt(g, img, offX - ax, offY - ay);
                            } else
                            {
                                ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, aw, ah, (byte)2, screenIndex);
                            }
                    } else
                    if(screenIndex == 3)
                    {
                        // This remaps the quarter turn in the other direction, with ax taken from
                        // the image width.
                        if(MyMIDlet.graphicsMode == 0)
                        {
                            int tmpX = ax;
                            int tmpY = ay;
                            ay = tmpX;
                            ax = img.getWidth() - tmpY - ah;
                        }
                        ImageDrawer.clipToBounds(g, offX, offY, aw, ah, clipX, clipY, clipW, clipH, batchFill);
                        if(partFlip == 0)
                            ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)6, screenIndex);
                        else
                        if(partFlip == 1)
                            ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)7, screenIndex);
                        else
                        if(partFlip >= 2)
                            if(rotation == 1)
                            {
                                if(MyMIDlet.graphicsMode == 1)
                                    ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)5, 4);
                                else
                                    ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)5, screenIndex);
                            } else
                            {
                                ImageDrawer.drawImageTransformed(g, img, offX, offY, ax, ay, ah, aw, (byte)4, screenIndex);
                            }
                    }
                } else
                {
                    // A missing image is reported on standard output and not drawn.
                    System.out.println((new StringBuffer()).append("equp=").append(spriteId).append("   ").append(animData.mapId).toString());
                }
            }
            // Restoring the full-screen clip after every piece lets the next piece's clipToBounds
            // start from the whole screen.
            ImageDrawer.setClipRect(g, 0, 0, screenW, screenH);
        }
        }
        return;
    }

    /**
     * Returns 1 when the map has a row 30 and the current direction differs from its first entry,
     * otherwise 0. Both drawAt and reset treat 1 as horizontal mirroring.
     */
    private byte getFlip()
    {
        short[] row;
        if((row = GameData.getRow(animData.mapId, 30)) != null && getDirection() != row[0])
            return 1;
        else
            return 0;
    }

    /**
     * Returns true once the last frame of the action is reached.
     */
    public final boolean isActive()
    {
        if(frameIndex >= frameCount - 1)
            return true;
        else
            return false;
    }
}

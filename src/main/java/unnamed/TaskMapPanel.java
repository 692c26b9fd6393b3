/*
 * Builds a map chooser from the task list and lets the player confirm a map. The constructor walks
 * GameData.tasks, reading each task's map id, status and sprite through Player2.getStat to fill
 * slotStates, slotSprites and selectedSlot. loadLayout must run before draw, because draw
 * dereferences the background image that loadLayout loads. loadLayout reads data table 43 for the
 * highlight box and the active mode's option rects, which the option-rect touch test also uses.
 * handleKey and handlePress move the selection and, on confirm, call owner.showDialog with this
 * panel as listener; getType reports the selection.
 */
package unnamed;

import com.lanmera.game.Game;

/**
 * Map selection panel with nine map slots: mode 0 shows slots 0..5 over image 21, mode 1 shows
 * slots 6..8 over image 20; selectedSlot is the highlighted slot relative to the active mode.
 */
public final class TaskMapPanel extends Widget {

    /**
     * Values other than 0 and 1 make loadLayout return with nothing loaded and draw paint only the
     * close button.
     */
    public byte mode = 0;
    private SpriteImage mapImage = null;
    private SpriteImage mapImageAlt = null;
    /**
     * Offsets added to option rects for slot drawing and touch tests; they become nonzero only in
     * loadLayout on a standard device whose screenProfile is not 1.
     */
    private int rectOffsetX = 0;
    private int rectOffsetY = 0;
    /**
     * Rows taken from table 43; columns 1..4 are used as x, y, width and height, and column 5 as
     * the sprite shown when that row is selected.
     */
    private short[][] optionRects = null;
    /**
     * Vertical pixel offsets for the slot sprite bob, indexed by Game.tick modulo 8.
     */
    private short[] bobOffsets = {
        0, -1, -2, -1, 0, 1, 2, 1
    };
    private byte selectedSlot = 0;
    /**
     * Filled from columns 1 onward of the table-43 row whose column 0 is 2; draw uses the first
     * four values as the highlight box x, y, width and height.
     */
    private short[] highlightRect = new short[5];
    private String[] labels = null;
    private int itemCount = 0;
    /**
     * Row offset that handleKey and handlePress change to keep the selected row on screen; it is
     * added to the row index in the row-position formula.
     */
    private int scrollOffset = 0;
    /**
     * Static, so every panel compares task statuses against the same value.
     */
    private static byte activeStatus = 1;
    /**
     * Per-slot state and sprite code, indexed by map id 0..8; -1 in slotSprites means the slot is
     * locked, -2 means visited with no sprite.
     */
    private byte[] slotStates = new byte[9];
    private short[] slotSprites = new short[9];

    public TaskMapPanel(byte mode) {
        // Every slot starts locked (-1 in both arrays), so any map that no task mentions draws the
        // lock image.
        this.slotStates[0] = -1;
        this.slotStates[1] = -1;
        this.slotStates[2] = -1;
        this.slotStates[3] = -1;
        this.slotStates[4] = -1;
        this.slotStates[5] = -1;
        this.slotStates[6] = -1;
        this.slotStates[7] = -1;
        this.slotStates[8] = -1;
        this.slotSprites[0] = -1;
        this.slotSprites[1] = -1;
        this.slotSprites[2] = -1;
        this.slotSprites[3] = -1;
        this.slotSprites[4] = -1;
        this.slotSprites[5] = -1;
        this.slotSprites[6] = -1;
        this.slotSprites[7] = -1;
        this.slotSprites[8] = -1;
        this.mode = mode;
        this.rightCommand = 0;
        this.rightSoftKey = 15;
        this.leftCommand = 19999;
        this.leftSoftKey = 14;
        // With no task list, all slots stay locked and selectedSlot stays 0.
        if (GameData.tasks != null) {
            for (int i = 0; i < GameData.tasks.size(); ++i) {
                // Elements of GameData.tasks are cast to Player2; any other element type throws
                // ClassCastException.
                Player2 evt = (Player2)GameData.tasks.elementAt(i);
                // Tasks whose state is not 1 supply the status and sprite for their map; state-1
                // tasks are handled after this branch.
                if (evt.getState() != 1) {
                    // Stat 23 is read as the map id, 25 as the slot status and 24 as the sprite
                    // id; the id is also printed to the console.
                    short mapId = Player2.getStat(evt.getId(), (byte)23);
                    System.out.println("\u4efb\u52a1\u5730\u56feid=" + mapId);
                    if (mapId == -1) continue;
                    short status = Player2.getStat(evt.getId(), (byte)25);
                    short sprite = Player2.getStat(evt.getId(), (byte)24);
                    // An event whose status equals activeStatus makes its map the highlighted slot; in
                    // mode 1 map ids 6..8 become 0..2.
                    if (status == TaskMapPanel.activeStatus) {
                        if (this.mode == 0) {
                            if (mapId != -1) {
                                // In mode 0, a map id of 6..8 gives a slot that no option rect
                                // index matches, so draw shows no highlight sprite.
                                this.selectedSlot = (byte)mapId;
                            }
                        } else {
                            // maps 6..8 belong to the second panel
                            this.selectedSlot = (byte)(mapId - 6);
                        }
                    }
                    // A slot already set to activeStatus keeps that state, so the active event wins over
                    // later events for the same map.
                    if (this.slotStates[mapId] != TaskMapPanel.activeStatus) {
                        // Example: a status-2 task and then a status-1 task for map 4 leave slot 4
                        // at status 1 with the second sprite; in the reverse order the first
                        // task's status and sprite are kept.
                        this.slotStates[mapId] = (byte)status;
                        this.slotSprites[mapId] = sprite;
                    }
                    continue;
                }
                short mapId;
                // Only state-1 tasks get here, because the branch above always continues; a map id
                // of -1 is skipped.
                if (evt.getState() != 1 || (mapId = Player2.getStat(evt.getId(), (byte)23)) == -1) continue;
                // A state-1 task turns a still-locked slot into -2, which draw skips, so that map
                // shows neither a lock nor a sprite; a sprite already set by another task is kept.
                if (this.slotSprites[mapId] == -1) {
                    this.slotSprites[mapId] = -2;
                }
                // Special case: finished kind 35 without event 45 forces slot 3 active with sprite
                // 24 and highlights it, in mode 0, the one that shows slot 3.
                if (evt.getId() != 35 || GameData.hasTask(45) || this.mode != 0) continue;
                this.slotStates[3] = TaskMapPanel.activeStatus;
                this.slotSprites[3] = 24;
                this.selectedSlot = 3;
            }
        }
    }

    public final void loadLayout() {
        GameData.getImage(22);
        short[][] displayData = GameData.getDataTable(43);
        for (int i = 0; i < displayData.length; ++i) {
            // Only rows whose column 0 is 2 feed highlightRect; if several rows match, the last
            // one wins.
            if (displayData[i][0] != 2) continue;
            for (int j = 1; j < displayData[i].length; ++j) {
                this.highlightRect[j - 1] = displayData[i][j];
            }
        }
        // Case 1 has no body and falls out of the switch to the mode-1 code below; case 0 returns
        // from inside, and any other mode returns with no image or rects loaded.
        switch (this.mode) {
            default: {
                return;
            }
            case 0: {
                this.mapImage = GameData.getImage(21);
                // Option rects are over the centred image on the standard layouts but 1, else on
                // the screen: the offsets stay 0 there.
                if (Game.isStandardDevice() && GameUtil.screenProfile != 1) {
                    // Example: a 240-wide screen and a 200-wide image give rectOffsetX 20, the
                    // left edge of the centred image.
                    this.rectOffsetX = (Game.screenWidth - this.mapImage.getWidth()) / 2;
                    this.rectOffsetY = (Game.screenHeight - this.mapImage.getHeight()) / 2;
                }
                // The six new rows are replaced by table rows whose column 0 is 0, each stored at
                // its own table index, so those rows must sit at indices 0..5; an index left
                // unfilled keeps a zeroed row.
                this.optionRects = new short[6][6];
                short[][] data = GameData.getDataTable(43);
                for (int i = 0; i < data.length; ++i) {
                    if (data[i][0] != 0) continue;
                    for (int j = 0; j < data[i].length; ++j) {
                        // Each loaded value is printed to the console.
                        System.out.println("data[" + i + "][" + j + "] = " + data[i][j]);
                    }
                    this.optionRects[i] = data[i];
                }
                return;
            }
            case 1: 
        }
        // Mode 1 uses image 20 and the same centring offsets as mode 0.
        this.mapImageAlt = GameData.getImage(20);
        if (Game.isStandardDevice() && GameUtil.screenProfile != 1) {
            this.rectOffsetX = (Game.screenWidth - this.mapImageAlt.getWidth()) / 2;
            this.rectOffsetY = (Game.screenHeight - this.mapImageAlt.getHeight()) / 2;
        }
        // Rows whose column 0 is 1 are stored at their table index minus 6, so table row 7 becomes
        // optionRects[1]; those rows must sit at indices 6..8.
        this.optionRects = new short[3][6];
        short[][] data = GameData.getDataTable(43);
        for (int i = 0; i < data.length; ++i) {
            if (data[i][0] != 1) continue;
            for (int j = 0; j < data[i].length; ++j) {
                System.out.println("data[" + i + "][" + j + "] = " + data[i][j]);
            }
            this.optionRects[i - 6] = data[i];
        }
    }

    public final int getType() {
        // The slot is relative to the mode: in mode 1, map 7 is reported as 1.
        return this.selectedSlot;
    }

    public final Object getPayload() {
        return null;
    }

    /**
     * Both modes share one layout: the outlined highlight box showing the selected option's
     * sprite, then a bobbing sprite or lock image in each slot; the Game.isStandardDevice path adds
     * rectOffsetX/rectOffsetY to slot positions, which loadLayout leaves 0 on layout 1.
     */
    public final void draw(Painter painter) {
        switch (this.mode) {
            case 0: {
                // Standard devices split by screenProfile. Profile 1 gets the framed layout, with
                // an outlined highlight box and a copy of the selected sprite in its own rect.
                // Other profiles get only the centred image and the highlight sprite.
                if (Game.isStandardDevice()) {
                    ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                    if (GameUtil.screenProfile == 1) {
                        ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0);
                        ImageDrawer.drawPanel(painter, 0, 10, Game.screenWidth, Game.screenHeight - 20);
                        // The image is centred inside the panel that runs from y 10 to
                        // screenHeight - 10.
                        ImageDrawer.drawImageAt(painter, this.mapImage, Game.screenWidth / 2 - this.mapImage.getWidth() / 2, 10 + (Game.screenHeight - 20) / 2 - this.mapImage.getHeight() / 2);
                        ImageDrawer.drawOutlinedRect(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3], 16740421);
                        for (int i = 0; i < this.optionRects.length; ++i) {
                            if (this.selectedSlot != i) continue;
                            ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                            ImageDrawer.clipRectVisible(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
                            // skillTable columns 2 and 3 serve as sprite width and height for
                            // centring: a 60-wide box at x 10 and a 20-wide sprite give x 30.
                            ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.highlightRect[0] + this.highlightRect[2] / 2 - GameData.skillTable[this.optionRects[i][5]][2] / 2, this.highlightRect[1] + this.highlightRect[3] / 2 - GameData.skillTable[this.optionRects[i][5]][3] / 2);
                            ImageDrawer.clipRectVisible(painter, this.optionRects[i][1], this.optionRects[i][2], this.optionRects[i][3], this.optionRects[i][4]);
                            // The selected option's sprite is also drawn at the top-left of its
                            // own rect, clipped to that rect.
                            ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.optionRects[i][1], this.optionRects[i][2]);
                        }
                    } else {
                        // Other standard profiles draw no panel or outline; the image is centred
                        // on the full screen, matching the offsets loadLayout computed.
                        ImageDrawer.drawImageAt(painter, this.mapImage, Game.screenWidth / 2 - this.mapImage.getWidth() / 2, Game.screenHeight / 2 - this.mapImage.getHeight() / 2);
                        for (int i = 0; i < this.optionRects.length; ++i) {
                            if (this.selectedSlot != i) continue;
                            ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                            ImageDrawer.clipRectVisible(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
                            ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.highlightRect[0] + this.highlightRect[2] / 2 - GameData.skillTable[this.optionRects[i][5]][2] / 2, this.highlightRect[1] + this.highlightRect[3] / 2 - GameData.skillTable[this.optionRects[i][5]][3] / 2);
                        }
                    }
                    // slotStates.length - 3 is 6, so mode 0 draws slots 0..5, each at the option
                    // rect with the same index.
                    for (int i = 0; i < this.slotStates.length - 3; ++i) {
                        // A locked slot draws image 129 centred in its rect, shifted by the same
                        // offsets as sprites.
                        if (this.slotSprites[i] == -1) {
                            SpriteImage image = GameData.getImage(129);
                            ImageDrawer.clearScreen(painter);
                            ImageDrawer.drawImageAt(painter, image, this.rectOffsetX + this.optionRects[i][1] + this.optionRects[i][3] / 2 - image.getWidth() / 2, this.rectOffsetY + this.optionRects[i][2] + this.optionRects[i][4] / 2 - image.getHeight() / 2);
                            continue;
                        }
                        // Other negative codes, such as -2, draw nothing.
                        if (this.slotSprites[i] < 0) continue;
                        ImageDrawer.clearScreen(painter);
                        // The bob cycles through the 8 offsets, one per frame; for example
                        // Game.tick 10 uses index 2, lifting the sprite by 2 pixels.
                        ImageDrawer.drawSprite(painter, this.slotSprites[i], this.rectOffsetX + this.optionRects[i][1] + this.optionRects[i][3] / 2 - GameData.skillTable[this.slotSprites[i]][2] / 2, this.rectOffsetY + this.optionRects[i][2] + this.optionRects[i][4] / 2 - GameData.skillTable[this.slotSprites[i]][3] / 2 + this.bobOffsets[Game.tick % this.bobOffsets.length]);
                    }
                    break;
                }
                // Off standard devices the framed layout is used, and slot positions omit
                // rectOffsetX/Y, which loadLayout never sets there.
                ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0);
                ImageDrawer.drawPanel(painter, 0, 10, Game.screenWidth, Game.screenHeight - 20);
                ImageDrawer.drawImageAt(painter, this.mapImage, Game.screenWidth / 2 - this.mapImage.getWidth() / 2, 10 + (Game.screenHeight - 20) / 2 - this.mapImage.getHeight() / 2);
                ImageDrawer.drawOutlinedRect(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3], 16740421);
                for (int i = 0; i < this.optionRects.length; ++i) {
                    if (this.selectedSlot != i) continue;
                    ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                    ImageDrawer.clipRectVisible(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
                    ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.highlightRect[0] + this.highlightRect[2] / 2 - GameData.skillTable[this.optionRects[i][5]][2] / 2, this.highlightRect[1] + this.highlightRect[3] / 2 - GameData.skillTable[this.optionRects[i][5]][3] / 2);
                    ImageDrawer.clipRectVisible(painter, this.optionRects[i][1], this.optionRects[i][2], this.optionRects[i][3], this.optionRects[i][4]);
                    ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.optionRects[i][1], this.optionRects[i][2]);
                }
                for (int i = 0; i < this.slotStates.length - 3; ++i) {
                    if (this.slotSprites[i] == -1) {
                        SpriteImage image = GameData.getImage(129);
                        ImageDrawer.clearScreen(painter);
                        ImageDrawer.drawImageAt(painter, image, this.optionRects[i][1] + this.optionRects[i][3] / 2 - image.getWidth() / 2, this.optionRects[i][2] + this.optionRects[i][4] / 2 - image.getHeight() / 2);
                        continue;
                    }
                    if (this.slotSprites[i] < 0) continue;
                    ImageDrawer.clearScreen(painter);
                    ImageDrawer.drawSprite(painter, this.slotSprites[i], this.optionRects[i][1] + this.optionRects[i][3] / 2 - GameData.skillTable[this.slotSprites[i]][2] / 2, this.optionRects[i][2] + this.optionRects[i][4] / 2 - GameData.skillTable[this.slotSprites[i]][3] / 2 + this.bobOffsets[Game.tick % this.bobOffsets.length]);
                }
                break;
            }
            case 1: {
                // Mode 1 repeats the mode-0 layout with mapImageAlt, iterating only 0..2 for the
                // highlight.
                if (Game.isStandardDevice()) {
                    ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                    if (GameUtil.screenProfile == 1) {
                        ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0);
                        ImageDrawer.drawPanel(painter, 0, 10, Game.screenWidth, Game.screenHeight - 20);
                        ImageDrawer.drawImageAt(painter, this.mapImageAlt, Game.screenWidth / 2 - this.mapImageAlt.getWidth() / 2, 10 + (Game.screenHeight - 20) / 2 - this.mapImageAlt.getHeight() / 2);
                        ImageDrawer.drawOutlinedRect(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3], 16740421);
                        for (int i = 0; i < this.optionRects.length; ++i) {
                            if (this.selectedSlot != i) continue;
                            ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                            ImageDrawer.clipRectVisible(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
                            ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.highlightRect[0] + this.highlightRect[2] / 2 - GameData.skillTable[this.optionRects[i][5]][2] / 2, this.highlightRect[1] + this.highlightRect[3] / 2 - GameData.skillTable[this.optionRects[i][5]][3] / 2);
                            ImageDrawer.clipRectVisible(painter, this.optionRects[i][1], this.optionRects[i][2], this.optionRects[i][3], this.optionRects[i][4]);
                            ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.optionRects[i][1], this.optionRects[i][2]);
                        }
                    } else {
                        ImageDrawer.drawImageAt(painter, this.mapImageAlt, Game.screenWidth / 2 - this.mapImageAlt.getWidth() / 2, Game.screenHeight / 2 - this.mapImageAlt.getHeight() / 2);
                        for (int i = 0; i < this.optionRects.length; ++i) {
                            if (this.selectedSlot != i) continue;
                            ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                            ImageDrawer.clipRectVisible(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
                            ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.highlightRect[0] + this.highlightRect[2] / 2 - GameData.skillTable[this.optionRects[i][5]][2] / 2, this.highlightRect[1] + this.highlightRect[3] / 2 - GameData.skillTable[this.optionRects[i][5]][3] / 2);
                        }
                    }
                    // the last three map slots use option rects 0..2
                    for (int i = this.slotStates.length - 3; i < this.slotStates.length; ++i) {
                        if (this.slotSprites[i] == -1) {
                            SpriteImage image = GameData.getImage(129);
                            ImageDrawer.clearScreen(painter);
                            ImageDrawer.drawImageAt(painter, image, this.rectOffsetX + this.optionRects[i - 6][1] + this.optionRects[i - 6][3] / 2 - image.getWidth() / 2, this.rectOffsetY + this.optionRects[i - 6][2] + this.optionRects[i - 6][4] / 2 - image.getHeight() / 2);
                            continue;
                        }
                        if (this.slotSprites[i] < 0) continue;
                        ImageDrawer.clearScreen(painter);
                        ImageDrawer.drawSprite(painter, this.slotSprites[i], this.rectOffsetX + this.optionRects[i - 6][1] + this.optionRects[i - 6][3] / 2 - GameData.skillTable[this.slotSprites[i]][2] / 2, this.rectOffsetY + this.optionRects[i - 6][2] + this.optionRects[i - 6][4] / 2 - GameData.skillTable[this.slotSprites[i]][3] / 2 + this.bobOffsets[Game.tick % this.bobOffsets.length]);
                    }
                } else {
                    // Off standard devices mode 1 also uses the framed layout, with no offsets
                    // added to slot positions.
                    ImageDrawer.fillRectWithColor(painter, 0, 0, Game.screenWidth, Game.screenHeight, 0);
                    ImageDrawer.drawPanel(painter, 0, 10, Game.screenWidth, Game.screenHeight - 20);
                    ImageDrawer.drawImageAt(painter, this.mapImageAlt, Game.screenWidth / 2 - this.mapImageAlt.getWidth() / 2, 10 + (Game.screenHeight - 20) / 2 - this.mapImageAlt.getHeight() / 2);
                    ImageDrawer.drawOutlinedRect(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3], 16740421);
                    for (int i = 0; i < this.optionRects.length; ++i) {
                        if (this.selectedSlot != i) continue;
                        ImageDrawer.clipRectVisible(painter, 0, 0, Game.screenWidth, Game.screenHeight);
                        ImageDrawer.clipRectVisible(painter, this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
                        ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.highlightRect[0] + this.highlightRect[2] / 2 - GameData.skillTable[this.optionRects[i][5]][2] / 2, this.highlightRect[1] + this.highlightRect[3] / 2 - GameData.skillTable[this.optionRects[i][5]][3] / 2);
                        ImageDrawer.clipRectVisible(painter, this.optionRects[i][1], this.optionRects[i][2], this.optionRects[i][3], this.optionRects[i][4]);
                        ImageDrawer.drawSprite(painter, this.optionRects[i][5], this.optionRects[i][1], this.optionRects[i][2]);
                    }
                    // Slots 6..8 are drawn at option rects 0..2, with no offsets.
                    for (int i = this.slotStates.length - 3; i < this.slotStates.length; ++i) {
                        if (this.slotSprites[i] == -1) {
                            SpriteImage image = GameData.getImage(129);
                            ImageDrawer.clearScreen(painter);
                            ImageDrawer.drawImageAt(painter, image, this.optionRects[i - 6][1] + this.optionRects[i - 6][3] / 2 - image.getWidth() / 2, this.optionRects[i - 6][2] + this.optionRects[i - 6][4] / 2 - image.getHeight() / 2);
                            continue;
                        }
                        if (this.slotSprites[i] < 0) continue;
                        ImageDrawer.clearScreen(painter);
                        ImageDrawer.drawSprite(painter, this.slotSprites[i], this.optionRects[i - 6][1] + this.optionRects[i - 6][3] / 2 - GameData.skillTable[this.slotSprites[i]][2] / 2, this.optionRects[i - 6][2] + this.optionRects[i - 6][4] / 2 - GameData.skillTable[this.slotSprites[i]][3] / 2 + this.bobOffsets[Game.tick % this.bobOffsets.length]);
                    }
                }
                break;
            }
            default:
                break;
        }
        // The close button is drawn after every mode, including unknown ones.
        this.drawCloseButton(painter);
    }

    public final boolean handleKey(int keyCode, int value) {
        // Key 13 steps the selection back, 17 steps it forward and 18 opens the confirm dialog;
        // other keys change nothing.
        switch (keyCode) {
            case 13: {
                if (this.mode == 0) {
                    // Mode 0 wraps between 0 and 5: stepping back from 0 lands on 5.
                    if (this.selectedSlot <= 0) {
                        this.selectedSlot = 5;
                    } else {
                        --this.selectedSlot;
                    }
                    // Scrolling only applies when cellHeight exceeds the screen height. The row
                    // top is 10 + (slot + 1 + scroll) * 5 + marginY * (slot + scroll). With
                    // marginY 30, slot 0 and scroll -1, that top plus 10 is -10, which is under
                    // 20, so scroll rises to 0. A row bottom past screenHeight - 40 lowers scroll
                    // instead.
                    if (this.cellHeight > Game.screenHeight) {
                        if (10 + (this.selectedSlot + 1 + this.scrollOffset) * 5 + this.marginY * (this.selectedSlot + this.scrollOffset) + 10 < 20) {
                            ++this.scrollOffset;
                        }
                        if (10 + (this.selectedSlot + 1 + this.scrollOffset) * 5 + this.marginY * (this.selectedSlot + this.scrollOffset) + 10 + this.marginY > Game.screenHeight - 40) {
                            --this.scrollOffset;
                        }
                    }
                    break;
                }
                // Any mode other than 0 wraps between 0 and 2, with no scrolling.
                if (this.selectedSlot <= 0) {
                    this.selectedSlot = 2;
                    break;
                }
                --this.selectedSlot;
                break;
            }
            case 17: {
                if (this.mode == 0) {
                    // Stepping forward from 5 wraps back to 0.
                    if (this.selectedSlot >= 5) {
                        this.selectedSlot = 0;
                    } else {
                        ++this.selectedSlot;
                    }
                    if (this.cellHeight > Game.screenHeight) {
                        // Same two bounds as for key 13, with the bottom checked first.
                        if (10 + (this.selectedSlot + 1 + this.scrollOffset) * 5 + this.marginY * (this.selectedSlot + this.scrollOffset) + 10 + this.marginY > Game.screenHeight - 40) {
                            --this.scrollOffset;
                        }
                        if (10 + (this.selectedSlot + 1 + this.scrollOffset) * 5 + this.marginY * (this.selectedSlot + this.scrollOffset) + 10 < 20) {
                            ++this.scrollOffset;
                        }
                    }
                    break;
                }
                if (this.selectedSlot >= 2) {
                    this.selectedSlot = 0;
                    break;
                }
                ++this.selectedSlot;
                break;
            }
            case 18: {
                // These screen profiles pick the other showDialog variant, which takes the numeric
                // entry ids 35 and 34 instead of text strings.
                if (GameUtil.screenProfile != 1 && GameUtil.screenProfile != 3 && GameUtil.screenProfile != 10 && GameUtil.screenProfile != 0 && GameUtil.screenProfile != 11 && GameUtil.screenProfile != 12) {
                    // Text 110 is the prompt, and texts 26 and 14 are the two options, answered
                    // with codes 1005 and 0 to this panel as listener.
                    this.owner.showDialog(GameData.getText(110), new String[]{GameData.getText(26), GameData.getText(14)}, new short[]{1005, 0}, this);
                    break;
                }
                this.owner.showDialog(null, GameData.getText(110), new short[]{35, 34}, new short[]{1005, 0}, this);
                break;
            }
            default:
                break;
        }
        // Every key is reported as handled.
        return true;
    }

    /**
     * On large screens, a 60x40 panel in the bottom-right corner holds sprite 15, centred by its
     * skillTable size (a 20-wide sprite gives x = cx + 20); otherwise the current scene's soft
     * keys are drawn.
     */
    public final void drawCloseButton(Painter painter) {
        if (Game.largeScreen) {
            ImageDrawer.clearScreen(painter);
            int cx = Game.screenWidth - 60;
            int cy = Game.screenHeight - 40;
            ImageDrawer.drawPanel(painter, cx, cy, 60, 40);
            short[] entry = GameData.skillTable[15];
            ImageDrawer.drawSprite(painter, 15, cx + (60 - entry[2]) / 2, cy + (40 - entry[3]) / 2);
            return;
        }
        Game.getInstance().currentScene.input.softKeys.drawKeys(painter);
    }

    public final boolean handlePress(int x, int y) {
        if (Game.largeScreen) {
            // The touch is tested as a 2x2 box; hitting the close panel drawn by drawCloseButton
            // is replayed as a KeyMap.SOFT2 key press.
            if (GameUtil.rectsOverlap(x, y, 2, 2, Game.screenWidth - 60, Game.screenHeight - 40, 60, 40)) {
                Game.getInstance().keyPressed(KeyMap.SOFT2);
                return true;
            }
            for (int i = 0; i < this.itemCount; ++i) {
                // List rows use the same position formula as key scrolling, starting at anchorY,
                // with each row cellWidth wide and marginY tall.
                if (!GameUtil.isWithinBox(x, y, this.anchorX, this.anchorY + (i + 1 + this.scrollOffset) * 5 + this.marginY * (i + this.scrollOffset), this.cellWidth, this.marginY)) continue;
                // A touched row becomes the selection, and the scroll is then corrected with the
                // same bounds as handleKey.
                this.selectedSlot = (byte)i;
                if (this.cellHeight > Game.screenHeight) {
                    if (10 + (this.selectedSlot + 1 + this.scrollOffset) * 5 + this.marginY * (this.selectedSlot + this.scrollOffset) + 10 < 20) {
                        ++this.scrollOffset;
                    }
                    if (10 + (this.selectedSlot + 1 + this.scrollOffset) * 5 + this.marginY * (this.selectedSlot + this.scrollOffset) + 10 + this.marginY > Game.screenHeight - 40) {
                        --this.scrollOffset;
                    }
                }
                return true;
            }
        }
        // Touches are tested against option rects shifted by rectOffsetX/Y, as in draw. A tap on
        // an unselected rect selects it and opens the confirm dialog at once. A tap on the
        // selected rect also opens it, and the scan continues.
        if (this.optionRects != null) {
            for (int i = 0; i < this.optionRects.length; ++i) {
                if (!GameUtil.rectsOverlap(x, y, 2, 2, this.rectOffsetX + this.optionRects[i][1], this.rectOffsetY + this.optionRects[i][2], this.optionRects[i][3], this.optionRects[i][4])) continue;
                if (this.selectedSlot != i) {
                    this.selectedSlot = (byte)i;
                    // Prints the new selection to the console.
                    System.out.println(new StringBuffer().append("cur = ").append(this.selectedSlot).toString());
                    this.handleKey(18, 0);
                    return true;
                }
                this.handleKey(18, 0);
            }
            // Every touch is reported as handled, whether or not it hit anything.
            return true;
        }
        return true;
    }
}

/*
 * Implements a tree of rectangular widgets for a MIDP LCDUI screen. Static factories build nodes
 * whose style flags select how they lay out, draw and respond; container nodes keep children in a
 * growable array. layout() works out absolute positions, clip rectangles and scroll-arrow state
 * from the top down, and paint() lays out, then draws the node and its children inside nested
 * clips. Key, pointer and activate() input is turned into numeric event codes for handleEvent(),
 * which calls invalidate() when state changes so the next paint lays the tree out again. A static
 * id registry and static focused, dragged and active references are shared by every instance.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor is private, so instances come only from the static factories, and each one
 * registers its id on creation.
 */
public final class Widget2 {

    /**
     * Key of this widget in the static registry; the constructor throws if another live widget
     * already holds it.
     */
    private int widgetId;

    /**
     * Read both bit by bit through hasFlag and by exact comparison in paint, handleEvent and
     * handleKey, so changing one value can change layout, drawing and navigation together.
     */
    private int styleFlags;

    /**
     * Set by markDirty and cleared at the end of a container's layout; layout returns at once
     * while it is false.
     */
    private boolean dirty;

    /**
     * Absolute top-left computed by layout: relX/relY plus the parent's content origin and the
     * parent's scroll offset.
     */
    private int posX;
    private int posY;
    private int relX;
    private int relY;
    private int width;
    private int height;
    /**
     * visible is the widget's own setting, while shown is derived in layout: visible, every
     * ancestor shown, and a clip area that is not empty.
     */
    private boolean visible;
    private boolean shown;
    /**
     * Only focusable widgets take part in key navigation, activate() and pointer hits.
     */
    private boolean focusable;
    /**
     * Set by event 2001 and cleared by 2002; paint draws a red double frame for certain styles
     * while it is set.
     */
    private boolean highlighted;
    /**
     * False only for nodes created with the container bit 131072; only leaves can be pressed by
     * event 2005.
     */
    private boolean leaf;
    /**
     * Set by event 2005 and cleared by 2006, so a widget that is already pressed ignores another
     * press.
     */
    private boolean pressed;

    private Widget2 parent;
    /**
     * Only the first childCount slots are used; the array grows by 10 slots when full and is null
     * for non-container nodes.
     */
    private Widget2[] children;
    private int childCount;

    /**
     * Painted only when all of the top eight bits are set, so a value with a lower alpha byte
     * means no background fill.
     */
    private int backColor;
    private int foreColor;
    private int borderColor;
    /**
     * Drawn once at an offset, or repeated over the whole widget when tiled is set.
     */
    private Image image;
    /**
     * Subtracted from the widget position when the image is not tiled, so positive values shift
     * the image up and left.
     */
    private int imageOffsetX;
    private int imageOffsetY;
    private boolean tiled;

    /**
     * Passed to ActionDispatcher.dispatchAction on event 2007; zero means no action.
     */
    private int actionId;
    /**
     * Length in pixels of the filled part of a progress bar, set by setScrollPercent from the
     * width at that moment.
     */
    private int scrollOffset;
    /**
     * Flipped by event 2007 only for the styles 66052 and 66053, which draw a filled mark when it
     * is set.
     */
    private boolean checked;

    private String text;
    /**
     * Pre-wrapped lines from createWrapped; when present, paint draws these instead of text.
     */
    private String[] lines;
    /**
     * Graphics anchor bits for text: 32, 2 and 16 choose bottom, vertical center or top, while 8,
     * 1 and 4 choose right, center or left.
     */
    private int textAlign;
    private int lineHeight;

    /**
     * Pixels moved per scroll event; for the marquee style, scrollStepX is also the pixels moved
     * per paint, and its sign sets the direction.
     */
    private int scrollStepX = 10;
    private int scrollStepY = 10;

    /**
     * Set by a container's layout when its children's bounding box extends past its content area;
     * each axis in use also takes an 8-pixel arrow margin from both sides of that area.
     */
    private boolean canScrollLeft;
    private boolean canScrollRight;
    private boolean canScrollUp;
    private boolean canScrollDown;

    /**
     * Content area: the widget bounds minus the 8-pixel arrow margins, and for non-containers a
     * further 2-pixel inset on every side.
     */
    private int absX;
    private int absY;
    private int absWidth;
    private int absHeight;

    /**
     * The content area intersected with the parent's clip; a width or height of zero leaves the
     * widget not shown.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /**
     * Set for containers created with a width or height of zero or less; layout then takes that
     * size from the children's bounding box.
     */
    private boolean fitWidth;
    private boolean fitHeight;

    /**
     * For containers these offsets are added to every child's position; for the marquee style
     * scrollX is the text's horizontal offset.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Extra pixels the marquee text must travel past the edge before it wraps to the other side.
     */
    private int marqueeGap = 40;

    /**
     * Next id handed out by the factories; createNode raises it above any id it is given.
     */
    private static int nextId;
    /**
     * The leaf that last accepted event 2005; a new press releases it and removes highlighting
     * from its ancestors up to the shared ancestor.
     */
    private static Widget2 focusedWidget;
    /**
     * Widget pressed by the last touch; a release outside its bounds clears it and cancels the
     * activation.
     */
    private static Widget2 draggedWidget;
    /**
     * Starting point for key navigation; handleKey falls back to its receiver when this is null.
     */
    private static Widget2 activeWidget;
    /**
     * Maps Integer ids to live widgets; dispose removes entries so ids can be reused.
     */
    private static Hashtable registry = new Hashtable();

    public final int getId() {
        return widgetId;
    }

    public final int getHeight() {
        return height;
    }

    public final void setBorderColor(int color) {
        borderColor = color;
    }

    public final void setBackColor(int color) {
        backColor = color;
    }

    /**
     * Stores the reference only; paint reads it each time it draws.
     */
    public final void setImage(Image image, int offsetX, int offsetY, boolean tiled) {
        this.image = image;
        imageOffsetX = offsetX;
        imageOffsetY = offsetY;
        this.tiled = tiled;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Clamps to 0..100 before scaling, so out-of-range input fills an empty or a full bar.
     */
    public final void setScrollPercent(int percent) {
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        // The bar is drawn 3 pixels inside each edge, so the full length is width - 6. For
        // example, 50% of a width of 26 gives 10.
        scrollOffset = percent * (width - 6) / 100;
    }

    /**
     * Clears all three static references; removeFromParent calls this first so no static field
     * keeps pointing into a removed subtree.
     */
    public static void resetFocus() {
        draggedWidget = null;
        focusedWidget = null;
        activeWidget = null;
    }

    /**
     * Returns null for an id that was never registered or has been disposed.
     */
    public static Widget2 findById(int id) {
        return (Widget2) registry.get(new Integer(id));
    }

    /**
     * Registration is the constructor's last step, so a duplicate id throws before the map
     * changes.
     */
    private Widget2(int id) {
        widgetId = id;
        Integer key = new Integer(id);
        if (registry.containsKey(key))
            throw new RuntimeException(id + " is exist!");
        registry.put(key, this);
    }

    /**
     * Resets focus, unregisters the whole subtree, then closes the gap in the parent's array. For
     * example, with four children and index 1, remaining is 2, slots 2 and 3 move to 1 and 2, and
     * slot 3 is set to null.
     */
    public final void removeFromParent() {
        resetFocus();
        dispose();
        if (parent != null) {
            int index = parent.indexOf(this);
            if (index >= 0) {
                int remaining = parent.childCount - index - 1;
                if (remaining > 0)
                    System.arraycopy(parent.children, index + 1,
                        parent.children, index, remaining);
                parent.childCount--;
                parent.children[parent.childCount] = null;
            }
            // Runs before the parent link is cleared; it marks the grandparent, or the parent
            // itself when it is the root, for layout again.
            parent.invalidate();
            parent = null;
        }
    }

    /**
     * Releases the image, text and line references and removes the id from the registry;
     * containers repeat this down their subtree and start again with an empty 10-slot array.
     */
    private void dispose() {
        image = null;
        text = null;
        lines = null;
        registry.remove(new Integer(widgetId));
        if (hasFlag(styleFlags, 131072)) {
            int count = childCount;
            for (int i = 0; i < count; i++)
                children[i].dispose();
            children = null;
            children = new Widget2[10];
            childCount = 0;
        }
    }

    /**
     * Returns this so calls can be chained; a child that already has a parent causes an exception.
     */
    public final Widget2 addChild(Widget2 child) {
        if (child.parent != null)
            throw new RuntimeException("parent is exist!");
        child.parent = this;
        int newCount = childCount + 1;
        // Grows by 10 slots at a time; for example, adding the 11th child to a 10-slot array
        // copies into a 20-slot array.
        if (newCount > children.length) {
            Widget2[] newArr = new Widget2[children.length + 10];
            System.arraycopy(children, 0, newArr, 0, childCount);
            children = newArr;
        }
        children[childCount] = child;
        childCount = newCount;
        // A visible child makes each hidden ancestor visible, stopping at the first one already
        // visible. Containers created with no size start hidden, so this is what makes them appear
        // once content is added.
        boolean showChild = child.visible;
        for (Widget2 node = this; node != null && !node.visible && showChild; node = node.parent) {
            node.visible = true;
            node.invalidate();
        }
        return this;
    }

    /**
     * Scans from the last child; returns -1 when the argument is absent or null, which handleKey
     * uses to start a search at the edge.
     */
    private int indexOf(Widget2 child) {
        for (int i = childCount - 1; i >= 0; i--)
            if (children[i] == child)
                return i;
        return -1;
    }

    /**
     * The flags are used as given, so the result is a container only when they include the bit
     * 131072.
     */
    public static Widget2 newPanel(int flags, int x, int y, int w, int h) {
        return createNode(nextId++, flags, x, y, w, h);
    }

    /**
     * Background-only node of style 65792 whose fill color is the given one.
     */
    public static Widget2 newStrip(int x, int y, int w, int h, int color) {
        Widget2 node = createNode(nextId++, 65792, 0, 0, w, h);
        node.backColor = color;
        return node;
    }

    /**
     * Style 65793 makes paint draw a frame plus a filled bar of scrollOffset pixels.
     */
    public static Widget2 newProgressBar(int x, int y, int w, int h, int fgColor, int pct) {
        Widget2 node = createNode(nextId++, 65793, x, y, w, h);
        node.foreColor = fgColor;
        node.setScrollPercent(pct);
        return node;
    }

    /**
     * Builds a label of style 66048 through createLabel with a height of 29.
     */
    public static Widget2 newLabel(int x, int y, int w, int h, int color, String text, int align) {
        return createLabel(nextId++, 0, 0, w, 29, color, text, align);
    }

    /**
     * Style 66050 makes every paint move the text by speed pixels; totalW is the starting
     * horizontal offset and gap the distance past the edge before it wraps.
     */
    public static Widget2 newScrollingText(int x, int y, int w, int h, int color, String text, int align, int totalW, int speed, int gap) {
        int id = nextId++;
        Widget2 node = createNode(id, 66050, x, y, w, 29);
        node.text = text;
        node.textAlign = 0;
        node.foreColor = color;
        node.scrollX = totalW;
        node.scrollStepX = speed;
        node.marqueeGap = gap;
        return node;
    }

    /**
     * Word-wrapped label where h is used as the height of one line and the total height comes from
     * the number of lines.
     */
    public static Widget2 newFontLabel(int x, int y, int w, int h, int color, String text, int align, Font font) {
        return createWrapped(nextId++, x, 0, w, h, color, text, align, font);
    }

    /**
     * Wrapped text switched to style 66055 and made focusable, so it can be highlighted and can
     * fire actionId on event 2007.
     */
    public static Widget2 newWrappedText(int x, int y, int w, int h, int color, String text, int align, Font font, int actionId) {
        int id = nextId++;
        Widget2 node = createWrapped(id, 0, 0, w, h, -1, text, 0, font);
        node.styleFlags = 66055;
        node.actionId = actionId;
        node.focusable = true;
        return node;
    }

    /**
     * Focusable label of style 66049 that draws a highlight frame and fires actionId on event
     * 2007.
     */
    public static Widget2 newText(int x, int y, int w, int h, int color, String text, int align, int actionId) {
        return createFramed(nextId++, x, y, w, h, color, text, align, actionId);
    }

    /**
     * Style 66054 makes paint call Decor.drawButtonBar in place of the image, and gets the
     * highlight frame like other focusable styles.
     */
    public static Widget2 newCaption(int x, int y, int w, int h, int color, String text, int align, int actionId) {
        Widget2 node = createFramed(nextId++, 0, 0, w, 29, -15260369, text, align, actionId);
        node.styleFlags = 66054;
        return node;
    }

    /**
     * Style 66052 draws a square frame with an inner filled square when checked; event 2007
     * toggles checked and then fires actionId.
     */
    public static Widget2 newCheckBox(int x, int y, int w, int h, int color, boolean checked, int actionId) {
        Widget2 node = createLabel(nextId++, 0, y, w, h, -1, null, 0);
        node.styleFlags = 66052;
        node.actionId = actionId;
        node.checked = checked;
        node.focusable = true;
        return node;
    }

    private static Widget2 createNode(int id, int flags, int x, int y, int w, int h) {
        // Keeps automatic ids ahead of any id passed in, so later factory calls do not collide
        // with it.
        if (id >= nextId) nextId = id + 1;
        Widget2 node = new Widget2(id);
        node.visible = true;
        node.styleFlags = flags;
        node.relX = x;
        node.relY = y;
        node.width = w;
        node.height = h;
        node.leaf = true;
        // Containers get a child array, focusability and fit flags; a container with zero width or
        // height starts hidden until addChild makes it visible.
        if (hasFlag(flags, 131072)) {
            node.fitWidth = (w <= 0);
            node.fitHeight = (h <= 0);
            if (w <= 0 || h <= 0) node.visible = false;
            node.focusable = true;
            node.leaf = false;
            node.children = new Widget2[10];
        }
        node.scrollY = 0;
        node.scrollX = 0;
        // Ensures the first paint lays the new node out.
        node.markDirty();
        return node;
    }

    /**
     * Plain text node; paint draws text through drawText using textAlign.
     */
    private static Widget2 createLabel(int id, int x, int y, int w, int h, int color, String text, int align) {
        Widget2 node = createNode(id, 66048, x, y, w, h);
        node.text = text;
        node.textAlign = align;
        node.foreColor = color;
        return node;
    }

    /**
     * Overrides the label style with 66049 and makes it focusable so it can receive the highlight
     * and fire actionId.
     */
    private static Widget2 createFramed(int id, int x, int y, int w, int h, int color, String text, int align, int actionId) {
        Widget2 node = createLabel(id, x, y, w, h, color, text, align);
        node.styleFlags = 66049;
        node.actionId = actionId;
        node.focusable = true;
        return node;
    }

    /**
     * Greedy line wrapping by character width from the given Font; the height is derived from the
     * number of lines and lineHeight.
     */
    private static Widget2 createWrapped(int id, int x, int y, int w, int lineHeight, int color, String text, int align, Font font) {
        Widget2 node = createNode(id, 66560, x, y, w, 0);
        // Four pixels less than the width, matching the 2-pixel inset that layout applies to each
        // side of non-container content.
        int maxWidth = w - 4;
        // Null text becomes empty text, which yields zero lines and a height of 4.
        if (text == null) text = "";
        node.text = text;
        String content = text;
        String[] cachedLines = null;
        if (content != null) {
            Vector tmp = new Vector();
            int lineWidth = 0;
            int lineStart = 0;
            for (int i = 0; i < content.length(); i++) {
                char ch = content.charAt(i);
                // A newline ends the current line and is not kept in it; consecutive newlines give
                // empty lines.
                if (ch == '\n') {
                    tmp.addElement(content.substring(lineStart, i));
                    lineStart = i + 1;
                    lineWidth = 0;
                } else {
                    int cw = font.charWidth(ch);
                    // Breaks before the character that would reach maxWidth, but only when the
                    // line already has a character, so a single over-wide character still gets a
                    // line. With maxWidth 20 and 6-pixel characters, the fourth gives 18 + 6 = 24
                    // >= 20, so each line holds three.
                    if (lineWidth + cw >= maxWidth && i > lineStart) {
                        tmp.addElement(content.substring(lineStart, i));
                        lineStart = i;
                        lineWidth = 0;
                    }
                    lineWidth += cw;
                }
            }
            // Adds the remaining text; text that ends in a newline gets no empty last line.
            if (lineStart != content.length())
                tmp.addElement(content.substring(lineStart));
            cachedLines = new String[tmp.size()];
            for (int i = cachedLines.length - 1; i >= 0; i--)
                cachedLines[i] = (String) tmp.elementAt(i);
            tmp.removeAllElements();
        }
        node.lines = cachedLines;
        // For example, three lines with lineHeight 12 give a height of 12 * 3 + 4 = 40.
        node.height = lineHeight * node.lines.length + 4;
        node.lineHeight = lineHeight;
        node.textAlign = align;
        node.foreColor = color;
        return node;
    }

    /**
     * Needs the parent laid out first, since it reads the parent's absX, absY, scroll and clip
     * values; paint and the container loop below keep that top-down order.
     */
    public final void layout() {
        if (!dirty) return;
        // Clearing the flags means the first pass uses the full area, and oldScroll is false on
        // that pass, so at most two passes run.
        canScrollDown = false;
        canScrollUp = false;
        canScrollRight = false;
        canScrollLeft = false;
        int pass = 1;
        while (pass > 0) {
            pass--;
            posX = relX;
            posY = relY;
            shown = visible;
            // The parent's scroll offset shifts every child, which is how scrolling a container
            // moves its content.
            if (parent != null) {
                posX += parent.absX + parent.scrollX;
                posY += parent.absY + parent.scrollY;
                shown = shown && parent.shown;
            }
            absX = posX;
            absY = posY;
            absWidth = width;
            absHeight = height;
            // On the second pass the arrow margins take 8 pixels from each side of every scrolling
            // axis, so a width of 100 leaves 84.
            if (canScrollLeft || canScrollRight) {
                absX += 8;
                absWidth -= 16;
            }
            if (canScrollUp || canScrollDown) {
                absY += 8;
                absHeight -= 16;
            }
            // The clip is the content area cut by the parent's clip. For example, a parent clip of
            // (0,0,100,100) and an area of (80,90,40,40) give a clip of (80,90,20,10).
            if (shown) {
                Widget2 self = this;
                int areaLeft = self.absX;
                int areaTop = self.absY;
                int areaRight = areaLeft + self.absWidth;
                int areaBottom = areaTop + self.absHeight;
                Widget2 parentNode = self.parent;
                if (parentNode == null) {
                    self.clipX = areaLeft;
                    self.clipY = areaTop;
                    self.clipWidth = areaRight - areaLeft;
                    self.clipHeight = areaBottom - areaTop;
                } else {
                    int px1 = parentNode.clipX;
                    int py1 = parentNode.clipY;
                    int px2 = px1 + parentNode.clipWidth;
                    int py2 = py1 + parentNode.clipHeight;
                    int nx1 = areaLeft > px1 ? areaLeft : px1;
                    int ny1 = areaTop > py1 ? areaTop : py1;
                    int nx2 = areaRight < px2 ? areaRight : px2;
                    int ny2 = areaBottom < py2 ? areaBottom : py2;
                    int nw = nx2 - nx1;
                    int nh = ny2 - ny1;
                    self.clipX = nx1;
                    self.clipY = ny1;
                    self.clipWidth = (nw > 0) ? nw : 0;
                    self.clipHeight = (nh > 0) ? nh : 0;
                }
                // An empty clip hides the widget, and its children inherit that through
                // parent.shown.
                shown = shown && (clipWidth > 0) && (clipHeight > 0);
            }
            // Non-containers take a 2-pixel inset and stop here, with no children to place.
            if (!hasFlag(styleFlags, 131072)) {
                absX += 2;
                absY += 2;
                absWidth -= 4;
                absHeight -= 4;
                return;
            }
            int cnt = childCount;
            int curX = 0;
            int curY = 0;
            // The bounding box starts as the content area, so a fixed-size container's scroll
            // flags are set only when children reach outside it.
            int bboxX = absX;
            int bboxY = absY;
            int bboxRight = bboxX + absWidth;
            int bboxBottom = bboxY + absHeight;
            boolean oldScroll = canScrollLeft || canScrollRight || canScrollUp || canScrollDown;
            for (int i = 0; i < cnt; i++) {
                Widget2 child = children[i];
                if (!child.visible) continue;
                // When both this container and a child fit one axis, the child is laid out first
                // so its fitted size exists before it is stacked.
                if ((fitWidth && child.fitWidth) || (fitHeight && child.fitHeight)) {
                    child.markDirty();
                    child.layout();
                }
                // Stacking styles place children one after another; with widths 30 and 40, relX
                // becomes 0 and 30 and curX ends at 70.
                if (hasFlag(styleFlags, 131584)) {
                    child.relX = curX;
                    curX += child.width;
                }
                if (hasFlag(styleFlags, 132096)) {
                    child.relY = curY;
                    curY += child.height;
                }
                // Each child is laid out again after its relative position is set, so its absolute
                // position and clip follow the stacking.
                child.markDirty();
                child.layout();
                bboxX = Math.min(bboxX, child.posX);
                bboxY = Math.min(bboxY, child.posY);
                bboxRight = Math.max(bboxRight, child.posX + child.width);
                bboxBottom = Math.max(bboxBottom, child.posY + child.height);
            }
            // A fitted container takes the size of the bounding box of its content area and
            // children.
            if (fitWidth) width = bboxRight - bboxX;
            if (fitHeight) height = bboxBottom - bboxY;
            canScrollLeft = bboxX < absX;
            canScrollRight = bboxRight > absX + absWidth;
            canScrollUp = bboxY < absY;
            canScrollDown = bboxBottom > absY + absHeight;
            boolean newScroll = canScrollLeft || canScrollRight || canScrollUp || canScrollDown;
            // When scrolling first becomes needed, the arrow margins shrink the content area, so
            // the children are placed again in a second pass.
            if (!oldScroll && newScroll) {
                markDirty();
                pass++;
            }
        }
        dirty = false;
    }

    /**
     * Draws in order: background, caption bar or image, highlight frame, marquee step, text,
     * scroll arrows, border or indicator, then children. The Graphics clip is saved and restored
     * around all of it.
     */
    public final void paint(Graphics g) {
        layout();
        if (!shown) return;
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        // Narrows the clip to the widget bounds without widening what the caller allowed.
        g.clipRect(posX, posY, width, height);
        int bx = posX;
        int by = posY;
        int bw = width;
        int bh = height;

        Widget2 node = this;
        int backColor = node.backColor;
        if (Widget2.hasFlag(backColor, -16777216)) {
            g.setColor(backColor);
            g.fillRect(bx, by, bw, bh);
        }
        int cachedFlags = node.styleFlags;
        if (cachedFlags == 66054) {
            Decor.drawButtonBar(g, bx, by, bw, bh);
        } else {
            Image img = node.image;
            if (img != null) {
                // Tiles start at the top-left corner and fill rightward and downward; the clip
                // cuts off the last partial tiles.
                if (node.tiled) {
                    int endX = bx + bw;
                    int endY = by + bh;
                    int tw = img.getWidth();
                    int th = img.getHeight();
                    for (int y = by; y < endY; y += th)
                        for (int x = bx; x < endX; x += tw)
                            g.drawImage(img, x, y, 0);
                } else {
                    g.drawImage(img, bx - node.imageOffsetX, by - node.imageOffsetY, 0);
                }
            }
        }
        // Only these styles draw the red frame when highlighted; the second rectangle makes it two
        // pixels thick.
        switch (cachedFlags) {
            default:
                break;
            case 66049:
            case 66052:
            case 66053:
            case 66054:
            case 66055:
            case 131585:
                if (node.highlighted) {
                    g.setColor(-65536);
                    g.drawRect(bx, by, bw - 1, bh - 1);
                    g.drawRect(bx + 1, by + 1, bw - 3, bh - 3);
                    break;
                }
                break;
        }
        // The marquee moves once per paint, so its speed depends on how often paint is called.
        // With step 2, text 60 wide, gap 40 and width 100, scrollX drops by 2 per paint and wraps
        // to 100 once it goes below -100.
        switch (cachedFlags) {
            case 66050: {
                int newScrollX = node.scrollX - node.scrollStepX;
                node.scrollX = newScrollX;
                if (node.scrollStepX > 0) {
                    // A negative step moves the text right, and once it passes the right edge by
                    // the gap it restarts just left of the area.
                    if (node.scrollX + g.getFont().stringWidth(node.text) + node.marqueeGap < 0)
                        node.scrollX = node.width;
                } else if (node.scrollStepX < 0) {
                    if (node.scrollX + node.marqueeGap - node.width > 0)
                        node.scrollX = -g.getFont().stringWidth(node.text);
                }
                break;
            }
            default:
                break;
        }
        // Wrapped lines get the clip rectangle so drawText2 can skip lines outside it.
        if (node.lines != null) {
            g.setColor(node.foreColor);
            drawText2(g, node.lines, node.absX, node.absY, node.absWidth, node.absHeight, node.lineHeight, node.textAlign, node.clipX, node.clipY, node.clipWidth, node.clipHeight);
        } else if (node.text != null) {
            g.setColor(node.foreColor);
            drawText(g, node.text, node.absX + node.scrollX, node.absY, node.absWidth, node.absHeight, node.textAlign);
        }
        int sx = posX;
        int sy = posY;
        int sw = width;
        int sh = height;
        int sFlags = styleFlags;
        // Masking clears the low eight bits, so every style sharing these upper bits draws arrows,
        // whatever its low byte.
        switch (sFlags & 16776960) {
            case 131328:
            case 131584:
            case 132096: {
                boolean canScrollLeft = this.canScrollLeft;
                boolean canScrollRight = this.canScrollRight;
                boolean canScrollUp = this.canScrollUp;
                boolean canScrollDown = this.canScrollDown;
                // Each arrow is eight one-pixel strips growing from zero to 14 pixels long, with
                // the tip at the widget edge and the base 7 pixels inward, inside the 8-pixel
                // margin.
                if (canScrollLeft || canScrollRight) {
                    g.setColor(-12423939);
                    if (canScrollLeft) {
                        int ax = sx - 1;
                        int ay = sy + (sh >> 1);
                        int k = 8;
                        while (k > 0) {
                            k--;
                            int arrowWidth = (k << 1);
                            g.fillRect(ax + k, ay - k, 1, arrowWidth);
                        }
                    }
                    if (canScrollRight) {
                        int ax2 = sx + sw;
                        int ay2 = sy + (sh >> 1);
                        int k = 8;
                        while (k > 0) {
                            k--;
                            int arrowWidth = (k << 1);
                            g.fillRect(ax2 - k, ay2 - k, 1, arrowWidth);
                        }
                    }
                }
                if (canScrollUp || canScrollDown) {
                    g.setColor(-12423939);
                    if (canScrollUp) {
                        int ax = sx + (sw >> 1);
                        int ay = sy - 1;
                        int k = 8;
                        while (k > 0) {
                            k--;
                            int arrowWidth = (k << 1);
                            g.fillRect(ax - k, ay + k, arrowWidth, 1);
                        }
                    }
                    if (canScrollDown) {
                        int ax2 = sx + (sw >> 1);
                        int ay2 = sy + sh;
                        int k = 8;
                        while (k > 0) {
                            k--;
                            int arrowWidth = (k << 1);
                            g.fillRect(ax2 - k, ay2 - k, arrowWidth, 1);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Unlike the previous switch, this one compares the full style value, so each case matches
        // a single style.
        int cacheFg = node.borderColor;
        switch (sFlags) {
            default:
                if (hasFlag(cacheFg, -16777216)) {
                    g.setColor(cacheFg);
                    g.drawRect(sx, sy, sw - 1, sh - 1);
                    break;
                }
                break;
            // The frame sits one pixel inside the edge and the bar starts 3 pixels in, matching
            // the width - 6 range used by setScrollPercent.
            case 65793:
                g.setColor(node.foreColor);
                g.drawRect(sx + 1, sy + 1, sw - 3, sh - 3);
                g.fillRect(sx + 3, sy + 3, node.scrollOffset, sh - 6);
                break;
            case 66051:
            case 131585:
                if (hasFlag(cacheFg, -16777216)) {
                    g.setColor(cacheFg);
                    g.drawRect(sx, sy, sw, sh);
                }
                break;
            case 66052:
                g.setColor(node.foreColor);
                g.drawRect(sx + 1, sy + 1, sw - 3, sh - 3);
                if (node.checked)
                    g.fillRect(sx + 4, sy + 4, sw - 8, sh - 8);
                break;
            case 66053: {
                // Rounds the size minus 2 down to an even number; a width of 21 gives 18, so the
                // circle's bounding box is 15 wide.
                int even = sw - 2 & -2;
                int evenh = sh - 2 & -2;
                g.setColor(node.foreColor);
                g.drawArc(sx + 1, sy + 1, even - 3, evenh - 3, 0, 360);
                if (node.checked)
                    g.fillArc(sx + 3 + 1, sy + 3 + 1, even - 6 - 1, evenh - 6 - 1, 0, 360);
                break;
            }
        }
        // Children paint in array order, so later children draw on top, each limited to this
        // container's content area.
        if (hasFlag(this.styleFlags, 131072)) {
            g.clipRect(absX, absY, absWidth, absHeight);
            int cCount = this.childCount;
            for (int i = 0; i < cCount; i++) {
                Widget2 child = this.children[i];
                child.paint(g);
            }
        }
        // Restoring the saved clip keeps this subtree's clipping from reaching siblings painted
        // afterward.
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * Event codes: 1001 to 1004 scroll up, right, down and left when that direction is open; 2001
     * and 2002 set and clear the highlight; 2005 presses and focuses; 2006 releases; 2007
     * activates. Returns whether state changed, and invalidates when it did.
     */
    private boolean handleEvent(int eventType) {
        boolean stateChanged = false;
        switch (eventType) {
            case 1001:
                // Scrolling up adds the step to scrollY, moving the children down to uncover
                // content above.
                if (canScrollUp) {
                    scrollY += scrollStepY;
                    stateChanged = true;
                }
                break;

            case 1002:
                if (canScrollRight) {
                    scrollX -= scrollStepX;
                    stateChanged = true;
                }
                break;

            case 1003:
                if (canScrollDown) {
                    scrollY -= scrollStepY;
                    stateChanged = true;
                }
                break;

            case 1004:
                if (canScrollLeft) {
                    scrollX += scrollStepX;
                    stateChanged = true;
                }
                break;

            case 2001:
                if (!highlighted) {
                    highlighted = true;
                    stateChanged = true;
                }
                break;

            case 2002:
                if (highlighted) {
                    highlighted = false;
                    stateChanged = true;
                }
                break;

            case 2005:
                // Only a leaf that is not already pressed accepts a press, which makes the return
                // value false for containers.
                if (leaf && !pressed) {
                    if (focusedWidget != null) {
                        // Releases the old focus before working out which of its highlighted
                        // ancestors must be cleared.
                        focusedWidget.handleEvent(2006);
                        
                        Widget2 focusedAlias = focusedWidget;
                        Widget2 cursor = this;
                        int[] pathA = null;
                        int countA = 0;
                        int[] pathB = null;
                        int countB = 0;
                        
                        // Records ancestor ids from the nearest parent to the root, growing the
                        // array by 50 entries when full.
                        Widget2 walker = focusedAlias;
                        pathA = new int[50];
                        countA = 0;
                        while ((walker = walker.parent) != null) {
                            pathA[countA++] = walker.widgetId;
                            if (countA == pathA.length) {
                                int[] bigger = new int[countA + 50];
                                System.arraycopy(pathA, 0, bigger, 0, countA);
                                pathA = bigger;
                            }
                        }
                        
                        walker = cursor;
                        pathB = new int[50];
                        countB = 0;
                        while ((walker = walker.parent) != null) {
                            pathB[countB++] = walker.widgetId;
                            if (countB == pathB.length) {
                                int[] bigger = new int[countB + 50];
                                System.arraycopy(pathB, 0, bigger, 0, countB);
                                pathB = bigger;
                            }
                        }
                        
                        // find the deepest common ancestor of the old and the new focus
                        Widget2 ancestor = null;
                        int ai = 0;
                        boolean found = false;
                        // Compares from the root end downward. With old path [5,3,1] and new path
                        // [7,3,1], ids 1 and 3 match and 5 differs, so ai points at id 3, the
                        // deepest shared ancestor.
                        while (countA > 0 && countB > 0 && pathA[--countA] == pathB[--countB]) {
                            ai = countA;
                            found = true;
                        }
                        if (found)
                            ancestor = Widget2.findById(pathA[ai]);
                        
                        Widget2 ancestorAlias = ancestor;
                        // Clears the highlight on the old focus and each ancestor below the shared
                        // one; with no shared ancestor the walk continues to the root and ends at
                        // null.
                        while (Widget2.focusedWidget != ancestorAlias) {
                            Widget2.focusedWidget.handleEvent(2002);
                            Widget2.focusedWidget = Widget2.focusedWidget.parent;
                        }
                    }
                    focusedWidget = this;
                    pressed = true;
                    stateChanged = true;
                }
                break;

            case 2006:
                if (pressed) {
                    pressed = false;
                    stateChanged = true;
                }
                break;

            case 2007:
                if (shown) {
                    int st = styleFlags;
                    int cflags = 66053;
                    // Only the check box and round-mark styles flip checked; any style with a
                    // non-zero actionId also dispatches it.
                    if (st == cflags || st == 66052) {
                        checked = !checked;
                        stateChanged = true;
                    }
                    if (actionId != 0) {
                        ActionDispatcher.dispatchAction(actionId, this);
                        stateChanged = true;
                    }
                }
                break;
        }
        if (stateChanged)
            invalidate();
        return stateChanged;
    }

    /**
     * Direction 5 activates the focused widget when direct is false; directions 0 to 3, 8 and 9
     * navigate only when direct is true. Directions 3 and 1 move horizontally, the rest
     * vertically, and 1, 2 and 9 move toward higher child indexes.
     */
    public final boolean handleKey(int direction, boolean direct) {
        if (activeWidget == null)
            activeWidget = this;

        boolean horizontal;
        boolean forward;
        int stepSign;
        boolean pendingScroll;

        // Directions 0 to 3 also map to the scroll events 1001, 1002, 1003 and 1004 when no
        // sibling can take focus; 8 and 9 never scroll.
        switch (direction) {
            default:
                return false;
            case 10:
            case 11:
            case 12:
                return false;
            case 5:
                if (direct || focusedWidget == null)
                    return false;
                return focusedWidget.handleEvent(2007);

            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
                if (!direct)
                    return false;
                // horizontal: horizontal move; forward: move towards higher child indices
                horizontal = (direction == 3 || direction == 1);
                if (direction == 0 || direction == 3 || direction == 8)
                    forward = false;
                else if (direction == 2 || direction == 1 || direction == 9)
                    forward = true;
                else
                    return false;
                stepSign = forward ? 1 : -1;
                pendingScroll = false;
                boolean eventSent = false;
                boolean foundEntry = false;
                boolean scrolledIntoView = false;
                Widget2 prevSibling = null;
                // Climbs from the active widget toward the root. At each level it first looks for
                // the next focusable sibling, then tries to scroll that container, and otherwise
                // continues at the parent with the current node as the search origin.
                Widget2 current = activeWidget;
                while (current != null) {
                    navigate: {
                        if (!foundEntry) {
                            // containers that cannot move focus in this direction pass the key to their parent
                            boolean canNavigate;
                            if (current.styleFlags == 131585
                                    || current.styleFlags == 132097 && (direction == 3 || direction == 1)) {
                                canNavigate = false;
                            } else {
                                switch (current.styleFlags & 16776960) {
                                    case 65792:
                                    case 66048:
                                    case 66560:
                                        canNavigate = false;
                                        break;
                                    // A vertical stack passes the key up at its scroll limit, so
                                    // the move can go on in an outer container.
                                    case 131584:
                                        if (!current.canScrollUp && direction == 0)
                                            canNavigate = false;
                                        else if (!current.canScrollDown && direction == 2)
                                            canNavigate = false;
                                        else
                                            canNavigate = true;
                                        break;
                                    case 132096:
                                        if (!current.canScrollLeft && direction == 3)
                                            canNavigate = false;
                                        else if (!current.canScrollRight && direction == 1)
                                            canNavigate = false;
                                        else
                                            canNavigate = true;
                                        break;
                                    default:
                                        canNavigate = true;
                                        break;
                                }
                            }
                            if (!canNavigate)
                                break navigate;
                        }
                        searchChildren: {
                            if (!pendingScroll) {
                                // myIdx is the position of the child the climb came from, or -1 on
                                // the first level where prevSibling is null.
                                int lastIdx = current.childCount - 1;
                                int myIdx = current.indexOf(prevSibling);
                                int siblingIdx = myIdx;
                                if (myIdx >= 0 && myIdx <= lastIdx) {
                                    Widget2 from = current.children[myIdx];
                                    // If the origin child's edge in the move direction lies
                                    // outside the container clip, the container scrolls instead of
                                    // moving focus, and the origin child becomes the active
                                    // widget.
                                    if (from.shown) {
                                        int left = from.posX;
                                        int right = left + from.width - 1;
                                        int top = from.posY;
                                        int bottom = top + from.height - 1;
                                        int cx = current.clipX;
                                        int cy = current.clipY;
                                        int cw = current.clipWidth;
                                        int ch = current.clipHeight;
                                        // the edge of the current child in the moving direction is hidden: scroll instead of moving focus
                                        if (horizontal && forward && !pointInRect(right, cy, cx, cy, cw, ch)
                                                || horizontal && !forward && !pointInRect(left, cy, cx, cy, cw, ch)
                                                || !horizontal && forward && !pointInRect(cx, bottom, cx, cy, cw, ch)
                                                || !horizontal && !forward && !pointInRect(cx, top, cx, cy, cw, ch)) {
                                            pendingScroll = true;
                                            foundEntry = false;
                                            activeWidget = from;
                                        }
                                    }
                                } else {
                                    // Starting just outside the range makes the first step land on
                                    // the first child going forward or the last going backward;
                                    // with lastIdx 3 and forward, -1 steps to 0.
                                    siblingIdx = forward ? -1 : lastIdx + 1;
                                }
                                Widget2 sibling;
                                // Skips hidden or non-focusable children; running off either end
                                // clears the container's highlight and falls through to scrolling.
                                do {
                                    if (pendingScroll)
                                        break searchChildren;
                                    siblingIdx += stepSign;
                                    if (siblingIdx < 0 || siblingIdx > lastIdx) {
                                        current.handleEvent(2002);
                                        break searchChildren;
                                    }
                                    sibling = current.children[siblingIdx];
                                } while (!sibling.visible || !sibling.focusable);
                                if (sibling.shown) {
                                    foundEntry = true;
                                    if (!scrolledIntoView) {
                                        boolean adjusted;
                                        Widget2 container = current;
                                        Widget2 target = sibling;
                                        int tx0 = target.posX;
                                        int ty0 = target.posY;
                                        int tx1 = tx0 + target.width;
                                        int ty1 = ty0 + target.height;
                                        int cx0 = container.clipX;
                                        int cy0 = container.clipY;
                                        int cx1 = cx0 + container.clipWidth;
                                        int cy1 = cy0 + container.clipHeight;
                                        int cw = cx1 - cx0;
                                        int ch = cy1 - cy0;
                                        // A sibling fully inside the clip needs no scrolling.
                                        if (rectsOverlap(tx0, ty0, tx1 - tx0, ty1 - ty0, cx0, cy0, cw, ch, false, false)) {
                                            adjusted = false;
                                        } else {
                                            // Computes the shift that brings the target inside the
                                            // clip. A target spanning x 90 to 130 in a clip from 0
                                            // to 100 gives adx = -30.
                                            int adx = 0;
                                            int ady = 0;
                                            if (tx1 > cx1)
                                                adx = -(tx1 - cx1);
                                            if (tx0 + adx < cx0)
                                                adx = cx0 - tx0;
                                            if (forward) {
                                                if (ty1 > cy1)
                                                    ady = -(ty1 - cy1);
                                                if (ty0 + ady < cy0)
                                                    ady = cy0 - ty0;
                                            } else {
                                                if (ty0 < cy0)
                                                    ady = cy0 - ty0;
                                                if (ty1 + ady > cy1)
                                                    ady = cy1 - ty1;
                                            }
                                            if (adx != 0 || ady != 0) {
                                                boolean hBlocked = false;
                                                boolean vBlocked = false;
                                                // scroll this container and its ancestors until the target is visible
                                                Widget2 scrollable = container;
                                                while (scrollable != null) {
                                                    int sx = scrollable.scrollStepX;
                                                    int sy = scrollable.scrollStepY;
                                                    // Each 1002 event moves scrollX by the step and
                                                    // layout refreshes the flags. With a step of 10 and
                                                    // adx -30, three events run before adx reaches 0.
                                                    while (!hBlocked && adx < 0 && scrollable.canScrollRight) {
                                                        adx += sx;
                                                        if (adx >= 0)
                                                            hBlocked = true;
                                                        scrollable.handleEvent(1002);
                                                        scrollable.layout();
                                                    }
                                                    while (!hBlocked && adx > 0 && scrollable.canScrollLeft) {
                                                        adx -= sx;
                                                        if (adx <= 0)
                                                            hBlocked = true;
                                                        scrollable.handleEvent(1004);
                                                        scrollable.layout();
                                                    }
                                                    while (!vBlocked && ady < 0 && scrollable.canScrollDown) {
                                                        ady += sy;
                                                        if (ady >= 0)
                                                            vBlocked = true;
                                                        scrollable.handleEvent(1003);
                                                        scrollable.layout();
                                                    }
                                                    while (!vBlocked && ady > 0 && scrollable.canScrollUp) {
                                                        ady -= sy;
                                                        if (ady <= 0)
                                                            vBlocked = true;
                                                        scrollable.handleEvent(1001);
                                                        scrollable.layout();
                                                    }
                                                    if (!hBlocked && (adx == 0 || adx < 0 && scrollable.canScrollRight || adx > 0 && scrollable.canScrollLeft))
                                                        hBlocked = true;
                                                    if (!vBlocked && (ady == 0 || ady < 0 && scrollable.canScrollDown || ady > 0 && scrollable.canScrollUp))
                                                        vBlocked = true;
                                                    if (hBlocked && vBlocked)
                                                        break;
                                                    scrollable = scrollable.parent;
                                                }
                                                adjusted = true;
                                            } else {
                                                adjusted = false;
                                            }
                                        }
                                        scrolledIntoView = adjusted;
                                    }
                                    if (scrolledIntoView)
                                        activeWidget = sibling;
                                    // A container sibling is entered: this level is highlighted
                                    // and the search restarts inside it from its edge.
                                    if (!sibling.leaf && Widget2.hasFlag(sibling.styleFlags, 131072)) {
                                        current.handleEvent(2001);
                                        current = sibling;
                                        prevSibling = null;
                                        continue;
                                    }
                                    // A leaf sibling takes focus: the container and sibling are
                                    // highlighted, the sibling is pressed, which releases the old
                                    // focus, and it becomes the active widget.
                                    current.handleEvent(2001);
                                    sibling.handleEvent(2001);
                                    sibling.handleEvent(2005);
                                    activeWidget = sibling;
                                    return true;
                                }
                                // A sibling that was found but is not shown makes the container
                                // scroll in the key direction instead.
                                pendingScroll = true;
                                foundEntry = false;
                            }
                        }
                        // Scrolls the current container in the key direction; a successful scroll
                        // ends handling of the key.
                        Widget2 container = current;
                        int key = direction;
                        switch (key) {
                            default:
                                break;
                            case 0:
                                eventSent = container.handleEvent(1001);
                                break;
                            case 1:
                                eventSent = container.handleEvent(1002);
                                break;
                            case 2:
                                eventSent = container.handleEvent(1003);
                                break;
                            case 3:
                                eventSent = container.handleEvent(1004);
                                break;
                        }
                        if (eventSent) {
                            return true;
                        }
                    }
                    // Moving up remembers this node so the parent's search continues from its
                    // index.
                    prevSibling = current;
                    current = current.parent;
                }
                return false;
        }
    }

    /**
     * Depth-first search for the first focusable, shown leaf that accepts a press, highlighting
     * each container on the way. Returns true as soon as one is found.
     */
    public final boolean activate() {
        layout();
        handleEvent(2001);
        if (!leaf && Widget2.hasFlag(styleFlags, 131072)) {
            int count = childCount;
            for (int i = 0; i < count; i++) {
                Widget2 child = children[i];
                if (child.activate())
                    return true;
                // A child subtree that found nothing has its highlight cleared before the next
                // child is tried.
                child.handleEvent(2002);
            }
        }
        // A container returns false here, since handleEvent accepts 2005 only for leaves.
        if (focusable && shown && handleEvent(2005)) {
            activeWidget = this;
            return true;
        }
        return false;
    }

    /**
     * When byTouch is true the call presses: it highlights, scrolls through arrow zones and sets
     * the dragged widget. When false it releases: the innermost hit widget gets event 2007.
     * Returns whether the point lies in this widget's bounds.
     */
    public final boolean handlePointer(int touchX, int touchY, boolean byTouch) {
        // A release outside the widget pressed by the last touch cancels it, so nothing is
        // activated.
        if (!byTouch && draggedWidget != null) {
            Widget2 dragged = draggedWidget;
            if (!pointInRect(touchX, touchY, dragged.posX, dragged.posY, dragged.width, dragged.height)) {
                draggedWidget = null;
                return false;
            }
        }
        // Non-focusable or hidden widgets, with their whole subtrees, ignore the pointer.
        if (!focusable || !shown)
            return false;

        boolean hit = pointInRect(touchX, touchY, posX, posY, width, height);
        int ix = absX;
        int iy = absY;
        int iw = absWidth;
        int ih = absHeight;
        boolean inContent = pointInRect(touchX, touchY, ix, iy, iw, ih);

        // Arrow hot zones are 8 by 16 pixels inside the margins, centered on the sides where the
        // arrows are drawn.
        boolean onLeft = canScrollLeft
                && pointInRect(touchX, touchY, posX, posY + (height >> 1) - 8, 8, 16);
        boolean onRight = canScrollRight
                && pointInRect(touchX, touchY, absX + absWidth, posY + (height >> 1) - 8, 8, 16);
        boolean onTop = canScrollUp
                && pointInRect(touchX, touchY, posX + (width >> 1) - 8, posY, 16, 8);
        boolean onBottom = canScrollDown
                && pointInRect(touchX, touchY, posX + (width >> 1) - 8, absY + absHeight, 16, 8);
        Widget2 hitTarget = hit ? this : null;

        // A press on an arrow zone scrolls one step in that direction; any press inside the bounds
        // also highlights this widget.
        if (byTouch && hit) {
            int act;
            if (onLeft) {
                act = 1004;
                handleEvent(act);
            } else if (onRight) {
                act = 1002;
                handleEvent(act);
            } else if (onTop) {
                act = 1001;
                handleEvent(act);
            } else if (onBottom) {
                act = 1003;
                handleEvent(act);
            }
            act = 2001;
            handleEvent(act);
        }

        // Children are tested from last to first, so the child painted on top wins when children
        // overlap.
        if (inContent && !leaf && Widget2.hasFlag(styleFlags, 131072)) {
            for (int i = childCount - 1; i >= 0; i--) {
                Widget2 child = children[i];
                if (child.handlePointer(touchX, touchY, byTouch)) {
                    hitTarget = child;
                    break;
                }
            }
        }

        // Only the deepest widget hit is pressed or activated, because a child that claims the
        // point replaces hitTarget.
        if (hitTarget == this) {
            if (byTouch) {
                activeWidget = this;
                draggedWidget = this;
                handleEvent(2005);
            } else {
                // Release clears the dragged widget before activation so a later release cannot
                // activate it a second time.
                draggedWidget = null;
                handleEvent(2007);
            }
        }
        return hit;
    }

    /**
     * Marks the parent's whole subtree dirty, because a change here can move siblings or change
     * the parent's bounding box and scroll flags.
     */
    public final void invalidate() {
        if (parent != null)
            parent.markDirty();
        else
            markDirty();
    }

    /**
     * Recurses through containers only; non-containers have no children array.
     */
    private void markDirty() {
        dirty = true;
        if (hasFlag(styleFlags, 131072)) {
            int count = childCount;
            for (int i = 0; i < count; i++) {
                Widget2 child = children[i];
                child.markDirty();
            }
        }
    }

    /**
     * Moves the anchor point to the chosen edge or center of the area, and when neither option of
     * an axis is set it adds TOP or LEFT so drawString gets a valid anchor.
     */
    private static void drawText(Graphics g, String text,
                                  int containerX, int containerY,
                                  int containerW, int containerH, int align) {
        int tx = containerX;
        int ty = containerY;
        int tw = containerW;
        int th = containerH;
        if (hasFlag(align, 32)) {
            ty += th;
        } else if (hasFlag(align, 2)) {
            ty += (th >> 1);
        } else {
            align |= 16;
        }
        if (hasFlag(align, 8)) {
            tx += tw;
        } else if (hasFlag(align, 1)) {
            tx += (tw >> 1);
        } else {
            align |= 4;
        }
        drawAligned(g, text, tx, ty, align);
    }

    /**
     * Draws from the last line upward, so the text block sits at the bottom of the area. With y 0,
     * height 40 and lineH 12, three lines start at 28, 16 and 4.
     */
    private static void drawText2(Graphics g, String[] lines,
                                   int containerX, int containerY,
                                   int containerW, int containerH,
                                   int lineH, int align, int clipX, int clipY, int clipW, int clipH) {
        String[] src = lines;
        int cx = containerX;
        int y = (containerY + containerH) - lineH;
        int baseX = containerX;
        int drawY = y;
        int count = src.length;
        int ty = y;
        // The vertical anchor is applied within one line's height, and every line is then moved up
        // by lineH.
        if (hasFlag(align, 32)) {
            ty += lineH;
        } else if (hasFlag(align, 2)) {
            ty += (lineH >> 1);
        } else {
            align |= 16;
        }
        if (hasFlag(align, 8)) {
            cx += containerW;
        } else if (hasFlag(align, 1)) {
            cx += (containerW >> 1);
        } else {
            align |= 4;
        }
        while (count > 0) {
            count--;
            // Lines whose band does not overlap the clip at all are skipped.
            boolean visible = rectsOverlap(baseX, drawY, containerW, lineH, clipX, clipY, clipW, clipH, true, false);
            if (visible)
                drawAligned(g, src[count], cx, ty, align);
            ty -= lineH;
            drawY -= lineH;
        }
    }

    /**
     * MIDP's Graphics.drawString does not accept VCENTER as an anchor, so this replaces it with
     * TOP after moving y up by half of FontMetrics.fontHeight.
     */
    private static void drawAligned(Graphics g, String text, int x, int y, int anchor) {
        // vertical centering is done by hand: shift up by half the font height and anchor at the top
        if (hasFlag(anchor, 2)) {
            y -= FontMetrics.fontHeight >> 1;
            anchor = (anchor & ~2) | 16;
        }
        g.drawString(text, x, y, anchor);
    }

    /**
     * True only when every bit of flag is set in value; for example, hasFlag(66049, 131072) is
     * false.
     */
    static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges outside.
     */
    private static boolean pointInRect(int px, int py,
                                        int rx, int ry, int rw, int rh) {
        return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
    }

    // partial: any overlap is enough; otherwise rectangle a must lie fully inside b
    private static boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                         int bx, int by, int bw, int bh,
                                         boolean partial, boolean ignored) {
        int axMax = ax + aw;
        int ayMax = ay + ah;
        int bxMax = bx + bw;
        int byMax = by + bh;
        // Rectangles that only touch at a right or bottom edge of a are treated as apart, while ax
        // equal to bxMax passes this first test.
        if (ax > bxMax || ay > byMax || axMax <= bx || ayMax <= by)
            return false;
        if (partial)
            return true;
        // Full containment allows shared edges; a rectangle equal to b counts as inside.
        return ax >= bx && ay >= by && axMax <= bxMax && ayMax <= byMax;
    }
}

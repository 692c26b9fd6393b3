package unnamed;

import com.lanmera.game.Game;

import java.util.Vector;

public final class TextPager {
    
    public static char CODE_COLOR = '\u0001';
    
    private static char CODE_IMAGE = '\u0002';
    
    private static char CODE_ICON = '\u0003';
    
    public static char CODE_SPEED = '\u0004';
    
    private static int[] PALETTE = new int[] {
        0, 0xFFFFFF, 0xFF4200, 0x038100, 0x0CAD, 0x8E00D7,
        0xD700A7, 0x007B7F, 0x00A8FF, 0xFF0048, 0xFF0000, 0xFFF000,
        0xDCDCDC, 0x940000, 0xFF7272, 0x3BB3FF, 0x17FFFC, 0x15FF0F,
        0xFF00E4, 0x79FF87, 0xFCC255, 0x894B1C, 0x894B1C, 0x894B1C,
        0x894B1C, 0x894B1C, 0x9B4C04
    };
    
    public short mode = 0;
    
    private boolean waitingInput = false;
    
    public short[] bounds = null;
    
    private short[] clipBounds = null;
    
    public int currentColor = 0;
    
    private int savedColor = 0;
    
    private Vector lines = null;
    
    private short[] lineHeights = null;
    
    private short[] lineOffsets = null;
    
    private short[][] markers = null;
    
    private short[][] markerX = null;
    
    private byte spareByte = 0;
    
    private short pauseCounter = 0;
    
    private byte spareState = 0;
    
    private int pendingSpecial = -1;
    
    private boolean laidOut = false;
    
    private int revealCount = -1;
    
    private int totalChars = 0;
    
    private short firstLine = 0;
    
    private short lastLine = 0;
    
    private short spareOffset = 0;
    
    private short spareBase = 0;
    
    private int scrollOffset = 0;
    
    private int dragAccum = 0;
    
    private int touchStartY = -100;
    
    private int lastTouchY = -100;
    
    private TouchScroller scroller = null;
    
    public TextPager() {
    }
    
    public final void layout(String text, int width, int height) {
        if (bounds == null) {
            bounds = new short[4];
        }
        if (height == -1) {
            height = 400000;
            bounds[3] = -1;
        }
        scrollOffset = 0;
        pauseCounter = 0;
        if (width < 0) {
            width &= 0xFFFF;
        }
        if (bounds[3] != -1) {
            bounds[3] = (short) height;
        }
        laidOut = false;
        int runWidth = 0;
        short maxLineH = 0;
        short charsInLine = 0;
        short lineIndex = 0;
        StringBuffer buffer = new StringBuffer();
        lines = new Vector();
        lineHeights = null;
        markers = null;
        markerX = null;
        scroller = null;
        // Marker values: 10000+ colour, 20000+ image, 28000+ icon, 29000+ special code.
        for (int idx = 0; idx < text.length(); ++idx) {
            char ch = text.charAt(idx);
            if (ch != TextPager.CODE_COLOR && ch != TextPager.CODE_SPEED) {
                if (ch != TextPager.CODE_IMAGE && ch != TextPager.CODE_ICON) {
                    if (maxLineH < (short) GameUtil.fontHeight) {
                        maxLineH = (short) GameUtil.fontHeight;
                    }
                    int charWidth = FontManager.getCharWidth(ch);
                    if (runWidth + charWidth > width || ch == '\n') {
                        lines.addElement(buffer.toString());
                        lineHeights = GameUtil.appendShort(lineHeights, maxLineH);
                        buffer = new StringBuffer();
                        charsInLine = 0;
                        ++lineIndex;
                        maxLineH = 0;
                        runWidth = 0;
                    }
                    if (ch != '\n') {
                        buffer.append(ch);
                        if (maxLineH < (short) GameUtil.fontHeight) {
                            maxLineH = (short) GameUtil.fontHeight;
                        }
                        ++charsInLine;
                        runWidth += charWidth;
                    }
                } else {
                    int iconW = 20;
                    int iconH = 16;
                    if (text.charAt(idx + 1) > '2') {
                        iconW = 15;
                        iconH = 15;
                    }
                    if (runWidth + iconW > width) {
                        lines.addElement(buffer.toString());
                        lineHeights = GameUtil.appendShort(lineHeights, maxLineH);
                        if (idx + 1 < text.length() && text.charAt(idx + 1) == '\n') {
                            ++idx;
                        }
                        buffer = new StringBuffer();
                        charsInLine = 0;
                        ++lineIndex;
                        maxLineH = 0;
                        runWidth = 0;
                    }
                    if (ch == TextPager.CODE_IMAGE) {
                        markers = addMarker(lineIndex, charsInLine, (short) ((short) (text.charAt(idx + 1) << 8 | text.charAt(idx + 2) & 0xFF) + 20000), markers);
                    } else {
                        markers = addMarker(lineIndex, charsInLine, (short) (text.charAt(idx + 1) - 16 + 28000), markers);
                    }
                    markerX = addMarker(lineIndex, charsInLine, (short) runWidth, markerX);
                    runWidth += iconW;
                    if (maxLineH < 16) {
                        maxLineH = 16;
                    } else {
                        maxLineH = (short) iconH;
                    }
                    idx += 2;
                }
            } else {
                short markerCode;
                if (ch == TextPager.CODE_SPEED) {
                    markerCode = (short) (text.charAt(idx + 1) - 16 + 29000);
                } else {
                    markerCode = (short) (text.charAt(idx + 1) - 16 + 10000);
                }
                markers = addMarker(lineIndex, charsInLine, markerCode, markers);
                markerX = addMarker(lineIndex, charsInLine, (short) runWidth, markerX);
                ++idx;
            }
        }
        if (buffer.length() > 0 || lineHeights == null && markers == null) {
            lines.addElement(buffer.toString());
            lineHeights = GameUtil.appendShort(lineHeights, maxLineH);
        } else if (markers != null) {
            for (int idx = markers.length - 1; idx >= 0; --idx) {
                if (lineHeights == null || markers[idx][0] > lineHeights.length - 1) {
                    lines.addElement("");
                    lineHeights = GameUtil.appendShort(lineHeights, maxLineH);
                }
            }
        }
        lineOffsets = new short[lineHeights.length];
        for (int idx = 1; idx < lineOffsets.length; ++idx) {
            lineOffsets[idx] = (short) (lineOffsets[idx - 1] + lineHeights[idx - 1]);
        }
        if (lineOffsets[lineOffsets.length - 1] + lineHeights[lineOffsets.length - 1] > bounds[3] && bounds[3] > 0) {
            scroller = new TouchScroller();
        }
        laidOut = true;
        bounds[2] = (short) width;
        if (bounds[3] == -1) {
            bounds[3] = (short) (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1]);
        }
        firstLine = 0;
        lastLine = (short) lineOffsets.length;
        if (clipBounds == null) {
            clipBounds = new short[4];
            clipBounds[2] = Game.screenWidth;
            clipBounds[3] = Game.screenHeight;
        }
    }
    
    public final void setBounds(short[] bounds) {
        this.bounds = bounds;
    }
    
    public final void render(Painter painter) {
        if (!laidOut) {
            return;
        }
        if (mode == 7000) {
            firstLine = (short) (pageIndex << 1);
            if (firstLine >= lines.size()) {
                return;
            }
            lastLine = (short) (firstLine + 2);
            if (lastLine > lines.size()) {
                lastLine = (short) (firstLine + 1);
            }
            if (savedColor != -1) {
                currentColor = savedColor;
            }
        }
        if (mode != 7000 && mode != 7003) {
            if (pauseCounter >= 0 && lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1] + scrollOffset > bounds[3]) {
                ++pauseCounter;
                if (pauseCounter > 10) {
                    --scrollOffset;
                    --scrollOffset;
                }
            } else if (pauseCounter > 0) {
                pauseCounter = 0;
            } else {
                --pauseCounter;
                if (pauseCounter < -10 && scrollOffset < 0) {
                    scrollOffset += 6;
                    if (scrollOffset >= 0) {
                        scrollOffset = 0;
                        pauseCounter = 0;
                    }
                }
            }
        }
        currentColor = applyColor(painter, currentColor, true);
        if ((mode == 7000 || mode == 7001) && revealCount == -1) {
            totalChars = 0;
            for (int idx = firstLine; idx < lastLine; ++idx) {
                String line = (String) lines.elementAt(idx);
                totalChars += line.length();
            }
            waitingInput = false;
            revealCount = 0;
            currentColor = savedColor;
        }
        pendingSpecial = -1;
        int charCount = 0;
        int consumed = 0;
        for (short idx = firstLine; idx < lastLine; ++idx) {
            if (mode == 7000 || mode == 7001) {
                String line = (String) lines.elementAt(idx);
                charCount += line.length();
                ImageDrawer.clipAndSetRegion(painter, bounds[0], bounds[1], bounds[2], bounds[3], false);
                short px = bounds[0];
                short py = (short) (bounds[1] + lineOffsets[idx] - lineOffsets[firstLine] + scrollOffset);
                if (revealCount >= charCount || mode != 7000) {
                    drawLine(painter, idx, px, py, line);
                    consumed += line.length();
                    if (totalChars == revealCount || mode == 7001) {
                        waitingInput = true;
                    } else {
                        waitingInput = false;
                    }
                } else {
                    // Only the characters revealed so far are drawn.
                    int visible;
                    if ((visible = revealCount - consumed) > 0) {
                        drawLine(painter, idx, px, py, line.substring(0, visible));
                    }
                    break;
                }
            } else {
                short px = bounds[0];
                short py = (short) (bounds[1] + lineOffsets[idx] + scrollOffset);
                String line;
                if ((line = (String) lines.elementAt(idx)) != null) {
                    drawLine(painter, idx, px, py, line);
                }
            }
        }
        if (mode == 7000 || mode == 7001) {
            ++revealCount;
            if (revealCount > totalChars) {
                revealCount = totalChars;
            }
        }
        if (mode != 7000 && mode != 7001 && dragAccum != 0) {
            int sign = dragAccum / GameUtil.absValue(dragAccum);
            int divisor = 2 * GameUtil.fontHeight;
            int scrollSteps;
            if ((scrollSteps = GameUtil.absValue(dragAccum) / divisor) > 50) {
                scrollSteps = 50;
            }
            scrollOffset = clampScroll(scrollSteps * sign / 5);
            dragAccum = GameUtil.absValue(dragAccum) * (divisor - 1) / divisor * sign;
        }
    }
    
    private void drawLine(Painter painter, short line, short x, short y, String text) {
        drawClipped(painter, x, y, bounds[2], lineHeights[line]);
        short markerIdx = -1;
        if (markers != null) {
            for (short k = 0; k < markers.length; ++k) {
                if (line == markers[k][0]) {
                    markerIdx = k;
                    break;
                }
            }
        }
        if (markerIdx == -1) {
            if (mode == 7002 || mode == 7003) {
                if (mode == 7002) {
                    drawText(painter, line, (short) (x + bounds[2] / 2 - FontManager.getStringWidth(text) / 2), y, 0, text.length(), text);
                } else {
                    drawText(painter, line, (short) (x + bounds[2] / 2 - FontManager.getStringWidth(text) / 2), y, 0, text.length(), text);
                }
            } else {
                drawText(painter, line, x, y, 0, text.length(), text);
            }
            return;
        }
        drawText(painter, line, x, y, 0, markers[markerIdx][1], text);
        int count = markers[markerIdx].length / 2;
        int shiftX = markerX[markerIdx][2];
        for (int j = 0; j < count; ++j) {
            int code;
            if ((code = markers[markerIdx][j * 2 + 2] & 0xFFFF) >= 20000 && code < 29000) {
                pendingSpecial = -1;
                shiftX = markerX[markerIdx][j * 2 + 2];
                drawClipped(painter, (short) (x + shiftX), y, (short) 16, (short) 16);
                if (code <= 28000) {
                    int imageId;
                    if ((imageId = code - 20000) < 50) {
                        SpriteImage img = GameData.getImage(imageId);
                        drawClipped(painter, (short) (x + shiftX), (short) (y + (lineHeights[line] - img.getHeight()) / 2), (short) img.getWidth(), (short) img.getHeight());
                        ImageDrawer.drawImageAt(painter, img, (short) (x + shiftX), (short) (y + (lineHeights[line] - img.getHeight()) / 2));
                    } else {
                        drawClipped(painter, (short) (x + shiftX), y, (short) 20, (short) 16);
                    }
                }
                drawClipped(painter, bounds[0], bounds[1], bounds[2], bounds[3]);
                shiftX += 20;
            } else if (code < 20000) {
                pendingSpecial = -1;
                shiftX = markerX[markerIdx][j * 2 + 2];
                currentColor = PALETTE[code - 10000];
                painter.setColor(currentColor);
                if (code - 10000 == 0) {
                    currentColor = applyColor(painter, PALETTE[markers[markerIdx][j * 2 + 2] - 10000], true);
                } else {
                    currentColor = applyColor(painter, PALETTE[markers[markerIdx][j * 2 + 2] - 10000], false);
                }
            } else if (code >= 29000) {
                pendingSpecial = code - 29000;
            }
            if (j == count - 1) {
                break;
            }
            drawText(painter, line, (short) (x + shiftX), y, markers[markerIdx][j * 2 + 1], markers[markerIdx][2 * (j + 1) + 1], text);
        }
        --count;
        if (markers[markerIdx][count * 2 + 1] < text.length()) {
            drawText(painter, line, (short) (x + shiftX), y, markers[markerIdx][count * 2 + 1], text.length(), text);
        }
    }
    
    private void drawText(Painter painter, short line, short x, short y, int start, int end, String text) {
        if (mode == 7000) {
            if (start >= text.length()) {
                return;
            }
            if (end > text.length()) {
                end = text.length();
            }
        } else {
            text = (String) lines.elementAt(line);
        }
        ImageDrawer.drawText(painter, text.substring(start, end), x, y);
    }
    
    private int applyColor(Painter painter, int color, boolean apply) {
        if (apply) {
            if (mode % 1000 <= 0 || mode >= 5000) {
                painter.setColor(color);
                return color;
            }
            if (mode != 2) {
                color = PALETTE[0 % PALETTE.length];
            }
        }
        painter.setColor(color);
        return color;
    }
    
    public final boolean isLastPage() {
        if (mode == 7000 && pageIndex + 1 << 1 >= lines.size()) {
            return true;
        }
        return false;
    }
    
    public final boolean advancePage() {
        if (mode == 7000) {
            if (waitingInput) {
                ++pageIndex;
                if (pageIndex << 1 >= lines.size()) {
                    --pageIndex;
                    return true;
                }
                revealCount = -1;
                savedColor = currentColor;
            } else {
                revealCount = totalChars;
            }
        }
        return false;
    }
    
    private byte pageIndex = 0;
    
    public final void onKey(int action) {
        if (scroller == null) {
            return;
        }
        if (action == 13) {
            if (scrollOffset < 0) {
                scrollOffset += GameUtil.fontHeight;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                    return;
                }
            }
        } else if (action == 17) {
            scrollOffset -= GameUtil.fontHeight;
            if (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1] + scrollOffset <= bounds[3]) {
                scrollOffset = bounds[3] - (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1]);
            }
        }
    }
    
    private boolean drawClipped(Painter painter, short x, short y, short w, short h) {
        if (y < bounds[1]) {
            h -= bounds[1] - y;
            y = bounds[1];
        }
        short boundH = bounds[3];
        if (y > bounds[1] + boundH) {
            return false;
        }
        if (y + h > bounds[1] + boundH) {
            h = (short) (bounds[1] + boundH - y);
        }
        short visH = h;
        short visW = w;
        short visY = y;
        short visX = x;
        if (visY < clipBounds[1]) {
            visH -= clipBounds[1] - visY;
            visY = clipBounds[1];
        }
        if (visY > clipBounds[1] + clipBounds[3]) {
            return false;
        }
        if (visY + visH > clipBounds[1] + clipBounds[3]) {
            visH = (short) (clipBounds[1] + clipBounds[3] - visY);
        }
        int clipH = visH;
        int clipW = visW;
        short px = visX;
        short py = visY;
        if (px < 0) {
            clipW += px;
            px = 0;
        }
        if (py < 0) {
            clipH += py;
            py = 0;
        }
        if (px + clipW > Game.screenWidth) {
            clipW = Game.screenWidth - px;
        }
        if (py + clipH > Game.screenHeight) {
            clipH = Game.screenHeight - py;
        }
        if (clipW >= 0 && clipH >= 0) {
            painter.setClip(px, py, clipW, clipH);
        } else {
            painter.setClip(0, 0, 0, 0);
        }
        return true;
    }
    
    private static short[][] addMarker(short line, short column, short value, short[][] table) {
        if (table != null) {
            short found = -1;
            for (short k = 0; k < table.length; ++k) {
                if (line == table[k][0]) {
                    found = k;
                    break;
                }
            }
            if (found != -1) {
                short[] row = new short[table[found].length + 2];
                System.arraycopy(table[found], 0, row, 0, table[found].length);
                row[table[found].length] = column;
                row[table[found].length + 1] = value;
                table[found] = row;
                return table;
            }
            short[][] grown = new short[table.length + 1][];
            System.arraycopy(table, 0, grown, 0, table.length);
            grown[table.length] = new short[] { line, column, value };
            table = grown;
            return table;
        }
        table = new short[][] { { line, column, value } };
        return table;
    }
    
    public final boolean isInside(int x, int y) {
        if (GameUtil.rectsOverlap(x, y, 2, 2, bounds[0], bounds[1], bounds[2], bounds[3])) {
            return true;
        }
        return false;
    }
    
    public final void onTouchDown(int y) {
        if (scroller == null) {
            return;
        }
        lastTouchY = y;
        touchStartY = y;
    }
    
    public final void onTouchUp(int y) {
        if (scroller == null) {
            return;
        }
        dragAccum += y - touchStartY;
        touchStartY = -100;
        lastTouchY = -100;
    }
    
    public final void onTouchMove(int y) {
        if (scroller == null) {
            return;
        }
        scrollOffset = clampScroll(y - lastTouchY);
        lastTouchY = y;
    }
    
    private int clampScroll(int delta) {
        int next = scrollOffset + delta;
        if (next >= 0) {
            next = 0;
        }
        if (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1] + next <= bounds[3]) {
            next = bounds[3] - (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1]);
        }
        return next;
    }
}

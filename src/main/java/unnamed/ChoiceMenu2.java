/*
 * A grid-layer menu that paints its background, cell (0,0), the cell row and then cell (0,1), all
 * shifted down by offsetY, and reports key results only while active is 1.
 */
package unnamed;

public final class ChoiceMenu2 extends GridLayer {
    
    public ChoiceMenu2() {
    }
    
    public final void update() {
    }
    
    public final void paint(Painter painter) {
        drawBackground(painter, originX, originY + offsetY, width, height);
        drawCell(painter, originX, originY + offsetY, width, height, 0, 0);
        drawCells(painter, originX, originY + offsetY, width, height, 0);
        drawCell(painter, originX, originY + offsetY, width, height, 0, 1);
    }
    
    /**
     * Key 13 gives 1 and key 17 gives 2, while any other key plays effect 18 when attrs[6] is
     * positive and then yields 0.
     */
    public final byte onKey(int key, int arg) {
        if (active == 1) {
            if (key == 13) {
                return 1;
            }
            if (key == 17) {
                return 2;
            }
            if (attrs[6] > 0) {
                com.lanmera.game.BaseScreen.playEffect(18);
            }
        }
        return 0;
    }
    
    /**
     * The pointer is reported as handled even when inactive, after playing effect 18 when active
     * and attrs[6] is positive.
     */
    public final boolean onPointer(int x, int y) {
        if (active == 1 && attrs[6] > 0) {
            com.lanmera.game.BaseScreen.playEffect(18);
        }
        return true;
    }
}

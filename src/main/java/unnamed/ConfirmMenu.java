/*
 * A grid-layer menu that draws its background and cells at originY plus offsetY and claims every
 * pointer event.
 */
package unnamed;

public final class ConfirmMenu extends GridLayer {
    
    public final void update() {
    }
    
    public final void paint(Painter painter) {
        drawBackground(painter, originX, originY + offsetY, width, height);
        drawCell(painter, originX, originY + offsetY, width, height, 0, 0);
        drawCells(painter, originX, originY + offsetY, width, height, 0);
        drawCell(painter, originX, originY + offsetY, width, height, 0, 1);
    }
    
    /**
     * Only while active is 1 does key 13 give 1 and key 17 give 2, and everything else gives 0.
     */
    public final byte onKey(int key, int arg) {
        if (active == 1) {
            if (key == 13) {
                return 1;
            }
            if (key == 17) {
                return 2;
            }
        }
        return 0;
    }
    
    public final boolean onPointer(int x, int y) {
        return true;
    }
}

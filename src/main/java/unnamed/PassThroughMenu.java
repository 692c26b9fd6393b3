/*
 * A grid-layer menu that hands painting, key and pointer handling unchanged to GridLayer.
 */
package unnamed;

public final class PassThroughMenu extends GridLayer {
    
    public final void paint(Painter painter) {
        super.paint(painter);
    }
    
    public final byte onKey(int key, int arg) {
        return super.onKey(key, arg);
    }
    
    public final boolean onPointer(int x, int y) {
        return super.onPointer(x, y);
    }
}

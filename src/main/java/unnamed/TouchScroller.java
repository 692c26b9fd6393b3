/*
 * An empty package-private class whose constructor sets no state.
 */
package unnamed;

class TouchScroller {
    TouchScroller() {
    }
}

/*
 * Adds nothing to GridLayer, so it keeps the base no-op methods.
 */
package unnamed;

public final class StaticGridLayer extends GridLayer {
}

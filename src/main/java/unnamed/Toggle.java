/*
 * Wraps one private boolean flag, set false by the constructor.
 */
package unnamed;

public final class Toggle {
	private boolean enabled;

	public Toggle() {
		enabled = false;
	}
}

/*
 * Holds one static Vector of effect tables that all callers share; the reference is final, but its
 * contents can change.
 */
package unnamed;

import java.util.Vector;

public final class Registry {
    public static final Vector effectTables = new Vector();
}

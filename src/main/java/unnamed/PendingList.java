package unnamed;

import java.util.Vector;

public final class PendingList {

    /**
     * Shared static queue. Vector methods synchronize on the instance.
     */
    public static Vector queue = new Vector();

}

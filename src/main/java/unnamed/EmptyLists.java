/*
 * Two names for the shared immutable empty list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyLists {
    public static final List EMPTY = Collections.EMPTY_LIST;
    public static final List EMPTY_LIST = EMPTY;
}

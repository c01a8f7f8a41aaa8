/*
 * The shared immutable empty list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyValues {
    public static final List LIST = Collections.EMPTY_LIST;
}

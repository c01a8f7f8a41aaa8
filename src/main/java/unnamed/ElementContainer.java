/*
 * Holds child objects; adding one may fail with a checked exception.
 */
package unnamed;

import java.util.List;

public interface ElementContainer {
    List getChildren();

    void addChild(SvgObject child) throws CheckedException;
}

/*
 * A fill element of type "solidColor" that holds no children: getChildren returns an immutable
 * empty list and addChild ignores its argument.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class SolidColorFill extends Fill implements ElementContainer {
   @Override
   public final List getChildren() {
      return Collections.EMPTY_LIST;
   }

   @Override
   public final void addChild(SvgObject child) {
   }

   @Override
   public final String getType() {
      return "solidColor";
   }
}

/*
 * An SVG element of type "view" that is marked as not directly rendered.
 */
package unnamed;

public final class SvgView extends BaseAxisElement implements NotDirectlyRendered {
   @Override
   public final String getType() {
      return "view";
   }
}

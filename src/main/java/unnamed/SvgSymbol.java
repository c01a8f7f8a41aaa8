/*
 * Names the SVG symbol element by reporting the type "symbol", and is marked NotDirectlyRendered.
 */
package unnamed;

public final class SvgSymbol extends BaseAxisElement implements NotDirectlyRendered {
    @Override
    public final String getType() {
        return "symbol";
    }
}

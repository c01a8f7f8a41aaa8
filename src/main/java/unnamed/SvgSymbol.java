package unnamed;

public final class SvgSymbol extends BaseAxisElement implements Describable {
    @Override
    public final String getType() {
        return "symbol";
    }
}

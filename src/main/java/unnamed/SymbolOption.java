package unnamed;

public final class SymbolOption extends BaseAxisElement implements Describable {
    @Override
    public final String getType() {
        return "symbol";
    }
}

package unnamed;

public final class SymbolOption extends BaseAxisElement implements Describable {
    @Override // unnamed.Describable
    public final String label() {
        return "symbol";
    }
}

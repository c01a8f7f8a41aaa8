package unnamed;

public final class TrefNode extends BaseElement implements ValueProvider2 {
    public String label;
    public SvgStyle target;

    @Override
    public final SvgStyle provide() {
        return this.target;
    }

    @Override
    public final String getType() {
        return "tref";
    }
}

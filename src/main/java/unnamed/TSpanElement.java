package unnamed;

/**
 * SVG tspan element. Its style is handed out through provide() and stays null until assigned.
 */
public final class TSpanElement extends GroupShape implements ValueProvider2 {
    public SvgStyle style;

    @Override
    public final SvgStyle provide() {
        return this.style;
    }

    @Override
    public final String getType() {
        return "tspan";
    }
}

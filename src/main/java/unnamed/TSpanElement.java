package unnamed;

/**
 * SVG tspan element. Its text root is handed out through getTextRoot() and stays null until assigned.
 */
public final class TSpanElement extends GroupShape implements TextChild {
    public TextRoot textRoot;

    @Override
    public final TextRoot getTextRoot() {
        return this.textRoot;
    }

    @Override
    public final String getType() {
        return "tspan";
    }
}

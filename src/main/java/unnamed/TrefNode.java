/*
 * A tref element node whose text root is its referenced target, with a label.
 */
package unnamed;

public final class TrefNode extends BaseElement implements TextChild {
    public String label;
    public TextRoot target;

    @Override
    public final TextRoot getTextRoot() {
        return this.target;
    }

    @Override
    public final String getType() {
        return "tref";
    }
}

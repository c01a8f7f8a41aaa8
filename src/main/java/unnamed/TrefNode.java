package unnamed;

public final class TrefNode extends TextContainer implements TextChild {
    public String label;
    public TextRoot target;

    @Override
    public final TextRoot provide() {
        return this.target;
    }

    @Override
    public final String nodeName() {
        return "tref";
    }
}

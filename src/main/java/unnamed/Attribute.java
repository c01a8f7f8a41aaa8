package unnamed;

/**
 * A selector attribute test: operation 1 "=", 2 "~=", 3 "|=", anything else only checks presence.
 */
public final class Attribute {
    public final String name;
    public final int operation;
    public final String value;

    public Attribute(String name, int operation, String value) {
        this.name = name;
        this.operation = operation;
        this.value = value;
    }
}

/*
 * Pairs a name with a Copyable value. toString renders them as the name, one space, then the
 * value.
 */
package unnamed;

public final class PrefixedValue extends Copyable {
    public final String name;
    public final Copyable value;

    public PrefixedValue(String name, Copyable value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        return this.name + ' ' + this.value;
    }
}

/*
 * Provides the single shared Unit value through INSTANCE; the class holds no state.
 */
package unnamed;

public final class Unit {
    public static final Unit INSTANCE = new Unit();
}

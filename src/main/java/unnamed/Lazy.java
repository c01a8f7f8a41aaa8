/*
 * A value supplier whose only method, getValue, takes no arguments.
 */
package unnamed;

public interface Lazy {
    Object getValue();
}

/*
 * Holds one mutable Class reference and nothing else.
 */
package unnamed;

public final class ClassRef {
    public Class jClass;
}

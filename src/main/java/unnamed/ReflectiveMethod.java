/*
 * ReflectiveBase subclass for a given class that adds no members; construction can throw
 * NoSuchMethodException.
 */
package unnamed;

public final class ReflectiveMethod extends ReflectiveBase {
    public ReflectiveMethod(Class<?> cls) throws NoSuchMethodException {
        super(cls);
    }
}

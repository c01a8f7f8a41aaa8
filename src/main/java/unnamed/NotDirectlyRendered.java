package unnamed;

/**
 * Marks elements that are never drawn directly, only through a reference.
 */
public interface NotDirectlyRendered {
}

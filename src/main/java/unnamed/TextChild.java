package unnamed;

/**
 * Supplies the TextRoot on demand; the interface sets no rule on caching or null.
 */
public interface TextChild {
    TextRoot getTextRoot();
}

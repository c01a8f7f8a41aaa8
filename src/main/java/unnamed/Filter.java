package unnamed;

/**
 * A selector pseudo-class test on an element.
 */
public interface Filter {
    boolean accept(Fill value);
}

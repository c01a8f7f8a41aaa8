package unnamed;

/**
 * The text element that a tspan or tref belongs to.
 */
public interface TextRoot {
}

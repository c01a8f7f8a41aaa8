package unnamed;

/**
 * Base of the gradient elements.
 */
public abstract class GradientElement extends Fill {
}

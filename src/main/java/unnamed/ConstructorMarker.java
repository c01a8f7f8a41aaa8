package unnamed;

/**
 * Passed only to ViewHelper's constructor; it has no members of its own.
 */
public final class ConstructorMarker {
}

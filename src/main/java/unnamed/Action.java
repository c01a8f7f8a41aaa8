/*
 * Marker type: an Action is a Callback with no members of its own.
 */
package unnamed;

public interface Action extends Callback {
}

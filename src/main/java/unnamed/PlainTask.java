/*
 * Concrete BaseTask that adds no members of its own.
 */
package unnamed;

public final class PlainTask extends BaseTask {}

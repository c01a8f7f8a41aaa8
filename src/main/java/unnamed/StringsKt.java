/*
 * Adds nothing to TextFunctions and, being abstract, cannot be instantiated directly.
 */
package unnamed;

public abstract class StringsKt extends TextFunctions {
}

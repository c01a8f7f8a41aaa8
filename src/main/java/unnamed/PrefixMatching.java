/*
 * Adds nothing to TextFunctions; it is the same contract under another abstract type.
 */
package unnamed;

public abstract class PrefixMatching extends TextFunctions {
}

/*
 * Adds no members; everything it offers is inherited from Encodings.
 */
package unnamed;

public class TextCharsets extends Encodings {
}

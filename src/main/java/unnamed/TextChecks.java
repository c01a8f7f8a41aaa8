/*
 * Exposes the StringUtils static helpers under another name and adds nothing.
 */
package unnamed;

public class TextChecks extends StringUtils {
}

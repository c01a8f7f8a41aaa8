/*
 * Exposes the StringUtils static helpers under another name and adds nothing of its own.
 */
package unnamed;

public class StringChecks extends StringUtils {
}

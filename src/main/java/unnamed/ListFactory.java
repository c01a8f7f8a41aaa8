/*
 * Inherits the static list helpers of ListUtils unchanged and declares nothing of its own.
 */
package unnamed;

public class ListFactory extends ListUtils {
}

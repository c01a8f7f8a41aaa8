/*
 * Adds no members; all its behavior comes from HttpUtil.
 */
package unnamed;

public class CertificateUtils extends HttpUtil {
}

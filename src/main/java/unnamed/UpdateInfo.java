/*
 * Parses and validates update metadata from a JSON release object and decides whether the
 * installed version must update. The constructor reads every field, normalises the policy and
 * force threshold, and returns only when package, version, hash, size and download URL all pass;
 * otherwise it ends in Failures.throwArgumentMessage. parse returns null when no update is
 * available, and versions are compared numerically by compareVersions.
 */
package unnamed;

import java.math.BigInteger;
import java.net.URI;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {
    public final String packageName;
    public final String version;
    public final String downloadUrl;
    public final long fileSize;
    public final String sha256;
    public final String releaseNotes;
    public final String updatePolicy;
    public final String forceUpdateBelow;

    public UpdateInfo(JSONObject release, String configuredPackage) {
        this.packageName = release.optString("package_name");
        this.version = release.optString("version");
        this.downloadUrl = release.optString("download_url");
        // The hash is lower-cased first so the 64-hex-digit check below accepts upper-case input.
        this.sha256 = release.optString("sha256").toLowerCase(Locale.ROOT);
        this.releaseNotes = release.optString("release_notes");
        String policy = release.optString("update_policy", "optional");
        // Any policy but none or force, including a missing one, becomes optional.
        this.updatePolicy =
                "none".equals(policy) || "force".equals(policy) ? policy : "optional";
        String below = release.optString("force_update_below", "");
        // The threshold is kept only with 2 to 4 numeric parts and not above the release version;
        // e.g. 3.0 against release 2.5 becomes "".
        this.forceUpdateBelow = below.matches("[0-9]+(?:\\.[0-9]+){1,3}") &&
                (UpdateInfo.compareVersions(below, this.version) <= 0) ? below : "";
        this.fileSize = release.optLong("file_size", -1L);
        // Size must be above 0 and at most 536870912 bytes (512 MiB); a missing file_size gives -1
        // and fails.
        if (this.packageName.equals(configuredPackage) && this.version.matches("[0-9]+(?:\\.[0-9]+){1,3}") &&
                this.sha256.matches("[a-f0-9]{64}") && this.fileSize > 0L && this.fileSize <= 536870912L) {
            try {
                URI uri = URI.create(this.downloadUrl);
                // The URL must be https on the default port without user info or fragment, use one
                // of two fixed paths, and have a query of exactly id= and a positive number
                // without leading zeros; URI.create errors fall through to the failure below.
                if ("https".equals(uri.getScheme()) && "www.appstore.example".equals(uri.getHost()) &&
                        (uri.getPort() == -1 || uri.getPort() == 443) && uri.getRawUserInfo() == null &&
                        uri.getFragment() == null && ("/owwapp/app-download.php".equals(uri.getPath()) ||
                        "/owwapp/doudizhu/download.php".equals(uri.getPath())) && uri.getRawQuery() != null &&
                        uri.getRawQuery().matches("id=[1-9][0-9]*")) {
                    return;
                }
            }
            catch (RuntimeException error) {
                // ignored
            }
        }
        Failures.throwArgumentMessage("Invalid update metadata");
        throw null;
    }

    public static int compareVersions(String left, String right) {
        // Parts compare as BigInteger, so long parts cannot overflow; missing parts count as 0 and
        // each part is cut at its first non-digit, e.g. 1.10 vs 1.9 gives 1 and 1.2 vs 1.2.0 gives
        // 0.
        String[] sourceLeft = left.split("\\.");
        String[] sourceRight = right.split("\\.");
        for (int i = 0; i < Math.max(sourceLeft.length, sourceRight.length); ++i) {
            String leftPart = (i < sourceLeft.length ? sourceLeft[i] : "0").replaceFirst("[^0-9].*$", "");
            BigInteger a = new BigInteger(leftPart.isEmpty() ? "0" : leftPart);
            String rightPart = (i < sourceRight.length ? sourceRight[i] : "0").replaceFirst("[^0-9].*$", "");
            BigInteger b = new BigInteger(rightPart.isEmpty() ? "0" : rightPart);
            int cmp = a.compareTo(b);
            if (cmp == 0) continue;
            return cmp;
        }
        return 0;
    }

    public static UpdateInfo parse(String response, String configuredPackage) throws JSONException {
        JSONObject json = new JSONObject(response);
        // getBoolean throws JSONException when available is missing.
        return json.getBoolean("available") ? new UpdateInfo(json.getJSONObject("release"), configuredPackage) : null;
    }

    public final boolean needsUpdate(String currentVersion) {
        // Trace with release 2.0, policy optional, threshold 1.8: current 1.5 must update, current
        // 1.9 need not, and with policy force both must.
        if (compareVersions(this.version, currentVersion) <= 0) return false;
        if (!"force".equals(this.updatePolicy) && this.forceUpdateBelow.isEmpty()) return false;
        if (!"force".equals(this.updatePolicy)) return compareVersions(currentVersion, this.forceUpdateBelow) < 0;
        return true;
    }
}

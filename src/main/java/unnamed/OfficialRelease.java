/*
 * Value describing a published package release: package name, version, size in bytes, SHA-256
 * string and download URL. It is compared and hashed over all five fields. NAME_PATTERN matches
 * dotted identifiers.
 */
package unnamed;

public final class OfficialRelease {
    /**
     * A name must start with a letter and contain at least one dot. "app" fails, "a.b_1" passes,
     * and segments after the first may start with a digit, as in "a.1".
     */
    public static final RegexMatcher NAME_PATTERN = new RegexMatcher("[a-zA-Z][a-zA-Z0-9_]*(?:\\.[a-zA-Z0-9_]+)+");
    public final long bytes;
    public final String packageName;
    public final String sha256;
    public final String url;
    public final String version;

    public OfficialRelease(String packageName, String version, long bytes, String sha256, String url) {
        this.packageName = packageName;
        this.version = version;
        this.bytes = bytes;
        this.sha256 = sha256;
        this.url = url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof OfficialRelease) {
            OfficialRelease officialRelease = (OfficialRelease) obj;
            if (Checks.areEqual(this.packageName, officialRelease.packageName) && this.version.equals(officialRelease.version) && this.bytes == officialRelease.bytes && this.sha256.equals(officialRelease.sha256) && this.url.equals(officialRelease.url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.packageName.hashCode() * 31;
        // The fields are folded in the order packageName, version, bytes, sha256, with the url
        // hash added last without a further multiply.
        return this.url.hashCode() + HashCombiner.combine(this.sha256, (Long.hashCode(this.bytes) + HashCombiner.combine(this.version, iHashCode, 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        return "OfficialRelease(packageName=" + this.packageName + ", version=" + this.version + ", bytes=" + this.bytes
                + ", sha256=" + this.sha256 + ", url=" + this.url + ")";
    }
}

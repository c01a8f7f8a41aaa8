/*
 * Holds the download host allow-list and a pattern for paths of /watch-download/ followed by 64
 * lowercase hex characters.
 */
package unnamed;

import java.util.Set;

public abstract class DownloadConfig {
    public static final Set ALLOWED_HOSTS = Utils.setOf(new String[]{"downloadlb1.store.example", "downloadlb2.store.example", "203.0.113.10"});
    public static final RegexMatcher WATCH_DOWNLOAD_PATTERN = new RegexMatcher("/watch-download/[a-f0-9]{64}");
}

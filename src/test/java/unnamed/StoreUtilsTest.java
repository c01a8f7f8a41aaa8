package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {
    static final String SHA = "ABCDEF0123456789abcdef0123456789abcdef0123456789abcdef0123456789";

    static JSONObject release(String packageName, long size, String url) throws Exception {
        return new JSONObject().put("available", true).put("release", new JSONObject()
                .put("app_id", "com.cyvevel.oww.aichat").put("package_name", packageName).put("sha256", SHA)
                .put("file_size", size).put("version", "2.1.0").put("download_url", url));
    }

    @Test
    public void releaseMetadataMustMatchTheCatalogAndTheVendorHost() throws Exception {
        String url = "https://www.vendor.example/apps/app-download.php?id=1";
        OfficialRelease release = StoreUtils.parseReleaseInfo("com.cyvevel.oww.aichat", release("com.cyvevel.aichat", 3239, url), "com.cyvevel.aichat");
        assertEquals(SHA.toLowerCase(), release.sha256);
        assertEquals(3239L, release.bytes);
        for (JSONObject bad : new JSONObject[]{release("com.other.app", 3239, url), release("com.cyvevel.aichat", 0, url),
                release("com.cyvevel.aichat", 3239, "https://www.vendor.example/apps/app-download.php?id=01"),
                release("com.cyvevel.aichat", 3239, "https://203.0.113.10/apps/app-download.php?id=1"),
                new JSONObject().put("available", false)}) {
            try {
                StoreUtils.parseReleaseInfo("com.cyvevel.oww.aichat", bad, "com.cyvevel.aichat");
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}

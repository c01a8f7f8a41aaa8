/*
 * Unit checks for store helpers: release metadata parsing and its rejections, the byte limits of
 * two body sources, and recursive directory deletion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.Deflater;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {
    /**
     * Mixes upper- and lower-case hex digits so the test can show the parsed hash comes back
     * lower-cased.
     */
    static final String SHA = "ABCDEF0123456789abcdef0123456789abcdef0123456789abcdef0123456789";

    static JSONObject release(String packageName, long size, String url) throws Exception {
        return new JSONObject().put("available", true).put("release", new JSONObject()
                .put("app_id", "com.cyvevel.oww.aichat").put("package_name", packageName).put("sha256", SHA)
                .put("file_size", size).put("version", "2.1.0").put("download_url", url));
    }

    @Test
    public void releaseMetadataMustMatchTheCatalogAndTheVendorHost() throws Exception {
        String url = "https://www.vendor.example/apps/app-download.php?id=1";
        // The release's package name matches the expected one, so parsing succeeds with the hash
        // lower-cased and the size kept.
        OfficialRelease release = StoreUtils.parseReleaseInfo("com.cyvevel.oww.aichat", release("com.cyvevel.aichat", 3239, url), "com.cyvevel.aichat");
        assertEquals(SHA.toLowerCase(), release.sha256);
        assertEquals(3239L, release.bytes);
        // Each bad reply must throw IllegalArgumentException: another package, zero size, an id
        // with a leading zero, a numeric host, or no available release.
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

    @Test
    public void bodySourcesReturnNoMoreThanTheByteCountAsked() throws Exception {
        byte[] data = new byte[20000];
        // Raw deflate without a zlib header; 20000 zero bytes compress to well under the 1024-byte
        // buffer.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        byte[] compressed = new byte[1024];
        DeflatedSource deflated = new DeflatedSource(false);
        deflated.buffer.write(compressed, 0, deflater.deflate(compressed));
        Buffer sink = new Buffer();
        // Asking for 10 bytes must return exactly 10, even though 20000 could be inflated.
        assertEquals(10L, deflated.inflaterSource.read(sink, 10L));

        RealConnection connection = new RealConnection(null);
        connection.source = new RealBufferedSource(new Buffer().write(data));
        Exchange exchange = new Exchange(connection);
        exchange.status = 5;
        // A fixed-length source over 20000 bytes also returns only the 10 asked for.
        assertEquals(10L, new FixedLengthSource(exchange, data.length).read(sink, 10L));
    }

    @Test
    public void deleteRecursivelyRemovesTheDirectoryItself() throws Exception {
        File directory = Files.createTempDirectory("segments").toFile();
        assertTrue(new File(directory, "part").mkdir());
        assertTrue(new File(directory, "part/0.part").createNewFile());
        // The call returns true, and the directory itself is gone along with its nested folder and
        // file.
        assertTrue(Utils.deleteRecursively(directory));
        assertFalse(directory.exists());
    }
}

/*
 * Verifies a downloaded APK against release metadata before any install, and declares the abstract
 * atomic field operations that a helper implements for BaseTask. verifyApk first runs verifyFile,
 * which checks size and SHA-256. It then runs verifyPackage, which parses the archive through
 * PackageManager and compares the package name, version name, optional version code, minimum SDK
 * and the SHA-256 of each signer certificate with meta. Each failed check throws at once, so no
 * later check runs after a mismatch.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Atomic field operations for BaseTask (implemented by UpdaterAtomicHelper), plus the APK checks
 * that run before any install session.
 */
public abstract class ApkInstaller {
    public abstract boolean casWaiters(BaseTask future, Waiter expect);

    public abstract boolean casValue(BaseTask future, Object expect, Object update);

    public abstract boolean casListeners(BaseTask future, ThreadNode expect, ThreadNode update);

    public abstract void putNext(ThreadNode node, ThreadNode update);

    public abstract void putThread(ThreadNode node, Thread thread);

    /**
     * Checks that the file exists with exactly the declared length and SHA-256 (hex, any case).
     */
    public static void verifyFile(File file, long size, String sha256) throws IOException {
        // The cheap length check comes first, so a file of the wrong size is rejected without
        // being hashed.
        if (!file.isFile() || file.length() != size) {
            throw new IOException("安装包大小与发布信息不符");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = new FileInputStream(file)) {
                // The file is hashed in 64 KiB chunks, so a large APK is never held whole in
                // memory.
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            // Case is ignored, so the metadata digest may use upper- or lower-case hex.
            if (!Downloader.toHex(digest.digest()).equalsIgnoreCase(sha256)) {
                throw new IOException("安装包 SHA-256 校验失败");
            }
        } catch (NoSuchAlgorithmException e) {
            // The missing-algorithm case is wrapped so that callers only handle IOException.
            throw new IOException(e);
        }
    }

    /**
     * Checks length, SHA-256, package name, version, minimum SDK and signers against meta. It
     * never installs anything; a failed check throws with the reason shown to the user.
     */
    public static void verifyApk(Context context, File file, JSONObject meta) throws Exception {
        verifyFile(file, meta.getLong("file_size"), meta.getString("sha256"));
        verifyPackage(context, file, meta);
    }

    /** The checks of verifyApk after verifyFile, for a file verifyFile has just passed. */
    public static void verifyPackage(Context context, File file, JSONObject meta) throws Exception {
        // From Android P on, certificates come from signingInfo and the version code is read as a
        // long. Older releases use the signatures field and the int versionCode.
        boolean signing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(),
                signing ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
        if (info == null) {
            throw new IOException("APK结构或签名无法解析");
        }
        if (!meta.getString("package_name").equals(info.packageName)) {
            throw new IllegalArgumentException("安装包包名与发布信息不符");
        }
        if (!meta.getString("version").equals(info.versionName)) {
            throw new IllegalArgumentException("安装包版本与发布信息不符");
        }
        long versionCode = signing ? info.getLongVersionCode() : info.versionCode;
        // version_code is optional in meta; when it is absent, only the version name is compared.
        if (meta.has("version_code") && meta.getLong("version_code") != versionCode) {
            throw new IllegalArgumentException("安装包版本号与发布信息不符");
        }
        // A null applicationInfo skips the minimum SDK check.
        if (info.applicationInfo != null && info.applicationInfo.minSdkVersion > Build.VERSION.SDK_INT) {
            throw new IllegalArgumentException("手表系统版本过低");
        }
        Signature[] signatures = signing
                ? (info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners())
                : info.signatures;
        JSONArray allowed = meta.getJSONArray("signers");
        Set<String> signers = new HashSet<>();
        for (int i = 0; i < allowed.length(); i++) {
            // Allowed fingerprints are lowered with Locale.ROOT, so locale rules cannot alter the
            // hex letters.
            signers.add(allowed.getString(i).toLowerCase(Locale.ROOT));
        }
        if (signatures == null || signatures.length == 0) {
            throw new IllegalArgumentException("安装包未签名");
        }
        // Every signer must be listed. A single unlisted signer rejects the APK even when the
        // others match.
        for (Signature signature : signatures) {
            if (!signers.contains(sha256Hex(signature.toByteArray()))) {
                throw new IllegalArgumentException("安装包签名与发布信息不符");
            }
        }
    }

    /**
     * Gives the hex SHA-256 of data, which is the form of signer fingerprint compared above.
     */
    public static String sha256Hex(byte[] data) throws Exception {
        return Downloader.toHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /**
     * Copies until end of stream and returns the byte count as a long, so totals above the int
     * range still fit. Neither stream is closed.
     */
    public static long copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        return total;
    }
}

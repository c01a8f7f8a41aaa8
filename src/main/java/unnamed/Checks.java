/*
 * Static helpers for equality and rounding checks, suppressed-exception bookkeeping, reading a
 * version policy from an account API error, hashing this app's signing certificates, and clearing
 * an update download. The helpers share no state with one another.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.cyvevel.oww.update.AppUpdateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Checks extends NullChecks {
    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static int compareChars(char a, char b) {
        // Returns the UTF-16 code difference, negative, zero or positive like compareTo; 'a'
        // against 'c' gives -2.
        return a - b;
    }

    public static void addSuppressed(Throwable th, Throwable other) {
        // Throwable.addSuppressed rejects self-suppression, so an exception is never added to
        // itself.
        if (th != other) {
            th.addSuppressed(other);
        }
    }

    public static int roundToInt(float f) {
        // Math.round would quietly map NaN to 0, so NaN is refused instead; 2.5f rounds to 3 and
        // -2.5f to -2.
        if (Float.isNaN(f)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(f);
    }

    public static void uninitializedProperty(String name) {
        throwUninitialized(name);
    }

    public static void failUninitialized(String name) {
        throwUninitialized(name);
    }

    public static ApiResponse checkNotNull(ApiResponse response) {
        return response;
    }

    /**
     * The policy an account API error carries (its payload's "app_policy", or the payload itself
     * when that holds "allowed"); null for any other error.
     */
    public static ApiResponse errorResponse(Throwable error) {
        // Only an AccountApiException with a payload can carry a policy; any other error gives
        // null.
        if (!(error instanceof AccountApiException) || ((AccountApiException) error).payload == null) {
            return null;
        }
        org.json.JSONObject payload = ((AccountApiException) error).payload;
        org.json.JSONObject policy = payload.optJSONObject("app_policy");
        // A payload with "allowed" at its top level is parsed as the policy itself.
        if (policy == null && payload.has("allowed")) {
            policy = payload;
        }
        return policy != null ? StoreUtils.parseVersionPolicy(policy) : null;
    }

    /**
     * Hex SHA-256 of this app's own signing certificates, which official and update APKs must be
     * signed with. Every caller passes history false; it selects nothing.
     */
    public static Collection<String> getSigners(Context context, boolean history) throws Exception {
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        // From Android P the signing info gives the current APK signers; older releases fall back
        // to the signatures field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            signatures = info == null ? null : info.getApkContentsSigners();
        } else {
            signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        }
        List<String> signers = new ArrayList<>();
        if (signatures != null) {
            for (Signature signature : signatures) {
                // Each signer becomes one hex digest; no signatures give an empty list, not null.
                signers.add(ApkInstaller.sha256Hex(signature.toByteArray()));
            }
        }
        return signers;
    }

    /** Drops the update file and every partial piece of it, so the next download starts over. */
    public static void resetDownload(AppUpdateActivity activity, UpdateInfo info) {
        File file = AppUpdateActivity.updateFile(activity, info);
        file.delete();
        // Segment pieces live in their own directory and single-stream progress in a
        // ".single.part" file; both go along with the finished file.
        Downloader.deleteRecursively(Downloader.segmentDirectory(file));
        new File(file.getParentFile(), file.getName() + ".single.part").delete();
        // Clearing the saved parallel flag and the downloaded field makes the next attempt start
        // fresh both on disk and in memory.
        activity.getSharedPreferences("official_app_update", Context.MODE_PRIVATE).edit()
                .remove("parallel_downloading").apply();
        activity.downloaded = false;
    }
}

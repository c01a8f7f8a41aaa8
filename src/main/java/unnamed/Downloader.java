/*
 * Downloads an update package to a target file and checks its size and SHA-256 before it replaces
 * the target. download uses a parallel ranged download when the package is at least 512 KiB and a
 * HEAD probe shows the server accepts byte ranges at the expected length. Otherwise it uses a
 * single-stream download retried up to three times. Ranged downloads keep per-chunk part files in
 * a ".segments" directory beside the target, count bytes already present toward progress, merge
 * the chunks in order and delete the directory. Progress goes to the ProgressReporter, with a flag
 * that tells which path is active.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * 更新包下载器。
 */
public abstract class Downloader {

    /**
     * Matches a Content-Range value such as "bytes 0-499/1000", capturing start, end and total.
     */
    public static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    public static void download(String updateUrl, long expectedSize, String expectedSha256, File target,
                          ProgressReporter reporter) throws Exception {
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            Failures.throwAsIoException("无法创建更新目录");
            return;
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        // Below 512 KiB one stream is used. Otherwise the size is divided into 512 KiB units,
        // rounded up and clamped to 2..4: 700 KiB gives 2 chunks, 1.2 MiB gives 3 and 10 MiB gives
        // 4.
        int chunkCount = expectedSize < 512 * 1024L ? 1
                : (int) Math.min(4L, Math.max(2L, (expectedSize + 512 * 1024L - 1) / (512 * 1024L)));
        if (chunkCount > 1) {
            HttpURLConnection probe = openConnection(updateUrl, sessionId);
            boolean rangeSupported;
            try {
                probe.setRequestMethod("HEAD");
                int status = probe.getResponseCode();
                // 404 and 410 mean the package is gone, which is reported at once instead of
                // falling back.
                if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE) {
                    throw new IOException("官网更新包不存在或已下架");
                }
                // 405 and 501 mean the server refuses HEAD; they are tolerated so the
                // single-stream GET can still be tried.
                if (status >= 400 && status != HttpURLConnection.HTTP_BAD_METHOD
                        && status != HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                    throw new IOException("无法读取更新包信息");
                }
                long length = probe.getContentLengthLong();
                // An unknown length (-1) passes; only a known, different length is fatal.
                if (length >= 0 && length != expectedSize) {
                    throw new IOException("官网更新包大小与版本信息不符");
                }
                rangeSupported = false;
                // Ranges are used only for a 200 reply that states exactly the expected length and
                // "Accept-Ranges: bytes".
                if (status == HttpURLConnection.HTTP_OK && length == expectedSize) {
                    String acceptRanges = probe.getHeaderField("Accept-Ranges");
                    rangeSupported = "bytes".equalsIgnoreCase(acceptRanges == null ? "" : acceptRanges.trim());
                }
            } finally {
                probe.disconnect();
            }
            if (rangeSupported) {
                try {
                    downloadSegmented(updateUrl, expectedSize, expectedSha256, target, chunkCount, reporter, sessionId);
                    return;
                } catch (ChunkException ignored) {
                    deleteRecursively(segmentDirectory(target));
                }
            } else {
                deleteRecursively(segmentDirectory(target));
            }
        } else {
            // Stale segments from an earlier ranged attempt are removed whenever the single-stream
            // path runs.
            deleteRecursively(segmentDirectory(target));
        }
        IOException lastError = null;
        // Partial data goes to a ".single.part" file, so the target is replaced only after the
        // data has been checked.
        File partFile = new File(parent, target.getName() + ".single.part");
        for (int attempt = 1; attempt <= 3; attempt++) {
            // Each attempt starts from an empty part file; the single-stream path does not resume.
            if (partFile.exists() && !partFile.delete()) {
                Failures.throwAsIoException("无法清理未完成的下载");
                return;
            }
            HttpURLConnection connection = openConnection(updateUrl, sessionId);
            try {
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("下载请求失败: HTTP " + status);
                }
                long length = connection.getContentLengthLong();
                if (length >= 0 && length != expectedSize) {
                    throw new IOException("官网更新包大小与版本信息不符");
                }
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                long loaded = 0;
                try (InputStream inputStream = connection.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        // Interruption is checked between reads, so a cancelled thread stops after
                        // its current buffer.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IOException("下载已取消");
                        }
                        loaded += read;
                        // Stops as soon as the server sends more than the declared size, instead
                        // of writing the excess.
                        if (loaded > expectedSize) {
                            throw new IOException("官网更新包超过版本声明大小");
                        }
                        outputStream.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        reporter.report(loaded, expectedSize, false);
                    }
                    outputStream.flush();
                    // Syncs the file descriptor so the data is on disk before the rename.
                    outputStream.getFD().sync();
                }
                // A short body, or a hash that differs from the expected hex digest (compared
                // ignoring case), fails this attempt so it is retried.
                if (loaded != expectedSize || !toHex(digest.digest()).equalsIgnoreCase(expectedSha256)) {
                    throw new IOException("更新包大小或 SHA-256 校验失败，请重试");
                }
                replaceFile(partFile, target);
                reporter.report(expectedSize, expectedSize, false);
                return;
            } catch (IOException error) {
                lastError = error;
            } finally {
                connection.disconnect();
            }
            if (attempt != 3) {
                try {
                    // The delay grows with the attempt: 250 ms after the first failure and 500 ms
                    // after the second, with no wait after the third.
                    Thread.sleep(attempt * 250L);
                } catch (InterruptedException error) {
                    Thread.currentThread().interrupt();
                    throw new IOException("下载已取消", error);
                }
            }
        }
        // After three failed attempts, the error from the last attempt is rethrown.
        throw lastError == null ? new IOException("下载失败") : lastError;
    }

    public static void downloadSegmented(String updateUrl, long expectedSize, String expectedSha256,
                                           File target, int chunkCount, ProgressReporter reporter,
                                           String sessionId) throws Exception {
        File segmentDirectory = segmentDirectory(target);
        if (!segmentDirectory.isDirectory() && !segmentDirectory.mkdirs()) {
            Failures.throwAsIoException("无法创建分片缓存目录");
            return;
        }
        long[] starts = new long[chunkCount];
        long[] ends = new long[chunkCount];
        long existingBytes = 0;
        for (int index = 0; index < chunkCount; index++) {
            // Chunk bounds split the size evenly, with inclusive ends. For 10 bytes in 3 chunks,
            // the starts are 0, 3 and 6 and the ends are 2, 5 and 9.
            starts[index] = expectedSize * index / chunkCount;
            ends[index] = expectedSize * (index + 1L) / chunkCount - 1;
            File segmentFile = segmentFile(segmentDirectory, index);
            long segmentSize = ends[index] - starts[index] + 1L;
            // A segment no longer than its range is kept for resuming and counted as already
            // loaded; an oversized segment or a non-file entry is deleted.
            if (segmentFile.isFile() && segmentFile.length() <= segmentSize) {
                existingBytes += segmentFile.length();
            } else if (segmentFile.exists() && !segmentFile.delete()) {
                Failures.throwAsIoException("无法清理无效下载分片");
                return;
            }
        }
        // Shared by all chunk tasks, so progress reflects their combined byte count.
        AtomicLong loaded = new AtomicLong(existingBytes);
        reporter.report(existingBytes, expectedSize, true);
        // One thread per chunk, so all chunks download concurrently.
        ExecutorService executor = Executors.newFixedThreadPool(chunkCount);
        java.util.List<Future<?>> futures = new ArrayList<>();
        try {
            for (int index = 0; index < chunkCount; index++) {
                futures.add(executor.submit(new ChunkDownloadTask(
                        updateUrl, expectedSha256, expectedSize, starts, index, ends, segmentDirectory,
                        loaded, reporter, sessionId)));
            }
            // Waits for the chunks in index order. The first failure seen ends the wait, and the
            // finally block cancels any unfinished tasks.
            for (Future<?> future : futures) {
                future.get();
            }
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
            throw new IOException("下载已取消", error);
        } catch (ExecutionException error) {
            Throwable cause = error.getCause();
            if (cause instanceof ChunkException) {
                throw (ChunkException) cause;
            }
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw new IOException("分片下载失败", cause);
        } finally {
            for (Future<?> future : futures) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            executor.shutdownNow();
        }
        // The merge file is created in the target's directory, so the final rename stays on the
        // same file system.
        File mergedFile = File.createTempFile(target.getName() + ".", ".merge", target.getParentFile());
        boolean merged = false;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long total = 0;
            try (FileOutputStream outputStream = new FileOutputStream(mergedFile)) {
                byte[] buffer = new byte[64 * 1024];
                for (int index = 0; index < chunkCount; index++) {
                    File segmentFile = segmentFile(segmentDirectory, index);
                    long expectedRange = ends[index] - starts[index] + 1L;
                    // Every chunk must now be exactly its range length; a short or missing segment
                    // means the download is incomplete.
                    if (!segmentFile.isFile() || segmentFile.length() != expectedRange) {
                        throw new IOException("下载分片不完整，请重试");
                    }
                    try (FileInputStream inputStream = new FileInputStream(segmentFile)) {
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                            digest.update(buffer, 0, read);
                            total += read;
                        }
                    }
                }
                outputStream.flush();
                outputStream.getFD().sync();
            }
            // The hash is computed over the merged bytes in chunk order, so it covers the whole
            // package.
            if (total != expectedSize || !toHex(digest.digest()).equalsIgnoreCase(expectedSha256)) {
                throw new IOException("更新包 SHA-256 校验失败，请重新下载");
            }
            replaceFile(mergedFile, target);
            merged = true;
            reporter.report(expectedSize, expectedSize, true);
            deleteRecursively(segmentDirectory);
        } finally {
            // On any failure the merge file and all segments are deleted, so a later call starts
            // the ranged download from scratch.
            if (!merged) {
                mergedFile.delete();
                deleteRecursively(segmentDirectory);
            }
        }
    }

    public static File segmentDirectory(File target) {
        return new File(target.getParentFile(), target.getName() + ".segments");
    }

    public static File segmentFile(File directory, int index) {
        return new File(directory, index + ".part");
    }

    /**
     * Deletes children first because File.delete does not remove a non-empty directory; failed
     * deletions are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the old target first and then renames source onto it, so between the two steps no
     * target exists.
     */
    public static void replaceFile(File source, File target) {
        if (target.exists() && !target.delete()) {
            Failures.throwAsIoException("无法替换旧更新包");
            return;
        }
        if (!source.renameTo(target)) {
            Failures.throwAsIoException("无法保存完整更新包");
        }
    }

    public static HttpURLConnection openConnection(String updateUrl, String sessionId)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(updateUrl).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        // Redirects are followed within the same protocol. Identity encoding asks the server not
        // to compress, so byte counts and ranges match the package size.
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Accept-Encoding", "identity");
        // Tags each request with the session id generated once per download call.
        connection.setRequestProperty("X-Cyvevel-Download-Session", sessionId);
        return connection;
    }

    /**
     * Lower-case hex, two digits per byte: the bytes 0x0a and 0xff become "0aff".
     */
    public static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte value : data) {
            builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return builder.toString();
    }
}

/*
 * Downloads one byte range, chosen by index, of a remote file into its own segment file, resuming
 * from whatever that file already holds. Each of up to three attempts sends a Range request tied
 * to the ETag through If-Range, then checks the status, the Content-Range and the length before it
 * appends the body. Every byte written is added to a counter shared with the other chunk tasks,
 * and the running total goes to the progress reporter. A range or length mismatch ends the task at
 * once; other I/O errors are retried after a growing pause. It returns null once the segment is
 * complete.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;

public final class ChunkDownloadTask implements Callable {
   public final String url;
   public final String etag;
   public final long totalSize;
   public final long[] rangeStarts;
   public final int index;
   public final long[] rangeEnds;
   public final File segmentDirectory;
   /**
    * Shared across chunk tasks; bytes from a discarded segment file are subtracted so the reported
    * total stays in step with what is on disk.
    */
   public final AtomicLong downloadedBytes;
   public final ProgressReporter progressListener;
   public final String sessionId;

   public ChunkDownloadTask(String url, String etag, long totalSize, long[] rangeStarts, int index, long[] rangeEnds, File segmentDirectory, AtomicLong downloadedBytes, ProgressReporter progressListener, String sessionId) {
      this.url = url;
      this.etag = etag;
      this.totalSize = totalSize;
      this.rangeStarts = rangeStarts;
      this.index = index;
      this.rangeEnds = rangeEnds;
      this.segmentDirectory = segmentDirectory;
      this.downloadedBytes = downloadedBytes;
      this.progressListener = progressListener;
      this.sessionId = sessionId;
   }

   @Override
   public final Object call() throws IOException {
      String etag = this.etag;
      long start = this.rangeStarts[this.index];
      long end = this.rangeEnds[this.index];
      File segment = Downloader.segmentFile(this.segmentDirectory, this.index);
      ProgressReporter progress = this.progressListener;
      // Ranges are inclusive: start 1000 and end 1999 give 1000 bytes.
      long segmentSize = end - start + 1L;
      IOException lastError = null;

      for (int attempt = 1; attempt <= 3; ++attempt) {
         if (Thread.currentThread().isInterrupted()) {
            Failures.throwAsIoException("下载已取消");
            return null;
         }

         // The file length is read again on every attempt, so bytes kept from a failed attempt are
         // not fetched twice.
         long existing = segment.isFile() ? segment.length() : 0L;
         AtomicLong downloaded = this.downloadedBytes;
         if (existing > segmentSize) {
            if (!segment.delete()) {
               Failures.throwAsIoException("无法清理无效下载分片");
               return null;
            }

            downloaded.addAndGet(-existing);
            existing = 0L;
         }

         // A segment that is already whole, for example left by an earlier run, needs no request.
         if (existing == segmentSize) {
            return null;
         }

         // Resume right after the bytes already on disk
         long from = start + existing;
         HttpURLConnection connection = Downloader.openConnection(this.url, this.sessionId);
         try {
            try {
               connection.setRequestProperty("Range", "bytes=" + from + "-" + end);
               // With If-Range the server sends 206 only while the ETag still matches; otherwise
               // it answers 200 with the whole file, which is handled just below.
               connection.setRequestProperty("If-Range", "\"" + etag + "\"");
               int responseCode = connection.getResponseCode();
               // A 200 response carries the full file rather than this slice, and the task fails
               // without a retry.
               if (responseCode == 200) {
                  throw new ChunkException("服务器未返回分片内容");
               }

               if (responseCode != 206) {
                  throw new IOException("分片请求失败: HTTP " + responseCode);
               }

               String contentRange = connection.getHeaderField("Content-Range");
               Matcher matcher = Downloader.CONTENT_RANGE_PATTERN.matcher(contentRange == null ? "" : contentRange.trim());
               if (!matcher.matches()
                     || Long.parseLong(matcher.group(1)) != from
                     || Long.parseLong(matcher.group(2)) != end
                     || Long.parseLong(matcher.group(3)) != this.totalSize) {
                  throw new ChunkException("官网分片范围与请求不匹配");
               }

               long expected = end - from + 1L;
               long contentLength = connection.getContentLengthLong();
               // A negative length means the server sent none, and then only the byte count in the
               // loop below is checked.
               if (contentLength >= 0L && contentLength != expected) {
                  throw new ChunkException("官网分片长度与请求不匹配");
               }

               try (InputStream input = connection.getInputStream();
                    FileOutputStream output = new FileOutputStream(segment, existing > 0L)) {
                  byte[] buffer = new byte[65536];
                  long received = 0L;
                  int read;
                  while ((read = input.read(buffer)) != -1) {
                     if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("下载已取消");
                     }

                     received += read;
                     if (received > expected) {
                        throw new ChunkException("官网分片内容超出请求范围");
                     }

                     output.write(buffer, 0, read);
                     progress.report(downloaded.addAndGet(read), this.totalSize, true);
                  }

                  output.flush();
                  // Bytes are forced to disk before the short-read check, so a broken transfer
                  // leaves its partial data for the next attempt to resume from.
                  output.getFD().sync();
                  if (received != expected) {
                     throw new IOException("分片下载中断");
                  }
               }

               return null;
            } catch (ChunkException e) {
               // Range or length mismatches are not retried
               throw e;
            } catch (IOException e) {
               lastError = e;
            }

            // The last attempt rethrows without sleeping.
            if (attempt == 3) {
               throw lastError;
            }

            // A file longer than the segment cannot be resumed, so it is deleted and its bytes
            // taken back off the shared counter.
            long leftover = segment.isFile() ? segment.length() : 0L;
            if (leftover > segmentSize) {
               if (!segment.delete()) {
                  throw new IOException("无法清理无效下载分片");
               }

               downloaded.addAndGet(-leftover);
            }

            try {
               // Backoff grows linearly: 250 ms after the first failure and 500 ms after the
               // second.
               Thread.sleep(attempt * 250L);
            } catch (InterruptedException e) {
               // Restores the interrupt flag so callers further up still see the cancellation.
               Thread.currentThread().interrupt();
               throw new IOException("下载已取消", e);
            }
         } finally {
            // Runs on every attempt, whether it returns, throws or goes on to retry.
            connection.disconnect();
         }
      }

      throw lastError == null ? new IOException("分片下载失败") : lastError;
   }
}

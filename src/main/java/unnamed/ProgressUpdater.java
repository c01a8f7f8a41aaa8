/*
 * Runnable that pushes one download progress snapshot onto OfficialInstallActivity's progress bar
 * and two text views. One shows a percent line whose label depends on multiSegment, the other the
 * intent's "title" extra above downloaded and total sizes in megabytes.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.store.OfficialInstallActivity;

import java.util.Arrays;
import java.util.Locale;

public final class ProgressUpdater implements Runnable {
   public final OfficialInstallActivity activity;
   public final int progress;
   public final boolean multiSegment;
   public final long downloadedBytes;
   public final long totalBytes;

   public ProgressUpdater(OfficialInstallActivity activity, int progress, boolean multiSegment, long downloadedBytes, long totalBytes) {
      super();
      this.activity = activity;
      this.progress = progress;
      this.multiSegment = multiSegment;
      this.downloadedBytes = downloadedBytes;
      this.totalBytes = totalBytes;
   }

   @Override
   public final void run() {
      OfficialInstallActivity installActivity = this.activity;
      ProgressBar bar = installActivity.progressBar;
      // Each view is checked before use; a missing one is reported through
      // Checks.throwUninitialized, and throw null ends the path if that returns.
      if (bar == null) {
         Checks.throwUninitialized("bar");
         throw null;
      }

      bar.setProgress(this.progress);
      TextView status = installActivity.statusText;
      if (status == null) {
         Checks.throwUninitialized("status");
         throw null;
      }

      String label = this.multiSegment ? "多路分片下载中 " : "下载中 ";
      status.setText(label + this.progress + "%");
      TextView detail = installActivity.detailText;

      if (detail == null) {
         Checks.throwUninitialized("detail");
         throw null;
      }

      String title = installActivity.getIntent().getStringExtra("title");
      // Sizes are divided by 1,048,576, so 5,242,880 bytes prints 5.00, and Locale.ROOT keeps a
      // dot as the decimal separator. A missing title prints as "null".
      String text = title + "\n" + String.format(Locale.ROOT, "%.2f / %.2f MB", Arrays.copyOf(new Object[]{this.downloadedBytes / 1.048576E06, this.totalBytes / 1.048576E06}, 2));
      detail.setText(text);
   }
}

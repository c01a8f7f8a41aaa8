/*
 * Turns the outcome of three asynchronous sign-in requests into screen changes on an AuthActivity.
 * The index chosen at construction picks the branch and fixes what the payload holds. Branch 1
 * takes a device-code result and builds the QR sign-in page, tagging a status label and starting
 * polling. Branch 0 takes each later ticket-status result for that page and either marks the code
 * expired, finishes the activity or schedules the next poll. The default branch does the same for
 * the one-tap ticket by posting a PollTask on the main handler, and every branch returns
 * SyncProtection.unitKind.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyvevel.store.auth.AuthActivity;

public final class AuthCallback implements Function1 {
  /**
   * Selects the branch of invoke: 0 for the QR ticket status, 1 for the device-code response, and
   * any other value for the one-tap ticket status.
   */
  public final int index;
  public final AuthActivity activity;
  /**
   * Cast per branch: the polled ticket string (0), the label that shows a device-code error (1),
   * or a RegexMatcher whose value holds the poll provider (any other index).
   */
  public final Object payload;

  public AuthCallback(AuthActivity activity, Object payload, int index) {
    this.index = index;
    this.activity = activity;
    this.payload = payload;
  }

  @Override
  public Object invoke(Object result) {
    final AuthActivity activity = this.activity;
    Object payload = this.payload;
    switch (this.index) {

      case 0: {
        String token = (String) payload;
        Result result1 = (Result) result;
        SyncProtection unit = SyncProtection.unitKind;
        int accentOrange = AuthActivity.accentOrange;
        // A reply only counts while the QR page is still showing and its ticket is still the
        // pending one, so a reply for a ticket already replaced by a refresh changes nothing.
        if ((activity.screenMode == 4) && Checks.areEqual(activity.pendingTicket, token)) {
          Object result2 = result1.value;

          if (!(result2 instanceof Failure)) {
            TicketStatus ticketStatus = (TicketStatus) result2;
            switch(ticketStatus.status) {

              case "expired":
              case "failed":
              case "consumed":
              case "cancelled":
                // Clearing the ticket makes any later reply for it fail the check above, so
                // polling for this code stops.
                activity.pendingTicket = null;
                // The tag matches the label created in branch 1; if that page has been replaced
                // the lookup returns null and only the ticket is cleared.
                TextView textView = (TextView) (activity.getWindow().getDecorView()).findViewWithTag("oww-poll-status");

                if (textView != null) {
                  textView.setText("二维码已失效，请刷新。");
                  textView.setTextColor(accentOrange);
                }

                break;
              case "authenticated":
                 activity.finish();
                 break;
              default:
                 // Any other status keeps polling at the interval the server returned.
                 activity.schedulePoll(ticketStatus.pollInterval);
                 break;
            }
          }
          // This branch runs only for a failure value. A retryable AccountApiException keeps the neutral
          // colour and polls again with an interval of 3. Any other error turns red and stops
          // polling.
          Throwable error = Result.exceptionOrNull(result2);
          if (error != null) {

            AccountApiException stateCode = null;
            if (error instanceof AccountApiException) stateCode = (AccountApiException) error;

            TextView textView = (TextView) (activity.getWindow().getDecorView()).findViewWithTag("oww-poll-status");

            if (textView != null) {
              textView.setText(AuthActivity.errorMessageOf(error));
              textView.setTextColor( (stateCode != null && stateCode.retryable) ? accentOrange : AuthActivity.accentRed);
            }
            if (stateCode != null && stateCode.retryable) {
              activity.schedulePoll(3);
            }
          }
        }
        return unit;
      }
      case 1: {
        TextView textView = (TextView) payload;
        Result result3 = (Result) result;
        if (activity.screenMode == 4) {
          Object verificationCode = result3.value;
          if (!(verificationCode instanceof Failure)) {
            OwwDeviceCode verificationCode_ = (OwwDeviceCode) verificationCode;

            activity.screenMode = 4;

            activity.pendingTicket = verificationCode_.ticket;

            // Stored on the activity and also kept locally for the first poll at the end of this
            // branch.
            int timerIntervalSeconds = activity.pollIntervalSeconds = verificationCode_.pollIntervalSeconds;

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(1);
            linearLayout.setGravity(1);

            TextView textView1 = new TextView(activity);
            textView1.setText("手机扫描登录");
            textView1.setTextSize(17.0f);
            textView1.setTextColor(AuthActivity.textColorPrimary);
            textView1.setGravity(17);
            textView1.setIncludeFontPadding(false);
            textView1.setTypeface(textView1.getTypeface(), 1);

            linearLayout.addView(textView1, AuthActivity.createLayoutParams(activity, -2, 21, 0, 0, 12));

            ImageView imageView = new ImageView(activity);

            // The code is drawn at the pixel size of 82 dp, so the bitmap follows the device
            // density.
            int qrSize = activity.toPx(82);

            QRCodeWriter writer = new QRCodeWriter();

            Pair[] hints = new Pair[2];

            Integer margin = 1;
            // A one-module quiet zone keeps the code large within the small square.
            hints[0] = new Pair(EncodeHintType.MARGIN, margin);

            hints[1] = new Pair(EncodeHintType.CHARACTER_SET, "UTF-8");

            BitMatrix bitMatrix;
            try {
              // Encodes verificationUriComplete; a WriterException is rethrown unchecked through
              // sneakyThrow, so it leaves invoke without building the page.
              bitMatrix = writer.encode(verificationCode_.verificationUriComplete, BarcodeFormat.QR_CODE, qrSize, qrSize, HeaderMapBuilder.toMap(hints));
            } catch (WriterException e) {
              throw sneakyThrow(e);
            }
            Bitmap bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
            // Copies each module bit into one pixel, black when set and white when clear; the
            // loops only cover qrSize by qrSize, the size requested from the writer.
            for (int row = 0; row < qrSize; row++) {
              for (int column = 0; column < qrSize; column++) {
                int value = bitMatrix.get(column, row) ? Color.BLACK : Color.WHITE;
                bitmap.setPixel(column, row, value);
              }
            }
            imageView.setImageBitmap(bitmap);
            imageView.setContentDescription("手机扫码登录二维码");
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(activity.toPx(4), activity.toPx(4), activity.toPx(4), activity.toPx(4));
            imageView.setBackground(activity.createRoundedBackground(8.0f, Color.WHITE));
            // The 88 dp box minus 4 dp of padding per side leaves 80 dp, so FIT_CENTER scales the
            // 82 dp bitmap down slightly to fit.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(activity.toPx(88), activity.toPx(88));
            imageParams.gravity = 1;
            linearLayout.addView(imageView, imageParams);
            linearLayout.addView(activity.createLabelView("校验码 ".concat(verificationCode_.userCode), 13.0f, AuthActivity.textColorPrimary));

            View pollStatusView = activity.createLabelView("等待手机确认授权…", 11.5f, AuthActivity.accentBlue);
            // Branch 0 finds this label by the same tag to show the polling outcome.
            pollStatusView.setTag("oww-poll-status");

            linearLayout.addView(pollStatusView);

            LinearLayout linearLayout2 = new LinearLayout(activity);
            linearLayout2.setOrientation(0);
            linearLayout2.setGravity(17);

            // Click actions 9 and 10 are handled by AuthClickAction; here they are only bound to
            // the two buttons.
            View refreshButton = activity.createActionButton("刷新", false, new AuthClickAction(activity, 9));
            refreshButton.setContentDescription("刷新二维码");
            // Zero width with weight 1 splits the row evenly between the two buttons, with a 2 dp
            // margin on each inner side.
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(0, activity.toPx(30), 1.0f);
            layoutParams.setMarginEnd(activity.toPx(2));
            refreshButton.setLayoutParams(layoutParams);

            View backButton = activity.createActionButton("返回", false, new AuthClickAction(activity, 10));
            backButton.setContentDescription("返回账号页");
            ViewGroup.MarginLayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, activity.toPx(30), 1.0f);
            layoutParams2.setMarginStart(activity.toPx(2));
            backButton.setLayoutParams(layoutParams2);

            linearLayout2.addView(refreshButton);
            linearLayout2.addView(backButton);
            linearLayout2.setLayoutParams(AuthActivity.createLayoutParams(activity, activity.toPx(116), 32, 2, 0, 8));
            linearLayout.addView(linearLayout2);

            activity.showPage(linearLayout, true);

            // Polling starts only if the activity is resumed; otherwise no poll is scheduled here.
            if (activity.resumed) {
              activity.schedulePoll(timerIntervalSeconds);
            }
          }

          Throwable errorscreen_ = Result.exceptionOrNull(verificationCode);

          if (errorscreen_ != null) {
            // A failed device-code request shows its message in red on the payload label, and no
            // page is built.
            textView.setText(AuthActivity.errorMessageOf(errorscreen_));
            textView.setTextColor(AuthActivity.accentRed);
          }
        }
        return SyncProtection.unitKind;
      }

      default: {
        RegexMatcher regexMatcher = (RegexMatcher) payload;
        Result result5 = (Result) result;
        Object poll = result5.value;
        if (!(poll instanceof Failure)) {
          TicketStatus ticketStatus = (TicketStatus) poll;
          switch (ticketStatus.status) {
            case "expired":
            case "failed":
            case "consumed":
            case "cancelled":
              activity.ticketToken = null;
              activity.showLoginPage("一键登录请求已失效，请选择其他登录方式。");
              break;
            case "authenticated":
              activity.ticketToken = null;
              activity.finish();
              break;
            default: {
              Handler handler = activity.mainHandler;
              Object pollValue = regexMatcher.value;
              // The poll provider must be set before a ticket is polled; throwUninitialized
              // reports it by name, and the following throw null keeps this path from continuing.
              if (pollValue == null) {
                Checks.throwUninitialized("poll");
                throw null;
              }
              ValueProvider valueProvider = (ValueProvider) pollValue;
              PollTask polling = new PollTask(0, valueProvider);
              Object statusToken = AuthActivity.statusToken;
              long uptimeMillis = SystemClock.uptimeMillis();
              int interval = ticketStatus.pollInterval;
              // Posting under statusToken groups the task with that token; the delay is at least
              // one second, so an interval of 0 waits 1000 ms and an interval of 5 waits 5000 ms.
              handler.postAtTime(polling, statusToken,
                  (interval >= 1 ? interval : 1) * 1000L + uptimeMillis);
              break;
            }
          }
        }

        // Any failure of the status request abandons one-tap sign-in and shows the login page with
        // a message to choose another method.
        if (Result.exceptionOrNull(poll) != null) {
          activity.ticketToken = null;
          activity.showLoginPage("一键登录暂时不可用，请选择其他登录方式。");
        }

        return SyncProtection.unitKind;
      }
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked, so the original exception is thrown unchanged; the RuntimeException
    // return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
 }

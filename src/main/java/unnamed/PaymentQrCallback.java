/*
 * Handles the reply to a payment order request for a membership screen. On success it reads the
 * payment target and order number and draws the target as a QR code. It then replaces the
 * activity's content with a payment page that holds the QR image, the order number, a status line
 * and two action buttons. Finally it resets the activity's payment timing fields and re-posts
 * paymentTimeoutTask on mainHandler. Errors and incomplete replies only update the existing status
 * line.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyvevel.store.SyncMembershipActivity;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public final class PaymentQrCallback implements JsonCallback {
    public final SyncMembershipActivity activity;
    public final String payType;

    public PaymentQrCallback(SyncMembershipActivity activity, String payType) {
        this.activity = activity;
        this.payType = payType;
    }

    @Override
    public final void onResponse(JSONObject data, ApiError error) {
        // A reply can arrive after the user has left the screen. No views are built on a finishing
        // or destroyed activity, and orderCreating is left unchanged in that case.
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        this.activity.orderCreating = false;
        if (error != null) {
            TextView statusView = this.activity.statusView;
            if (statusView != null) {
                // statusView may be null, and then the error is not shown anywhere.
                statusView.setText(error.message);
                return;
            }
            return;
        }
        // org.json's optString gives "" for a missing key, so null here only comes from a null
        // data object. Both cases end up as "" before the blank check.
        String target = data != null ? data.optString("target") : null;
        String emptyText = "";
        if (target == null) {
            target = "";
        }
        String orderNo = data != null ? data.optString("order_no") : null;
        this.activity.pendingOrderId = orderNo != null ? orderNo : emptyText;
        // Both the QR target and the order number are required. If either is blank, the stored
        // order id is reset to "" and only the status line changes.
        if (StringChecks.isBlank(target) || StringChecks.isBlank(this.activity.pendingOrderId)) {
            this.activity.pendingOrderId = "";
            TextView statusView2 = this.activity.statusView;
            if (statusView2 != null) {
                statusView2.setText("支付平台未返回完整订单，请稍后重试");
                return;
            }
            return;
        }
        String orderId = this.activity.pendingOrderId;
        // The pending task is stopped while the page is rebuilt. It is posted again at the end,
        // after the timing values are reset.
        this.activity.awaitingPayment = false;
        Handler handler = this.activity.mainHandler;
        Runnable runnable = this.activity.paymentTimeoutTask;
        handler.removeCallbacks(runnable);
        LinearLayout card = new LinearLayout(this.activity);
        card.setOrientation(1);
        card.setGravity(1);
        // Any payType other than "alipay" gets the WeChat title.
        card.addView(this.activity.buildTitleView(this.payType.equals("alipay") ? "支付宝收款码" : "微信收款码"));
        TextView textView = new TextView(this.activity);
        textView.setText("请使用对应支付应用扫码完成付款");
        textView.setTextSize(10.5f);
        textView.setTextColor(SyncMembershipActivity.statusTextColor);
        textView.setGravity(17);
        card.addView(textView, this.activity.makeCardParams(-2, 8, 8));
        int qrSize = this.activity.dpToPx(164);
        ImageView qrImageView = new ImageView(this.activity);
        Bitmap bitmap = null;
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
            // The quiet-zone margin is set to 1 module instead of the encoder's default.
            Map singletonMap = Collections.singletonMap(EncodeHintType.MARGIN, 1);
            BitMatrix encode = qrCodeWriter.encode(target, barcodeFormat, qrSize, qrSize, singletonMap);
            bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < qrSize; y++) {
                for (int x = 0; x < qrSize; x++) {
                    // Pixels are written one at a time from the matrix. Set cells become opaque
                    // black (-16777216, 0xFF000000) and clear cells opaque white (-1).
                    bitmap.setPixel(x, y, encode.get(x, y) ? -16777216 : -1);
                }
            }
        } catch (WriterException e) {
            // Encoding failed; a blank white bitmap is used below.
        }
        // bitmap is still null only when encode threw before the bitmap was created. A white
        // square of the same size keeps the layout unchanged.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(-1);
        }
        qrImageView.setImageBitmap(bitmap);
        qrImageView.setBackgroundColor(-1);
        qrImageView.setPadding(this.activity.dpToPx(8), this.activity.dpToPx(8), this.activity.dpToPx(8), this.activity.dpToPx(8));
        qrImageView.setContentDescription("支付二维码");
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(qrSize, qrSize);
        qrParams.gravity = 1;
        qrParams.bottomMargin = this.activity.dpToPx(8);
        card.addView(qrImageView, qrParams);
        card.addView(this.activity.buildFeatureCard("订单号", orderId), this.activity.makeCardParams(-2, 0, 6));
        TextView textView2 = new TextView(this.activity);
        textView2.setText("正在等待支付并自动刷新状态…");
        textView2.setTextSize(10.5f);
        textView2.setTextColor(SyncMembershipActivity.statusTextColor);
        textView2.setGravity(17);
        textView2.setMaxLines(Integer.MAX_VALUE);
        // The new line replaces the activity's statusView, so later status updates go to this page
        // rather than the old one.
        this.activity.statusView = textView2;
        card.addView(textView2, this.activity.makeCardParams(-2, 8, 10));
        card.addView(UiStyles.createActionButton(this.activity, "立即刷新支付状态", true, new SyncAction(1, this.activity)), this.activity.makeCardParams(-2, 0, 4));
        card.addView(UiStyles.createActionButton(this.activity, "返回会员权益", false, new SyncAction(2, this.activity)), this.activity.makeCardParams(-2, 0, 24));
        ScrollView scrollPage = new ScrollView(this.activity);
        scrollPage.setPadding(this.activity.dpToPx(32), this.activity.dpToPx(36), this.activity.dpToPx(32), this.activity.dpToPx(48));
        scrollPage.addView(card);
        FrameLayout frameLayout = new FrameLayout(this.activity);
        frameLayout.setBackgroundColor(SyncMembershipActivity.pageBackground);
        frameLayout.addView(scrollPage, new FrameLayout.LayoutParams(-1, -1));
        TextClock textClock = new TextClock(this.activity);
        textClock.setFormat12Hour("HH:mm");
        textClock.setFormat24Hour("HH:mm");
        textClock.setGravity(17);
        textClock.setTextSize(12.0f);
        textClock.setTextColor(-1);
        frameLayout.addView(textClock, new FrameLayout.LayoutParams(-1, this.activity.dpToPx(25), 48));
        this.activity.setContentView(frameLayout);
        // The wait state is reset for the new order: requestToken is incremented, awaitingPayment
        // is turned on and orderPending is cleared.
        this.activity.requestToken++;
        this.activity.awaitingPayment = true;
        this.activity.orderPending = false;
        this.activity.payStartTime = SystemClock.elapsedRealtime();
        // lastRefreshTime is set ahead of the start by retryDelayMs. For example, a start of 10000
        // ms with a 3000 ms delay gives 13000.
        this.activity.lastRefreshTime = this.activity.payStartTime + this.activity.retryDelayMs;
        // Removing before posting leaves a single queued instance of the task on this handler.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }
}

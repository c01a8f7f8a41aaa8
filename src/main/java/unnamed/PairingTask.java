/*
 * Carries out a follow-up step of device pairing for MainActivity. The step is chosen by kind, and
 * the payload is either a JSONObject reply or a Failure. Kind 0 handles a status poll: it starts
 * an install for an active job and schedules the next poll. Kind 1 builds the connect page from
 * the reply: it saves the pairing token, draws the returned url as a QR code and adds status text
 * and buttons, or it shows the error. Any other kind handles an install request's reply by saving
 * the token and starting the job. Every throwable inside run is rethrown unchecked.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyvevel.store.MainActivity;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PairingTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final MainActivity activity;

    public PairingTask(MainActivity activity, Object payload, int i) {
        this.kind = i;
        this.activity = activity;
        this.payload = payload;
    }

    /**
     * The two-argument form fixes kind to 1, the connect-page reply.
     */
    public PairingTask(Object obj, MainActivity mainActivity) {
        this.kind = 1;
        this.activity = mainActivity;
        this.payload = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String OK;
        try {
            switch (kind) {
                case 0:
                    MainActivity res = activity;
                    // The flag is cleared before the resumed check, so it is reset even when this
                    // run returns without rescheduling.
                    res.refreshScheduled = false;
                    if (res.resumed && !res.isFinishing() && !res.isDestroyed()) {
                        Object value = payload;
                        if (!(value instanceof Failure)) {
                            JSONObject res2 = (JSONObject) value;
                            JSONArray installJobs = res2.optJSONArray("jobs");
                            if (installJobs != null) {
                                // Scans the jobs from the end of the array backwards and starts an
                                // install for only the first job found in an active status. For
                                // example, with statuses done, queued, downloading, index 2
                                // (downloading) is chosen.
                                for (int i = installJobs.length() - 1; -1 < i; i--) {
                                    JSONObject jobInfo = installJobs.getJSONObject(i);
                                    if (ListUtils.listOf(new String[]{"queued", "downloading", "verified", "installing"}).contains(jobInfo.optString("status"))) {
                                        LifecycleCallbacks.startInstall(res, res.pairingToken, jobInfo.getLong("id"));
                                        break;
                                    }
                                }
                            }
                        }
                        // Polls again after 2500 ms whether or not the payload was a Failure, as
                        // long as the activity is still resumed.
                        res.scheduleRefresh(2500L);
                    }
                    return;
                case 1:
                    MainActivity mainActivity = activity;
                    // A reply that arrives after the connect screen was left is dropped.
                    if (!EqualityUtils.areEqual(mainActivity.screen, "connect")) return;
                    Object payload2 = payload;
                    if (!(payload2 instanceof Failure)) {
                        JSONObject res3 = (JSONObject) payload2;
                        // getString throws JSONException when token or url is missing, and the
                        // outer catch rethrows it.
                        String token = res3.getString("token");
                        token.getClass();
                        mainActivity.pairingToken = token;
                        mainActivity.showPage("\u624b\u673a\u626b\u7801\u8fde\u63a5");
                        // The QR side is 112 dp converted to pixels. The same size goes to the
                        // encoder, the bitmap and the layout params, so modules map one-to-one
                        // onto pixels.
                        int v = mainActivity.dp(112);
                        QRCodeWriter qRCodeWriter = new QRCodeWriter();
                        String text = res3.getString("url");
                        BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
                        // Asks the encoder for a quiet-zone margin of 4 modules around the code.
                        Map<EncodeHintType,Object> singletonMap = Collections.singletonMap(EncodeHintType.MARGIN, 4);
                        singletonMap.getClass();
                        BitMatrix bitMatrix = qRCodeWriter.encode(text, barcodeFormat, v, v, singletonMap);
                        Bitmap createBitmap = Bitmap.createBitmap(v, v, Bitmap.Config.RGB_565);
                        createBitmap.getClass();
                        for (int y = 0; y < v; y++) {
                            for (int x = 0; x < v; x++) {
                                // Each pixel is opaque black (-16777216, which is 0xFF000000)
                                // where the matrix bit is set, and opaque white (-1) otherwise.
                                createBitmap.setPixel(x, y, bitMatrix.get(x, y) ? -16777216 : -1);
                            }
                        }
                        ViewGroup viewGroup2 = mainActivity.root;
                        if (viewGroup2 == null) {
                            // root must already be set when this page is built. Otherwise
                            // throwUninitialized is called, and the following throw ensures the
                            // method cannot go on.
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        ImageView imageView1 = new ImageView(mainActivity);
                        imageView1.setImageBitmap(createBitmap);
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(v, v);
                        // Gravity 1 is CENTER_HORIZONTAL, which centres the QR image.
                        layoutParams3.gravity = 1;
                        viewGroup2.addView(imageView1, layoutParams3);
                        ViewGroup viewGroup3 = mainActivity.root;
                        if (viewGroup3 == null) {
                            NullChecks.throwUninitialized("root");
                            throw null;
                        }
                        TextView textView4 = UiStyles.createSecondaryButton(mainActivity, "\u5df2\u5c31\u7eea \u00b7 \u7b49\u5f85\u624b\u673a\u8fde\u63a5");
                        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams4.topMargin = mainActivity.dp(12);
                        viewGroup3.addView(textView4, layoutParams4);
                        mainActivity.addText("手机登录相同统一账号后选择应用。\n连接有效期6小时，保持此页打开。", 12.0f);
                        mainActivity.addButton("返回主页", new MainActivityAction(7, mainActivity));
                        // Starts the same 2500 ms status polling that kind 0 keeps going.
                        mainActivity.scheduleRefresh(2500L);
                    }
                    // exceptionOrNull returns an error only for a Failure, so this branch and the
                    // success branch above never both run.
                    Throwable exceptionOrNull = Result.exceptionOrNull(payload2);
                    if (exceptionOrNull != null) {
                        String message = exceptionOrNull.getMessage();
                        // When the error carries no message, a fixed fallback text is shown
                        // instead.
                        if (message == null) {
                            OK = "连接失败";
                        } else {
                            OK = message;
                        }
                        mainActivity.addText(OK, 11.5f);
                        mainActivity.addButton("返回", new MainActivityAction(8, mainActivity));
                    }
                    return;
                default:
                    MainActivity mainActivity2 = activity;
                    // Cleared first, so another install request can be sent even when this reply
                    // is a failure.
                    mainActivity2.installRequestInFlight = false;
                    Object obj = payload;
                    if (!(obj instanceof Failure)) {
                        JSONObject res4 = (JSONObject) obj;
                        String token2 = res4.getString("token");
                        token2.getClass();
                        mainActivity2.pairingToken = token2;
                        // The job id is read from the reply's job object. A missing job or id
                        // throws JSONException.
                        LifecycleCallbacks.startInstall(mainActivity2, mainActivity2.pairingToken, res4.getJSONObject("job").getLong("id"));
                    }
                    Object obj3 = payload;
                    Throwable exceptionOrNull2 = Result.exceptionOrNull(obj3);
                    if (exceptionOrNull2 != null) {
                        String message2 = exceptionOrNull2.getMessage();
                        if (message2 == null) {
                            OK = "无法下载";
                        } else {
                            OK = message2;
                        }
                        mainActivity2.addText(OK, 11.5f);
                    }
                    return;
            }
        } catch (Throwable t) {
            // Rethrows any Throwable, checked ones such as JSONException included, without
            // wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * The erased generic cast lets a checked exception leave run without being declared. The
     * method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}

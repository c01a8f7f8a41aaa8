package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command runs this: Robolectric, the app's host, starts StoreApplication and
 * the manifest's launcher activity against the stand-in servers, then prints the first screen's
 * visible texts in order and saves it as target/first-screen.png. With -Dtap=继续,我知道了 it taps
 * those texts in turn first, as a person would, and shows the screen they lead to, in the
 * activity that a tap starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        for (String text : System.getProperty("tap", "").split(",")) {
            if (text.isEmpty()) continue;
            MainActivityTest.click(topWindow(activity), text);
            // The host starts the activity that a tap asks for, and its window comes to the front.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Background work such as the policy check posts its answer to the main looper.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idle();
            }
        }
        View page = activity.getWindow().getDecorView();
        View top = topWindow(activity) != page ? topWindow(activity) : null;
        List<String> texts = new ArrayList<>();
        collectTexts(top != null ? top : page, texts);
        System.out.println("First screen:");
        for (String text : texts) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        page.draw(canvas);
        if (top != null) {
            canvas.drawARGB(178, 0, 0, 0);
            canvas.translate((page.getWidth() - top.getWidth()) / 2f, (page.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/first-screen.png");
    }

    static View topWindow(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}

package com.welralio.mictrigger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hosts.WavMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the phone under Robolectric. The application and MainActivity come up as on a
 * phone, the main looper runs, then the steps given in -Dsteps run (comma-separated:
 * tap:ID, long:ID, type:ID=TEXT, wait:MS, shot:NAME, back), each followed by a screenshot
 * (target/NAME.png for shot, target/screen.png at the end) and the texts on screen printed.
 * -Dwav=FILE is the microphone (44.1 kHz mono 16-bit). Not a test: run it with
 * mvn -q test -Dtest=PhoneStart [-Dwav=...] [-Dsteps=...].
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WavMicrophone.class, qualifiers = "w411dp-h731dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    MainActivity activity;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String wav = System.getProperty("wav");
        if (wav != null) WavMicrophone.use(new File(wav));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            if (step.isEmpty()) continue;
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            System.out.println("> " + step);
            if (verb.equals("tap")) find(arg).performClick();
            else if (verb.equals("long")) find(arg).performLongClick();
            else if (verb.equals("type")) ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
            else if (verb.equals("wait")) idle(Long.parseLong(arg));
            else if (verb.equals("back")) activity.onBackPressed();
            else if (verb.equals("shot")) screenshot(arg);
            idle(300);
        }
        screenshot("screen");
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The top window: the latest dialog while it shows, else the activity. */
    View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** A view by its id name (app first, then android:) or by the text it shows. */
    View find(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(name, "id", "android");
        View view = id != 0 ? top().findViewById(id) : null;
        if (view == null) view = byText(top(), name);
        if (view == null) throw new IllegalArgumentException("no view " + name);
        return view;
    }

    static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found.isClickable() || !(found.getParent() instanceof View) ? found : clickableParent(found);
            }
        }
        return null;
    }

    static View clickableParent(View view) {
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v.isClickable() ? v : view;
    }

    void screenshot(String name) throws Exception {
        View root = top().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + ", texts on screen:");
        printTexts(top());
    }

    static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

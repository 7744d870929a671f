package com.welralio.mictrigger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import hosts.WavMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the phone under Robolectric. The application and MainActivity come up as on a
 * phone, the main looper runs, then the steps given in -Dsteps run (comma-separated:
 * tap:ID, long:ID, type:ID=TEXT, wait:MS, shot:NAME, back, wav:FILE, scan:TEXT), each followed by a screenshot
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
            if (verb.equals("tap")) click(find(arg));
            else if (verb.equals("long")) find(arg).performLongClick();
            else if (verb.equals("type")) ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
            else if (verb.equals("wait")) idle(Long.parseLong(arg));
            else if (verb.equals("back")) activity.onBackPressed();
            else if (verb.equals("wav")) WavMicrophone.use(new File(arg));
            else if (verb.equals("scan")) scan(arg);
            else if (verb.equals("shot")) screenshot(arg);
            idle(300);
        }
        screenshot("screen");
    }

    /** The camera: the scanner screen started last for a result sees the text and returns it. */
    void scan(String text) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(started.intent).putExtra("SCAN_RESULT", text)).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    // The clock runs with real time, so that the hosts' answers arrive in between.
    void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            Thread.sleep(Math.min(50, ms - t));
        }
    }

    /** The top window: the latest dialog that shows, else the activity. */
    View top() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing()) return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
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
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v.isClickable() ? v : view;
    }

    /** A row of a list is clicked through its list, as a touch does. */
    static void click(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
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

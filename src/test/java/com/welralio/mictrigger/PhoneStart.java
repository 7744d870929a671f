package com.welralio.mictrigger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import hosts.WavMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The start: plays the phone under Robolectric. The application and MainActivity come up as on a
 * phone, the main looper runs, then the steps given in -Dsteps run (comma-separated, \, for a comma
 * in a name: tap:ID, long:ID, press:ID, type:ID=TEXT, seek:ID=PROGRESS, wait:MS, shot:NAME, back,
 * wav:FILE, scan:TEXT, shortcut:NAME=URI, permission:grant|deny), each followed by the activities
 * it started and the clipboard's new text; shot and the end save a screenshot (target/NAME.png,
 * target/screen.png) and print the texts on screen. -Dwav=FILE is the microphone (44.1 kHz mono
 * 16-bit), -Dgrant=false starts without the microphone permission. Not a test: run it with
 * mvn -q test -Dtest=PhoneStart [-Dwav=...] [-Dgrant=false] [-Dsteps=...].
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WavMicrophone.class, qualifiers = "w411dp-h731dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    MainActivity activity;
    ActivityController<MainActivity> controller;
    Application app;
    ShadowActivity.IntentForResult forResult;
    String clip;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (!"false".equals(System.getProperty("grant"))) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The phone's other apps: two launcher apps, a shortcut maker and a voice assistant.
        install("org.example.notes/.Main", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("org.example.camera/.Main", "Camera", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("org.example.notes/.NoteShortcut", "Note", Intent.ACTION_CREATE_SHORTCUT, Intent.CATEGORY_DEFAULT);
        install("org.example.assistant/.Listen", "Listen", Intent.ACTION_VOICE_COMMAND, Intent.CATEGORY_DEFAULT);
        String wav = System.getProperty("wav");
        if (wav != null) WavMicrophone.use(new File(wav));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(500);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split("(?<!\\\\),")) {
            step = step.replace("\\,", ",");
            if (step.isEmpty()) continue;
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            String value = arg.substring(arg.indexOf('=') + 1);
            System.out.println("> " + step);
            if (verb.equals("tap")) click(find(arg));
            else if (verb.equals("long")) find(arg).performLongClick();
            else if (verb.equals("press")) press(find(arg));
            else if (verb.equals("type")) ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(value);
            else if (verb.equals("seek")) seek((SeekBar) find(arg.substring(0, arg.indexOf('='))), Integer.parseInt(value));
            else if (verb.equals("wait")) idle(Long.parseLong(arg));
            else if (verb.equals("back")) back();
            else if (verb.equals("wav")) WavMicrophone.use(new File(arg));
            else if (verb.equals("scan")) scan(arg);
            else if (verb.equals("shortcut")) shortcut(arg.isEmpty() ? null : arg.substring(0, arg.indexOf('=')), value);
            else if (verb.equals("permission")) permission(arg.equals("grant"));
            else if (verb.equals("shot")) screenshot(arg);
            idle(300);
            report();
        }
        screenshot("screen");
    }

    /** An exported activity of another app that answers action in category. */
    void install(String component, String label, String action, String category) {
        ComponentName name = ComponentName.unflattenFromString(component);
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        info.exported = true;
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** What the step made the phone do: the activities it started (a permission request among them), the clipboard's text. */
    void report() {
        for (ShadowActivity.IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent i = s.intent;
            if (s.requestCode >= 0) forResult = s;
            System.out.println("  started" + (s.requestCode >= 0 ? " for result: " : ": ") + i.getAction() + " " + i.getData()
                    + " " + (i.getComponent() == null ? null : i.getComponent().flattenToShortString())
                    + " extras " + (i.getExtras() == null ? "[]" : new ArrayList<>(i.getExtras().keySet())));
        }
        ClipData data = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        String text = data == null ? null : data.getItemAt(0).coerceToText(app).toString();
        if (!Objects.equals(text, clip)) System.out.println("  clipboard: " + (clip = text));
    }

    /** The system's permission dialog started last answers through the activity's result; the activity is paused meanwhile. */
    void permission(boolean grant) {
        String[] names = forResult.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        // A first refusal may be asked about again; a second one is final.
        for (String name : names) {
            if (!grant) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, !activity.shouldShowRequestPermissionRationale(name));
        }
        controller.pause();
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        controller.resume();
    }

    /** The camera: the scanner screen started last for a result sees the text and returns it. */
    void scan(String text) {
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(forResult.intent).putExtra("SCAN_RESULT", text)).setup().get();
        shadowOf(activity).receiveResult(forResult.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** The shortcut maker started last for a result returns a shortcut named name to uri, or is cancelled (no name). */
    void shortcut(String name, String uri) throws Exception {
        Intent made = name == null ? null : new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.parseUri(uri, Intent.URI_INTENT_SCHEME));
        shadowOf(activity).receiveResult(forResult.intent, made == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, made);
    }

    /** A finger down and up in the middle of the view. */
    static void press(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The seek bar's thumb dragged to progress: its listener sees the touch, the user's change and the release. */
    static void seek(SeekBar bar, int progress) {
        ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(bar, "setProgressInternal", ClassParameter.from(int.class, progress),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
    }

    /** Back goes to the top dialog when one shows, else to the activity. */
    void back() {
        Dialog dialog = topDialog();
        if (dialog != null) dialog.onBackPressed();
        else activity.onBackPressed();
    }

    // The clock runs with real time, so that the hosts' answers arrive in between.
    void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            Thread.sleep(Math.min(50, ms - t));
        }
    }

    /** The latest dialog that shows, or null. */
    static Dialog topDialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing()) return dialog;
        }
        return null;
    }

    /** The top window: the latest dialog that shows, else the activity. */
    View top() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * A view by its id name (app first, then android:; or android:id/NAME), by the text it shows or
     * by its class's name; NAME#N is the N-th of several. A row of a list is scrolled to.
     */
    View find(String name) {
        int hash = name.matches(".+#\\d+") ? name.lastIndexOf('#') : name.length();
        String key = name.substring(0, hash);
        int n = hash < name.length() ? Integer.parseInt(name.substring(hash + 1)) : 1;
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(key, "id", "android");
        for (int kind = 0; kind < 3; kind++) {
            List<View> found = new ArrayList<>();
            collect(top(), kind, key, id, found);
            if (found.size() >= n) {
                View view = found.get(n - 1);
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /** The shown views that match by id (kind 0), text (1, its clickable parent) or class name (2), in screen order. */
    static void collect(View view, int kind, String key, int id, List<View> found) {
        if (!view.isShown()) return;
        if (kind == 0 ? id != 0 && view.getId() == id
                : kind == 1 ? view instanceof TextView && key.contentEquals(((TextView) view).getText())
                : view.getClass().getSimpleName().equals(key)) {
            found.add(kind == 1 && !view.isClickable() ? clickableParent(view) : view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), kind, key, id, found);
        }
    }

    static View byText(View view, String text) {
        List<View> found = new ArrayList<>();
        collect(view, 1, text, 0, found);
        return found.isEmpty() ? null : found.get(0);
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

/*
 * Base activity that loads settings from the smvact preferences on create, seeding defaults when
 * keys are missing. It keeps those settings current through its own preference-change listener and
 * saves appearance settings on pause. onPostCreate blacks out the system bars, hides the action
 * bar and lets content draw behind system windows, and onResume hides the bars with
 * swipe-to-reveal behavior. onCreate also installs a CrashReporter as the default uncaught
 * exception handler. The two snackbar helpers each replace any snackbar already showing.
 */
package com.welralio.mictrigger;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public abstract class ThemedMainActivity extends AppCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int REQUEST_NONE = 0;
    public View contentView;
    public SharedPreferences prefs;
    public CrashReporter crashHandler;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity; it is
     * used to post hideBarTask.
     */
    public final Handler handler = new Handler();
    /**
     * The value 2.0 applies only until onCreate reads the display's real density.
     */
    public float density = 2.0f;
    /**
     * Posted by updateSystemBars to apply the bars again one second later.
     */
    public SystemBarsRunnable hideBarTask = new SystemBarsRunnable(2, this);
    public Snackbar snackbar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentView = findViewById(R.id.contentview);
        prefs = getSharedPreferences("smvact", 0);
        // A store without param_preferlong gets an empty language plus the current appearance and
        // audio settings written out.
        if (!prefs.contains("param_preferlong")) {
            prefs.edit()
                .putString("language", "")
                .apply();
            AppSettings.AppearanceSettings.saveAppearance(prefs);
            AppSettings.SettingsHolder.saveAudioParams(prefs);
        }
        // A unique id is created only when none is stored, so it stays the same across launches.
        if (!prefs.contains("uniqid")) {
            AppSettings.initUniqueId(prefs);
        }
        // This key is checked on its own, so a store that has param_preferlong but lacks it still
        // receives the countDigits value, saved as a string.
        if (!prefs.contains("appear_countdigits")) {
            prefs.edit()
                .putString("appear_countdigits", String.valueOf(AppSettings.AppearanceSettings.countDigits))
                .apply();
        }
        // Loading runs after all seeding, so the values just written are read back.
        AppSettings.loadSettings(prefs, null);
        if (getResources().getDisplayMetrics() != null) {
            density = getResources().getDisplayMetrics().density;
        }
        // Registered after the initial load; later edits reach onSharedPreferenceChanged, which
        // reloads using the changed key.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // An existing CrashReporter is reused, but it is installed as the default handler on every
        // onCreate.
        if (crashHandler == null) {
            crashHandler = new CrashReporter(this);
        }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        final SharedPreferences aprefs = prefs;
        // Skips saving when prefs was never assigned.
        if (aprefs != null) {
            AppSettings.AppearanceSettings.saveAppearance(aprefs);
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        // The divider color call exists only from API 28, hence this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AudioWindowUtils.hideNavigationBarDivider(getWindow());
        }
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
        // This ensures the action bar has been created before mActionBar is read.
        delegate.initWindowDecorActionBar();
        WindowDecorActionBar actionBar = delegate.mActionBar;
        // The bar is marked as hidden by the app and updated to invisible; the flag check keeps
        // this from being repeated.
        if (actionBar != null && !actionBar.mHiddenByApp) {
            actionBar.mHiddenByApp = true;
            actionBar.updateVisibility(false);
        }
        // Passing false lets the content view draw under the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bars are hidden again each time the activity returns to the foreground.
        updateSystemBars();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        AppSettings.loadSettings(preferences, key);
    }

    public final void showSnackbar(int resId, int colorId) {
        // The previous snackbar is dismissed before a new one is made, so at most one is showing.
        if (snackbar != null) {
            snackbar.dispatchDismiss(3);
        }
        snackbar = Snackbar.make(
            contentView, resId, BaseTransientBottomBar.LENGTH_LONG);
        // A colorId of 0 keeps the default message color; any other value is treated as a color
        // resource.
        if (colorId != 0) {
            int c = getColor(colorId);
            ((SnackbarContentLayout) snackbar.view.getChildAt(0))
                .getMessageView().setTextColor(c);
        }
        snackbar.show();
    }

    public final void updateSystemBars() {
        Window window = getWindow();
        View view = contentView;
        WindowInsetsControllerCompat.Impl ic;
        // API 30 and above uses the platform insets controller, with mWindow set by hand on the
        // Impl30 instance; older versions go through the window and the content view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat.Impl30 ic30 = new WindowInsetsControllerCompat.Impl30(window.getInsetsController());
            ic = ic30;
            ic30.mWindow = window;
        } else {
            ic = new WindowInsetsControllerCompat.Impl20(window, view);
        }
        int cur = ic.getSystemBarsBehavior();
        // The behavior is set only when the current reading is not 2; otherwise just the hide
        // below runs.
        if (cur != 2) {
            ic.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // on API 30+ the bars are applied again after a delay
            if (cur < 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Any pending copy is removed first, so at most one hideBarTask is ever queued.
                handler.removeCallbacks(hideBarTask);
                handler.postDelayed(hideBarTask, 1000L);
            }
        }
        // Bars are hidden on every call, whether or not the behavior changed.
        ic.hide(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Unlike showSnackbar, this anchors to android.R.id.content and always tints the message text.
     */
    public final void showSnackbarWithAction(
        CharSequence text, CharSequence actionLabel, View.OnClickListener listener) {
        if (snackbar != null) {
            snackbar.dispatchDismiss(3);
        }
        snackbar = Snackbar.make(
            findViewById(android.R.id.content), text, BaseTransientBottomBar.LENGTH_LONG);
        ((SnackbarContentLayout) snackbar.view.getChildAt(0))
            .getMessageView().setTextColor(getColor(R.color.colorFloatingUIForeground));
        // A null label leaves the action button as the snackbar built it. An empty label hides the
        // button and drops its listener.
        if (actionLabel != null) {
            final Button button = ((SnackbarContentLayout) snackbar.view.getChildAt(0))
                .getActionView();
            Snackbar sb = snackbar;
            if (!TextUtils.isEmpty(actionLabel)) {
                sb.hasAction = true;
                button.setVisibility(View.VISIBLE);
                button.setText(actionLabel);
                // A click runs the caller's listener first, then dismisses the snackbar with the
                // action event.
                button.setOnClickListener(v -> { listener.onClick(v); sb.dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION); });
            } else {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
                sb.hasAction = false;
            }
            ((SnackbarContentLayout) snackbar.view.getChildAt(0))
                .getActionView().setTextColor(getColor(R.color.colorTextConfirm));
        }
        snackbar.show();
    }
}

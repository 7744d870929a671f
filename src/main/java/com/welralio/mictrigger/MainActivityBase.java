package com.welralio.mictrigger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.journeyapps.barcodescanner.ScanContract;

import app.runnables.AnmRunnable;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The main activity's body: the page container and page grid, listening, running panel actions
 * and the connections to OBS, VTube Studio and Animaze. MainActivity is the one concrete
 * activity; BaseActivity adds the sound-to-event functions.
 */
public abstract class MainActivityBase extends ThemedMainActivity implements PurchasePrompt.PurchaseCallback {
    public static final Object lock = new Object();

    // Pages: currentPage indexes AppSettings.CommandRegistry. The grid lists the pages and then
    // the add, calibration and settings tiles.
    public int currentPage = 0;
    public boolean pageModified = false;
    public PageAdapter gridAdapter;
    public View anchorView;
    public final Handler pageHandler = new Handler(Looper.getMainLooper());
    public int iconSize = 0;
    public int launchState = 0;
    public int currentStep = 0;

    // Listening: a ring of 16 periods of 4096 frames, filled by AudioLevelListener.
    public AudioRecord audioRecord;
    public final short[] pcmBuffer = new short[65536];
    public int chunkIndex;
    public int sampleCounter;
    public int pulseStart = -1;
    public boolean pulseOpen;
    public int quietCount;
    public final int[] sampleHistory = new int[40000];
    public int markerIndex;
    public int audioMode;
    public boolean recording;
    public boolean startOnResume;
    public final PeakTracker peakTracker = new PeakTracker();
    public final PeakTracker pulseMeter = peakTracker;
    public int pendingPage;
    public boolean pendingAction;
    public boolean listenAfterPermission;

    // Permission and first-run dialogs.
    public Dialog loadingDialog;
    public boolean resetPending;
    public int permissionRequestState;
    public long permissionRequestTime;

    // Images and application info for the panels.
    public ImageCache imageCache;
    public AppInfoCache appInfoCache;
    public PanelIconLoadListener screenshotListener;
    public PrefsChangeListener unlockListener;

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) view.setEnabled(enabled);
    }

    public static void setAnimationRunning(View view, boolean running) {
        if (view instanceof android.widget.ImageView) MainFragment.toggleAnimation((android.widget.ImageView) view, running);
    }

    /** Key of an Animaze item's image in the image cache, apart from OBS source names. */
    public static String toIconKey(String name) {
        return "anm/" + name;
    }

    /** Preference changes from the application (the unlock state) refresh the screens and ad slots. */
    public static void onPrefChanged(MainActivityBase activity, String key) {
        if (activity == null || key == null) return;
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.refreshSlotState();
                activity.refreshFragments();
                new DeferredCleanupRunnable(1, (BaseActivity) activity).run();
            }
        });
    }

    public abstract void onPageAction(int pageindex, boolean isPress);

    public abstract void onConnectionChanged();

    public abstract Fragment createPageFragment();

    public abstract void setupPages();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPages();
        setupPages();
        imageCache = new ImageCache();
        appInfoCache = new AppInfoCache(this);
        appInfoCache.listeners.add(new FragmentRefreshCallback(this));
        screenshotListener = new PanelIconLoadListener(this);
        scanner = new ScanContract(this, 49374, new QrResultHandler(this));
        // Consent is asked for the ads, which show only while locked; unlocked, the settings'
        // privacy entry opens the privacy policy instead (consentHelper stays null).
        if (!isUnlocked()) {
            consentHelper = new ConsentHelper(this);
            consentHelper.runAfterConsent(new RunnableDispatcher(7, this));
        }
        anchorView = findViewById(R.id.fl_page);
        RecyclerView grid = findViewById(R.id.rv_pages);
        gridAdapter = new PageAdapter(this);
        if (grid != null) grid.setAdapter(gridAdapter);
        StrApplication app = getStrApplication();
        if (app != null) {
            if (app.preferenceListeners == null) app.preferenceListeners = new ArrayList<>();
            unlockListener = new PrefsChangeListener((BaseActivity) this);
            app.preferenceListeners.add(unlockListener);
        }
        if (savedInstanceState == null) {
            BackStackRecord transaction = new BackStackRecord(getSupportFragmentManager());
            transaction.replace(R.id.fl_page, createPageFragment(), "0");
            transaction.commit();
        }
    }

    /** While locked, billing is asked again on every return to the app. */
    @Override
    public void onResume() {
        super.onResume();
        if (!isUnlocked()) handler.postDelayed(new DeferredAction(0, this), 1000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanner.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        stopRecording();
        StrApplication app = getStrApplication();
        if (app != null && app.preferenceListeners != null) app.preferenceListeners.remove(unlockListener);
        super.onDestroy();
    }

    /** Reads the pages saved in "smvact"; a first start gets one launcher page. */
    public final void loadPages() {
        AppSettings.CommandRegistry.commandIds.clear();
        AppSettings.CommandRegistry.commands.clear();
        int[] ids = AppSettings.CommandRegistry.loadCommandIds(prefs);
        if (ids != null) {
            for (int i = 1; i < ids.length; i++) {
                if (ids[i] < 0 || ids[i] >= 16 || AppSettings.CommandRegistry.commands.get(ids[i]) != null) continue;
                AppSettings.CommandRegistry.commandIds.add(ids[i]);
                AppSettings.CommandRegistry.commands.put(ids[i], new PageItem(ids[i], prefs));
            }
        }
        if (AppSettings.CommandRegistry.count() == 0) {
            AppSettings.CommandRegistry.addCommand(PageItem.createPage(0, getResources()));
            AppSettings.CommandRegistry.saveCommandIds(prefs);
            AppSettings.CommandRegistry.saveAllCommands(prefs);
        }
        if (currentPage >= AppSettings.CommandRegistry.count()) currentPage = 0;
    }

    // Pages and their panel actions.

    public final ActionMessage getPageItem(int key) {
        PageItem page = AppSettings.CommandRegistry.getCommand(currentPage);
        return page == null ? null : page.pages.get(key);
    }

    /** Stores a panel's action on the current page; it is saved when edit mode ends. */
    public final void setPageItem(int key, ActionMessage action) {
        PageItem page = AppSettings.CommandRegistry.getCommand(currentPage);
        if (page == null) return;
        synchronized (page) {
            if (action == null) page.pages.remove(key);
            else page.pages.put(key, action);
        }
        pageModified = true;
    }

    public final void putPage(int key, ActionMessage action) {
        setPageItem(key, action);
        refreshFragments();
    }

    /**
     * A page left or changed from connection type oldType: services it used that the current page
     * doesn't use are disconnected.
     */
    public final void applyTriggerState(int oldType) {
        PageItem page = AppSettings.CommandRegistry.getCommand(currentPage);
        int type = page == null ? 0 : page.pageId;
        if (PageItem.isObsPage(oldType) && !PageItem.isObsPage(type) && obsClient != null) {
            handler.post(new ObsDisconnectOrPolicyTask(0, (BaseActivity) this));
        }
        if (PageItem.isVtsPage(oldType) && !PageItem.isVtsPage(type)) disconnectVts();
        if (PageItem.isAnmPage(oldType) && !PageItem.isAnmPage(type) && animazeClient != null) {
            handler.post(new AnmRunnable(2, this));
        }
        refreshFragments();
    }

    /** The page list changed: the grid is rebuilt and the current page kept in range. */
    public final void refreshSlotState() {
        if (currentPage >= AppSettings.CommandRegistry.count()) currentPage = 0;
        if (gridAdapter != null) gridAdapter.update();
    }

    public final void refreshFragments() {
        // The connections report on their own threads; the screens are refreshed on the main one.
        if (!MiscUtils.isMainThread()) {
            handler.post(new DeferredUpdate());
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) ((BaseFragment) fragment).refreshContent();
        }
    }

    /** 1 opens the settings (mode 1: the page manager, adding a page), 2 the calibration. */
    public final void openFragment(int screen, int mode) {
        View list = findViewById(R.id.fl_list);
        if (list != null) list.setVisibility(View.GONE);
        Fragment fragment;
        if (screen == 1) {
            SettingsFragment settings = new SettingsFragment();
            if (mode == 1) {
                settings.currentScreen = "open_managepage";
                settings.pendingPagesFlag = true;
            }
            fragment = settings;
        } else if (screen == 2) {
            fragment = new ActionHost();
        } else {
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag(String.valueOf(screen)) != null) getSupportFragmentManager().popBackStack(null, 1);
        BackStackRecord transaction = new BackStackRecord(getSupportFragmentManager());
        transaction.replace(R.id.fl_page, fragment, String.valueOf(screen));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // Title, snackbars and layout questions.

    public final void setTitleText(SpannableString title) {
        TextView view = findViewById(R.id.tv_title);
        if (view != null) view.setText(title);
    }

    /** The calibration title slides in from the right. */
    public final void animatePageTitle(SpannableString title) {
        TextView view = findViewById(R.id.tv_title);
        if (view == null) return;
        view.setText(title);
        view.setTranslationX(view.getWidth());
        view.animate().translationX(0f).setDuration(300L).start();
    }

    public final void showSnackbarToFragments(int resId) {
        // The connections report on their own threads; the bar is made on the main one.
        if (!MiscUtils.isMainThread()) {
            handler.post(() -> showSnackbar(resId, 0));
            return;
        }
        showSnackbar(resId, 0);
    }

    public final void showFragmentSnackbar(int resId, int panel) {
        showSnackbar(resId, R.color.colorFloatingUIAttention);
    }

    /** Any touch of the user's brings the full-screen state back. */
    public final void onUserAction() {
        updateSystemBars();
    }

    /** A long press on a page tile brings the full-screen state back first, as a click does. */
    public final void onTileLongPress() {
        updateSystemBars();
    }

    /**
     * Columns of the page grid follow the menu size, and its tiles the pages as renamed or
     * reordered meanwhile; there is no separate pointer view.
     */
    public final View updateGridLayout(boolean compact) {
        StrGridRecyclerView grid = findViewById(R.id.rv_pages);
        if (grid != null) {
            grid.setCustomColumnWidth((int) ((compact ? 64 : 96) * density));
            grid.setSpanCount(-1);
        }
        if (gridAdapter != null) gridAdapter.update();
        return null;
    }

    public final int getDisplayRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /** Labels follow the unlock state: user labels apply only when unlocked. */
    public final boolean getDisplayMode() {
        return isUnlocked();
    }

    public final boolean isTabletLayout() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public final boolean isLandscapeTablet() {
        return isTabletLayout() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public final boolean needsNavSpacer() {
        return !isTabletLayout() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // Images and application info.

    public final ImageCache getImageCache() {
        return imageCache;
    }

    public final AppInfoCache getAppInfoCache() {
        return appInfoCache;
    }

    /**
     * Queues screenshot loads for OBS scenes or sources without a cached image; refreshPanels
     * starts them. True when a load was queued.
     */
    public final boolean requestIcons(String[] names) {
        ObsController obs = obsClient;
        if (names == null || obs == null || !isObsConnected() || iconSize <= 0) return false;
        boolean queued = false;
        synchronized (imageCache.loadingTasks) {
            for (String name : names) {
                if (name == null || name.length() == 0 || imageCache.getCachedBitmap(name) != null || imageCache.loadingTasks.containsKey(name)) continue;
                imageCache.loadingTasks.put(name, new ImageCache.ScreenshotLoadTask(obs, name, screenshotListener, name, iconSize, iconSize, imageCache));
                queued = true;
            }
        }
        return queued;
    }

    // Unlock state (kept by the application; only a verified purchase sets it).

    public final StrApplication getStrApplication() {
        return getApplication() instanceof StrApplication ? (StrApplication) getApplication() : null;
    }

    public boolean isUnlocked() {
        StrApplication app = getStrApplication();
        return app != null && app.unlocked;
    }

    public final boolean isPurchased() {
        return isUnlocked();
    }

    /** The purchase offer; billing's answer comes back through showMessage or showError. */
    public final void showBillingDialog() {
        StrApplication app = getStrApplication();
        if (app == null) return;
        new AlertDialog.Builder(this)
                .setMessage(R.string.s_dialog_purchase)
                .setPositiveButton(R.string.s_menu_purchase, (dialog, which) -> app.bind(this, handler))
                .setNegativeButton(R.string.s_dialog_cancel, null)
                .show();
    }

    @Override
    public final void showMessage(int resId) {
        showSnackbar(resId, 0);
    }

    @Override
    public final void showError(int resId, int code) {
        showSnackbarWithAction(getString(resId, code), null, null);
    }

    public final void openPrivacyPolicy() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacypolicy))));
        } catch (android.content.ActivityNotFoundException e) {
            showSnackbar(R.string.snackbar_unknownreason, 0);
        }
    }

    /** The ad slot: a plain placeholder while locked, nothing once unlocked. */
    public final void attachPageView(FrameLayout container) {
        if (container == null) return;
        container.removeAllViews();
        if (isUnlocked()) {
            container.setVisibility(View.GONE);
            return;
        }
        TextView slot = new TextView(this);
        slot.setText(R.string.ad_placeholder);
        slot.setTextColor(getColor(R.color.colorTextSecondary));
        container.addView(slot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
    }

    // Connection settings, kept encrypted in "smvact" with a key of the app's own.

    public final String loadEncryptedPref(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) return null;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, prefKey(), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public final void saveEncryptedPref(String key, String value) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, prefKey(), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[12 + body.length];
            System.arraycopy(iv, 0, data, 0, 12);
            System.arraycopy(body, 0, data, 12, body.length);
            prefs.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final void saveStringSetting(String key, String value) {
        saveEncryptedPref(key, value);
    }

    /** The AES key is made once per installation and kept in the app's private "appkey" file. */
    public final SecretKeySpec prefKey() {
        SharedPreferences keyPrefs = getSharedPreferences("appkey", Context.MODE_PRIVATE);
        String encoded = keyPrefs.getString("k", null);
        if (encoded == null) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            encoded = Base64.encodeToString(raw, Base64.NO_WRAP);
            keyPrefs.edit().putString("k", encoded).commit();
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }

    // Listening.

    public final boolean isRecording() {
        return recording;
    }

    public final boolean isListening() {
        return recording && audioMode == 0;
    }

    public final boolean canRecord() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /** Without the microphone permission, asks for it and listens once it is granted. */
    public final boolean canStartListening() {
        if (canRecord()) return true;
        listenAfterPermission = true;
        requestAudioPermission(0);
        return false;
    }

    public final void startListening(int mode) {
        startRecording(mode);
        refreshFragments();
    }

    public final void stopListening() {
        if (recording && audioMode == 0) stopRecording();
        refreshFragments();
    }

    /** Listening (mode 0) is stopped before calibration toggles its own recording. */
    public final void prepareToggle() {
        if (recording && audioMode == 0) stopRecording();
    }

    /** Records 44.1 kHz mono 16-bit PCM in periods of 4096 frames into the ring pcmBuffer. */
    public final void startRecording(int mode) {
        if (recording) stopRecording();
        if (!canRecord()) return;
        int minSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4 * 4096 * 2));
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return;
        }
        audioMode = mode;
        chunkIndex = 0;
        pulseStart = -1;
        pulseOpen = false;
        quietCount = 0;
        markerIndex = 0;
        lastPulseEnd = -1;
        recorder.setPositionNotificationPeriod(4096);
        recorder.setRecordPositionUpdateListener(new AudioLevelListener((BaseActivity) this), handler);
        audioRecord = recorder;
        recording = true;
        pulseMeter.active = true;
        recorder.startRecording();
    }

    public final void stopRecording() {
        AudioRecord recorder = audioRecord;
        audioRecord = null;
        recording = false;
        pulseMeter.active = false;
        if (recorder != null) {
            recorder.setRecordPositionUpdateListener(null);
            recorder.stop();
            recorder.release();
        }
    }

    /** The meter's level (0 to 10000, once per five chunks) fills the main page's gauge. */
    public final void pushPulseLevels() {
        int level = pulseMeter.peak;
        if (level < 0) return;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment && ((MainFragment) fragment).mClipDrawableIndicator != null) {
                ((MainFragment) fragment).mClipDrawableIndicator.setLevel(level);
            }
        }
    }

    /** Asks for the microphone; after a refusal that can't be asked again, offers the app's settings. */
    public final void requestAudioPermission(int code) {
        if (canRecord()) return;
        if (!AppSettings.hasTutorialFlag(1, prefs)) {
            showWelcomeDialog();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.s_dialog_micpermission);
        if (permissionRequestState != 0 && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            TextView open = new TextView(this);
            open.setText(R.string.s_dialog_opensettings);
            open.setTextColor(getColor(R.color.colorTextConfirm));
            open.setPadding(48, 24, 48, 24);
            open.setOnClickListener(new StepCloseSettingsPrevClickListener(2, this));
            builder.setView(open);
        } else {
            builder.setPositiveButton(R.string.s_dialog_allow, new RecordPermissionClickListener(this));
        }
        builder.setNegativeButton(R.string.s_dialog_cancel, null);
        builder.show();
    }

    /**
     * The first-run welcome before the microphone is asked for: Start (the microphone, then the
     * tutorial), Skip tutorial, or the privacy policy.
     */
    public final void showWelcomeDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_welcome, null);
        View start = layout.findViewById(R.id.tv_start);
        View skip = layout.findViewById(R.id.tv_skip);
        start.setOnClickListener(new WelcomeStartClickListener(start, this));
        skip.setOnClickListener(new HideAndDismissListener(skip, this));
        layout.findViewById(R.id.tv_privacy).setOnClickListener(new ClickHandler(2, this));
        resetPending = true;
        loadingDialog = new AlertDialog.Builder(this).setView(layout).create();
        loadingDialog.setOnCancelListener(new WelcomeCancelListener(layout.findViewById(R.id.iv_anim), (BaseActivity) this));
        loadingDialog.show();
        setAnimationRunning(layout.findViewById(R.id.iv_anim), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionRequestState = 0;
            // After the welcome's Start the tutorial begins (the page reads it on resume, once
            // the permission dialog has gone): it asks for the first tap on the mic.
            if (AppSettings.hasTutorialFlag(1, prefs) && !AppSettings.hasTutorialFlag(2, prefs)) {
                AppSettings.setTutorialFlag(2, prefs);
                listenAfterPermission = false;
            }
            if (listenAfterPermission) startListening(0);
        }
        listenAfterPermission = false;
    }

    // Connections to OBS, VTube Studio and Animaze, and the actions that use them.

    public volatile ObsController obsClient;
    public volatile VSPlugin vtsPlugin;
    public volatile AnimazeClient animazeClient;
    public boolean obsConnecting;
    public boolean vtsConnecting;
    public boolean anmConnecting;
    public KeyHotkeyManager hotkeyManager;
    public final SparseArray<String> hotkeyLabels = new SparseArray<>();
    public final ActionTask actionRunnable = new ActionTask();
    public ConsentHelper consentHelper;

    // The QR scanner for the OBS address; results count while qrState is 0.
    public int qrState;
    public ScanContract scanner;

    /** The OBS connection's state reaches the screens; on connect the page's on-connect action runs. */
    public final ObsController.ObsCallback obsCallback = new ObsController.ObsCallback() {
        @Override
        public void onConnectedChanged(boolean connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    obsConnecting = false;
                    if (connected && obsClient != null && (hotkeyManager == null || hotkeyManager.client != obsClient)) {
                        hotkeyManager = new KeyHotkeyManager(obsClient, handler, prefs.getInt("obsactionflag", 0));
                        handler.post(new ResetRunnable(1, (BaseActivity) MainActivityBase.this));
                    }
                    refreshFragments();
                }
            });
        }

        @Override
        public void onFailure(ObsController sender, String message, Throwable throwable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean wasConnecting = obsConnecting;
                    obsConnecting = false;
                    // The version answer reports through here too, with the client connected.
                    if (sender.connected) {
                        refreshFragments();
                        return;
                    }
                    if (obsClient == sender || obsClient == null) obsClient = null;
                    if (wasConnecting) showSnackbarToFragments(R.string.snackbar_checknetworkandobswebsocketsettings);
                    refreshFragments();
                }
            });
        }

        @Override
        public void onStreamingChanged(boolean started) {
            handler.post(new DeferredUpdate());
        }

        @Override
        public void onDisconnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    obsConnecting = false;
                    obsClient = null;
                    refreshFragments();
                }
            });
        }

        @Override
        public void onSceneSwitched(String sceneName) {
            handler.post(new DeferredUpdate());
        }
    };

    /** Refreshes the screens on the main thread. */
    public final class DeferredUpdate implements Runnable {
        @Override
        public void run() {
            refreshFragments();
        }
    }

    public final boolean isObsConnected() {
        return obsClient != null && obsClient.connected;
    }

    public final boolean isVtsConnected() {
        return vtsPlugin != null && vtsPlugin.isReady();
    }

    public final boolean isAnimazeConnected() {
        // AnimazeClient.connected only marks the catalog load after connecting (ResponseConsumer).
        return animazeClient != null && animazeClient.isOpen();
    }

    public final boolean isAnimazeReady() {
        return isAnimazeConnected();
    }

    /** Shows the hint of a page whose service has no address yet; the settings open after it. */
    public final void showSettingsHint(int message) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) ((MainFragment) fragment).showSnackbarAndRetry(message);
        }
    }

    public final void connectObs() {
        final DVOBSws.ObsAddress address = new DVOBSws.ObsAddress(loadEncryptedPref("obssettings"));
        if (address.host == null || address.host.length() == 0) {
            showSettingsHint(R.string.snackbar_initobswebsocketsettings);
            return;
        }
        obsConnecting = true;
        final TaskRunnable connect = new TaskRunnable(this, 0, address);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect.run();
                // The client may report itself ready before obsClient is set; the ready step is
                // then taken again, and it runs the on-connect action once per client.
                ObsController client = obsClient;
                if (client != null && client.connected) obsCallback.onConnectedChanged(true);
            }
        }, "connectObs").start();
    }

    public final void connectVts() {
        final DVVTSws.VtsEndpoint endpoint = new DVVTSws.VtsEndpoint(loadEncryptedPref("vtssettings"));
        if (endpoint.host == null || endpoint.host.length() == 0) {
            showSettingsHint(R.string.snackbar_initvtswebsocketsettings);
            return;
        }
        vtsConnecting = true;
        final VSPlugin.StatusListener callback = new VstudioConnectCallback(this, endpoint);
        // The plugin reports itself through onError before it subscribes and asks for its
        // hotkeys, so it is kept from then on: onAuthChanged may come before the constructor
        // below returns.
        final VSPlugin.StatusListener listener = new VSPlugin.StatusListener() {
            @Override
            public void onError(VSPlugin plugin, String message, Throwable error) {
                if (plugin != null && plugin.isConnected()) vtsPlugin = plugin;
                callback.onError(plugin, message, error);
            }
            @Override public void onConnectionChanged(boolean authenticated) { callback.onConnectionChanged(authenticated); }
            @Override public String getPluginIcon() { return callback.getPluginIcon(); }
            @Override public void onAuthChanged(boolean authenticated) { callback.onAuthChanged(authenticated); }
            @Override public void onAuthToken(String path) { callback.onAuthToken(path); }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                vtsPlugin = new VSPlugin(endpoint.host, endpoint.port, endpoint.path, listener, handler);
            }
        }, "connectVts").start();
    }

    public final void disconnectVts() {
        vtsConnecting = false;
        if (vtsPlugin != null) handler.post(new ResetRunnable(0, (BaseActivity) this));
    }

    /** Animaze listens on the address saved for it, or on the OBS host at port 9000. */
    public final void connectAnimaze() {
        final DVANMws.WsAddress address = new DVANMws.WsAddress(null);
        if (!address.parse(loadEncryptedPref("anmsettings")) && !address.parse(loadEncryptedPref("obssettings"))) {
            showSettingsHint(R.string.snackbar_initanmwebsocketsettings);
            return;
        }
        anmConnecting = true;
        final AnimazeClient.Listener callback = new AnimazeCallback((BaseActivity) this);
        // The client reports itself ready through onError before it asks for its catalog, so it
        // is kept from then on: the catalog's end may come before the constructor below returns.
        final AnimazeClient.Listener listener = new AnimazeClient.Listener() {
            @Override
            public void onError(AnimazeClient client, String error, Throwable cause) {
                if (client != null && client.isOpen()) animazeClient = client;
                callback.onError(client, error, cause);
            }
            @Override public void onServerError(String message) { callback.onServerError(message); }
            @Override public void onConnectionChanged(boolean connected) { callback.onConnectionChanged(connected); }
            @Override public void onClosed() { callback.onClosed(); }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                animazeClient = new AnimazeClient(address.host, address.port, listener, handler);
            }
        }, "connectAnimaze").start();
    }

    /** Runs a page-level action (65536 to 65539) when the page has one. */
    public final void fireHotkey(int key) {
        ActionMessage action = getPageItem(key);
        if (action == null || action.type == 0) return;
        ActionTask task = new ActionTask();
        task.actionId = key;
        handler.post(task);
    }

    /** The VTube Studio editor labels its eight buttons with the model's hotkey names. */
    public final void refreshHotkeys() {
        hotkeyLabels.clear();
        VSPlugin plugin = vtsPlugin;
        if (plugin == null || !isVtsConnected()) return;
        for (int i = 1; i <= 8; i++) {
            String name = plugin.getHotkeyName(i);
            if (name != null) hotkeyLabels.put(i, name);
        }
    }

    /** Runs the current page's action for the panel key actionId. */
    public final class ActionTask implements Runnable {
        public int actionId;

        @Override
        public void run() {
            runAction(getPageItem(actionId));
        }
    }

    public final void runAction(ActionMessage action) {
        if (action == null) return;
        switch (action.type) {
            case ActionMessage.MSG_TYPE_INTENT_SCHEDULE:
            case ActionMessage.MSG_TYPE_INTENT_PROFILE:
                try {
                    Intent intent = Intent.parseUri(action.data, Intent.URI_INTENT_SCHEME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    showSnackbar(R.string.snackbar_unknownreason, 0);
                }
                break;
            case ActionMessage.MSG_TYPE_HKEY:
                runObsAction(ActionMessage.asHotkeyPayload(action));
                break;
            case ActionMessage.MSG_TYPE_VTS:
                runVtsAction(ActionMessage.asVtsPayload(action));
                break;
            case ActionMessage.MSG_TYPE_MACRO:
                runAnmAction(ActionMessage.asMacroPayload(action));
                break;
            default:
                break;
        }
    }

    /**
     * An OBS request (held), a keyboard hotkey (toggle) or a scene switch with sources shown and
     * hidden; after delay ms the scene and the sources are put back.
     */
    public final void runObsAction(ActionMessage.HotkeyPayload payload) {
        KeyHotkeyManager manager = hotkeyManager;
        ObsController obs = obsClient;
        if (payload == null || manager == null || obs == null || !obs.connected) {
            showSnackbarToFragments(R.string.snackbar_checknetworkandobswebsocketsettings);
            return;
        }
        if (payload.isHeld()) {
            new Thread(new TaskRunnable(manager, 1, payload.label)).start();
        } else if (payload.isToggle()) {
            new Thread(new HotkeyTrigger(manager, payload.label, payload.isLocked(), payload.isHidden(),
                    payload.isMuted(), payload.isSilent())).start();
        } else {
            String scene = payload.label == null ? "" : payload.label;
            String previous = obs.programSceneName;
            manager.lastKey = scene;
            manager.pressed = payload.isPressed();
            manager.pendingChanges.set(payload.keys, payload.modifiers);
            handler.post(manager.getRunnable());
            if (payload.delay > 0) {
                String target = scene.length() > 0 ? scene : (previous == null ? "" : previous);
                KeyHotkeyManager.KeyTimeline timeline = manager.timelines.get(target);
                if (timeline == null) {
                    timeline = new KeyHotkeyManager.KeyTimeline();
                    manager.timelines.put(target, timeline);
                }
                synchronized (timeline) {
                    timeline.events.put(android.os.SystemClock.elapsedRealtime() + payload.delay,
                            new KeyHotkeyManager.KeyChanges(payload.modifiers, payload.keys));
                }
                handler.postDelayed(manager.new DelayedKeyRunnable(target), payload.delay);
                if (scene.length() > 0 && previous != null && !previous.equals(scene)) {
                    handler.postDelayed(manager.new KeyReleaseRunnable(previous), payload.delay);
                }
            }
        }
    }

    /** Presses on-screen hotkey args[0] (1 to 8), and again after repeatMs when set. */
    public final void runVtsAction(ActionMessage.VtsPayload payload) {
        VSPlugin plugin = vtsPlugin;
        if (payload == null || plugin == null || !plugin.isReady()) {
            showSnackbarToFragments(R.string.snackbar_checknetworkandvtswebsocketsettings);
            return;
        }
        String name = plugin.hotkeyNames.get(payload.statusCode());
        if (name == null) return;
        String id = name.substring(name.indexOf((char) 8) + 1);
        plugin.handler.post(plugin.new PressKeyTask(id));
        if (payload.repeatMs > 0) {
            VSPlugin.PressKeyTask again = plugin.new PressKeyTask(id);
            plugin.keyTasks.put(id, again);
            plugin.handler.postDelayed(again, payload.repeatMs);
        }
    }

    /**
     * Loads a quick scene, triggers an emote, special action, pose or idle, each named as in the
     * catalog loaded on connect; a pose is undone kind ms later.
     */
    public final void runAnmAction(ActionMessage.MacroPayload payload) {
        AnimazeClient client = animazeClient;
        if (payload == null || client == null || !client.isOpen()) {
            showSnackbarToFragments(R.string.snackbar_checknetworkandanmwebsocketsettings);
            return;
        }
        int scene = indexOfName(client.cache.quicksceneNames, payload.valueAt(0));
        if (scene >= 0) client.loadQuickscene(scene);
        if (payload.valueAt(1).length() > 0) client.triggerEmote(payload.valueAt(1));
        int special = indexOfName(client.cache.specialActionNames, payload.valueAt(4));
        if (special >= 0) client.triggerSpecialAction(special);
        int pose = indexOfName(client.cache.poseNames, payload.valueAt(3));
        if (pose >= 0) client.triggerPose(pose);
        int idle = indexOfName(client.cache.idleNames, payload.valueAt(2));
        if (idle >= 0) client.triggerIdle(idle);
        // A pose is taken back by triggering it again once kind ms have passed.
        if (payload.kind > 0 && pose >= 0) {
            final int restorePose = pose;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimazeClient current = animazeClient;
                    if (current != null) current.triggerPose(restorePose);
                }
            }, payload.kind);
        }
    }

    /** The Animaze index of a catalog entry by its name, or -1. */
    static int indexOfName(SparseArray<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (name.length() > 0 && name.equals(names.valueAt(i))) return names.keyAt(i);
        }
        return -1;
    }

    // Calibration: each step's levels and pulses go to the calibration page (ActionHost).

    public long lastPulseEnd = -1;

    public final ActionHost calibrationPage() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActionHost) return (ActionHost) fragment;
        }
        return null;
    }

    /**
     * A chunk of a calibration step: 0 silence, 1 loud voice, 2 cough (level is the envelope's new
     * end in sampleHistory), 3 low voice, 6 and 7 the gap and long-word steps (their pulses come
     * through onAudioChunk). Steps 1 to 3 keep only the chunks louder than the silence level. After
     * the step's 6 s, min is the median of the chunks' mean level (what PitchAnalyzer compares with
     * voiceHigh and loudHigh) and max the 95th percentile of their peaks (what the pulse cutter and
     * the cough rule compare); a step that heard nothing stays open with its value unchanged.
     */
    public final void dispatchAudioLevel(int step, int level, int midi, int count) {
        ActionHost host = calibrationPage();
        if (host == null || host.sampleLimit <= 0) return;
        int row = step >= 6 ? step - 2 : step;
        if (step == 2) {
            // The cough's level held over 4096 samples (512 envelope slots) with gaps of at most
            // 256 samples: the lowest 32-slot maximum of each window that ends in this chunk.
            int held = 0;
            for (int end = level - count / 8 + 32; end <= level; end += 32) {
                int low = Integer.MAX_VALUE;
                for (int b = end - 512; b < end; b += 32) {
                    int peak = 0;
                    for (int i = Math.max(0, b); i < b + 32; i++) peak = Math.max(peak, sampleHistory[i]);
                    low = Math.min(low, peak);
                }
                held = Math.max(held, low);
            }
            if (level > sampleHistory.length - 1024) markerIndex = 0;
            level = held;
        }
        if (step == 0 || (step <= 3 && level > host.currentValues[0])) host.recordSample(level, midi);
        host.sampleIndex += count;
        handler.post(new PositionRunnable(host, row, (int) Math.min(100L, 100L * host.sampleIndex / host.sampleLimit)));
        if (host.sampleIndex < host.sampleLimit) return;
        stopRecording();
        int n = host.sampleCount;
        if (n > 0) {
            host.minValues[row] = ActionHost.percentile(n, 50, row < 4 ? host.sampleValuesB : host.sampleValuesA);
            host.maxValues[row] = ActionHost.percentile(n, 95, host.sampleValuesA);
            if (row == 0) host.currentValues[0] = Math.min(5000, ActionHost.roundUp(host.maxValues[0] + 50, 50, 50));
            // Loud and low voice show their measured level until applyDefaults derives them; the
            // cough waits there with its level, which applyDefaults moves halfway to the loud voice.
            else if (row < 4) host.currentValues[row] = -Math.max(1, row == 2 ? host.maxValues[2] : host.minValues[row]);
            else if (row == 4) host.currentValues[6] = Math.min(32768, ActionHost.roundUp(host.maxValues[4] * 5 / 4, 1024, 4096));
            else host.currentValues[7] = Math.min(512, ActionHost.roundUp(host.minValues[5] / 2, 16, 128));
            handler.post(new ProgressRunnable(host, row));
            host.markStepDone(row);
        }
        host.updateViews((BaseActivity) this);
    }

    /**
     * A pulse of the gap step (its distance from the last one, if it can be a word gap) or the
     * long step (its length in 64-sample blocks).
     */
    public final void onAudioChunk(int mode, short[] buf, int start, int end, int lap, int quiet) {
        ActionHost host = calibrationPage();
        if (host == null) return;
        int len = ((end - start) & 0xffff) + 1;
        long endTime = (long) lap * 65536 + (end & 0xffff);
        if (mode == 6) {
            long gap = endTime - len + 1 - lastPulseEnd;
            if (lastPulseEnd >= 0 && gap > 0 && gap < 32768) host.recordSample((int) gap, 0);
            lastPulseEnd = endTime - quiet;
        } else {
            host.recordSample(Math.max(0, len - quiet) / 64, 0);
        }
    }

    /** The page grid: the pages, then the add, calibration and settings tiles. */
    public static final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MainActivityBase owner;
        public final PageAdapter host = this;
        public final ArrayList<PageItem> items = new ArrayList<>();
        public final ArrayList<PageItem> extraPanels = items;
        // The add tile follows the pages; the calibration tile is second to last.
        public boolean hasEndButton;
        public boolean hasAddTile;
        public boolean hasAddButton;
        public boolean hasSecondLastTile;

        public PageAdapter(MainActivityBase owner) {
            this.owner = owner;
            update();
        }

        public final void update() {
            items.clear();
            for (int i = 0; i < AppSettings.CommandRegistry.count(); i++) items.add(AppSettings.CommandRegistry.getCommand(i));
            hasEndButton = hasAddTile = owner.prefs.getBoolean("showadd", true);
            hasAddButton = hasSecondLastTile = owner.prefs.getBoolean("showcalib", true);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size() + (hasEndButton ? 1 : 0) + (hasAddButton ? 1 : 0) + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icontitle_multicol, parent, false);
            view.setOnClickListener(new StepEraseTileResetClickListener(2, owner));
            view.setOnLongClickListener(new ItemLongClickListener(owner));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemIconView tile = (ItemIconView) holder.itemView;
            int count = getItemCount();
            if (position < items.size()) {
                PageItem page = items.get(position);
                tile.setTagColor(page.gridOption);
                tile.bindWithTitleTagId(page.title, PageItem.iconResource(page), position);
            } else if (position == count - 1) {
                tile.bindWithTagId(R.drawable.ic_menu_list, R.string.page_settings, position);
            } else if (hasAddButton && position == count - 2) {
                tile.bindWithTagId(R.drawable.ic_calibrate, R.string.page_calibrate, position);
            } else {
                tile.bindWithTagId(R.drawable.ic_addpage, R.string.page_addpage, position);
            }
            tile.setSelected(position == owner.currentPage);
        }
    }
}

/*
 * Runs the app's main screen. It wraps the inflated panel layout, binds nine event panels and a
 * state panel to the current page's actions, and redraws them as listening, connection and
 * tutorial state change. Detections arrive through recordPress and flashPanel, which count
 * presses, highlight or flash the matching panel, and post hide tasks on the shared main-thread
 * handler. refreshAll runs refreshButtons, refreshStatusText and refreshPanels under the
 * mUpdatingLayout guard, and refreshPanels ORs the bindPanel results to decide which icon loaders
 * to start. In edit mode, taps open popups through showPanelPopup, and copyPanel and pastePanel
 * move actions as serialized copies kept in mCopiedAction.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welralio.mictrigger.PressCounter;
import app.core2.DispatchRunnable;
import app.core2.LaunchResultCallback;
import app.core2.PanelBubbleHider;
import com.welralio.mictrigger.TutorialNavListener;
import app.runnables.TaskDispatcher;
import app.runnables.AnmRunnable;
import app.runnables.VtsRunnable;
import app.tutorial.NextStepClickListener;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The fragment is its own click and long-click listener for every panel and button bound in
 * bindViews. onClick and onLongClick then choose what to do from the view id.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {
    public static final int DEFAULT_ZERO;

    /**
     * Normal colour of the state label, loaded in onCreateView. updateHighlights switches the
     * label between this and mTintMessage.
     */
    public ColorStateList mTextColor;
    // The main-thread handler of BaseFragment, under the name this class uses.
    public final android.os.Handler mHandler = handler;
    /**
     * Colour of the state label while a status message is shown and no panel is selected.
     */
    public int mTintMessage;
    /**
     * Backdrop colour of the current page: the page's gridOption, or the grey default when that is
     * 0. applyPanelStyle derives the gradient from it, and the clock colour is chosen from its
     * brightened value.
     */
    public int mPanelColor;
    /**
     * The three overlay fields hold the bytes unpacked from the page's patternOption in
     * onCreateView and updateTitle. applyPanelStyle reads them to draw the tiled overlay.
     */
    public int mOverlayStyle;
    public int mOverlayAlpha;
    public int mOverlayTint;
    /**
     * The indicator view, bound in bindViews together with the clip drawable it holds.
     */
    public ImageView mIVIndicator;
    /**
     * Last view size seen by mLayoutListener. onCreate resets both to 0, so the first real layout
     * pass always counts as a size change and triggers refreshAll.
     */
    public int mViewWidth;
    public int mViewHeight;
    /**
     * Press counts per event mask. recordPress increments one of its two tables, and
     * buildPanelLabel reads the primary one for the label suffix.
     */
    public PressCounter mPressCounter;
    /**
     * Cleared to false each time one of the three connection settings dialogs is shown.
     */
    public boolean dialogPending;

    /**
     * View fields below are reassigned by every bindViews call, so after onConfigurationChanged
     * they point at the newly inflated layout.
     */
    public FrameLayout mFLAd;
    /**
     * Status line inside rl_status. refreshStatusText writes connection states here, and the
     * tutorial steps replace it with guidance text.
     */
    public TextView mTVStatus;
    public TextView mTVCurrentState;
    /**
     * Panel and status message bubbles. bindViews hides both when it binds a layout.
     */
    public TextView mTVFukidashiPanel;
    public TextView fukidashiStatusText;
    /**
     * Status row container. Its clickability is decided at the end of refreshStatusText, and it
     * handles taps and long presses.
     */
    public RelativeLayout mRLStatus;
    public ImageView mIVListen;
    public ImageView mIVMode;
    public ImageView mIVMenu;

    // Sound event panels.
    public ViewGroup mPanelHighShort;
    public ViewGroup mPanelHighGap;
    public ViewGroup mPanelHighLong;
    public ViewGroup mPanelLowShort;
    public ViewGroup mPanelLowGap;
    public ViewGroup mPanelLowLong;
    // Half size cough panel.
    public ViewGroup mPanelCough;
    // Application state panel.
    public ViewGroup mPanelState;
    // Extra sound event panels.
    public ViewGroup mPanelHighExt;
    public ViewGroup mPanelLowExt;

    // Panel already shown on mouse over.
    public int mHighlightedPanel;
    // Current selected sound panel. 0 is special value for not selected.
    public int mSelectedPanel;
    // Current status message string resource id.
    public int mStatusTextRes;
    // Time of last voice panel selection.
    public long mLastSelectTime = 0L;

    /**
     * The activity's peak meter, given the current thresholds in onResume and released in onPause.
     */
    public PeakTracker mCoughController = null;

    /**
     * Clip drawable taken from iv_indicator in bindViews. The cast there requires the indicator to
     * hold a ClipDrawable.
     */
    public ClipDrawable mClipDrawableIndicator = null;

    // Refreshes everything when the fragment view is resized.
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            // mView is the FrameLayout wrapper that onCreateView returns, so its size is the
            // fragment's size. The check is skipped before the view exists.
            View view = MainFragment.this.mView;
            // A global layout pass fires for every layout, including those caused by refreshAll
            // itself. A full refresh happens only when the view size really changed.
            if (view != null && (view.getWidth() != mViewWidth || view.getHeight() != mViewHeight)) {
                mViewWidth = view.getWidth();
                mViewHeight = view.getHeight();
                // For example, rotating from 1080x1920 to 1920x1080 changes both stored values and
                // triggers one full refresh. Later layout passes at the same size do nothing.
                refreshAll(getMainActivity());
            }
        }
    };
    // Prevent this fragment from recursive layout updates.
    public boolean mUpdatingLayout = false;

    // Current tutorial process.
    public int mTutorialStep = 0;

    // Is in sound event panel editing mode
    public boolean mEditMode = false;
    // Which panel is currently being edited.
    public int editingPanel = 0;
    // Which item is currently being edited for sound panels.
    public int mEditSlot = 0;
    // Copied sound event panel properties.
    public ActionMessage mCopiedAction = null;

    /**
     * Both selector views are set to null by setEditMode when edit mode ends.
     */
    public StrAppSelectorView appSelectorView = null;
    public StrShortcutSelectorView shortcutSelectorView = null;

    /**
     * Hides the panel highlight. recordPress posts it mSelectHintDelay after each accepted press,
     * and stopping listening posts it after 150 ms. Each poster removes the pending copy first.
     */
    public final DispatchRunnable mTaskHideMessage = new DispatchRunnable(1, this);
    // Delay for message box showing accepted sound event.
    public long mSelectHintDelay = 1500L;
    /**
     * Hides the panel bubble. flashPanel and onPanelPressed call run() directly to hide at once,
     * and flashPanel also posts it 2750 ms after a new bubble.
     */
    public PanelBubbleHider mTaskHidePanelMessage = new PanelBubbleHider(1);
    /**
     * Ends the hint shown by showHint and showHintDelayed. Both remove the pending one before
     * scheduling it again, so only the newest delay counts.
     */
    public RunnableDispatcher mTaskHideContext = new RunnableDispatcher(5, this);
    /**
     * Posted 2750 ms after edit mode is entered, to end the edit hint.
     */
    public ViewUpdateDispatcher mTaskHideListItem = new ViewUpdateDispatcher(3, this);

    /**
     * Holds the dialog from showInitialPanelsDialog or showInitialSettingsDialog. Each of them
     * calls dismissTutorialDialog first, so only one is kept, and onPause cancels it.
     */
    public AlertDialog mTutorialDialog = null;
    /**
     * Shared by the help dialog and the three connection settings dialogs. The settings methods
     * return early while it is showing, and onPause cancels it.
     */
    public Dialog dialog = null;

    public ObsController testClient = null;
    public boolean testSucceeded = false;

    // Animaze plugin instance.
    public AnimazeClient animazePlugin = null;

    // VTube Studio plugin instance.
    public VSPlugin vtsPlugin = null;

    /**
     * Created in the constructor. Its results go to the LaunchResultCallback built there for this
     * fragment.
     */
    public androidx.activity.result.ActivityResultLauncher mActivityLauncher;

    static {
        DEFAULT_ZERO = 0;
    }

    /**
     * The result launcher must be registered before the fragment is created. It throws when mState
     * is above 1, registers at once when mState is 0 or 1, and otherwise queues the registration in
     * mOnPreAttachedListeners.
     */
    public MainFragment() {
        // Registers the activity result launcher before the fragment is created.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // The callback and the registry provider both receive this fragment, so the result is
        // delivered back to it.
        LaunchResultCallback callback = new LaunchResultCallback(this);
        androidx.fragment.app.o_2 registryProvider = new androidx.fragment.app.o_2(this);
        if (mState > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        // The same AtomicReference instance is handed to the registration object and to the
        // launcher object built below, which ties the two together.
        AtomicReference reference = new AtomicReference<>();
        androidx.fragment.app.p_2 registration = new androidx.fragment.app.p_2(this, registryProvider, reference, contract, callback);
        if (mState >= 0) {
            registration.onPreAttached();
        } else {
            mOnPreAttachedListeners.add(registration);
        }
        // The launcher is assigned on both paths: after an immediate registration and after a
        // queued one.
        mActivityLauncher = new androidx.fragment.app.q_2(reference);
    }

    /**
     * Adds 18 to each channel, capped at 255, and drops alpha because Color.rgb returns an opaque
     * colour. For example, 0x30F0FA becomes rgb(66, 255, 255).
     */
    public static int brighten(int color) {
        return Color.rgb(Math.min(Color.red(color) + 18, 255), Math.min(Color.green(color) + 18, 255),
                Math.min(Color.blue(color) + 18, 255));
    }

    /**
     * Returns -1 for pages outside 0..5 and for slots past the page's range. Page 0 has three
     * slots and pages 1..5 have five.
     */
    public static int mapPanelSlot(int page, int slot) {
        // Slots 3 and 4 map to 4 and 5 on every page that has them. showPanelPopup tests whether
        // slot 2 maps to 3, which is true only for kinds 1, 2 and 4.
        switch (page) {
            case 0:
                switch (slot) {
                    case 0: return 2;
                    case 1: return 4;
                    case 2: return 5;
                    default: return -1;
                }
            case 1:
                switch (slot) {
                    case 0: return 1;
                    case 1: return 6;
                    case 2: return 3;
                    case 3: return 4;
                    case 4: return 5;
                    default: return -1;
                }
            case 2:
                switch (slot) {
                    case 0: return 0;
                    case 1: return 7;
                    case 2: return 3;
                    case 3: return 4;
                    case 4: return 5;
                    default: return -1;
                }
            case 3:
                switch (slot) {
                    case 0: return 2;
                    case 1: return 6;
                    case 2: return 7;
                    case 3: return 4;
                    case 4: return 5;
                    default: return -1;
                }
            case 4:
                switch (slot) {
                    case 0: return 0;
                    case 1: return 8;
                    case 2: return 3;
                    case 3: return 4;
                    case 4: return 5;
                    default: return -1;
                }
            case 5:
                switch (slot) {
                    case 0: return 2;
                    case 1: return 6;
                    case 2: return 8;
                    case 3: return 4;
                    case 4: return 5;
                    default: return -1;
                }
            default:
                return -1;
        }
    }

    /**
     * Page ids 0, 1, 2 and 4 map to 0, 1, 2 and 3. Every other id, including 3 and 5 and a missing
     * page, gives 1.
     */
    public static int getPanelKind(MainActivityBase activity) {
        PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        // A missing page yields id 0 here, so it returns 0, the same as page 0.
        int pageType = ((null != command) ? command.pageId : 0);
        if (pageType == 0) {
            return 0;
        }
        if (pageType == 1) {
            return 1;
        }
        if (pageType == 2) {
            return 2;
        }
        if (pageType == 4) {
            return 3;
        }
        return 1;
    }

    // Draws up to three cached images overlapping each other into one square icon.
    public static BitmapDrawable createStackedIcon(ImageCache cache, int size, String[] keys) {
        // A null cache or a size of 0 or less gives null. Otherwise a size-by-size ARGB bitmap is
        // always returned, and it stays fully transparent when keys is null or empty.
        if (cache != null && size > 0) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            if (keys != null && keys.length > 0) {
                Canvas canvas = new Canvas(bitmap);
                Rect src = new Rect(0, 0, 0, 0);
                Rect dst = new Rect(0, 0, 0, 0);
                // Only the last three keys are drawn, and later images are painted over earlier
                // ones. Keys without a cached bitmap leave a transparent gap.
                int count = Math.min(keys.length, 3);
                // For example, five keys give count 3 and offset 2, so keys[2], keys[3] and
                // keys[4] are drawn in that order.
                int offset = keys.length - count;
                for (int index = 0; index < count; index++) {
                    CachedBitmap entry = cache.getCachedBitmap(keys[offset + index]);
                    if (entry != null) {
                        Bitmap image = entry.bitmap;
                        if (image != null) {
                            // Only right and bottom change, so the source rectangle always starts
                            // at 0,0 and covers the whole image.
                            src.right = image.getWidth();
                            src.bottom = entry.bitmap.getHeight();
                            dst.top = 0;
                            dst.left = 0;
                            dst.bottom = size;
                            dst.right = size;
                            // With size 100, three images go to (0,40)-(60,100), (20,20)-(80,80)
                            // and (40,0)-(100,60). That makes a diagonal stack from lower left to
                            // upper right.
                            if (count == 3) {
                                if (index == 0) {
                                    dst.right = size * 6 / 10;
                                    dst.top = size * 4 / 10;
                                } else if (index == 1) {
                                    int edge = size * 2 / 10;
                                    dst.top = edge;
                                    dst.bottom = dst.right = size * 8 / 10;
                                    dst.left = edge;
                                } else {
                                    dst.bottom = size * 6 / 10;
                                    dst.left = size * 4 / 10;
                                }
                            } else if (count == 2) {
                                // With size 100, two images go to (0,30)-(70,100) and
                                // (30,0)-(100,70). A single image fills the whole square.
                                int edge = size * 7 / 10;
                                if (index == 0) {
                                    dst.right = edge;
                                    dst.top = size * 3 / 10;
                                } else {
                                    dst.bottom = edge;
                                    dst.left = size * 3 / 10;
                                }
                            }
                            canvas.drawBitmap(entry.bitmap, src, dst, null);
                        }
                    }
                }
            }
            return new BitmapDrawable(bitmap);
        }
        return null;
    }

    // Applies a freshly loaded image to the action if it waits for it.
    public static boolean applyPanelIcon(MainActivityBase activity, String key, int actionId) {
        // Returns true only when this call set the action's icon from the key. Actions that
        // already have an icon resource or drawable are left alone and return false.
        boolean updated = false;
        if (key == null) {
            return false;
        }
        ActionMessage action = activity.getPageItem(actionId);
        if (action != null && action.iconRes == 0 && action.icon == null) {
            int type = action.type;
            // OBS actions go to applyObsActionIcon with the key. It returns false when the key is
            // neither a scene nor a source of the action.
            if (type == 16) {
                updated = applyObsActionIcon(activity, key, action);
            } else if (type == 64 && key.length() > 0) {
                ActionMessage.MacroPayload anmAction = ActionMessage.asMacroPayload(action);
                // The key must equal the icon key derived from the item id in value 1, so an image
                // that finished loading for another item leaves this action alone.
                if (anmAction != null && anmAction.valueAt(1).length() > 0
                        && key.equals(MainActivityBase.toIconKey(anmAction.valueAt(1)))) {
                    // A bitmap is preferred over a cached fallback resource. Either one is written
                    // to the action, so later bindPanel passes reuse it without reloading.
                    CachedBitmap entry = activity.getImageCache().getCachedBitmap(key);
                    if (entry != null && entry.bitmap != null) {
                        action.icon = new BitmapDrawable(entry.bitmap);
                        action.iconRes = 0;
                        action.iconScale = 1.0F;
                        action.altIconRes = 0;
                    } else {
                        int resId = activity.getImageCache().getFallbackIcon(key);
                        if (resId != 0) {
                            action.setIcon(1.0F, resId, 0);
                        } else {
                            // When neither a bitmap nor a resource is cached for the item, a
                            // placeholder at 0.4 scale is stored.
                            action.setIcon(0.4F, R.drawable.ic_anm_item, 0);
                        }
                    }
                    // true is returned in all three cases, including the placeholder, so the
                    // caller redraws the panel.
                    updated = true;
                }
            }
        }
        return updated;
    }

    // Returns 1 if images are still loading, 2 if application icons are still loading, else 0.
    public static int bindPanel(MainActivityBase activity, int actionId, int slot, ViewGroup panel, boolean editMode,
                                boolean editing) {
        // A null panel returns 0, which asks for no loading.
        if (panel == null) {
            return 0;
        }
        // The edit mark is set before anything else, so every return path below leaves it current
        // for this edit state.
        PanelViews.setEditIcon(panel, editMode, editing);
        ActionMessage action = activity.getPageItem(actionId);
        // Type 0 counts as an empty slot and goes to the else branch below, which clears the icon.
        if (action != null && action.type != 0) {
            // Flag bit 0x100000 hides the panel's level text. Bit 0x200000 hides the description
            // in setPanelDescription.
            if ((action.flags & 0x100000) == 0x100000) {
                ((TextView) panel.findViewById(R.id.tv)).setText("");
            } else {
                String text = PanelViews.getPanelText(slot);
                ((TextView) panel.findViewById(R.id.tv)).setText(text);
            }
            setPanelDescription(panel, action, activity);
            // A stored resource id skips the type-specific resolution and goes to the
            // alternative-icon check in the outer else, where the OBS state may swap it.
            int iconRes = action.iconRes;
            float scale;
            if (iconRes == 0) {
                // A drawable kept on the action from an earlier pass is reused, so stacked or
                // loaded images are built once per action rather than on every refresh.
                Drawable icon = action.icon;
                if (icon != null) {
                    PanelViews.setPanelDrawable(panel, icon, action.iconScale);
                    return 0;
                }
                int type = action.type;
                if (type == 16) {
                    // While OBS is disconnected, only the view gets the placeholder and the action
                    // is left untouched, so the real icon is worked out again after connecting.
                    if (!activity.isObsConnected()) {
                        PanelViews.setPanelIcon(panel, R.drawable.ic_obs, 0.4F);
                        return 0;
                    }
                    // Scenes in keys take priority over sources in modifiers, and at most one of
                    // the two lists is requested.
                    ActionMessage.HotkeyPayload obsAction = ActionMessage.asHotkeyPayload(action);
                    String[] scenes = obsAction.keys;
                    if (scenes != null && scenes.length > 0) {
                        // When requestIcons returns true, 1 is returned and the panel keeps
                        // whatever it showed. The icon is applied later through applyPanelIcon.
                        if (activity.requestIcons(scenes)) {
                            return 1;
                        }
                    } else {
                        String[] sources = obsAction.modifiers;
                        if (sources != null && sources.length > 0 && activity.requestIcons(sources)) {
                            return 1;
                        }
                    }
                    // Reached when there is nothing to request or requestIcons returned false. The
                    // icon is then computed now, without a key, by applyObsActionIcon.
                    applyObsActionIcon(activity, null, action);
                    iconRes = action.iconRes;
                    if (iconRes == 0) {
                        icon = action.icon;
                        if (icon == null) {
                            return 0;
                        }
                        PanelViews.setPanelDrawable(panel, icon, action.iconScale);
                        return 0;
                    }
                    scale = action.iconScale;
                } else if (type == 32) {
                    ActionMessage.VtsPayload vtsAction = ActionMessage.asVtsPayload(action);
                    int resId;
                    // VTS indices 1..8 have their own icons. Any other index, or a missing VTS
                    // action, leaves the panel icon unchanged.
                    switch (vtsAction != null ? vtsAction.statusCode() : -1) {
                        case 1:
                            resId = R.drawable.ic_vts_key1;
                            break;
                        case 2:
                            resId = R.drawable.ic_vts_key2;
                            break;
                        case 3:
                            resId = R.drawable.ic_vts_key3;
                            break;
                        case 4:
                            resId = R.drawable.ic_vts_key4;
                            break;
                        case 5:
                            resId = R.drawable.ic_vts_key5;
                            break;
                        case 6:
                            resId = R.drawable.ic_vts_key6;
                            break;
                        case 7:
                            resId = R.drawable.ic_vts_key7;
                            break;
                        case 8:
                            resId = R.drawable.ic_vts_key8;
                            break;
                        default:
                            resId = 0;
                            break;
                    }
                    // The resource is written to the action, so later passes take the iconRes
                    // path. For example, index 3 stores ic_vts_key3 at scale 1.
                    if (resId != 0) {
                        action.setIcon(1.0F, resId, 0);
                    }
                    iconRes = action.iconRes;
                    if (iconRes == 0) {
                        icon = action.icon;
                        if (icon == null) {
                            return 0;
                        }
                        PanelViews.setPanelDrawable(panel, icon, action.iconScale);
                        return 0;
                    }
                    scale = action.iconScale;
                } else if (type == 64) {
                    // While Animaze is disconnected only the view gets the logo placeholder, and
                    // the action keeps no icon, so it is resolved again after connecting.
                    boolean connected = activity.isAnimazeConnected();
                    // This resource is also the fallback when the action names none of the fields
                    // checked below.
                    int resId = R.drawable.ic_anm_logo;
                    if (!connected) {
                        PanelViews.setPanelIcon(panel, R.drawable.ic_anm_logo, 0.4F);
                        return 0;
                    }
                    ActionMessage.MacroPayload anmAction = ActionMessage.asMacroPayload(action);
                    if (anmAction == null) {
                        return 0;
                    }
                    // Value 1 holds an item id, and an item id takes priority over the scene,
                    // pose, action and idle fields checked in the else branch.
                    String itemId = null;
                    if (anmAction.valueAt(1).length() > 0) {
                        itemId = anmAction.valueAt(1);
                    }
                    if (itemId != null) {
                        boolean loading = false;
                        // An item image is requested only once iconSize is positive, and
                        // refreshPanels sets iconSize before it binds any panel.
                        if (itemId.length() > 0 && activity.iconSize > 0) {
                            ImageCache cache = activity.getImageCache();
                            String key = MainActivityBase.toIconKey(itemId);
                            if (cache.getCachedBitmap(key) == null && cache.getFallbackIcon(key) == 0) {
                                // Queue a load task for the item image unless one exists.
                                PanelIconLoadListener listener = activity.screenshotListener;
                                AnimazeClient client = activity.animazeClient;
                                boolean queued = false;
                                boolean pending;
                                // The pending check and the later put are done under the
                                // cache.loadingTasks lock, the same lock the start loop in refreshPanels
                                // holds. At most one task per key can be queued.
                                synchronized (cache.loadingTasks) {
                                    pending = cache.loadingTasks.containsKey(key);
                                }
                                // The bitmap and fallback are checked again after the pending
                                // test, and the client must exist and report ready. Otherwise
                                // nothing is queued and the placeholder is shown.
                                if (!pending && cache.getCachedBitmap(key) == null && cache.getFallbackIcon(key) == 0 && client != null
                                        && client.isReady() && itemId.length() > 0) {
                                    try {
                                        ImageCache.ScreenshotLoadTask task = new ImageCache.ScreenshotLoadTask(client,
                                                itemId, listener, key, cache);
                                        synchronized (cache.loadingTasks) {
                                            cache.loadingTasks.put(key, task);
                                            queued = true;
                                        }
                                    } catch (Exception e) {
                                        // When building the task throws, the key is removed, so a
                                        // later pass may queue it again.
                                        synchronized (cache.loadingTasks) {
                                            cache.loadingTasks.remove(key);
                                        }
                                    }
                                }
                                // Only a task queued by this call reports loading. When a task for
                                // the key already exists, the code falls through and shows the
                                // placeholder below until the image arrives.
                                loading = queued;
                            }
                        }
                        if (loading) {
                            return 1;
                        }
                        // Reached when no new task was queued: the image may already be cached, or
                        // another task for the key is still pending.
                        CachedBitmap entry = activity.getImageCache().getCachedBitmap(MainActivityBase.toIconKey(itemId));
                        if (entry != null && entry.bitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(entry.bitmap);
                            action.icon = drawable;
                            action.iconRes = 0;
                            action.iconScale = 1.0F;
                            action.altIconRes = 0;
                            PanelViews.setPanelDrawable(panel, drawable, action.iconScale);
                            return 0;
                        }
                        // With no bitmap, a cached fallback resource is stored on the action at
                        // scale 1. Only the 0.4 placeholder is kept on the view alone.
                        int cachedRes = activity.getImageCache().getFallbackIcon(MainActivityBase.toIconKey(itemId));
                        if (cachedRes == 0) {
                            PanelViews.setPanelIcon(panel, R.drawable.ic_anm_item, 0.4F);
                            return 0;
                        }
                        // The icon is drawn by the shared setPanelIcon call at the end, with the
                        // scale read below.
                        action.setIcon(1.0F, cachedRes, 0);
                        iconRes = action.iconRes;
                    } else {
                        // Same field priority as the Animaze description: get(0), then get(3),
                        // get(4), get(2).
                        if (anmAction.valueAt(0).length() > 0) {
                            resId = R.drawable.ic_anm_qscene;
                        } else if (anmAction.valueAt(3).length() > 0) {
                            resId = R.drawable.ic_anm_pose;
                        } else if (anmAction.valueAt(4).length() > 0) {
                            resId = R.drawable.ic_anm_spact;
                        } else if (anmAction.valueAt(2).length() > 0) {
                            resId = R.drawable.ic_anm_idle;
                        }
                        // When none of fields 0, 3, 4 or 2 is set, resId keeps ic_anm_logo, so the
                        // action still gets an icon at scale 1.
                        action.setIcon(1.0F, resId, 0);
                        iconRes = action.iconRes;
                    }
                    scale = action.iconScale;
                } else {
                    // Only app and shortcut types (1 and 2) resolve an icon here. Other types keep
                    // the panel's current icon.
                    if (type != 1 && type != 2) {
                        return 0;
                    }
                    // An app or shortcut action names its package in key, and the icon comes from
                    // the activity's app info cache.
                    AppInfoCache iconCache = activity.getAppInfoCache();
                    String packageName = action.key;
                    if (packageName != null && packageName.length() > 0) {
                        icon = iconCache.getIcon(action.key);
                        // A null icon means the app icon cache has not loaded it yet. Returning 2
                        // makes refreshPanels start the loader.
                        if (icon == null) {
                            return 2;
                        }
                        // The icon is stored on the action with the scale it already had, so the
                        // next pass takes the drawable path at the top.
                        action.icon = icon;
                        PanelViews.setPanelDrawable(panel, icon, action.iconScale);
                        return 0;
                    }
                    // With no package, the system default app icon is stored on the action at 0.6
                    // scale.
                    iconRes = android.R.drawable.sym_def_app_icon;
                    // The default icon is stored on the action, so later passes take the iconRes
                    // path and skip this branch.
                    action.iconRes = android.R.drawable.sym_def_app_icon;
                    scale = 0.6F;
                    action.iconScale = 0.6F;
                }
            } else {
                // Alternative icon reflects the current OBS state.
                int altRes = action.altIconRes;
                // For example, a ToggleStream action stores ic_obs_stream as iconRes and
                // ic_obs_stream_on as altIconRes. While OBS is connected and streaming, the panel
                // shows the second.
                if (altRes == R.drawable.ic_obs_stream_on) {
                    if (activity.isObsConnected() && activity.obsClient.streaming) {
                        iconRes = action.altIconRes;
                    }
                } else if (altRes == R.drawable.ic_obs_record_on) {
                    if (activity.isObsConnected() && activity.obsClient.recording) {
                        iconRes = action.altIconRes;
                    }
                } else if (altRes == R.drawable.ic_obs_recpause_on) {
                    ObsController obsClient;
                    if (activity.isObsConnected() && (obsClient = activity.obsClient).recording
                            && obsClient.recordPaused) {
                        iconRes = action.altIconRes;
                    }
                }
                scale = action.iconScale;
            }
            // Shared exit for every resource-based icon: the resolved resource is drawn at the
            // action's scale, and 0 is returned.
            PanelViews.setPanelIcon(panel, iconRes, scale);
        } else {
            // Empty or missing actions clear the icon at scale 1 but still get the level text and
            // description, so an unassigned panel keeps its label.
            PanelViews.setPanelIcon(panel, 0, 1.0F);
            if (action != null && (action.flags & 0x100000) == 0x100000) {
                ((TextView) panel.findViewById(R.id.tv)).setText("");
            } else {
                String text = PanelViews.getPanelText(slot);
                ((TextView) panel.findViewById(R.id.tv)).setText(text);
            }
            setPanelDescription(panel, action, activity);
        }
        return 0;
    }

    /**
     * A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
     */
    public static void detachFromParent(View view) {
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Each help text setter fills the title and the next and previous captions for one page,
     * skipping null views. The captions name the neighbours in the status, panels, OBS, VTS cycle
     * that showHelpStep walks.
     */
    public static void setObsHelpTexts(TextView title, TextView next, TextView prev) {
        if (null != title) {
            title.setText(R.string.s_dialog_mainobs_title);
        }
        if (null != next) {
            next.setText(R.string.s_dialog_movetovts);
        }
        if (null != prev) {
            prev.setText(R.string.s_dialog_movetopanels);
        }
    }

    public static void setPanelsHelpTexts(TextView title, TextView next, TextView prev) {
        if (null != title) {
            title.setText(R.string.s_dialog_mainpanels_title);
        }
        if (null != next) {
            next.setText(R.string.s_dialog_movetoobs);
        }
        if (null != prev) {
            prev.setText(R.string.s_dialog_movetobase);
        }
    }

    public static void setStatusHelpTexts(TextView title, TextView next, TextView prev) {
        if (null != title) {
            title.setText(R.string.s_dialog_mainstatus_title);
        }
        if (null != next) {
            next.setText(R.string.s_dialog_movetopanels);
        }
        if (null != prev) {
            prev.setText(R.string.s_dialog_movetovts);
        }
    }

    public static void setVtsHelpTexts(TextView title, TextView next, TextView prev) {
        if (null != title) {
            title.setText(R.string.s_dialog_mainvts_title);
        }
        if (null != next) {
            next.setText(R.string.s_dialog_movetobase);
        }
        if (null != prev) {
            prev.setText(R.string.s_dialog_movetoobs);
        }
    }

    public static void disposeVtsPlugin(MainFragment fragment) {
        // The plugin is disconnected and cleared, so repeated calls do nothing.
        VSPlugin plugin = fragment.vtsPlugin;
        if (null != plugin) {
            plugin.disconnect();
            fragment.vtsPlugin = null;
        }
    }

    // Lets the dialog window draw edge to edge.
    public static void applyDialogInsets(Dialog dialog, View view) {
        // The decor no longer fits the system windows, so the dialog content may extend under the
        // bars. The bars are then hidden and come back briefly on a swipe.
        WindowCompat.setDecorFitsSystemWindows(dialog.getWindow(), false);
        Window window = dialog.getWindow();
        WindowInsetsControllerCompat.Impl controller;
        // API 30 and above wrap the window's insets controller, while older versions use the
        // view-based controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat.Impl30 controller30 = new WindowInsetsControllerCompat.Impl30(window.getInsetsController());
            controller = controller30;
            controller30.mWindow = window;
        } else {
            controller = new WindowInsetsControllerCompat.Impl20(window, view);
        }
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    // Pages cycle forward: status, panels, OBS, VTS.
    public static void showHelpStep(View view, LinearLayout layout, boolean forward) {
        if (null == view || null == layout) {
            return;
        }

        View vStatus = layout.findViewById(R.id.ll_helpstatus);
        View vPanels = layout.findViewById(R.id.ll_helppanels);
        View vObs = layout.findViewById(R.id.ll_helpobs);
        View vVTS = layout.findViewById(R.id.ll_helpvts);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        TextView tvNext = layout.findViewById(R.id.tv_nextback);
        TextView tvPrev = layout.findViewById(R.id.tv_prev);

        // Exactly one page is expected to be visible. The chain tests them in order, and if none
        // is visible nothing changes.
        if (vStatus.getVisibility() == View.VISIBLE) {
            vStatus.setVisibility(View.GONE);
            if (forward) {
                setPanelsHelpTexts(tvTitle, tvNext, tvPrev);
                vPanels.setVisibility(View.VISIBLE);
            } else {
                setVtsHelpTexts(tvTitle, tvNext, tvPrev);
                vVTS.setVisibility(View.VISIBLE);
            }
        } else if (vPanels.getVisibility() == View.VISIBLE) {
            vPanels.setVisibility(View.GONE);
            if (forward) {
                setObsHelpTexts(tvTitle, tvNext, tvPrev);
                vObs.setVisibility(View.VISIBLE);
                // Only the OBS page has an animation. It is started whenever that page appears and
                // stopped whenever it leaves, in either direction.
                toggleAnimation((ImageView) vObs.findViewById(R.id.iv_anim), true);
            } else {
                setStatusHelpTexts(tvTitle, tvNext, tvPrev);
                vStatus.setVisibility(View.VISIBLE);
            }
        } else if (vObs.getVisibility() == View.VISIBLE) {
            // The animation is stopped before the page is hidden, so it does not keep running
            // while out of view.
            toggleAnimation((ImageView) vObs.findViewById(R.id.iv_anim), false);
            vObs.setVisibility(View.GONE);
            if (forward) {
                setVtsHelpTexts(tvTitle, tvNext, tvPrev);
                vVTS.setVisibility(View.VISIBLE);
            } else {
                setPanelsHelpTexts(tvTitle, tvNext, tvPrev);
                vPanels.setVisibility(View.VISIBLE);
            }
        } else if (vVTS.getVisibility() == View.VISIBLE) {
            vVTS.setVisibility(View.GONE);
            if (forward) {
                setStatusHelpTexts(tvTitle, tvNext, tvPrev);
                vStatus.setVisibility(View.VISIBLE);
            } else {
                setObsHelpTexts(tvTitle, tvNext, tvPrev);
                vObs.setVisibility(View.VISIBLE);
                toggleAnimation((ImageView) vObs.findViewById(R.id.iv_anim), true);
            }
        }
    }

    // With a key, only updates the icon if the action shows that image.
    public static boolean applyObsActionIcon(MainActivityBase activity, String key, ActionMessage action) {
        // With iconSize 0, createStackedIcon returns null, so no stacked icon is stored until
        // refreshPanels has measured the icon size.
        int size = activity.iconSize;
        // The payload is used without a null check, so it is expected to exist for every type 16
        // action.
        ActionMessage.HotkeyPayload obsAction = ActionMessage.asHotkeyPayload(action);
        String[] scenes = obsAction.keys;
        if (scenes != null && scenes.length > 0) {
            if (key != null) {
                boolean found = false;
                for (String scene : scenes) {
                    if (key.equals(scene)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            // The stack is built only when every drawn image is cached, so a partly loaded stack
            // is never stored. Otherwise it returns false, and a later key arrival tries again.
            if (hasAllImages(obsAction.keys, activity)) {
                BitmapDrawable drawable = createStackedIcon(activity.getImageCache(), size, obsAction.keys);
                if (drawable != null) {
                    action.icon = drawable;
                    action.iconRes = 0;
                    action.iconScale = 1.0F;
                    action.altIconRes = 0;
                    return true;
                }
            }
        } else {
            // Sources are handled like scenes, and only the scale differs.
            String[] sources = obsAction.modifiers;
            if (sources != null && sources.length > 0) {
                if (key != null) {
                    boolean found = false;
                    for (String source : sources) {
                        if (key.equals(source)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
                if (hasAllImages(obsAction.modifiers, activity)) {
                    BitmapDrawable drawable = createStackedIcon(activity.getImageCache(), size, obsAction.modifiers);
                    if (drawable != null) {
                        action.icon = drawable;
                        action.iconRes = 0;
                        // Source stacks are stored at 0.6 scale, while scene stacks use 1.0.
                        action.iconScale = 0.6F;
                        action.altIconRes = 0;
                        return true;
                    }
                }
            } else {
                // A held, non-toggle request maps its label to a fixed icon and returns true.
                // Every other combination falls to the 0.6 default below and returns false.
                if (obsAction.isHeld() && !obsAction.isToggle()) {
                    if (obsAction.isHeld()) {
                        String name = obsAction.label;
                        if (name != null) {
                            // Each known label picks its icon at scale 1. An unknown label, or a
                            // null one through the fallback below, gets ic_obs at 0.6.
                            if (name.equals("Screenshot")) {
                                action.setIcon(1.0F, R.drawable.ic_obs_screenshot, 0);
                            } else if (obsAction.label.equals("StartStream")) {
                                action.setIcon(1.0F, R.drawable.ic_obs_stream, 0);
                            } else if (obsAction.label.equals("StopStream")) {
                                action.setIcon(1.0F, R.drawable.ic_obs_stream_on, 0);
                            } else if (obsAction.label.equals("ToggleRecord")) {
                                // Toggle requests also set an alternative icon. bindPanel shows it
                                // only while OBS reports the matching recording, streaming or
                                // paused state.
                                action.setIcon(1.0F, R.drawable.ic_obs_record, R.drawable.ic_obs_record_on);
                            } else if (obsAction.label.equals("ToggleStream")) {
                                action.setIcon(1.0F, R.drawable.ic_obs_stream, R.drawable.ic_obs_stream_on);
                            } else if (obsAction.label.equals("PauseRecord")) {
                                action.setIcon(1.0F, R.drawable.ic_obs_recpause, R.drawable.ic_obs_recpause_on);
                            } else {
                                action.setIcon(0.6F, R.drawable.ic_obs, 0);
                            }
                            return true;
                        }
                    }
                    // Reached when the label is null. The generic icon is still stored, and true
                    // is returned.
                    action.setIcon(0.6F, R.drawable.ic_obs, 0);
                    return true;
                }
                // Scene and hotkey actions get the default icon here, but the method still returns
                // false.
                action.setIcon(0.6F, R.drawable.ic_obs, 0);
            }
        }
        return false;
    }

    // Checks whether the last (up to three) images are cached.
    public static boolean hasAllImages(String[] keys, MainActivityBase activity) {
        // An empty array counts as complete, so callers treat it as nothing to wait for.
        int length = keys.length;
        if (length <= 0) {
            return true;
        }
        int count = Math.min(keys.length, 3);
        ImageCache cache = activity.getImageCache();
        int loaded = 0;
        for (int index = keys.length - count; index < keys.length; index++) {
            CachedBitmap entry = cache.getCachedBitmap(keys[index]);
            if (entry != null && entry.bitmap != null) {
                loaded++;
            }
        }
        // For example, keys {a, b, c, d} check b, c and d, and all three must have loaded bitmaps.
        return loaded >= count;
    }

    public static void setPanelDescription(ViewGroup panel, ActionMessage action, MainActivityBase activity) {
        // The text stays empty when the action is missing or has flag 0x200000, which clears any
        // earlier description on the panel.
        String text = "";
        if (action != null && (action.flags & 0x200000) != 0x200000) {
            String label = action.label;
            // A non-empty explicit label wins over any text derived from the action type.
            if (label != null && label.length() > 0) {
                text = action.label;
            } else {
                int type = action.type;
                if (type == 16) {
                    ActionMessage.HotkeyPayload obsAction = ActionMessage.asHotkeyPayload(action);
                    if (obsAction != null) {
                        String name = obsAction.label;
                        if (name != null) {
                            // Non-toggle actions show the bare name. For toggles, the prefix is
                            // built from four flags as they stand: isHidden adds the C or Ctrl
                            // part, isLocked S or Shift, isMuted A or Alt, and isSilent Cmd.
                            if (obsAction.isToggle()) {
                                // Modifier key prefix for the hotkey name.
                                String prefix = "";
                                // A single flag gives the long form and two or more give short
                                // letters. For example, isHidden with isSilent gives "C-Cmd-", and
                                // isLocked alone gives "Shift-".
                                if (obsAction.isHidden()) {
                                    if (obsAction.isLocked()) {
                                        prefix = "C-S-" + (obsAction.isMuted() ? "A-" : "")
                                                + (obsAction.isSilent() ? "Cmd-" : "");
                                    } else if (!obsAction.isMuted()) {
                                        prefix = obsAction.isSilent() ? "C-Cmd-" : "Ctrl-";
                                    } else {
                                        prefix = "C-A-" + (obsAction.isSilent() ? "Cmd-" : "");
                                    }
                                } else if (!obsAction.isLocked()) {
                                    boolean alt = obsAction.isMuted();
                                    boolean cmd = obsAction.isSilent();
                                    if (alt) {
                                        prefix = cmd ? "A-Cmd-" : "Alt-";
                                    } else if (cmd) {
                                        prefix = "Cmd-";
                                    }
                                } else if (!obsAction.isMuted()) {
                                    prefix = obsAction.isSilent() ? "S-Cmd-" : "Shift-";
                                } else {
                                    prefix = "S-A-" + (obsAction.isSilent() ? "Cmd-" : "");
                                }
                                text = prefix + name;
                            } else {
                                text = name;
                            }
                        }
                    }
                } else if (type == 64) {
                    ActionMessage.MacroPayload anmAction = ActionMessage.asMacroPayload(action);
                    if (anmAction != null) {
                        // Same field priority as the icon in bindPanel. Item names are looked up
                        // only while Animaze is connected.
                        if (anmAction.valueAt(0).length() > 0) {
                            text = anmAction.valueAt(0);
                        } else if (anmAction.valueAt(3).length() > 0) {
                            text = anmAction.valueAt(3);
                        } else if (anmAction.valueAt(4).length() > 0) {
                            text = anmAction.valueAt(4);
                        } else if (anmAction.valueAt(2).length() > 0) {
                            text = anmAction.valueAt(2);
                        } else if (anmAction.valueAt(1).length() > 0 && activity.isAnimazeConnected()) {
                            // An item id is turned into a name only while Animaze is connected.
                            // Otherwise the description stays empty, and a missing response cache
                            // gives null text.
                            AnimazeClient client = activity.animazeClient;
                            String itemId = anmAction.valueAt(1);
                            AnimazeClient.ResponseCache table = client.cache;
                            if (table == null) {
                                text = null;
                            } else {
                                text = table.emoteNames.get(itemId);
                            }
                        }
                    }
                }
            }
        }
        // The same text goes to the main, stroke and shadow views, and any view the panel layout
        // lacks is skipped.
        TextView tvDesc = panel.findViewById(R.id.desc);
        TextView tvStroke = panel.findViewById(R.id.descstroke);
        TextView tvShadow = panel.findViewById(R.id.descshadow);
        if (tvDesc != null) {
            tvDesc.setText(text);
        }
        if (tvStroke != null) {
            tvStroke.setText(text);
        }
        if (tvShadow != null) {
            tvShadow.setText(text);
        }
    }

    public static void styleTrapezoidPanel(ViewGroup panel, boolean isSelected, boolean isHighlighted, String label) {
        // Selected wins over highlighted. A highlighted but unselected panel gets the selected
        // frame, and a selected one gets the pressed frame.
        panel.setBackgroundResource(!isSelected && isHighlighted ? R.drawable.bg_trapez_frame_selected
                : isSelected ? R.drawable.bg_trapez_frame_pressed
                : R.drawable.btn_panel_trapez);
        setPanelLabel(panel, label);
    }

    /**
     * The cache check lets repeated refreshes skip setText. refreshPanels clears the tag first
     * when it needs the label written regardless.
     */
    public static void setPanelLabel(ViewGroup panel, String label) {
        // The tag caches the last label so unchanged labels skip setText. label must not be null.
        if (panel.getTag() != null && panel.getTag() instanceof String && label.equals((String) panel.getTag())) {
            return;
        }
        panel.setTag(label);
        ((TextView) panel.findViewById(R.id.tv)).setText(label);
    }

    public static void toggleAnimation(ImageView ivAnim, boolean start) {
        if (null == ivAnim) {
            return;
        }
        // Only AnimationDrawable images are started or stopped. Other drawables are ignored.
        Drawable drawable = ivAnim.getDrawable();
        if (null != drawable && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (start) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
    }

    /**
     * Both animation views of a tutorial layout start or stop together, and toggleAnimation skips
     * any that is missing.
     */
    public static void toggleTutorialAnimations(LinearLayout layout, boolean start) {
        if (null == layout) {
            return;
        }
        toggleAnimation((ImageView) layout.findViewById(R.id.iv_anim), start);
        toggleAnimation((ImageView) layout.findViewById(R.id.iv_anim0), start);
    }

    /**
     * Builds and shows the editing popup for editingPanel next to v. The slot picks which action
     * of the panel is edited, and layoutKind picks the popup layout and its copy and paste rules.
     */
    public final void showPanelPopup(View v, int panelType, MainActivityBase activity, int slot, int layoutKind) {
        // openPanel captures the panel being edited now, so the handler below still knows it after
        // editingPanel is cleared.
        int openPanel = editingPanel;
        // editingPanel is cleared on popup dismissal or cancel, so a late call after that does
        // nothing.
        if (openPanel == 0) {
            return;
        }
        // The chosen slot is stored for later handlers, and it is also used for this popup's
        // title, copy state and paste rules.
        mEditSlot = slot;
        final int width = v.getWidth();
        final int height = v.getHeight();
        // Layout kinds 1 to 5 each pick a four-panel layout, and every other kind, 0 included,
        // picks the two-panel layout.
        Popup4Panels popupLayout = (Popup4Panels) LayoutInflater.from(activity)
                .inflate(layoutKind != 1
                        ? layoutKind != 2
                        ? layoutKind != 3
                        ? layoutKind != 4
                        ? layoutKind != 5 ? R.layout.popup_2panelsnoc
                        : R.layout.popup_4panelsobsanm
                        : R.layout.popup_4panelsanm
                        : R.layout.popup_4panelsobsvts
                        : R.layout.popup_4panelsvts : R.layout.popup_4panelsobs,
                        null);
        // The state panel's first slot uses the long-tap hint as its title instead of the panel
        // text.
        String levelPattern = slot == 0 && editingPanel == 8 ? getString(R.string.editmisclongtap)
                : PanelViews.getPanelText(editingPanel);
        // The title shows the edited panel's icon on its left.
        int iconResId = PanelViews.getIconRes(editingPanel);
        TextView tvTitle = popupLayout.findViewById(R.id.tv_title);
        // Bit 1: copy is available, bit 2: paste is available.
        int menuState = 0;
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        tvTitle.setText(levelPattern);
        popupLayout.findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
        int panel = editingPanel;
        MainActivityBase activityForList = getMainActivity();
        if (null != activityForList) {
            // The action is looked up by panel and slot, and copy is offered only when it is
            // non-empty.
            ActionMessage commandEdit = activityForList.getPageItem(PanelViews.getSettingFlag(panel, slot));
            int canCopy = commandEdit != null && commandEdit.type != 0 ? 1 : 0;
            ActionMessage copied = mCopiedAction;
            boolean canPaste = copied != null && copied.type != 0;
            if (canPaste) {
                // Paste is suppressed if the copied action does not fit the slot.
                int copiedType = copied.type;
                boolean isObs = copiedType == 16;
                boolean isVts = copiedType == 32;
                boolean isAnm = copiedType == 64;
                // Service types each fit one slot: 16 only slot 1, 32 only slot 2 and 64 only slot
                // 3. Slot 0, like the other slots, accepts every other type.
                if (slot == 0 && (isObs || isVts || isAnm) || slot == 1 && (isVts || isAnm)
                        || slot == 2 && (isObs || isAnm) || slot == 3 && (isObs || isVts)) {
                    canPaste = false;
                }
            }
            // For example, a non-empty slot and a copy that does not fit give 1 (copy only), and
            // an empty slot with a fitting copy gives 2 (paste only).
            menuState = (canPaste ? 2 : 0) | canCopy;
        }
        ActionMessage copied = mCopiedAction;
        // On non-extended panels, the combined layouts re-enable paste. Layout 3 accepts anything
        // but Animaze, and layout 5 anything but VTS.
        if (copied != null && copied.type != 0 && !NoiseHistogram.isExtended(panelType)) {
            if (layoutKind == 3 && mCopiedAction.type != 64) {
                menuState |= 2;
            }
            if (layoutKind == 5 && mCopiedAction.type != 32) {
                menuState |= 2;
            }
        }
        // Update copy button if 4 panel popup.
        if (mapPanelSlot(layoutKind, 2) == 3) {
            // menuState 1 is copy only, 2 is paste only, and both 3 and 0 use the combined icon.
            // The text still tells 3 apart from 0.
            int iconRes = menuState == 1 ? R.drawable.ic_menu_copypanel
                    : menuState == 2 ? R.drawable.ic_menu_pastepanel
                    : R.drawable.ic_menu_copypastepanel;
            int stringRes = menuState == 1 ? R.string.s_popup_copy_2lines
                    : menuState == 2 ? R.string.s_popup_paste_2lines
                    : menuState == 3 ? R.string.s_popup_copypaste_2lines
                    : R.string.s_popup_nocopytarget_2lines;
            ImageView rt = popupLayout.findViewById(R.id.iv_rt);
            if (null != rt) {
                rt.setImageResource(iconRes);
            }
            TextView rTxt = popupLayout.findViewById(R.id.tv_rt);
            if (null != rTxt) {
                rTxt.setText(stringRes);
            }
        }
        // The handler gets the layout kind, the panel captured at entry, the menu state, the slot,
        // the anchor view with its size, and the panel key.
        popupLayout.setListener(new PopupActionHandler(this, layoutKind, openPanel, menuState, slot, v, width,
                height, panelType));
        if (mView != null) {
            // The popup is placed on v, offset by a tenth of its width and height, and is shown
            // only while the fragment has a view.
            MenuPopup.showMenuInGroup(popupLayout, new MenuPopup.MenuListener() {
                @Override
                public final void onItemClick(View view, int item) {
                }

                @Override
                public final void onDismiss() {
                    // Leaving the popup in any way ends editing of that panel and redraws it
                    // without the editing mark.
                    editingPanel = 0;
                    refreshPanels(getMainActivity());
                }
            }, v, R.drawable.floating_list_background, width / 10, height / 10);
        }
    }

    /**
     * Binds every view field and listener to a newly inflated layout, and styles it with the
     * current page colour and overlay.
     */
    public final void bindViews(View view, MainActivity activity) {
        // A clockPos of 0 leaves the clock invisible while it keeps its space. Any other value is
        // used directly as the clock's FrameLayout gravity.
        int clockPosition = AppSettings.AppearanceSettings.clockPos;
        TextClock tcClock = view.findViewById(R.id.clock);
        if (clockPosition != 0) {
            FrameLayout.LayoutParams layoutClockParentParams = (FrameLayout.LayoutParams) tcClock.getLayoutParams();
            // The clock's layout params are replaced only when the gravity differs, using a copy
            // of the current params.
            if (null != layoutClockParentParams && layoutClockParentParams.gravity != clockPosition) {
                FrameLayout.LayoutParams layoutClockParams = new FrameLayout.LayoutParams(layoutClockParentParams);
                layoutClockParams.gravity = clockPosition;
                tcClock.setLayoutParams(layoutClockParams);
            }
        }
        FrameLayout flClock = view.findViewById(R.id.fl_clock);
        // The clock is black when IconUtils.isDarkColor returns true for the brightened panel
        // colour, and uses the normal text colour otherwise. updateTitle repeats this rule after a
        // page change.
        tcClock.setTextColor(resolveColor(IconUtils.isDarkColor(brighten(mPanelColor)) ? R.color.black
                : R.color.text));
        flClock.setVisibility(clockPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        View vNavSpacer = view.findViewById(R.id.v_navspacer);
        if (null != vNavSpacer) {
            // The nav spacer shows only with right-side navigation, a non-null activity and an
            // activity that needs it.
            vNavSpacer.setVisibility(!AppSettings.AppearanceSettings.rightNav || activity == null
                    || !activity.needsNavSpacer() ? View.GONE : View.VISIBLE);
        }
        // Every view field is reassigned here, so a second call after re-inflation rebinds the
        // fragment to the new layout.
        mFLAd = view.findViewById(R.id.fl_ads);
        mRLStatus = view.findViewById(R.id.rl_status);
        mTVStatus = view.findViewById(R.id.tv_status);
        mTVFukidashiPanel = view.findViewById(R.id.tv_fukidashipanel);
        // Both message bubbles start hidden on every freshly bound layout.
        if (null != mTVFukidashiPanel) {
            mTVFukidashiPanel.setVisibility(View.GONE);
        }
        fukidashiStatusText = view.findViewById(R.id.tv_fukidashistatus);
        if (null != fukidashiStatusText) {
            fukidashiStatusText.setVisibility(View.GONE);
        }
        mPanelHighShort = PanelViews.findPanel(view, R.id.panel_highshort);
        mPanelHighGap = PanelViews.findPanel(view, R.id.panel_highgap);
        mPanelHighLong = PanelViews.findPanel(view, R.id.panel_highlong);
        mPanelLowShort = PanelViews.findPanel(view, R.id.panel_lowshort);
        mPanelLowGap = PanelViews.findPanel(view, R.id.panel_lowgap);
        mPanelLowLong = PanelViews.findPanel(view, R.id.panel_lowlong);
        mPanelCough = PanelViews.findPanel(view, R.id.panel_cough);
        mPanelState = view.findViewById(R.id.panel_state);
        mPanelHighExt = PanelViews.findPanel(view, R.id.panel_highextra);
        mPanelLowExt = PanelViews.findPanel(view, R.id.panel_lowextra);
        // The state panel is looked up directly, not through PanelViews.findPanel like the sound
        // panels.
        mTVCurrentState = mPanelState.findViewById(R.id.tv);
        mIVListen = view.findViewById(R.id.iv_listen);
        mIVMode = view.findViewById(R.id.iv_mode);
        mIVMenu = view.findViewById(R.id.iv_menu);

        // All nine event panels and the state panel share this fragment's onClick and onLongClick
        // handlers.
        mPanelHighShort.setOnClickListener(this);
        mPanelHighGap.setOnClickListener(this);
        mPanelHighLong.setOnClickListener(this);
        mPanelLowShort.setOnClickListener(this);
        mPanelLowGap.setOnClickListener(this);
        mPanelLowLong.setOnClickListener(this);
        mPanelCough.setOnClickListener(this);
        mPanelState.setOnClickListener(this);
        mPanelHighExt.setOnClickListener(this);
        mPanelLowExt.setOnClickListener(this);

        mPanelHighShort.setOnLongClickListener(this);
        mPanelHighGap.setOnLongClickListener(this);
        mPanelHighLong.setOnLongClickListener(this);
        mPanelLowShort.setOnLongClickListener(this);
        mPanelLowGap.setOnLongClickListener(this);
        mPanelLowLong.setOnLongClickListener(this);
        mPanelCough.setOnLongClickListener(this);
        mPanelState.setOnLongClickListener(this);
        mPanelHighExt.setOnLongClickListener(this);
        mPanelLowExt.setOnLongClickListener(this);

        // iv_listen and iv_menu take only taps, while iv_mode and rl_status take taps and long
        // presses.
        mIVListen.setOnClickListener(this);
        mRLStatus.setOnClickListener(this);
        mIVMode.setOnClickListener(this);
        mIVMenu.setOnClickListener(this);
        mIVMode.setOnLongClickListener(this);
        mRLStatus.setOnLongClickListener(this);

        // The indicator's drawable must be a ClipDrawable, or this cast throws.
        mClipDrawableIndicator = (ClipDrawable) ((ImageView) view.findViewById(R.id.iv_indicator)).getDrawable();
        // mIVIndicator is found again by the same id that the clip drawable above was read from.
        mIVIndicator = view.findViewById(R.id.iv_indicator);

        // Apply customized fragment backdrop.
        applyPanelStyle(view);
    }

    /**
     * panel and slot select the page item through PanelViews.getSettingFlag, the same key that
     * showPanelPopup and pastePanel use.
     */
    public final void copyPanel(int panel, int slot) {
        int actionId = PanelViews.getSettingFlag(panel, slot);
        MainActivityBase activity = getMainActivity();
        if (activity != null) {
            ActionMessage action = activity.getPageItem(actionId);
            // A missing item leaves the previous copy in place, but an existing item of type 0
            // replaces it.
            if (action != null) {
                // The copy is rebuilt from the serialized form instead of keeping the page item's
                // reference.
                mCopiedAction = ActionMessage.deserialize(ActionMessage.serialize(action));
            }
        }
        // Copying ends editing of that panel and redraws it without the edit mark.
        editingPanel = 0;
        refreshPanels(getMainActivity());
    }

    /**
     * Reads the current page's name, colour and overlay pattern, restyles the current layout, and
     * sets the activity title.
     */
    public final void updateTitle(MainActivityBase activity) {
        PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        View content = null;
        String name;
        if (command == null) {
            name = null;
        } else {
            name = command.title;
        }
        // A page with a non-empty name shows the page prefix string followed by the name.
        // Otherwise the app name is shown.
        String title = name != null && name.length() > 0 ? getString(R.string.page_setprefix) + name
                : getString(R.string.app_name);
        PageItem colorCommand = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        int panelColor;
        if (colorCommand != null) {
            panelColor = colorCommand.gridOption;
        } else {
            panelColor = 0;
        }
        // Same colour rule as onCreateView: a gridOption of 0 means the grey default.
        mPanelColor = panelColor == 0 ? activity.getColor(R.color.colorGrayMat) : panelColor;
        PageItem patternCommand = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        int pattern;
        if (patternCommand == null) {
            pattern = 0;
        } else {
            pattern = patternCommand.patternOption;
        }
        // The page pattern packs three bytes: style in bits 0-7, overlay alpha in bits 8-15 and
        // grey tint in bits 16-23. For example, 0x408003 gives style 3, alpha 128 and tint 64.
        mOverlayStyle = pattern & 0xff;
        mOverlayAlpha = (0xff00 & pattern) >> 8;
        mOverlayTint = (pattern & 0xff0000) >> 16;
        // mView is the FrameLayout wrapper from onCreateView, and its first child is the inflated
        // layout that carries the backdrop and the clock.
        View root = mView;
        if (root != null && root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
            content = ((ViewGroup) mView).getChildAt(0);
        }
        if (content != null) {
            applyPanelStyle(content);
            TextView tcClock = (TextClock) content.findViewById(R.id.clock);
            if (tcClock != null) {
                tcClock.setTextColor(resolveColor(IconUtils.isDarkColor(brighten(mPanelColor)) ? R.color.black
                        : R.color.text));
            }
        }
        // The title is padded with a space on each side.
        activity.setTitleText(new SpannableString(" " + title + " "));
    }

    /**
     * Returns false only when there is no activity, and true otherwise, so a long press is
     * consumed whenever the action ran.
     */
    public final boolean toggleFloatingList(boolean isLongPress) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return false;
        }
        activity.onUserAction();
        // Comparison binds as (modeButton == 1) == isLongPress. With modeButton 1, a long press
        // toggles the floating list and a tap toggles edit mode. With any other value, the roles
        // are swapped.
        if (AppSettings.AppearanceSettings.modeButton == 1 == isLongPress) {
            // Toggle floating list open.
            View listVisible = activity.findViewById(R.id.fl_list);
            // For example, a visible list is hidden, and a hidden or missing one is shown.
            boolean show = !(listVisible != null && listVisible.getVisibility() == View.VISIBLE);
            View list = activity.findViewById(R.id.fl_list);
            if (list != null) {
                list.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } else {
            // Toggle panel edit mode.
            setEditMode(activity, !mEditMode);
        }
        return true;
    }

    /**
     * slot picks the base label text and mask picks the press count. The count is appended only
     * while showCount is positive and the count is above 0.
     */
    public final String buildPanelLabel(int slot, int mask) {
        String level = PanelViews.getPanelText(slot);
        if (AppSettings.AppearanceSettings.showCount > 0) {
            // Counts come from the primary table. recordPress also fills the secondary one.
            int count = ((SparseIntArray) mPressCounter.primaryCounts).get(mask, 0);
            if (count > 0) {
                String countText = String.valueOf(count);
                if (level.length() == 0) {
                    level = countText;
                } else {
                    int digits;
                    // The count moves to its own line once it has at least countDigits digits,
                    // except on cough slot 7. With countDigits 3, 120 gives "label:\n120" and 45
                    // gives "label:45". An empty label shows the count alone.
                    if (slot != 7 && (digits = AppSettings.AppearanceSettings.countDigits) > 0
                            && digits <= countText.length()) {
                        level = level + ":\n" + countText;
                    } else {
                        level = level + ":" + countText;
                    }
                }
            }
        }
        return level;
    }

    /**
     * The pasted item is stored under the same key that copyPanel reads, chosen by panel and slot.
     */
    public final void pastePanel(int panel, int slot) {
        int actionId = PanelViews.getSettingFlag(panel, slot);
        MainActivityBase activity = getMainActivity();
        if (activity != null) {
            ActionMessage copied = mCopiedAction;
            // Only a non-empty copy is pasted, and it overwrites the target item as a fresh
            // object.
            if (copied != null && copied.type != 0) {
                // The stored copy is serialized again for each paste, so pasting twice gives two
                // separate objects.
                activity.setPageItem(actionId, ActionMessage.deserialize(ActionMessage.serialize(copied)));
            }
        }
        // Like copyPanel, pasting ends editing of the panel and redraws it.
        editingPanel = 0;
        refreshPanels(getMainActivity());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Resetting the stored size to 0 makes the next layout pass count as a change and run
        // refreshAll.
        super.onCreate(savedInstanceState);
        // State is reset and a new press counter created each time the fragment is created.
        mViewHeight = 0;
        mViewWidth = 0;
        mSelectedPanel = 0;
        mHighlightedPanel = 0;
        mStatusTextRes = 0;
        mPressCounter = new PressCounter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is dereferenced at once below, so it must exist when the view is created.
        MainActivity activity = getMainActivity();

        // Initialize resources.
        mTextColor = activity.getColorStateList(R.color.text);
        mTintMessage = activity.getColor(R.color.colorTintNeutral);

        // Determine panel color.
        PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        int panelColor = ((null != command) ? command.gridOption : 0);
        // A gridOption of 0 means no custom colour, so the grey default is used.
        mPanelColor = (0 == panelColor) ? activity.getColor(R.color.colorGrayMat) : panelColor;

        // Determine overlay pattern.
        PageItem patternCommand = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        int pattern = ((null != patternCommand) ? patternCommand.patternOption : 0);
        mOverlayStyle = pattern & 0xFF;
        mOverlayAlpha = (pattern & 0xFF00) >> 8;
        mOverlayTint = (pattern & 0xFF0000) >> 16;

        // The wrapper is the fragment's root view for its whole life, while its single child is
        // replaced on configuration changes.
        ViewGroup flFragment = new FrameLayout(activity);
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The listener is registered before the first layout, so the first real size triggers
        // refreshAll.
        view.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        bindViews(view, activity);
        // The inflated layout is wrapped in a FrameLayout so that onConfigurationChanged can swap
        // the child while the fragment's root view stays the same.
        flFragment.addView(view);
        return flFragment;
    }

    /**
     * newPanel is a panel number from 1 to 10, or 0 for none. newStatus is a string resource id,
     * or 0 to keep the current text.
     */
    public final void updateHighlights(int newPanel, int newStatus) {
        // Update layout image if changed.
        if (mSelectedPanel != newPanel) {
            mSelectedPanel = newPanel;
            // The time of each selection change is recorded so recordPress can keep a fresh
            // selection visible for mSelectHintDelay.
            mLastSelectTime = SystemClock.elapsedRealtime();
            // Highlighting uses the previous mHighlightedPanel, which is only updated after this
            // block. For example, selecting panel 3 after panel 1 gives panel 3 the pressed frame
            // and panel 1 the selected frame.
            styleTrapezoidPanel(mPanelHighShort, newPanel == 1, mHighlightedPanel == 1, buildPanelLabel(1, 16));
            styleTrapezoidPanel(mPanelHighGap, newPanel == 2, mHighlightedPanel == 2, buildPanelLabel(2, 512));
            styleTrapezoidPanel(mPanelHighLong, newPanel == 3, mHighlightedPanel == 3, buildPanelLabel(3, 32));
            styleTrapezoidPanel(mPanelLowShort, newPanel == 4, mHighlightedPanel == 4, buildPanelLabel(4, 4));
            styleTrapezoidPanel(mPanelLowGap, newPanel == 5, mHighlightedPanel == 5, buildPanelLabel(5, 256));
            styleTrapezoidPanel(mPanelLowLong, newPanel == 6, mHighlightedPanel == 6, buildPanelLabel(6, 8));

            // The cough panel uses the half-size frames, with the same choice of selected,
            // highlighted or plain frame as the full panels.
            boolean isCoughSelected = newPanel == 7;
            boolean isCoughHighlighted = mHighlightedPanel == 7;
            String coughLabel = buildPanelLabel(7, 1024);
            mPanelCough.setBackgroundResource(!isCoughSelected && isCoughHighlighted
                    ? R.drawable.bg_trapezhalf_frame_selected
                    : isCoughSelected ? R.drawable.bg_trapezhalf_frame_pressed
                    : R.drawable.btn_panelhalf_trapez);
            setPanelLabel(mPanelCough, coughLabel);

            // The extra panels are restyled only while visible. refreshPanels shows them only on
            // unlocked pages with flag bit 1.
            if (mPanelHighExt.getVisibility() == View.VISIBLE) {
                boolean isSelected = newPanel == 9;
                boolean isHighlighted = mHighlightedPanel == 9;
                String label = buildPanelLabel(9, 2048);
                mPanelHighExt.setBackgroundResource(!isSelected && isHighlighted
                        ? R.drawable.bg_trapezrev_frame_selected
                        : isSelected ? R.drawable.bg_trapezrev_frame_pressed
                        : R.drawable.btn_panel_trapezrev);
                setPanelLabel(mPanelHighExt, label);
            }
            if (mPanelLowExt.getVisibility() == View.VISIBLE) {
                boolean isSelected = newPanel == 10;
                boolean isHighlighted = mHighlightedPanel == 10;
                String label = buildPanelLabel(10, 4096);
                mPanelLowExt.setBackgroundResource(!isSelected && isHighlighted
                        ? R.drawable.bg_trapezrev_frame_selected
                        : isSelected ? R.drawable.bg_trapezrev_frame_pressed
                        : R.drawable.btn_panel_trapezrev);
                setPanelLabel(mPanelLowExt, label);
            }
        }

        // Update panel text.
        if (newPanel != 0) {
            // mHighlightedPanel keeps the last non-zero panel, so clearing the selection later
            // leaves that panel in the highlighted frame.
            mHighlightedPanel = newPanel;
            mTVCurrentState.setTextColor(mTextColor);
        } else {
            // With no panel selected, the label takes the message colour while a status is given
            // and the normal colour otherwise.
            if (newStatus != 0) {
                mTVCurrentState.setTextColor(mTintMessage);
            } else {
                mTVCurrentState.setTextColor(mTextColor);
            }
        }
        // Status text changes only for a non-zero id that differs from the current one. A status
        // of 0 keeps the old text.
        if (newStatus != 0 && mStatusTextRes != newStatus) {
            mTVCurrentState.setText(newStatus);
            mStatusTextRes = newStatus;
        }
    }

    // Call only from UI thread. 0 hides the message bubble.
    public final void showHint(int message) {
        // A zero message hides the bubble at once but leaves any pending mTaskHideContext
        // scheduled.
        if (message == 0) {
            View bubble = fukidashiStatusText;
            if (null != bubble) {
                bubble.setVisibility(View.GONE);
            }
        } else {
            // Cancel the previous hide so an earlier timer does not cut the new message short. The
            // message stays for 2750 ms.
            mHandler.removeCallbacks(mTaskHideContext);
            mHandler.post(new UiUpdateRunnable(message, 1, this));
            mHandler.postDelayed(mTaskHideContext, 2750L);
        }
    }

    /**
     * Same cancel, post and schedule order as showHint, but it posts TutorialSnackbarTask and
     * takes the delay from the caller. refreshAll passes 5000 ms and the status tap 2750 ms.
     */
    public final void showHintDelayed(long duration) {
        mHandler.removeCallbacks(mTaskHideContext);
        mHandler.post(new TutorialSnackbarTask(this));
        mHandler.postDelayed(mTaskHideContext, duration);
    }

    @Override
    public final void onPause() {
        // cancel rather than dismiss, so each dialog's cancel listener runs on pause.
        Dialog dialog = this.dialog;
        if (null != dialog) {
            dialog.cancel();
        }
        Dialog tutorialDialog = mTutorialDialog;
        if (null != tutorialDialog) {
            tutorialDialog.cancel();
        }
        // Dialogs are cancelled and the meter and ad references are released before super.S().
        mCoughController = null;
        clearAdContainer();
        super.onPause();
    }

    @Override
    public final void onResume() {
        // The activity is checked for null below, so a resume without one only attaches the ads.
        super.onResume();
        MainActivity activity = getMainActivity();
        if (null != activity) {
            // Show tutorial if first run.
            SharedPreferences preferences = activity.prefs;
            // A negative value means the flags are not loaded yet. They are read from preferences
            // once and then kept in AppSettings.
            if (AppSettings.tutorialFlags < 0) {
                // For example, a stored value of 0 makes the flags 0, so none of the bits below
                // match and mTutorialStep keeps its value.
                AppSettings.tutorialFlags = preferences.getInt("tutorial", 0);
            }
            int tutorialFlags = AppSettings.tutorialFlags;
            // Bits are tested from the highest down, and the first match sets the step. With none
            // of these bits set, mTutorialStep keeps its current value.
            if ((tutorialFlags & 0x80) == 0x80) {
                // For example, flags 0x06 give step 4, and flags 0xC0 give step 0 because bit 0x80
                // is tested first.
                mTutorialStep = 0;
            } else if ((tutorialFlags & 0x40) == 0x40) {
                mTutorialStep = 64;
            } else if ((tutorialFlags & 0x08) == 0x08) {
                mTutorialStep = 8;
            } else if ((tutorialFlags & 0x04) == 0x04) {
                mTutorialStep = 4;
            } else if ((tutorialFlags & 0x02) == 0x02) {
                mTutorialStep = 2;
            }
            int step = mTutorialStep;
            // Steps 8 and 64 reopen their setup dialog on every resume until the step changes.
            if (step == 8) {
                showInitialSettingsDialog();
            } else if (step == 64) {
                showInitialPanelsDialog();
            }

            // Labels are reloaded on each resume, so changes made elsewhere show up before the
            // refresh below.
            AppSettings.AppearanceSettings.loadLabels(activity.isUnlocked(), getResources(), activity.prefs);
            // A page removed from the registry falls back to page 0 before anything is drawn.
            if (AppSettings.CommandRegistry.getCommand(activity.currentPage) == null) {
                activity.currentPage = 0;
            }

            // The full refresh runs after the page is validated, so the panels draw the page that
            // is really shown.
            refreshAll(activity);

            // Update gauge and cough control.
            int low = AppSettings.SettingsHolder.coughVolume;
            int mid = AppSettings.SettingsHolder.voiceHigh;
            int high = AppSettings.SettingsHolder.loudHigh;
            // The activity's meter gets the current thresholds on every resume, so changed audio
            // settings take effect here.
            PeakTracker controller = activity.pulseMeter;
            // lastX gets the cough threshold and the two bounds get the voice and loud thresholds.
            controller.hit = true;
            controller.lastX = low;
            controller.lowBound = mid;
            controller.highBound = high;
            mCoughController = controller;

            updateTitle(activity);
        }
        // The ads are attached even when no activity was found here, because attachAdsIfReady
        // checks for one itself.
        attachAdsIfReady();
    }

    /**
     * Does nothing when the fragment is detached or when the ad container or activity is missing.
     */
    public final void attachAdsIfReady() {
        if (!isAdded()) {
            return;
        }
        MainActivityBase activity = getMainActivity();
        FrameLayout flAd = mFLAd;
        if (null != flAd && null != activity) {
            activity.attachPageView(flAd);
        }
    }

    public final void showTutorialDialog() {
        // The help dialog uses the shared dialog field, so onPause cancels it and dismissDialog
        // dismisses it.
        View layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tutorial_main, null);
        ((TextView) layout.findViewById(R.id.tv_prev)).setOnClickListener(new StepCloseSettingsPrevClickListener(3, layout));
        ((TextView) layout.findViewById(R.id.tv_nextback)).setOnClickListener(new ViewClickHandler(1, layout));
        ImageView ivAnim = layout.findViewById(R.id.iv_anim);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.Theme_TutorialDialog_Wrap);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        // Make touch outside of the dialog initiate cancellation.
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling the help dialog goes through IndicatorResetOnCancel with the animation view.
        dialog.setOnCancelListener(new IndicatorResetOnCancel(this, ivAnim));
        // A tap anywhere on the layout goes to ClickDelegate with the animation view.
        layout.setOnClickListener(new ClickDelegate(this, ivAnim, 0));
        dialog.show();
        // Insets are applied after show().
        applyDialogInsets(dialog, layout);
    }

    public final void showInitialPanelsDialog() {
        // Any earlier tutorial dialog is dismissed first, so mTutorialDialog holds only this one.
        dismissTutorialDialog();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.initial_panels, null);
        layout.findViewById(R.id.tv_skip).setOnClickListener(new ObsConnectClickListener(this, layout, 0));
        layout.findViewById(R.id.tv_nextback).setOnClickListener(new LayoutClickListener(this, layout, 0));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.Theme_TutorialDialog_Wrap);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true);
        mTutorialDialog = dialogBuilder.create();
        // Touching outside does not cancel, but the back key still can because the dialog is
        // cancelable, and that path runs TutorialDialogCancelListener.
        mTutorialDialog.setCanceledOnTouchOutside(false);
        mTutorialDialog.setOnCancelListener(new TutorialDialogCancelListener(this, layout, 0));
        mTutorialDialog.show();
        // The animations start once the dialog is showing, and toggleTutorialAnimations skips any
        // missing view.
        toggleTutorialAnimations(layout, true);
        applyDialogInsets(mTutorialDialog, layout);
    }

    public final void showInitialSettingsDialog() {
        dismissTutorialDialog();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.initial_settings, null);
        layout.findViewById(R.id.tv_skip).setOnClickListener(new NextSearchSkipClickListener(2, this));

        // Show tutorial progress on the dialog text.
        BaseActivity activity = getMainActivity();
        if (null != activity) {
            TextView tvCalibrate = layout.findViewById(R.id.tv_calib);
            // Finished steps show their done texts: calibration from the initcalib preference, and
            // the OBS step from tutorial flag 32.
            if (null != tvCalibrate && activity.prefs.getBoolean("initcalib", false)) {
                tvCalibrate.setText(R.string.s_dialog_tutorial_calibdone);
            }
            TextView tvConnectObs = layout.findViewById(R.id.tv_obs);
            if (null != tvConnectObs && AppSettings.hasTutorialFlag(32, activity.prefs)) {
                tvConnectObs.setText(R.string.s_dialog_tutorial_obsdone);
            }
        }

        // The calibration, OBS and VTS rows each get their own handler, and the next button
        // advances the tutorial.
        layout.findViewById(R.id.ll_calib).setOnClickListener(new TutorialOkClickListener(0, this));
        layout.findViewById(R.id.ll_obs).setOnClickListener(new ButtonClickHandler(this, layout, 0));
        layout.findViewById(R.id.ll_vts).setOnClickListener(new DialogClickListener(this, 0));
        layout.findViewById(R.id.tv_nextback).setOnClickListener(new NextStepClickListener(2, this));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.Theme_TutorialDialog_Wrap);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true);
        mTutorialDialog = dialogBuilder.create();
        mTutorialDialog.setCanceledOnTouchOutside(false);
        mTutorialDialog.setOnCancelListener(new CancelClickDispatcher(1, this));
        mTutorialDialog.show();
        applyDialogInsets(mTutorialDialog, layout);
    }

    public final void dismissDialog() {
        // dismiss, unlike cancel, does not run the dialog's cancel listener.
        Dialog dialog = this.dialog;
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public final void dismissTutorialDialog() {
        AlertDialog dialog = mTutorialDialog;
        if (null != dialog) {
            if (dialog.isShowing()) {
                mTutorialDialog.dismiss();
            }
            // The field is cleared even when the dialog was already gone, so S() does not cancel a
            // stale dialog.
            mTutorialDialog = null;
        }
    }

    /**
     * panelType is the page item key of the pressed panel. In edit mode it opens an editor, and
     * otherwise it posts that item's action.
     */
    public final void onPanelPressed(final View v, final int panelType) {
        final MainActivity activity = getMainActivity();
        if (null == activity) {
            return;
        }
        if (mEditMode) {
            // Edit panels on tapping.
            int panel = PanelViews.getPanelIndex(v.getId());
            // 0 means the view is not a known panel, so the press is ignored.
            if (panel == 0) {
                return;
            }
            // Marking the panel first makes the refresh below draw its edit mark before the popup
            // opens.
            editingPanel = panel;
            refreshPanels(activity);
            // Any panel bubble is hidden at once, so it does not cover the popup.
            mHandler.removeCallbacks(mTaskHidePanelMessage);
            mTaskHidePanelMessage.run();
            PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
            // A missing page counts as id 0 and opens the popup directly with slot 0 and layout
            // kind 0.
            int pageType = command != null ? command.pageId : 0;
            int width;
            int height;
            ArrayList<MenuPopup.MenuItem> itemList;
            Context context;
            View root;
            MenuPopup.MenuListener listener;
            // Extended panels on the combined pages first ask which service to edit. OBS opens
            // slot 1 with layout 1, VTS opens slot 2 with layout 2, and Animaze opens slot 3 with
            // layout 4.
            if (pageType == 3 && NoiseHistogram.isExtended(panelType)) {
                width = v.getWidth();
                height = v.getHeight();
                itemList = new ArrayList<>();
                itemList.add(new MenuPopup.MenuItem(getString(R.string.s_menu_onconnectobs), 1, R.drawable.ic_menu_obs));
                itemList.add(new MenuPopup.MenuItem(getString(R.string.s_menu_onconnectvts), 2, R.drawable.ic_menu_vts));
                context = getContext();
                root = mView;
                listener = new MenuPopup.MenuListener() {
                    @Override
                    public final void onItemClick(View view, int key) {
                        if (key == 1) {
                            showPanelPopup(v, panelType, activity, 1, 1);
                        } else if (key == 2) {
                            showPanelPopup(v, panelType, activity, 2, 2);
                        } else {
                            // Cancel
                            editingPanel = 0;
                            refreshPanels(getMainActivity());
                        }
                    }

                    @Override
                    public final void onDismiss() {
                        editingPanel = 0;
                        refreshPanels(getMainActivity());
                    }
                };
            } else {
                if (pageType != 5 || !NoiseHistogram.isExtended(panelType)) {
                    // Otherwise, the slot comes from getPanelKind and the layout kind is the page
                    // id itself.
                    showPanelPopup(v, panelType, activity, getPanelKind(activity), pageType);
                    return;
                }
                width = v.getWidth();
                height = v.getHeight();
                itemList = new ArrayList<>();
                itemList.add(new MenuPopup.MenuItem(getString(R.string.s_menu_onconnectobs), 1, R.drawable.ic_menu_obs));
                itemList.add(new MenuPopup.MenuItem(getString(R.string.s_menu_onconnectanm), 2, R.drawable.ic_menu_anm));
                context = getContext();
                root = mView;
                listener = new MenuPopup.MenuListener() {
                    @Override
                    public final void onItemClick(View view, int key) {
                        if (key == 1) {
                            showPanelPopup(v, panelType, activity, 1, 1);
                        } else if (key == 2) {
                            showPanelPopup(v, panelType, activity, 3, 4);
                        } else {
                            // Cancel
                            editingPanel = 0;
                            refreshPanels(getMainActivity());
                        }
                    }

                    @Override
                    public final void onDismiss() {
                        editingPanel = 0;
                        refreshPanels(getMainActivity());
                    }
                };
            }
            // The service menu is placed on v with the same tenth-of-size offset as the panel
            // popup. Cancel and dismiss both clear editingPanel.
            MenuPopup.showMenuAtOffset(context, v, root, itemList, listener, R.drawable.floating_list_background,
                    width / 10, height / 10);
        } else {
            // Trigger linked event here.
            activity.onUserAction();
            // The single shared action task is taken off the handler before its actionId is
            // rewritten. A press arriving before the previous post runs replaces it instead of
            // firing twice.
            synchronized (activity.actionRunnable) {
                activity.handler.removeCallbacks(activity.actionRunnable);
                ActionMessage command = activity.getPageItem(panelType);
                // Only a non-empty action is posted, and the panel key doubles as the action id
                // that the shared task runs.
                if (null != command && command.type != 0) {
                    MainActivityBase.ActionTask task = activity.actionRunnable;
                    task.actionId = panelType;
                    activity.handler.post(task);
                } else {
                    // Show message if action does not exist.
                    activity.showFragmentSnackbar(R.string.snackbar_noactionset, panelType);
                }
            }
        }
    }

    /**
     * mask is the detected event's bit. primary chooses which count table grows.
     */
    public final void recordPress(int mask, boolean primary) {
        PressCounter counter = mPressCounter;
        int slot = 1;
        // primary false counts into the secondary table, which buildPanelLabel does not read.
        SparseIntArray counts = (SparseIntArray) (!primary ? counter.secondaryCounts : counter.primaryCounts);
        // For example, the third press of mask 16 stores 3 under key 16.
        counts.put(mask, counts.get(mask, 0) + 1);
        // Same mask-to-slot pairs as updateHighlights. Unknown masks give slot 0, which clears the
        // panel selection.
        switch (mask) {
            case 4:
                slot = 4;
                break;
            case 8:
                slot = 6;
                break;
            case 16:
                slot = 1;
                break;
            case 32:
                slot = 3;
                break;
            case 256:
                slot = 5;
                break;
            case 512:
                slot = 2;
                break;
            case 1024:
                slot = 7;
                break;
            case 2048:
                slot = 9;
                break;
            case 4096:
                slot = 10;
                break;
            default:
                slot = 0;
                break;
        }
        // Keep a fresh selection visible for a while.
        if (mSelectedPanel != 0 && slot == 0 && SystemClock.elapsedRealtime() < mLastSelectTime + mSelectHintDelay) {
            // For example, with mSelectHintDelay at 1500 ms, an unknown mask 1000 ms after a
            // selection returns here, and at 1600 ms it would clear the selection. Its count has
            // already been recorded.
            return;
        }
        // summary is the status text id for the mask, and updateHighlights receives it as
        // newStatus.
        int summary = NoiseHistogram.labelFor(mask);
        // The pending hide is cancelled first, so the new highlight gets the full delay instead of
        // the remainder of the previous one.
        mHandler.removeCallbacks(mTaskHideMessage);
        updateHighlights(slot, summary);
        // The highlight stays for mSelectHintDelay after the latest accepted press.
        mHandler.postDelayed(mTaskHideMessage, mSelectHintDelay);
    }

    public final void refreshListenState() {
        // Runs directly on the main thread and posts a full refresh from any other thread.
        if (MiscUtils.isMainThread()) {
            refreshAll(getMainActivity());
        } else {
            // Update UI on the UI thread.
            mHandler.post(new MainRefreshRunnable(3, this));
        }
    }

    /**
     * Opens the Animaze connection settings in the shared dialog field.
     */
    public final void showAnmSettings() {
        Dialog shown = this.dialog;
        // Only one settings dialog at a time. A call while dialog is showing does nothing.
        if (null != shown && shown.isShowing()) {
            return;
        }
        MainActivityBase activity = getMainActivity();
        if (null == activity) {
            return;
        }
        DVANMws anmSettings = (DVANMws) LayoutInflater.from(activity).inflate(R.layout.dialog_anm, null);
        // The address starts empty, and parse reports whether a stored value could be read.
        DVANMws.WsAddress address = new DVANMws.WsAddress(null);
        // Falls back to the OBS settings' address when no Animaze settings parse. If neither
        // parses, it uses an empty host and port 9000.
        if (!address.parse(activity.loadEncryptedPref("anmsettings"))
                && !address.parse(activity.loadEncryptedPref("obssettings"))) {
            address.host = "";
            address.port = 9000;
        }
        // The fields are filled from the chosen address, so a fallback to the OBS address shows
        // that host and port.
        anmSettings.settings = address;
        ((EditText) anmSettings.findViewById(R.id.et_port)).setText(String.valueOf(anmSettings.settings.port));
        ((EditText) anmSettings.findViewById(R.id.et_host)).setText(anmSettings.settings.host);
        // Test and apply get this fragment and the settings view, while close gets only the
        // fragment.
        anmSettings.setOnClickTest(new UrlCheckClickListener(this, anmSettings));
        anmSettings.setOnClickApply(new AnmSettingsClickListener(this, anmSettings));
        anmSettings.setOnClickClose(new TutorialNavListener(3, this));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_StrAlertDialog);
        builder.setView(anmSettings);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new CancelDispatcher(1, this));
        // Cleared just before showing, like the OBS and VTS settings dialogs.
        dialogPending = false;
        dialog.show();
    }

    public final void showObsSettings() {
        Dialog shown = this.dialog;
        if (null != shown && shown.isShowing()) {
            return;
        }
        MainActivityBase activity = getMainActivity();
        if (null == activity) {
            return;
        }
        DVOBSws obsSettings = (DVOBSws) LayoutInflater.from(activity).inflate(R.layout.dialog_obs, null);
        // The stored value is read through loadEncryptedPref and parsed by ObsAddress. Its
        // password decides which caption and field are shown below.
        obsSettings.settings = new DVOBSws.ObsAddress(activity.loadEncryptedPref("obssettings"));
        TextView tvCaption = obsSettings.findViewById(R.id.tv_password);
        EditText etPswd = obsSettings.findViewById(R.id.et_password);
        String password = obsSettings.settings.password;
        // A null password hides the password field and shows the no-authentication caption
        // instead.
        if (null != password) {
            etPswd.setText(password);
            etPswd.setVisibility(View.VISIBLE);
            tvCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvCaption.setText(R.string.s_dialog_obspassword);
        } else {
            etPswd.setText("");
            etPswd.setVisibility(View.GONE);
            tvCaption.setText(R.string.s_dialog_obsnoauthentication);
            tvCaption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_lock_open, 0, 0, 0);
        }
        ((EditText) obsSettings.findViewById(R.id.et_port)).setText(String.valueOf(obsSettings.settings.port));
        ((EditText) obsSettings.findViewById(R.id.et_host)).setText(obsSettings.settings.host);
        // Besides test, apply and close, the OBS dialog has a QR handler that the other settings
        // dialogs lack.
        obsSettings.setOnClickQR(new ActionClickListener(1, this));
        obsSettings.setOnClickTest(new ConnectClickListener(this, obsSettings));
        obsSettings.setOnClickApply(new ObsConnectClickListener(this, obsSettings, 1));
        obsSettings.setOnClickClose(new PasswordClickListener(1, this));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_StrAlertDialog);
        builder.setView(obsSettings);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new CancelListener(2, this));
        dialogPending = false;
        dialog.show();
        applyDialogInsets(dialog, obsSettings);
    }

    public final void showVtsSettings() {
        Dialog shown = this.dialog;
        if (null != shown && shown.isShowing()) {
            return;
        }
        MainActivityBase activity = getMainActivity();
        if (null == activity) {
            return;
        }
        DVVTSws vtsSettings = (DVVTSws) LayoutInflater.from(activity).inflate(R.layout.dialog_vts, null);
        // The endpoint is parsed from the stored VTS settings, and its port and host fill the two
        // fields.
        vtsSettings.vtsEndpoint = new DVVTSws.VtsEndpoint(activity.loadEncryptedPref("vtssettings"));
        ((EditText) vtsSettings.findViewById(R.id.et_port)).setText(String.valueOf(vtsSettings.vtsEndpoint.port));
        ((EditText) vtsSettings.findViewById(R.id.et_host)).setText(vtsSettings.vtsEndpoint.host);
        vtsSettings.setOnClickTest(new VtsTestClickListener(this, vtsSettings));
        vtsSettings.setOnClickApply(new ButtonClickHandler(this, vtsSettings, 1));
        vtsSettings.setOnClickClose(new DialogClickListener(this, 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_StrAlertDialog);
        builder.setView(vtsSettings);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DismissCancelListener(this));
        dialogPending = false;
        dialog.show();
        applyDialogInsets(dialog, vtsSettings);
    }

    // Call only from UI thread.
    public final void refreshAll(MainActivityBase activity) {
        // Returns early while the fragment is not added, so late callbacks after detach do
        // nothing.
        if (!isAdded()) {
            return;
        }
        if (mUpdatingLayout) {
            return;
        }
        // Guard against re-entry while the buttons, status and panels are rewritten. A nested
        // refreshAll call returns at once.
        mUpdatingLayout = true;

        // Buttons, status text and panels are refreshed in this order. Each returns early on a
        // null activity.
        refreshButtons(activity);
        refreshStatusText(activity);
        refreshPanels(activity);

        // Step 2 shows the in-tutorial status and a 5000 ms hint while not listening. Step 4 shows
        // the check prompt on every refresh.
        if (mTutorialStep == 2 && (null == activity || !activity.isListening())) {
            showHintDelayed(5000L);
            mTVStatus.setText(R.string.s_tutorial_intutorial);
            mTVStatus.setTextColor(resolveColor(R.color.colorTextSecondary));
        } else if (mTutorialStep == 4) {
            showHint(R.string.snackbar_checkreactiontovoice);
            mTVStatus.setText(R.string.s_tutorial_nextafterchecking);
            mTVStatus.setTextColor(resolveColor(R.color.colorTextConfirm));
        }

        // Cleared only after the tutorial texts are set, so hint posts above cannot start a nested
        // refresh.
        mUpdatingLayout = false;
    }

    /**
     * Binds every panel for the current page and starts the loaders the panels asked for.
     */
    public final void refreshPanels(MainActivityBase activity) {
        if (null == activity) {
            return;
        }

        // Load initial icon size.
        View iv = (ImageView) mPanelHighShort.findViewById(R.id.icon);
        int size;
        if (null != iv) {
            size = Math.max(iv.getWidth(), iv.getHeight());
        } else {
            size = 0;
        }
        // The icon size is measured once, from the first panel's icon view, and is not measured
        // again while it stays positive. Until layout gives that view a real size, no panel is
        // bound. The value is clamped to 16..512, so a measured 600 is stored as 512 and a
        // measured 10 as 16.
        if (activity.iconSize <= 0) {
            if (size <= 0) {
                return;
            }
            activity.iconSize = size;
            if (size < 16) {
                activity.iconSize = 16;
            } else if (size > 512) {
                activity.iconSize = 512;
            }
        }

        // Each bindPanel result is 0, 1 or 2, so the OR keeps both signals: bit 1 means image load
        // tasks were queued and bit 2 means application icons are still pending. For example, one
        // panel returning 1 and another returning 2 gives holder 3, and both loaders below are
        // started.
        int holder = bindPanel(activity, 16, 1, mPanelHighShort, mEditMode, editingPanel == 1)
                | bindPanel(activity, 512, 2, mPanelHighGap, mEditMode, editingPanel == 2)
                | bindPanel(activity, 32, 3, mPanelHighLong, mEditMode, editingPanel == 3)
                | bindPanel(activity, 4, 4, mPanelLowShort, mEditMode, editingPanel == 4)
                | bindPanel(activity, 256, 5, mPanelLowGap, mEditMode, editingPanel == 5)
                | bindPanel(activity, 8, 6, mPanelLowLong, mEditMode, editingPanel == 6)
                | bindPanel(activity, 1024, 7, mPanelCough, mEditMode, editingPanel == 7);

        PageItem command;
        // Extra panels need an unlocked app and bit 0 of the page's gridSelection. Otherwise they
        // are hidden and not bound.
        boolean hasExtraPanels = activity.isUnlocked()
                && (command = AppSettings.CommandRegistry.getCommand(activity.currentPage)) != null
                && (command.gridSelection & 1) == 1;
        if (hasExtraPanels) {
            holder = holder | bindPanel(activity, 2048, 9, mPanelHighExt, mEditMode, editingPanel == 9)
                    | bindPanel(activity, 4096, 10, mPanelLowExt, mEditMode, editingPanel == 10);
            mPanelHighExt.setVisibility(View.VISIBLE);
            mPanelLowExt.setVisibility(View.VISIBLE);
        } else {
            mPanelHighExt.setVisibility(View.GONE);
            mPanelLowExt.setVisibility(View.GONE);
        }
        // bindPanel wrote the labels without their counts: they get them back, but where the action
        // hides the label, and the tags that setPanelLabel compares with agree with them again.
        ViewGroup[] panels = {mPanelHighShort, mPanelHighGap, mPanelHighLong, mPanelLowShort, mPanelLowGap, mPanelLowLong, mPanelCough, mPanelHighExt, mPanelLowExt};
        int[] masks = {16, 512, 32, 4, 256, 8, 1024, 2048, 4096};
        for (int i = 0; i < panels.length; i++) {
            ActionMessage action = activity.getPageItem(masks[i]);
            // Clearing the tag makes setPanelLabel write the text even when it matches the cached
            // label, because bindPanel changed the view's text without updating the tag.
            panels[i].setTag(null);
            if (action != null && (action.flags & 0x100000) == 0x100000) continue;
            // Indices 0 to 6 give slots 1 to 7, and indices 7 and 8 give slots 9 and 10, which
            // skips the state panel's slot 8.
            setPanelLabel(panels[i], buildPanelLabel(i < 7 ? i + 1 : i + 2, masks[i]));
        }

        if (mEditMode) {
            // The state panel binds item 65536 plus the panel kind, so kinds 0 to 3 use items
            // 65536 to 65539.
            int regId = getPanelKind(activity);
            holder |= bindPanel(activity, regId + 65536, 8, mPanelState, mEditMode, editingPanel == 8);
            TextView labelState = mTVCurrentState;
            if (regId == 0) {
                labelState.setText(R.string.editmisclongtap);
            } else {
                labelState.setText(PanelViews.getPanelText(8));
            }
        } else {
            // Outside edit mode the state panel shows neither the edit mark nor an icon.
            PanelViews.setEditIcon(mPanelState, false, false);
            PanelViews.setPanelIcon(mPanelState, 0, 1.0F);
        }

        // Start queued image load tasks.
        if ((holder & 1) != 0) {
            ImageCache cache = activity.getImageCache();
            // Tasks are started under the same lock that bindPanel queues them under, and started
            // marks each one, so a task runs once even when a later refresh sees it again.
            synchronized (cache.loadingTasks) {
                if (cache.loadingTasks.size() > 0) {
                    for (String key : cache.loadingTasks.keySet()) {
                        ImageCache.ScreenshotLoadTask task = cache.loadingTasks.get(key);
                        if (null != task && !task.started) {
                            task.started = true;
                            // Each task gets its key as the only argument.
                            task.execute(new String[]{key});
                        }
                    }
                }
            }
        }
        if ((holder & 2) != 0) {
            // Bit 2 is set when any panel found an app icon missing from the cache.
            activity.getAppInfoCache().startLoading();
        }
    }

    /**
     * Writes the connection summary for the page's services into the status line and decides
     * whether the status row is clickable.
     */
    public final void refreshStatusText(MainActivityBase activity) {
        if (null == activity) {
            return;
        }
        PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        int pageType;
        if (null != command) {
            pageType = command.pageId;
        } else {
            pageType = 0;
        }
        // States: -2 not on this page, -1 disconnected, 0 connecting, above 0 connected.
        int obsState;
        // The OBS state is computed only on pages that include OBS. The other pages keep -2 so
        // they never look connecting.
        if (PageItem.isObsPage(pageType)) {
            if (activity.obsConnecting) {
                obsState = 0;
            } else if (activity.isObsConnected()) {
                if (activity.isObsConnected() && activity.obsClient.streaming) {
                    obsState = 2;
                } else {
                    obsState = 1;
                }
                if (activity.isObsConnected() && activity.obsClient.recording) {
                    ObsController obsClient;
                    boolean paused = activity.isObsConnected() && (obsClient = activity.obsClient).recording
                            && obsClient.recordPaused;
                    // For example, streaming with a paused recording is 2 + 6 = 8.
                    obsState += paused ? 6 : 4;
                }
            } else {
                obsState = -1;
            }
        } else {
            obsState = -2;
        }
        int vtsState;
        // VTS uses the same -2, -1, 0 and 1 values as OBS, without the streaming and recording
        // additions.
        if (PageItem.isVtsPage(pageType)) {
            if (activity.vtsConnecting) {
                vtsState = 0;
            } else if (activity.isVtsConnected()) {
                vtsState = 1;
            } else {
                vtsState = -1;
            }
        } else {
            vtsState = -2;
        }
        // Starts at -1, so an Animaze page that is neither connecting nor connected keeps -1.
        int anmState = -1;
        if (PageItem.isAnmPage(pageType)) {
            if (activity.anmConnecting) {
                anmState = 0;
            } else if (activity.isAnimazeConnected()) {
                anmState = 1;
            }
        } else {
            anmState = -2;
        }

        TextView tvStatus = mTVStatus;
        int resTextColor = R.color.colorItemForegroundDisable;
        SpannableString stringText;
        // Page ids 1, 2 and 4 show a single service, ids 3 and 5 pair OBS with VTS or Animaze, and
        // any other id shows the launcher text.
        if (pageType == 1) {
            int textRes;
            int colorRes;
            // The connected values are 1 idle, 2 streaming, 5 recording, 6 streaming and
            // recording, 7 recording paused, and 8 streaming with recording paused. Anything else
            // shows as disconnected.
            switch (obsState) {
                case 0:
                    textRes = R.string.obs_connecting;
                    colorRes = R.color.colorTextWhite;
                    break;
                case 1:
                    textRes = R.string.obs_connected;
                    colorRes = R.color.colorTextWhite;
                    break;
                case 2:
                    textRes = R.string.obs_streaming;
                    colorRes = R.color.colorStreaming;
                    break;
                case 5:
                    textRes = R.string.obs_recording;
                    colorRes = R.color.colorRecording;
                    break;
                case 6:
                    textRes = R.string.obs_streamrec;
                    colorRes = R.color.colorStreamRec;
                    break;
                case 7:
                    textRes = R.string.obs_recpaused;
                    colorRes = R.color.colorRecording;
                    break;
                case 8:
                    textRes = R.string.obs_streamrecpaused;
                    colorRes = R.color.colorStreamRec;
                    break;
                default:
                    textRes = R.string.obs_disconnected;
                    colorRes = R.color.colorItemForegroundDisable;
                    break;
            }
            stringText = new SpannableString(getString(textRes));
            stringText.setSpan(new ForegroundColorSpan(resolveColor(colorRes)), 0, stringText.length(), 0);
        } else if (pageType == 2) {
            int textRes;
            if (vtsState == 0) {
                textRes = R.string.vts_connecting;
                resTextColor = R.color.colorTextWhite;
            } else if (vtsState == 1) {
                textRes = R.string.vts_connected;
                resTextColor = R.color.colorTextWhite;
            } else {
                textRes = R.string.vts_disconnected;
            }
            stringText = new SpannableString(getString(textRes));
            stringText.setSpan(new ForegroundColorSpan(resolveColor(resTextColor)), 0, stringText.length(), 0);
        } else if (pageType == 4) {
            int textRes;
            if (anmState == 0) {
                textRes = R.string.anm_connecting;
                resTextColor = R.color.colorTextWhite;
            } else if (anmState == 1) {
                textRes = R.string.anm_connected;
                resTextColor = R.color.colorTextWhite;
            } else {
                textRes = R.string.anm_disconnected;
            }
            stringText = new SpannableString(getString(textRes));
            stringText.setSpan(new ForegroundColorSpan(resolveColor(resTextColor)), 0, stringText.length(), 0);
        } else if (pageType == 3 || pageType == 5) {
            // OBS connection state in short form.
            int obsColor;
            int obsTextRes;
            switch (obsState) {
                case 0:
                    obsColor = R.color.colorTextWhite;
                    obsTextRes = R.string.obs_connecting_short;
                    break;
                case 1:
                    obsColor = R.color.colorTextWhite;
                    obsTextRes = R.string.obs_connected_short;
                    break;
                case 2:
                    // On combined pages the OBS text only tells connected from disconnected, and
                    // streaming and recording are shown through the colour alone.
                    obsColor = R.color.colorTintSuccessLight;
                    obsTextRes = R.string.obs_connected_short;
                    break;
                case 5:
                    obsColor = R.color.colorRecording;
                    obsTextRes = R.string.obs_connected_short;
                    break;
                case 6:
                    obsColor = R.color.colorStreamRec;
                    obsTextRes = R.string.obs_connected_short;
                    break;
                case 7:
                    obsColor = R.color.colorRecording;
                    obsTextRes = R.string.obs_connected_short;
                    break;
                case 8:
                    obsColor = R.color.colorStreamRec;
                    obsTextRes = R.string.obs_connected_short;
                    break;
                default:
                    obsColor = R.color.colorItemForegroundDisable;
                    obsTextRes = R.string.obs_disconnected_short;
                    break;
            }
            // VTS or Animaze connection state in short form.
            int otherTextRes;
            // Page 3 pairs OBS with VTS, and page 5 with Animaze.
            if (pageType == 3) {
                if (vtsState == 0) {
                    otherTextRes = R.string.vts_connecting_short;
                    resTextColor = R.color.colorTextWhite;
                } else if (vtsState == 1) {
                    otherTextRes = R.string.vts_connected_short;
                    resTextColor = R.color.colorTextWhite;
                } else {
                    otherTextRes = R.string.vts_disconnected_short;
                }
            } else {
                if (anmState == 0) {
                    otherTextRes = R.string.anm_connecting_short;
                    resTextColor = R.color.colorTextWhite;
                } else if (anmState == 1) {
                    otherTextRes = R.string.anm_connected_short;
                    resTextColor = R.color.colorTextWhite;
                } else {
                    otherTextRes = R.string.anm_disconnected_short;
                }
            }
            // Both parts use the short strings so they fit side by side on one line.
            String stringOBS = getString(obsTextRes);
            String stringOther = getString(otherTextRes);
            // The OBS part is coloured over [0, its length), and the other part starts after the
            // single space.
            stringText = new SpannableString(stringOBS + " " + stringOther);
            if (stringOBS.length() > 0) {
                stringText.setSpan(new ForegroundColorSpan(resolveColor(obsColor)), 0, stringOBS.length(), 0);
            }
            if (stringOther.length() > 0) {
                stringText.setSpan(new ForegroundColorSpan(resolveColor(resTextColor)), stringOBS.length() + 1,
                        stringText.length(), 0);
            }
        } else {
            stringText = new SpannableString(getString(R.string.launchermode));
            stringText.setSpan(new ForegroundColorSpan(resolveColor(R.color.colorTextWhite)), 0, stringText.length(), 0);
        }
        tvStatus.setText(stringText);

        // Determine clickable state.
        boolean clickable = true;
        // A service that is still connecting makes the row unclickable, whatever the page.
        if (obsState == 0 || vtsState == 0 || anmState == 0) {
            clickable = false;
        }
        // Connecting states always disable the status row. Otherwise, the row is enabled on
        // service pages or while any service is connected.
        boolean enabled = !clickable || pageType != 0 || activity.isObsConnected()
                || activity.isVtsConnected() || activity.isAnimazeConnected() ? clickable : false;
        // For example, a launcher page with no connection gets a row that is not clickable, while
        // the same page with VTS connected keeps it clickable so a tap can disconnect.
        mRLStatus.setClickable(enabled);
    }

    /**
     * Updates the listen, menu and mode buttons from the listening state, edit mode and current
     * page.
     */
    public final void refreshButtons(MainActivityBase activity) {
        if (null == activity) {
            return;
        }
        // Listening wins over edit mode for the listen button image. The edit image shows only
        // while not listening.
        boolean isRecording = activity.isListening();
        mIVListen.setImageResource(isRecording ? R.drawable.btn_circle_mic_on
                : mEditMode ? R.drawable.btn_circle_edit
                : R.drawable.btn_circle_mic_off);
        int pageIconResId = 0;
        if (mEditMode) {
            // Menu button will close current panel editing state.
            mIVMenu.setImageResource(R.drawable.ic_menu_return);
            mIVMenu.setVisibility(View.VISIBLE);
        } else {
            int iconResId;
            // menuButton values 1 to 3 pick the list, help and edit icons. Any other value leaves
            // the image unchanged and makes the button invisible.
            switch (AppSettings.AppearanceSettings.menuButton) {
                case 1:
                    iconResId = R.drawable.ic_menu_list;
                    break;
                case 2:
                    iconResId = R.drawable.ic_menu_help_circle;
                    break;
                case 3:
                    iconResId = R.drawable.ic_menu_editpanel;
                    break;
                default:
                    iconResId = 0;
                    break;
            }
            if (iconResId != 0) {
                mIVMenu.setImageResource(iconResId);
            }
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mIVMenu.setVisibility(iconResId != 0 ? View.VISIBLE : View.INVISIBLE);
        }
        PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
        if (null != command) {
            // PageItem.iconResource may give 0, which leaves the current mode image below.
            pageIconResId = PageItem.iconResource(command);
        }
        // A page with no icon resource keeps the mode button's previous image.
        if (pageIconResId != 0) {
            mIVMode.setImageResource(pageIconResId);
        }
    }

    /**
     * Empties and hides the ad container. It runs before pauses and layout swaps, and
     * attachAdsIfReady fills it again.
     */
    public final void clearAdContainer() {
        if (!isAdded()) {
            return;
        }
        ViewGroup flAd = mFLAd;
        if (null != flAd) {
            flAd.removeAllViews();
            mFLAd.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches taps by view id: listen, status row, mode, menu, the state panel in edit mode,
     * and finally every event panel.
     */
    @Override
    public final void onClick(View v) {
        if (null == v) {
            return;
        }
        // The id is read once, and the chain below runs at most one branch.
        final int id = v.getId();
        if (id == R.id.iv_listen) {
            // Listen button.
            MainActivity activity = getMainActivity();
            if (null != activity) {
                activity.onUserAction();
                // Leaving edit mode calls stopListening before the check below, so pressing listen
                // in edit mode ends up on the start branch when listening is allowed.
                if (mEditMode) {
                    setEditMode(activity, false);
                }
                // After stopping, the status message is hidden 150 ms later.
                if (activity.isListening()) {
                    activity.stopListening();
                    mHandler.removeCallbacks(mTaskHideMessage);
                    mHandler.postDelayed(mTaskHideMessage, 150L);
                } else if (activity.canStartListening()) {
                    activity.startListening(0);
                }
            }
            // Runs even without an activity, since refreshButtons returns early on null.
            refreshButtons(activity);
            // Pressing listen during tutorial step 2 advances the tutorial to step 4.
            if (mTutorialStep == 2) {
                setTutorialStep(4, activity);
                showHint(R.string.snackbar_checkreactiontovoice);
                mTVStatus.setText(R.string.s_tutorial_nextafterchecking);
                mTVStatus.setTextColor(resolveColor(R.color.colorTextConfirm));
            }
        } else if (id == R.id.rl_status) {
            MainActivity activity = getMainActivity();
            if (null != activity) {
                activity.onUserAction();
                // Tutorial step 2 only repeats the hint. Step 4 stops listening if it is on, moves
                // to step 8 and opens the settings dialog. Other steps connect or disconnect
                // services.
                int step = mTutorialStep;
                if (step == 2) {
                    showHintDelayed(2750L);
                } else if (step == 4) {
                    if (activity.isListening()) {
                        activity.stopListening();
                        refreshButtons(activity);
                        mHandler.removeCallbacks(mTaskHideMessage);
                        mHandler.postDelayed(mTaskHideMessage, 150L);
                    }
                    setTutorialStep(8, activity);
                    refreshStatusText(activity);
                    showInitialSettingsDialog();
                } else {
                    PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
                    // A missing page counts as id 0, the launcher page.
                    int pageType = ((null != command) ? command.pageId : 0);
                    // On a launcher page (id 0), a tap only disconnects services that are still
                    // connected.
                    if (pageType == 0) {
                        if (!activity.vtsConnecting && activity.isVtsConnected()) {
                            activity.disconnectVts();
                        }
                        if (!activity.obsConnecting && activity.isObsConnected() && activity.obsClient != null) {
                            activity.handler.post(new DeferredCleanupRunnable(0, activity));
                        }
                    } else {
                        boolean obsConnected = activity.isObsConnected();
                        boolean vtsConnected = activity.isVtsConnected();
                        boolean anmConnected = activity.isAnimazeConnected();
                        // When no service is connected, every service of the page is connected.
                        // Otherwise all of them are torn down.
                        if (!obsConnected && !(vtsConnected | anmConnected)) {
                            // Try connection depending on kind of page.
                            if (PageItem.isObsPage(pageType) && !activity.obsConnecting) {
                                activity.connectObs();
                            }
                            if (PageItem.isVtsPage(pageType) && !activity.vtsConnecting) {
                                activity.connectVts();
                            }
                            if (PageItem.isAnmPage(pageType) && !activity.anmConnecting) {
                                activity.connectAnimaze();
                            }
                        } else {
                            if (!activity.vtsConnecting) {
                                activity.disconnectVts();
                            }
                            if (!activity.obsConnecting && activity.obsClient != null) {
                                activity.handler.post(new DeferredCleanupRunnable(0, activity));
                            }
                            if (!activity.anmConnecting && activity.animazeClient != null) {
                                activity.handler.post(new AnmRunnable(2, activity));
                            }
                        }
                    }
                    // The status text is rewritten right away, so connecting states show without
                    // waiting for a callback.
                    refreshStatusText(activity);
                }
            }
        } else if (id == R.id.iv_mode) {
            // A tap passes false, so whether it toggles the list or edit mode depends on
            // modeButton, as toggleFloatingList explains.
            toggleFloatingList(false);
        } else if (id == R.id.iv_menu) {
            MainActivity activity = getMainActivity();
            if (null != activity) {
                activity.onUserAction();
                if (mEditMode) {
                    // Exit from panel editing.
                    setEditMode(activity, false);
                } else {
                    int menuButton = AppSettings.AppearanceSettings.menuButton;
                    // Value 1 opens a menu with edit and help entries, value 2 the help dialog and
                    // value 3 edit mode. Other values do nothing.
                    if (menuButton == 1) {
                        ArrayList<MenuPopup.MenuItem> itemList = new ArrayList<>();
                        itemList.add(new MenuPopup.MenuItem(getString(R.string.s_menu_editpanels), 3,
                                R.drawable.ic_menu_editpanel));
                        itemList.add(new MenuPopup.MenuItem(getString(R.string.s_menu_help), 2,
                                R.drawable.ic_menu_help_circle));
                        MenuPopup.showMenuAtOffset(getContext(), v, mView, itemList, new PanelActionCallback(this, v, activity),
                                R.drawable.floating_list_background, 0, 0);
                    } else if (menuButton == 2) {
                        showTutorialDialog();
                    } else if (menuButton == 3) {
                        setEditMode(activity, true);
                    }
                }
            }
        } else if (id == R.id.panel_state && mEditMode) {
            // In edit mode the state panel edits its own item 65536. Outside edit mode its tap
            // reaches the last branch and is ignored there.
            onPanelPressed(v, 65536);
        } else {
            // Propagate commands from panels.
            int panelType = PanelViews.getSettingFlag(PanelViews.getPanelIndex(id), 0);
            // 65536 is the state panel's own id, and outside edit mode a tap on it does nothing.
            if (panelType != 65536) {
                // panelType is the page item key for the panel's slot 0, the same key the press
                // handler posts or edits.
                onPanelPressed(v, panelType);
            }
        }
    }

    /**
     * Swaps in a freshly inflated layout inside the same root view, so the views pick up the new
     * configuration.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        View root = mView;
        if (root != null) {
            // Ads are cleared from the old container before it is replaced, and attached to the
            // new one afterwards.
            clearAdContainer();
            // The layout listener is moved off the root while the child is replaced, and re-added
            // once the new views are bound.
            root.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            // Inflated without a parent, then added to the wrapper after bindViews has set it up.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main, null, false);
            // bindViews reassigns every view field and click listener to the newly inflated
            // layout. The old views are dropped with removeAllViews.
            bindViews(view, getMainActivity());
            ((ViewGroup) mView).removeAllViews();
            ((ViewGroup) mView).addView(view);
            attachAdsIfReady();
            root.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    /**
     * Handles long presses on the status row, the mode button and the state panel. Every other
     * view returns false.
     */
    @Override
    public final boolean onLongClick(View v) {
        int menuContext = 0;
        if (null == v) {
            return false;
        }
        final int id = v.getId();
        if (id == R.id.rl_status) {
            // Any tutorial step other than 0 blocks the settings menu, and false lets the tap
            // handling proceed.
            if (mTutorialStep != 0) {
                // Do not call menu for reconnect during tutorial.
                return false;
            }
            MainActivityBase activity = getMainActivity();
            if (null != activity) {
                PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
                int pageType = ((null != command) ? command.pageId : 0);
                if (pageType == 0) {
                    return false;
                }
                // menuContext bits are 1 for OBS, 2 for VTS and 4 for Animaze. A bit is set while
                // its service is connecting or connected.
                if (activity.obsConnecting || activity.isObsConnected()) {
                    menuContext = 1;
                }
                if (activity.vtsConnecting || activity.isVtsConnected()) {
                    menuContext |= 2;
                }
                if (activity.anmConnecting || activity.isAnimazeConnected()) {
                    menuContext |= 4;
                }
                // Settings are offered only for services that are not connected.
                int menuPageKind = ~menuContext & pageType;
                // Page ids act as service bit sets here. For example, page 3 with VTS connected
                // gives ~2 & 3 = 1 and opens the OBS settings, and with both connected it gives 0
                // and the retry message.
                if (menuPageKind == 1) {
                    showObsSettings();
                } else if (menuPageKind == 2) {
                    showVtsSettings();
                } else if (menuPageKind == 3) {
                    ArrayList<MenuPopup.MenuItem> itemList = new ArrayList<>();
                    itemList.add(new MenuPopup.MenuItem(getString(R.string.pagesetting_obs), 2, R.drawable.ic_menu_obs));
                    itemList.add(new MenuPopup.MenuItem(getString(R.string.pagesetting_vts), 3, R.drawable.ic_menu_vts));
                    MenuPopup.showMenuAtOffset(getContext(), v, mView, itemList, new ConnectionSettingsMenuListener(this),
                            R.drawable.floating_list_background, 0, 0);
                } else if (menuPageKind == 4) {
                    showAnmSettings();
                    return true;
                } else if (menuPageKind == 5) {
                    ArrayList<MenuPopup.MenuItem> itemList = new ArrayList<>();
                    itemList.add(new MenuPopup.MenuItem(getString(R.string.pagesetting_obs), 2, R.drawable.ic_menu_obs));
                    itemList.add(new MenuPopup.MenuItem(getString(R.string.pagesetting_anm), 3, R.drawable.ic_menu_anm));
                    MenuPopup.showMenuAtOffset(getContext(), v, mView, itemList, new ActionMenuSelectListener(this),
                            R.drawable.floating_list_background, 0, 0);
                } else {
                    // Page 1 gets its own OBS retry text, and every other page the general one.
                    // Neither is one of the three messages that showSnackbarAndRetry follows with
                    // a settings dialog.
                    showSnackbarAndRetry(pageType == 1 ? R.string.snackbar_obsretryafterdisconnected
                            : R.string.snackbar_retryconnectionsettingafterdisconnected);
                    return true;
                }
            }
            return true;
        }
        if (id == R.id.iv_mode) {
            // A long press passes true, the opposite role to a tap.
            return toggleFloatingList(true);
        }
        // Outside edit mode, a long press on the state panel runs page-level actions. Ids 65537 to
        // 65539 are chosen by page id.
        if (id == R.id.panel_state && !mEditMode) {
            MainActivityBase activity = getMainActivity();
            PageItem command = AppSettings.CommandRegistry.getCommand(activity.currentPage);
            if (null != command) {
                int pageType = command.pageId;
                // Page 3 runs items 65537 and 65538, page 5 runs 65537 and 65539, page 4 runs
                // 65539, page 2 runs 65538, page 0 runs 65536, and any other id runs 65537. Every
                // path in this branch returns false.
                if (pageType == 3) {
                    if (activity.getPageItem(65537) != null) {
                        onPanelPressed(v, 65537);
                    }
                    if (activity.getPageItem(65538) != null) {
                        onPanelPressed(v, 65538);
                    }
                } else if (pageType == 5) {
                    if (activity.getPageItem(65537) != null) {
                        onPanelPressed(v, 65537);
                    }
                    if (activity.getPageItem(65539) == null) {
                        return false;
                    }
                    onPanelPressed(v, 65539);
                } else if (pageType == 0) {
                    onPanelPressed(v, 65536);
                    return false;
                } else if (pageType != 4) {
                    onPanelPressed(v, (pageType == 2 ? 2 : 1) + 65536);
                    return false;
                } else {
                    onPanelPressed(v, 65539);
                }
            }
        }
        return false;
    }

    /**
     * Reloads the labels and refreshes everything, for callers that changed settings while the
     * fragment is shown.
     */
    @Override
    public final void refreshContent() {
        if (!isAdded()) {
            return;
        }
        MainActivity activity = getMainActivity();
        if (null != activity) {
            AppSettings.AppearanceSettings.loadLabels(activity.isUnlocked(), getResources(), activity.prefs);
            refreshAll(activity);
        }
    }

    /**
     * Paints the backdrop and the tiled overlay from mPanelColor and the overlay fields. bindViews
     * and updateTitle call it on the layout root.
     */
    public final void applyPanelStyle(View view) {
        if (null == view) {
            return;
        }

        // Apply backdrop color.
        Drawable background = view.getBackground();
        int panelColor = mPanelColor;
        // For example, a panel colour of rgb(48, 240, 250) gives the lighter rgb(66, 255, 255) at
        // the top of the gradient.
        int panelColorLight = brighten(panelColor);
        if (null != background) {
            // A gradient runs from the brightened colour into the plain colour. Other drawable
            // types get the plain colour. Drawable types not listed are left as they are.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColors(new int[]{panelColorLight, panelColor, panelColor});
            } else if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(panelColor);
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(panelColor);
            }
        }

        // Apply overlay pattern.
        View vOverlay = view.findViewById(R.id.bg_overlay);
        if (null != vOverlay) {
            // The style byte picks the tile resource through IconUtils.getIconResId.
            int resOverlayPattern = IconUtils.getIconResId(mOverlayStyle);
            // For example, alpha byte 128 gives about 0.50 opacity, and tint 64 gives an rgb(64,
            // 64, 64) grey tint.
            float alpha = mOverlayAlpha / 255.0F;
            // Style 0, or any style without a resource, removes the overlay entirely. Alpha and
            // tint are then left at their previous values.
            if (0 == resOverlayPattern) {
                vOverlay.setBackground(null);
            } else {
                vOverlay.setBackground(IconUtils.createTiledDrawable(resOverlayPattern, getResources()));
                vOverlay.setAlpha(alpha);
                int tint = mOverlayTint;
                vOverlay.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(tint, tint, tint)));
            }
        }
    }

    /**
     * Switches panel edit mode. Listening always stops, leaving edit mode saves a modified page,
     * and the whole screen is redrawn.
     */
    public final void setEditMode(MainActivityBase activity, boolean editMode) {
        if (editMode == mEditMode) {
            return;
        }

        // Stop listen if enabled.
        activity.stopListening();

        // Calls with the current mode return earlier, so the hint and the save below run only on a
        // real change.
        mEditMode = editMode;
        if (editMode) {
            // Entering edit mode clears the selection and shows the edit hint for 2750 ms.
            mSelectedPanel = 0;
            mHandler.removeCallbacks(mTaskHideListItem);
            mHandler.post(new DeferredUpdateRunnable(this, R.string.snackbar_tapvoicepaneltoeditaction, 1));
            mHandler.postDelayed(mTaskHideListItem, 2750L);
        } else {
            // Save command config.
            if (activity.pageModified) {
                // Command ids are saved before the page itself, and pageModified is cleared only
                // after both are saved.
                AppSettings.CommandRegistry.saveCommandIds(activity.prefs);
                AppSettings.CommandRegistry.saveCommand(activity.currentPage, activity.prefs);
                activity.pageModified = false;
            }
            // The selector views are dropped when editing ends, so the next edit session starts
            // without them.
            appSelectorView = null;
            shortcutSelectorView = null;
            mTVCurrentState.setText("");
        }

        // refreshListenState redraws everything, and it posts the refresh when called off the main
        // thread.
        refreshListenState();
    }

    /**
     * Keeps the step in the field and writes the same value to the tutorial flags through
     * AppSettings. A null activity falls back to getMainActivity.
     */
    public final void setTutorialStep(int step, MainActivity activity) {
        mTutorialStep = step;
        if (null == activity) {
            activity = getMainActivity();
        }
        if (null != activity) {
            // Without any activity the step changes only in memory.
            AppSettings.setTutorialFlag(step, activity.prefs);
        }
    }

    // Shows the message, then opens the matching connection settings.
    public final void showSnackbarAndRetry(int message) {
        showHint(message);
        Runnable runnable;
        // Only these three messages open their connection settings, 2500 ms after the message. Any
        // other message is shown without follow-up.
        if (message == R.string.snackbar_initobswebsocketsettings) {
            runnable = new TaskDispatcher(5, this);
        } else if (message == R.string.snackbar_initvtswebsocketsettings) {
            runnable = new VtsRunnable(2, this);
        } else {
            if (message != R.string.snackbar_initanmwebsocketsettings) {
                return;
            }
            runnable = new AnmRunnable(3, this);
        }
        mHandler.postDelayed(runnable, 2500L);
    }

    /**
     * Shows a message bubble over the panel for event mask panelKind. summary is the message id,
     * and 0 shows nothing.
     */
    public final void flashPanel(int summary, int panelKind) {
        boolean hasBubble;
        // The mask-to-panel pairs match recordPress, with the state panel added for extended
        // masks.
        if (summary != 0) {
            ViewGroup panel;
            switch (panelKind) {
                case 4:
                    panel = mPanelLowShort;
                    break;
                case 8:
                    panel = mPanelLowLong;
                    break;
                case 16:
                    panel = mPanelHighShort;
                    break;
                case 32:
                    panel = mPanelHighLong;
                    break;
                case 256:
                    panel = mPanelLowGap;
                    break;
                case 512:
                    panel = mPanelHighGap;
                    break;
                case 1024:
                    panel = mPanelCough;
                    break;
                case 2048:
                    panel = mPanelHighExt;
                    break;
                case 4096:
                    panel = mPanelLowExt;
                    break;
                // Extended masks flash the state panel. Unknown masks show no bubble.
                default:
                    // An extended mask flashes the state panel, because it has no panel of its
                    // own.
                    if (NoiseHistogram.isExtended(panelKind)) {
                        panel = mPanelState;
                    } else {
                        panel = null;
                    }
                    break;
            }
            if (null != panel) {
                // Any bubble still showing is hidden at once, before the new one is posted.
                mHandler.removeCallbacks(mTaskHidePanelMessage);
                mTaskHidePanelMessage.run();
                // The bubble is shown by the posted runnable, which gets the message id and the
                // target panel.
                mHandler.post(new WarnBubbleRunnable(this, summary, panel));
                hasBubble = true;
            } else {
                hasBubble = false;
            }
        } else {
            hasBubble = false;
        }
        if (hasBubble) {
            // Hiding is scheduled only when a bubble was actually posted.
            mHandler.postDelayed(mTaskHidePanelMessage, 2750L);
        }
    }
}

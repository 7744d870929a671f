/*
 * Drives MainActivity under Robolectric through its grid's tiles and settings screens. Views are
 * found by their shown text or their id, and the main looper is run after each tap so that posted
 * work ends before the assertions. Each effect is checked in three places: the static AppSettings
 * values, the activity's shared preferences and the grid or panel views. Page order is read from
 * the "cmdids" preference and a page's contents from its "cmdN" entry. Each test builds a new
 * activity in start, and restoreDefaults resets the statics that some tests change.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings from the grid's settings tile: the head list and its screens, the page manager
 * (add, rename, reorder, delete, colour, connection type, tile switches), the page limit without
 * the unlock, and the support info.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    MainActivity activity;

    @Before
    public void start() {
        // Popups of an earlier test must not block this one's (one popup at a time), and crashes
        // go to this test's activity alone.
        MenuPopup.currentDialog = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
        // setup() takes the activity through create, start and resume; idle then runs the work
        // that startup posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void restoreDefaults() {
        // The settings live in statics, which outlive this test's activity.
        AppSettings.SettingsHolder.voiceHigh = 300;
        AppSettings.AppearanceSettings.countDigits = 3;
        AppSettings.CommandRegistry.extendedLimit = AppSettings.CommandRegistry.enabledFlag = true;
    }

    /**
     * Runs every task on the main looper that is due now, which lets clicks that post their
     * effects finish before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view showing text, in the top dialog if one shows, else in the activity. */
    void tap(String text) {
        // byText returns the clickable ancestor rather than the text itself, so performClick
        // reaches the row or button that owns the label.
        View view = byText(top(), text);
        assertNotNull("no view " + text, view);
        view.performClick();
        idle();
    }

    void tap(View view) {
        view.performClick();
        idle();
    }

    View top() {
        // Only the latest dialog is looked at: if it has been dismissed, the activity's window is
        // searched even when an earlier dialog still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals text. It then climbs
     * to the nearest clickable ancestor, or to the root if none is clickable, and returns null
     * when no view matches.
     */
    static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first GridView in depth-first order. The colour and pattern pickers each show
     * one, so this is how their cells are reached.
     */
    static GridView grid(View view) {
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The grid (mode button long press) and one of its tiles. */
    void tapTile(int titleRes) {
        // A long press on the mode button opens the grid, and the tile is then tapped by its title
        // text, which has to be shown for byText to find it.
        activity.findViewById(R.id.iv_mode).performLongClick();
        idle();
        tap(activity.getString(titleRes));
    }

    SettingsFragment settings() {
        // The settings fragment is looked up by the tag "1". It is null once the settings are
        // closed, as the first test checks after pref_back.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
    }

    ItemEditPageView pageRow(int index) {
        // Rows are read as children of pageList by position, so index counts the rows that are
        // currently laid out.
        return (ItemEditPageView) settings().pagesFragment.pageList.getChildAt(index);
    }

    void addPage(int chooserCellId) {
        tapTile(R.string.page_addpage);
        // The chooser cell sets the new page's type: with R.id.ll_lt the new page gets pageId 1,
        // as the page manager test asserts.
        tap(top().findViewById(chooserCellId));
    }

    @Test
    public void headScreensOpenAndChangedValuesAreUsedByTheApp() {
        tapTile(R.string.page_settings);
        assertNotNull(byText(top(), activity.getString(R.string.pref_screen_pagemanager)));
        tap(activity.getString(R.string.pref_screen_class));
        assertNotNull(byText(top(), activity.getString(R.string.pref_param_vf0low)));
        tap(activity.getString(R.string.pref_back));
        // pref_back closes the whole settings screen, not just the class screen, so the fragment
        // is gone.
        assertNull(settings());

        // Audio levels: one step of the silence level's seek bar is loaded at once.
        tapTile(R.string.page_settings);
        tap(activity.getString(R.string.pref_screen_params));
        StrPreferenceXSeekBar silence = (StrPreferenceXSeekBar) settings().paramsFragment.findPreference("param_silh");
        // A DPAD_RIGHT key down moves the bar one step. The value must rise above the default of
        // 300 and reach both the preferences and the static at once, with no back press in
        // between.
        silence.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertTrue(silence.value > 300);
        assertEquals(silence.value, activity.prefs.getInt("param_silh", 0));
        assertEquals(silence.value, AppSettings.SettingsHolder.silenceHigh);
        // The tap on the reset icon brings the default back.
        tap(silence.iconView);
        assertEquals(300, AppSettings.SettingsHolder.silenceHigh);
        // The loud level's lower bound follows the normal voice level.
        ((StrPreferenceXSeekBar) settings().paramsFragment.findPreference("param_voiceh")).setValue(500, true);
        idle();
        assertEquals(500, AppSettings.SettingsHolder.voiceHigh);
        // Setting the normal voice level to 500 moves the loud bar's lower bound to 500 as well.
        assertEquals(500, ((StrPreferenceXSeekBar) settings().paramsFragment.findPreference("param_loudh")).min);
        activity.onBackPressed();
        idle();

        // Appearance: counts of two digits get their own line in the panel labels.
        tapTile(R.string.page_settings);
        tap(activity.getString(R.string.pref_screen_appearance));
        tap(activity.getString(R.string.pref_appear_countdigits));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking the item at position 1 of the choice list sets countDigits to 2.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle();
        assertEquals(2, AppSettings.AppearanceSettings.countDigits);
        assertNotNull(byText(top(), "From 2 digits"));
        // The cough label from its dialog.
        tap(activity.getString(R.string.pref_appear_cough));
        ((EditText) top().findViewById(R.id.et_label)).setText("Ahem");
        ((EditText) top().findViewById(R.id.et_label)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        tap(top().findViewById(R.id.tv_apply));
        assertEquals("Ahem", activity.prefs.getString("appear_cough", null));
        tap(activity.getString(R.string.pref_back));
        // The new label shows on the main panel only after the settings close.
        assertEquals("Ahem", ((TextView) activity.findViewById(R.id.panel_cough).findViewById(R.id.tv)).getText().toString());
        // Ten rounds of actions 16 and 4 bring a count into two digits. With countDigits at 2, the
        // high-short label must then end with a colon, a line break and 10.
        for (int i = 0; i < 10; i++) {
            activity.onPageAction(16, true);
            activity.onPageAction(4, true);
        }
        idle();
        TextView label = activity.findViewById(R.id.panel_highshort).findViewById(R.id.tv);
        assertTrue(label.getText().toString(), label.getText().toString().endsWith(":\n10"));
    }

    @Test
    public void pageManagerAddsRenamesReordersAndDeletesPages() {
        addPage(R.id.ll_lt);
        // Adding one page to the single default page gives a count of 2, and the new page sits at
        // index 1.
        assertEquals(2, AppSettings.CommandRegistry.count());
        PageItem obs = AppSettings.CommandRegistry.getCommand(1);
        assertEquals(1, obs.pageId);
        assertEquals("1,0,1", activity.prefs.getString("cmdids", null));
        assertEquals(2, activity.gridAdapter.items.size());

        // Rename: edit, type, confirm.
        ItemEditPageView row = pageRow(1);
        // The first tap on the edit icon opens the label for editing and the second confirms it.
        // Only after the second tap is the title saved, written to cmd1 as the title, a tab, and
        // pageId 1 followed by a comma.
        tap(row.findViewById(R.id.iv_edit));
        ((EditText) row.findViewById(R.id.et_label)).setText("Stream");
        tap(row.findViewById(R.id.iv_edit));
        assertEquals("Stream", obs.title);
        assertTrue(activity.prefs.getString("cmd1", "").startsWith("Stream\t1,"));

        // Up: the renamed page comes first.
        tap(pageRow(1).findViewById(R.id.iv_up));
        // Moving page 1 up swaps the last two ids, so "1,0,1" becomes "1,1,0", and the down tap
        // below restores it.
        assertEquals("1,1,0", activity.prefs.getString("cmdids", null));
        assertEquals("Stream", ((EditText) pageRow(0).findViewById(R.id.et_label)).getText().toString());
        // The grid follows once the settings close.
        activity.onBackPressed();
        // The grid is rebuilt only when the settings close, which is why this check comes after
        // the back press.
        idle();
        assertEquals("Stream", ((ItemIconView) ((ViewGroup) activity.findViewById(R.id.rv_pages)).getChildAt(0)).getTitle());
        tapTile(R.string.page_settings);
        tap(activity.getString(R.string.pref_screen_pagemanager));
        tap(pageRow(0).findViewById(R.id.iv_down));
        assertEquals("1,0,1", activity.prefs.getString("cmdids", null));

        // Delete after the confirmation; the grid follows.
        tap(pageRow(1).findViewById(R.id.iv_remove));
        // The remove icon only opens a confirmation, so the count is still 2 until the
        // confirmation text is tapped.
        assertEquals(2, AppSettings.CommandRegistry.count());
        tap(activity.getString(R.string.confirm_deletepage, "Stream"));
        assertEquals(1, AppSettings.CommandRegistry.count());
        assertEquals("1,0", activity.prefs.getString("cmdids", null));
        // Deleting a page also removes its cmd1 entry, not just its id from cmdids.
        assertFalse(activity.prefs.contains("cmd1"));
        assertEquals(1, activity.gridAdapter.items.size());
    }

    @Test
    public void lastPageCannotBeDeleted() {
        tapTile(R.string.page_settings);
        tap(activity.getString(R.string.pref_screen_pagemanager));
        View remove = pageRow(0).findViewById(R.id.iv_remove);
        // The only page's remove icon is invisible. performClick still fires it, and that must
        // open no popup and remove nothing.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        tap(remove);
        assertTrue(MenuPopup.currentDialog == null || !MenuPopup.currentDialog.isShowing());
        assertEquals(1, AppSettings.CommandRegistry.count());
    }

    @Test
    public void pageColourAndConnectionTypeWithWarningWhenActionsWouldBeLost() {
        ActionMessage action = new ActionMessage();
        action.type = 16;
        addPage(R.id.ll_lt);
        // An action of type 16 is put on the new page, so a later change of connection type would
        // lose it and must first bring up the warning.
        AppSettings.CommandRegistry.getCommand(1).pages.put(16, action);

        tap(pageRow(1).findViewById(R.id.icon));
        tap(activity.getString(R.string.s_menu_background));
        GridView colours = grid(top());
        colours.performItemClick(colours.getChildAt(4), 4, 4);
        idle();
        // The colour is read from the adapter at the clicked position. It is saved as gridOption
        // and written into cmd1 after a comma and before a tab.
        int colour = (Integer) colours.getItemAtPosition(4);
        assertEquals(colour, AppSettings.CommandRegistry.getCommand(1).gridOption);
        assertTrue(activity.prefs.getString("cmd1", "").contains("," + colour + "\t"));
        tap(pageRow(1).findViewById(R.id.icon));
        tap(activity.getString(R.string.s_menu_bgpattern));
        GridView patterns = grid(top());
        patterns.performItemClick(patterns.getChildAt(3), 3, 3);
        idle();
        assertEquals(patterns.getItemAtPosition(3), AppSettings.CommandRegistry.getCommand(1).patternOption);

        // Launcher can't hold the OBS action: a warning first, the change on its confirmation.
        tap(pageRow(1).findViewById(R.id.icon));
        tap(activity.getString(R.string.s_menu_connectiontype));
        tap(top().findViewById(R.id.ll_lb));
        // Choosing ll_lb leaves pageId at 1 until the warning is confirmed; after that it is 0 and
        // cmd1 holds it after a tab.
        assertEquals(1, AppSettings.CommandRegistry.getCommand(1).pageId);
        tap(activity.getString(R.string.confirm_actionsrequireobs));
        assertEquals(0, AppSettings.CommandRegistry.getCommand(1).pageId);
        assertTrue(activity.prefs.getString("cmd1", "").contains("\t0,"));
    }

    @Test
    public void recycledPatternViewSavesItsOwnPattern() {
        tapTile(R.string.page_settings);
        tap(activity.getString(R.string.pref_screen_pagemanager));
        tap(pageRow(0).findViewById(R.id.icon));
        tap(activity.getString(R.string.s_menu_bgpattern));
        // The grid hands the view of pattern 1 on to pattern 2: same gray, another icon.
        GridView patterns = grid(top());
        // Passing the view of position 1 as convertView for position 2 makes the adapter reuse it.
        // The click must then save pattern 2, not the pattern the view was first built for.
        View recycled = patterns.getAdapter().getView(2, patterns.getChildAt(1), patterns);
        patterns.performItemClick(recycled, 2, 2);
        idle();
        assertEquals(patterns.getItemAtPosition(2), AppSettings.CommandRegistry.getCommand(0).patternOption);
    }

    @Test
    public void tileSwitchesHideTheGridTiles() {
        tapTile(R.string.page_settings);
        tap(activity.getString(R.string.pref_screen_pagemanager));
        // The tile count is taken before any switch, because each switch turned off removes one
        // tile from the grid.
        int tiles = activity.gridAdapter.getItemCount();
        CompoundButton showAdd = (CompoundButton) byText(top(), activity.getString(R.string.pref_page_showaddpage));
        tap(showAdd);
        assertFalse(showAdd.isChecked());
        assertFalse(activity.prefs.getBoolean("showadd", true));
        assertEquals(tiles - 1, activity.gridAdapter.getItemCount());
        tap(byText(top(), activity.getString(R.string.pref_page_showcalibration)));
        assertFalse(activity.prefs.getBoolean("showcalib", true));
        assertEquals(tiles - 2, activity.gridAdapter.getItemCount());
    }

    @Test
    public void copyInfoPutsTheVersionAndARecentCrashOnTheClipboard() throws Exception {
        // An exception left uncaught on a thread named worker. join waits for the thread to end,
        // so the crash has been recorded before the support info is copied.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        worker.start();
        worker.join();
        tapTile(R.string.page_settings);
        tap(activity.getString(R.string.pref_copy_info));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String info = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied info starts with the package name followed by an opening parenthesis, and
        // names the crash's thread and exception.
        assertTrue(info, info.startsWith(activity.getPackageName() + "("));
        assertTrue(info, info.contains("LAST ERROR"));
        assertTrue(info, info.contains("[th:worker]"));
        assertTrue(info, info.contains("IllegalStateException: boom"));
        assertNotNull(byText(activity.getWindow().getDecorView(), activity.getString(R.string.snackbar_copiedsupportinfo)));

        // A crash older than 30 days is left out.
        activity.getSharedPreferences("exception", 0).edit()
                .putLong("exdate", System.currentTimeMillis() - 31L * 86400000L).commit();
        // exdate has been set to 31 days back and written with commit, so the second copy leaves
        // out the LAST ERROR section.
        tap(activity.getString(R.string.pref_copy_info));
        info = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertFalse(info, info.contains("LAST ERROR"));
    }
}

/*
 * Robolectric tests that drive MainActivity only through taps, list picks and typed text, then
 * read back what each panel shows and what the page stores. Each test goes the same way: start()
 * builds the activity, choose() turns on edit mode, taps a panel and a chooser cell, the editor
 * opens as the fragment's dialog or the shared MenuPopup, and storedAfterRestart() leaves edit
 * mode, recreates the activity and reads the page item back. Panel keys used throughout are 16 for
 * panel_highshort, 4 for panel_lowshort, 8 for panel_lowlong and 32 for panel_highlong. Hosts the
 * editors need are served by local stub servers on free ports, reached asynchronously and waited
 * for with await().
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hosts.AnimazeServer;
import hosts.ObsStudioServer;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Editing panels from the start: in edit mode a panel tap opens the chooser, each editor stores
 * its choice on the page, the panel shows it, leaving edit mode saves the page to "smvact" and it
 * is back after the activity is recreated. Then the page grid, help and the tutorial steps.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    /**
     * Replaced on every restart, so a test must not hold views or fragments from before a restart.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Statics outlive both the activity and the test, so the tutorial flags and any open popup are
     * reset before and after every test.
     */
    @Before
    @After
    public void forgetStatics() {
        AppSettings.tutorialFlags = -1;
        MenuPopup.currentDialog = null;
    }

    void start() {
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // runs work those steps posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    void restart() {
        // The old activity is fully destroyed first, so anything a test expects after the restart
        // must already have been written to prefs or to statics.
        controller.pause().stop().destroy();
        start();
    }

    /** Starts with pages of these kinds after the first (launcher) page. */
    void startWithPages(int... kinds) {
        // The first start is needed only so the activity's resources and prefs exist; pages are
        // added to the registry, their ids and contents are saved, and the restart reads them
        // back. The launcher page is page 0, so the kinds given here become pages 1, 2 and so on
        // in the page grid.
        start();
        for (int kind : kinds) AppSettings.CommandRegistry.addCommand(PageItem.createPage(kind, activity.getResources()));
        AppSettings.CommandRegistry.saveCommandIds(activity.prefs);
        AppSettings.CommandRegistry.saveAllCommands(activity.prefs);
        restart();
    }

    static void idle() {
        // Robolectric keeps the main looper paused, so posted runnables, dialog shows and adapter
        // updates happen only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, about 20 s in all, idling each time so that results
     * posted from stub-server threads reach the main thread; `what` names the condition in the
     * failure message.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick an unused port; the socket is closed before the stub
        // server opens that number.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void click(View view) {
        // Fails with an assertion instead of a NullPointerException when a lookup found no view.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The shown view with this text, or its clickable parent. */
    static View text(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text also matches;
        // only a shown view counts, so hidden copies of the same text are skipped.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the first item of the list that passes the test. */
    static void pick(AdapterView<?> list, Predicate<Object> test) {
        for (int i = 0; i < list.getCount(); i++) {
            if (test.test(list.getItemAtPosition(i))) {
                // No row view is passed and the position doubles as the id, which is enough to
                // fire the adapter's item-click listener.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no such item among " + list.getCount());
    }

    MainFragment fragment() {
        // The main fragment is found by the tag "0"; the settings and calibration screens opened
        // from the page grid use "1" and "2".
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
    }

    /** The popup (chooser, menu or list) on top. */
    View popup() {
        // Reads the static MenuPopup.currentDialog, which forgetStatics sets to null, so this is
        // only valid after some popup has been shown in this test.
        return MenuPopup.currentDialog.getWindow().getDecorView();
    }

    ListView popupList() {
        return popup().findViewById(android.R.id.list);
    }

    /** The editor's dialog. */
    View dialog() {
        return fragment().dialog.getWindow().getDecorView();
    }

    <T> T editor(Class<T> type) {
        // The editor is the nearest ancestor of its apply button that has the requested class.
        View v = dialog().findViewById(R.id.tv_apply);
        while (!type.isInstance(v)) v = (View) v.getParent();
        return type.cast(v);
    }

    /** Edit mode on, a tap on the panel, then the chooser's cell. */
    void choose(int panelId, int cellId) {
        // A tap on iv_mode toggles edit mode, so it is tapped only when edit mode is off;
        // otherwise a second call would turn it off again.
        if (!fragment().mEditMode) click(activity.findViewById(R.id.iv_mode));
        click(activity.findViewById(panelId));
        click(popup().findViewById(cellId));
    }

    /** The chooser's menu button, then the menu item with this text. */
    void menu(int panelId, String item) {
        choose(panelId, R.id.iv_menu);
        click(text(popup(), item));
    }

    String panelText(int panelId) {
        // The panel's label is its desc TextView, which is empty for a cleared panel.
        return ((TextView) activity.findViewById(panelId).findViewById(R.id.desc)).getText().toString();
    }

    void tile(int position, boolean longPress) {
        ViewGroup grid = activity.findViewById(R.id.rv_pages);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // Tiles are matched by getTagId() and not by child index; only children already
            // attached to the grid are searched.
            if (((ItemIconView) tile).getTagId() != position) continue;
            if (longPress) tile.performLongClick();
            else tile.performClick();
            idle();
            return;
        }
        throw new AssertionError("no tile " + position);
    }

    /** Leaves edit mode (saving the page), recreates the activity and returns the stored action. */
    ActionMessage storedAfterRestart(int key) {
        // The page is remembered because, after the restart, the test switches back to it by its
        // tile before reading, so getPageItem(key) reads from the same page the action was edited
        // on.
        int page = activity.currentPage;
        click(activity.findViewById(R.id.iv_mode));
        // Leaving edit mode is what writes the page to prefs; without it the restart would bring
        // back the old page.
        assertFalse(fragment().mEditMode);
        restart();
        if (page != 0) tile(page, false);
        return activity.getPageItem(key);
    }

    @Test
    public void appPickerStoresTheLaunchAction() throws Exception {
        start();
        choose(R.id.panel_highshort, R.id.ll_lt);
        // The grid's items are AppInfoCache keys, so this picks the key built from this app's
        // MainActivity class and package.
        pick(dialog().findViewById(R.id.gv_apps), AppInfoCache.makeKey(MainActivity.class.getName(), activity.getPackageName())::equals);
        // Picking an app closes the editor at once, with no apply step.
        assertFalse(fragment().dialog != null && fragment().dialog.isShowing());
        assertEquals("MicTrigger", panelText(R.id.panel_highshort));
        // Type 1 is what a launch action is stored as; the icon is loaded asynchronously, hence
        // await instead of a direct check.
        ActionMessage action = storedAfterRestart(16);
        assertEquals(1, action.type);
        assertEquals("MicTrigger", action.label);
        assertEquals("MicTrigger", panelText(R.id.panel_highshort));
        ImageView icon = activity.findViewById(R.id.panel_highshort).findViewById(R.id.icon);
        await("app icon", () -> icon.getDrawable() != null);
    }

    /** An exported activity of another app that answers these actions. */
    void install(String pkg, String cls, String label, String... actions) throws Exception {
        ComponentName name = new ComponentName(pkg, cls);
        // Registers an exported activity with Robolectric's package manager so queries for the
        // given actions find it.
        ActivityInfo info = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(name);
        info.exported = true;
        info.nonLocalizedLabel = label;
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // CATEGORY_DEFAULT is added because implicit activity intents only resolve to filters
            // that declare it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(name, filter);
        }
    }

    static Predicate<Object> shortcutLabel(String label) {
        // The list's items are cast to ShortcutInfo, so this predicate only suits the shortcut
        // picker's list.
        return o -> label.contentEquals(((StrShortcutSelectorView.ShortcutInfo) o).label);
    }

    @Test
    public void shortcutPickerStoresTheAssistantAndAProvidersShortcut() throws Exception {
        start();
        install("org.example.assistant", "org.example.assistant.Listen", "Listen", Intent.ACTION_VOICE_COMMAND);
        install("org.example.notes", "org.example.notes.NoteShortcut", "Note", Intent.ACTION_CREATE_SHORTCUT);
        // The assistant entry is stored at once.
        choose(R.id.panel_lowshort, R.id.ll_rt);
        pick(dialog().findViewById(android.R.id.list), shortcutLabel("Voice assistant"));
        assertEquals("Voice assistant", panelText(R.id.panel_lowshort));
        // A provider is started for a result, and the shortcut it returns is stored.
        choose(R.id.panel_lowlong, R.id.ll_rt);
        pick(dialog().findViewById(android.R.id.list), shortcutLabel("Note"));
        // A shortcut provider is started for a result; receiveResult plays the provider's reply,
        // carrying the shortcut intent and its name, back to the activity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.NoteShortcut"), started.getComponent());
        Intent note = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://list/groceries"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, note).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Groceries"));
        idle();
        assertEquals("Groceries", panelText(R.id.panel_lowlong));
        // Both the provider's shortcut (key 8) and the assistant entry (key 4) are stored with
        // type 2.
        ActionMessage shortcut = storedAfterRestart(8);
        assertEquals(2, shortcut.type);
        assertEquals("Groceries", shortcut.label);
        assertEquals(2, activity.getPageItem(4).type);
        assertEquals("Voice assistant", panelText(R.id.panel_lowshort));
    }

    @Test
    public void menuCopiesPastesRenamesAndClears() {
        // One extra page, so page 1 exists for the OBS part at the end.
        startWithPages(1);
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("org.example.notes", "org.example.notes.Main");
        // Puts a launch action labelled "Notes" on panel_highshort (key 16) directly, without
        // going through an editor.
        activity.putPage(16, ActionMessage.fromIntent(16, "Notes", launch, false));
        menu(R.id.panel_highshort, "Copy action");
        // Pasting copies the action to panel_lowshort (key 4); the later rename changes only its
        // label, so the stored data stays the launch intent's URI.
        menu(R.id.panel_lowshort, "Paste action");
        assertEquals("Notes", panelText(R.id.panel_lowshort));
        menu(R.id.panel_lowshort, "Rename action");
        ((EditText) dialog().findViewById(R.id.et_label)).setText("Shopping");
        click(dialog().findViewById(R.id.tv_apply));
        assertEquals("Shopping", panelText(R.id.panel_lowshort));
        menu(R.id.panel_highshort, "Clear action");
        assertEquals("", panelText(R.id.panel_highshort));
        // An OBS action copied on the OBS page is not offered for pasting on the launcher page.
        tile(1, false);
        ActionMessage obs = new ActionMessage();
        obs.type = 16;
        obs.key = "#OBS";
        obs.data = "0\n0\nScene 2\n\n";
        activity.putPage(32, obs);
        choose(R.id.panel_highlong, R.id.ll_rt);
        click(text(popup(), "Copy action"));
        tile(0, false);
        // Back on the launcher page, the menu for panel_highlong still offers Clear but has no
        // Paste entry for the OBS action in the clipboard.
        choose(R.id.panel_highlong, R.id.iv_menu);
        assertNotNull(text(popup(), "Clear action"));
        assertNull(text(popup(), "Paste action"));
        MenuPopup.dismiss();
        idle();
        // After the restart key 16 is empty (type 0) because it was cleared, while key 4 holds the
        // pasted and renamed launch action.
        assertEquals(0, storedAfterRestart(16).type);
        ActionMessage pasted = activity.getPageItem(4);
        assertEquals(1, pasted.type);
        assertEquals("Shopping", pasted.label);
        assertEquals(launch.toUri(Intent.URI_INTENT_SCHEME), pasted.data);
    }

    @Test
    public void cancelledEditorsLeaveTheActionUnchanged() {
        start();
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("org.example.notes", "org.example.notes.Main");
        activity.putPage(16, ActionMessage.fromIntent(16, "Notes", launch, false));
        // The serialized form is compared so that any change to any field, not just the label,
        // would fail the test.
        String before = ActionMessage.serialize(activity.getPageItem(16));
        choose(R.id.panel_highshort, R.id.ll_lt);
        // Cancelling the app picker and then the shortcut picker must not touch the stored action.
        fragment().dialog.cancel();
        idle();
        choose(R.id.panel_highshort, R.id.ll_rt);
        fragment().dialog.cancel();
        idle();
        menu(R.id.panel_highshort, "Rename action");
        ((EditText) dialog().findViewById(R.id.et_label)).setText("Other");
        // Cancel on the rename dialog discards the typed label and resets editingPanel to 0.
        click(dialog().findViewById(R.id.tv_cancel));
        assertEquals(0, fragment().editingPanel);
        assertEquals(before, ActionMessage.serialize(activity.getPageItem(16)));
        assertEquals("Notes", panelText(R.id.panel_highshort));
    }

    @Test
    public void obsEditorStoresSceneSourcesDelayAndHotkey() throws Exception {
        // The stub OBS server listens on a free port, expects the password "secret" and serves the
        // scenes from the given JSON file.
        ObsStudioServer obs = new ObsStudioServer(freePort(), "secret", "stubs/hosts/obs-scenes.json");
        obs.open();
        try {
            startWithPages(1);
            // The connection string is stored as an encrypted pref; a tap on rl_status on the OBS
            // page (page 1) then connects.
            activity.saveEncryptedPref("obssettings", "obsws://127.0.0.1:" + obs.getPort() + "/secret");
            tile(1, false);
            click(activity.findViewById(R.id.rl_status));
            // Waits for the connection and for all three scenes from the stub file before the
            // editor is opened.
            await("OBS scenes", () -> activity.isObsConnected() && activity.obsClient.scenes != null && activity.obsClient.scenes.size() == 3);
            // Scene mode: scene, a source to show, a restore delay typed in seconds.
            choose(R.id.panel_highshort, R.id.ll_lt);
            ObsActionView editor = editor(ObsActionView.class);
            click(dialog().findViewById(R.id.ll_obsscene));
            // Choosing a scene loads that scene's sources asynchronously, so the source list is
            // awaited before it is opened.
            pick(popupList(), "Scene 2"::equals);
            await("sources of Scene 2", () -> String.valueOf(editor.sourceNames).contains("Display Capture"));
            click(dialog().findViewById(R.id.ll_showitems));
            pick(popupList(), "Display Capture"::equals);
            MenuPopup.dismiss();
            idle();
            click(dialog().findViewById(R.id.ll_restorems));
            // The Integer.MAX_VALUE entry of the delay list switches to a typed delay in seconds;
            // "3.25" seconds becomes 3250 ms, which is both stored with the action and saved as
            // custom_restorems.
            pick(popupList(), Integer.valueOf(Integer.MAX_VALUE)::equals);
            ((EditText) dialog().findViewById(R.id.et_restorems)).setText("3.25");
            ((EditText) dialog().findViewById(R.id.et_restorems)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
            click(dialog().findViewById(R.id.tv_apply));
            assertEquals("Scene 2", panelText(R.id.panel_highshort));
            // Hotkey mode: a key with Ctrl.
            choose(R.id.panel_lowshort, R.id.ll_lt);
            // iv_switch turns the editor to hotkey mode, where the same ll_obsscene row lists keys
            // instead of scenes.
            click(dialog().findViewById(R.id.iv_switch));
            click(dialog().findViewById(R.id.ll_obsscene));
            pick(popupList(), "F1"::equals);
            click(dialog().findViewById(R.id.tv_modctrl));
            click(dialog().findViewById(R.id.tv_apply));
            // The panel shows the modifier with the key, "Ctrl-F1", while the stored label is only
            // "F1".
            assertEquals("Ctrl-F1", panelText(R.id.panel_lowshort));
            // Key 16 holds the scene action with its one source and the 3250 ms delay; key 4 holds
            // the hotkey, which is asserted to be both toggle and hidden.
            ActionMessage.HotkeyPayload scene = ActionMessage.asHotkeyPayload(storedAfterRestart(16));
            assertEquals("Scene 2", scene.label);
            assertEquals("[Display Capture]", Arrays.toString(scene.keys));
            assertEquals(3250, scene.delay);
            assertEquals(3250, activity.prefs.getInt("custom_restorems", 0));
            ActionMessage.HotkeyPayload hotkey = ActionMessage.asHotkeyPayload(activity.getPageItem(4));
            assertTrue(hotkey.isToggle());
            assertTrue(hotkey.isHidden());
            assertEquals("F1", hotkey.label);
        } finally {
            obs.stop();
        }
    }

    @Test
    public void vtsEditorStoresTheHotkeyButtonAndRepressDelay() {
        // Page 1 is of kind 2; this editor needs no stub server.
        startWithPages(2);
        tile(1, false);
        choose(R.id.panel_highshort, R.id.ll_lt);
        // Key 2 with a 1500 ms delay; the later switch to the seconds field and an IME Next with
        // nothing typed leave the 1500 ms in place, as the stored repeatMs shows.
        click(dialog().findViewById(R.id.key2));
        click(dialog().findViewById(R.id.ll_restorems));
        pick(popupList(), Integer.valueOf(1500)::equals);
        // The seconds field: an IME action other than Done brings no key event and is passed on.
        click(dialog().findViewById(R.id.ll_restorems));
        pick(popupList(), Integer.valueOf(Integer.MAX_VALUE)::equals);
        ((EditText) dialog().findViewById(R.id.et_repressms)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        click(dialog().findViewById(R.id.tv_apply));
        // Tapping the chosen key again unsets it, and an unset key clears the panel.
        choose(R.id.panel_lowshort, R.id.ll_lt);
        click(dialog().findViewById(R.id.key3));
        click(dialog().findViewById(R.id.tv_apply));
        // A change of the delay alone keeps the panel's label.
        activity.getPageItem(4).label = "Smile";
        choose(R.id.panel_lowshort, R.id.ll_lt);
        click(dialog().findViewById(R.id.ll_restorems));
        pick(popupList(), Integer.valueOf(2000)::equals);
        click(dialog().findViewById(R.id.tv_apply));
        assertEquals("Smile", activity.getPageItem(4).label);
        choose(R.id.panel_lowshort, R.id.ll_lt);
        // key3 was chosen for this panel above, so this tap unsets it and Apply leaves key 4 empty
        // (type 0).
        click(dialog().findViewById(R.id.key3));
        click(dialog().findViewById(R.id.tv_apply));
        // Status code 2 and the key-2 icon come from the key chosen for panel_highshort.
        ActionMessage.VtsPayload stored = ActionMessage.asVtsPayload(storedAfterRestart(16));
        assertEquals(2, stored.statusCode());
        assertEquals(1500, stored.repeatMs);
        ImageView icon = activity.findViewById(R.id.panel_highshort).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_vts_key2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, activity.getPageItem(4).type);
    }

    @Test
    public void animazeEditorStoresItsChoices() throws Exception {
        // The stub Animaze server serves its catalog from the given JSON file; the editor needs
        // the loaded emote names before it can offer its lists.
        AnimazeServer anm = new AnimazeServer(freePort(), "stubs/hosts/animaze-items.json");
        anm.open();
        try {
            startWithPages(4);
            activity.saveEncryptedPref("anmsettings", "ws://127.0.0.1:" + anm.getPort());
            tile(1, false);
            click(activity.findViewById(R.id.rl_status));
            await("Animaze catalog", () -> activity.isAnimazeConnected() && activity.animazeClient.cache.emoteNames.size() > 0);
            choose(R.id.panel_highshort, R.id.ll_lt);
            // Rows and choices are paired by index, so each row's list gets the value at the same
            // position.
            int[] rows = {R.id.ll_qscene, R.id.ll_emote, R.id.ll_idle, R.id.ll_pose, R.id.ll_spact};
            String[] choices = {"Cafe", "emote_laugh", "idle_stretch", "Thinking", "Jump"};
            for (int i = 0; i < rows.length; i++) {
                click(dialog().findViewById(rows[i]));
                pick(popupList(), choices[i]::equals);
            }
            click(dialog().findViewById(R.id.ll_restorems));
            pick(popupList(), Integer.valueOf(2000)::equals);
            // iv_force opens a popup whose tv_force entry is tapped; after that the stored macro
            // reports isEnabled().
            click(dialog().findViewById(R.id.iv_force));
            click(popup().findViewById(R.id.tv_force));
            MenuPopup.dismiss();
            idle();
            // A seconds field left blank keeps the delay.
            click(dialog().findViewById(R.id.ll_restorems));
            pick(popupList(), Integer.valueOf(Integer.MAX_VALUE)::equals);
            ((EditText) dialog().findViewById(R.id.et_restorems)).setText("");
            click(dialog().findViewById(R.id.tv_apply));
            assertEquals("Cafe", panelText(R.id.panel_highshort));
            ActionMessage.MacroPayload stored = ActionMessage.asMacroPayload(storedAfterRestart(16));
            // The five choices are stored in row order, and the 2000 ms delay is what the stored
            // kind field holds.
            assertEquals("[Cafe, emote_laugh, idle_stretch, Thinking, Jump]", Arrays.toString(stored.values));
            assertEquals(2000, stored.kind);
            assertTrue(stored.isEnabled());
            assertEquals("Cafe", panelText(R.id.panel_highshort));
        } finally {
            anm.stop();
        }
    }

    @Test
    public void editorsNeedingAHostRefuseWhileItIsNotConnected() {
        // Page 1 is of kind 5, and no host connection is set up, so the editors on it refuse to
        // open.
        startWithPages(5);
        tile(1, false);
        choose(R.id.panel_highshort, R.id.ll_lt);
        // No editor dialog opens and no panel is marked as being edited; a bubble asks to connect
        // to OBS first.
        assertNull(fragment().dialog);
        assertEquals(0, fragment().editingPanel);
        assertNotNull(text(popup(), activity.getString(R.string.snackbar_connecttoobsbeforeedit)));
        // A tap outside closes the bubble.
        MenuPopup.dismiss();
        idle();
        click(activity.findViewById(R.id.panel_highshort));
        // The panel's chooser also offers an Animaze entry, which is refused in the same way with
        // its own message.
        click(text(popup(), "Animaze"));
        assertNull(fragment().dialog);
        assertNotNull(text(popup(), activity.getString(R.string.snackbar_connecttoanimazebeforeedit)));
    }

    @Test
    public void pageGridSwitchesPagesAndOpensItsTiles() {
        startWithPages(1);
        // The mode button: a tap toggles edit mode, a long press the page list (appear_modebutton 1).
        click(activity.findViewById(R.id.iv_mode));
        assertTrue(fragment().mEditMode);
        idle();
        // Entering edit mode shows the bubble that tells the user to tap a panel.
        TextView hint = activity.findViewById(R.id.tv_fukidashipanel);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.snackbar_tapvoicepaneltoeditaction), hint.getText().toString());
        // The second tap leaves edit mode; the long press then shows the page list fl_list.
        click(activity.findViewById(R.id.iv_mode));
        activity.findViewById(R.id.iv_mode).performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_list).getVisibility());
        tile(1, false);
        assertEquals(1, activity.currentPage);
        assertEquals(" Page: OBS ", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // A long press switches and enters edit mode.
        tile(0, true);
        assertEquals(0, activity.currentPage);
        assertTrue(fragment().mEditMode);
        // After the pages: add page, calibration, settings.
        tile(2, false);
        assertEquals("open_managepage", ((SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("1")).currentScreen);
        activity.onBackPressed();
        idle();
        tile(3, false);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("2") instanceof ActionHost);
        activity.onBackPressed();
        idle();
        tile(4, false);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("1") instanceof SettingsFragment);
    }

    @Test
    public void helpDialogPagesThroughItsFourPages() {
        // appear_menubutton 1: the menu button offers editing and help.
        start();
        // The pref is committed and then the activity is restarted, so the menu button is built
        // with the new setting.
        activity.prefs.edit().putString("appear_menubutton", "1").commit();
        restart();
        click(activity.findViewById(R.id.iv_menu));
        click(text(popup(), "Help"));
        View help = fragment().dialog.getWindow().getDecorView();
        // The list ends with ll_helpstatus again because four taps on Next from the last page wrap
        // around to the first.
        int[] pages = {R.id.ll_helpstatus, R.id.ll_helppanels, R.id.ll_helpobs, R.id.ll_helpvts, R.id.ll_helpstatus};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(View.VISIBLE, help.findViewById(pages[i]).getVisibility());
            if (i < 4) click(help.findViewById(R.id.tv_nextback));
        }
        // Prev from the first page wraps to the last, so the VTS page shows and the status page is
        // hidden.
        click(help.findViewById(R.id.tv_prev));
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_helpvts).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.ll_helpstatus).getVisibility());
    }

    /** Restarts with these tutorial bits stored. */
    MainFragment startTutorialAt(int flags) {
        // The flags are committed, the static copy is set back to -1 and the activity recreated,
        // so the new fragment starts from these stored bits.
        activity.prefs.edit().putInt("tutorial", flags).commit();
        AppSettings.tutorialFlags = -1;
        restart();
        return fragment();
    }

    @Test
    public void tutorialStepsAreStoredInTheTutorialBits() {
        start();
        // Record-audio permission is granted before the restart, so the tap on iv_listen can
        // advance the tutorial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With bits 1 and 2 stored, the tutorial resumes at step 2; each action then moves to the
        // next bit: listen gives 4, the status tap gives 8, and two taps on Next give 64 and then
        // 128 with edit mode on.
        MainFragment f = startTutorialAt(1 | 2);
        assertEquals(2, f.mTutorialStep);
        click(activity.findViewById(R.id.iv_listen));
        assertEquals(4, f.mTutorialStep);
        click(activity.findViewById(R.id.rl_status));
        assertEquals(8, f.mTutorialStep);
        click(f.mTutorialDialog.getWindow().getDecorView().findViewById(R.id.tv_nextback));
        assertEquals(64, f.mTutorialStep);
        click(f.mTutorialDialog.getWindow().getDecorView().findViewById(R.id.tv_nextback));
        assertEquals(128, f.mTutorialStep);
        assertTrue(f.mEditMode);
        // Each reached step is added to the stored bits: 1+2+4+8+64+128 = 207.
        assertEquals(1 | 2 | 4 | 8 | 64 | 128, activity.prefs.getInt("tutorial", 0));
        // A stored step comes back with its dialog; skipping ends the tutorial.
        f = startTutorialAt(1 | 2 | 4 | 8);
        assertTrue(f.mTutorialDialog.isShowing());
        click(f.mTutorialDialog.getWindow().getDecorView().findViewById(R.id.tv_skip));
        assertEquals(0, f.mTutorialStep);
        assertNull(f.mTutorialDialog);
        assertEquals(207, activity.prefs.getInt("tutorial", 0));
    }
}

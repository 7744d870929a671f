/*
 * Tests the locked and unlocked split of MainActivity: the purchase offer ending in the billing
 * error, the gates on a third page, extra panels, user labels, ads and the purchase entry,
 * purchase results fed straight to the billing listeners, the billing recheck on resume, and the
 * privacy entry. The unlock lives in StrApplication.unlocked, which tests set directly before
 * start(). gates() saves one setup, restarts the activity and records what the screen and the page
 * manager allow, so the locked and unlocked tests compare the same fields. Helpers find views by
 * their shown text, in the latest showing dialog before the activity window, and idle the main
 * looper after every tap so posted work runs.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The purchase unlock and its gates, the billing recheck, consent and the ad slot. No Play Store
 * is on this device, so the app comes up locked; only this test code sets it unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * The application outlives each activity built in a test, so an unlocked value set before
     * start() is what the next activity sees.
     */
    final StrApplication app = (StrApplication) RuntimeEnvironment.getApplication();
    final int savedPanelLabel = AppSettings.AppearanceSettings.panelLabel;
    MainActivity activity;

    @After
    public void restoreStatics() {
        AppSettings.AppearanceSettings.panelLabel = savedPanelLabel;
        // currentDialog is static; dismissing it keeps a dialog from this test showing into the
        // next.
        if (MenuPopup.currentDialog != null) MenuPopup.currentDialog.dismiss();
    }

    @Test
    public void lockedStartOffersThePurchaseAndEndsInBillingUnavailable() {
        start();
        assertFalse(app.unlocked);
        assertFalse(activity.isUnlocked());
        View ads = activity.findViewById(R.id.fl_ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // While locked the ad slot shows and carries the placeholder text.
        assertNotNull(byText(ads, activity.getString(R.string.ad_placeholder)));

        openSettings();
        click(activity.getString(R.string.pref_open_purchase));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Accepting the offer starts the purchase; with no store it ends in the internal error
        // message formatted with 1.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertShows(activity.getString(R.string.billing_flow_internalerror, 1));
        assertFalse(activity.isUnlocked());
        assertFalse(app.hasUnlockKey());
    }

    @Test
    public void lockedRefusesTheThirdPageExtraPanelsAndUserLabels() {
        Gates gates = gates();
        assertFalse(gates.extraFlagSet);
        assertShows(activity.getString(R.string.snackbar_unlocktoaddmorepages));
        // The count stays at 2 because the page add was refused.
        assertEquals(2, AppSettings.CommandRegistry.count());
        // Locked, the refused add leaves no menu dialog showing; unlocked, it is expected open.
        assertTrue(MenuPopup.currentDialog == null || !MenuPopup.currentDialog.isShowing());
        // The snackbar's purchase action is the same offer, with the same end.
        click(activity.getString(R.string.s_menu_purchase));
        idle(100);
        assertShows(activity.getString(R.string.billing_flow_internalerror, 1));
        assertEquals(View.GONE, gates.extraPanel);
        // Locked, the panel shows the first built-in label rather than the user's "Clap".
        assertEquals(activity.getResources().getStringArray(R.array.array_list_panellabel2)[0], gates.firstLabel);
        assertEquals(View.VISIBLE, gates.ads);
        assertTrue(gates.purchaseEntry);
    }

    @Test
    public void unlockedStateSetByTestOpensTheGatedFeatures() {
        // Set before gates() builds any activity, so every start in it comes up unlocked.
        app.unlocked = true;
        Gates gates = gates();
        assertTrue(gates.extraFlagSet);
        assertTrue(MenuPopup.currentDialog.isShowing());
        assertNull(byText(activity.getWindow().getDecorView(), activity.getString(R.string.snackbar_unlocktoaddmorepages)));
        assertEquals(View.VISIBLE, gates.extraPanel);
        assertEquals("Clap", gates.firstLabel);
        assertEquals(View.GONE, gates.ads);
        assertFalse(gates.purchaseEntry);
    }

    @Test
    public void purchaseWhoseSignatureFailsLeavesTheAppLocked() throws Exception {
        start();
        // The JSON is for the unlock product; the signature is 256 filler bytes in Base64, which
        // the test expects not to verify, so ownedSkus stays empty.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.welralio.mictrigger\",\"productId\":\"unlock_key\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok\",\"acknowledged\":true}";
        byte[] made = new byte[256];
        Arrays.fill(made, (byte) 7);
        Purchase forged = new Purchase(json, Base64.encodeToString(made, Base64.NO_WRAP));
        // A purchase with purchaseState 4, which the test expects to land in pendingSkus without
        // unlocking.
        Purchase pending = new Purchase("{\"productId\":\"unlock_key\",\"purchaseState\":4,\"purchaseToken\":\"p\"}", "");
        // The purchase flow's result, as the billing client hands it to the listener the app gave it.
        app.billing.client.d.l.a.onPurchasesUpdated(b_2.i, new ArrayList<>(Arrays.asList(forged)));
        assertTrue(app.billing.ownedSkus.isEmpty());
        assertFalse(app.hasUnlockKey());
        app.billing.client.d.l.a.onPurchasesUpdated(b_2.i, new ArrayList<>(Arrays.asList(pending)));
        assertEquals(Arrays.asList("unlock_key"), app.billing.pendingSkus);
        assertFalse(app.hasUnlockKey());
        // Even after 1.5 s of posted work the app stays locked and the lastunlocked preference is
        // never written true.
        idle(1500);
        assertFalse(app.unlocked);
        assertFalse(app.getSharedPreferences("appstatus", Context.MODE_PRIVATE).getBoolean("lastunlocked", false));
    }

    @Test
    public void purchaseQueryAnswerPropagatesTheUnlockToTheScreens() throws Exception {
        start();
        // Page 0 gets the extra-panel flag so panel_highextra's visibility depends only on the
        // lock.
        AppSettings.CommandRegistry.getCommand(0).gridSelection |= 1;
        // The billing client's answers to the purchase query (no Play Store here: test code plays it).
        new PurchaseUpdateListener(app.billing, false).a(b_2.i, new ArrayList<>(Arrays.asList(
                new Purchase("{\"productId\":\"other_key\",\"purchaseState\":0,\"acknowledged\":true}", ""))));
        idle(100);
        assertFalse(app.unlocked);
        assertEquals(View.GONE, activity.findViewById(R.id.panel_highextra).getVisibility());
        new PurchaseUpdateListener(app.billing, false).a(b_2.i, new ArrayList<>(Arrays.asList(
                new Purchase("{\"productId\":\"unlock_key\",\"purchaseState\":0,\"acknowledged\":true}", ""))));
        // The unlock and its preference are set during the call itself, while the screens change
        // only after the idle.
        assertTrue(app.unlocked);
        assertTrue(app.getSharedPreferences("appstatus", Context.MODE_PRIVATE).getBoolean("lastunlocked", false));
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_highextra).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_ads).getVisibility());
    }

    @Test
    public void billingIsAskedAgainOnResumeOnlyWhileLocked() {
        start();
        // The field is compared by identity: locked, a new object has replaced it after 1200 ms;
        // unlocked, the same one remains.
        Object connection = app.billing.client.h;
        idle(1200);
        assertNotSame(connection, app.billing.client.h);
        // The locked activity is finished before the unlocked one starts.
        activity.finish();
        app.unlocked = true;
        start();
        connection = app.billing.client.h;
        idle(1200);
        assertSame(connection, app.billing.client.h);
    }

    @Test
    public void privacyEntryShowsTheConsentFormWhileLockedAndThePolicyOnceUnlocked() {
        start();
        openSettings();
        click(activity.getString(R.string.pref_open_eea));
        idle(100);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // The consent preference stays false until the form's positive button is pressed.
        assertFalse(activity.prefs.getBoolean("initconsent", false));
        ((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.prefs.getBoolean("initconsent", false));
        // Locked, the entry starts no browser intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.finish();

        app.unlocked = true;
        start();
        openSettings();
        click(activity.getString(R.string.pref_open_eea));
        // Unlocked, the same entry opens the policy URL with ACTION_VIEW.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(activity.getString(R.string.url_privacypolicy), browse.getDataString());
    }

    /** What the gates let through: the extra-panel flag, the page add, the main screen. */
    static final class Gates {
        /**
         * Whether tapping page 1's flag in the page manager set bit 1 in its gridSelection.
         */
        boolean extraFlagSet;
        /**
         * A View visibility constant, read from the main screen before settings open; ads below is
         * the same.
         */
        int extraPanel;
        String firstLabel;
        int ads;
        boolean purchaseEntry;
    }

    /**
     * Two pages, page 0 with the extra-panel flag, user labels chosen: the main screen is read,
     * then in the page manager page 1's extra-panel flag and "+" are tapped.
     */
    Gates gates() {
        start();
        // Committed before the restart so the new activity reads these preferences while starting.
        activity.prefs.edit().putString("appear_panellabel", "256").putString("appear_loudshort", "Clap").commit();
        AppSettings.CommandRegistry.getCommand(0).gridSelection |= 1;
        AppSettings.CommandRegistry.addCommand(PageItem.createPage(1, activity.getResources()));
        AppSettings.CommandRegistry.saveCommandIds(activity.prefs);
        AppSettings.CommandRegistry.saveAllCommands(activity.prefs);
        // Finishing and starting again makes the pages and preferences load through the normal
        // start path.
        activity.finish();
        start();
        Gates gates = new Gates();
        gates.extraPanel = activity.findViewById(R.id.panel_highextra).getVisibility();
        gates.firstLabel = ((TextView) activity.findViewById(R.id.panel_highshort).findViewById(R.id.tv)).getText().toString();
        gates.ads = activity.findViewById(R.id.fl_ads).getVisibility();
        openSettings();
        gates.purchaseEntry = byText(activity.getWindow().getDecorView(), activity.getString(R.string.pref_open_purchase)) != null;
        click(activity.getString(R.string.pref_screen_pagemanager));
        ArrayList<View> flags = new ArrayList<>();
        // Flag views are gathered depth-first, and the second one found is taken as page 1's.
        collect(activity.getWindow().getDecorView(), R.id.iv_paneltype, flags);
        flags.get(1).performClick();
        gates.extraFlagSet = (AppSettings.CommandRegistry.getCommand(1).gridSelection & 1) == 1;
        ArrayList<View> add = new ArrayList<>();
        // The "+" is matched by content description, which byText does not search.
        activity.getWindow().getDecorView().findViewsWithText(add, activity.getString(R.string.page_addpage), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
        idle(100);
        return gates;
    }

    /**
     * Pre-order walk that checks the view itself before its children, so matches come out in tree
     * order.
     */
    static void collect(View view, int id, ArrayList<View> out) {
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during startup run before a test reads the screen.
        idle(100);
    }

    /** The page grid's Settings tile. */
    void openSettings() {
        // A long click on the mode icon opens the page grid, where the Settings tile is tapped.
        activity.findViewById(R.id.iv_mode).performLongClick();
        click(activity.getString(R.string.page_settings));
        idle(100);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dismissed dialog, so only a showing one is searched;
        // otherwise the activity window is used.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    void click(String text) {
        View view = byText(top(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle(100);
    }

    void assertShows(String text) {
        // Only the activity window is searched, so text inside a dialog does not count here.
        assertNotNull("not on screen: " + text, byText(activity.getWindow().getDecorView(), text));
    }

    /** The shown view with this text, or its clickable parent. */
    static View byText(View view, String text) {
        // contentEquals compares with any CharSequence, spanned text included; isShown needs the
        // view and all its ancestors visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.isClickable() ? v : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                // The first match in depth-first order wins, so with duplicate texts the earliest
                // in the tree is used.
                if (found != null) return found;
            }
        }
        return null;
    }
}

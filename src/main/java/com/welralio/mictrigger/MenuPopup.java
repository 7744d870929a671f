/*
 * Builds a borderless, wrap-content Dialog with the system bars hidden and places it next to an
 * anchor view. showMenu fills it with rows inflated from MenuItem entries, and showDialog uses a
 * view the caller supplies. The positioning methods read screen coordinates into the shared
 * location array, choose a gravity and x/y offsets measured from that gravity's edges, then hand
 * off to one of these two builders. Only one popup exists at a time: currentDialog holds it, every
 * show method returns early while it is showing, and dismiss cancels it.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Popup menus and popup views shown in a borderless dialog next to an
 * anchor view.
 */
public final class MenuPopup {

    /**
     * Scratch buffer reused by every positioning method for getLocationOnScreen. Callers copy x
     * and y into locals before the next call overwrites it, as showMenuAnchored and showMenuBelow
     * do before they read the root or bounds view.
     */
    public static int[] location = new int[2];

    /**
     * One row of a popup menu. showMenu inflates only the visible entries, and Comparable orders
     * entries by their title text.
     */
    public static final class MenuItem implements Comparable {
        public CharSequence title;
        public int dividerHeight;
        public int icon;
        public int menuId;
        public int tintColor;
        public boolean visible;
        public boolean enabled;
        public boolean checked;
        /**
         * Copied to the row view's checkable flag after its checked state has been applied.
         */
        public boolean silent;

        /**
         * Both constructors that take arguments give a visible, enabled, unchecked, non-silent
         * item with no divider. This one takes a tint color, and the next one uses 0.
         */
        public MenuItem(int mId, int iconRes, int color, CharSequence t) {
            configure(t, mId, iconRes, color, true, true, false, 0);
        }

        public MenuItem(CharSequence t, int mId, int iconRes) {
            configure(t, mId, iconRes, 0, true, true, false, 0);
        }

        public MenuItem() {
            title = null;
            dividerHeight = 0;
            icon = 0;
            menuId = 0;
            tintColor = 0;
            visible = true;
            checked = false;
            silent = false;
        }

        /**
         * Resets checked to false on every call, so reconfiguring an item clears any check set
         * earlier.
         */
        public void configure(CharSequence t, int mId, int iconRes, int color, boolean visible_t, boolean enabled_t, boolean silent_t, int dividerHeight_t) {
            title = t;
            menuId = mId;
            icon = iconRes;
            tintColor = color;
            visible = visible_t;
            enabled = enabled_t;
            silent = silent_t;
            checked = false;
            dividerHeight = dividerHeight_t;
        }

        /**
         * Orders by title string with null titles first. Two null titles, or a null other item,
         * compare equal. A titled item compared with an untitled one returns 1, and the reverse
         * returns -1. Titles "Edit" and "Add" give a positive result through String.compareTo.
         */
        @Override
        public int compareTo(Object other) {
            MenuItem otherItem = (MenuItem) other;
            int last = 0;
            if (otherItem == null ||
                    (title == null && otherItem.title == null)) {
                return last;
            }
            if (otherItem.title == null) {
                return 1;
            }
            if (title != null) {
                return title.toString().compareTo(otherItem.title.toString());
            }
            return -1;
        }
    }

    /**
     * Callback invoked when a popup menu item is selected or when the menu
     * is dismissed.
     */
    public interface MenuListener {
        void onItemClick(View v, int menuId);

        void onDismiss();
    }

    /**
     * Convenience factory: build an {@link ArrayList} containing one menu item.
     */
    public static ArrayList<MenuItem> singleItemList(CharSequence title, int icon, int tint) {
        // The item gets menu id 1, so a listener can test for 1.
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(1, icon, tint, title));
        return list;
    }

    /**
     * The single live popup. Each show replaces this reference, but only after checking that the
     * previous popup is no longer showing.
     */
    public static Dialog currentDialog;
    /**
     * Cleared each time showMenu or showDialog builds a popup.
     */
    public static boolean pending;

    /**
     * Display density cached by showMenu the first time it sizes a divider with resources
     * available; 0 until then.
     */
    public static float density;

    /**
     * Returns silently when context is null, the list is empty or a popup is showing. A null list
     * throws. gravity, x and y become the window's gravity and offsets.
     */
    public static void showMenu(Context context, View view, ArrayList menuItems, MenuListener menuListener, int gravity, int x, int y, int background) {
        if (context == null || menuItems.size() <= 0
                || (currentDialog != null && currentDialog.isShowing())) {
            return;
        }
        List<MenuItem> items = null;
        if (menuItems.size() > 0) {
            items = new ArrayList<>();
            // Entries are cast to MenuItem while copying, so a list holding any other type throws
            // ClassCastException.
            for (MenuItem item : (ArrayList<MenuItem>) menuItems) {
                if (item == null) continue;
                items.add(item);
            }
        }
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.list_popupmenu, null);
        LinearLayout linearLayout = (LinearLayout) scrollView.findViewById(R.id.ll_menu);
        if (background != 0) {
            linearLayout.setBackgroundResource(background);
        }
        // One click listener instance, bound to menuListener and the anchor view, serves every
        // row.
        MenuItemClickListener itemClickListener = new MenuItemClickListener(menuListener, view);
        for (MenuItem menuItem : items) {
            // Invisible items are skipped entirely, together with their divider.
            if (menuItem == null || !menuItem.visible) continue;
            StrMenuItemView menuItemView = (StrMenuItemView) inflater.inflate(R.layout.item_strmenu, null);
            menuItemView.setTitle(menuItem.title);
            menuItemView.setMenuId(menuItem.menuId);
            menuItemView.setIcon(menuItem.icon);
            menuItemView.setTintColor(menuItem.tintColor);
            boolean checkable = menuItem.silent;
            boolean checked = menuItem.checked;
            // checkable is held false while setChecked runs and is then set from the item's silent
            // flag, so the initial check state is applied with checkable off.
            menuItemView.checkable = false;
            menuItemView.setChecked(checked);
            menuItemView.checkable = checkable;
            menuItemView.setOnClickListener(itemClickListener);
            menuItemView.setEnabled(menuItem.enabled);
            menuItemView.refresh();
            // A positive dividerHeight, in dp, inserts a full-width divider image above the row.
            if (menuItem.dividerHeight > 0) {
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setImageResource(R.drawable.divider_menu);
                float scale = density;
                if (!(scale > 0.0F)) {
                    // Use 2.0 unless the display density can be read; a read density is cached.
                    scale = 2.0F;
                    Resources resources = context.getResources();
                    float cached = density;
                    if (cached > 0.0F) {
                        scale = cached;
                    } else if (resources != null) {
                        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                        if (displayMetrics != null) {
                            scale = displayMetrics.density;
                        }
                        density = scale;
                    }
                }
                // Converts dp to pixels with truncation: dividerHeight 1 at density 2.75 gives 2
                // px, and 3 at the fallback 2.0 gives 6 px.
                int dpToPixel = (int) (menuItem.dividerHeight * scale);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPixel));
                linearLayout.addView(imageView);
            }
            linearLayout.addView(menuItemView);
        }
        currentDialog = new Dialog(context, R.style.Theme_NoDimDialogFullscreen);
        // Wrap-content size lets the window fit the inflated rows. Gravity chooses which screen
        // edges x and y are measured from, so with RIGHT gravity x is a distance from the right
        // edge.
        WindowManager.LayoutParams layoutParams = currentDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
        currentDialog.getWindow().setAttributes(layoutParams);
        // A transparent window background leaves the layout's own background drawable as the
        // visible frame.
        currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        currentDialog.setContentView(scrollView);
        currentDialog.setCancelable(true);
        currentDialog.setCanceledOnTouchOutside(true);
        // Both the back key and an outside touch cancel the dialog, which reaches
        // DialogCancelHandler with kind 1 and the menu listener.
        currentDialog.setOnCancelListener(new DialogCancelHandler(1, menuListener));
        pending = false;
        // Lets the popup draw edge to edge and hides the status and navigation bars while it is
        // open. A swipe shows them for a moment.
        WindowCompat.setDecorFitsSystemWindows(currentDialog.getWindow(), false);
        Window window = currentDialog.getWindow();
        WindowInsetsControllerCompat.Impl barsController;
        // Window.getInsetsController exists only from API 30. Older releases go through the Impl20
        // controller, which takes the content view.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = window.getInsetsController();
            WindowInsetsControllerCompat.Impl30 impl30 = new WindowInsetsControllerCompat.Impl30(insetsController);
            barsController = impl30;
            impl30.mWindow = window;
        } else {
            barsController = new WindowInsetsControllerCompat.Impl20(window, scrollView);
        }
        barsController.hide(WindowInsetsCompat.Type.systemBars());
        barsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        currentDialog.show();
    }

    /**
     * Shows layout as the popup with its bottom-right corner aligned to the view's bottom-right
     * corner, using offsets measured from the display's right and bottom edges.
     */
    public static void showMenuAtLayout(LinearLayout layout, MenuListener menuListener, View view) {
        if (currentDialog != null && currentDialog.isShowing()) return;
        Context context = layout.getContext();
        int displayWidth = 0;
        int displayHeight = 0;
        // On API 30 and up the window bounds from WindowMetrics are used first. The DisplayMetrics
        // pixel size is the fallback when that gives a zero dimension.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (window != null) {
                WindowMetrics currentWindowMetrics = window.getCurrentWindowMetrics();
                if (currentWindowMetrics != null) {
                    displayWidth = currentWindowMetrics.getBounds().width();
                    displayHeight = currentWindowMetrics.getBounds().height();
                }
            }
        }
        if (displayWidth == 0 || displayHeight == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null) {
                displayWidth = displayMetrics.widthPixels;
                displayHeight = displayMetrics.heightPixels;
            }
        }
        // Without a known display size, offsets cannot be measured from the right and bottom, so
        // the raw screen position is used with LEFT|TOP.
        int gravity = Gravity.LEFT | Gravity.TOP;
        if (displayWidth != 0 && displayHeight != 0) {
            gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }
        int[] location = MenuPopup.location;
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Example: a 1080 x 2340 display with the view at (900, 2000), sized 100 x 200, gives x =
        // 1080 - 900 - 100 = 80 and y = 2340 - 2000 - 200 = 140.
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            x = displayWidth - x - view.getWidth() + 0;
        } else {
            gravity |= Gravity.LEFT;
            x = x + 0;
        }
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            y = displayHeight - y - view.getHeight() + 0;
        } else {
            gravity |= Gravity.TOP;
            y = y + 0;
        }
        showDialog(context, layout, menuListener, gravity, x, y, R.drawable.floating_list_background_layered);
    }

    /**
     * x and y are offsets from the view's top-left on screen. background is applied as the layout's
     * background resource, and 0 keeps the current one.
     */
    public static void showMenuInGroup(ViewGroup viewGroup, MenuListener menuListener, View view, int background, int x, int y) {
        if (currentDialog != null && currentDialog.isShowing()) return;
        Context context = viewGroup.getContext();
        int[] location = MenuPopup.location;
        view.getLocationOnScreen(location);
        int x_v = location[0];
        int y_v = location[1];
        // Example: a view at (40, 300) with x 0 and y 50 puts the popup's top-left at (40, 350).
        showDialog(context, viewGroup, menuListener, (Gravity.LEFT | Gravity.TOP), x_v + x, y_v + y, background);
    }

    /**
     * Puts the menu's top-left at the anchor's screen position, shifted by dx and dy, with
     * background as the list background. It also returns early when anchor or root is null.
     */
    public static void showMenuAtOffset(Context context, View anchor, View root, ArrayList menuItems, MenuListener menuListener, int background, int dx, int dy) {

        if (context == null || menuItems.size() <= 0
                || anchor == null || root == null) {
            return;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        root.getHeight();
        root.getWidth();
        int[] location = MenuPopup.location;
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        root.getLocationOnScreen(location);
        // showMenu repeats the context, empty-list and showing checks, so failing any of them
        // still returns without a popup.
        showMenu(context, anchor, menuItems, menuListener, Gravity.LEFT | Gravity.TOP, x + dx, y + dy, background);
    }

    /**
     * Here placement selects gravity, not a drawable. With 0, the menu's top-left sits on the
     * anchor's top-left. Otherwise it opens below the anchor, or above it when the anchor lies in
     * root's lower half.
     */
    public static void showMenuAnchored(Context context, View anchor, View root, ArrayList menuItems, MenuListener menuListener, int placement) {

        if (context == null || menuItems.size() <= 0 || anchor == null) {
            return;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        int[] location = MenuPopup.location;
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // gravity stays 0 when placement is 0 or root is null, so the LEFT|TOP defaults below
        // apply. With root null and a nonzero placement, the menu's top-left sits on the anchor's
        // bottom-left.
        int gravity = 0;
        if (placement != 0) {
            int bottom = y + anchor.getHeight();
            if (root != null) {
                root.getLocationOnScreen(location);
                // The vertical side is chosen only when placement has no vertical gravity bits.
                // Otherwise the menu opens below the anchor with TOP gravity.
                if ((placement & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                    // Example: root at y 0 with height 2000 and the anchor at y 1500. Since 1500 >
                    // 1000, gravity is BOTTOM and the offset becomes 2000 - 1500 = 500, the
                    // distance from root's bottom up to the anchor's top, so the menu opens above
                    // it.
                    if (y - location[1] > root.getHeight() / 2) {
                        bottom = location[1] + root.getHeight() - y;
                        gravity = Gravity.BOTTOM;
                    } else {
                        gravity = Gravity.TOP;
                    }
                }
                // Only a placement exactly equal to RIGHT right-aligns the menu. x is then
                // measured from root's right edge to the anchor's right edge, and a negative
                // result is clamped to 0.
                if (placement == Gravity.RIGHT) {
                    gravity |= Gravity.RIGHT;
                    x = location[0] + root.getWidth() - (x + anchor.getWidth());
                    if (x < 0) {
                        x = 0;
                    }
                }
            }
            y = bottom;
        }
        // Any axis left unset falls back to LEFT or TOP, so the window always gets both a
        // horizontal and a vertical gravity.
        if ((gravity & Gravity.RIGHT) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.BOTTOM) == 0) {
            gravity |= Gravity.TOP;
        }
        showMenu(context, anchor, menuItems, menuListener, gravity, x, y, R.drawable.floating_list_background);
    }

    /**
     * root must not already have a parent, or setContentView throws. A nonzero background is
     * set as root's background resource.
     */
    public static void showDialog(Context context, View root, MenuListener menuListener, int gravity, int x, int y, int background) {

        if (context == null || (currentDialog != null && currentDialog.isShowing())) {
            return;
        }
        if (background != 0) {
            root.setBackgroundResource(background);
        }
        // The window set-up below matches showMenu: wrap-content size, offsets measured from the
        // gravity edges, a transparent background, cancel on back or outside touch, and hidden
        // system bars.
        currentDialog = new Dialog(context, R.style.Theme_NoDimDialogFullscreen);
        WindowManager.LayoutParams layoutParams = currentDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
        currentDialog.getWindow().setAttributes(layoutParams);
        currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // root becomes the content directly, without the ScrollView that showMenu inflates.
        currentDialog.setContentView(root);
        currentDialog.setCancelable(true);
        currentDialog.setCanceledOnTouchOutside(true);
        // The cancel listener here is DialogCancelListener, not the DialogCancelHandler that
        // showMenu installs.
        currentDialog.setOnCancelListener(new DialogCancelListener(menuListener));
        pending = false;
        WindowCompat.setDecorFitsSystemWindows(currentDialog.getWindow(), false);
        Window window = currentDialog.getWindow();
        WindowInsetsControllerCompat.Impl barsController;
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsControllerCompat.Impl30 impl30 = new WindowInsetsControllerCompat.Impl30(window.getInsetsController());
            barsController = impl30;
            impl30.mWindow = window;
        } else {
            barsController = new WindowInsetsControllerCompat.Impl20(window, root);
        }
        barsController.hide(WindowInsetsCompat.Type.systemBars());
        barsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        currentDialog.show();
    }

    /**
     * The popup opens at anchor, and the view bounds bounds it. horizontalGravity is compared with
     * Gravity.RIGHT, and background is passed on as the background resource.
     */
    public static void showMenuBelow(View view, MenuListener menuListener, View anchor, View bounds, int horizontalGravity, int background) {

        // view supplies the context and becomes the popup content. The popup is placed below the
        // anchor unless bounds moves it.
        if (anchor == null) {
            return;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        Context context = view.getContext();
        int[] location = MenuPopup.location;
        anchor.getLocationOnScreen(location);
        int x_v = location[0];
        int y_v = location[1];
        int gravity = 0;
        int y_t = y_v + anchor.getHeight();
        if (bounds != null) {
            bounds.getLocationOnScreen(location);
            // When bounds is given, an anchor whose top lies past the middle of bounds gets BOTTOM
            // gravity. For example, bounds 0..1200 and an anchor top at 800 give y = 1200 - 800 =
            // 400, measured up from the bottom of bounds.
            if (y_v - location[1] > bounds.getHeight() / 2) {
                gravity |= Gravity.BOTTOM;
                y_t = location[1] + bounds.getHeight() - y_v;
            }
            // Only a horizontalGravity exactly equal to RIGHT measures x from the right edge of
            // bounds, clamped at 0.
            if (horizontalGravity == Gravity.RIGHT) {
                gravity |= Gravity.RIGHT;
                x_v = location[0] + bounds.getWidth() - (x_v + anchor.getWidth());
                if (x_v < 0) {
                    x_v = 0;
                }
            }
        }
        if ((gravity & Gravity.RIGHT) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.BOTTOM) == 0) {
            gravity |= Gravity.TOP;
        }
        showDialog(context, view, menuListener, gravity, x_v, y_t, background);
    }

    /**
     * Uses cancel rather than dismiss, so the cancel listener installed by showMenu or showDialog
     * runs. Does nothing when no popup is showing.
     */
    public static void dismiss() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }
    }


}

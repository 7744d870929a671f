/*
 * A list row that either edits one page or shows a single switch, depending on whether page is
 * null; updateViews shows or hides the controls to match. Every click goes through onClick by view
 * id, and label edits end in commitText, reached from the edit button, the keyboard action or loss
 * of focus. Page changes act on the shared AppSettings.CommandRegistry and are saved through the
 * fragment's prefs. Reorders and label changes end with rebuildPageList. listener is always cast
 * to PagesFragment.PageListener to reach the owning fragment.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.welralio.mictrigger.SettingsFragment.PagesFragment;

import java.util.ArrayList;

/**
 * One row of the page list. With a page it shows label editing, panel-type, reorder and remove
 * controls. Without a page (see bindSwitch) it shows a switch. For a page, tagId is its position
 * in AppSettings.CommandRegistry.commandIds.
 */
public class ItemEditPageView extends ItemIconView implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    public PageActionListener listener;
    /**
     * Null for a switch row; commitText writes to it, so label edits need a page.
     */
    public PageItem page;
    public boolean showPanelType;
    /**
     * Two copies of the title, filled by bindStrokeText; either may be missing from the layout.
     */
    public StrokeTextView shadowText;
    public StrokeTextView strokeText;
    /**
     * isFirst and isLast hide the up or down arrow; both true means the only page, whose remove
     * button is hidden.
     */
    public boolean isFirst = false;
    public boolean isLast = false;
    /** With the unlock, a page row also offers the extra-panel switch. */
    public boolean purchased = false;

    public interface PageActionListener {
    }

    /**
     * Commits the label for any editor action and returns false, so the keyboard's own handling of
     * the action still runs.
     */
    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView == null) {
            return false;
        }
        if (textView instanceof EditText) {
            commitText((EditText) textView);
            return false;
        }
        return false;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        int changed = 0;
        // With a page, the icon opens a menu of background, background pattern and connection
        // type, handled by PopupTypeListener for this row's position; a switch row instead toggles
        // its switch when the switch is visible.
        if (id == R.id.icon) {
            if (this.page != null) {
                PageActionListener pageActionListener = this.listener;
                if (pageActionListener != null) {
                    int tagId = getTagId();
                    PagesFragment.PageListener pageListener = (PagesFragment.PageListener) pageActionListener;
                    PagesFragment pagesFragment = pageListener.fragment;
                    int foregroundColor = pagesFragment.getContext().getColor(R.color.colorFloatingUIForeground);
                    ArrayList<MenuPopup.MenuItem> menuItems = MenuPopup.singleItemList(pagesFragment.getString(R.string.s_menu_background), 0, foregroundColor);
                    menuItems.add(new MenuPopup.MenuItem(2, 0, foregroundColor, pagesFragment.getString(R.string.s_menu_bgpattern)));
                    menuItems.add(new MenuPopup.MenuItem(3, 0, foregroundColor, pagesFragment.getString(R.string.s_menu_connectiontype)));
                    MenuPopup.showMenuAnchored(pagesFragment.getContext(), view, pagesFragment.mView, menuItems, new PopupTypeListener(pagesFragment, tagId), 51);
                    return;
                }
                return;
            }
            SwitchCompat switchCompat = findViewById(R.id.sw);
            if (switchCompat != null && switchCompat.getVisibility() == 0) {
                switchCompat.toggle();
            }
        } else if (id == R.id.iv_remove) {
            PageActionListener pageActionListener = this.listener;
            if (pageActionListener != null) {
                final int tagId = getTagId();
                final PagesFragment.PageListener pageListener = (PagesFragment.PageListener) pageActionListener;
                int pageCount = AppSettings.CommandRegistry.count();
                if (pageCount > 1 && AppSettings.CommandRegistry.getCommandId(tagId) >= 0) {
                    PageItem pageItem = AppSettings.CommandRegistry.getCommand(tagId);
                    String title = pageItem != null ? pageItem.title : null;
                    if (title == null || title.length() <= 0) {
                        title = pageListener.fragment.getString(R.string.s_dialog_edittext_empty);
                    }
                    MenuPopup.showMenuAnchored(pageListener.fragment.getContext(), view, pageListener.fragment.mView,
                            MenuPopup.singleItemList(pageListener.fragment.getResources()
                            .getString(R.string.confirm_deletepage, new Object[]{title}), R.drawable.ic_menu_delete,
                            pageListener.fragment.getResources().getColor(R.color.colorTextConfirm, null)),
                            new ConfirmDeleteListener(pageListener, tagId), 51);
                    return;
                }
                return;
            }
            return;
        } else if (id == R.id.iv_edit) {
            EditText editText = findViewById(R.id.et_label);
            if (editText != null) {
                if (editText.isEnabled()) {
                    commitText(editText);
                    return;
                } else {
                    setEditMode(true, editText, (ImageView) view);
                    return;
                }
            }
            return;
        } else if (id == R.id.iv_paneltype) {
            PageActionListener pageActionListener = this.listener;
            if (pageActionListener != null) {
                PagesFragment.PageListener pageListener = (PagesFragment.PageListener) pageActionListener;
                PageItem command = AppSettings.CommandRegistry.getCommand(getTagId());
                if (command != null) {
                    pageListener.fragment.saveEditedLabels();
                    if ((command.gridSelection & 1) == 1) {
                        command.gridSelection &= -2;
                        changed = 1;
                    } else {
                        BaseActivity mainActivity = pageListener.fragment.getMainActivity();
                        if (mainActivity != null && mainActivity.isUnlocked()) {
                            command.gridSelection |= 1;
                            changed = 1;
                        }
                    }
                }
                if (changed != 0) {
                    updateViews();
                    return;
                }
                return;
            }
            return;
        } else if (id == R.id.iv_up) {
            PageActionListener pageActionListener = this.listener;
            if (pageActionListener != null) {
                int tagId = getTagId();
                PagesFragment.PageListener pageListener = (PagesFragment.PageListener) pageActionListener;
                // Only a row below the top can move up, and only when there are at least two
                // pages.
                if (AppSettings.CommandRegistry.count() > 1 && tagId > 0) {
                    pageListener.fragment.saveEditedLabels();
                    ArrayList<Integer> commandIds = AppSettings.CommandRegistry.commandIds;
                    // tagId is an int, so remove(int) takes the element out by index and returns
                    // the moved id; e.g. ids [7, 3, 9] with tagId 2 become [7, 3] and then [7, 9,
                    // 3].
                    Integer movedId = commandIds.remove(tagId);
                    if (movedId != null) {
                        commandIds.add(tagId - 1, movedId);
                    }
                    // Saving and then rebuilding gives every row a tagId that matches the new
                    // order.
                    AppSettings.CommandRegistry.saveCommandIds(pageListener.fragment.prefs);
                    pageListener.fragment.rebuildPageList();
                    return;
                }
                return;
            }
            return;
        } else if (id == R.id.iv_down) {
            PageActionListener pageActionListener = this.listener;
            if (pageActionListener != null) {
                int tagId = getTagId();
                PagesFragment.PageListener pageListener = (PagesFragment.PageListener) pageActionListener;
                // Moving down needs a row after this one; e.g. [7, 3, 9] with tagId 0 become [3,
                // 9] and then [3, 7, 9].
                if (AppSettings.CommandRegistry.count() > 1 && AppSettings.CommandRegistry.count() > tagId + 1) {
                    pageListener.fragment.saveEditedLabels();
                    ArrayList<Integer> commandIds = AppSettings.CommandRegistry.commandIds;
                    Integer movedId = commandIds.remove(tagId);
                    if (movedId != null) {
                        commandIds.add(tagId + 1, movedId);
                    }
                    AppSettings.CommandRegistry.saveCommandIds(pageListener.fragment.prefs);
                    pageListener.fragment.rebuildPageList();
                    return;
                }
                return;
            }
            return;
        } else {
            return;
        }
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (view == null) {
            return;
        }
        if (view instanceof EditText) {
            // Leaving the label field commits it, so an edit ends even without the edit button.
            if (view.getId() == R.id.et_label && !hasFocus) {
                commitText((EditText) view);
                return;
            }
            return;
        }
    }

    @Override // com.welralio.mictrigger.ItemIconView
    public final void onFinishInflate() {
        this.shadowText = findViewById(R.id.descshadow);
        this.strokeText = findViewById(R.id.descstroke);
        findViewById(R.id.iv_remove).setOnClickListener(this);
        findViewById(R.id.icon).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        findViewById(R.id.iv_paneltype).setOnClickListener(this);
        findViewById(R.id.iv_up).setOnClickListener(this);
        findViewById(R.id.iv_down).setOnClickListener(this);
        EditText editText = findViewById(R.id.et_label);
        if (editText != null) {
            editText.setOnFocusChangeListener(this);
            editText.setOnEditorActionListener(this);
        }
        super.onFinishInflate();
    }

    /**
     * showPanelType stays false until bindItem copies purchased into it.
     */
    public ItemEditPageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.showPanelType = false;
    }

    @Override // com.welralio.mictrigger.ItemIconView
    public final void updateViews() {
        super.updateViews();
        if (this.shadowText != null) {
            bindStrokeText(this.shadowText);
        }
        if (this.strokeText != null) {
            bindStrokeText(this.strokeText);
        }
        boolean hasPage = this.page != null;
        boolean onlyPage = this.isFirst && this.isLast;
        View removeView = findViewById(R.id.iv_remove);
        // INVISIBLE keeps a control's space, which is used for remove on the only page, up on the
        // first row and down on the last. GONE drops controls that do not belong to the row type.
        boolean hideRemove = onlyPage || !hasPage;

        int visibility;
        removeView.setVisibility(hideRemove ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.sw).setVisibility(!hasPage ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_edit).setVisibility(hasPage ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_paneltype).setVisibility(this.showPanelType ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_up).setVisibility(hasPage ? this.isFirst ? View.INVISIBLE : View.VISIBLE : View.GONE);
        View downView = findViewById(R.id.iv_down);
        if (hasPage) {
            visibility = this.isLast ? View.INVISIBLE : View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        downView.setVisibility(visibility);
        findViewById(R.id.iview_icon).setVisibility(hasPage ? View.VISIBLE : View.GONE);
        if (this.tagColorView != null) {
            // Replaces the base class's tagColor with the page's gridOption colour; switch rows
            // get 0.
            this.tagColorView.setBackgroundColor(hasPage ? this.page.gridOption : 0);
        }
        EditText editText = findViewById(R.id.et_label);
        // The label is written only when it differs from the page title, so an unchanged field
        // keeps its text and selection.
        if (this.page != null && editText != null && !editText.getText().toString().equals(this.page.title)) {
            String title = this.page.title;
            editText.setText(title == null ? "" : title);
        }
        ImageView imageView = findViewById(R.id.iv_paneltype);
        if (imageView != null) {
            // The toggle shows its on state only when the row offers it and bit 0 of gridSelection
            // is set.
            boolean extraPanelsOn = this.showPanelType && this.page != null && (this.page.gridSelection & 1) == 1;
            imageView.setImageResource(extraPanelsOn ? R.drawable.ic_menu_addextrapanels_on : R.drawable.ic_menu_addextrapanels_off);
        }
    }

    /**
     * A string title wins over a resource id; with neither, the view is hidden and keeps its
     * earlier text.
     */
    public final void bindStrokeText(StrokeTextView strokeTextView) {
        String title = this.title;
        if (title != null) {
            strokeTextView.setText(title);
        } else {
            int resId = this.titleResId;
            if (resId != 0) {
                strokeTextView.setText(resId);
            }
        }
        strokeTextView.setVisibility((this.title == null && this.titleResId <= 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Editing enables the field, focuses it and selects all. It raises the keyboard only if focus
     * was granted and turns the edit button into a check mark. Leaving edit mode clears focus and
     * restores the edit icon, and a null field changes nothing.
     */
    public final void setEditMode(boolean editing, EditText editText, ImageView imageView) {
        if (editText != null) {
            editText.setEnabled(editing);
            if (editing) {
                if (editText.requestFocus()) {
                    editText.selectAll();
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }
                if (imageView == null) {
                    return;
                }
                imageView.setImageResource(R.drawable.ic_checked);
                return;
            }
            editText.clearFocus();
            if (imageView == null) {
                return;
            }
            imageView.setImageResource(R.drawable.ic_menu_edittext);
        }
    }

    /**
     * Needs a non-null page, since its title is compared and written. A changed label is stored in
     * the page and the row title, then all commands are saved and the list is rebuilt. Edit mode
     * ends whenever the field has an Editable, and the row is refreshed either way.
     */
    public final void commitText(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text != null) {
            String string = text.toString();
            if (!string.equals(this.page.title)) {
                this.page.title = string;
                this.title = string;
                if (this.listener != null) {
                    getTagId();
                    PagesFragment.PageListener pageListener = (PagesFragment.PageListener) this.listener;
                    AppSettings.CommandRegistry.saveAllCommands(pageListener.fragment.prefs);
                    pageListener.fragment.rebuildPageList();
                }
            }
            setEditMode(false, editText, (ImageView) findViewById(R.id.iv_edit));
        }
        updateViews();
    }

    /** A page row: its label, the icon of its connection type and its position in the list. */
    public final void bindItem(String label, int iconRes, int position) {
        // Set before binding because bindWithTitleTagId ends with updateViews, which reads it.
        this.showPanelType = this.purchased;
        bindWithTitleTagId(label, iconRes, position);
    }

    /** The icon and label of a switch row; its tag tells the switches apart. */
    public final void setIconLabel(int iconRes, int labelRes, int tag) {
        bindWithTagId(iconRes, labelRes, tag);
    }

    /**
     * Turns the row into a switch row without refreshing the views; the next updateViews, for
     * example from setIconLabel, applies the switch layout. The listener is attached after
     * setChecked, so the initial state does not reach the new ToggleCheckListener.
     */
    public final void show(String label, boolean switchOn, PagesFragment.PageListener pageListener) {
        this.page = null;
        this.showPanelType = false;
        this.listener = pageListener;
        SwitchCompat switchCompat = findViewById(R.id.sw);
        switchCompat.setText(label);
        switchCompat.setChecked(switchOn);
        switchCompat.setOnCheckedChangeListener(new ToggleCheckListener(this));
    }
}

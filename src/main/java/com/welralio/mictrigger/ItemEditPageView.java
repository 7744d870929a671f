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
    public PageItem page;
    public boolean showPanelType;
    public StrokeTextView shadowText;
    public StrokeTextView strokeText;
    public boolean isFirst = false;
    public boolean isLast = false;
    /** With the unlock, a page row also offers the extra-panel switch. */
    public boolean purchased = false;

    public interface PageActionListener {
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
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
        int i2 = 0;
        // With a page, the icon opens a menu with background, pattern and connection-type entries.
        // Without a page, it toggles the switch, but only when the switch is VISIBLE.
        if (id == R.id.icon) {
            boolean z = this.page != null;
            if (z) {
                PageActionListener pageActionListener = this.listener;
                if (pageActionListener != null) {
                    int tagId = getTagId();
                    PagesFragment.PageListener pageListener = (PagesFragment.PageListener) pageActionListener;
                    PagesFragment pagesFragment = pageListener.fragment;
                    int localIntValue = pagesFragment.y().getColor(R.color.colorFloatingUIForeground);
                    ArrayList<MenuPopup.MenuItem> arrayList = MenuPopup.singleItemList(pagesFragment.H(R.string.s_menu_background), 0, localIntValue);
                    arrayList.add(new MenuPopup.MenuItem(2, 0, localIntValue, pagesFragment.H(R.string.s_menu_bgpattern)));
                    arrayList.add(new MenuPopup.MenuItem(3, 0, localIntValue, pagesFragment.H(R.string.s_menu_connectiontype)));
                    MenuPopup.showMenuAnchored(pagesFragment.y(), view, pagesFragment.N, arrayList, new PopupTypeListener(pagesFragment, tagId), 51);
                    return;
                }
                return;
            }
            SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.sw);
            if (switchCompat != null && switchCompat.getVisibility() == 0) {
                switchCompat.toggle();
            }
        } else if (id == R.id.iv_remove) {
            PageActionListener pageActionListener2 = this.listener;
            if (pageActionListener2 != null) {
                final int tagId2 = getTagId();
                final PagesFragment.PageListener pageListener2 = (PagesFragment.PageListener) pageActionListener2;
                int iCount = AppSettings.CommandRegistry.count();
                // The last remaining page cannot be removed, and tagId must resolve in the
                // registry. Deletion waits for confirmation, and an empty title is shown as a
                // placeholder in the prompt.
                if (iCount > 1 && AppSettings.CommandRegistry.getCommandId(tagId2) >= 0) {
                    PageItem pageItemA = AppSettings.CommandRegistry.getCommand(tagId2);
                    String str = pageItemA != null ? pageItemA.title : null;
                    if (str == null || str.length() <= 0) {
                        str = pageListener2.fragment.F(R.string.s_dialog_edittext_empty);
                    }
                    MenuPopup.showMenuAnchored(pageListener2.fragment.y(), view, pageListener2.fragment.N,
                            MenuPopup.singleItemList(pageListener2.fragment.C()
                            .getString(R.string.confirm_deletepage, new Object[]{str}), R.drawable.ic_menu_delete,
                            pageListener2.fragment.C().getColor(R.color.colorTextConfirm, null)),
                            new ConfirmDeleteListener(pageListener2, tagId2), 51);
                    return;
                }
                return;
            }
            return;
        } else if (id == R.id.iv_edit) {
            EditText editText = (EditText) findViewById(R.id.et_label);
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
            PageActionListener pageActionListener3 = this.listener;
            if (pageActionListener3 != null) {
                PagesFragment.PageListener pageListener3 = (PagesFragment.PageListener) pageActionListener3;
                PageItem command = AppSettings.CommandRegistry.getCommand(getTagId());
                if (command != null) {
                    // Pending label edits are saved before the flag changes.
                    pageListener3.fragment.saveEditedLabels();
                    // Bit 0 of gridSelection is the extra-panel flag. Clearing it (&= -2) is
                    // always allowed. Setting it requires an unlocked activity. The row refreshes
                    // only if the flag changed.
                    if ((command.gridSelection & 1) == 1) {
                        command.gridSelection &= -2;
                        i2 = 1;
                    } else {
                        BaseActivity mainActivity = pageListener3.fragment.getMainActivity();
                        if (mainActivity != null && mainActivity.isUnlocked()) {
                            command.gridSelection |= 1;
                            i2 = 1;
                        }
                    }
                }
                if (i2 != 0) {
                    updateViews();
                    return;
                }
                return;
            }
            return;
        } else if (id == R.id.iv_up) {
            PageActionListener pageActionListener4 = this.listener;
            if (pageActionListener4 != null) {
                int tagId3 = getTagId();
                PagesFragment.PageListener pageListener4 = (PagesFragment.PageListener) pageActionListener4;
                // The first row (tagId 0) cannot move up.
                if (AppSettings.CommandRegistry.count() > 1 && tagId3 > 0) {
                    pageListener4.fragment.saveEditedLabels();
                    ArrayList<Integer> arrayList2 = AppSettings.CommandRegistry.commandIds;
                    // tagId is an int, so remove(int) removes by position, not by value. With [a,
                    // b, c] and tagId 2, the list becomes [a, c, b]. The new order is saved before
                    // the list is rebuilt.
                    Integer numRemove = arrayList2.remove(tagId3);
                    if (numRemove != null) {
                        arrayList2.add(tagId3 - 1, numRemove);
                    }
                    AppSettings.CommandRegistry.saveCommandIds(pageListener4.fragment.prefs);
                    pageListener4.fragment.rebuildPageList();
                    return;
                }
                return;
            }
            return;
        } else if (id == R.id.iv_down) {
            PageActionListener pageActionListener5 = this.listener;
            if (pageActionListener5 != null) {
                int tagId4 = getTagId();
                PagesFragment.PageListener pageListener5 = (PagesFragment.PageListener) pageActionListener5;
                // The last row cannot move down. With [a, b, c] and tagId 0, removing a and
                // reinserting it at 1 gives [b, a, c].
                if (AppSettings.CommandRegistry.count() > 1 && AppSettings.CommandRegistry.count() > tagId4 + 1) {
                    pageListener5.fragment.saveEditedLabels();
                    ArrayList<Integer> arrayList3 = AppSettings.CommandRegistry.commandIds;
                    Integer numRemove2 = arrayList3.remove(tagId4);
                    if (numRemove2 != null) {
                        arrayList3.add(tagId4 + 1, numRemove2);
                    }
                    AppSettings.CommandRegistry.saveCommandIds(pageListener5.fragment.prefs);
                    pageListener5.fragment.rebuildPageList();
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
    public final void onFocusChange(View view, boolean z) {
        if (view == null) {
            return;
        }
        if (view instanceof EditText) {
            // Losing focus on the label commits it, the same as pressing the edit button or an
            // editor action.
            if (view.getId() == R.id.et_label && !z) {
                commitText((EditText) view);
                return;
            }
            return;
        }
    }

    @Override // com.welralio.mictrigger.ItemIconView
    public final void onFinishInflate() {
        // Must come before super.onFinishInflate(), which calls updateViews() and needs shadowText
        // and strokeText already set.
        this.shadowText = (StrokeTextView) findViewById(R.id.descshadow);
        this.strokeText = (StrokeTextView) findViewById(R.id.descstroke);
        findViewById(R.id.iv_remove).setOnClickListener(this);
        findViewById(R.id.icon).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        findViewById(R.id.iv_paneltype).setOnClickListener(this);
        findViewById(R.id.iv_up).setOnClickListener(this);
        findViewById(R.id.iv_down).setOnClickListener(this);
        EditText editText = (EditText) findViewById(R.id.et_label);
        if (editText != null) {
            editText.setOnFocusChangeListener(this);
            editText.setOnEditorActionListener(this);
        }
        super.onFinishInflate();
    }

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
        // Switch rows (no page) hide the page controls with GONE. The remove button is INVISIBLE,
        // keeping its space, when the only page is shown. Up is INVISIBLE on the first row and
        // down on the last.
        boolean z = this.page != null;
        boolean z2 = this.isFirst && this.isLast;
        View viewFindViewById = findViewById(R.id.iv_remove);
        boolean c = z2 || !z;

        int visibility;
        viewFindViewById.setVisibility(c ? 4 : 0);
        findViewById(R.id.sw).setVisibility(!z ? 0 : 8);
        findViewById(R.id.iv_edit).setVisibility(z ? 0 : 8);
        findViewById(R.id.iv_paneltype).setVisibility(this.showPanelType ? 0 : 8);
        findViewById(R.id.iv_up).setVisibility(z ? this.isFirst ? 4 : 0 : 8);
        View viewFindViewById2 = findViewById(R.id.iv_down);
        if (z) {
            visibility = this.isLast ? 4 : 0;
        } else {
            visibility = 8;
        }
        viewFindViewById2.setVisibility(visibility);
        findViewById(R.id.iview_icon).setVisibility(z ? 0 : 8);
        if (this.tagColorView != null) {
            // Overrides the tagColor set by super.updateViews() with the page's gridOption. Switch
            // rows get 0.
            this.tagColorView.setBackgroundColor(z ? this.page.gridOption : 0);
        }
        EditText editText = (EditText) findViewById(R.id.et_label);
        // setText runs only when the text differs, so a matching label keeps its cursor and
        // selection.
        if (this.page != null && editText != null && !editText.getText().toString().equals(this.page.title)) {
            String str = this.page.title;
            editText.setText(str == null ? "" : str);
        }
        ImageView imageView = (ImageView) findViewById(R.id.iv_paneltype);
        if (imageView != null) {
            boolean z3 = this.showPanelType && this.page != null && (this.page.gridSelection & 1) == 1;
            imageView.setImageResource(z3 ? R.drawable.ic_menu_addextrapanels_on : R.drawable.ic_menu_addextrapanels_off);
        }
    }

    /**
     * Prefers the title string over the resource. With neither set, the old text stays but the
     * view is GONE.
     */
    public final void bindStrokeText(StrokeTextView strokeTextView) {
        String str = this.title;
        if (str != null) {
            strokeTextView.setText(str);
        } else {
            int i = this.titleResId;
            if (i != 0) {
                strokeTextView.setText(i);
            }
        }
        strokeTextView.setVisibility((this.title == null && this.titleResId <= 0) ? 8 : 0);
    }

    /**
     * Entering edit mode enables the field, focuses it, selects all, asks for the soft keyboard
     * and shows the check icon. Leaving it disables the field, clears focus and restores the edit
     * icon.
     */
    public final void setEditMode(boolean z, EditText editText, ImageView imageView) {
        if (editText != null) {
            editText.setEnabled(z);
            if (z) {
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
     * Expects page to be set. A changed label updates both page.title and the displayed title,
     * then all pages are saved and the list rebuilt.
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
            // The title is already updated here, so a focus-loss call made by clearFocus finds no
            // change and does not save again.
            setEditMode(false, editText, (ImageView) findViewById(R.id.iv_edit));
        }
        updateViews();
    }

    /** A page row: its label, the icon of its connection type and its position in the list. */
    public final void bindItem(String label, int iconRes, int position) {
        this.showPanelType = this.purchased;
        bindWithTitleTagId(label, iconRes, position);
    }

    /** The icon and label of a switch row; its tag tells the switches apart. */
    public final void setIconLabel(int iconRes, int labelRes, int tag) {
        bindWithTagId(iconRes, labelRes, tag);
    }

    /**
     * Turns the row into a switch row by clearing page. Visibility changes only at the next
     * updateViews().
     */
    public final void show(String str, boolean z, PagesFragment.PageListener pageListener) {
        this.page = null;
        this.showPanelType = false;
        this.listener = pageListener;
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.sw);
        switchCompat.setText(str);
        switchCompat.setChecked(z);
        switchCompat.setOnCheckedChangeListener(new ToggleCheckListener(this));
    }
}

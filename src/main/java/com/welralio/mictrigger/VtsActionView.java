/*
 * Panel for editing a VtsPayload: eight key views pick the status code, and a delay row picks
 * repeatMs, either from a popup list of presets or from a seconds field. onFinishInflate routes
 * every control to onClick, which dispatches on the view id. The caller must set original, edited
 * and the labels before refreshViews runs, because original is dereferenced without a check.
 * Hotkey and delay changes write into edited in place, while reset rebuilds it as a copy of
 * original. Apply reports edited only when it differs from original; cancel reports two nulls.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertController;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VtsActionView extends ConstraintLayout implements View.OnClickListener {
    public static final int NONE = 0;
    public interface ActionListener { void onResult(ActionMessage.VtsPayload payload, String label); }
    /**
     * onClick casts this to VtsResultHandler, so the listener set here must be one.
     */
    public ActionListener listener = null;
    /**
     * Maps keys 1 to 8 to hotkey names from the plugin; it is null when no plugin is given.
     */
    public SparseArray<String> hotkeyLabels = null;
    public ActionMessage.VtsPayload original, edited;
    public int titleIcon = NONE, helpTextRes = NONE;
    public String titleText = "";
    /**
     * Label of the chosen key, sent with the apply result. It is null when the key is toggled off
     * or no labels are set.
     */
    public String selectedLabel = null;
    /**
     * True while the seconds field row is shown in place of the delay row. Commit, reset, and
     * opening the help or delay popup all clear it.
     */
    public boolean editing = false;
    /**
     * Compared and merged with the millisecond values in the delay list, and added only when
     * positive.
     */
    public int customSeconds = NONE;
    public androidx.appcompat.app.AlertDialog dialog = null;

    /**
     * Item ids are list positions; selectedValue marks the entry drawn as selected.
     */
    public abstract static class GenericListAdapter<E> extends BaseAdapter {
        public E selectedValue = null;
        public LayoutInflater inflater;
        public List<E> items;
        public GenericListAdapter(LayoutInflater layoutInflater, @NonNull ArrayList<E> itemsCont) { inflater = layoutInflater; items = itemsCont; }
        @Override public final int getCount() { return items.size(); }
        @Override public final E getItem(int position) { return items.get(position); }
        @Override public final long getItemId(int position) { return position; }
        @Override public final void notifyDataSetChanged() { super.notifyDataSetChanged(); }
    }
    public static final class RepressItemAdapter extends GenericListAdapter<Integer> {
        public RepressItemAdapter(LayoutInflater layoutInflater, @NonNull ArrayList<Integer> itemsCont) { super(layoutInflater, itemsCont); }
        @Override @Nullable
        public final View getView(int position, View convertView, ViewGroup parent) {
            Integer item = getItem(position);
            // convertView is reused only when it is an ItemIconView; otherwise a fresh row is
            // inflated.
            ItemIconView itemView = (convertView == null || !(convertView instanceof ItemIconView)) ? (ItemIconView)inflater.inflate(R.layout.item_icontitle_singlecol, parent, false) : (ItemIconView)convertView;
            if(itemView == null) { return null; }
            if(item == null) { return null; }
            // Only the entry equal to selectedValue gets the selected icon and the attention
            // colour; all others stay white with their default icon.
            int icon = NONE; if(selectedValue != null && selectedValue.intValue() == item.intValue()) { icon = R.drawable.ic_menu_selected; }
            int colorRes = R.color.colorTextWhite; if(selectedValue != null && selectedValue.intValue() == item.intValue()) { colorRes = R.color.colorFloatingUIAttention; }
            itemView.setIconColorResource(colorRes); itemView.setTitleColorResource(colorRes);
            // Values of 0 or below mean "do not repress" and get tag 0. MAX_VALUE is the "input
            // seconds" entry. Any other value shows seconds, so 1500 becomes "1.5".
            if(item <= NONE) { itemView.bindWithTagId(icon != NONE ? icon : R.drawable.ic_menu_hyphen, R.string.s_dialog_vtsdonotrepress, 0); }
            else if(item == Integer.MAX_VALUE) { itemView.bindWithTagId(R.drawable.ic_menu_edittext, R.string.s_dialog_inputseconds, Integer.MAX_VALUE); }
            else { itemView.bindWithTitleTagId(inflater.getContext().getString(R.string.s_dialog_vtsrepress, String.format("%.1f", item / (double)1000)), (icon != NONE) ? icon : R.drawable.ic_menu_repeat, item); }
            itemView.setClickable(false);
            return itemView;
        }
    }
    /**
     * Values are in milliseconds: 0 means no repeat, and the trailing MAX_VALUE stands for custom
     * input, which stays last after sorting.
     */
    public static List<Integer> getPresetDelays() { return Arrays.asList(0, 200, 500, 1000, 1500, 2000, 2500, 3000, 5000, Integer.MAX_VALUE); }
    /**
     * The field is cleared even when the dialog was not showing.
     */
    public final void dismissDialog() { if(dialog != null && dialog.isShowing()) { dialog.dismiss(); } dialog = null; }

    /**
     * Only keycodes 1 to 8 map to a view id; any other value returns null.
     */
    public final View getKeyView(int keycode) {
        int resId = 0;
        switch(keycode) { case 1: resId = R.id.key1; break; case 2: resId = R.id.key2; break; case 3: resId = R.id.key3; break; case 4: resId = R.id.key4; break; case 5: resId = R.id.key5; break; case 6: resId = R.id.key6; break; case 7: resId = R.id.key7; break; case 8: resId = R.id.key8; break; }
        return resId != 0 ? findViewById(resId) : null;
    }
    public final void refreshViews() {
        // The reset button is shown only while edited differs from original.
        boolean noChange = original.equals(edited);
        final ActionMessage.VtsPayload payload = edited;
        // A status code above 0 means a key is chosen; tv_msg is shown only when none is.
        boolean validStatus = payload != null && payload.statusCode() > 0;
        findViewById(R.id.tv_reset).setVisibility(noChange ? View.GONE : View.VISIBLE);
        final int keycodeToUse = payload != null ? payload.statusCode() : -1;
        for(int keycode = 1; keycode <= 8; keycode++) {
            View keyView = getKeyView(keycode);
            if(keyView == null) continue;

            // The chosen key is drawn fully opaque with its shadow; every other key is dimmed to
            // 0.6 with its shadow hidden.
            keyView.setAlpha(keycode == keycodeToUse ? 1.0f : 0.6f);
            ImageView shadow = keyView.findViewById(R.id.iconshadow);
            if(shadow != null) { shadow.setVisibility(keycode == keycodeToUse ? View.VISIBLE : View.INVISIBLE); }

            StrokeTextView shadowText = keyView.findViewById(R.id.descshadow);
            StrokeTextView strokeText = keyView.findViewById(R.id.descstroke);
            TextView normalText = keyView.findViewById(R.id.desc);

            // Keys without a plugin name get an empty label on all three text layers.
            String label = hotkeyLabels != null ? hotkeyLabels.get(keycode, "") : "";

            if(normalText != null) { normalText.setText(label); }
            if(shadowText != null) { shadowText.setText(label); }
            if(strokeText != null) { strokeText.setText(label); }
        }
        TextView msg = findViewById(R.id.tv_msg);
        if(msg != null) { msg.setVisibility(validStatus ? View.INVISIBLE : View.VISIBLE); }

        TextView restoreTextView = findViewById(R.id.tv_restorems);
        if(restoreTextView != null) {
            int drawId;
            // A repeatMs of 2500 is shown as "2.5"; 0 or below shows the press-once text with the
            // hyphen icon.
            if(payload != null && payload.repeatMs > 0) { restoreTextView.setText(getResources().getString(R.string.s_dialog_vtsrepress, String.format("%.1f", payload.repeatMs / (double)1000))); drawId = R.drawable.ic_menu_repeat; }
            else { restoreTextView.setText(R.string.s_dialog_vtspressonlyonce); drawId = R.drawable.ic_menu_hyphen; }
            restoreTextView.setCompoundDrawablesWithIntrinsicBounds(drawId, 0, 0, 0);
        }
        LinearLayout editMsRow = findViewById(R.id.ll_editms),  restoreMsRow = findViewById(R.id.ll_restorems);
        // INVISIBLE rather than GONE keeps both rows' space, so swapping them does not shift the
        // layout.
        editMsRow.setVisibility(editing ? View.VISIBLE : View.INVISIBLE); restoreMsRow.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
    }

    public final void applyHotkey(int keycode) {
        // Keycodes outside 1 to 8 are ignored.
        if(keycode < 1 || 8 < keycode) { return; }
        // Tapping the already chosen key toggles it off: with statusCode 3, tapping key 3 writes
        // "0".
        if(edited.statusCode() == keycode) { keycode = 0; }
        // After a toggle-off the lookup uses 0, which is never stored, so the label becomes null.
        selectedLabel = hotkeyLabels != null ? hotkeyLabels.get(keycode) : null;

        // The args array is reused only when it has exactly one element; otherwise it is replaced
        // with a new one-element array, dropping any other entries.
        if(edited.args != null && edited.args.length == 1) {
            edited.args[0] = "" + keycode;
        } else {
            edited.args = new String[1]; edited.args[0] = "" + keycode;
        }
        refreshViews();
    }
    public final void commitRepressMs(int defaultMs) {
        // Does nothing unless the seconds field is open, so repeatMs changes only on commit.
        if(editing) {
            double sec; ActionMessage.VtsPayload payload = edited;
            EditText edit = (EditText)findViewById(R.id.et_repressms);
            // the field holds seconds; an empty or unparsable field keeps the given milliseconds
            try { String seconds = edit.getText().toString().trim(); if(seconds.length() > 0) sec = Double.parseDouble(seconds); else sec = defaultMs / 1000.0; }
            catch(NumberFormatException exception) { sec = defaultMs / 1000.0; }
            // The cast truncates toward zero: 1.25 s gives 1250 ms and 0.0015 s gives 1 ms.
            payload.repeatMs = (int)(sec * 1000);
            editing = false;
            refreshViews();
        }
    }

    @Override
    public final void onClick(View view) {
        if(view == null) { return; }
        int id = view.getId();
        if(id == R.id.tv_apply) {
            if(listener != null) {
                // Seconds typed into an open field are committed first, with the current repeatMs
                // as fallback, so apply includes them in the comparison.
                commitRepressMs(edited.repeatMs);
                ((VtsResultHandler)listener).onResult(!original.equals(edited) ? edited : null, selectedLabel);
            }
        }
        else if(id == R.id.tv_cancel) { if(listener != null) { ((VtsResultHandler)listener).onResult(null, null); } }
        else if(id == R.id.tv_reset) { editing = false; edited = new ActionMessage.VtsPayload(original); selectedLabel = hotkeyLabels != null ? hotkeyLabels.get(original.statusCode()) : null; refreshViews(); }
        else if(id == R.id.iv_info) {
            // Editing is closed without committing, so a typed value is not applied.
            if(editing) { editing = false; refreshViews(); }

            LayoutInflater infl = LayoutInflater.from(getContext());
            LinearLayout container = (LinearLayout)infl.inflate(R.layout.dialog_vtsactionhelp, null);
            if(helpTextRes != NONE) {
                TextView tv = container.findViewById(R.id.tv_desc);
                if(tv != null) { tv.setText(helpTextRes); }
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.Theme_FloatingAlertDialog);
            // The custom view and cancelable flag are set directly on the builder's AlertParams.
            AlertController.AlertParams param = builder.P; param.mView = container; param.mCancelable = true;
            // The dialog is kept in the field so dismissDialog and onDetachedFromWindow can close
            // it. Its cancel and content clicks go to helper listeners that hold this view.
            dialog = builder.create(); dialog.setCanceledOnTouchOutside(true); dialog.setOnCancelListener(new VtsCancelListener(this)); container.setOnClickListener(new com.welralio.mictrigger.TutorialNavListener(4, this));
            dialog.show(); MainFragment.applyDialogInsets(dialog, container);
        }
        else if(id == R.id.ll_restorems) {
            // As with the help dialog, an open seconds field is closed without committing.
            if(editing) { editing = false; refreshViews(); }

            LayoutInflater infl = LayoutInflater.from(getContext());
            LinearLayout container = (LinearLayout)infl.inflate(R.layout.ll_list, null);
            TextView title = container.findViewById(R.id.tv_title);
            if(title != null) { title.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0); if(titleText != null && titleText.length() > 0) { title.setText(getContext().getString(R.string.s_dialog_selectvtsrepressafter, titleText)); title.setVisibility(View.VISIBLE); } else title.setVisibility(View.GONE); }
            final ListView listView = container.findViewById(android.R.id.list);
            // Without a list view in the layout, no popup is shown.
            if(listView == null) { return; }
            final ArrayList<Integer> all = new ArrayList<>(getPresetDelays());
            // The current and custom values join the presets only when absent, then everything is
            // sorted: a repeatMs of 750 is placed between 500 and 1000.
            if(edited.repeatMs > 0 && !all.contains(edited.repeatMs)) { all.add(edited.repeatMs); }
            if(customSeconds > 0 && !all.contains(customSeconds)) { all.add(customSeconds); }
            Collections.sort(all);
            GenericListAdapter adapter = new RepressItemAdapter(infl, all);
            // Highlights the current repeatMs, where 0 marks the no-repress entry. Taps on list
            // items are handled by DurationItemClickListener with mode 1.
            adapter.selectedValue = edited.repeatMs; listView.setAdapter(adapter); listView.setOnItemClickListener(new DurationItemClickListener(this, 1));
            MenuPopup.showMenuInGroup(container, new NoOpPageListener(), view, R.drawable.floating_list_background_layered, NONE, NONE);
        }
        else if(id == R.id.iv_restorems) { commitRepressMs(edited.repeatMs); }
        else if(id == R.id.key1) applyHotkey(1); else if(id == R.id.key2) applyHotkey(2); else if(id == R.id.key3) applyHotkey(3); else if(id == R.id.key4) applyHotkey(4);
        else if(id == R.id.key5) applyHotkey(5); else if(id == R.id.key6) applyHotkey(6); else if(id == R.id.key7) applyHotkey(7); else if(id == R.id.key8) applyHotkey(8);
    }

    /**
     * Closes the help dialog so it does not stay open after the view leaves the window.
     */
    @Override
    public final void onDetachedFromWindow() { super.onDetachedFromWindow(); dismissDialog(); }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // None of these lookups is null-checked, so the layout must contain every one of these
        // ids.
        findViewById(R.id.tv_apply).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.iv_info).setOnClickListener(this);
        findViewById(R.id.ll_restorems).setOnClickListener(this);
        findViewById(R.id.iv_restorems).setOnClickListener(this);

        // Editor actions in the seconds field go to a helper listener holding this view.
        EditText et = findViewById(R.id.et_repressms); et.setOnEditorActionListener(new VtsEditorActionListener(this));
        for(int keycode = 1; keycode <= 8; keycode++) {
            View v = getKeyView(keycode);
            if(v == null) continue;
            // Each key view gets the icon matching its number; a key with no view is skipped.
            ImageView iv = v.findViewById(R.id.icon); int resId = NONE;
            switch(keycode) { case 1: resId = R.drawable.ic_key_1; break; case 2: resId = R.drawable.ic_key_2; break; case 3: resId = R.drawable.ic_key_3; break; case 4: resId = R.drawable.ic_key_4; break;
                case 5: resId = R.drawable.ic_key_5; break; case 6: resId = R.drawable.ic_key_6; break; case 7: resId = R.drawable.ic_key_7; break; case 8: resId = R.drawable.ic_key_8; break; }
            if(iv != null && resId != NONE) { iv.setImageResource(resId); }
            v.setOnClickListener(this);
        }
    }

    public VtsActionView(Context context, AttributeSet attrs) { super(context, attrs); new Handler(); }
    /**
     * A null plugin sets the map to null; otherwise the existing map is cleared and reused. Keys
     * whose name is null are left out, so lookups give "" in refreshViews and null elsewhere.
     */
    public void setHotkeyLabels(VSPlugin plugin) {
        if(plugin == null) { hotkeyLabels = null; return; }

        if(hotkeyLabels == null) {
            hotkeyLabels = new SparseArray<>();
        } else {
            hotkeyLabels.clear();
        }
        for(int k = 1; k <= 8; k++) {
            String key = plugin.getHotkeyName(k);
            if(key != null) { hotkeyLabels.put(k, key); }
        }
    }
    public void setListener(ActionListener listener) { this.listener = listener; }
}

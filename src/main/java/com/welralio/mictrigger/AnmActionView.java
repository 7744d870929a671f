/*
 * A custom ConstraintLayout editor for an animation macro payload, kept as two copies: original is
 * the baseline and edited is the working copy that every selection changes. onFinishInflate routes
 * child clicks to onClick. Each row there opens a popup list built from responseCache, and
 * choosing an option changes edited. After each change, refreshViews redraws every row from
 * edited. Slots are read as valueAt(0) quick scene, 1 emote, 2 idle, 3 pose and 4 special action,
 * and kind holds the restore delay in milliseconds. original, edited and responseCache are
 * dereferenced without null checks, so they must be set before the first refreshViews or click.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements OnClickListener itself, so one onClick method serves every clickable child and tells
 * them apart by view id.
 */
public class AnmActionView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Zero marks an unset value. It is used for resource ids, for customRestoreMs and for the
     * trailing arguments of MenuPopup.showMenuInGroup.
     */
    public static final int NO_VALUE = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view. It carries
     * the empty-apply warning and the delayed redraw that follows it.
     */
    public final Handler handler = new Handler();
    public OnActionChangeListener listener = null;
    /**
     * Baseline that refreshViews compares against to decide whether the reset control shows, and
     * that the reset click copies back into edited.
     */
    public ActionMessage.MacroPayload original;
    public ActionMessage.MacroPayload edited;
    /**
     * Source of every popup's options. emoteNames maps emote ids to display names and also
     * supplies the label for the emote row.
     */
    public AnimazeClient.ResponseCache responseCache;
    /**
     * Drawn at the left of each popup list's header.
     */
    public int titleIconResId = NO_VALUE;
    /**
     * Shown in the help dialog only when it is not NO_VALUE. Otherwise the layout's own text
     * stays.
     */
    public int infoTextResId = NO_VALUE;
    /**
     * Formatted into the popup header title. When it is null or empty, the header is hidden.
     */
    public String actionLabel = "";

    /**
     * Applied to a row's icon when its slot is empty. A filled slot gets a null tint, which clears
     * any tint.
     */
    public ColorStateList noneTint;
    /**
     * True while the inline text field for the restore delay replaces the restore row.
     * commitRestoreEdit acts only while it is set.
     */
    public boolean editingMs = false;
    public int customRestoreMs = NO_VALUE;  // If it is a non-option ms value,
                                                // it will be added to the restoreMs option.
    public AlertDialog dialog = null;
    /**
     * Kept in a field so onClick can remove the pending instance before posting it again. Repeated
     * empty-apply taps therefore restart the 2750 ms delay instead of queuing several redraws.
     */
    public Runnable applyResetRunnable = new Runnable() {
        @Override
        public void run() {
            refreshViews();
        }
    };

    public void setListener(OnActionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the id is not in this layout, so refreshViews tolerates layouts that lack
     * some rows.
     */
    public final void setTextById(int id, String text) {
        TextView v = findViewById(id);
        if (v != null)
            v.setText(text);
    }

    /**
     * A null tint removes any tint set earlier, which is how filled rows drop noneTint.
     */
    public final void setIconTint(int id, ColorStateList tint) {
        ImageView v = findViewById(id);
        if (v != null)
            v.setImageTintList(tint);
    }

    /**
     * Base for the popup list adapters. It holds the option list and the currently chosen value.
     * Subclasses compare selected with each item to pick the highlight color and check icon. Item
     * ids are plain positions.
     */
    public static abstract class OptionAdapter<E> extends BaseAdapter {
        public LayoutInflater inflater;
        public List<E> items;
        public E selected = null;

        public OptionAdapter(LayoutInflater inflater, ArrayList<E> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final E getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the whole display from edited. Each of the five slot rows shows either its value or
     * the "none" text tinted with noneTint. The flags pose and idle, derived along the way, decide
     * which of the restore-delay and force controls are visible.
     */
    public final void refreshViews() {
        ActionMessage.MacroPayload slot = edited;
        // Drives the reset control. As soon as edited differs from original, reset appears, and it
        // disappears again once the values match.
        boolean modified = !original.equals(edited);
        // An empty payload shows the message row and greys out apply, matching the warning path in
        // onClick.
        boolean empty = slot == null || slot.isEmpty();

        findViewById(R.id.tv_reset).setVisibility(modified? VISIBLE : GONE);
        findViewById(R.id.tv_msg).setVisibility(empty? VISIBLE : GONE);

        {
            ColorStateList tint = null;
            String scene;
            if (slot != null && slot.valueAt(0).length() > 0) {
                scene = slot.valueAt(0);
            } else {
                scene = getResources().getString(R.string.s_dialog_anm_none);
                tint = noneTint;
            }
            setIconTint(R.id.iv_qscene, tint);
            setTextById(R.id.tv_qscene, getResources()
                    .getString(R.string.s_dialog_anmquickscene, scene));
        }

        {
            ColorStateList tint = null;
            String emote;
            // Emote slot. Unlike the other rows, its stored value is an id, so the label is looked
            // up in responseCache.
            if (slot != null && slot.valueAt(1).length() > 0) {
                // Show the emote's name when it is known, else its id.
                emote = responseCache.emoteNames.get(slot.valueAt(1));
                if (emote == null || emote.length() <= 0)
                    emote = slot.valueAt(1);
            } else {
                emote = getResources().getString(R.string.s_dialog_anm_none);
                tint = noneTint;
            }
            setIconTint(R.id.iv_emote, tint);
            setTextById(R.id.tv_emote, getResources().getString(R.string.s_dialog_anmemote, emote));
        }

        {
            ColorStateList tint = null;
            String spact;
            if (slot != null && slot.valueAt(4).length() > 0) {
                spact = slot.valueAt(4);
            } else {
                spact = getResources().getString(R.string.s_dialog_anm_none);
                tint = noneTint;
            }
            setIconTint(R.id.iv_spact, tint);
            setTextById(R.id.tv_spact, getResources().getString(R.string.s_dialog_anmspecialact, spact));
        }

        // Records whether a pose is set. The restore-delay rows further down are shown only when
        // one is.
        boolean pose = true;
        {
            ColorStateList tint = null;
            String value;
            if (slot != null && slot.valueAt(3).length() > 0) {
                value = slot.valueAt(3);
            } else {
                value = getResources().getString(R.string.s_dialog_anm_none);
                tint = noneTint;
                pose = false;
            }
            setIconTint(R.id.iv_pose, tint);
            setTextById(R.id.tv_pose, getResources().getString(R.string.s_dialog_anmpose, value));
        }

        // Records whether an idle animation is set. Only then is the force toggle icon visible.
        boolean idle = true;
        {
            ColorStateList tint = null;
            String value;
            if (slot != null && slot.valueAt(2).length() > 0) {
                value = slot.valueAt(2);
            } else {
                value = getResources().getString(R.string.s_dialog_anm_none);
                tint = noneTint;
                idle = false;
            }
            setIconTint(R.id.iv_idle, tint);
            setTextById(R.id.tv_idle, getResources().getString(R.string.s_dialog_anmidle, value));
        }

        {
            TextView v = findViewById(R.id.tv_restorems);
            if (v != null) {
                int icon = 0;
                // A positive kind is shown in seconds with one decimal, for example 1500 → "1.5".
                // String.format uses the default locale, so the separator may be a comma. Zero or
                // a negative value shows the "do not restore" text with a hyphen icon.
                if (slot != null && slot.kind > 0) {
                    icon = R.drawable.ic_menu_wheel;
                    v.setText(getResources().getString(R.string.s_dialog_anmrestorepose,
                            String.format("%.1f", slot.kind / 1000.0)));
                } else {
                    icon = R.drawable.ic_menu_hyphen;
                    v.setText(R.string.s_dialog_anmdonotrestore);
                }
                v.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
        }

        // Exactly one of the two rows is visible while a pose is set: the edit field while
        // editingMs is true, the restore row otherwise. INVISIBLE rather than GONE keeps their
        // space, so the layout does not jump when they swap.
        findViewById(R.id.ll_editms).setVisibility(pose && editingMs?
                VISIBLE : INVISIBLE);
        findViewById(R.id.ll_restorems).setVisibility(pose && !editingMs?
                VISIBLE: INVISIBLE);

        {
            ImageView v = findViewById(R.id.iv_force);
            if (v != null) {
                // Filled hexagon when edited is enabled, outline when it is not. The force popup
                // in onClick uses the same pair.
                int bg = edited.isEnabled()?
                        R.drawable.ic_menu_hexagon_slice6 : R.drawable.ic_menu_hexagon_outline;
                v.setImageResource(bg);
                v.setVisibility(idle ? VISIBLE : INVISIBLE);
            }
        }

        {
            TextView v = findViewById(R.id.tv_apply);
            if (v != null) {
                // Apply is drawn grey for an empty payload and in the confirm color otherwise. The
                // same color tints its compound drawable.
                int color = getResources().getColor(empty ?
                        R.color.colorTextGrayedOut : R.color.colorTextConfirm);
                v.setTextColor(color);
                v.setCompoundDrawableTintList(ColorStateList.valueOf(color));
            }
        }
    }

    /**
     * Lists raw strings such as scene, idle, pose and special action names. The empty string
     * stands for the "none" option.
     */
    public static final class PlainStringAdapter extends OptionAdapter<String> {
        public PlainStringAdapter(LayoutInflater inflater, ArrayList<String> items) {
            super(inflater, items);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            String v = getItem(position);
            // A recycled view is reused only when it is an ItemIconView. Otherwise a new row is
            // inflated without attaching it, since the ListView attaches it.
            ItemIconView view = convertView instanceof ItemIconView?
                    (ItemIconView)convertView : (ItemIconView)(inflater
                    .inflate(R.layout.item_icontitle_singlecol, parent, false));
            if (view == null)
                return null;
            if (v == null)
                return null;

            // Color
            int colorRes;
            // Highlight rules: the "none" row is highlighted when nothing is selected, and any row
            // is highlighted when it equals selected. With selected "" the second branch also
            // highlights the "none" row.
            if (selected == null && v.length() == 0) {
                colorRes = R.color.colorFloatingUIAttention;
            } else if (selected != null && selected.equals(v)) {
                colorRes = R.color.colorFloatingUIAttention;
            } else {
                colorRes = R.color.colorTextWhite;
            }
            view.setIconColorResource(colorRes);
            view.setTitleColorResource(colorRes);

            if (v.length() <= 0) {  // Empty string
                view.bindWithTitleRes("", 0, R.string.s_dialog_anm_none);
            } else {
                // Only a selected non-empty row gets the check icon. The "none" row is marked by
                // color alone.
                int icon = (selected != null && selected.equals(v))?
                        R.drawable.ic_menu_selected : 0;
                view.bindWithTagName(icon, v, v);
            }

            // A non-clickable row lets the touch reach the ListView, so its OnItemClickListener
            // fires instead of the row taking the click.
            view.setClickable(false);
            return view;
        }
    }

    /**
     * Items are ids, and each row's visible title comes from labels.
     */
    public static final class LabeledStringAdapter extends OptionAdapter<String> {
        public HashMap<String, String> labels;

        public LabeledStringAdapter(LayoutInflater inflater, ArrayList<String> items,
                             HashMap<String, String> labels) {
            super(inflater, items);
            this.labels = labels;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            String v = getItem(position);
            ItemIconView view = convertView instanceof ItemIconView?
                    (ItemIconView)convertView : (ItemIconView)(inflater
                    .inflate(R.layout.item_icontitle_singlecol, parent, false));
            if (view == null)
                return null;
            if (v == null)
                return null;

            // Color
            int colorRes;
            if (selected == null && v.length() == 0) {
                colorRes = R.color.colorFloatingUIAttention;
            } else if (selected != null && selected.equals(v)) {
                colorRes = R.color.colorFloatingUIAttention;
            } else {
                colorRes = R.color.colorTextWhite;
            }
            view.setIconColorResource(colorRes);
            view.setTitleColorResource(colorRes);

            if (v.length() <= 0) {
                view.bindWithTitleRes("", 0, R.string.s_dialog_anm_none);
            } else {
                String title = labels.get(v);
                int icon = selected != null && selected.equals(v)?
                        R.drawable.ic_menu_selected : 0;
                // Passes the label where PlainStringAdapter passes the string itself, and the id
                // in the last argument. An id with no label gets an empty title.
                view.bindWithTagName(icon, title != null? title : "", v);
            }

            view.setClickable(false);
            return view;
        }
    }

    /**
     * Receives edited when apply finds a change, and null both for cancel and for an apply with no
     * change.
     */
    public interface OnActionChangeListener {
        void onAnmResponse(ActionMessage.MacroPayload result);
    }

    /**
     * Delays in milliseconds. 0 is the "do not restore" row and Integer.MAX_VALUE is the sentinel
     * for the custom-input row. Arrays.asList is fixed-size, so onClick copies it into an
     * ArrayList before adding to it.
     */
    public final List<Integer> restoreMsOptions() {
        return Arrays.asList(0, 200, 500, 1000, 1500, 2000,

                2500, 3000, 5000,
                /* Custom value option */ Integer.MAX_VALUE);
    }

    /**
     * Renders restore-delay options. Rows with 0 or less show "do not restore", the
     * Integer.MAX_VALUE row offers typed input, and every other value is shown in seconds.
     */
    public static final class RestoreMsAdapter extends OptionAdapter<Integer> {
        public RestoreMsAdapter(LayoutInflater inflater, ArrayList<Integer> items) {
            super(inflater, items);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Integer v = getItem(position);
            ItemIconView view = convertView instanceof ItemIconView?
                    (ItemIconView)convertView : (ItemIconView)(inflater
                    .inflate(R.layout.item_icontitle_singlecol, parent, false));

            if (view == null)
                return null;
            if (v == null)
                return null;

            // Color
            int colorRes;
            // selected is an Integer compared with an int, so it is unboxed and compared by value
            // rather than by reference.
            if (selected != null && selected == v.intValue()) {
                colorRes = R.color.colorFloatingUIAttention;
            } else {
                colorRes = R.color.colorTextWhite;
            }

            int icon = selected != null && selected == v.intValue()?
                    R.drawable.ic_menu_selected : 0;

            view.setIconColorResource(colorRes);
            view.setTitleColorResource(colorRes);

            // The "do not restore" row keeps the check icon when selected and shows a hyphen
            // otherwise. Positive values show seconds, for example 2500 → "2.5", with a wheel icon
            // unless they are selected.
            if (v <= 0) {
                view.bindWithTagId(icon != 0? icon : R.drawable.ic_menu_hyphen,
                        R.string.s_dialog_obsdonotrestore, NO_VALUE);
            } else if (v == Integer.MAX_VALUE) {
                view.bindWithTagId(R.drawable.ic_menu_edittext, R.string.s_dialog_inputseconds, Integer.MAX_VALUE);
            } else {
                if (icon == 0)
                    icon = R.drawable.ic_menu_wheel;
                view.bindWithTitleTagId(inflater.getContext().getString(R.string.s_dialog_obsrestore,
                        String.format("%.1f", v / 1000.0)), icon, v);
            }

            view.setClickable(false);
            return view;
        }
    }

    /**
     * Constructor used for XML inflation. The data fields are assigned by the owner afterwards.
     */
    public AnmActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Closes any open help dialog so it is not left showing after this view leaves its window.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissDialog();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.tv_apply).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.iv_info).setOnClickListener(this);
        findViewById(R.id.iv_force).setOnClickListener(this);
        findViewById(R.id.ll_qscene).setOnClickListener(this);
        findViewById(R.id.ll_emote).setOnClickListener(this);
        findViewById(R.id.ll_spact).setOnClickListener(this);
        findViewById(R.id.ll_pose).setOnClickListener(this);
        findViewById(R.id.ll_idle).setOnClickListener(this);
        findViewById(R.id.ll_restorems).setOnClickListener(this);
        findViewById(R.id.iv_restorems).setOnClickListener(this);

        ((EditText)findViewById(R.id.et_restorems)).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's Done action commits the typed delay, with the current
                        // kind as the fallback. Returning false leaves the action unconsumed, so
                        // the default handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                            commitRestoreEdit(edited.kind);
                        return false;
                    }
        });
    }

    /**
     * Parses the field as seconds and stores milliseconds in edited.kind, then leaves edit mode
     * and redraws. Blank text falls back to defaultValue. For example, "1.25" → 1250 and "0.0004"
     * → 0. A negative entry such as "-1" gives -1000, which refreshViews shows as "do not restore"
     * because it only tests kind > 0.
     */
    public final void commitRestoreEdit(int defaultValue) {
        if (editingMs) {
            ActionMessage.MacroPayload s = edited;
            EditText edit = findViewById(R.id.et_restorems);
            double v;
            try {
                String text = edit.getText().toString().trim();
                // Blank or unparsable text falls back to defaultValue (milliseconds, so it is
                // turned into seconds here) instead of throwing.
                v = text.length() > 0?
                        Double.parseDouble(text) : defaultValue / 1000.0;
            } catch (NumberFormatException e) {
                v = defaultValue / 1000.0;
            }
            // The cast truncates toward zero, so fractions of a millisecond are dropped. Values
            // beyond int range clamp to Integer.MAX_VALUE.
            s.kind = (int)(v * 1000.0);
            editingMs = false;
            refreshViews();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == null)
            return;
        int id = v.getId();

        // Apply path. An empty payload never reaches the listener.
        if (id == R.id.tv_apply) {
            if (edited.isEmpty()) {
                if (handler == null)
                    return;
                // Drops a pending redraw before posting the warning. The redraw then runs 2750 ms
                // after the latest tap.
                handler.removeCallbacks(applyResetRunnable);
                handler.post(new FukidashiWarnRunnable(this));
                handler.postDelayed(applyResetRunnable, 2750L);
                return;
            }
            // Both apply and cancel report to the listener's onAnmResponse.
            if (listener == null)
                return;
            // Commits any typed but unconfirmed delay first, so the reported payload includes it.
            // When nothing is being edited, the call does nothing.
            commitRestoreEdit(edited.kind);
            // Reports null when edited equals original, so the listener gets a payload only when
            // something changed.
            listener.onAnmResponse(original.equals(edited)? null : edited);
            return;
        }

        if (id == R.id.tv_cancel) {
            if (listener == null)
                return;
            // Cancel reports null, the same value as an unchanged apply, so the listener cannot
            // tell the two apart.
            listener.onAnmResponse(null);
            return;
        }

        // Discards edits: edited is replaced by a new payload built from original, and an open
        // inline edit is dropped without being committed.
        if (id == R.id.tv_reset) {
            editingMs = false;
            edited = new ActionMessage.MacroPayload(original);
            refreshViews();
            return;
        }

        // Help dialog. An open inline edit is closed first without committing the typed text.
        if (id == R.id.iv_info) {
            if (editingMs) {
                editingMs = false;
                refreshViews();
            }

            LinearLayout panel = (LinearLayout)LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_anmactionhelp, null, false);

            if (infoTextResId != 0) {
                TextView desc = panel.findViewById(R.id.tv_desc);
                if (desc != null)
                    desc.setText(infoTextResId);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                    R.style.Theme_FloatingAlertDialog);
            // Stored in the dialog field so dismissDialog and onDetachedFromWindow can close it.
            // Tapping outside it, tapping the panel, or cancelling it all lead to dismissDialog.
            dialog = builder.setView(panel).setCancelable(true).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface cancelled) {
                    dismissDialog();
                }
            });
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    dismissDialog();
                }
            });

            dialog.show();
            return;
        }

        // Force popup: it shows edited's current send state, and its row toggles the enabled flag.
        if (id == R.id.iv_force) {
            LinearLayout panel = (LinearLayout)LayoutInflater
                    .from(getContext()).inflate(R.layout.dialog_anmactionforce, null, false);

            TextView header = panel.findViewById(R.id.tv_title);
            if (header != null)
                header.setCompoundDrawablesWithIntrinsicBounds(edited.isEnabled() ?
                                R.drawable.ic_menu_hexagon_slice6
                                : R.drawable.ic_menu_hexagon_outline, 0, 0, 0);

            TextView tv = panel.findViewById(R.id.tv_force);
            if (tv == null)
                return;

            boolean send = edited.isEnabled();
            tv.setCompoundDrawablesWithIntrinsicBounds(send ?
                            R.drawable.ic_menu_hexagon_slice6
                            : R.drawable.ic_menu_hexagon_outline, 0, 0, 0);
            tv.setText(send ? R.string.s_dialog_anmforce_forcesend
                    : R.string.s_dialog_anmforce_skipsend);
            tv.setVisibility(VISIBLE);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View forcev) {
                    // Flips the flag, then updates both the header and row icons in the popup and
                    // redraws the main view, so the iv_force icon stays in step.
                    edited.setEnabled(!edited.isEnabled());

                    boolean send = edited.isEnabled();
                    int icon = send ? R.drawable.ic_menu_hexagon_slice6
                            : R.drawable.ic_menu_hexagon_outline;
                    if (header != null)
                        header.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    tv.setText(send ? R.string.s_dialog_anmforce_forcesend
                            : R.string.s_dialog_anmforce_skipsend);
                    refreshViews();
                }
            });

            MenuPopup.showMenuAtLayout(panel, new ForcePanelListener(), v);
            return;
        }

        // Maps each list row to its popup title. Any other id ends here, and iv_restorems commits
        // the inline delay edit before returning.
        int titleResId;
        if (id == R.id.ll_qscene) {
            titleResId = R.string.s_dialog_selectanmquickscene;
        } else if (id == R.id.ll_emote) {
            titleResId = R.string.s_dialog_selectanmemote;
        } else if (id == R.id.ll_spact) {
            titleResId = R.string.s_dialog_selectanmspact;
        } else if (id == R.id.ll_idle) {
            titleResId = R.string.s_dialog_selectanmidle;
        } else if (id == R.id.ll_pose) {
            titleResId = R.string.s_dialog_selectanmpose;
        } else if (id == R.id.ll_restorems) {
            titleResId = R.string.s_dialog_selectobsrestorechange;
        } else {
            if (id == R.id.iv_restorems)
                commitRestoreEdit(edited.kind);
            return;
        }

        // Opening any list abandons an inline delay edit without committing it.
        if (editingMs) {
            editingMs = false;
            refreshViews();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout panel = (LinearLayout)inflater.inflate(R.layout.ll_list, null, false);

        // The title resource is formatted with actionLabel. Without a label the header is hidden,
        // though its icon is still set.
        TextView header = panel.findViewById(R.id.tv_title);
        if (header != null) {
            header.setCompoundDrawablesWithIntrinsicBounds(titleIconResId, 0, 0, 0);
            if (actionLabel != null && actionLabel.length() > 0) {
                header.setText(getContext().getString(titleResId, actionLabel));
                header.setVisibility(VISIBLE);
            } else
                header.setVisibility(GONE);
        }
        ListView lv = panel.findViewById(android.R.id.list);
        // Returns quietly when ll_list has no android list view.
        if (lv == null) // Layout validation
            return;

        if (id == R.id.ll_qscene) {
            ArrayList<String> options = AnimazeClient.toList(responseCache.quicksceneNames);
            // Puts the "none" option first. If the cache already holds an empty name, it stays
            // where it is and no second one is added.
            if (!options.contains(""))
                options.add(0, "");
            PlainStringAdapter adapter = new PlainStringAdapter(inflater, options);
            adapter.selected = edited.valueAt(0);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new QuickSceneItemClickListener(this));
            MenuPopup.showMenuInGroup(panel, new NoOpMenuDismissListener(), v,
                    R.drawable.floating_list_background_layered, NO_VALUE, NO_VALUE);
        } else if (id == R.id.ll_emote) {
            // Emote options are the ids from emoteNames, and the adapter shows their names as
            // labels. HashMap key order is unspecified, so the emote list order is not fixed.
            Set<String> names = responseCache.emoteNames.keySet();
            ArrayList<String> options = new ArrayList<>();
            if (names != null)
                options.addAll(names);
            if (!options.contains(""))
                options.add(0, "");
            LabeledStringAdapter adapter = new LabeledStringAdapter(inflater,
                    options, responseCache.emoteNames);
            adapter.selected = edited.valueAt(1);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new ObsItemClickListener(this, 0));
            MenuPopup.showMenuInGroup(panel, new NoOpMenuListener(), v,
                    R.drawable.floating_list_background_layered, NO_VALUE, NO_VALUE);
        } else if (id == R.id.ll_spact) {
            ArrayList<String> options = AnimazeClient.toList(responseCache.specialActionNames);
            if (!options.contains(""))
                options.add(0, "");
            PlainStringAdapter adapter = new PlainStringAdapter(inflater, options);
            adapter.selected = edited.valueAt(4);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new SpecialActionItemClickListener(this));
            MenuPopup.showMenuInGroup(panel, new NoOpSpecialActionMenuListener(), v,
                    R.drawable.floating_list_background_layered, NO_VALUE, NO_VALUE);
        } else if (id == R.id.ll_idle) {
            ArrayList<String> options = AnimazeClient.toList(responseCache.idleNames);
            if (!options.contains(""))
                options.add(0, "");
            PlainStringAdapter adapter = new PlainStringAdapter(inflater, options);
            adapter.selected = edited.valueAt(2);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AnmItemClickListener(this));
            MenuPopup.showMenuInGroup(panel, new NoOpMenuSelectListener(), v,
                    R.drawable.floating_list_background_layered, NO_VALUE, NO_VALUE);
        } else if (id == R.id.ll_pose) {
            ArrayList<String> options = AnimazeClient.toList(responseCache.poseNames);
            if (!options.contains(""))
                options.add(0, "");
            PlainStringAdapter adapter = new PlainStringAdapter(inflater, options);
            adapter.selected = edited.valueAt(3);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new ActionItemClickListener(this, 0));
            MenuPopup.showMenuInGroup(panel, new NoOpPoseListListener(), v,
                    R.drawable.floating_list_background_layered, NO_VALUE, NO_VALUE);
        } else {
            // Copies the fixed list, then adds the current kind and customRestoreMs when they are
            // positive and missing. Sorting ascending keeps Integer.MAX_VALUE, the custom-input
            // row, at the bottom. For example, a kind of 1200 lands between 1000 and 1500.
            ArrayList<Integer> options = new ArrayList<>(restoreMsOptions());
            if (edited.kind > 0 && !options.contains(edited.kind))
                options.add(edited.kind);
            if (customRestoreMs > 0 && !options.contains(customRestoreMs))
                options.add(customRestoreMs);
            Collections.sort(options);
            RestoreMsAdapter adapter = new RestoreMsAdapter(inflater, options);
            // With kind 0, the highlighted row is "do not restore".
            adapter.selected = edited.kind;
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new DurationItemClickListener(this, 0));
            MenuPopup.showMenuInGroup(panel, new BlankPopupListener(), v,
                    R.drawable.floating_list_background_layered, NO_VALUE, NO_VALUE);
        }
    }

    /**
     * Can be called when no dialog exists. It dismisses only a dialog that is showing and always
     * clears the reference.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}

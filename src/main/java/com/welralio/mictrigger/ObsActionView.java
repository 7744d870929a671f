/*
 * An editor panel for one hotkey payload that acts either as a scene switch or as a key
 * combination. It holds an untouched originalAction and an editable currentAction. Each button in
 * onClick changes currentAction, or swaps it with swapAction, and then calls refreshUi to rebuild
 * visibility, texts and colours from it. Picker popups for hotkeys, scenes, restore delays and
 * sources are fed from sceneNames and sourceNames, which ObsStateListener replaces before
 * redrawing on the main thread. Test sends run on a lazily started HandlerThread, and apply or
 * cancel report back through the listener. Both payload fields must be set before any click or
 * refresh, since they are dereferenced without null checks.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ObsActionView extends ConstraintLayout implements View.OnClickListener {
	
	public static final int DEFAULT_VALUE = 0;
	
	/**
	 * Baseline the edits are measured against: reset rebuilds currentAction from it, apply reports
	 * a change only when currentAction differs from it, and the sources popup seeds its list from
	 * its keys and modifiers.
	 */
	public ActionMessage.HotkeyPayload originalAction;
	/**
	 * Working payload that the buttons change. When it is a toggle or held action, label is the
	 * key name and the four modifier flags apply. Otherwise label is the scene name, keys lists
	 * sources to show, modifiers lists sources to hide, and delay is the restore time in
	 * milliseconds.
	 */
	public ActionMessage.HotkeyPayload currentAction;
	/**
	 * May be null; only its connected flag is read here, to gate test sends, to choose the state
	 * text and to decide whether unknown names get the warning colour.
	 */
	public ObsController obsConnection;
	
	/**
	 * Created by the first sendToObs and quit on detach; the handler below is bound to its looper,
	 * so the two are cleared together.
	 */
	public HandlerThread workerThread = null;
	public Handler workerHandler = null;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the view.
	 */
	public final Handler uiHandler = new Handler();
	
	/**
	 * When null, the config button stays hidden and its click returns early. A nonzero
	 * "obsactionflag" selects the "target all" display and lets the sources popup show state icons
	 * on duplicate rows.
	 */
	public SharedPreferences preferences = null;
	public ActionListener listener = null;
	
	/**
	 * Drawable id placed left of every popup title; 0 draws no icon.
	 */
	public int titleIcon = 0;
	/**
	 * A value of 0 keeps whatever text the help layout already has.
	 */
	public int helpTextRes = 0;
	/**
	 * When null or empty, the scene, hotkey, restore and source popups hide their titles.
	 */
	public String currentSceneName = "";
	/**
	 * Holds the payload of the other mode while switched, so pressing switch twice returns the
	 * first payload unchanged; null means no swap has happened since the last reset.
	 */
	public ActionMessage.HotkeyPayload swapAction = null;
	
	/**
	 * True while the typed-seconds field replaces the restore-delay row. commitRestoreMs consumes
	 * it, and the help, scene, restore and source clicks clear it without saving the typed text.
	 */
	public boolean editingRestore = false;
	/**
	 * Offered as an extra entry in the restore-delay list when positive; 0 or less adds nothing.
	 */
	public int customRestoreMs = 0;
	
	/**
	 * Only the values are used; toList keeps them in key order and the popups then reverse them.
	 */
	public SparseArray<String> sceneNames = null;
	public SparseArray<String> sourceNames = null;
	
	public ObsStateListener obsStateListener = new ObsStateListener();
	public AlertDialog dialog = null;
	/**
	 * Posted 2750 ms after each warning and removed before a new one, so a second warning restarts
	 * the timer instead of being cut short.
	 */
	public RunnableDispatcher dismissRunnable = new RunnableDispatcher(6, this);
	
	
	/**
	 * onClick casts the stored listener to ObsSelectionCallback, so whatever is passed to
	 * setListener must also implement that type or apply and cancel throw ClassCastException.
	 */
	public interface ActionListener {
	}
	
	
	public ObsActionView(Context context_, AttributeSet attributeSet_) {
		super(context_, attributeSet_);
	}
	
	
	/**
	 * Registers this view as the click handler for every control, so onClick can dispatch by view
	 * id. The layout must contain each of these ids, because a missing one makes findViewById
	 * return null and the call on it throw.
	 */
	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		
		findViewById(R.id.tv_apply).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_reset).setOnClickListener(this);
		
		findViewById(R.id.iv_obs).setOnClickListener(this);
		findViewById(R.id.iv_info).setOnClickListener(this);
		findViewById(R.id.iv_cog).setOnClickListener(this);
		
		findViewById(R.id.iv_force).setOnClickListener(this);
		findViewById(R.id.iv_switch).setOnClickListener(this);
		findViewById(R.id.tv_modctrl).setOnClickListener(this);
		findViewById(R.id.tv_modshift).setOnClickListener(this);
		findViewById(R.id.tv_modalt).setOnClickListener(this);
		findViewById(R.id.tv_modcmd).setOnClickListener(this);
		
		findViewById(R.id.ll_obsscene).setOnClickListener(this);
		findViewById(R.id.ll_restorems).setOnClickListener(this);
		findViewById(R.id.ll_showitems).setOnClickListener(this);
		// The sources row also reacts to a long press, which a separate listener handles.
		findViewById(R.id.ll_showitems).setOnLongClickListener(new ClearSourcesLongClickListener(this));
		
		findViewById(R.id.iv_restorems).setOnClickListener(this);
		((EditText) findViewById(R.id.et_restorems)).setOnEditorActionListener(new RestoreMsEditorActionListener(this));
	}
	
	/**
	 * Closes the help dialog and stops the background thread. Quitting a HandlerThread drops its
	 * pending messages. Both fields are nulled so the next sendToObs builds a fresh thread and
	 * handler.
	 */
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dismissDialog();
		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}
		workerHandler = null;
	}
	
	/**
	 * Dispatches on the clicked view id. Apart from apply, cancel, test, config, force and help,
	 * every branch either edits currentAction and calls refreshUi, or opens a popup whose item
	 * listener makes the edit.
	 */
	@Override
	public final void onClick(View view_) {
		if (view_ == null) {
			return;
		}
		int viewId = view_.getId();
		
		if (viewId == R.id.tv_apply) {
			ActionMessage.HotkeyPayload appliedAction = null;
			final ActionMessage.HotkeyPayload action = currentAction;
			
			// save action
			boolean isEmpty = (action.label == null || action.label.length() <= 0)
					&& isEmptyArray(action.keys) && isEmptyArray(action.modifiers);
			if (isEmpty) {
				showWarning(R.string.snackbar_actionisempty, uiHandler);
				return;
			}
			
			if (listener == null) {
				return;
			}
			
			// Stores any seconds still typed in the edit field into delay first, so the comparison
			// below sees the typed value.
			commitRestoreMs(currentAction.delay);
			
			// appliedAction stays null when nothing changed, so the callback gets null both for an
			// unchanged apply and for cancel.
			if (! originalAction.equals(currentAction)) {
				appliedAction = currentAction;
			}
			((ObsSelectionCallback) listener).onSaved(appliedAction);
			
		} else if (viewId == R.id.tv_cancel) {
			// just close dialog
			if (listener == null) {
				return;
			}
			((ObsSelectionCallback) listener).onSaved(null);
			
		} else if (viewId == R.id.tv_reset) {
			// reset action
			editingRestore = false;
			
			// Reset builds a new payload from originalAction instead of sharing its reference,
			// then redraws the panel.
			currentAction = new ActionMessage.HotkeyPayload(originalAction);
			// Forgets the other-mode payload, so the next switch starts from an empty payload
			// again.
			swapAction = null;
			
			refreshUi();
			
		} else if (viewId == R.id.iv_obs) {
			// test current settings
			String sceneName = null;
			// Only scene-mode actions pass their label as the scene name; hotkey actions send
			// null.
			if (! currentAction.isToggle() && ! currentAction.isHeld()) {
				sceneName = currentAction.label;
			}
			sendToObs(sceneName);
			
		} else if (viewId == R.id.iv_cog) {
			// open config dialog
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_obsactionconfig, null);
			
			final TextView targetView = (TextView) layout.findViewById(R.id.tv_target);
			if (targetView == null) {
				return;
			}
			if (preferences == null) {
				return;
			}
			
			// Reads the stored target flag only to draw the current choice; toggling it is left to
			// the ClickDelegate created with code 1.
			boolean targetAll = preferences.getInt("obsactionflag", 0) != 0;
			updateTargetView(targetView, targetAll);
			
			targetView.setOnClickListener(new ClickDelegate(this, targetView, 1));
			
			MenuPopup.showMenuAtLayout(layout, new NoOpDialogListener(), view_);
			
		} else if (viewId == R.id.iv_force) {
			// open force action dialog
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_obsactionforce, null);
			
			final TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
			if (titleView != null) {
				// The title and the toggle row both show the filled hexagon when isPressed is set
				// and the outline otherwise.
				titleView.setCompoundDrawablesWithIntrinsicBounds(currentAction.isPressed() ? R.drawable.ic_menu_hexagon_slice6 : R.drawable.ic_menu_hexagon_outline, 0, 0, 0);
			}
			
			final TextView targetView = (TextView) layout.findViewById(R.id.tv_force);
			if (targetView == null) {
				return;
			}
			
			boolean enabled = currentAction.isPressed();
			targetView.setCompoundDrawablesWithIntrinsicBounds(enabled ? R.drawable.ic_menu_hexagon_slice6 : R.drawable.ic_menu_hexagon_outline, 0, 0, 0);
			targetView.setText(enabled ? R.string.s_dialog_obsforce_forcesend : R.string.s_dialog_obsforce_skipsend);
			targetView.setVisibility(VISIBLE);
			
			targetView.setOnClickListener(new ObsForceSendToggleListener(this, titleView, targetView));
			
			MenuPopup.showMenuAtLayout(layout, new NoOpViewListener(), view_);
			
		} else if (viewId == R.id.iv_switch) {
			// switch action type between "change scene" and "hot key"
			if (swapAction == null) {
				swapAction = currentAction;
				if (! currentAction.isToggle() && ! currentAction.isHeld()) {
					currentAction = new ActionMessage.HotkeyPayload(0);
				} else {
					currentAction = new ActionMessage.HotkeyPayload();
				}
			} else {
				ActionMessage.HotkeyPayload prevAction = currentAction;
				currentAction = swapAction;
				swapAction = prevAction;
			}
			
			refreshUi();
			
		} else if (viewId == R.id.tv_modctrl) {
			currentAction.setFlags(
					currentAction.isLocked(), ! currentAction.isHidden(), currentAction.isMuted(), currentAction.isSilent()
			);
			refreshUi();
			
		} else if (viewId == R.id.tv_modshift) {
			currentAction.setFlags(
					! currentAction.isLocked(), currentAction.isHidden(), currentAction.isMuted(), currentAction.isSilent()
			);
			refreshUi();
			
		} else if (viewId == R.id.tv_modalt) {
			currentAction.setFlags(
					currentAction.isLocked(), currentAction.isHidden(), ! currentAction.isMuted(), currentAction.isSilent()
			);
			refreshUi();
			
		} else if (viewId == R.id.tv_modcmd) {
			currentAction.setFlags(
					currentAction.isLocked(), currentAction.isHidden(), currentAction.isMuted(), ! currentAction.isSilent()
			);
			refreshUi();
			
		} else if (viewId == R.id.iv_info) {
			// open operation help dialog
			if (editingRestore) {
				editingRestore = false;
				refreshUi();
			}
			
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_obsactionhelp, null);
			if (helpTextRes != 0) {
				final TextView descView = (TextView) layout.findViewById(R.id.tv_desc);
				if (descView != null) {
					descView.setText(helpTextRes);
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_FloatingAlertDialog);
			builder.setView(layout);
			builder.setCancelable(true);
			// Kept in a field so dismissDialog, called on detach, can close it.
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new ObsCancelListener(this));
			
			// Tapping anywhere on the help content closes the dialog, in addition to
			// cancel-on-outside-touch.
			layout.setOnClickListener(new ObsHelpCloseListener(3, this));
			
			dialog.show();
			// Insets are applied after show.
			MainFragment.applyDialogInsets(dialog, layout);
			
		} else if (viewId == R.id.ll_obsscene) {
			if (editingRestore) {
				editingRestore = false;
				refreshUi();
			}
			// Hotkey mode lists the default keys followed by the known key names.
			if (currentAction.isToggle() || currentAction.isHeld()) {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ll_list, null);
				final TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
				if (titleView != null) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);
					if (currentSceneName != null && currentSceneName.length() > 0) {
						titleView.setText(getContext().getString(R.string.s_dialog_selectobshotkey, currentSceneName));
						titleView.setVisibility(VISIBLE);
					} else {
						titleView.setVisibility(GONE);
					}
				}
				final ListView listView = (ListView) layout.findViewById(android.R.id.list);
				if (listView == null) {
					return;
				}
				
				final ArrayList<String> items = new ArrayList<String>();
				items.addAll(KeyHotkeyManager.defaultKeys);
				items.addAll(KeyHotkeyManager.keyNames);
				final ItemListAdapter<String> adapter = new SceneListAdapter(inflater, items);
				// selected is set only for a nonempty label, leaving null otherwise.
				if (currentAction.label != null && currentAction.label.length() > 0) {
					adapter.selected = currentAction.label;
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ObsHotkeyItemClickListener(this));
				
				MenuPopup.showMenuInGroup(
						layout, new NoOpHotkeyListListener(), view_,
						R.drawable.floating_list_background_layered, 0, 0
				);
				
			} else {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ll_list, null);
				final TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
				if (titleView != null) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);
					if (currentSceneName != null && currentSceneName.length() > 0) {
						titleView.setText(getContext().getString(R.string.s_dialog_selectobssceneswitch, currentSceneName));
						titleView.setVisibility(VISIBLE);
					} else {
						titleView.setVisibility(GONE);
					}
				}
				final ListView listView = (ListView) layout.findViewById(android.R.id.list);
				if (listView == null) {
					return;
				}
				
				// Scene mode: known scenes in reverse order, a blank entry at the front meaning
				// "keep the scene", and the current label appended if it is unknown so it still
				// shows as selected. Example: {1:"A", 2:"B"} with label "C" gives ["", "B", "A",
				// "C"].
				final ArrayList<String> items = toList(sceneNames);
				Collections.reverse(items);
				if (! items.contains("")) {
					items.add(0, "");
				}
				if (currentAction.label != null && ! items.contains(currentAction.label)) {
					items.add(currentAction.label);
				}
				final ItemListAdapter<String> adapter = new SceneListAdapter(inflater, items);
				// A null or empty label leaves the blank row highlighted by the adapter's rule.
				adapter.selected = currentAction.label;
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ObsItemClickListener(this, 1));
				
				MenuPopup.showMenuInGroup(
						layout, new NoOpPanelCallback(), view_,
						R.drawable.floating_list_background_layered, 0, 0
				);
			}
			
		} else if (viewId == R.id.ll_restorems) {
			if (editingRestore) {
				editingRestore = false;
				refreshUi();
			}
			
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ll_list, null);
			final TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
			if (titleView != null) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);
				if (currentSceneName != null && currentSceneName.length() > 0) {
					titleView.setText(getContext().getString(R.string.s_dialog_selectobsrestorechange, currentSceneName));
					titleView.setVisibility(VISIBLE);
				} else {
					titleView.setVisibility(GONE);
				}
			}
			final ListView listView = (ListView) layout.findViewById(android.R.id.list);
			if (listView == null) {
				return;
			}
			
			// Copied into an ArrayList because Arrays.asList returns a fixed-size list and add
			// would throw. The current delay and the custom value join only when positive and
			// absent. Sorting keeps 0 first and the Integer.MAX_VALUE typing entry last; for
			// example, a delay of 750 lands between 500 and 1000.
			final ArrayList<Integer> items = new ArrayList<Integer>(getRestoreDelayOptions());
			if (0 < currentAction.delay && ! items.contains(currentAction.delay)) {
				items.add(currentAction.delay);
			}
			if (0 < customRestoreMs && ! items.contains(customRestoreMs)) {
				items.add(customRestoreMs);
			}
			Collections.sort(items);
			final ItemListAdapter<Integer> adapter = new RestoreDelayAdapter(inflater, items);
			adapter.selected = currentAction.delay;
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ActionItemClickListener(this, 1));
			
			MenuPopup.showMenuInGroup(
					layout, new NoOpPopupListener(), view_,
					R.drawable.floating_list_background_layered, 0, 0
			);
			
		} else if (viewId == R.id.iv_restorems) {
			// Confirms the typed seconds; it does nothing when the field is not being edited.
			commitRestoreMs(currentAction.delay);
			
		} else if (viewId == R.id.ll_showitems) {
			// show item selection dialog
			if (editingRestore) {
				editingRestore = false;
				refreshUi();
			}
			
			// The list starts from the known sources plus the original show and hide names, then
			// the current show and hide names are merged in as flags.
			final ArrayList<String> items = toList(sourceNames);
			final List<String> openItems = originalAction.keys == null ? null : Arrays.asList(
					originalAction.keys
			);
			final List<String> closeItems = originalAction.modifiers == null ? null : Arrays.asList(
					originalAction.modifiers
			);
			// Warns and stops only when there are no known sources and the original action names
			// no sources either, since the popup would be empty.
			boolean flagsEmpty = items.size() <= 0
					&& (openItems  == null || openItems.size()  <= 0)
					&& (closeItems == null || closeItems.size() <= 0);
			if (flagsEmpty) {
				// show warning
				showWarning(R.string.snackbar_emptysourcesforobs, uiHandler);
				return;
			}
			// Reversed before the adapter is built, because the adapter marks duplicates only
			// among the items present at construction; names appended later by addItems or the
			// loops below are never marked.
			Collections.reverse(items);
			
			final boolean isConnected = obsConnection != null && obsConnection.connected;
			
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ll_list, null);
			final TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
			if (titleView != null) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);
				if (currentSceneName != null && currentSceneName.length() > 0) {
					// The title counts come from currentAction, while the seed lists above come
					// from originalAction.
					final int showCount = currentAction.keys == null ? 0 : currentAction.keys.length;
					final int hideCount = currentAction.modifiers == null ? 0 : currentAction.modifiers.length;
					titleView.setText(getContext().getString(R.string.s_dialog_selectobssourceswitch, currentSceneName, buildSourceSummary(showCount, hideCount)));
					titleView.setVisibility(VISIBLE);
				} else {
					titleView.setVisibility(GONE);
				}
			}
			final ListView listView = (ListView) layout.findViewById(android.R.id.list);
			if (listView == null) {
				return;
			}
			final String defaultLabel = getResources().getString(R.string.s_dialog_obssourceduplicatepostfix);
			final boolean canOperate = preferences == null ? false : preferences.getInt("obsactionflag", 0) != 0;
			final SourceListAdapter adapter = new SourceListAdapter(inflater, items, defaultLabel, canOperate);
			// addItems gives each original name a flag of 0, or 4096 when the name was missing and
			// OBS is connected. The loops below then OR in the current show and hide bits.
			adapter.addItems(openItems, isConnected);
			adapter.addItems(closeItems, isConnected);
			
			final String[] showKeys = currentAction.keys;
			final String[] hideKeys = currentAction.modifiers;
			// A name already listed gains bit 1; a new name is appended with 1, or 4097 when
			// connected, marking it as not among the known sources. Example: known "Cam" flagged 0
			// becomes 1. A name in both keys and modifiers ends with bits 3, which the adapter
			// draws with neither eye icon.
			if (showKeys != null) {
				for (String key_ : showKeys) {
					if (key_ == null || key_.length() <= 0) {
						continue;
					}
					int flag;
					if (! adapter.items.contains(key_)) {  // doesn't have in original list
						adapter.items.add(key_);
						flag = isConnected ? 4097 : 1;
					} else {
						final Integer current = adapter.flags.get(key_);
						flag = current != null ? current.intValue() | 1 : 1;
					}
					adapter.flags.put(key_, flag);  // add "show" flag
				}
			}
			if (hideKeys != null) {
				for (String key_ : hideKeys) {
					if (key_ == null || key_.length() <= 0) {
						continue;
					}
					int flag;
					if (! adapter.items.contains(key_)) {  // doesn't have in original list
						adapter.items.add(key_);
						flag = isConnected ? 4098 : 2;
					} else {
						final Integer current = adapter.flags.get(key_);
						flag = current != null ? current.intValue() | 2 : 2;
					}
					adapter.flags.put(key_, flag);  // add "hide" flag
				}
			}
			listView.setAdapter(adapter);
			// The popup callback receives the adapter, whose flags map holds the per-source state
			// edited in the list.
			listView.setOnItemClickListener(new ObsSourceItemClickListener(this, titleView));
			
			MenuPopup.showMenuInGroup(
					layout, new ObsSceneCallback(this, adapter), view_,
					R.drawable.floating_list_background_layered, 0, 0
			);
		}
	}
	
	
	public void setListener(final ActionListener listener_) {
		listener = listener_;
	}
	
	
	/**
	 * Acts only while editingRestore is set. The field holds seconds and is converted to
	 * milliseconds by truncation, so "1.25" gives 1250 and "2.0005" gives 2000. Blank or
	 * unparsable text falls back to actionMs_ / 1000, so passing the current delay leaves it
	 * unchanged. Casting a huge value to int saturates at Integer.MAX_VALUE, and a negative value
	 * is later drawn as "do not restore".
	 */
	public final void commitRestoreMs(int actionMs_) {
		if (editingRestore) {
			ActionMessage.HotkeyPayload action = currentAction;
			EditText editText = (EditText) findViewById(R.id.et_restorems);
			// the edit field holds seconds, the action keeps milliseconds
			double restoreSeconds;
			try {
				String text = editText.getText().toString().trim();
				restoreSeconds = (text.length() <= 0 ? actionMs_ / 1000.0 : Double.parseDouble(text));
			} catch (NumberFormatException exception_) {
				restoreSeconds = actionMs_ / 1000.0;
			}
			action.delay = (int) (restoreSeconds * 1000.0);
			editingRestore = false;
			
			refreshUi();
		}
	}
	
	/**
	 * Does nothing while disconnected. The thread is started once and reused, so posted refreshers
	 * run one at a time in posting order.
	 */
	public final void sendToObs(String sceneName_) {
		if (obsConnection == null || ! obsConnection.connected) {
			return;
		}
		if (workerThread == null) {
			workerThread = new HandlerThread("cobs");
			workerThread.start();
		}
		// Rebuilt only when null, which after onDetachedFromWindow is always the case together
		// with the thread.
		if (workerHandler == null) {
			workerHandler = new Handler(workerThread.getLooper());
		}
		workerHandler.post(new SceneListRefresher(this, sceneName_));
	}
	
	/**
	 * A string id of 0 hides the warning bubble at once and needs no handler; a null handler
	 * otherwise drops the warning. Each warning cancels the pending dismiss, posts the text update
	 * and schedules a fresh dismiss.
	 */
	public final void showWarning(final int stringId, Handler handler_) {
		if (stringId == 0) {
			TextView infoView = (TextView) findViewById(R.id.tv_fukidashiwarn);
			if (infoView != null) {
				infoView.setVisibility(GONE);
			}
			return;
		}
		if (handler_ == null) {
			return;
		}
		handler_.removeCallbacks(dismissRunnable);
		handler_.post(new UiUpdateRunnable(stringId, 2, this));
		handler_.postDelayed(dismissRunnable, 2750L);
	}
	
	/**
	 * Derives every row, icon and colour from currentAction, originalAction, editingRestore,
	 * preferences and the connection flag, so callers invoke it after any change to those fields.
	 */
	public final void refreshUi() {
		final boolean  isSame = originalAction.equals(currentAction);
		final boolean isEmpty = currentAction == null || currentAction.isEmpty();
		
		findViewById(R.id.tv_reset).setVisibility(isSame ? View.GONE : View.VISIBLE);
		
		final boolean  isConnected = obsConnection != null && obsConnection.connected;
		
		findViewById(R.id.iv_disconnected).setVisibility(isConnected ? View.INVISIBLE : View.VISIBLE);
		// update string
		if (! isConnected || isEmpty) {
			final TextView stateView = (TextView) findViewById(R.id.tv_obsstate);
			if (stateView != null) {
				stateView.setText(isConnected ? R.string.s_dialog_obssetaction : R.string.s_dialog_obsonlyswitchable);
			}
		}
		findViewById(R.id.ll_obsstate).setVisibility(isConnected && ! isEmpty ? View.INVISIBLE : View.VISIBLE);
		
		// update apply color
		final TextView applyView = (TextView) findViewById(R.id.tv_apply);
		if (applyView != null) {
			// The apply button is drawn greyed out for an empty action, though the click is still
			// handled and refused with a warning.
			final int applyColor = getResources().getColor(isEmpty ? R.color.colorTextGrayedOut : R.color.colorTextConfirm);
			applyView.setTextColor(applyColor);
			applyView.setCompoundDrawableTintList(ColorStateList.valueOf(applyColor));
		}
		
		// update action content
		final ImageView switchIcon = (ImageView) findViewById(R.id.iv_switch);
		// Hotkey mode: the modifier toggles are shown but disabled for held actions, and the
		// scene-only rows are hidden.
		if (currentAction.isToggle() || currentAction.isHeld()) {
			int drawableId = R.drawable.ic_menu_keyboard;
			
			final TextView sceneNameView = (TextView) findViewById(R.id.tv_obsscene);
			if (sceneNameView != null) {
				String sceneName;
				if (currentAction.label != null && currentAction.label.length() > 0) {
					sceneName = currentAction.label;
				} else {
					sceneName = getResources().getString(R.string.s_dialog_obs_none_withp);
					drawableId = R.drawable.ic_menu_keyboard_outline;
				}
				sceneNameView.setText(getResources().getString(R.string.s_dialog_obshotkey, sceneName));
				sceneNameView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			}
			
			// update modifiers
			final boolean canSet = ! currentAction.isHeld();
			
			setModifierState((TextView) findViewById(R.id.tv_modctrl), currentAction.isHidden(), canSet);
			setModifierState((TextView) findViewById(R.id.tv_modshift), currentAction.isLocked(), canSet);
			setModifierState((TextView) findViewById(R.id.tv_modalt), currentAction.isMuted(), canSet);
			setModifierState((TextView) findViewById(R.id.tv_modcmd), currentAction.isSilent(), canSet);
			
			findViewById(R.id.ll_modkeys  ).setVisibility(View.VISIBLE);
			if (switchIcon != null) {
				switchIcon.setImageResource(R.drawable.ic_menu_sceneasis);
			}
			// INVISIBLE rather than GONE keeps these rows' space in the layout, so switching modes
			// does not move the other controls.
			findViewById(R.id.ll_showitems).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_restorems).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_editms   ).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_restorems).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_cog  ).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_force).setVisibility(View.INVISIBLE);
			
		} else {
			int drawableId;
			
			final TextView sceneNameView = (TextView) findViewById(R.id.tv_obsscene);
			if (sceneNameView != null) {
				String sceneName;
				if (currentAction.label != null && currentAction.label.length() > 0) {
					sceneName = currentAction.label;
					drawableId = R.drawable.ic_menu_sceneset;
				} else {
					sceneName = getResources().getString(R.string.s_dialog_obs_asis);
					drawableId = R.drawable.ic_menu_sceneasis;
				}
				sceneNameView.setText(getResources().getString(R.string.s_dialog_obsscene, sceneName));
				sceneNameView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			}
			
			final TextView restoreView = (TextView) findViewById(R.id.tv_restorems);
			if (restoreView != null) {
				// A delay of 0 or less means no restore; otherwise the seconds are shown with one
				// decimal, for example 1500 as "1.5". String.format uses the default locale, so
				// the separator may be a comma.
				if (currentAction.delay <= 0) {
					restoreView.setText(R.string.s_dialog_obsdonotrestore);
					drawableId = R.drawable.ic_menu_hyphen;
				} else {
					restoreView.setText(getResources().getString(
							R.string.s_dialog_obsrestore, String.format(
									"%.1f", currentAction.delay / 1000.0)));
					drawableId = 2131231083;
				}
				restoreView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
				restoreView.setVisibility(View.VISIBLE);
			}
			
			final TextView sourcesView = (TextView) findViewById(R.id.tv_showitems);
			if (sourcesView != null) {
				if (currentAction.isEmptyAction()) {
					sourcesView.setText(getResources().getString(R.string.s_dialog_obssourceprefix) + " " + getResources().getString(R.string.s_dialog_obssourcenochange));
				} else {
					CharSequence sourcesText;
					String[] showItems = currentAction.keys;
					String[] hideItems = currentAction.modifiers;
					// The warning colour is used only while connected; disconnected, the normal
					// text colour is used.
					int messageColorId = isConnected ? R.color.colorFloatingUIWarning : R.color.text;
					if (isEmptyArray(showItems) && isEmptyArray(hideItems)) {
						// has no item
						String sourcePrefix = getResources().getString(R.string.s_dialog_obssourceprefix);
						String noChange = getResources().getString(R.string.s_dialog_obssourcenochange);
						
						sourcesText = new SpannableString(sourcePrefix + " " + noChange);
					} else {
						// compose summary text
						boolean isShowWarning = ! containsAllSources(showItems);
						boolean isHideWarning = ! containsAllSources(hideItems);
						int messageColor = getResources().getColor(messageColorId, null);
						String showMessage = summarizeNames(showItems);
						String hideMessage = summarizeNames(hideItems);
						
						// When only one side has names, a count line plus the first name is shown;
						// the count is coloured when that side has unknown names.
						if (showMessage == null || hideMessage == null) {
							// had only one
							if (showMessage != null && showItems != null && showItems.length > 0) {
								String prefix = getResources().getString(R.string.s_dialog_obssourceprefix) + " ";
								SpannableString spannable = new SpannableString(prefix +
										getResources().getString(R.string.s_dialog_obssourceshowcount, showItems.length));
								if (isShowWarning) {
									spannable.setSpan(new ForegroundColorSpan(messageColor), prefix.length(), spannable.length(), 0);
								}
								sourcesText = TextUtils.concat(
										spannable, new SpannableString("\n"), showMessage
								);
							} else if (showMessage == null && hideItems != null && hideItems.length > 0) {
								String prefix = getResources().getString(R.string.s_dialog_obssourceprefix) + " ";
								SpannableString spannable = new SpannableString(prefix +
										getResources().getString(R.string.s_dialog_obssourcehidecount, hideItems.length));
								if (isHideWarning) {
									spannable.setSpan(new ForegroundColorSpan(messageColor), prefix.length(), spannable.length(), 0);
								}
								sourcesText = TextUtils.concat(
										spannable, new SpannableString("\n"), hideMessage
								);
							} else {
								String prefix = getResources().getString(R.string.s_dialog_obssourceprefix);
								SpannableString spannable = new SpannableString(prefix + " " +
										getResources().getString(R.string.s_dialog_obssourceinvalid));
								spannable.setSpan(new ForegroundColorSpan(messageColor), prefix.length(), spannable.length(), 0);
								sourcesText = spannable;
							}
						} else {
							// Both sides present: one line each for show and hide, each coloured
							// independently.
							SpannableString showText = buildSpan(isShowWarning ? messageColor : 0,
									getResources().getString(R.string.s_dialog_obssourceshowprefix), " " + showMessage);
							SpannableString hideText = buildSpan(isHideWarning ? messageColor : 0,
									getResources().getString(R.string.s_dialog_obssourcehideprefix), " " + hideMessage);
							sourcesText = TextUtils.concat(
									showText, new SpannableString("\n"), hideText);
						}
					}
					sourcesView.setText(sourcesText);
				}
				// Icon priority: visible if any show sources exist, otherwise invisible if any
				// hide sources exist, otherwise a hyphen.
				sourcesView.setCompoundDrawablesWithIntrinsicBounds(
						! isEmptyArray(currentAction.keys) ? R.drawable.ic_menu_visible : ! isEmptyArray(currentAction.modifiers) ? R.drawable.ic_menu_invisible : R.drawable.ic_menu_hyphen, 0, 0, 0);
			}
			
			findViewById(R.id.ll_modkeys  ).setVisibility(View.INVISIBLE);
			if (switchIcon != null) {
				switchIcon.setImageResource(R.drawable.ic_menu_keyboard);
			}
			findViewById(R.id.ll_showitems).setVisibility(View.VISIBLE);
			// The typed-seconds field and the restore row occupy the same place, and exactly one
			// is visible depending on editingRestore.
			findViewById(R.id.ll_editms   ).setVisibility(editingRestore ? View.VISIBLE : View.INVISIBLE);
			findViewById(R.id.ll_restorems).setVisibility(editingRestore ? View.INVISIBLE : View.VISIBLE);
			findViewById(R.id.iv_cog  ).setVisibility(preferences == null ? View.INVISIBLE : View.VISIBLE);
			
			final ImageView forceView = (ImageView) findViewById(R.id.iv_force);
			if (forceView != null) {
				forceView.setImageResource(
						currentAction.isPressed() ? R.drawable.ic_menu_hexagon_slice6 : R.drawable.ic_menu_hexagon_outline
				);
			}
		}
	}
	
	/**
	 * Treats null and zero-length arrays alike as empty.
	 */
	public static boolean isEmptyArray(String[] from_) {
		return from_ == null || from_.length <= 0;
	}
	
	/**
	 * Returns true for a null or empty list and false when no source names are known. Otherwise
	 * every name must equal one of the known values. Example: known {"Cam","Mic"} with
	 * ["Cam","Desk"] returns false at "Desk".
	 */
	public final boolean containsAllSources(final String[] checkSources_) {
		if (checkSources_ == null || checkSources_.length <= 0) {
			return true;
		}
		if (sourceNames == null || sourceNames.size() <= 0) {
			// couldn't refresh source list
			return false;
		}
		
		for (String sourceName : checkSources_) {
			int index = -1;
			if (sourceNames != null) {
				for (int i = 0, size = sourceNames.size(); i < size; i++) {
					Object value = sourceNames.valueAt(i);
					if (sourceName == null ? value == null : sourceName.equals(value)) {
						index = i;
						break;
					}
				}
			}
			if (index < 0) {
				// test item doesn't exist in original source list
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears the field even when the dialog was already dismissed, so a later call is a no-op.
	 */
	public final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
	
	
	/**
	 * Static and null-tolerant: draws the "all" or "front only" icon and text and forces the view
	 * visible.
	 */
	public static void updateTargetView(TextView targetView_, boolean targetAll_) {
		if (targetView_ == null) {
			return;
		}
		
		targetView_.setCompoundDrawablesWithIntrinsicBounds(
				(targetAll_ ? R.drawable.ic_menu_listall : R.drawable.ic_menu_listtop_front), 0, 0, 0);
		targetView_.setText(targetAll_ ? R.string.s_dialog_obsconfig_targetall : R.string.s_dialog_obsconfig_targetonlyfront);
		targetView_.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A set modifier gets the half-selected icon and the confirm colour, an unset one no icon and
	 * the normal colour. isEnabled_ is false for held actions, so their modifiers cannot be
	 * changed.
	 */
	public final void setModifierState(TextView view_, boolean modified_, boolean isEnabled_) {
		if (view_ == null) {
			return;
		}
		view_.setCompoundDrawablesWithIntrinsicBounds(
				modified_ ? R.drawable.ic_menu_selected_half : 0, 0, 0, 0);
		if (modified_) {
			view_.setTextColor(getContext().getColor(R.color.colorTextConfirm));
		} else {
			view_.setTextColor(getContext().getColorStateList(R.color.text));
		}
		
		view_.setEnabled(isEnabled_);
	}
	
	/**
	 * Returns null for no names, the single name for one, and the first name plus the "etc" suffix
	 * for more; for example, ["Cam","Mic"] gives "Cam" followed by that suffix.
	 */
	public final String summarizeNames(final String[] keys_) {
		if (keys_ == null || keys_.length <= 0) {
			return null;
		}
		String message = keys_[0];
		if (keys_.length > 1) {
			message += getResources().getString(R.string.s_dialog_obssourceetc);
		}
		return message;
	}
	
	
	/**
	 * Base for the popup lists. items keeps the caller's ArrayList reference, so names appended
	 * later by SourceListAdapter or onClick appear without copying. Each item id is its position,
	 * and subclasses compare selected against rows to highlight one.
	 */
	public abstract static class ItemListAdapter<E> extends BaseAdapter {
		
		public E selected = null;
		public LayoutInflater layoutInflater;
		public List<E> items;
		
		
		public ItemListAdapter(LayoutInflater layoutInflater_, ArrayList<E> items_) {
			layoutInflater = layoutInflater_;
			items = items_;
		}
		
		
		@Override
		public final int getCount() {
			return items.size();
		}
		
		@Override
		public final E getItem(final int position) {
			return items.get(position);
		}
		
		@Override
		public final long getItemId(final int position) {
			return position;
		}
		
		@Override
		public final void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
	}
	
	public static final class SceneListAdapter extends ItemListAdapter<String> {
		
		public SceneListAdapter(LayoutInflater layoutInflater_, ArrayList<String> items_) {
			super(layoutInflater_, items_);
		}
		
		
		@Override
		public final View getView(final int position, View convertView_, ViewGroup parent_) {
			final String item = getItem(position);
			
			View view_ = convertView_;
			if (view_ == null || ! (view_ instanceof ItemIconView)) {
				view_ = layoutInflater.inflate(R.layout.item_icontitle_singlecol, parent_, false);
			}
			final ItemIconView simpleView = (ItemIconView) view_;
			if (simpleView == null) {
				return null;
			}
			if (item == null) {
				return null;
			}
			
			final boolean isSelected = selected != null && ((String) selected).equals(item);
			int textColor;
			// && binds tighter than ||: a row is highlighted when it is the selected one, or when
			// it is the blank row and nothing is selected.
			if (selected == null && item.length() == 0 || isSelected) {
				textColor = R.color.colorFloatingUIAttention;
			} else {
				textColor = R.color.colorTextWhite;
			}
			simpleView.setIconColorResource(textColor);
			simpleView.setTitleColorResource(textColor);
			if (item.length() <= 0) {
				simpleView.bindWithTitleRes("", R.drawable.ic_menu_hyphen, R.string.s_dialog_obs_asis_withp);
			} else {
				simpleView.bindWithTagName(isSelected ? R.drawable.ic_menu_selected : 0, item, item);
			}
			simpleView.setClickable(false);
			
			return simpleView;
		}
	}
	
	public static final class RestoreDelayAdapter extends ItemListAdapter<Integer> {
		
		public RestoreDelayAdapter(LayoutInflater layoutInflater_, ArrayList<Integer> items_) {
			super(layoutInflater_, items_);
		}
		
		
		@Override
		public final View getView(final int position, View convertView_, ViewGroup parent_) {
			final Integer item = getItem(position);
			
			View view_ = convertView_;
			if (view_ == null || ! (view_ instanceof ItemIconView)) {
				view_ = layoutInflater.inflate(R.layout.item_icontitle_singlecol, parent_, false);
			}
			final ItemIconView simpleView = (ItemIconView) view_;
			if (simpleView == null) {
				return null;
			}
			if (item == null) {
				return null;
			}
			
			final boolean isSelected = selected != null && ((Integer) selected).intValue() == item.intValue();
			int resId_ = isSelected ? R.drawable.ic_menu_selected : 0;
			int textColor = isSelected ? R.color.colorFloatingUIAttention : R.color.colorTextWhite;
			simpleView.setIconColorResource(textColor);
			simpleView.setTitleColorResource(textColor);
			if (item.intValue() <= 0) {
				simpleView.bindWithTagId(
						resId_ == 0 ? R.drawable.ic_menu_hyphen : resId_, R.string.s_dialog_obsdonotrestore, 0);
			} else if (item.intValue() == Integer.MAX_VALUE) {
				// entry for typing the seconds in
				simpleView.bindWithTagId(
						R.drawable.ic_menu_edittext, R.string.s_dialog_inputseconds, Integer.MAX_VALUE);
			} else {
				simpleView.bindWithTitleTagId(
						layoutInflater.getContext().getString(R.string.s_dialog_obsrestore, String.format(
								"%.1f", item.intValue() / 1000.0)), resId_ == 0 ? 2131231083 : resId_, item);
			}
			simpleView.setClickable(false);
			
			return simpleView;
		}
	}
	
	/**
	 * Source picker: each name maps to a flag word whose low two bits hold the show or hide state
	 * and whose bit 0x1000 marks a name missing from the known sources while connected. Duplicate
	 * names are computed once at construction.
	 */
	public static final class SourceListAdapter extends ItemListAdapter<String> {
		
		// per source: 1 = show, 2 = hide, 0x1000 = not among the connected sources
		public HashMap<String, Integer> flags = new HashMap<String, Integer>();
		/**
		 * Appended to the title of each duplicate row; null becomes an empty suffix.
		 */
		public String suffix;
		/**
		 * When false, duplicate rows show an outline hyphen instead of their show or hide icon.
		 */
		public boolean allowMark;
		/**
		 * Maps an item position to 1 for each later repeat of an earlier name; the first
		 * occurrence is never marked.
		 */
		public SparseIntArray duplicateIndices;
		
		
		public SourceListAdapter(
				final LayoutInflater layoutInflater_,
				final ArrayList<String> items_,
				final String postFix_, boolean markIt_) {
			super(layoutInflater_, items_);
			suffix = postFix_;
			if (postFix_ == null) {
				suffix = "";
			}
			allowMark = markIt_;
			
			// mark every later occurrence of a name that appears earlier in the list
			duplicateIndices = new SparseIntArray();
			// Quadratic scan over the initial items: ["A","B","A"] marks only position 2, and null
			// entries are skipped on both sides.
			for (int index_b = 1; index_b < items_.size(); index_b++) {
				final String value_b = items_.get(index_b);
				if (value_b == null) {
					continue;
				}
				for (int index_a = 0; index_a < index_b; index_a++) {
					final String value_a = items_.get(index_a);
					if (value_a != null && value_b.equals(value_a)) {
						duplicateIndices.put(index_b, 1);
						break;
					}
				}
			}
		}
		
		/**
		 * Counts rows, not distinct names, whose low two flag bits equal the filter. With filter
		 * 0, unflagged rows also count, and so do rows flagged 4096, since their low bits are 0.
		 */
		public final int countItems(final int filter_) {
			if (items == null || items.size() <= 0) {
				return 0;
			}
			int count = 0;
			for (int index = 0, maxIndex = items.size(); index < maxIndex; index++) {
				final String key_ = items.get(index);
				if (key_ == null) {
					continue;
				}
				Integer flag = flags.get(key_);
				if (flag == null && filter_ == 0 || flag != null && filter_ == (flag.intValue() & 3)) {
					++count;
				}
			}
			return count;
		}
		
		/**
		 * Walks backwards and collects distinct names matching the filter as countItems does. A
		 * repeat is moved to the end, so ["A","B","A"] all flagged 1 yields [B, A]. count grows
		 * only for new names and so equals the list size. Returns null when nothing matches.
		 */
		public final String[] collectFiltered(final int filter_) {
			if (items == null || items.size() <= 0) {
				return null;
			}
			ArrayList<String> filtered = new ArrayList<String>();
			int count = 0;
			for (int index = items.size() - 1; 0 <= index; --index) {
				final String key_ = items.get(index);
				if (key_ == null) {
					continue;
				}
				final Integer flag = flags.get(key_);
				if (flag == null && filter_ == 0 || flag != null && filter_ == (flag.intValue() & 3)) {
					if (! filtered.contains(key_)) {
						filtered.add(key_);
						++count;
					} else {
						filtered.remove(key_);
						filtered.add(key_);
					}
				}
			}
			if (count <= 0) {
				return null;
			}
			
			return filtered.toArray(new String[count]);
		}
		
		/**
		 * Skips null and empty names. A name already listed has its flag reset to 0, overwriting
		 * any earlier show or hide bit; a new name is appended with 0, or 4096 when connected.
		 */
		public final void addItems(final List<String> items_, boolean isConnected_) {
			if (items_ == null) {
				return;
			}
			for (String key_ : items_) {
				if (key_ == null || key_.length() <= 0) {
					continue;
				}
				int flag = 0;
				if (! items.contains(key_)) {  // doesn't have in original list
					items.add(key_);
					if (isConnected_) {
						flag = 4096;
					}
				}
				flags.put(key_, flag);
			}
		}
		
		
		/**
		 * Low bits 1 draw the visible icon, 2 the invisible icon, and 0 or 3 the hyphen. Bit
		 * 0x1000 switches to the warning colour. Duplicate rows get the suffix and, unless marking
		 * is allowed, the outline hyphen.
		 */
		@Override
		public final View getView(final int position, View convertView_, ViewGroup parent_) {
			final String item = getItem(position);
			
			final int markPosition = duplicateIndices.get(position, 0);
			
			View view_ = convertView_;
			if (view_ == null || ! (view_ instanceof ItemIconView)) {
				view_ = layoutInflater.inflate(R.layout.item_icontitle_singlecol, parent_, false);
			}
			final ItemIconView simpleView = (ItemIconView) view_;
			if (simpleView == null) {
				return null;
			}
			if (item == null) {
				return null;
			}
			
			int resId = R.drawable.ic_menu_hyphen;
			int textColor = R.color.colorTextWhite;
			Integer flag = flags.get(item);
			if (flag != null) {
				switch (flag.intValue() & 3) {
					case 1:
						resId = R.drawable.ic_menu_visible;
						break;
					case 2:
						resId = R.drawable.ic_menu_invisible;
						break;
				}
				if ((flag.intValue() & 0x1000) == 4096) {
					textColor = R.color.colorFloatingUIWarning;
				}
			}
			
			simpleView.setTitleColorResource(textColor);
			if (markPosition != 0) {
				// mark duplicate item
				simpleView.bindWithTagName(
						! allowMark ? R.drawable.ic_menu_hyphenoutline : resId,
						item + suffix, item
				);
			} else {
				simpleView.bindWithTagName(resId, item, item);
			}
			simpleView.setClickable(false);
			
			return simpleView;
		}
		
	}
	
	
	/**
	 * Colours only the message part, from the end of the prefix to the end, and only when the
	 * message is nonempty and the colour is nonzero. A colour of 0 therefore means "no span".
	 */
	public static SpannableString buildSpan(final int messageColor_, final String prefix_, final String message_) {
		SpannableString text = new SpannableString(prefix_ + message_);
		if (message_.length() > 0 && messageColor_ != 0) {
			ForegroundColorSpan foreColor = new ForegroundColorSpan(messageColor_);
			text.setSpan(foreColor, prefix_.length(), text.length(), 0);
		}
		return text;
	}
	
	/**
	 * Returns a new list in key order without null values; null or empty input gives an empty
	 * list.
	 */
	public static ArrayList<String> toList(SparseArray<String> array_) {
		ArrayList<String> list = new ArrayList<String>();
		if (array_ != null && array_.size() > 0) {
			for (int index = 0; index < array_.size(); index++) {
				String value_ = array_.valueAt(index);
				if (value_ != null) {
					list.add(value_);
				}
			}
		}
		return list;
	}
	
	
	/**
	 * A new fixed-size list each call: 0 means no restore and Integer.MAX_VALUE is the entry for
	 * typing seconds.
	 */
	public final List<Integer> getRestoreDelayOptions() {
		return Arrays.asList(new Integer[]{0, 200, 500, 1000, 1500, 2000, 2500, 3000, 5000, Integer.MAX_VALUE});
	}
	
	
	/**
	 * Builds the title summary: both counts at 0 give the "no change" text, and otherwise the
	 * nonzero counts are joined with a space. For example, (2, 0) gives only the show text and (2,
	 * 1) gives both.
	 */
	public final String buildSourceSummary(final int showCount_, final int hideCount_) {
		if (showCount_ <= 0 && hideCount_ <= 0) {
			return getResources().getString(R.string.s_dialog_obssourcenochange);
		}
		String showText = (showCount_ > 0) ? getResources().getString(
				R.string.s_dialog_obssourceshowcount, showCount_) : "";
		String hideText = (hideCount_ > 0) ? getResources().getString(
				R.string.s_dialog_obssourcehidecount, hideCount_) : "";
		if (showText.length() > 0 && hideText.length() > 0) {
			return showText + " " + hideText;
		}
		return showText + hideText;
	}
	
	
	/**
	 * Replaces sourceNames only when the new array is non-null, so a failed fetch keeps the
	 * previous names. It then redraws directly on the main thread, or posts the redraw to
	 * uiHandler otherwise.
	 */
	class ObsStateListener implements ObsController.ObsObserver {
		public final ObsActionView owner = ObsActionView.this;
		
		public final void onSourceNames(final SparseArray<String> sourceNames_) {
			if (sourceNames_ != null) {
				sourceNames = sourceNames_;
			}
			if (MiscUtils.isMainThread()) {
				refreshUi();
			} else {
				uiHandler.post(new ObsActionRefreshRunnable(4, ObsActionView.this));
			}
		}
		
	}
	
}

/*
 * Turns a click on a popup panel into the matching UI: a clear, copy, paste and rename menu, a
 * copy or paste step, an app or shortcut picker, or an OBS, VTS or Animaze action editor.
 * onPanelClick first dismisses any open MenuPopup dialog, then maps the clicked choice through
 * MainFragment.mapPanelSlot using layoutKind and branches on the resulting panel number. Each
 * dialog branch returns early while fragment.dialog is still showing, stores its new dialog back
 * in fragment.dialog, and calls applyDialogInsets only after show(). The fields captured at
 * construction supply the anchor position, the edited slot and the menu mode for the branches that
 * read them.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.icu.text.Collator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles a click on one of the popup panels: shows the panel's menu or the selector
 * or action dialog that belongs to it.
 */
public final class PopupActionHandler implements Popup4Panels.PanelClickListener {
	/**
	 * View the popup menus are anchored to; passed to MenuPopup.showMenuAtOffset along with the
	 * fragment's root view.
	 */
	public final View anchorView;
	/**
	 * Anchor coordinates are divided by 10 before use as menu offsets, so an anchorX of 250 places
	 * the menu at offset 25.
	 */
	public final int anchorX;
	public final int anchorY;
	/**
	 * Its meaning depends on the mapped panel: a mode selector for panel 3 and a bitmask of extra
	 * items for panel 2.
	 */
	public final int menuState;
	/**
	 * Together with openPanel this locates the stored action: getSettingFlag(openPanel, slot)
	 * gives the page item key, and both values go to copyPanel, pastePanel and the menu listeners.
	 */
	public final int slot;
	public final MainFragment owner;
	/**
	 * Passed to NoiseHistogram.isExtended to decide whether the rename item may appear, and handed
	 * on to ActionMenuListener.
	 */
	public final int panelType;
	/**
	 * Used only to translate the clicked choice into a panel number through mapPanelSlot.
	 */
	public final int layoutKind;
	public final int openPanel;

	public PopupActionHandler(MainFragment owner, int layoutKind, int openPanel, int menuState, int slot, View anchorView, int anchorX, int anchorY, int panelType) {
		this.owner = owner;
		this.layoutKind = layoutKind;
		this.openPanel = openPanel;
		this.menuState = menuState;
		this.slot = slot;
		this.anchorView = anchorView;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.panelType = panelType;
	}

	/**
	 * Mapped panels 0 to 2 reach the final else and show the clear menu, 3 handles copy and paste,
	 * 4 to 8 open selectors or editors, and any other value leaves edit mode.
	 */
	@Override
	public final void onPanelClick(int choice) {
		MainFragment fragment = this.owner;
		View view = this.anchorView;
		// A menu popup still open from an earlier click is closed first, so it never stays under
		// the menu or dialog opened below.
		Dialog popupDialog = MenuPopup.currentDialog;
		if (popupDialog != null && popupDialog.isShowing()) {
			MenuPopup.currentDialog.dismiss();
		}
		int mapPanel = MainFragment.mapPanelSlot(layoutKind, choice);

		Context ctx_;
		if (mapPanel != 0 && mapPanel != 1 && mapPanel != 2) {
			ArrayList<MenuPopup.MenuItem> collection;
			View view_;
			if (mapPanel != 3) {
				if (mapPanel != 4) {
					if (mapPanel == 5) {
						// A click while fragment.dialog is still showing does nothing, so only one
						// editor dialog exists and the shown one is never overwritten.
						Dialog currentDialog = fragment.dialog;
						if (currentDialog != null) {
							if (currentDialog.isShowing()) {
								return;
							}
						}
						// Without an attached activity nothing is shown.
						MainActivity fragmentActivity = fragment.getMainActivity();

						if (fragmentActivity != null) {
							StrShortcutSelectorView shortcutSelectorView2;
							// The selector view is inflated once and cached on the fragment; only
							// that first inflation adds the voice-command entry, so reopening
							// never inserts it a second time.
							if (fragment.shortcutSelectorView == null) {
								fragment.shortcutSelectorView = (StrShortcutSelectorView) LayoutInflater.from(fragmentActivity).inflate(R.layout.selector_shortcut, null);
								String shortcutComponent = null;
								PackageManager packageManager = fragmentActivity.getPackageManager();
								if (null != packageManager) {
									// Resolves which activity handles the voice-command intent; if
									// nothing resolves, or there is no PackageManager, no
									// assistant entry is added.
									Intent intent = new Intent("android.intent.action.VOICE_COMMAND");
									ComponentName componentName = intent.resolveActivity(packageManager);
									if (null != componentName) {
										shortcutComponent = AppInfoCache.makeKey(componentName.getClassName(), componentName.getPackageName());
									}
								}

								if (null != shortcutComponent) {
									Intent intent2 = new Intent("android.intent.action.VOICE_COMMAND");
									intent2.setFlags(268435456);
									Drawable icon = fragmentActivity.getAppInfoCache().getIcon(shortcutComponent);
									if (null == icon) {
										// Not cached yet; queue the pending keys, start loading, then look up again
										AppInfoCache cache2 = fragmentActivity.getAppInfoCache();
										// When no load is running, pending keys are moved into
										// loadingNames and loadTask.run() is called directly on
										// this thread before the icon is looked up again; if a
										// load is already running, the second lookup can still
										// return null and the entry is added with a null icon.
										if (!cache2.loading) {
											cache2.loading = true;
											// The swap happens under the pendingNames lock, the
											// same lock used when keys are queued, so a key added
											// concurrently lands either in loadingNames or in the
											// emptied pending list, not between clear and addAll.
											synchronized (cache2.pendingNames) {
												cache2.loadingNames.clear();
												cache2.loadingNames.addAll(cache2.pendingNames);
												cache2.pendingNames.clear();
											}
											cache2.loadTask.run();
										}
										icon = fragmentActivity.getAppInfoCache().getIcon(shortcutComponent);
									}

									shortcutSelectorView2 = this.owner.shortcutSelectorView;
									String shortcutText = this.owner.getString(R.string.s_action_assistant);
									StrShortcutSelectorView.ShortcutInfo shortcutInfo = new StrShortcutSelectorView.ShortcutInfo();
									shortcutInfo.intent = intent2;
									shortcutInfo.label = shortcutText;
									shortcutInfo.icon = icon;
									shortcutInfo.className = shortcutComponent;
									// Inserted at index 0 so the assistant entry heads the
									// shortcut list.
									shortcutSelectorView2.adapter.insert(shortcutInfo, 0);
								}
							} else {
								// A cached view may still sit in the previous dialog's hierarchy,
								// and Android refuses to add a view that already has a parent, so
								// it is detached before being reused as dialog content.
								MainFragment.detachFromParent(fragment.shortcutSelectorView);
							}

							// Title icon and text come from fragment.editingPanel, not from this
							// handler's fields.
							int iconRes5 = PanelViews.getIconRes(fragment.editingPanel);
							String panelText5 = PanelViews.getPanelText(fragment.editingPanel);
							String selectShortcutLabel = fragment.getContext().getString(R.string.s_dialog_selectactionshortcutby, panelText5);
							TextView shortcutTitle = fragment.shortcutSelectorView.findViewById(R.id.tv_title);
							if (shortcutTitle != null) {
								shortcutTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes5, 0, 0, 0);
								if (selectShortcutLabel != null && selectShortcutLabel.length() > 0) {
									shortcutTitle.setText(selectShortcutLabel);
									shortcutTitle.setVisibility(0);
								} else {
									shortcutTitle.setVisibility(8);
								}
							}

							// A new listener is set on every opening so it refers to the current
							// activity.
							fragment.shortcutSelectorView.setOnShortcutSelectedListener(
									new ShortcutSelectorListener(
											fragment,
											fragment.shortcutSelectorView,
											fragmentActivity
									)
							);

							// Dialog options are written straight into the builder's AlertParams
							// (P) instead of going through builder setters.
							AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(fragmentActivity, R.style.Theme_FloatingAlertDialog);
							AlertController.AlertParams alertParams = alertBuilder2.P;
							alertParams.mView = fragment.shortcutSelectorView;
							alertParams.mCancelable = true;
							alertParams.mOnCancelListener = new ShortcutCancelListener(
									fragment,
									fragment.shortcutSelectorView
							);

							fragment.dialog = alertBuilder2.create();
							fragment.dialog.show();
							// Insets are applied after show(), once the dialog window exists.
							MainFragment.applyDialogInsets(fragment.dialog, fragment.shortcutSelectorView);
							return;
						}
						return;
					}
					if (mapPanel == 6) {
						Dialog currentDialog = fragment.dialog;
						if (currentDialog != null) {
							if (currentDialog.isShowing()) {
								return;
							}
						}
						MainActivity fragmentActivity = fragment.getMainActivity();
						if (fragmentActivity != null) {
							// Editing is refused without any message while recording.
							if (!fragmentActivity.isRecording()) {
								ObsController loader = fragmentActivity.obsClient;
								// The second argument of getSettingFlag differs per editor (1
								// here, 2 for VTS, 3 for Animaze) and selects the key of the
								// action this editor edits.
								int slotKey = PanelViews.getSettingFlag(fragment.editingPanel, 1);
								ActionMessage pageItem = fragmentActivity.getPageItem(slotKey);
								ActionMessage.HotkeyPayload hotkeyPayload = ActionMessage.asHotkeyPayload(pageItem);
								boolean connected = loader != null && loader.connected;
								// Without an OBS connection only an existing, non-empty action can
								// be edited. Example: disconnected and the slot holds nothing, so
								// a snackbar flashes on the slot, editingPanel is reset to 0 and
								// the panels are redrawn.
								if (!connected && (hotkeyPayload == null || hotkeyPayload.isEmpty() || hotkeyPayload.isEmptyAction())) {
									fragment.flashPanel(R.string.snackbar_connecttoobsbeforeedit, slotKey);
									fragment.editingPanel = 0;
									fragment.refreshPanels(fragment.getMainActivity());
									return;
								}

								// label is the stored item's name, or empty when the slot has no
								// item, and is handed to ObsSelectionCallback.
								String label = pageItem == null ? "" : pageItem.label;
								SharedPreferences prefs = fragmentActivity.prefs;
								// A missing preference reads as 0.
								int ms = prefs.getInt("custom_restorems", 0);
								// A null payload is replaced by a new empty one, so the editor is
								// always given an action to start from.
								if (hotkeyPayload == null) {
									hotkeyPayload = new ActionMessage.HotkeyPayload();
								}

								ObsActionView actionView = (ObsActionView) LayoutInflater.from(fragmentActivity).inflate(R.layout.dialog_obsaction, null);
								int iconRes = PanelViews.getIconRes(fragment.editingPanel);
								String panelText = PanelViews.getPanelText(fragment.editingPanel);
								int helpRes = 0;
								// The connect help text is only set when the edited panel is 8;
								// otherwise helpTextRes stays 0.
								if (fragment.editingPanel == 8) {
									helpRes = R.string.s_dialog_obsscenesources_helponconnect;
								}

								actionView.titleIcon = iconRes;
								actionView.currentSceneName = panelText;
								actionView.helpTextRes = helpRes;
								TextView titleView = actionView.findViewById(R.id.tv_title);
								if (titleView != null) {
									titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
									if (panelText == null || panelText.length() <= 0) {
										titleView.setVisibility(8);
									} else {
										titleView.setText(actionView.getContext().getString(R.string.s_dialog_selectobssceneitem, panelText));
										titleView.setVisibility(0);
									}
								}

								// originalAction holds the stored payload and currentAction a new
								// HotkeyPayload constructed from it, so the view receives both.
								actionView.obsConnection = loader;
								actionView.originalAction = hotkeyPayload;
								actionView.preferences = prefs;
								actionView.currentAction = new ActionMessage.HotkeyPayload(hotkeyPayload);
								actionView.editingRestore = false;
								actionView.customRestoreMs = ms;
								actionView.refreshUi();
								// A toggle action sends null; otherwise the payload's label is
								// sent as the scene name.
								String sceneName = hotkeyPayload.isToggle() ? null : hotkeyPayload.label;
								actionView.sendToObs(sceneName);
								actionView.setListener(new ObsSelectionCallback(fragment, label, actionView, slotKey));

								AlertDialog.Builder alertBuilder3 = new AlertDialog.Builder(fragmentActivity, R.style.Theme_FloatingAlertDialog_Wrap);
								AlertController.AlertParams alertParams2 = alertBuilder3.P;
								alertParams2.mView = actionView;
								alertParams2.mCancelable = true;
								alertParams2.mOnCancelListener = new SceneCancelListener(fragment, actionView);

								fragment.dialog = alertBuilder3.create();
								// Touches outside do not close the editor, but back still cancels
								// it because mCancelable is true, which runs SceneCancelListener.
								fragment.dialog.setCanceledOnTouchOutside(false);
								fragment.dialog.show();
								MainFragment.applyDialogInsets(fragment.dialog, actionView);
							}
						}
						return;
					}
					if (mapPanel == 7) {
						Dialog currentDialog = fragment.dialog;
						if (currentDialog != null) {
							if (currentDialog.isShowing()) {
								return;
							}
						}
						MainActivity fragmentActivity = fragment.getMainActivity();
						if (fragmentActivity != null) {
							if (!fragmentActivity.isRecording()) {
								// Unlike the OBS branch there is no connection check here; a slot
								// with no VTS payload starts from a payload built from the single
								// entry "-1".
								int slotKey = PanelViews.getSettingFlag(fragment.editingPanel, 2);
								ActionMessage pageItem2 = fragmentActivity.getPageItem(slotKey);
								ActionMessage.VtsPayload vtsPayload = ActionMessage.asVtsPayload(pageItem2);
								String label2 = pageItem2 == null ? "" : pageItem2.label;
								SharedPreferences prefs2 = fragmentActivity.prefs;
								// The VTS editor reads custom_repeatms, not custom_restorems,
								// defaulting to 0.
								int ms2 = prefs2.getInt("custom_repeatms", 0);
								if (vtsPayload == null) {
									vtsPayload = new ActionMessage.VtsPayload(new String[]{"-1"});
								}

								VtsActionView actionView2 = (VtsActionView) LayoutInflater.from(fragmentActivity).inflate(R.layout.dialog_vtsaction, null);
								int iconRes2 = PanelViews.getIconRes(fragment.editingPanel);
								String panelText2 = PanelViews.getPanelText(fragment.editingPanel);
								int helpRes2 = 0;
								if (fragment.editingPanel == 8) {
									helpRes2 = R.string.s_dialog_vtsactionhelp_onconnect;
								}

								actionView2.titleIcon = iconRes2;
								actionView2.titleText = panelText2;
								actionView2.helpTextRes = helpRes2;
								TextView titleView2 = actionView2.findViewById(R.id.tv_title);
								if (titleView2 != null) {
									titleView2.setCompoundDrawablesWithIntrinsicBounds(iconRes2, 0, 0, 0);
									if (panelText2 == null || panelText2.length() <= 0) {
										titleView2.setVisibility(8);
									} else {
										titleView2.setText(actionView2.getContext().getString(R.string.s_dialog_setvtsaction, panelText2));
										titleView2.setVisibility(0);
									}
								}

								// Hotkey labels are taken from the activity's vtsPlugin before the
								// payloads are set and the views refreshed.
								actionView2.setHotkeyLabels(fragmentActivity.vtsPlugin);
								actionView2.original = vtsPayload;
								actionView2.edited = new ActionMessage.VtsPayload(vtsPayload);
								actionView2.editing = false;
								actionView2.customSeconds = ms2;
								actionView2.refreshViews();
								actionView2.setListener(new VtsResultHandler(fragment, label2, actionView2, fragmentActivity, slotKey));

								AlertDialog.Builder alertBuilder4 = new AlertDialog.Builder(fragmentActivity, R.style.Theme_FloatingAlertDialog_Wrap);
								AlertController.AlertParams alertParams3 = alertBuilder4.P;
								alertParams3.mView = actionView2;
								alertParams3.mCancelable = true;
								alertParams3.mOnCancelListener = new VtsEditorCancelListener(fragment, actionView2);

								fragment.dialog = alertBuilder4.create();
								fragment.dialog.setCanceledOnTouchOutside(false);
								fragment.dialog.show();
								MainFragment.applyDialogInsets(fragment.dialog, actionView2);
							}
						}
						return;
					}
					// Any mapped number outside 3 to 8, other than 0 to 2 handled further down,
					// only hides the panel message and leaves edit mode.
					if (mapPanel != 8) {
						fragment.mTaskHidePanelMessage.run();
						fragment.editingPanel = 0;
						fragment.refreshPanels(fragment.getMainActivity());
						return;
					}
					Dialog currentDialog = fragment.dialog;
					if (currentDialog != null) {
						if (currentDialog.isShowing()) {
							return;
						}
					}
					MainActivity fragmentActivity = fragment.getMainActivity();
					if (fragmentActivity != null) {
						if (!fragmentActivity.isRecording()) {
							// An open Animaze client is required even when the slot already holds
							// an action, unlike OBS where a stored action can be edited offline.
							AnimazeClient animazeClient = fragmentActivity.animazeClient;
							int slotKey = PanelViews.getSettingFlag(fragment.editingPanel, 3);
							ActionMessage pageItem3 = fragmentActivity.getPageItem(slotKey);
							ActionMessage.MacroPayload macroPayload = ActionMessage.asMacroPayload(pageItem3);
							if (animazeClient == null || !animazeClient.isOpen()) {
								fragment.flashPanel(R.string.snackbar_connecttoanimazebeforeedit, slotKey);
								fragment.editingPanel = 0;
								fragment.refreshPanels(fragment.getMainActivity());
								return;
							}

							String label3 = pageItem3 == null ? "" : pageItem3.label;
							// Reads the same custom_repeatms preference as the VTS editor and
							// stores it as customRestoreMs.
							int ms3 = fragmentActivity.prefs.getInt("custom_repeatms", 0);
							if (macroPayload == null) {
								macroPayload = new ActionMessage.MacroPayload();
							}

							AnmActionView actionView3 = (AnmActionView) LayoutInflater.from(fragmentActivity).inflate(R.layout.dialog_anmaction, null);
							int iconRes3 = PanelViews.getIconRes(fragment.editingPanel);
							String panelText3 = PanelViews.getPanelText(fragment.editingPanel);
							actionView3.titleIconResId = iconRes3;
							actionView3.actionLabel = panelText3;
							actionView3.infoTextResId = 0;
							TextView titleView3 = actionView3.findViewById(R.id.tv_title);
							if (titleView3 != null) {
								titleView3.setCompoundDrawablesWithIntrinsicBounds(iconRes3, 0, 0, 0);
								if (panelText3 == null || panelText3.length() <= 0) {
									titleView3.setVisibility(8);
								} else {
									titleView3.setText(actionView3.getContext().getString(R.string.s_dialog_setanmaction, panelText3));
									titleView3.setVisibility(0);
								}
							}

							// animazeClient is known to be non-null here because of the open check
							// above.
							actionView3.responseCache = animazeClient.cache;
							actionView3.original = macroPayload;
							actionView3.edited = new ActionMessage.MacroPayload(macroPayload);
							actionView3.editingMs = false;
							actionView3.customRestoreMs = ms3;
							ColorStateList colorStateList = ColorStateList.valueOf(actionView3.getContext().getColor(R.color.colorTextGrayedOut));
							actionView3.noneTint = colorStateList;
							actionView3.refreshViews();
							actionView3.setListener(new AnmResultHandler(fragment, label3, actionView3, slotKey));

							AlertDialog.Builder alertBuilder5 = new AlertDialog.Builder(fragmentActivity, R.style.Theme_FloatingAlertDialog_Wrap);
							AlertController.AlertParams alertParams4 = alertBuilder5.P;
							alertParams4.mView = actionView3;
							alertParams4.mCancelable = true;
							alertParams4.mOnCancelListener = new CancelDismissListener(fragment, actionView3);

							fragment.dialog = alertBuilder5.create();
							fragment.dialog.setCanceledOnTouchOutside(false);
							fragment.dialog.show();
							MainFragment.applyDialogInsets(fragment.dialog, actionView3);
						}
					}
					return;
				}
				Dialog currentDialog = fragment.dialog;
				if (currentDialog != null) {
					if (currentDialog.isShowing()) {
						return;
					}
				}

				MainActivity fragmentActivity = fragment.getMainActivity();
				if (fragmentActivity != null) {
					// As with the shortcut selector, the view is inflated once and detached from
					// its old parent on reuse.
					StrAppSelectorView appSelector = fragment.appSelectorView;
					if (appSelector == null) {
						fragment.appSelectorView = (StrAppSelectorView) LayoutInflater.from(fragmentActivity).inflate(R.layout.selector_gridapp, null);
					} else {
						MainFragment.detachFromParent(appSelector);
					}

					int iconRes4 = PanelViews.getIconRes(fragment.editingPanel);
					String panelText4 = PanelViews.getPanelText(fragment.editingPanel);
					String selectAppLabel = fragment.getContext().getString(R.string.s_dialog_selectapptolaunchby, panelText4);
					TextView selectorTitle = fragment.appSelectorView.findViewById(R.id.tv_title);
					if (selectorTitle != null) {
						selectorTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes4, 0, 0, 0);
						if (selectAppLabel != null && selectAppLabel.length() > 0) {
							selectorTitle.setText(selectAppLabel);
							selectorTitle.setVisibility(0);
						} else {
							selectorTitle.setVisibility(8);
						}
					}

					fragment.appSelectorView.setSingleSelectMode(new AppSelectedListener(fragment, fragment.appSelectorView, fragmentActivity));
					ArrayList<String> allAppNames = new ArrayList<>();
					PackageManager appPm = fragmentActivity.getPackageManager();
					// Matches activities that appear in the launcher, the MAIN action with the
					// LAUNCHER category.
					Intent launcherIntent = new Intent("android.intent.action.MAIN");
					launcherIntent.addCategory("android.intent.category.LAUNCHER");
					List<ResolveInfo> launcherActivities = appPm.queryIntentActivities(launcherIntent, 0);
					// Launchers are sorted by display name. With needsRefresh false below, the
					// adapter keeps this order.
					Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(appPm));
					int activityCount = launcherActivities.size();

					for (int ai = 0; ai < activityCount; ++ai) {
						ResolveInfo launcherActivity = launcherActivities.get(ai);
						if (launcherActivity != null) {
							ActivityInfo activityInfo = launcherActivity.activityInfo;
							// Each launcher entry becomes a cache key from its activity class and
							// package name; null entries are skipped.
							String key = AppInfoCache.makeKey(activityInfo.name, activityInfo.packageName);
							allAppNames.add(key);
						}
					}

					AppInfoCache appInfoCache = fragmentActivity.getAppInfoCache();
					fragment.appSelectorView.appInfo = appInfoCache;
					StrAppSelectorView selectorView = fragment.appSelectorView;
					// A per-view fallback cache is created on first use and kept for later
					// openings.
					if (selectorView.fallbackAppInfo == null) {
						selectorView.fallbackAppInfo = new AppInfoCache(selectorView.getContext());
					}
					// The item list is cleared before refilling, so reopening the selector never
					// duplicates entries.
					selectorView.needsRefresh = false;
					selectorView.loaded = true;
					selectorView.adapter.items.clear();
					// Queue every key that neither cache holds yet
					for (String key : allAppNames) {
						// Keys starting with "#" are never queued, and a key is queued on the
						// fallback cache only when neither cache already holds its icon.
						if (key != null && !key.startsWith("#")) {
							AppInfoCache sharedCache = selectorView.appInfo;
							AppInfoCache localCache = selectorView.fallbackAppInfo;
							if (localCache == null) {
								if (sharedCache.iconCache.containsKey(key)) {
									continue;
								}
								synchronized (sharedCache.pendingNames) {
									sharedCache.pendingNames.add(key);
									continue;
								}
							}
							if (sharedCache.iconCache.containsKey(key) || localCache.iconCache.containsKey(key)) {
								continue;
							}
							synchronized (localCache.pendingNames) {
								localCache.pendingNames.add(key);
							}
						}
					}
					// Every non-null key is listed, including "#" keys and keys whose icons are
					// still queued.
					for (String key : allAppNames) {
						if (key != null) {
							selectorView.adapter.items.add(key);
						}
					}
					// The selector registers itself as a listener of the fallback cache.
					selectorView.fallbackAppInfo.listeners.add(selectorView);
					// needsRefresh was just set false, so the list is refreshed immediately on both
					// paths and never re-sorted by Collator here.
					if (!selectorView.fallbackAppInfo.startLoading()) {
						if (selectorView.needsRefresh) {
							selectorView.appInfo.sortByLabel(selectorView.adapter.items, selectorView.fallbackAppInfo, Collator.getInstance());
						}
						selectorView.adapter.notifyDataSetChanged();
					} else if (!selectorView.needsRefresh) {
						selectorView.adapter.notifyDataSetChanged();
					}
					// The progress bar is shown only when the list has items and hidden when it is
					// empty, while the text is set to the retrieving message either way.
					boolean emptyList = selectorView.adapter.getCount() <= 0;
					View retrieveProgress = (ProgressBar) selectorView.findViewById(R.id.pb_retrieve);
					TextView retrieveText = (TextView) selectorView.findViewById(R.id.tv_retrieve);
					if (retrieveProgress != null) {
						retrieveProgress.setVisibility(emptyList ? 8 : 0);
					}
					if (retrieveText != null) {
						retrieveText.setText(R.string.s_appselector_retrieving);
					}

					// This builder takes its context from getMainActivity() again rather than from
					// fragmentActivity.
					AlertDialog.Builder alertBuilder6 = new AlertDialog.Builder(fragment.getMainActivity(), R.style.Theme_FloatingAlertDialog);
					AlertController.AlertParams alertParams5 = alertBuilder6.P;
					alertParams5.mView = fragment.appSelectorView;
					alertParams5.mCancelable = true;
					alertParams5.mOnCancelListener = new SelectorCancelListener(fragment, fragment.appSelectorView);

					fragment.dialog = alertBuilder6.create();
					fragment.dialog.show();
					MainFragment.applyDialogInsets(fragment.dialog, fragment.appSelectorView);
				}
				return;
			}

			// For panel 3, menuState 0 only leaves edit mode, 1 copies, 2 pastes the copied
			// action, and any other value shows a copy/paste menu.
			if (menuState == 0) {
				// Leaves edit mode and redraws the panels without showing anything.
				fragment.editingPanel = 0;
				fragment.refreshPanels(fragment.getMainActivity());
			} else {
				if (menuState == 1) {
					// copyPanel and pastePanel receive openPanel and slot, the panel and slot
					// whose action is copied from or pasted into.
					fragment.copyPanel(openPanel, slot);
					return;
				}

				if (menuState == 2) {
					fragment.pastePanel(openPanel, slot);
				} else {
					collection = new ArrayList<>();
					collection.add(new MenuPopup.MenuItem(fragment.getString(R.string.s_menu_copyaction), 1, R.drawable.ic_menu_copypanel));
					collection.add(new MenuPopup.MenuItem(fragment.getString(R.string.s_menu_pasteaction), 2, R.drawable.ic_menu_pastepanel));
					ctx_ = fragment.getContext();
					view_ = fragment.mView;
					ActionResultCallback cb3 = new ActionResultCallback(fragment, openPanel, slot);
					// Choosing copy or paste from this menu goes to ActionResultCallback with the
					// same openPanel and slot.
					MenuPopup.showMenuAtOffset(ctx_, view, view_, collection, cb3, R.drawable.floating_list_background, anchorX / 10, anchorY / 10);
				}
			}

			return;
		} else {
			ArrayList<MenuPopup.MenuItem> menu;
			Context ctx;
			View root;
			int anchorOffX;
			int anchorOffY;

			// The panel message is hidden before the menu is built.
			fragment.mTaskHidePanelMessage.run();
			String clearLabel = fragment.getString(R.string.s_menu_clearaction);
			int clearIcon = R.drawable.ic_menu_delete;
			int clearColor = fragment.resolveColor(R.color.colorTextConfirm);
			// Clear is the first item with id 3, tinted with the confirm color; later items are
			// appended after it.
			menu = MenuPopup.singleItemList(clearLabel, clearIcon, clearColor);
			menu.get(0).menuId = 3;

			if (mapPanel == 2) {
				// Bits of menuState choose the extra items for panel 2: bit 1 adds copy (id 1)
				// and bit 2 adds paste (id 2). A value of 3 adds both.
				if ((menuState & 1) != 0) {
					menu.add(new MenuPopup.MenuItem(fragment.getString(R.string.s_menu_copyaction), 1, R.drawable.ic_menu_copypanel));
				}
				if ((menuState & 2) != 0) {
					menu.add(new MenuPopup.MenuItem(fragment.getString(R.string.s_menu_pasteaction), 2, R.drawable.ic_menu_pastepanel));
				}
			}

			// The rename item with id 4 is offered only for mapped panels 1 and 2, when panelType
			// is not extended and the slot holds an item whose type is not 0, 32 or 64; it is
			// inserted at index 0, ahead of clear.
			if (mapPanel != 0 && !NoiseHistogram.isExtended(panelType)) {
				boolean editableAction;
				MainActivity fragmentActivity = fragment.getMainActivity();
				ActionMessage slotItem;
				// getPageItem is skipped when there is no activity, and the assignment inside the
				// condition runs only after that null check.
				if (fragmentActivity == null || (slotItem = fragmentActivity.getPageItem(PanelViews.getSettingFlag(openPanel, slot))) == null || slotItem.type == 0 || slotItem.type == 32 || slotItem.type == 64) {
					editableAction = false;
				} else {
					editableAction = true;
				}

				if (editableAction) {
					menu.add(0, new MenuPopup.MenuItem(fragment.getString(R.string.s_menu_editactionname), 4, R.drawable.ic_menu_edittext));
				}
			}

			ctx = fragment.getContext();
			root = fragment.mView;
			// ActionMenuListener receives the chosen item id: 1 copy, 2 paste, 3 clear or 4
			// rename.
			ActionMenuListener cb4 = new ActionMenuListener(fragment, panelType, slot, openPanel);
			anchorOffX = anchorX / 10;
			anchorOffY = anchorY / 10;
			MenuPopup.showMenuAtOffset(ctx, view, root, menu, cb4, R.drawable.floating_list_background, anchorOffX, anchorOffY);
		}
	}
}

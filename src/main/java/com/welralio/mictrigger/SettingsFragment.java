/*
 * Builds a two-level settings screen out of child fragments: a head preference list and four
 * detail screens (a page manager and three preference screens). When the layout has
 * container_main, the two levels sit side by side; otherwise the detail screen replaces the head
 * in container and goes on the back stack. Preference clicks all come back to onPreferenceClick.
 * It either swaps the detail screen through findOrCreateScreen or runs an action: copying support
 * info, purchase, consent, or a label-editing dialog. The preferences file "smvact" is shared by
 * this fragment's change listener and every BasePrefFragment, and each change refreshes summaries
 * and syncDependents. currentScreen remembers the shown detail screen so restoreScreens can
 * rebuild it after resume or a configuration change.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener that HeadFragment and attachClickListeners put on preferences, and
 * as the shared-preference listener, which is registered only between onResume and onPause.
 */
public class SettingsFragment extends BaseFragment
										implements
										Preference.OnPreferenceClickListener,
										SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Wrapper returned by onCreateView, so onConfigurationChanged can swap the inflated layout
	 * inside it without a new fragment view.
	 */
	public FrameLayout rootContainer;

	/** The activity that hosts the settings: the main activity. */
	public final MainActivity getHostActivity() {
		return getMainActivity();
	}

	/**
	 * Each key here is wired to this fragment by HeadFragment, and findOrCreateScreen accepts each
	 * one, so a click opens that detail screen tagged with the same key.
	 */
	public static final String[] screenKeys = {
			"open_managepage",
			"screen_appearance",
			"screen_class",
			"screen_params",
	};
	
	/**
	 * Static, so one label dialog is tracked across instances; onPreferenceClick builds no second
	 * dialog while this one is showing.
	 */
	public static Dialog labelDialog  = null;
	
	/**
	 * Cancels only if showing, then drops the reference so the next label click builds a fresh
	 * dialog; onPause and onConfigurationChanged call it.
	 */
	public static void dismissLabelDialog(){
		if (labelDialog!=null){
			if (labelDialog.isShowing()) labelDialog.cancel();
			labelDialog=null;
		}
	}
	
	/**
	 * Replaced by a new instance on every restoreScreens; onSharedPreferenceChanged reads whatever
	 * instance is current.
	 */
	public HeadFragment headFragment=null;
	/**
	 * Key and fragment tag of the shown detail screen, or "head" when only the head list is shown;
	 * onPreferenceClick, onPause and isDualPane update it.
	 */
	public String currentScreen="head";
	public SharedPreferences prefs;
	
	//pages
	
	public boolean pendingPagesFlag=false;
	/**
	 * Cached page manager; findOrCreateScreen copies pendingPagesFlag into a new instance and then
	 * resets it, so the flag reaches one instance only.
	 */
	public PagesFragment pagesFragment = null;
	/**
	 * Page manager: a row per command in AppSettings.CommandRegistry, then an add button and two
	 * toggle rows, rebuilt on every resume.
	 */
	public static class PagesFragment extends androidx.fragment.app.Fragment {
				
		public static final int DEFAULT_INDEX = 0;
		
		public SharedPreferences prefs;
		/**
		 * When true, rebuildPageList puts a LayoutChangeListener on the add button.
		 */
		public boolean pendingFlag;
		public LinearLayout pageList;
		public androidx.appcompat.app.AlertDialog dialog=null;
				
		/**
		 * Reaches the activity through the parent SettingsFragment, not the fragment's own host;
		 * returns null when not nested in one.
		 */
		public MainActivity getMainActivity(){
			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment)
				return ((SettingsFragment)parent).getHostActivity();
			else
				return null;
		}
			
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.fragment_settings_pages, null);

			TextView categoryTextView = (TextView) root.findViewById(R.id.category_pagemanager);
			categoryTextView.setText(R.string.pref_screen_pagemanager);
			View ivhelp = root.findViewById(R.id.iv_info);
			ivhelp.setOnClickListener(new StepBillingHelpClickListener(2, this));
			pageList=(LinearLayout)root.findViewById(R.id.ll_list);

			return root;
        }
        
        @Override
		public void onResume() {
			super.onResume();
			// Besides its result, isDualPane copies the parent's shown screen tag into its
			// currentScreen.
			boolean isDualPane = isDualPane(mParentFragment);
			Fragment parent=mParentFragment;
			if ((parent!=null)&&(parent instanceof SettingsFragment)){
				View root=mView;
				LinearLayout llBack=null;
				if (root!=null) llBack=(LinearLayout)root.findViewById(R.id.ll_back);
				if (llBack!=null){
					// In dual pane the head list is already beside this screen, so the back row is
					// hidden; in single pane it is the way back to the head.
					llBack.setVisibility(isDualPane ? View.GONE:View.VISIBLE);
					llBack.setOnClickListener(new ViewClickHandler(3, this));
				}
			}
			// pageList is null until onCreateView has run; rebuilding on every resume picks up the
			// registry's current contents.
			if (pageList!=null) rebuildPageList();
		}

		@Override
		public void onPause() {
			// Clears the reference as well, so a later resume starts with no dialog.
			dismissDialog();
			super.onPause();
		}
		
        // rebuilds the page list
		public synchronized void rebuildPageList() {
			// Everything is removed first, so repeated calls never duplicate rows.
			pageList.removeAllViews();
			BaseActivity activity=getMainActivity();
			// Fallback used only without display metrics; rows are 64 dp high, e.g. density 3.0
			// gives 192 px.
			float density=2.0f;
			if (getResources().getDisplayMetrics() != null)
				density = getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int)(64.0 * density)
			);
			View v;
			// Read once; isLast compares each index with this count.
			final int NPAGES=AppSettings.CommandRegistry.count();
			for(int i=0;i<NPAGES;++i) {
				PageItem page = AppSettings.CommandRegistry.getCommand(i);
				// Null commands get no row, but i is still passed to bindItem, and isFirst and
				// isLast follow registry indices rather than shown rows.
				if (page != null){
					v = LayoutInflater.from(getContext()).
							inflate(R.layout.item_editpage, null);
					boolean isLastItem = ((i+1)>=NPAGES);
					ItemEditPageView iv = (ItemEditPageView) v;
					iv.isFirst = (i==0);
					iv.isLast = isLastItem;
					iv.page = page;
					iv.purchased = (activity!=null && activity.isPurchased());
					CompoundButton sw = (SwitchCompat) iv.findViewById(R.id.sw);
					// Cleared before binding so that, if binding sets the switch, no listener left
					// on it reacts.
					if (sw!=null) sw.setOnCheckedChangeListener(null);
					iv.listener = pageActionListener;
					int type = PageItem.iconResource(page);
					String label = page.title;
					// A null title is shown as an empty label.
					if (label==null) label = "";
					iv.bindItem(label, type, i);
					pageList.addView(iv, new LinearLayout.LayoutParams(params));
				}
			}
			
			// page display options
			if (prefs!=null){
				// Stored "showadd" and "showcalib" values overwrite the registry flags, with the
				// current flags as defaults when a key is absent; this runs before the two toggle
				// rows below read them.
				AppSettings.CommandRegistry.extendedLimit = prefs.getBoolean("showadd",
						AppSettings.CommandRegistry.extendedLimit);
				AppSettings.CommandRegistry.enabledFlag = prefs.getBoolean("showcalib",
						AppSettings.CommandRegistry.enabledFlag);

			}
			
			// "+" add page button
			ImageView addView = (ImageView) LayoutInflater.from(getContext()).
					inflate(R.layout.item_editpageadd, null);
			if (pendingFlag){
				addView.addOnLayoutChangeListener(new LayoutChangeListener(this));
			}
			addView.setOnClickListener(addPageClickListener);
			final LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(56.0 * density)
			);
			// The add button is 56 dp high and indented 56 dp; at density 2.0 both come to 112 px.
			addParams.leftMargin=(int)(56.0f*density);
			pageList.addView(addView, addParams);

			final ItemEditPageView itemShowAddPage = (ItemEditPageView) LayoutInflater.from(getContext()).
					inflate(R.layout.item_editpage, null);
			// Toggle row showing extendedLimit; page rows pass their index to bindItem, while the
			// two toggle rows pass -1 and -2 to setIconLabel.
			itemShowAddPage.show(getString(R.string.pref_page_showaddpage),
					AppSettings.CommandRegistry.extendedLimit,
					pageActionListener);
			itemShowAddPage.setIconLabel(R.drawable.ic_addpage, R.string.page_addpage, -1);
			LinearLayout.LayoutParams addPageParams = new LinearLayout.LayoutParams(params);
			// An 8 dp top margin separates the toggle rows from the add button.
			addPageParams.topMargin=(int)(8.0f*density);
			pageList.addView(itemShowAddPage, addPageParams);

			final ItemEditPageView itemShowCalibration = (ItemEditPageView) LayoutInflater.from(getContext()).
					inflate(R.layout.item_editpage, null);
			itemShowCalibration.show(getString(R.string.pref_page_showcalibration),
					AppSettings.CommandRegistry.enabledFlag,
					pageActionListener);
			itemShowCalibration.setIconLabel(R.drawable.ic_calibrate, 
					R.string.page_calibrate, -2);
			pageList.addView(itemShowCalibration, new LinearLayout.LayoutParams(params));

		}
        
        // commits labels that are still being edited
		public void saveEditedLabels() {
			for(int i=0;i<pageList.getChildCount();++i){
				View v=pageList.getChildAt(i);
				if (v!=null && v instanceof ItemEditPageView){
					boolean isPageItem=((ItemEditPageView)v).page !=null;
					if (isPageItem){
						EditText etlabel=(EditText)v.findViewById(R.id.et_label);
						if (etlabel!=null && etlabel.isEnabled()){
							((ItemEditPageView)v).commitText(etlabel);
						}
					}
				}
			}
		}

		/**
		 * One listener instance is shared by every page row and both toggle rows.
		 */
		public final PageListener pageActionListener=new PageListener();

		/** The rows' listener: it leads back to this page manager. */
		public final class PageListener implements ItemEditPageView.PageActionListener {
			public final PagesFragment fragment = PagesFragment.this;
		}
		
		public final StepHelpAddPageClickListener addPageClickListener=new StepHelpAddPageClickListener(2,this);

		public final PageClickListener pagesActionHandler=new PageClickListener(0, this);
		
		/**
		 * Can be called repeatedly: it dismisses only a showing dialog, then clears the reference.
		 */
		public void dismissDialog(){
			if ((dialog!=null)&&(dialog.isShowing()))
				dialog.dismiss();
			if (dialog!=null) dialog=null;
		}
	}
	/**
	 * True only for a SettingsFragment whose view contains container_main. As a side effect it
	 * stores the shown screen tag in currentScreen, which is why HeadFragment.onResume calls it
	 * and ignores the result.
	 */
	public static boolean isDualPane(Fragment f){
		if (f!=null && f instanceof SettingsFragment){
			String screenKey=((SettingsFragment)f).currentScreenKey();
			if (screenKey!=null) ((SettingsFragment)f).currentScreen = screenKey;
			return ((SettingsFragment)f).mView!=null && ((SettingsFragment)f).mView.findViewById(R.id.container_main)!=null;
		}else
			return false;
	}
	
	/**
	 * Changes visibility, not enabled state, and only for StrPreferenceXLabel items.
	 */
	public static void setLabelEnabled(PreferenceFragmentCompat pf, String key, boolean enabled){
		Preference p=pf.findPreference(key);
		if (p!=null && p instanceof StrPreferenceXLabel) p.setVisible(enabled);	
	}
	/**
	 * With increaseVal, a value above step raises min to step, capped at max; otherwise, a value
	 * below step lowers max to step, floored at min. Example: value 500, step 300, min 0 gives min
	 * 300. Value 200, step 400, max 1000 gives max 400. notifyChanged runs only when a bound
	 * actually changes.
	 */
	public static void clampSeekBar(Preference preference, int step, boolean increaseVal){
		if (preference!=null && preference instanceof StrPreferenceXSeekBar){
			StrPreferenceXSeekBar seekBar=(StrPreferenceXSeekBar)preference;
			if (increaseVal && seekBar.value> step){
				int newMin = (step > seekBar.max) ? seekBar.max :step;
				if (newMin!=seekBar.min){
					seekBar.min = newMin;
					seekBar.notifyChanged();
				}
			}else if (!increaseVal && seekBar.value< step){
				int newMax = (step< seekBar.min) ? seekBar.min :step;
				if (newMax!=seekBar.max){
					seekBar.max = newMax;
					seekBar.notifyChanged();
				}
			}
		}
	}
	/**
	 * A null key runs every section, as refreshGroupSummaries does; a specific key runs only its
	 * own section.
	 */
	public static void syncDependents(PreferenceFragmentCompat pf, String key){
		if (pf==null) return;
		if (key==null || key.equals("appear_panellabel")){
			Preference labelModePref=pf.findPreference("appear_panellabel");
			if (labelModePref!=null && labelModePref instanceof ListPreference){
				String value=((ListPreference)labelModePref).mValue;
				int currentmode=0;
				if (value!=null){
					try{
						// A null or unparseable value counts as mode 0, so the six label rows show
						// only for exactly 256.
						currentmode=Integer.parseInt(value);
					}catch(NumberFormatException e){
						currentmode=0;
					}
				}
				boolean enabled=(currentmode==256);
				setLabelEnabled(pf, "appear_loudshort", enabled);
				setLabelEnabled(pf, "appear_loudgap", enabled);
				setLabelEnabled(pf, "appear_loudlong", enabled);

				setLabelEnabled(pf, "appear_voiceshort", enabled);
				setLabelEnabled(pf, "appear_voicegap", enabled);
				setLabelEnabled(pf, "appear_voicelong", enabled);
			}
		}
			// Raises param_loudh's min to the voice value when it is at least 100. Example: voice
			// 1200, loud 3000, loud min 0 gives loud min 1200; nothing changes if loud is at or
			// below 1200.
			if (key==null || key.equals("param_voiceh")){
				int valVoice=0;
				Preference phv = pf.findPreference("param_voiceh");
				if (phv!=null && phv instanceof StrPreferenceXSeekBar)
					valVoice = ((StrPreferenceXSeekBar)phv).value;
				if (valVoice>=100){
					clampSeekBar(pf.findPreference("param_loudh"), valVoice, true);
				}
			}
			// Lowers param_voiceh's max to a loud value in 1..8000. Example: loud 2000, voice
			// 1500, voice max 8000 gives voice max 2000.
			if (key==null || key.equals("param_loudh")){
				int valLoud=0;
				Preference plh = pf.findPreference("param_loudh");
				if (plh!=null && plh instanceof StrPreferenceXSeekBar)
					valLoud = ((StrPreferenceXSeekBar)plh).value;
				if (valLoud>0 && valLoud <=8000){
					clampSeekBar(pf.findPreference("param_voiceh"), valLoud, false);
				}
			}
		}
	
	/**
	 * Loads pref_appearancex and sends its clicks to the parent; the two extra entries show only
	 * when the activity reports a purchase.
	 */
	public static class AppearanceFragment extends BasePrefFragment {
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			super.onCreatePreferences(savedInstanceState, rootKey);
			setPreferencesFromResource(R.xml.pref_appearancex, rootKey);

			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment)
				((SettingsFragment)parent).attachClickListeners(mPreferenceManager);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			boolean isDualPane=isDualPane(mParentFragment);
			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment){
				RecyclerView rv=mList;
				// Without an item animator, the visibility changes made right after resume show
				// without animation.
				if (rv!=null) rv.setItemAnimator(null);
				Preference backPref=mPreferenceManager.findPreference("back");
				if (backPref!=null) backPref.setVisible(!isDualPane);
			}
			updateExtraItems();
			// Runs after updateExtraItems, so the summaries are refreshed last.
			refreshGroupSummaries(this);
		}
		public void updateExtraItems(){
			BaseActivity activity=null;
			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment)
				activity=((SettingsFragment)parent).getHostActivity();
			boolean isExtended= (activity!=null && activity.isPurchased());
			Preference extra1t=findPreference("appear_extra1");
			if (extra1t!=null) extra1t.setVisible(isExtended);
			Preference extra2t=findPreference("appear_extra2");
			if (extra2t!=null) extra2t.setVisible(isExtended);
		}

		@Override
		public void refresh() {
			// Does nothing until the fragment is added.
			if (!isAdded()) return;
			updateExtraItems();
		}
		
	}
	
	public static class ClassFragment extends BasePrefFragment{
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			super.onCreatePreferences(savedInstanceState, rootKey);
			setPreferencesFromResource(R.xml.pref_classx, rootKey);

			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment)
				((SettingsFragment)parent).attachClickListeners(mPreferenceManager);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			boolean isDualPane=isDualPane(mParentFragment);
			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment){
				RecyclerView rv=mList;
				if (rv!=null) rv.setItemAnimator(null);
				Preference backPref=mPreferenceManager.findPreference("back");
				if (backPref!=null) backPref.setVisible(!isDualPane);
			}
			refreshGroupSummaries(this);
		}
		
		/**
		 * Nothing to refresh here; refreshContent still calls it for this screen.
		 */
		@Override
		public void refresh() {
		}
		
	}
	
	public static class ParamsFragment extends BasePrefFragment {
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			super.onCreatePreferences(savedInstanceState, rootKey);
			setPreferencesFromResource(R.xml.pref_paramsx, rootKey);

			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment)
				((SettingsFragment)parent).attachClickListeners(mPreferenceManager);
		}

		@Override
		public void onResume() {
			super.onResume();
			boolean isDualPane=isDualPane(mParentFragment);
			Fragment parent=mParentFragment;
			if (parent!=null && parent instanceof SettingsFragment){
				RecyclerView rv=mList;
				if (rv!=null) rv.setItemAnimator(null);
				Preference backPref=mPreferenceManager.findPreference("back");
				if (backPref!=null) backPref.setVisible(!isDualPane);
			}
			refreshGroupSummaries(this);
		}
		
		@Override
		public void refresh() {
		}
		
	}

	/**
	 * Pops the whole child back stack, puts a new head tagged "head" in container, and recreates
	 * the detail screen with recreate=true. In dual pane with nothing selected, it defaults to the
	 * page manager. In single pane the detail screen goes on the back stack so Back returns to the
	 * head.
	 */
	public void restoreScreens(){
		headFragment=new HeadFragment();
		// rebuilds backstack
		getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		BackStackRecord headTransaction=new BackStackRecord(getChildFragmentManager());
		headTransaction.replace(R.id.container,
				headFragment
				,"head");
		headTransaction.commit();
		if (mView.findViewById(R.id.container_main)!=null){
			if (currentScreen==null || currentScreen.equals("head"))
				currentScreen="open_managepage";
		}
		if (currentScreen!=null && !currentScreen.equals("head")){
			Fragment f=findOrCreateScreen(currentScreen,true);
			if (f!=null){
				if (mView.findViewById(R.id.container_main)!=null){
					BackStackRecord fragmentTransaction=new BackStackRecord(getChildFragmentManager());
					fragmentTransaction.replace(R.id.container_main,
							f
							,currentScreen);
					fragmentTransaction.commit();
				}else{
					BackStackRecord fragmentTransaction=new BackStackRecord(getChildFragmentManager());
					fragmentTransaction.replace(R.id.container,
							f
							,currentScreen);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Same file the BasePrefFragment managers use, so this listener hears changes made on
		// those screens.
		prefs = getContext().getSharedPreferences(
				"smvact",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Wrapped in rootContainer instead of returned directly, so a configuration change can
		// replace it in place.
		View root = inflater.inflate(R.layout.fragment_settings, container, false);
		updateNavSpacer(root);
		rootContainer=new FrameLayout(getHostActivity());
		rootContainer.addView(root);
		return rootContainer;
	}

	@Override
	public void onDestroyView() {
		mCalled=true;
	}
	
	@Override
	public void onPause() {
		dismissLabelDialog();
		// Captured before pausing, so restoreScreens on resume reopens the same screen.
		String screenKey=currentScreenKey();
		if (screenKey!=null) currentScreen = screenKey;
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Child fragments are rebuilt on every resume, not only on first creation.
		restoreScreens();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Preferences without a key are not handled.
		if (preference==null || TextUtils.isEmpty(preference.mKey)) {
			return false;
		}
		String key = preference.mKey;
		// Screen keys are tried first with recreate=false, so a cached screen is reused; a null
		// result means an action key.
		Fragment screen=findOrCreateScreen(key,false);
		if (screen!=null){
			// No transaction is made when currentScreen is null or already equals the key.
			if (currentScreen==null || currentScreen.equals(key))
				return true;
			currentScreen=key;
			if (mView.findViewById(R.id.container_main)!=null){
				BackStackRecord fragmentTransaction = new BackStackRecord(getChildFragmentManager());
				fragmentTransaction.replace(R.id.container_main,
						screen,
						currentScreen);
				fragmentTransaction.commit();
			}else{
				BackStackRecord fragmentTransaction = new BackStackRecord(getChildFragmentManager());
				fragmentTransaction.replace(R.id.container,
						screen,
						currentScreen);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			return true;
		}else if ("close".equals(key) || "back".equals(key)){
			// Delegates to the activity's back handling, then falls through to return false.
			getHostActivity().onBackPressed();
		}else if ("start_calib".equals(key)){
			getHostActivity().openFragment(2, 0);
			return true;
		}else if ("copy_info".equals(key)){
			MainActivity activity=getHostActivity();
			int msg=0;
			ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		    if (clipboard != null){
		    	// Format is "package(versionName,versionCode) yyyy-MM-dd HH:mm:ss.SSS" plus a
		    	// newline. A "LAST ERROR" line with its time and the stored trace follows when one
		    	// is kept.
		    	String supportInfo="";
		    	SharedPreferences prefs=activity.getSharedPreferences("exception", 0);
		    	if (prefs!=null){
		    		long exdate=prefs.getLong("exdate", 0);
		    		String extrace=prefs.getString("extrace", "no trace");
		    		// errors older than 30 days are not reported
		    		if (exdate + 86400000L * 30 < System.currentTimeMillis())
		    			exdate=0;
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					StringBuilder sb=new StringBuilder();
					sb.append(activity.getPackageName());
					sb.append('(');
					PackageManager pm = activity.getPackageManager();
					// "err" and the versionCode fallback of -1 stay in the text when the package
					// lookup fails.
					String versionName="err";
					try{
						versionName = pm.getPackageInfo(
								activity.getPackageName(),0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
					}
					sb.append(versionName);
					sb.append(',');
					pm = activity.getPackageManager();
					int versionCode=-1;
					try{
						versionCode = pm.getPackageInfo(
								activity.getPackageName(),0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}

					sb.append(versionCode);
					sb.append(')');
					sb.append(' ');
					sb.append(dateFormat.format(new Date(
							System.currentTimeMillis())));
					sb.append('\n');
					
					if(exdate>0){
						sb.append("LAST ERROR ");
						sb.append(dateFormat.format(new Date(exdate)));
						sb.append('\n');
						sb.append(extrace);
						sb.append('\n');
					}
					supportInfo=sb.toString();
		    	}
		    	clipboard.setPrimaryClip(ClipData.newPlainText(
		    			"", 
		    			(supportInfo!=null ? "" + supportInfo : "")));
		    	// Snackbar reports success only when a clipboard service exists.
		    	msg=R.string.snackbar_copiedsupportinfo;
		    }else{
		    	msg=R.string.snackbar_failedtocopysupportinfo;
		    }
		    activity.showSnackbar(msg, 0);
		    return true;
		}else if ("open_purchase".equals(key)){
			getHostActivity().showBillingDialog();
			return true;
		}else if ("open_eea".equals(key)){
			// Fetches ConsentInformation lazily and caches it on the helper, then requests an
			// update with load and retry callbacks; without a helper, the privacy policy opens
			// instead.
			MainActivity activity=getHostActivity();
			ConsentHelper consent=activity.consentHelper;
			if (consent != null){
				DeferredCleanupRunnable onDone=new DeferredCleanupRunnable(1, activity);
				if (consent.consentInformation==null)
					consent.consentInformation=UserMessagingPlatform.getConsentInformation(activity);
				ConsentInformation info=consent.consentInformation;
				ConsentRequestParameters.Builder builder=new ConsentRequestParameters.Builder();
				// Tells the User Messaging Platform that the user is not marked as under the age
				// of consent.
				builder.setTagForUnderAgeOfConsent(false);
				info.requestConsentInfoUpdate(activity, builder.build(),
						new ConsentLoadListener(consent, activity, onDone),
						new ConsentRetryCallback(consent));
			}else
				activity.openPrivacyPolicy();
			return true;
		}else if (key!=null &&
				(preference instanceof StrPreferenceXLabel)){
			final StrPreferenceXLabel item=(StrPreferenceXLabel)preference;
			final ConstraintLayout layout = (ConstraintLayout)
					LayoutInflater.from(getContext()).
						inflate(R.layout.dialog_inputlabel, null);
			
			ImageView ivIcon=(ImageView)layout.findViewById(R.id.iv_icon);
			if (ivIcon!=null){
				// The icon drawable is resolved from its resource id once and stored back on the
				// preference.
				if (item.mIcon==null && item.mIconResId !=0)
					item.mIcon= androidx.appcompat.content.res.AppCompatResources.getDrawable(item.mContext, item.mIconResId);
				if (item.mIcon!=null) ivIcon.setImageDrawable(item.mIcon);
			}
			
			EditText etLabel=(EditText)layout.findViewById(R.id.et_label);
			if (etLabel!=null){
				etLabel.setText(item.text);
				etLabel.setOnEditorActionListener(
						new PrefEditorActionListener(this, key, etLabel));
			}
			layout.findViewById(R.id.tv_cancel).setOnClickListener(new PopupClickDispatcher(4, this));
			
			layout.findViewById(R.id.tv_clear).setOnClickListener(new ClickListener(3, layout));
			layout.findViewById(R.id.tv_apply).setOnClickListener(new PreferenceLabelClickListener(this, key, etLabel));
			// While a label dialog is showing, the new layout and its listeners are simply
			// discarded.
			if (labelDialog!=null && labelDialog.isShowing()){}
			else{
				layout.setBackgroundResource(R.drawable.floating_list_background);
				labelDialog=new Dialog(getContext());
				WindowManager.LayoutParams wmlp = labelDialog.getWindow().getAttributes();
		        wmlp.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
		        wmlp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
		        wmlp.gravity=	Gravity.CENTER;
		        labelDialog.getWindow().setAttributes(wmlp);
		        labelDialog.getWindow().setBackgroundDrawableResource(
		        		android.R.color.transparent);
		        labelDialog.setContentView(layout);
		        // Back and outside touches don't close it; cancel() from dismissLabelDialog does
		        // and triggers SettingsCancelListener.
		        labelDialog.setCancelable(false);
		        labelDialog.setCanceledOnTouchOutside(false);
		        labelDialog.setOnCancelListener(new SettingsCancelListener());
		        labelDialog.show();
			}
		}
		// Unknown keys, close/back and the label dialog all end here and report the click as not
		// consumed.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The dialog is dismissed, then the layout is reinflated for the new configuration, which
		// may change between one and two panes, and the screens are rebuilt.
		dismissLabelDialog();
		
		rootContainer.removeAllViews();
		final LayoutInflater li = LayoutInflater.from(getContext());

		View v = li.inflate(R.layout.fragment_settings, null, false);
		updateNavSpacer(v);
		rootContainer.addView(v);
		restoreScreens();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// A null key, such as when the preferences are cleared, is ignored.
		if (key==null) return;
		// updates values on sharedpreference change
		if (key.length()>0){
			// Fragments not yet created are null, and refreshPreference skips them.
			for(BasePrefFragment p:new BasePrefFragment[]{headFragment,
					appearanceFragment,
					classFragment,
					paramsFragment})
				refreshPreference(
						p, key);
		}
		//summary updating
		if (headFragment!=null)
			updatePreferenceSummary(headFragment.findPreference(key));
	}
	
	
	//appearance
	
	public AppearanceFragment appearanceFragment=null;
	//classification
	
	public ClassFragment classFragment=null;
	//params
	
	public ParamsFragment paramsFragment = null;

	@Override
	public void refreshContent() {
		if (!isAdded()) return;
		// Walks the current child fragments: preference screens refresh themselves, and a page
		// manager rebuilds only once added and after its list exists.
		List<Fragment> roots=getChildFragmentManager().getFragments();
		Iterator<Fragment> iter=roots.iterator();
		while(iter.hasNext()){
			Fragment p=iter.next();
			if (p==null) continue;
			if (p instanceof BasePrefFragment){
				((BasePrefFragment)p).refresh();
			}else if (p instanceof PagesFragment){
				PagesFragment pf=(PagesFragment)p;
				if (!pf.isAdded()) continue;
				if (pf.pageList !=null){
					pf.rebuildPageList();
				}
			}
		}
	}
    
	/**
	 * Top-level list; it wires the screen keys and action preferences to the parent fragment.
	 */
	public static class HeadFragment extends BasePrefFragment{
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			super.onCreatePreferences(savedInstanceState, rootKey);
			setPreferencesFromResource(R.xml.pref_firstx, rootKey);

			{
				Fragment parent=mParentFragment;
				if (parent!=null && parent instanceof SettingsFragment && mPreferenceManager!=null){
					for(int i=0;i<screenKeys.length;++i){
						Preference p=mPreferenceManager.findPreference(
								screenKeys[i]);
						if (p!=null) p.mOnClickListener=(SettingsFragment)parent;
					}
					Preference copyInfoPref=mPreferenceManager.findPreference(
							"copy_info");
					if (copyInfoPref!=null) copyInfoPref.mOnClickListener=(SettingsFragment)parent;
					Preference closePref=mPreferenceManager.findPreference("close");
					if (closePref!=null) closePref.mOnClickListener=(SettingsFragment)parent;
					Preference startCalibPref=mPreferenceManager.findPreference("start_calib");
					if (startCalibPref!=null) startCalibPref.mOnClickListener=(SettingsFragment)parent;
					BaseActivity activity=((SettingsFragment)parent).getHostActivity();
					Preference privacyPref=mPreferenceManager.findPreference("open_eea");
					if (privacyPref!=null){
						privacyPref.mOnClickListener=(SettingsFragment)parent;
						// Without a consent helper, the entry is restyled as a privacy-policy
						// link, and a click then runs openPrivacyPolicy.
						if (activity==null || activity.consentHelper ==null){
							privacyPref.setIcon(R.drawable.ic_menu_web);
							privacyPref.setSummary(privacyPref.mContext.getString(R.string.pref_open_privacypolicy_summary));
						}
					}
					Preference pp=mPreferenceManager.findPreference("open_purchase");
					if (pp!=null) pp.mOnClickListener=(SettingsFragment)parent;
				}
			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater,
									ViewGroup container, Bundle savedInstanceState){
			View root=super.onCreateView(inflater, container, savedInstanceState);
			RecyclerView rv=mList;
			// Hides the vertical scroll bar on the head list.
			if (rv!=null) rv.setVerticalScrollBarEnabled(false);
			return root;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			Preference pp=findPreference("open_purchase");
			Fragment parent=mParentFragment;
			BaseActivity activity=(parent!=null && parent instanceof SettingsFragment) ?
					((SettingsFragment)parent).getHostActivity():null;
			if (pp!=null && activity!=null)
				pp.setVisible(! activity.isPurchased());
			refreshGroupSummaries(this);

			// records the currently shown screen key
			isDualPane(mParentFragment);
		}
		
		@Override
		public void refresh() {
			if (!isAdded()) return;
			Preference pp=findPreference("open_purchase");
			Fragment parent=mParentFragment;
			BaseActivity activity=(parent!=null && parent instanceof SettingsFragment) ?
					((SettingsFragment)parent).getHostActivity():null;
			if (pp!=null && activity!=null)
				pp.setVisible(!activity.isPurchased());
		}
	}
	
	/**
	 * Points the manager at the "smvact" file in mode 0 (Context.MODE_PRIVATE) and clears its
	 * cached SharedPreferences so the next access opens that file; subclasses call this before
	 * setPreferencesFromResource so values load from it.
	 */
	public static abstract class BasePrefFragment extends PreferenceFragmentCompat{

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			PreferenceManager manager=mPreferenceManager;
			manager.mSharedPreferencesMode = 0;
			manager.mSharedPreferencesName = "smvact";
			manager.mSharedPreferences = null;
		}
		
		public abstract void refresh();
		
	}
	
	public void updateNavSpacer(View root){
		if (root==null) return;
		View v=root.findViewById(R.id.v_navspacer);
		if (v==null) return;
		BaseActivity activity=getHostActivity();
		// The spacer is visible only when the activity reports a landscape tablet.
		v.setVisibility(( activity!=null && activity.isLandscapeTablet()) ?
				View.VISIBLE:View.GONE);
	}

	/**
	 * Lists show their selected entry (null with no selection) and edit texts their text. Switches
	 * get no summary; only param_preferlong swaps its icon. Categories recurse into their
	 * children, and other types are left untouched.
	 */
	public static void updatePreferenceSummary(Preference p) {
		if (p==null) return;
		String s=null;
		if (p instanceof ListPreference){
			s = (String) ((ListPreference) p).getEntry();
		}else if (p instanceof EditTextPreference){
			s = ((EditTextPreference) p).mText;
		}else if (p instanceof SwitchPreference){
			if ("param_preferlong".equals(p.mKey)){
				p.setIcon(((SwitchPreference)p).mChecked ?
						R.drawable.ic_shortlonggap_long:R.drawable.ic_shortlonggap_gap);
			}
			return;
		}else if (p instanceof PreferenceCategory){
			PreferenceCategory pc=(PreferenceCategory) p;
			{
				for(int i=0;i< pc.getPreferenceCount();i++){
					updatePreferenceSummary(pc.getPreference(i));
				}
			}
			return;
		}else{
			return;
		}
		p.setSummary(s);
	}
	
    public static void refreshPreference(BasePrefFragment pref, String key) {
    	// Needs a non-empty key; it updates that one summary, then syncs the dependents for that
    	// key.
    	if (pref!=null && key!=null && key.length()>0){
    		Preference p=pref.findPreference(key);
    		if (p!=null) updatePreferenceSummary(p);
    		syncDependents(pref, key);
    	}
	}

    public static void refreshGroupSummaries(PreferenceFragmentCompat pref){
		// Updates every top-level item, recursing through categories, then runs syncDependents
		// with a null key so all rules apply.
		PreferenceScreen pc=pref.mPreferenceManager.mPreferenceScreen;
		{
			for(int i=0;i< pc.getPreferenceCount();i++){
				updatePreferenceSummary(pc.getPreference(i));
			}
		}
		syncDependents(pref, null);
	}

	// routes clicks of the detail screens' preferences to this fragment
	public void attachClickListeners(PreferenceManager manager){
		Preference backPref=manager.findPreference("back");
		if (backPref!=null) backPref.mOnClickListener=this;
		Preference coughPref=manager.findPreference("appear_cough");
		if (coughPref!=null) coughPref.mOnClickListener=this;
		Preference extra1Pref=manager.findPreference("appear_extra1");
		if (extra1Pref!=null) extra1Pref.mOnClickListener=this;
		Preference extra2Pref=manager.findPreference("appear_extra2");
		if (extra2Pref!=null) extra2Pref.mOnClickListener=this;
		Preference loudShortPref=manager.findPreference("appear_loudshort");
		if (loudShortPref!=null) loudShortPref.mOnClickListener=this;
		Preference loudGapPref=manager.findPreference("appear_loudgap");
		if (loudGapPref!=null) loudGapPref.mOnClickListener=this;
		Preference loudLongPref=manager.findPreference("appear_loudlong");
		if (loudLongPref!=null) loudLongPref.mOnClickListener=this;
		Preference voiceShortPref=manager.findPreference("appear_voiceshort");
		if (voiceShortPref!=null) voiceShortPref.mOnClickListener=this;
		Preference voiceGapPref=manager.findPreference("appear_voicegap");
		if (voiceGapPref!=null) voiceGapPref.mOnClickListener=this;
		Preference voiceLongPref=manager.findPreference("appear_voicelong");
		if (voiceLongPref!=null) voiceLongPref.mOnClickListener=this;
	}

	// tag of the fragment currently shown in the detail or single pane
	public String currentScreenKey(){
		View view=mView;
		if (view==null) return null;
		if (view.findViewById(R.id.container_main)!=null){
			Fragment f=getChildFragmentManager().findFragmentById(R.id.container_main);
			if (f!=null) return f.mTag;
		}else{
			Fragment f=getChildFragmentManager().findFragmentById(R.id.container);
			if (f!=null) return f.mTag;
		}
		return null;
	}

	/**
	 * Returns the cached screen or a new one when recreate is set or none exists; unknown or null
	 * keys give null, which marks them as action keys in onPreferenceClick.
	 */
	public Fragment findOrCreateScreen(String key, boolean recreate){
		if (key==null) return null;
		if (key.equals("open_managepage")){
			if (recreate || pagesFragment==null){
				PagesFragment pages=new PagesFragment();
				pagesFragment=pages;
				pages.pendingFlag=pendingPagesFlag;
				pages.prefs=prefs;
				pendingPagesFlag=false;
			}
			return pagesFragment;
		}
		if (key.equals("screen_appearance")){
			if (recreate || appearanceFragment==null)
				appearanceFragment=new AppearanceFragment();
			return appearanceFragment;
		}
		if (key.equals("screen_class")){
			if (recreate || classFragment==null)
				classFragment=new ClassFragment();
			return classFragment;
		}
		if (key.equals("screen_params")){
			if (recreate || paramsFragment==null)
				paramsFragment=new ParamsFragment();
			return paramsFragment;
		}
		return null;
	}

}

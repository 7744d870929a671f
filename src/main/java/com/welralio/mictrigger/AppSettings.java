/*
 * Holds the app's settings in static fields and moves them to and from SharedPreferences.
 * loadSettings copies stored values into SettingsHolder and AppearanceSettings and clamps some
 * thresholds against each other. saveAudioParams and saveAppearance write those fields back under
 * the same keys. CommandRegistry keeps up to 16 commands in memory under small ids from 0 to 15,
 * and stores them as one id-list key plus one key per command. Tutorial flags are cached as a bit
 * set, and initUniqueId stores a random URL-safe identifier. All state is static and shared by
 * every caller; the only locks are on loadLabels and on each command while saveCommand writes it.
 */
package com.welralio.mictrigger;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;
import android.util.SparseArray;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

public final class AppSettings {

    private final static String KEY_UNIQUE_ID = "uniqid";

    /**
     * Cached bit set of tutorial flags. -1 means it has not been read from preferences yet, so the
     * first hasTutorialFlag call loads it.
     */
    public static int tutorialFlags = -1;

    public static boolean hasTutorialFlag(int flag, SharedPreferences prefs)  {
        if ( tutorialFlags < 0 ) {
            tutorialFlags 
                = prefs.getInt("tutorial", 0);
        }

        if ( tutorialFlags < 0 ) return false;

        // True only if every bit of flag is set. With tutorialFlags 5, flag 4 gives true, while
        // flag 6 gives false because bit 2 is missing.
        return ((tutorialFlags&flag)==flag);
    }


    public static void setTutorialFlag(int flag, SharedPreferences prefs) {
        // Calling hasTutorialFlag first also loads the cache. OR-ing into the unloaded -1 would
        // leave -1, and storing that would replace every saved flag.
        if ( hasTutorialFlag(flag,prefs) ) return;

        tutorialFlags |= flag;

        // commit writes synchronously, so the flag is on disk when this method returns.
        prefs.edit()
            .putInt("tutorial",tutorialFlags)
            .commit();
    }
    

    /**
     * Each call overwrites the stored id with a new random one.
     */
    public static void initUniqueId(SharedPreferences prefs) {
        SecureRandom srand = null;
        try {
            // getInstanceStrong throws NoSuchAlgorithmException when no strong source is
            // configured, and the default SecureRandom is used instead.
            srand = SecureRandom.getInstanceStrong();
        } catch ( NoSuchAlgorithmException e) {
            srand = new SecureRandom();
        }

        // This is 32 random bytes (256 bits), which encode to 43 Base64 characters once padding is
        // dropped.
        byte[] nb = new byte[24+8];

        srand.nextBytes(nb);

        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on one line, so
        // the id is a single token.
        String nid 
            = Base64.encodeToString(nb, Base64.NO_PADDING|Base64.NO_WRAP|Base64.URL_SAFE);

        prefs.edit()
            .putString(KEY_UNIQUE_ID,nid)
            .apply();        
    }


    // a null key reloads every setting, otherwise only the changed one
    public static void loadSettings(SharedPreferences prefs, String key) {
        // With no preferences, the current static values stay as they are.
        if ( prefs == null ) return;

        if ( key == null || "appear_notchtop".equals(key) ) {
            // Each read uses the current field as its default, so a missing key keeps the value
            // already in memory.
            AppearanceSettings.notchTop
                = MiscUtils.getIntPreference(prefs,"appear_notchtop",AppearanceSettings.notchTop);
        }
        if ( key == null || "appear_rightnav".equals(key) ) {
            AppearanceSettings.rightNav
                = prefs.getBoolean("appear_rightnav",AppearanceSettings.rightNav);
        }
        if ( key == null || "appear_menusize".equals(key) ) {
            AppearanceSettings.menuSize
                = MiscUtils.getIntPreference(prefs,"appear_menusize",AppearanceSettings.menuSize);
        }
        if ( key == null || "appear_modebutton".equals(key) ) {
            AppearanceSettings.modeButton
                = MiscUtils.getIntPreference(prefs,"appear_modebutton",AppearanceSettings.modeButton);
        }
        if ( key == null || "appear_menubutton".equals(key) ) {
            AppearanceSettings.menuButton
                = MiscUtils.getIntPreference(prefs,"appear_menubutton",AppearanceSettings.menuButton);
        }
        if ( key == null || "appear_clockpos".equals(key) ) {
            AppearanceSettings.clockPos
                = MiscUtils.getIntPreference(prefs,"appear_clockpos",AppearanceSettings.clockPos);
        }
        if ( key == null || "appear_showcount".equals(key) ) {
            AppearanceSettings.showCount
                = MiscUtils.getIntPreference(prefs,"appear_showcount",AppearanceSettings.showCount);
        }
        if ( key == null || "appear_countdigits".equals(key) ) {
            AppearanceSettings.countDigits
                = MiscUtils.getIntPreference(prefs,"appear_countdigits",AppearanceSettings.countDigits);
        }
        if ( key == null || "appear_panellabel".equals(key) ) {
            AppearanceSettings.panelLabel
                = MiscUtils.getIntPreference(prefs,"appear_panellabel",AppearanceSettings.panelLabel);
        }

        // the level buffer is reset only when a single silence setting changed
        boolean reset = false;

        if ( key == null || "param_autosil".equals(key) ) {
            SettingsHolder.autoSilence
                = prefs.getBoolean("param_autosil",SettingsHolder.autoSilence);
            // The buffer is reset only when this single key changed and auto silence is now on. A
            // full reload with a null key never resets it.
            reset = ( key != null && SettingsHolder.autoSilence );
        }
        if ( key == null || "param_silh".equals(key) ) {
            SettingsHolder.silenceHigh
                = prefs.getInt("param_silh",SettingsHolder.silenceHigh);
            // Any single change of silenceHigh resets the buffer, because resetBuffer refills it
            // from the new value. With a non-null key only one branch runs, so this assignment
            // never overwrites the one from param_autosil.
            reset = ( key != null );
        }
        if ( key == null || "param_vreqh".equals(key) ) {
            SettingsHolder.voiceReqHigh
                = prefs.getInt("param_vreqh",SettingsHolder.voiceReqHigh);
            // Keeps silenceHigh <= voiceReqHigh <= coughVolume. On a full reload the block order
            // matters, because each clamp reads the value set just above it. Example: silenceHigh
            // 300 with a stored param_vreqh of 200 gives voiceReqHigh 300.
            if ( SettingsHolder.voiceReqHigh < SettingsHolder.silenceHigh ) {
                SettingsHolder.voiceReqHigh = SettingsHolder.silenceHigh;
            }
        }
        if ( key == null || "param_coughvol".equals(key) ) {
            SettingsHolder.coughVolume
                = prefs.getInt("param_coughvol",SettingsHolder.coughVolume);
            // A clamp runs only when its own key is loaded, so changing silenceHigh alone does not
            // raise voiceReqHigh. The clamped value lives only in memory, and the stored
            // preference keeps what was saved.
            if ( SettingsHolder.coughVolume < SettingsHolder.voiceReqHigh ) {
                SettingsHolder.coughVolume = SettingsHolder.voiceReqHigh;
            }
        }
        if ( key == null || "param_sillen".equals(key) ) {
            SettingsHolder.silenceLength
                = prefs.getInt("param_sillen",SettingsHolder.silenceLength);
        }
        if ( key == null || "param_v1stdh".equals(key) ) {
            SettingsHolder.voice1StdHigh
                = prefs.getInt("param_v1stdh",SettingsHolder.voice1StdHigh);
            // An offset at or above voiceReqHigh becomes 0, which switches getVoiceThreshold to
            // its proportional formula. With voiceReqHigh 800, a stored 900 becomes 0.
            if ( SettingsHolder.voice1StdHigh >= SettingsHolder.voiceReqHigh ) {
                SettingsHolder.voice1StdHigh = 0;
            }
        }
        if ( key == null || "param_voiceh".equals(key) ) {
            SettingsHolder.voiceHigh
                = prefs.getInt("param_voiceh",SettingsHolder.voiceHigh);
            // voiceHigh has a floor of 100. Below, loudHigh is kept at or above both voiceHigh and
            // 100.
            if ( SettingsHolder.voiceHigh < 100 ) {
                SettingsHolder.voiceHigh = 100;
            }
        }
        if ( key == null || "param_loudh".equals(key) ) {
            SettingsHolder.loudHigh
                = prefs.getInt("param_loudh",SettingsHolder.loudHigh);
            if ( SettingsHolder.loudHigh < SettingsHolder.voiceHigh ) {
                SettingsHolder.loudHigh = SettingsHolder.voiceHigh;
            }
            if ( SettingsHolder.loudHigh < 100 ) {
                SettingsHolder.loudHigh = 100;
            }
        }
        if ( key == null || "param_preferlong".equals(key) ) {
            SettingsHolder.preferLong
                = prefs.getBoolean("param_preferlong",SettingsHolder.preferLong);
        }
        if ( key == null || "param_pulse".equals(key) ) {
            SettingsHolder.pulseLength
                = prefs.getInt("param_pulse",SettingsHolder.pulseLength);
        }
        if ( key == null || "param_longpulselen".equals(key) ) {
            SettingsHolder.longPulseLength
                = prefs.getInt("param_longpulselen",SettingsHolder.longPulseLength);
        }
        if ( key == null || "param_clicknh".equals(key) ) {
            SettingsHolder.clickNoiseHigh
                = prefs.getInt("param_clicknh",SettingsHolder.clickNoiseHigh);
        }
        if ( key == null || "param_clslong".equals(key) ) {
            SettingsHolder.clsLong
                = prefs.getInt("param_clslong",SettingsHolder.clsLong);
        }
        if ( key == null || "param_clsstop".equals(key) ) {
            SettingsHolder.clsStop
                = prefs.getInt("param_clsstop",SettingsHolder.clsStop);
        }
        if ( key == null || "param_reqvowel".equals(key) ) {
            SettingsHolder.requireVowel
                = prefs.getBoolean("param_reqvowel",SettingsHolder.requireVowel);
        }
        if ( key == null || "param_vf0low".equals(key) ) {
            SettingsHolder.vf0Low
                = prefs.getInt("param_vf0low",SettingsHolder.vf0Low);
        }
        if ( key == null || "param_vf0high".equals(key) ) {
            SettingsHolder.vf0High
                = prefs.getInt("param_vf0high",SettingsHolder.vf0High);
        }

        // resetBuffer uses the silenceHigh just loaded, so it runs only after every field has been
        // read.
        if ( reset ) {
            SettingsHolder.resetBuffer();
        }
    }


    /**
     * commandIds keeps ids in insertion order, and commands maps each id to its PageItem. Both
     * must change together, because lookups first go by position in commandIds and then by id in
     * commands.
     */
    public static final class CommandRegistry {

        /**
         * When false, canAddCommand refuses every addition whatever the count.
         */
        public static boolean extendedLimit = true;
        public static boolean enabledFlag = true;

        public static final ArrayList<Integer> commandIds 
            = new ArrayList<>();

        public static final SparseArray<PageItem> commands 
            = new SparseArray<>();


        /**
         * Returns whether any registered command has exactly this title. title must be non-null
         * whenever a command exists, since equals is called on it. Ids with no stored PageItem are
         * skipped.
         */
        public static boolean hasCommandNamed(String title) {
            for ( int i: commandIds ) {
                PageItem pi = commands.get(i);

                if ( pi == null ) continue;
                if ( title.equals(pi.title) ) return true;
            }

            return false;
        }


        public static void addCommand(PageItem command) {
            // Commands with no pages are ignored.
            if ( command.pages.size() <= 0 ) return;

            int nid = -1;

            // Picks the lowest id from 0 to 15 that is not yet in commandIds; with ids [0, 1, 3]
            // the new command gets 2. When all 16 are taken, nothing is added and the caller is
            // not told.
            for ( int i=0; i<16; i++ ) {
                boolean found = false;
                
                for ( Integer id: commandIds ) {
                    if ( id == null ) continue;

                    if ( i == id ) {
                        found = true;
                        break;
                    }
                }

                if ( ! found ) {
                    nid = i;
                    break;
                }
            }

            if ( nid < 0 ) return;

            commandIds.add(nid);
            commands.put(nid,command);
        }


        /**
         * index is a position in commandIds, not an id. With commandIds [0, 2], index 1 returns
         * the command stored under id 2; positions out of range give null.
         */
        public static PageItem getCommand(int index) {
            int id = getCommandId(index);
            if (  id < 0  ) return null;

            return commands.get(id);
        }


        public static int count() {
            return commandIds.size();
        }


        public static int getCommandId(int index) {
            if (  index >= 0 && count() > index  ) {
                return commandIds.get(index);
            }
            
            return -1;
        }


        /**
         * query_ok raises the cap from 2 to 16, which matches the bound addCommand enforces.
         * extendedLimit false blocks both cases.
         */
        public static boolean canAddCommand(boolean query_ok) {
            if ( query_ok ) {
                return ( extendedLimit && commandIds.size() < 16 );
            }
            else {
                return ( extendedLimit && commandIds.size() < 2 );
            }
        }

        
        /**
         * Parses the cmdids string written by saveCommandIds, such as "1,0,2", into ints, keeping
         * the leading 1. Returns null when the string is missing, empty or has nothing after the
         * first field. An entry that is not a number becomes -1.
         */
        public static int[] loadCommandIds(SharedPreferences prefs) {
            if (  prefs == null  ) return null;

            String ids = prefs.getString("cmdids",null);
            if (  ids==null || ids.length()<=0  ) return null;

            String[] idsa = ids.split(",");
            if ( idsa.length <= 1 ) return null;

            int[] idia = new int[idsa.length];

            for ( int i=0; i<idia.length; i++ ) {
                int v = -1;
                String is = idsa[i];
                
                try {
                    if ( is != null ) v = Integer.parseInt(is);
                }
                catch ( NumberFormatException e ) {
                    v = -1;
                }

                idia[i] = v;
            }

            return idia;
        }


        /**
         * Saves each command by position. It does not write the id list; saveCommandIds does that.
         */
        public static void saveAllCommands(SharedPreferences prefs) {
            int cc = count();
            for ( int i=0; i<cc; i++ ) {
                saveCommand(i,prefs);
            }
        }


        /**
         * Writes one command under key cmd<id> as: title, a tab,
         * pageId,gridSelection,patternOption,gridOption, a tab, then the comma-separated page
         * keys. Each page's serialized ActionMessage goes under its own key, built from a derived
         * prefix plus the page's position rather than its key: pages keyed 3 and 7 are stored at
         * positions 0 and 1. Returns false when no command exists at index.
         */
        public static boolean saveCommand(int index, SharedPreferences prefs) {
            int id = getCommandId(index);
            PageItem pi = getCommand(index);

            if ( pi == null ) return false;
            if ( id < 0 ) return true;

            PageItem.clearPage(id,prefs);

            String key = "cmd"+id;

            String skpre 
                = StringOutlines.concat(key,"n");

            // Holding pi's lock while reading its fields and pages stops code that also locks pi
            // from changing them mid-write.
            synchronized ( pi ) {
                StringBuilder sb = new StringBuilder();
                sb.append(pi.title);            
                sb.append("\t");
                sb.append(pi.pageId);
                sb.append(",");
                sb.append(pi.gridSelection);
                sb.append(",");
                sb.append(pi.patternOption);
                sb.append(",");
                sb.append(pi.gridOption);
                sb.append("\t");

                SharedPreferences.Editor e = prefs.edit();

                int kc = pi.pages.size();
                if ( kc > 0 ) {
                    int k = pi.pages.keyAt(0);
                    sb.append(k);

                    for ( int ki=1; ki<kc; ki++ ) {
                        sb.append(",");
                        sb.append(pi.pages.keyAt(ki));
                    }

                    for ( int ki=0; ki<kc; ki++ ) {
                        ActionMessage asl = pi.pages.valueAt(ki);
                        String ss = ActionMessage.serialize(asl);

                        // A null serialization is stored as an empty string, so every position
                        // from 0 to kc-1 has a key.
                        if ( ss == null ) ss = "";

                        String kp = skpre+ki;

                        e.putString(kp,ss);
                    }
                }
                
                e.putString(key,sb.toString());

                // apply writes to disk asynchronously, but the in-memory preferences show the new
                // values at once.
                e.apply();
            }

            return true;
        }


        /**
         * Rewrites cmdids as 1 followed by the current ids in order, for example "1,0,2". First,
         * each id in the old stored list that is no longer registered is passed to
         * PageItem.clearPage. That loop starts at index 1 to skip the leading field.
         */
        public static void saveCommandIds(SharedPreferences prefs) {
            if (  prefs == null  ) return;

            int[] cids = loadCommandIds(prefs);
            if (  cids != null && cids.length > 1  ) {
                for ( int i=1; i<cids.length; i++ ) {
                    int ci = cids[i];
                    boolean found = false;

                    for ( Integer ai: commandIds ) {
                        if ( ai != null && ci==ai ) {
                            found = true;
                            break;
                        }
                    }

                    if (  found  ) continue;

                    PageItem.clearPage(ci,prefs);
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append(1);

            int cc = commandIds.size();
            for ( int i=0; i<cc; i++ ) {
                sb.append(',');
                sb.append(commandIds.get(i));
            }

            prefs.edit()
                .putString("cmdids",sb.toString())
                .apply();
        }
    } // end of CommandRegistry class


    /**
     * Audio detection parameters held as shared static fields, plus a 64-slot level buffer with
     * its running sum and position.
     */
    public static final class SettingsHolder {
        /**
         * Allocated by the first resetBuffer call; bufferPos stays -1 until then.
         */
        public static int[] buffer = null;
        public static boolean autoSilence = true;
        public static int silenceHigh = 300;
        public static int bufferSum = 0;
        public static int bufferPos = -1;
        public static int bufferInit = 300;
        public static int coughVolume = 4096;
        public static int clickNoiseHigh = 1200;
        public static int voiceHigh = 300;
        public static int pulseLength = 384;
        public static int voiceReqHigh = 800;
        public static int longPulseLength = 12800;
        public static int silenceLength = 2048;
        public static int loudHigh = 800;
        public static int voice1StdHigh = 100;
        public static boolean preferLong = true;
        public static int clsLong = 192;
        public static int clsStop = 20480;
        public static boolean requireVowel = true;
        public static int vf0Low = 80;
        public static int vf0High = 600;


        /**
         * With voice1StdHigh 0, the threshold lies one fifth of the way from voiceReqHigh down to
         * silenceHigh: 800 and 300 give 800 - 500/5 = 700. Otherwise it is voiceReqHigh minus
         * voice1StdHigh, which is 800 - 100 = 700 with the defaults. Both results use integer
         * division and have a floor of 50.
         */
        public static int getVoiceThreshold() {
            if ( voice1StdHigh == 0 ) {
                return Math.max(50,voiceReqHigh-(voiceReqHigh-silenceHigh)/5);
            }
            else {
                return Math.max(50,voiceReqHigh-voice1StdHigh);
            }
        }


        public static void resetBuffer() {
            if ( buffer == null ) buffer = new int[64];

            // Filling every slot with silenceHigh and setting bufferSum to silenceHigh*64 keeps
            // the sum equal to the buffer contents: 300 gives 19200. The array is created once and
            // then reused.
            Arrays.fill(buffer,silenceHigh);
            bufferInit = silenceHigh;
            bufferSum = silenceHigh*64;
            bufferPos = 0;
        }


        /**
         * Keys and types must match loadSettings; reading a key as a different type throws
         * ClassCastException.
         */
        public static void saveAudioParams(SharedPreferences prefs) {
            if ( prefs == null ) return;

            prefs.edit()
                .putBoolean("param_autosil",autoSilence)
                .putBoolean("param_reqvowel",requireVowel)
                .putBoolean("param_preferlong",preferLong)

                .putInt("param_silh",silenceHigh)
                .putInt("param_sillen",silenceLength)
                .putInt("param_v1stdh",voice1StdHigh)
                .putInt("param_vreqh",voiceReqHigh)
                .putInt("param_coughvol",coughVolume)
                .putInt("param_voiceh",voiceHigh)
                .putInt("param_loudh",loudHigh)

                .putInt("param_pulse",pulseLength)
                .putInt("param_longpulselen",longPulseLength)

                .putInt("param_clicknh",clickNoiseHigh)
                .putInt("param_clslong",clsLong)
                .putInt("param_clsstop",clsStop)

                .putInt("param_vf0low",vf0Low)
                .putInt("param_vf0high",vf0High)

                .apply();
        }

    } // end of SettingsHolder class


    public static final class AppearanceSettings {
        public static int notchTop = 0;
        public static boolean rightNav = true;
        /**
         * The default clock position is 3 on API 28 (Android 9) and later, and 5 before that.
         */
        public static int clockPos = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) ? 3 : 5;
        public static int menuSize = 1;
        public static int modeButton = 1;
        public static int menuButton = 2;
        public static int showCount = 1;
        public static int countDigits = 3;
        public static int panelLabel = 0;
        
        /**
         * Label text by slot id. Slots 1 to 6 come from the source loadLabels picks, 7, 9 and 10
         * from stored labels, and 8 from a string resource.
         */
        public static final SparseArray<String> labels 
            = new SparseArray<>();

        public static int labelCount = 4;
        public static int labelStyle = 2;


        /**
         * Returns an empty string for a null array, an index out of range or a null element.
         * Shorter resource arrays therefore leave their later slots empty.
         */
        public static String stringAt(int i, String[] sa) {
            if ( sa == null ) return "";
            if ( i < 0 || i >= sa.length ) return "";
            String s = sa[i];
            if ( s == null ) return "";
            return s;
        }


        public static void putLabel(SparseArray<String> map, int pid, String label) {
            // Null labels are stored as empty strings, so a loaded slot never holds null.
            if ( label==null ) label = "";
            map.put(pid,label);
        }


        /**
         * The int settings are stored as strings because loadSettings reads them with
         * getIntPreference. rightNav stays a boolean.
         */
        public static void saveAppearance(SharedPreferences prefs) {
            prefs.edit()
                .putString("appear_notchtop", String.valueOf(notchTop))
                .putString("appear_menusize", String.valueOf(menuSize))
                .putString("appear_modebutton", String.valueOf(modeButton))
                .putString("appear_menubutton", String.valueOf(menuButton))
                .putString("appear_clockpos", String.valueOf(clockPos))
                .putString("appear_showcount", String.valueOf(showCount))
                .putString("appear_countdigits", String.valueOf(countDigits))
                .putString("appear_panellabel", String.valueOf(panelLabel))
                .putBoolean("appear_rightnav", rightNav)
                .apply();
        }


        /**
         * Stores the resource strings as the label preferences. loadLabels calls it only when
         * appear_cough is missing, so it does not overwrite labels already saved.
         */
        public static void saveDefaultLabels(Resources res, SharedPreferences prefs) {
            prefs.edit()
                .putString("appear_cough",res.getString(R.string.cough))
                .putString("appear_extra1",res.getString(R.string.extra1))
                .putString("appear_extra2",res.getString(R.string.extra2))
                .putString("appear_loudshort",res.getString(R.string.shorthigh))
                .putString("appear_loudgap",res.getString(R.string.gaphigh))
                .putString("appear_loudlong",res.getString(R.string.longhigh))
                .putString("appear_voiceshort",res.getString(R.string.shortlow))
                .putString("appear_voicegap",res.getString(R.string.gaplow))
                .putString("appear_voicelong",res.getString(R.string.longlow))
                .apply();
        }


        /**
         * Rebuilds the shared labels map. Being static synchronized, it locks the
         * AppearanceSettings class, so two loads cannot interleave their clear and puts.
         */
        public synchronized static void loadLabels
        (boolean useDefault, Resources res, SharedPreferences prefs) 
        {
            if ( res==null || prefs==null ) return;

            // This local shadows the field but refers to the same map.
            SparseArray<String> labels 
                = AppearanceSettings.labels;
            
            labels.clear();
            labels.put(8,res.getString(R.string.onconnect));

            if ( ! prefs.contains("appear_cough") ) {
                saveDefaultLabels(res,prefs);
            }

            putLabel(labels,7,prefs.getString("appear_cough",null));
            putLabel(labels,9,prefs.getString("appear_extra1",null));
            putLabel(labels,10,prefs.getString("appear_extra2",null));

            // panel label 256: labels entered by the user
            if ( useDefault && panelLabel == 256 ) {
                putLabel(labels,1
                         ,prefs.getString("appear_loudshort",null));

                putLabel(labels,2
                         ,prefs.getString("appear_loudgap",null));

                putLabel(labels,3
                         ,prefs.getString("appear_loudlong",null));

                putLabel(labels,4
                         ,prefs.getString("appear_voiceshort",null));

                putLabel(labels,5
                         ,prefs.getString("appear_voicegap",null));

                putLabel(labels,6
                         ,prefs.getString("appear_voicelong",null));
            }
            else {
                final String[] la;
                final int rid;

                // Maps panelLabel to a resource array. 255 means no array, so slots 1 to 6 become
                // empty strings. Any other value uses array 2, including 0, and 256 when
                // useDefault is false.
                switch ( panelLabel ) {
                case 1:
                    rid = R.array.array_list_panellabel1;
                    break;

                case 3:
                    rid = R.array.array_list_panellabel3;
                    break;

                case 255:
                    rid = 0;
                    break;

                case 16:
                    rid = R.array.array_list_panellabel16;
                    break;

                case 17:
                    rid = R.array.array_list_panellabel17;
                    break;

                default:
                    rid = R.array.array_list_panellabel2;
                    break;
                }

                if ( rid != 0 ) {
                    la = res.getStringArray(rid);
                }
                else {
                    la = null;
                }

                putLabel(labels,1,stringAt(0,la));
                putLabel(labels,2,stringAt(1,la));
                putLabel(labels,3,stringAt(2,la));
                putLabel(labels,4,stringAt(3,la));
                putLabel(labels,5,stringAt(4,la));
                putLabel(labels,6,stringAt(5,la));
            }
        }
    } // end of AppearanceSettings class

}

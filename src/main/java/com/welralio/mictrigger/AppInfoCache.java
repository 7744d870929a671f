/*
 * Loads app icons and labels from the PackageManager on a background thread and keeps them in
 * synchronized maps keyed by "class@package" strings. Callers ask through getIcon or getLabel; a
 * miss returns null and queues the key in pendingNames. startLoading moves the pending keys into
 * loadingNames and starts loadTask. When that task finishes, it posts notifyTask to the handler,
 * which tells every listener and then starts a new load for keys queued in the meantime. A key
 * stays in iconCache even when nothing could be loaded, so it is not fetched again.
 */
package com.welralio.mictrigger;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.icu.text.Collator;
import android.os.Handler;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;



public final class AppInfoCache {
    /**
     * Holds null for keys whose lookup failed, so containsKey and not get tells whether a key was
     * already tried.
     */
    public final Map<String, Drawable> iconCache;
    public final Map<String, CharSequence> labelCache;
    /**
     * Ordered from least to most recently returned by getIcon.
     */
    public final LinkedList<String> recentNames;
    public final HashSet<String> pendingNames;
    public final HashSet<String> loadingNames;
    public final Context context;

    public final Handler handler;
    /**
     * Set while a load thread runs; read across threads, so it is volatile.
     */
    public volatile boolean loading;
    public Thread loadThread = null;

    public AppInfoCache(Context c) {
        handler = new Handler();
        context = c.getApplicationContext();
        iconCache = Collections.synchronizedMap(new HashMap<>());
        labelCache = Collections.synchronizedMap(new HashMap<>());
        recentNames = new LinkedList<>();
        pendingNames = new HashSet<>();
        loadingNames = new HashSet<>();

        loading = false;
        listeners = new HashSet<>();
    }

    /**
     * For each key not yet in iconCache, splits it at the first "@" into class and package. It
     * reads the activity's icon and label when a class is given and the application's otherwise,
     * and gives dummy packages only a label.
     */
    public final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            PackageManager pm = context.getPackageManager();
            for (String key : loadingNames) {
                Drawable icon = null;
                CharSequence label = null;
                if (!iconCache.containsKey(key)) {
                    int sep = key.indexOf("@");
                    if (sep>=0 && sep<key.length()) {
                        try {
                            String packageName = key.substring(sep+1);
                            String className = key.substring(0,sep);
                            // Dummy packages never reach the PackageManager; they get a label
                            // built from the name and no icon.
                            if (isDummyPackage(packageName)) {
                                label = getDummyName(packageName);
                            } else {
                                ApplicationInfo info;
                                if (className != null && className.length() > 0) {
                                    ComponentName comp = new ComponentName(packageName, className);
                                    PackageItemInfo act = pm.getActivityInfo(comp, 0); // ActivityInfo extends PackageItemInfo
                                    icon = act.loadIcon(pm);
                                    label = act.loadLabel(pm);
                                } else {
                                    info = pm.getApplicationInfo(packageName, 0);
                                    icon = pm.getApplicationIcon(info);
                                    label = pm.getApplicationLabel(info);
                                    // Falls back to the last dotted part of the package name when
                                    // the manager gives no label.
                                    if (label==null) label = getShortName(packageName);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {}
                    }
                    // Stored even when the lookup failed or the key had no "@", with null values,
                    // so the key counts as tried.
                    iconCache.put(key, icon);
                    labelCache.put(key, label);
                }
            }
            // Cleared only after the loop, so notifyTask can refill the set once loading turns
            // false.
            loadingNames.clear();
            loading = false;
            if (handler!=null) {
                handler.post(notifyTask);
            }
        }
    };

    /**
     * Runs on the handler's thread after each load; listeners are told first, then any keys queued
     * during the load that are not yet in iconCache start a new load thread.
     */
    public final Runnable notifyTask = new Runnable() {
        @Override public void run() {
            for (OnAppInfoLoadedListener l : listeners) {
                l.onAppInfoLoaded();
            }
            // Returns without draining pendingNames while a load is still marked as running.
            if (loading) return;
            synchronized (pendingNames) {
                if (pendingNames.size()<=0) return;
                for (String key : pendingNames) {
                    if (iconCache.containsKey(key)) continue;
                    loadingNames.add(key);
                }
                pendingNames.clear();
                if (loadingNames.size()<=0) return;
                loading = true;
                loadThread= new Thread(null,loadTask,"initAppInfo");
                loadThread.start();
            }
        }
    };

    /**
     * Returns false when nothing is queued, true when a load is already running or was just
     * started.
     */
    public boolean startLoading() {
        if (pendingNames.size()<=0) return false;
        if (loading) return true;
        loading = true;
        synchronized (pendingNames) {
            loadingNames.clear();
            loadingNames.addAll(pendingNames);
            pendingNames.clear();
        }
        loadThread= new Thread(null,loadTask,"initAppInfo");
        loadThread.start();
        return true;
    }

    public static String makeKey(String className, String packageName) {
        String key = "@";
        if (className !=null) key = className + "@";
        if (packageName !=null) key = key + packageName;
        return key;
    }

    public static String getPackagePart(String key) {
        if (key ==null) return "";
        int sep = key.indexOf("@");
        if (sep<0 ||sep==key.length()-1) return "";
        return key.substring(sep+1);
    }

    /**
     * Returns the text before the first "@", or "" when there is none or the key starts with "@".
     */
    public static String getActivityPart(String key) {
        if (key ==null) return "";
        int sep = key.indexOf("@");
        if (sep<=0) return "";
        return key.substring(0,sep);
    }

    public static boolean isDummyPackage(String packageName) {
        if (packageName==null || packageName.length()<=0) return false;
        return packageName.startsWith("DUMMYPKG.");
    }
    /**
     * Strips the prefix and marks the rest with a star, so "DUMMYPKG.tools" gives "*tools"; a
     * non-dummy name gives "".
     */
    public static String getDummyName(String packageName) {
        if (!isDummyPackage(packageName)) return "";
        String text = packageName.substring("DUMMYPKG.".length());
        return "*" + text;
    }

    /**
     * A key that was never tried is queued and gives null; a tried key, even one with a null icon,
     * moves to the end of recentNames.
     */
    public Drawable getIcon(String packageClassKey) {
        Drawable icon= iconCache.get(packageClassKey);
        if (icon==null && !iconCache.containsKey(packageClassKey)) {
            synchronized (pendingNames) {
                pendingNames.add(packageClassKey);
                return null;
            }
        }
        recentNames.remove(packageClassKey);
        recentNames.addLast(packageClassKey);
        return icon;
    }

    /**
     * Looks in this cache first and, when app is given, in app's cache second; a miss is queued in
     * app's pendingNames, or in this cache's own when app is null. A key whose load failed gives
     * null and is queued again, but loadTask skips it since iconCache already holds it.
     */
    public CharSequence getLabel(AppInfoCache app, String packageClassKey) {
        CharSequence label = null;
        if (app==null) {
            label = labelCache.get(packageClassKey);
            if (label == null) {
                synchronized (pendingNames) {
                    pendingNames.add(packageClassKey);
                }
            }
        } else {
            label = labelCache.get(packageClassKey);
            if (label==null) {
                label = app.labelCache.get(packageClassKey);
                if (label==null) {
                    synchronized (app.pendingNames) {
                        app.pendingNames.add(packageClassKey);
                    }
                }
            }
        }
        return label;
    }

    /**
     * For a normal package, returns the part after the last dot with spaces removed, so
     * "com.example.mail" gives "mail", while "mail" or "com.example." gives null. For a dummy
     * package, returns the first non-empty chunk split on space, dot, underscore or hyphen:
     * "DUMMYPKG._my-app" gives "my". Null input gives null.
     */
    public static String getShortName(String packageName) {
        String text = null;
        if (packageName !=null) {
            text = "";
            if (isDummyPackage(packageName)) {
                if (isDummyPackage(packageName) && packageName.length() > "DUMMYPKG.".length()) {
                    String name = getDummyName(packageName);
                    if (name != null && name.length() > 1) {
                        String separators = " ._\\-";
                        name = name.substring(1); //先頭の*は飛ばす
                        String[] chunks = name.split("[" + separators + "]");
                        if (chunks != null && chunks.length > 0) {
                            for (int i = 0; i < chunks.length; i++) {
                                if (chunks[i] != null && chunks[i].length() > 0) {
                                    text = chunks[i];
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                text = packageName.trim().replace(" ","");
                int sp = text.lastIndexOf('.');
                if (sp>0 && sp<text.length()-1) {
                    text = text.substring(sp+1);
                } else {
                    text = null;
                }
            }
            if (text==null || text.length()<=0) return null;
        }
        return text;
    }

    public static interface OnAppInfoLoadedListener {
        public void onAppInfoLoaded();
    }
    public final HashSet<OnAppInfoLoadedListener> listeners;

    /**
     * Reorders the list in place by label using the collator; keys without a label yet sort as ""
     * and are queued for loading through getLabel.
     */
    public void sortByLabel(ArrayList<String> array, AppInfoCache app, Collator collator) {
        if (array != null && array.size()>1) {
            ArrayList<Pair<String, String>> pairs = new ArrayList<>(array.size());
            for (int i = 0, sz = array.size(); i < sz; i++) {
                String key = array.get(i);
                CharSequence label = getLabel(app, key);
                pairs.add(new Pair(key, (label == null) ? "" : label.toString()));
            }
            Collections.sort(pairs, new AppLabelComparator(collator));
            array.clear();
            for (int i = 0, sz = pairs.size(); i < sz; i++) {
                array.add(pairs.get(i).first);
            }
        }
    }
}

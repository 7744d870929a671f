/*
 * Keeps key tables and per-key state used to turn key events into OBS actions through an
 * ObsController. Static tables list the selectable key names, map the keys whose OBS name is not
 * "OBS_KEY_" plus the name, and expose ObsController.actionNames as defaultKeys. For each key, a
 * KeyTimeline holds KeyChanges (item lists to add and remove) ordered by time. DelayedKeyRunnable
 * merges every entry that is due and passes the result to switchScene. KeyReleaseRunnable calls
 * switchScene with true as its second argument and no item lists.
 */
package com.welralio.mictrigger;

import android.os.Handler;
import android.os.SystemClock;

import app.core2.DispatchRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class KeyHotkeyManager
{
  /**
   * Built on the first getRunnable call and reused after that.
   */
  public DispatchRunnable runnable = null;
  public final HashMap<String, DelayedKeyRunnable> pendingKeys
      = new HashMap<>();
  public String lastKey = null;
  public boolean pressed = false;
  public final ObsController client;
  public final Handler handler;
  public static final List<String> keyNames;
  public final KeyChanges pendingChanges = new KeyChanges();
  public static final Map<String, String> obsKeyNames;
  public static final List<String> defaultKeys;
  /**
   * Timelines by key name; DelayedKeyRunnable returns without acting when its key has no entry.
   */
  public final HashMap<String, KeyTimeline> timelines
      = new HashMap<>();
  public boolean matchAll;

  public KeyHotkeyManager(
      ObsController client, Handler handler,
      int actionFlag
  ) {
    this.client = client;
    this.handler = handler;
    boolean matchAll;
    // Any nonzero actionFlag turns on matchAll, which DelayedKeyRunnable passes on to switchScene.
    if (actionFlag != 0) {
      matchAll = true;
    } else {
      matchAll = false;
    }
    this.matchAll = matchAll;
    // A new manager starts with no last key, nothing pressed, and empty change, pending and
    // timeline collections.
    lastKey = null;
    pressed = false;
    pendingChanges.added.clear();
    pendingChanges.removed.clear();
    pendingKeys.clear();
    timelines.clear();
  }

  /**
   * Returns the same DispatchRunnable on every call; it is created with 2 and this manager only
   * when the field is still null.
   */
  public final Runnable getRunnable() {
    if (runnable == null) {
      runnable = new DispatchRunnable(
          2, this
      );
    }
    return runnable;
  }

  static {
    // Order of keyNames: A–Z, 0–9, named keys, punctuation, F1–F16, NUM0–NUM9, then the numpad
    // symbols.
    ArrayList<String> names = new ArrayList<>();
    for (char c = 'A'; c <= 'Z'; c = (char)(c + 1)) {
      names.add(
          Character.toString(c)
      );
    }
    for (char c = '0'; c <= '9'; c = (char)(c + 1)) {
      names.add(
          Character.toString(c)
      );
    }
    names.add("SPACE");
    names.add("ESC");
    names.add("TAB");
    names.add("BS");
    names.add("DEL");
    names.add("INS");
    names.add("HOME");
    names.add("END");
    names.add("LEFT");
    names.add("UP");
    names.add("RIGHT");
    names.add("DOWN");
    names.add("PAGEUP");
    names.add("PGDOWN");
    names.add(",");
    names.add(".");
    names.add("/");
    names.add(":");
    names.add(";");
    names.add("@");
    names.add("=");
    names.add("+");
    names.add("-");
    names.add("?");
    for (char c = '1'; c <= '9'; c = (char)(c + 1)) {
      // A char plus a String concatenates, giving "F1" to "F9"; the next loop adds "F10" to "F16".
      names.add(
          'F' + Character.toString(c)
      );
    }
    for (char c = '0'; c <= '6'; c = (char)(c + 1)) {
      names.add(
          "F1" + Character.toString(c)
      );
    }
    for (char c = '0'; c <= '9'; c = (char)(c + 1)) {
      names.add(
          "NUM" + Character.toString(c)
      );
    }
    names.add("NUM=");
    names.add("NUM*");
    names.add("NUM+");
    names.add("NUM-");
    names.add("NUM=");
    names.add("NUM*");
    names.add("NUM.");
    names.add("NUM,");
    names.add("NUM/");
    // Read-only: add or remove on keyNames throws UnsupportedOperationException.
    keyNames = Collections.unmodifiableList(names);
    // Keys whose OBS name is not simply "OBS_KEY_" + key.
    HashMap<String, String> keys = new HashMap<>();
    keys.put("ESC", "OBS_KEY_ESCAPE");
    keys.put("BS", "OBS_KEY_BACKSPACE");
    keys.put("DEL", "OBS_KEY_DELETE");
    keys.put("INS", "OBS_KEY_INSERT");
    keys.put("PGDOWN", "OBS_KEY_PAGEDOWN");
    keys.put(",", "OBS_KEY_COMMA");
    keys.put(".", "OBS_KEY_PERIOD");
    keys.put("/", "OBS_KEY_SLASH");
    keys.put(":", "OBS_KEY_COLON");
    keys.put(";", "OBS_KEY_SEMICOLON");
    keys.put("@", "OBS_KEY_AT");
    keys.put("=", "OBS_KEY_EQUAL");
    keys.put("+", "OBS_KEY_PLUS");
    keys.put("-", "OBS_KEY_MINUS");
    keys.put("?", "OBS_KEY_QUESTION");
    keys.put("NUM=", "OBS_KEY_NUMEQUAL");
    keys.put("NUM*", "OBS_KEY_NUMASTERISK");
    keys.put("NUM+", "OBS_KEY_NUMPLUS");
    keys.put("NUM-", "OBS_KEY_NUMMINUS");
    keys.put("NUM=", "OBS_KEY_NUMEQUAL");
    keys.put("NUM*", "OBS_KEY_NUMASTERISK");
    keys.put("NUM.", "OBS_KEY_NUMPERIOD");
    keys.put("NUM,", "OBS_KEY_NUMCOMMA");
    keys.put("NUM/", "OBS_KEY_NUMSLASH");
    obsKeyNames = Collections.unmodifiableMap(keys);
    // A read-only view backed by the actionNames array, not a copy of it.
    defaultKeys = Collections.unmodifiableList(
                  Arrays.asList(ObsController.actionNames)
    );
  }

  /**
   * Changes for one key keyed by time; DelayedKeyRunnable compares the keys with
   * SystemClock.elapsedRealtime(), and the TreeMap's ordering makes firstKey the earliest pending
   * event.
   */
  public static final class KeyTimeline
  {
    public final TreeMap<Long, KeyChanges> events
        = new TreeMap<>();

    public KeyTimeline() {
      events.clear();
    }

  }

  /**
   * Two item lists, one to add and one to remove; update and merge keep a label in at most one of
   * them.
   */
  public static final class KeyChanges
  {
    public final ArrayList<String> added = new ArrayList<>();
    public final ArrayList<String> removed = new ArrayList<>();

    public KeyChanges() {
      added.clear();
      removed.clear();
    }

    public KeyChanges(
        String[] added, String[] removed
    ) {
      set(added, removed);
    }

    /**
     * Each non-null key from addedKeys that is not yet in added is appended and dropped from
     * removed; removedKeys is then handled the same way in reverse, so a key that is in both
     * arrays ends up in removed. Null or empty arrays are skipped. Example: added=[a],
     * removed=[b]; update([b],[a]) gives added=[b], removed=[a].
     */
    public final void update(
        String[] addedKeys, String[] removedKeys
    ) {
      int length;
      if (addedKeys != null && addedKeys.length > 0) {
        String[] arr = addedKeys;
        length = arr.length;
        for (int iter = 0; iter < length; iter++) {
          String key = arr[iter];
          if (key != null && !added.contains(key)) {
            added.add(key);
            removed.remove(key);
          }
        }
      }
      if (removedKeys != null && removedKeys.length > 0) {
        String[] arr = removedKeys;
        length = arr.length;
        for (int iter = 0; iter < length; iter++) {
          String key = arr[iter];
          if (key != null && !removed.contains(key)) {
            removed.add(key);
            added.remove(key);
          }
        }
      }
    }

    /**
     * Replaces both lists with the arrays' contents as given, with a null array meaning empty.
     * Unlike update, it keeps duplicates, null entries and keys that appear in both lists.
     */
    public final void set(
        String[] added, String[] removed
    ) {
      this.added.clear();
      this.removed.clear();
      if (added != null) {
        this.added.addAll(
            Arrays.asList(added)
        );
      }
      if (removed != null) {
        this.removed.addAll(
            Arrays.asList(removed)
        );
      }
    }

    /**
     * Applies another's lists by the same rules as update, with removals applied last, so merging
     * events in time order leaves each label on the side of its latest event. A null or empty
     * argument changes nothing.
     */
    public final void merge(KeyChanges another) {
      if (another != null
            && (another.added.size() > 0 || another.removed.size() > 0)) {
        for (String label : another.added) {
          if (label != null
                && !added.contains(label)
                ) {
            added.add(label);
            removed.remove(label);
          }
        }
        for (String label : another.removed) {
          if (label != null
                && !removed.contains(label)
                ) {
            removed.add(label);
            added.remove(label);
          }
        }
      }
    }

    @Override
    public final String toString() {
      return super.toString();
    }

  }

  /**
   * Applies, for one key, the timeline changes that are due, and only while the client is
   * connected.
   */
  public final class DelayedKeyRunnable implements Runnable
  {
    public String keyName;

    public DelayedKeyRunnable(String name) {
      keyName = name;
    }

    @Override
    public final void run() {
      KeyHotkeyManager manager = KeyHotkeyManager.this;
      ObsController client = manager.client;
      if (client != null && client.connected) {
        KeyTimeline timeline = manager.timelines.get(keyName);
        if (timeline == null) {
          return;
        }
        // Only events at or before this moment are taken; later ones stay in the timeline for a
        // later run.
        long timelineNow = SystemClock.elapsedRealtime();
        KeyChanges keyChanges = null;
        // Polling happens under the timeline's monitor, so events are not added or removed during
        // the drain by code that locks the same timeline.
        synchronized (timeline) {
          if (timeline.events.size() > 0
                && timeline.events.firstKey()
                                    .longValue() <= timelineNow
                ) {
            // Example: events at 100, 200 and 500 with now=250; the entries at 100 and 200 are
            // polled and merged into the first one's KeyChanges, and 500 remains.
            keyChanges = timeline.events
                .pollFirstEntry()
                .getValue();
            while (timeline.events.size() > 0
                     && timelineNow
                            >= timeline.events.firstKey()
                                          .longValue()) {
              keyChanges.merge(
                  timeline.events.pollFirstEntry()
                                 .getValue()
              );
            }
          }
        }
        // When nothing was due, keyChanges stays null and switchScene is not called.
        if (keyChanges != null) {
          manager.client.switchScene(
              keyName, false,
              keyChanges.added, keyChanges.removed,
              manager.matchAll, false
          );
        }
      }
    }

  }

  public final class KeyReleaseRunnable implements Runnable
  {
    public String keyName;

    public KeyReleaseRunnable(String name) {
      keyName = name;
    }

    @Override
    public final void run() {
      // No null or connected check is made here; a null client makes this call throw
      // NullPointerException.
      client.switchScene(
          keyName, true, null, null,
          false, false
      );
    }

  }

}

/*
 * Models one page of actions: a title, a page id, grid, pattern and selection options, and a
 * SparseArray of ActionMessage slots keyed by slot id. The preferences constructor reads a page
 * from one record under cmd<id> plus one serialized ActionMessage per slot under cmd<id>n0,
 * cmd<id>n1 and so on, and clearPage deletes those same keys. createPage builds a fresh page with
 * seven empty slots, while the static predicates and iconResource classify page ids 1 to 5.
 */
package com.welralio.mictrigger;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

public final class PageItem {
	
    public int gridOption;
    public int gridSelection;
    public String title;
    public int pageId;
    /**
     * The map reference is final but its entries change; the first constructor keeps the caller's
     * array as given.
     */
    public final SparseArray<ActionMessage> pages;
    public int patternOption;

    @Override
    public String toString() {
        return super.toString();
    }

	public PageItem(String title,int pageId,SparseArray<ActionMessage> pages) {
		super();
		this.title = title;
		this.pageId = pageId;
		this.gridSelection = 0;
		this.patternOption = 0;
		this.gridOption = 0;
		this.pages = pages;
	}
	
	/**
	 * A negative id yields an empty title and slot map with every int field 0, without reading the
	 * preferences.
	 */
	public PageItem(int id,SharedPreferences pref) {
        this.title = "";
		this.pages = new SparseArray<>();
		if (0 <= id) {
			String key = "cmd" + id;
			String slotKeyPrefix = key + "n";
			String stored = pref.getString(key, null);
			synchronized (this) {
	            this.title = "";
	            this.gridOption = 0;
	            this.patternOption = 0;
	            this.gridSelection = 0;
	            this.pageId = 0;
	            this.pages.clear();
	            // format: title \t pageId,gridSelection,patternOption,gridOption \t slot ids
	            if (!(stored == null || stored.length() <= 0)) {
	                String[] fields = stored.split("\t");
	                // A record with fewer than three tab fields leaves every default in place;
	                // options are applied only when the second field has at least four
	                // comma-separated entries, and each entry that fails to parse falls back to 0.
	                if (fields.length >= 3) {
	                    this.title = fields[0];
	                    // For the record Intro, tab, 4,0,1,2, tab, 1024,4 the page id is 4,
	                    // gridSelection 0, patternOption 1 and gridOption 2, and slots are read
	                    // from cmd<id>n0 and cmd<id>n1.
	                    String[] options = fields[1].split(",");
	                    if (options.length > 3) {
	                        int parsedPageId;
	                        if (options[0] != null) {
	                            try {
	                                parsedPageId = Integer.parseInt(options[0]);
	                            } catch (NumberFormatException e) {
	                                parsedPageId = 0;
	                            }
	                        } else {
	                            parsedPageId = 0;
	                        }
	                        this.pageId = parsedPageId;
	                        int parsedGridSelection;
	                        if (options[1] != null) {
	                            try {
	                                parsedGridSelection = Integer.parseInt(options[1]);
	                            } catch (NumberFormatException e) {
	                                parsedGridSelection = 0;
	                            }
	                        } else {
	                            parsedGridSelection = 0;
	                        }
	                        this.gridSelection = parsedGridSelection;
	                        int parsedPatternOption;
	                        if (options[2] != null) {
	                            try {
	                                parsedPatternOption = Integer.parseInt(options[2]);
	                            } catch (NumberFormatException e) {
	                                parsedPatternOption = 0;
	                            }
	                        } else {
	                            parsedPatternOption = 0;
	                        }
	                        this.patternOption = parsedPatternOption;
	                        int parsedGridOption;
	                        if (options[3] != null) {
	                            try {
	                                parsedGridOption = Integer.parseInt(options[3]);
	                            } catch (NumberFormatException e) {
	                                parsedGridOption = 0;
	                            }
	                        } else {
	                            parsedGridOption = 0;
	                        }
	                        this.gridOption = parsedGridOption;
	                    }
	                    // The i-th slot id pairs with the string stored under cmd<id>n<i>, so the
	                    // order of ids must match the order of the slot keys.
	                    String[] slotIds = fields[2].split(",");
	                    int len = slotIds.length;
	                    for (int i = 0; i < len; i++) {
	                        String str = pref.getString(slotKeyPrefix + i, null);
	                        // drop a trailing line that holds only spaces
	                        if (str.endsWith(" ") && str.length() > 1) {
	                            // 10 is the newline character; the newline itself is kept and only
	                            // the spaces after it are cut, so abc followed by a newline and
	                            // two spaces becomes abc plus the newline.
	                            int lastBreak = str.lastIndexOf(10);
	                            if (!(lastBreak < 0 || lastBreak == str.length() - 1)) {
	                                boolean onlySpaces = true;
	                                lastBreak++;
	                                String tail = str.substring(lastBreak);
	                                for (int j = 0; j < tail.length(); j++) {
	                                    if (tail.charAt(j) != ' ') {
	                                        onlySpaces = false;
	                                        break;
	                                    }
	                                }
	                                if (onlySpaces) {
	                                    str = str.substring(0, lastBreak);
	                                }
	                            }
	                        }
	                        ActionMessage slot = ActionMessage.deserialize(str);
	                        String slotStr = slotIds[i];
	                        int slotId = -1;
	                        if (slotStr != null) {
	                            try {
	                                slotId = Integer.parseInt(slotStr);
	                            } catch (NumberFormatException e) {
	                                slotId = -1;
	                            }
	                        }
	                        // Slot ids that are negative or unparsable are skipped; a repeated id
	                        // keeps the slot read last.
	                        if (slotId >= 0) {
	                            this.pages.put(slotId, slot);
	                        }
	                    }
	                }
	            }
	        }
		}
	}
	
	/**
	 * Builds a page for pageid with seven empty slots; since SparseArray keeps its keys sorted,
	 * the insertion order here does not set iteration order. Ids other than 1 to 5 get the misc
	 * title.
	 */
	public static PageItem createPage(int pageid, Resources resources ) {
		SparseArray<ActionMessage> sparseArray = new SparseArray<ActionMessage>();
		addEmptySlot(sparseArray, 1024);
		addEmptySlot(sparseArray, 4);
		addEmptySlot(sparseArray, 256);
		addEmptySlot(sparseArray, 8);
		addEmptySlot(sparseArray, 16);
		addEmptySlot(sparseArray, 512);
		addEmptySlot(sparseArray, 32);
		String strTitle;
		if (pageid == 1) {
			strTitle = resources.getString(R.string.page_obs);
		}
		else if (pageid == 2) {
			strTitle = resources.getString(R.string.page_vts);
		}
		else if (pageid == 4) {
			strTitle = resources.getString(R.string.page_anm);
		}
		else if (pageid == 3) {
			strTitle = resources.getString(R.string.page_bothobsvts);
		}
		else if (pageid == 5) {
			strTitle = resources.getString(R.string.page_bothobsanm);
		}
		else {
			strTitle = resources.getString(R.string.page_misc);
		}
		return new PageItem(strTitle,pageid,sparseArray);
	}
	
	/**
	 * Adds an empty slot of type 0 under slotId, replacing any slot already stored at that key.
	 */
	public static void addEmptySlot(
		SparseArray<ActionMessage> pages,
		int slotId) {
		ActionMessage slot = new ActionMessage();
		slot.id = slotId;
		slot.type = 0;
		slot.label = "";
		
		pages.put(slotId, slot);
	}
	
	/**
	 * Id 3 satisfies both isObsPage and isVtsPage, and id 5 both isObsPage and isAnmPage.
	 */
	public static boolean isObsPage(int pageId) {
		return (pageId == 1 || pageId == 3 || pageId == 5);
	}
	
	public static boolean isVtsPage(int pageId) {
		return (pageId == 2 || pageId == 3);
	}
	
	public static boolean isAnmPage(int pageId) {
		return (pageId == 4 || pageId == 5);
	}
	
	/**
	 * Ids outside 1 to 5 fall back to the mic icon.
	 */
	public static int iconResource(PageItem page) {
		int ret = R.drawable.ic_mic;
		int pageid = page.pageId;
		if ( pageid == 1 ) {
			ret = R.drawable.ic_obs;
		}
		else if ( pageid == 2 ) {
			ret = R.drawable.ic_vts_logo;
		}
		else if ( pageid == 3 ) {
			ret = R.drawable.ic_obs_vts;
		}
		else if ( pageid == 4 ) {
			ret = R.drawable.ic_anm_logo;
		}
		else if ( pageid == 5 ) {
			ret = R.drawable.ic_obs_anm;
		}
		return ret;
	}

	/*
	 * removes the stored page and its slot entries
	 */
	public static void clearPage(
			int id,
			SharedPreferences pref) {
		if (id < 0) {
			return;
		}
		String key = "cmd" + id;
		String target = pref.getString(key, null);
		// The slot count is the number of comma-separated ids in the third tab field; a missing,
		// empty or short record gives 0, so only the main key is removed.
		int slotCount;
		String[] slotIds;
		if (target != null
				&& target.length() > 0
				&& (slotIds = target.split("\t")).length >= 3) {
			slotCount = slotIds[2].split(",").length;
		} else {
			slotCount = 0;
		}

		SharedPreferences.Editor edit = pref.edit();
		edit.remove(key);
		if ( 0 < slotCount ) {
			String slotKey = key + "n";
			for (int i = 0; i < slotCount ; i++) {
				edit.remove(slotKey + i);
			}
		}
		// apply writes asynchronously, so the removal may not be on disk yet when this returns.
		edit.apply();
	}
}

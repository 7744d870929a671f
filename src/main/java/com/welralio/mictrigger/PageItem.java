package com.welralio.mictrigger;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

/**
 * A page: title, page id, three display options and its action slots keyed by slot id.
 */
public final class PageItem {
	
    public int gridOption;
    public int gridSelection;
    public String title;
    public int pageId;
    public final SparseArray<ActionMessage> pages;
    public int patternOption;

    @Override
    public String toString() {
        return super.toString();
    }

	/**
	 * Keeps the given map as is; all three options start at 0.
	 */
	public PageItem(String strTitle,int asid,SparseArray<ActionMessage> argMap) {
		super();
		this.title = strTitle;
		this.pageId = asid;
		this.gridSelection = 0;
		this.patternOption = 0;
		this.gridOption = 0;
		this.pages = argMap;
	}
	
	/**
	 * Reads key "cmd"+id and slot i from "cmd"+id+"n"+i. A negative id, or a missing or empty
	 * entry, leaves title "", all numbers 0 and no slots.
	 */
	public PageItem(int id,SharedPreferences pref) {
        this.title = "";
		this.pages = new SparseArray<>();
		if (0 <= id) {
			String key = "cmd" + id;
			String pref_key = key + "n";
			String strTmp = pref.getString(key, null);
			synchronized (this) {
	            this.title = "";
	            this.gridOption = 0;
	            this.patternOption = 0;
	            this.gridSelection = 0;
	            this.pageId = 0;
	            this.pages.clear();
	            // format: title \t pageId,gridSelection,patternOption,gridOption \t slot ids
	            if (!(strTmp == null || strTmp.length() <= 0)) {
	                String[] strAry = strTmp.split("\t");
	                // With fewer than three tab fields the defaults stay; e.g.
	                // "Main\t1,0,2,0\t3,7" gives pageId 1, patternOption 2 and slots 3 and 7.
	                if (strAry.length >= 3) {
	                    this.title = strAry[0];
	                    String[] strParams = strAry[1].split(",");
	                    // The four options are read only when at least four comma values exist;
	                    // each unparsable value becomes 0.
	                    if (strParams.length > 3) {
	                        int slotId5;
	                        if (strParams[0] != null) {
	                            try {
	                                slotId5 = Integer.parseInt(strParams[0]);
	                            } catch (NumberFormatException e) {
	                                slotId5 = 0;
	                            }
	                        } else {
	                            slotId5 = 0;
	                        }
	                        this.pageId = slotId5;
	                        int slotId4;
	                        if (strParams[1] != null) {
	                            try {
	                                slotId4 = Integer.parseInt(strParams[1]);
	                            } catch (NumberFormatException e) {
	                                slotId4 = 0;
	                            }
	                        } else {
	                            slotId4 = 0;
	                        }
	                        this.gridSelection = slotId4;
	                        int slotId3;
	                        if (strParams[2] != null) {
	                            try {
	                                slotId3 = Integer.parseInt(strParams[2]);
	                            } catch (NumberFormatException e) {
	                                slotId3 = 0;
	                            }
	                        } else {
	                            slotId3 = 0;
	                        }
	                        this.patternOption = slotId3;
	                        int slotId2;
	                        if (strParams[3] != null) {
	                            try {
	                                slotId2 = Integer.parseInt(strParams[3]);
	                            } catch (NumberFormatException e) {
	                                slotId2 = 0;
	                            }
	                        } else {
	                            slotId2 = 0;
	                        }
	                        this.gridOption = slotId2;
	                    }
	                    // The preference key follows the list position, while the stored slot id
	                    // is the list value; slots whose id is unparsable or negative are parsed
	                    // but not kept.
	                    String[] aTmp = strAry[2].split(",");
	                    int len = aTmp.length;
	                    for (int i = 0; i < len; i++) {
	                        String str = pref.getString(pref_key + i, null);
	                        // drop a trailing line that holds only spaces
	                        if (str.endsWith(" ") && str.length() > 1) {
	                            // 10 is the newline. A string without one, or ending in one, stays
	                            // as is; e.g. "a\n  " becomes "a\n", keeping the newline.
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
	                        String slotStr = aTmp[i];
	                        int slotId = -1;
	                        if (slotStr != null) {
	                            try {
	                                slotId = Integer.parseInt(slotStr);
	                            } catch (NumberFormatException e2) {
	                                slotId = -1;
	                            }
	                        }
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
	 * Builds a page with seven empty slots, ids 1024, 4, 256, 8, 16, 512 and 32; ids other than 1
	 * to 5 get the misc title.
	 */
	public static PageItem createPage(int pageid, Resources resources ) {
		SparseArray<ActionMessage> sparseArray = new SparseArray<ActionMessage>();
		addPage(sparseArray, 1024);
		addPage(sparseArray, 4);
		addPage(sparseArray, 256);
		addPage(sparseArray, 8);
		addPage(sparseArray, 16);
		addPage(sparseArray, 512);
		addPage(sparseArray, 32);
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
	 * Adds an empty slot of type 0 under asid, replacing any slot already stored at that key.
	 */
	public static void addPage(
		SparseArray<ActionMessage> argPages,
		int asid) {
		ActionMessage obs = new ActionMessage();
		obs.id = asid;
		obs.type = 0;
		obs.label = "";
		
		argPages.put(asid, obs);
	}
	
	/**
	 * Page 3 counts as both OBS and VTS and page 5 as both OBS and ANM, matching the combined
	 * titles in createPage.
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
	
	public static int iconResource(PageItem page) {
		// Page ids other than 1 to 5 keep the mic icon.
		int ret = R.drawable.ic_mic;
		int pageid = page.pageId;
		if ( pageid == 1 ) {
			ret = 2131231127;
		}
		else if ( pageid == 2 ) {
			ret = 2131231150;
		}
		else if ( pageid == 3 ) {
			ret = 2131231136;
		}
		else if ( pageid == 4 ) {
			ret = 2131230964;
		}
		else if ( pageid == 5 ) {
			ret = 2131231128;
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
		int slotCount;
		String[] aTmp;
		// The slot count comes from the third tab field, the list the constructor reads, so keys
		// "n"+0 to count-1 go too; an unreadable entry removes only the main key.
		if (target != null
				&& target.length() > 0
				&& (aTmp = target.split("\t")).length >= 3) {
			slotCount = aTmp[2].split(",").length;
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
		// All removals are applied together in one edit.
		edit.apply();
	}
}

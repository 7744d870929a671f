/*
 * Static helpers for the trigger panels: they map a view id to a panel index, and a panel index to
 * its icon, label text and setting flag. They then fill or update a panel's icon, text and edit
 * marker.
 */
package com.welralio.mictrigger;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class PanelViews {
    /**
     * Panels 0 and 8, and any unknown index, have no icon and give 0; panels 9 and 10 share one
     * icon.
     */
    public static int getIconRes(int panel) {
        switch(panel) {
            case 0:break;
            case 1:return R.drawable.ic_loudshort;
            case 2:return R.drawable.ic_loudgap;
            case 3:return R.drawable.ic_loudlong;
            case 4:return R.drawable.ic_lowshort;
            case 5:return R.drawable.ic_lowgap;
            case 6:return R.drawable.ic_lowlong;
            case 7:return R.drawable.ic_coughshort;
            case 9:
            case 10:return R.drawable.ic_lowloudextra;
            case 8:break;
            default:break;
        }
        return 0;
    }

    public static String getPanelText(int panel) {
        // The label comes from AppSettings.AppearanceSettings.labels, with "" when the panel has
        // none.
        return AppSettings.AppearanceSettings.labels.get(panel,"");
    }

    /**
     * An id that matches no panel gives 0, which the other helpers treat as no panel.
     */
    public static int getPanelIndex(int viewId) {
        if (viewId==R.id.panel_highshort) return 1;
        if (viewId==R.id.panel_highgap) return 2;
        if (viewId==R.id.panel_highlong) return 3;
        if (viewId==R.id.panel_lowshort) return 4;
        if (viewId==R.id.panel_lowgap) return 5;
        if (viewId==R.id.panel_lowlong) return 6;
        if (viewId==R.id.panel_cough) return 7;
        if (viewId==R.id.panel_highextra) return 9;
        if (viewId==R.id.panel_lowextra) return 10;
        if (viewId==R.id.panel_state) return 8;
        return 0;
    }

    /**
     * Each listed panel has its own bit, except panel 8, whose flag is 0x10000 plus the state, so
     * state 2 gives 0x10002; unknown panels give 0.
     */
    public static int getSettingFlag(int panel, int state) {
        switch (panel) {
            case 0: break;
            case 1:return 0x10;
            case 2:return 0x200;
            case 3:return 0x20;
            case 4:return 0x4;
            case 5:return 0x100;
            case 6:return 0x8;
            case 7:return 0x400;
            case 9:return 0x800;
            case 10: return 0x1000;
            case 8:return 0x10000+state;
            default: break;
        }
        return 0;
    }

    /**
     * Returns null when the dialog has no view with that id; otherwise it sets the panel's icon
     * and text from its index before returning it.
     */
    public static ViewGroup findPanel(View dialogView, int panelId) {
        ViewGroup panelView = dialogView.findViewById(panelId);
        if (panelView==null) {
            return null;
        }
        int panel = getPanelIndex(panelId);
        int iconRes = getIconRes(panel);
        ImageView iconView = panelView.findViewById(R.id.iv);
        // A 0 resource clears the image rather than loading resource 0.
        if (iconRes==0) {
            iconView.setImageDrawable(null);
        } else {
            iconView.setImageResource(iconRes);
        }
        String text = getPanelText(panel);
        TextView textView = (TextView) panelView.findViewById(R.id.tv);
        textView.setText(text);
        return panelView;
    }

    public static void setPanelIcon(ViewGroup panelView, int iconId, float alpha) {
        ImageView iconView = (ImageView) panelView.findViewById(R.id.icon);
        // The alpha is set only when an icon is shown, so clearing the icon keeps the old alpha.
        if (iconId==0) {
            iconView.setImageDrawable(null);
        } else {
            iconView.setImageResource(iconId);
            iconView.setAlpha(alpha);
        }
    }
    public static void setPanelDrawable(ViewGroup panelView, Drawable dr, float alpha) {
        ImageView iconView = (ImageView) panelView.findViewById(R.id.icon);
        iconView.setImageDrawable(dr);
        iconView.setAlpha(alpha);
    }
    /**
     * The marker shows the in-target image when selected and the in-edit image otherwise; with
     * hasIcon false it is INVISIBLE, so it still takes up space.
     */
    public static void setEditIcon(ViewGroup panelView, boolean hasIcon, boolean selected) {
        ImageView iconView= ((ImageView) panelView.findViewById(R.id.iv_inedit));
        iconView.setImageResource(selected ? R.drawable.ic_intarget36 : R.drawable.ic_inedit36);
        iconView.setVisibility(hasIcon?View.VISIBLE:View.INVISIBLE);
    }

}

/*
 * Holds the six views of one step row and builds them from a root view with bind. Bind looks up
 * five children by id and fails before construction if any of them is absent. The constructor only
 * stores its arguments, so bind is the path that checks them.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * View binding of one calibration step row (include_calibstep).
 */
public final class StepRow {
    public final View root;
    public final ImageView arrow;
    public final ImageView icon;
    public final TextView value;
    public final ProgressBar progressBar;
    public final TextView title;

    public StepRow(View root, ImageView arrow, ImageView icon, TextView value, ProgressBar progressBar, TextView title) {
        this.root = root;
        this.arrow = arrow;
        this.icon = icon;
        this.value = value;
        this.progressBar = progressBar;
        this.title = title;
    }

    public static StepRow bind(View root) {
        ImageView arrow = (ImageView) ViewBindings.findChildViewById(root, R.id.arrow);
        ImageView icon = (ImageView) ViewBindings.findChildViewById(root, R.id.icon);
        TextView value = (TextView) ViewBindings.findChildViewById(root, R.id.value);
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, R.id.progress_bar);
        TextView title = (TextView) ViewBindings.findChildViewById(root, R.id.title);
        // A missing child throws NullPointerException naming the root's id resource. If the root
        // has no resolvable id, getResourceName throws Resources.NotFoundException first, and that
        // exception surfaces instead.
        if (arrow == null || icon == null || value == null || progressBar == null || title == null) {
            throw new NullPointerException("Missing required view in ".concat(root.getResources().getResourceName(root.getId())));
        }
        return new StepRow(root, arrow, icon, value, progressBar, title);
    }
}

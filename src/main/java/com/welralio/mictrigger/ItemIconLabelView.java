/*
 * An ItemIconView whose title is also drawn in two StrokeTextView layers, a shadow and a stroke,
 * each filled by bindStrokeText whenever updateViews runs.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ItemIconLabelView extends ItemIconView {
    public StrokeTextView shadowText;
    public StrokeTextView strokeText;

    public ItemIconLabelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * A string title wins over a resource id; with neither, the layer is hidden.
     */
    public final void bindStrokeText(StrokeTextView strokeTextView) {
        String str = this.title;
        if (str != null) {
            strokeTextView.setText(str);
        } else {
            int resId = this.titleResId;
            if (resId != 0) {
                strokeTextView.setText(resId);
            }
        }
        strokeTextView.setVisibility((this.title == null && this.titleResId <= 0) ? View.GONE : View.VISIBLE);
    }

    @Override // com.welralio.mictrigger.ItemIconView
    public final void onFinishInflate() {
        this.shadowText = findViewById(R.id.descshadow);
        this.strokeText = findViewById(R.id.descstroke);
        super.onFinishInflate();
    }

    @Override // com.welralio.mictrigger.ItemIconView
    public final void updateViews() {
        super.updateViews();
        if (this.shadowText != null) {
            bindStrokeText(this.shadowText);
        }
        if (this.strokeText != null) {
            bindStrokeText(this.strokeText);
        }
    }
}

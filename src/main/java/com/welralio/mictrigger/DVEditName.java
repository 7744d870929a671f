/*
 * Layout for entering a label: after inflation the erase icon gets its click handler, the host
 * wires the apply and cancel buttons, and getLabel reads the typed text.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class DVEditName extends ConstraintLayout {
    public static final int NONE = 0;
	public DVEditName(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public final void onFinishInflate() {
		// Child views exist only once inflation finishes, so the erase listener is attached here
		// rather than in the constructor.
		super.onFinishInflate();
		// アイコンボタン
		findViewById(R.id.iv_erase).setOnClickListener(new StepEraseTileResetClickListener(1,this));
	}
	
	public void setOnClickApply(View.OnClickListener listener) {
		TextView view = findViewById(R.id.tv_apply);
		// A null listener only disables the button and leaves its visibility as is; a non-null one
		// also makes it visible.
		if (listener == null) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
			view.setOnClickListener(listener);
			view.setVisibility(View.VISIBLE);
		}
	}	
	public void setOnClickCancel(View.OnClickListener listener) {
		TextView view = findViewById(R.id.tv_cancel);
		if (listener == null) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
			view.setOnClickListener(listener);
			view.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public final void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }
	
	public String getLabel() {
		EditText et = findViewById(R.id.et_label);
		// Returns an empty string when the layout has no et_label view.
		return et == null? "" : et.getText().toString();
	}
}

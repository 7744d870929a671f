/*
 * A text view that draws its glyphs as outlines, with the stroke width read once from the layout
 * attributes.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {
	public float strokeWidth;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		// The first attribute of AttrIds.styleable is read as a pixel size, 0 when it is absent.
		strokeWidth = array.getDimensionPixelSize(0, 0);
		array.recycle();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		Paint textPaint = getPaint();
		// The view's own paint is switched to stroke style before each draw, so the superclass
		// renders outlines of width strokeWidth.
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(strokeWidth);
		super.onDraw(canvas);
	}
}

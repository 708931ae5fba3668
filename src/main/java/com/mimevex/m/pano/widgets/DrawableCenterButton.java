/*
 * A Button that draws its top or bottom compound drawable and its text as one block centred
 * vertically, and can mark itself selected with a bar along its bottom edge. onDraw does this work
 * before the normal Button drawing, so the canvas shift moves the drawable and the text.
 */
package com.mimevex.m.pano.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.mimevex.m.pano.R;

public class DrawableCenterButton extends Button {

	private Context context ;

	private boolean selected = false ;

	private Paint selectPaint ;

	public DrawableCenterButton(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
	}

	// Draws the selection bar and shifts the canvas so drawable and text sit vertically centered.
	private Canvas drawCentered(Canvas canvas) {
		// The bar is painted before the canvas is translated, so it stays on the bottom 10 pixels.
		if(selected){
			selectPaint = new Paint() ;
			selectPaint.setColor(context.getResources().getColor(R.color.main_color));
			canvas.drawRect(0, canvas.getHeight()-10, canvas.getWidth(), canvas.getHeight(), selectPaint);
		}
		final Drawable[] drawables = getCompoundDrawables();
		if (drawables == null) {
			return canvas;
		}
		Drawable topDrawable = drawables[1];
		if (topDrawable == null) {
			topDrawable = drawables[3];
		}
		float textHeight, drawableHeight;
		textHeight = getPaint().getTextSize();
		drawableHeight = topDrawable.getIntrinsicHeight();

		// Example: height 120, text size 30, drawable 48 and padding 6 give a body of 84, a top
		// padding of 36 and dy of -18, so the block laid out from y 36 is drawn from y 18, with 18
		// pixels above and below it.
		float bodyHeight = textHeight + drawableHeight + getCompoundDrawablePadding();
		setPadding(0,(int) (getHeight() - bodyHeight), 0, 0);
		
		float dy = (bodyHeight - getHeight()) / 2; 
		canvas.translate(0, dy);
		return canvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCentered(canvas);
		super.onDraw(canvas);
	}

	/**
	 * The change shows on the next draw; this method does not request one.
	 */
	public void setSelect(boolean selected){
		this.selected = selected ;
	}

}

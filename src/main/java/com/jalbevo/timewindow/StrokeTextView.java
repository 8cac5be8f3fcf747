/*
 * Draws outlined text by holding a second, detached TextView whose paint fills and strokes, and
 * drawing it under its own text on the same canvas. Measure, layout, padding, gravity, text size
 * and typeface are passed on to that view so both texts line up; text has to be set through
 * setMyText for the outline to follow. The text colour is one colour or a linear gradient rebuilt
 * when the layout changes.
 */
package com.jalbevo.timewindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 描边TextView，有正常样式
 */
public class StrokeTextView extends TextView
{
	public final TextView strokeView;//用于描边的TextView

	public boolean enableBorder = false;
	public int[] gradientColors;

	public StrokeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		strokeView = new TextView(context, attrs, 0);
		strokeView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (enableBorder) {
			// Drawn first so the normal text covers the inner part of the thicker stroked glyphs
			// and only the outline shows around it.
			strokeView.draw(canvas);
		}
		super.onDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (enableBorder) {
			strokeView.layout(left,top,right,bottom);
		}
		super.onLayout(changed, left, top, right, bottom);
		// gradientColors is read here, so setTextViewStyles must have been called before the first
		// layout.
		if (changed && gradientColors.length>1) {
			getPaint().setShader(getLinearGradient());
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (enableBorder) {
			strokeView.measure(widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setEnableBorder(boolean enable) {
		enableBorder = enable;
		if (enable) {
			// strokeView is measured and laid out only while enabled, so enabling asks for a new
			// pass.
			requestLayout();
		}
	}

	@Override
	public void setGravity(int gravity)
	{
		super.setGravity(gravity);
		// TextView's constructor calls setGravity before strokeView is assigned.
		if (strokeView != null)
		{
			strokeView.setGravity(gravity);
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		strokeView.setLayoutParams(params);
		super.setLayoutParams(params);
	}

	public void setMyText(CharSequence text)
	{
		super.setText(text);
		strokeView.setText(text);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		super.setPadding(left,top,right,bottom);
		strokeView.setPadding(left,top,right,bottom);
	}

	public void setStrokeColor(int color)
	{
		strokeView.setTextColor(color);
	}

	public void setStrokeWidth(int width)
	{
		strokeView.getPaint().setStrokeWidth(width);
		invalidate();
	}

	public void setTextSize(float size)
	{
		strokeView.setTextSize(size);
		super.setTextSize(size);
	}

	//设置文字颜色
	public void setTextViewStyles(int... colors) {
		gradientColors = colors;
		// An empty array is only stored; shader and colour stay as they were.
		if (colors.length==1) {
			getPaint().setShader(null);
			super.setTextColor(colors[0]);
		}
        else if (colors.length>1) {
			super.setTextColor(Color.BLACK);
			getPaint().setShader(getLinearGradient());
		}
		invalidate();
	}
	private LinearGradient getLinearGradient() {
		// Runs across the measured width and rises from 1/1.2 to 1/1.8 of the height; e.g. height
		// 120 gives y from 100 to about 66.7, with the end colours clamped beyond.
		return new LinearGradient(0.0F,getMeasuredHeight()/1.2F,getMeasuredWidth(),
			getMeasuredHeight()/1.8F,gradientColors,null,Shader.TileMode.CLAMP);
	}

	@Override
	public void setTypeface(Typeface tf)
	{
		super.setTypeface(tf);
		if (strokeView != null)//避免空指针异常
		{
			strokeView.setTypeface(tf);
		}
	}
}

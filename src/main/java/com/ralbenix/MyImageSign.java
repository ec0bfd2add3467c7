package com.ralbenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature surface of showSign: a view of the given size that draws the finger's path as it
 * moves. Touch down starts a stroke, move extends it; showSign reads the path by get_path().
 */
public class MyImageSign extends View {
	private int screenw;
	private int screenh;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();

	public MyImageSign(Context context, int screenw, int screenh) {
		super(context);
		this.screenw = screenw;
		this.screenh = screenh;
		mPaint.setStrokeWidth(11);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(Color.BLUE);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(screenw, screenh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(event.getX(), event.getY());
			break;
		}
		invalidate();
		return true;
	}

	public Path get_path() {
		return mPath;
	}
}

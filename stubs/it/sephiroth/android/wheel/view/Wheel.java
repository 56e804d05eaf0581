/*
 * Keeps one value clamped to -1..1, set from the horizontal distance since touch-down divided by
 * the view width. It reports that value and its rounded step to the listener on touch-down, on
 * each move and on up or cancel, and the drawn ticks shift with it.
 */
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.wheel.R;

// Stand-in for the sephiroth android-wheel library's Wheel, which no registry serves: a horizontal
// dial dragged sideways. Its value runs from -1 to 1 (one view width of drag moves it by 1), and
// the rounded value is value * ticks * numRotations, one step per tick passing the centre.
public class Wheel extends View {

	public interface OnScrollListener {
		void onScrollStarted(Wheel view, float value, int roundValue);

		void onScroll(Wheel view, float value, int roundValue);

		void onScrollFinished(Wheel view, float value, int roundValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int ticks;
	private final int numRotations;

	private OnScrollListener listener;
	private float value;
	private float downX;
	private float downValue;

	public Wheel(Context context) {
		this(context, null);
	}

	public Wheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Wheel);
		ticks = a.getInteger(R.styleable.Wheel_ticks, 28);
		numRotations = a.getInteger(R.styleable.Wheel_numRotations, 2);
		a.recycle();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	private int roundValue() {
		return Math.round(value * ticks * numRotations);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		int height = (int) (48 * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float centreX = width / 2;
		float centreY = height / 2;

		paint.setColor(0xffdddddd);
		canvas.drawRect(0, height * 0.2f, width, height * 0.8f, paint);

		// One tick per rounded step; a full rotation's tick is longer. They follow the finger.
		int steps = Math.max(1, ticks * numRotations);
		float spacing = width / steps;
		paint.setColor(0xff555555);
		paint.setStrokeWidth(density);
		for (int i = -steps; i <= steps; i++) {
			float x = centreX + i * spacing + value * width;
			if (x < 0 || x > width) {
				continue;
			}
			float half = ticks > 0 && i % ticks == 0 ? height * 0.3f : height * 0.15f;
			canvas.drawLine(x, centreY - half, x, centreY + half, paint);
		}

		paint.setColor(0xff33b5e5);
		paint.setStrokeWidth(3 * density);
		canvas.drawLine(centreX, 0, centreX, height, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downX = event.getX();
			downValue = value;
			if (listener != null) {
				listener.onScrollStarted(this, value, roundValue());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (getWidth() > 0) {
				value = Math.max(-1f, Math.min(1f, downValue + (event.getX() - downX) / getWidth()));
				invalidate();
			}
			if (listener != null) {
				listener.onScroll(this, value, roundValue());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onScrollFinished(this, value, roundValue());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

// Stand-in for the kankan wheel library's WheelView, which no registry serves: a vertical wheel
// showing its current item with the neighbours above and below; a vertical drag steps through
// the items, one per item height.
public class WheelView extends View {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;
	private final int itemHeight;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private Interpolator interpolator;
	private float lastY;
	// Drag distance, in pixels, not yet turned into item steps. Positive means dragged upwards.
	private float dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 24 * getResources().getDisplayMetrics().density;
		itemHeight = (int) (textSize * 1.5f);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	// Out-of-range indexes wrap round when cyclic and are clamped otherwise.
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	// Kept only; the wheel steps without animating.
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		float widest = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			widest = Math.max(widest, paint.measureText(adapter.getItemText(i)));
		}
		int width = (int) widest + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
		int height = 3 * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f - dragged;
		// Two items each side, so the gaps fill in while the drag shifts them.
		for (int offset = -2; offset <= 2; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = Math.floorMod(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setTextSize(offset == 0 ? textSize : textSize * 0.7f);
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			float y = centreY + offset * itemHeight - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItemText(index), centreX, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastY = event.getY();
			dragged = 0;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragged += lastY - event.getY();
			lastY = event.getY();
			while (Math.abs(dragged) >= itemHeight) {
				int step = dragged > 0 ? 1 : -1;
				int before = currentItem;
				setCurrentItem(currentItem + step);
				if (currentItem == before) {
					// At an end of a non-cyclic wheel: drop the rest so a drag back acts at once.
					dragged = 0;
					break;
				}
				dragged -= step * itemHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragged = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

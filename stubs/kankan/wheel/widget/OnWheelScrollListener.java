package kankan.wheel.widget;

// Stand-in for the kankan wheel library's OnWheelScrollListener, which no registry serves: told
// when a drag on a WheelView starts and when it ends.
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

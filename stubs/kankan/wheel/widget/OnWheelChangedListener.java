package kankan.wheel.widget;

// Stand-in for the kankan wheel library's OnWheelChangedListener, which no registry serves: told
// each time a WheelView's current item changes.
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

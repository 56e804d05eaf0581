package kankan.wheel.widget.adapters;

import android.content.Context;

// Stand-in for the kankan wheel library's NumericWheelAdapter, which no registry serves: the
// whole numbers from min to max as the items of a WheelView.
public class NumericWheelAdapter {

	private final int min;
	private final int max;

	// The context is taken for the callers' sake; plain numbers need nothing from it.
	public NumericWheelAdapter(Context context, int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return Math.max(0, max - min + 1);
	}

	public String getItemText(int index) {
		return Integer.toString(min + index);
	}
}

/*
 * Draws every series again on each onDraw: the bounds are taken afresh from all points, y is
 * widened by 1 each way when flat, and each series is sorted by x and mapped into the plot box
 * before drawSeries. A drag reuses the plot width from the last draw and clamps the viewport start
 * to the data's x span.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Stand-in for GraphView 3.x's GraphView, which no registry serves (Maven Central has only 4.x,
// with another API): a titled graph with a grid, axis labels and series over an x viewport that a
// horizontal drag scrolls (setScalable is only stored). Subclasses draw the series.
public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private static final int LABELS = 4;

	private final String title;
	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private final float density;

	private double viewportStart;
	private double viewportSize;
	private boolean scalable;
	private boolean scrollable;
	private float plotWidth;
	private float lastX;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * density);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setGroupingUsed(false);
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public List<GraphViewSeries> getSeries() {
		return series;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	// A size of 0 or less shows the whole span of the data.
	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void redrawAll() {
		invalidate();
	}

	protected String formatLabel(double value, boolean isValueX) {
		return numberFormat.format(value);
	}

	// Draws one series; xs and ys are its points on screen, in x order.
	protected abstract void drawSeries(Canvas canvas, float[] xs, float[] ys, Paint paint);

	// {minX, maxX, minY, maxY} over all series, or null when there are no points.
	private double[] dataBounds() {
		double[] bounds = null;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.getValues()) {
				if (bounds == null) {
					bounds = new double[] {d.valueX, d.valueX, d.valueY, d.valueY};
				}
				bounds[0] = Math.min(bounds[0], d.valueX);
				bounds[1] = Math.max(bounds[1], d.valueX);
				bounds[2] = Math.min(bounds[2], d.valueY);
				bounds[3] = Math.max(bounds[3], d.valueY);
			}
		}
		return bounds;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float textSize = paint.getTextSize();
		float gap = 4 * density;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(density);

		paint.setColor(style.horizontalLabelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		if (title != null) {
			canvas.drawText(title, width / 2, textSize + gap, paint);
		}

		double[] bounds = dataBounds();
		if (bounds == null) {
			return;
		}
		double minY = bounds[2];
		double maxY = bounds[3];
		if (minY == maxY) {
			minY -= 1;
			maxY += 1;
		}
		double start = viewportSize > 0 ? viewportStart : bounds[0];
		double size = viewportSize > 0 ? viewportSize : bounds[1] - bounds[0];

		String[] yLabels = new String[LABELS];
		float yLabelWidth = 0;
		for (int i = 0; i < LABELS; i++) {
			yLabels[i] = formatLabel(minY + (maxY - minY) * i / (LABELS - 1), false);
			yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
		}
		float left = yLabelWidth + 2 * gap;
		float top = 2 * (textSize + gap);
		float right = width - gap;
		float bottom = height - textSize - 2 * gap;
		plotWidth = right - left;

		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < LABELS; i++) {
			float y = bottom - (bottom - top) * i / (LABELS - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(style.verticalLabelsColor);
			canvas.drawText(yLabels[i], left - gap, y + textSize / 3, paint);
		}

		// With a zero-wide viewport (a single x) there is one label, in the middle.
		paint.setTextAlign(Paint.Align.CENTER);
		int xLabels = size > 0 ? LABELS : 1;
		for (int i = 0; i < xLabels; i++) {
			double x = size > 0 ? start + size * i / (LABELS - 1) : start;
			float sx = size > 0 ? left + plotWidth * i / (LABELS - 1) : left + plotWidth / 2;
			paint.setColor(style.gridColor);
			canvas.drawLine(sx, top, sx, bottom, paint);
			String label = formatLabel(x, true);
			float half = paint.measureText(label) / 2;
			paint.setColor(style.horizontalLabelsColor);
			canvas.drawText(label, Math.max(half, Math.min(width - half, sx)), bottom + textSize + gap, paint);
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		paint.setColor(0xff0077cc);
		paint.setStrokeWidth(2 * density);
		for (GraphViewSeries s : series) {
			GraphViewData[] points = s.getValues().clone();
			Arrays.sort(points, (a, b) -> Double.compare(a.valueX, b.valueX));
			float[] xs = new float[points.length];
			float[] ys = new float[points.length];
			for (int i = 0; i < points.length; i++) {
				xs[i] = size > 0 ? left + (float) ((points[i].valueX - start) / size) * plotWidth : left + plotWidth / 2;
				ys[i] = bottom - (float) ((points[i].valueY - minY) / (maxY - minY)) * (bottom - top);
			}
			drawSeries(canvas, xs, ys, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(lastX - event.getX());
			lastX = event.getX();
			break;
		default:
			break;
		}
		return true;
	}

	// Dragging left by the plot's width moves the viewport on by its size.
	private void scrollBy(float pixels) {
		double[] bounds = dataBounds();
		if (bounds == null || viewportSize <= 0 || plotWidth <= 0) {
			return;
		}
		viewportStart += pixels / plotWidth * viewportSize;
		viewportStart = Math.max(bounds[0], Math.min(bounds[1] - viewportSize, viewportStart));
		invalidate();
	}
}

package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

// Stand-in for GraphView 3.x's LineGraphView, which no registry serves (Maven Central has only
// 4.x, with another API): a GraphView drawing each series as a line through its points.
public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, float[] xs, float[] ys, Paint paint) {
		if (xs.length == 1) {
			canvas.drawCircle(xs[0], ys[0], paint.getStrokeWidth() * 1.5f, paint);
		}
		for (int i = 1; i < xs.length; i++) {
			canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
		}
	}
}

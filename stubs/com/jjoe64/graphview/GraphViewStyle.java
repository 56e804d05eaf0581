package com.jjoe64.graphview;

import android.graphics.Color;

// Stand-in for GraphView 3.x's GraphViewStyle, which no registry serves (Maven Central has only
// 4.x, with another API): the colours of a GraphView's grid and axis labels.
public class GraphViewStyle {

	int gridColor = Color.LTGRAY;
	int verticalLabelsColor = Color.DKGRAY;
	int horizontalLabelsColor = Color.DKGRAY;

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setVerticalLabelsColor(int color) {
		verticalLabelsColor = color;
	}

	public void setHorizontalLabelsColor(int color) {
		horizontalLabelsColor = color;
	}
}

package com.jjoe64.graphview;

// Stand-in for GraphView 3.x's GraphViewSeries, which no registry serves (Maven Central has only
// 4.x, with another API): the points of one line of a GraphView.
public class GraphViewSeries {

	private final GraphView.GraphViewData[] values;

	public GraphViewSeries(GraphView.GraphViewData[] values) {
		this.values = values;
	}

	public GraphView.GraphViewData[] getValues() {
		return values;
	}
}

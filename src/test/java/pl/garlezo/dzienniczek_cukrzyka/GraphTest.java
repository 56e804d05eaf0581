/*
 * Robolectric tests for the Graph screen, run end to end. openGraph clears Graph's static type and
 * range choices and launches MainActivity. It picks mmol/L in the first-run dialog, stores three
 * results for the current account, then builds Graph from the intent that the Graph tab starts.
 * points waits for the main looper, then reads the first series of the GraphView inside the Graph
 * layout as a map from date to value. The expected map is built by nesting expect calls.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

	/**
	 * One day in milliseconds (86,400,000); the L makes the product, and every date computed from
	 * it, a long.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Taken once per test instance, so the dates saved in openGraph and the x values built by
	 * expect are exactly equal.
	 */
	final long now = System.currentTimeMillis();

	// First run with mmol/L picked, three results for the default account, then the Graph tab.
	private Graph openGraph() {
		// These fields are static and survive between tests, so a spinner choice from one test
		// would otherwise filter the next.
		Graph.Typ = 0;
		Graph.Date = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.bUnit2).performClick();
		DB db = new DB(main);
		// Points are expected at the fourth argument (6.7, 10.0, 5.0), the mmol/L values, because
		// bUnit2 was picked above.
		db.saveMes(MainActivity.Acc_name, now, 120, 6.7, 0, 0, 0);
		db.saveMes(MainActivity.Acc_name, now - 3 * DAY, 180, 10.0, 2, 0, 0);
		db.saveMes(MainActivity.Acc_name, now - 20 * DAY, 90, 5.0, 2, 0, 0);
		main.findViewById(R.id.TabGraphAmain).performClick();
		return Robolectric.buildActivity(Graph.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	// The drawn points as date -> value, or null when the graph area is empty.
	private static TreeMap<Double, Double> points(Graph g) {
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout layout = (LinearLayout) g.findViewById(R.id.Graph);
		// An account without results leaves the layout with no GraphView.
		if (layout.getChildCount() == 0)
			return null;
		TreeMap<Double, Double> m = new TreeMap<>();
		for (GraphView.GraphViewData d : ((GraphView) layout.getChildAt(0)).getSeries().get(0).getValues())
			m.put(d.valueX, d.valueY);
		return m;
	}

	private TreeMap<Double, Double> expect(long daysAgo, double value, TreeMap<Double, Double> m) {
		m.put((double) (now - daysAgo * DAY), value);
		return m;
	}

	@Test
	public void graphDrawsAccountResultsAndFollowsChosenAccount() {
		Graph g = openGraph();
		assertEquals(expect(0, 6.7, expect(3, 10.0, expect(20, 5.0, new TreeMap<>()))), points(g));

		new DB(g).saveFormData("Ola", "", 0, 0);
		shadowOf(g).clickMenuItem(R.id.graph_choose_acc);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The row is looked up by name, so the test does not depend on the order of getAccNames.
		shadowOf(chooser).clickOnItem(new DB(g).getAccNames().indexOf("Ola"));
		assertEquals("Ola", g.getSupportActionBar().getSubtitle());
		assertEquals(null, points(g));
	}

	@Test
	public void typeAndRangeSpinnersFilterResults() {
		Graph g = openGraph();
		((Spinner) g.findViewById(R.id.spinnerGraphTyp)).setSelection(3);
		// Type position 3 keeps only the two results saved with a fifth argument of 2.
		assertEquals(expect(3, 10.0, expect(20, 5.0, new TreeMap<>())), points(g));
		((Spinner) g.findViewById(R.id.spinnerGraphDate)).setSelection(1);
		// Range position 1 also drops the result from 20 days ago and keeps the one from 3 days
		// ago.
		assertEquals(expect(3, 10.0, new TreeMap<>()), points(g));
	}
}

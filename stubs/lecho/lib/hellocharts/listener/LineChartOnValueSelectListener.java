// Stand-in for the hellocharts library's lecho.lib.hellocharts.listener.LineChartOnValueSelectListener (the library is not served
// here): told when a tap on the chart hits a point, or misses every point.
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.PointValue;

public interface LineChartOnValueSelectListener {
	void onValueSelected(int lineIndex, int pointIndex, PointValue value);

	void onValueDeselected();
}

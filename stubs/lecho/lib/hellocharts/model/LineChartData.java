// Stand-in for the hellocharts library's lecho.lib.hellocharts.model.LineChartData (the library is not served here): the lines, the two
// axes, the value the filled area reaches down to, and the size of point labels (sp).
package lecho.lib.hellocharts.model;

import java.util.List;

public class LineChartData {
	private final List<Line> lines;
	private float baseValue;
	private Axis axisXBottom;
	private Axis axisYLeft;
	private int valueLabelTextSize = 12;

	public LineChartData(List<Line> lines) {
		this.lines = lines;
	}

	public List<Line> getLines() {
		return lines;
	}

	public float getBaseValue() {
		return baseValue;
	}

	public void setBaseValue(float baseValue) {
		this.baseValue = baseValue;
	}

	public Axis getAxisXBottom() {
		return axisXBottom;
	}

	public void setAxisXBottom(Axis axisXBottom) {
		this.axisXBottom = axisXBottom;
	}

	public Axis getAxisYLeft() {
		return axisYLeft;
	}

	public void setAxisYLeft(Axis axisYLeft) {
		this.axisYLeft = axisYLeft;
	}

	public int getValueLabelTextSize() {
		return valueLabelTextSize;
	}

	public void setValueLabelTextSize(int valueLabelTextSize) {
		this.valueLabelTextSize = valueLabelTextSize;
	}
}

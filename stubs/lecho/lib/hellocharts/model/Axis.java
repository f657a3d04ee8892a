// Stand-in for the hellocharts library's lecho.lib.hellocharts.model.Axis (the library is not served here): an axis's marks, name, grid
// lines and text (size in sp; labels cut to maxLabelChars).
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Axis {
	private List<AxisValue> values = new ArrayList<AxisValue>();
	private String name;
	private boolean hasLines;
	private int lineColor = Color.LTGRAY;
	private int textColor = Color.GRAY;
	private int textSize = 12;
	private int maxLabelChars = 4;

	public List<AxisValue> getValues() {
		return values;
	}

	public void setValues(List<AxisValue> values) {
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean hasLines() {
		return hasLines;
	}

	public void setHasLines(boolean hasLines) {
		this.hasLines = hasLines;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getMaxLabelChars() {
		return maxLabelChars;
	}

	public void setMaxLabelChars(int maxLabelChars) {
		this.maxLabelChars = maxLabelChars;
	}
}

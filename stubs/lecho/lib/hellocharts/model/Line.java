// Stand-in for the hellocharts library's lecho.lib.hellocharts.model.Line (the library is not served here): a line's points and how it is
// drawn (stroke width and point radius in dp).
package lecho.lib.hellocharts.model;

import java.util.List;

public class Line {
	private final List<PointValue> values;
	private int color;
	private boolean filled;
	private boolean hasLabels;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private int strokeWidth = 3;
	private int pointRadius = 6;

	public Line(List<PointValue> values) {
		this.values = values;
	}

	public List<PointValue> getValues() {
		return values;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Points are drawn as circles, the one shape there is. */
	public void setShape(ValueShape shape) {
	}

	/** Lines are drawn straight from point to point. */
	public void setCubic(boolean cubic) {
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public boolean hasLabels() {
		return hasLabels;
	}

	public void setHasLabels(boolean hasLabels) {
		this.hasLabels = hasLabels;
	}

	public boolean hasLines() {
		return hasLines;
	}

	public void setHasLines(boolean hasLines) {
		this.hasLines = hasLines;
	}

	public boolean hasPoints() {
		return hasPoints;
	}

	public void setHasPoints(boolean hasPoints) {
		this.hasPoints = hasPoints;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public int getPointRadius() {
		return pointRadius;
	}

	public void setPointRadius(int pointRadius) {
		this.pointRadius = pointRadius;
	}
}

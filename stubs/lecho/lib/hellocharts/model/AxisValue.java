// Stand-in for the hellocharts library's lecho.lib.hellocharts.model.AxisValue (the library is not served here): a labelled mark on an
// axis.
package lecho.lib.hellocharts.model;

public class AxisValue {
	private final float value;
	private String label;

	public AxisValue(float value) {
		this.value = value;
		this.label = String.valueOf(value);
	}

	public AxisValue setLabel(String label) {
		this.label = label;
		return this;
	}

	public float getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}

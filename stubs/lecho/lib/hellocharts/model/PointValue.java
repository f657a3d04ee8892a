// Stand-in for the hellocharts library's lecho.lib.hellocharts.model.PointValue (the library is not served here).
package lecho.lib.hellocharts.model;

public class PointValue {
	private final float x;
	private final float y;

	public PointValue(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}

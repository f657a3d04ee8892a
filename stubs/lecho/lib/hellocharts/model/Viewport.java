// Stand-in for the hellocharts library's lecho.lib.hellocharts.model.Viewport (the library is not served here): the part of the value
// space a chart shows, in chart values (top above bottom).
package lecho.lib.hellocharts.model;

public class Viewport {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public Viewport() {
	}

	public Viewport(Viewport v) {
		left = v.left;
		top = v.top;
		right = v.right;
		bottom = v.bottom;
	}
}

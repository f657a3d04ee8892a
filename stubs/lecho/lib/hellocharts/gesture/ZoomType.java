// Stand-in for the hellocharts library's lecho.lib.hellocharts.gesture.ZoomType (the library is not served here).
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
	HORIZONTAL
}

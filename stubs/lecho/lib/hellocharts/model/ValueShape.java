// Stand-in for the hellocharts library's lecho.lib.hellocharts.model.ValueShape (the library is not served here).
package lecho.lib.hellocharts.model;

public enum ValueShape {
	CIRCLE
}

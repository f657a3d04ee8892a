// Stand-in for the hellocharts library's lecho.lib.hellocharts.view.LineChartView (the library
// is not served here): a chart view that holds its data and viewports and draws plainly the
// axes' marks and names and each line with its points and labels. A tap, while the chart is
// interactive, reports the point under the finger (or none) to the value-select listener. It
// neither zooms nor animates: the zoom settings are taken and have no effect, and
// startDataAnimation just redraws.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends View {
	private static final int MARGIN_DP = 32;
	private static final int TOUCH_DP = 24;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private LineChartData data;
	private Viewport maximumViewport = new Viewport();
	private Viewport currentViewport = new Viewport();
	private boolean viewportCalculation = true;
	private boolean interactive = true;
	private LineChartOnValueSelectListener listener;

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setLineChartData(LineChartData data) {
		this.data = data;
		if (viewportCalculation) {
			Viewport v = new Viewport();
			v.left = v.bottom = Float.MAX_VALUE;
			v.right = v.top = -Float.MAX_VALUE;
			for (Line line : data.getLines()) {
				for (PointValue p : line.getValues()) {
					v.left = Math.min(v.left, p.getX());
					v.right = Math.max(v.right, p.getX());
					v.bottom = Math.min(v.bottom, p.getY());
					v.top = Math.max(v.top, p.getY());
				}
			}
			maximumViewport = v;
			currentViewport = new Viewport(v);
		}
		invalidate();
	}

	public Viewport getMaximumViewport() {
		return maximumViewport;
	}

	public void setMaximumViewport(Viewport viewport) {
		maximumViewport = new Viewport(viewport);
		invalidate();
	}

	/**
	 * Unlike hellocharts, which clamps the current viewport to lie within the maximum viewport,
	 * this stub copies it as given, even when it reaches past the maximum.
	 */
	public void setCurrentViewport(Viewport viewport) {
		currentViewport = new Viewport(viewport);
		invalidate();
	}

	public void setViewportCalculationEnabled(boolean enabled) {
		viewportCalculation = enabled;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Hellocharts draws a touched point as selected while this is on; this stub ignores the flag
	 * and never draws a selection.
	 */
	public void setValueSelectionEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setZoomType(ZoomType type) {
	}

	public void setMaxZoom(float maxZoom) {
	}

	public void startDataAnimation() {
		invalidate();
	}

	private float margin() {
		return MARGIN_DP * density;
	}

	/** Screen x of a chart x in the current viewport. */
	private float px(float x) {
		float w = currentViewport.right - currentViewport.left;
		return margin() + (x - currentViewport.left) / (w == 0 ? 1 : w) * (getWidth() - 2 * margin());
	}

	/** Screen y of a chart y in the current viewport. */
	private float py(float y) {
		float h = currentViewport.top - currentViewport.bottom;
		return getHeight() - margin() - (y - currentViewport.bottom) / (h == 0 ? 1 : h) * (getHeight() - 2 * margin());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null) {
			return;
		}
		float top = margin(), bottom = getHeight() - margin(), left = margin(), right = getWidth() - margin();
		Axis x = data.getAxisXBottom();
		if (x != null) {
			setText(x.getTextColor(), x.getTextSize());
			for (AxisValue v : x.getValues()) {
				float at = px(v.getValue());
				drawMark(canvas, x, at, top, at, bottom);
				canvas.drawText(cut(x, v.getLabel()), at, bottom + paint.getTextSize(), paint);
			}
			if (x.getName() != null) {
				canvas.drawText(x.getName(), (left + right) / 2, getHeight() - paint.getTextSize() / 2, paint);
			}
		}
		Axis y = data.getAxisYLeft();
		if (y != null) {
			setText(y.getTextColor(), y.getTextSize());
			for (AxisValue v : y.getValues()) {
				float at = py(v.getValue());
				drawMark(canvas, y, left, at, right, at);
				canvas.drawText(cut(y, v.getLabel()), left / 2, at, paint);
			}
			if (y.getName() != null) {
				canvas.drawText(y.getName(), left, top - paint.getTextSize() / 2, paint);
			}
		}
		for (Line line : data.getLines()) {
			List<PointValue> values = line.getValues();
			if (values.isEmpty()) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < values.size(); i++) {
				float vx = px(values.get(i).getX()), vy = py(values.get(i).getY());
				if (i == 0) {
					path.moveTo(vx, vy);
				} else {
					path.lineTo(vx, vy);
				}
			}
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getStrokeWidth() * density);
			if (line.hasLines()) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}
			if (line.isFilled()) {
				float base = Math.min(bottom, Math.max(top, py(data.getBaseValue())));
				path.lineTo(px(values.get(values.size() - 1).getX()), base);
				path.lineTo(px(values.get(0).getX()), base);
				path.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(64);
				canvas.drawPath(path, paint);
				paint.setAlpha(255);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(data.getValueLabelTextSize() * density);
			for (PointValue v : values) {
				if (line.hasPoints()) {
					canvas.drawCircle(px(v.getX()), py(v.getY()), line.getPointRadius() * density, paint);
				}
				if (line.hasLabels()) {
					canvas.drawText(String.valueOf((int) v.getY()), px(v.getX()), py(v.getY()) - line.getPointRadius() * density * 2, paint);
				}
			}
		}
	}

	private void setText(int color, int sizeSp) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(sizeSp * getResources().getDisplayMetrics().scaledDensity);
	}

	private void drawMark(Canvas canvas, Axis axis, float x1, float y1, float x2, float y2) {
		if (axis.hasLines()) {
			int color = paint.getColor();
			paint.setColor(axis.getLineColor());
			paint.setStrokeWidth(density);
			canvas.drawLine(x1, y1, x2, y2, paint);
			paint.setColor(color);
		}
	}

	private static String cut(Axis axis, String label) {
		return label.length() > axis.getMaxLabelChars() ? label.substring(0, axis.getMaxLabelChars()) : label;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!interactive || data == null || listener == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			List<Line> lines = data.getLines();
			for (int l = 0; l < lines.size(); l++) {
				List<PointValue> values = lines.get(l).getValues();
				for (int i = 0; i < values.size(); i++) {
					PointValue v = values.get(i);
					if (Math.hypot(px(v.getX()) - event.getX(), py(v.getY()) - event.getY()) <= TOUCH_DP * density) {
						listener.onValueSelected(l, i, v);
						return true;
					}
				}
			}
			listener.onValueDeselected();
		}
		return true;
	}
}

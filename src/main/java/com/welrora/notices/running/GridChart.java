/*
 * Draws the whole chart in onDraw from fields that the setters fill. Settings changed by the
 * setters appear only on the next draw, which setLineData requests. Drawing runs in this order:
 * border, X titles and longitudes, Y titles and latitudes, the two axes, then the lines. Later
 * layers paint over earlier ones.
 */
package com.welrora.notices.running;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A grid with X and Y axes and their titles, drawing each LineEntity over it. Longitudes are the
 * vertical lines at the X titles, latitudes the horizontal lines at the Y titles. Values are
 * placed at the longitudes, centred when there are fewer values than X titles, and scaled from 0
 * at the X axis to the largest value at the top.
 */
public class GridChart extends View {
	private int axisXColor = Color.LTGRAY;
	private int axisYColor = Color.LTGRAY;
	private int borderColor = Color.LTGRAY;
	/**
	 * The plot's top edge. The plot's left edge, where the Y axis sits, is axisMarginLeft; the
	 * right edge is the view's last pixel column.
	 */
	private float axisMarginTop = 10.0f;
	private float axisMarginLeft = 20.0f;
	private List<String> axisXTitles;
	private List<String> axisYTitles;
	/**
	 * Also sets the height of the band reserved under the plot for X titles: this size plus 4
	 * pixels.
	 */
	private int longtitudeFontSize = 20;
	private int longtitudeFontColor = Color.WHITE;
	private int longitudeColor = Color.GRAY;
	private int latitudeFontSize = 20;
	private int latitudeFontColor = Color.WHITE;
	private int latitudeColor = Color.GRAY;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private List<LineEntity> lineData;
	/**
	 * One Paint serves every layer, so each step sets the colour, text size or stroke it needs
	 * before drawing.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = axisMarginLeft;
		float top = axisMarginTop;
		float right = getWidth() - 1;
		// The X-title band is cut off only when titles are shown; otherwise the plot reaches the
		// bottom pixel row.
		float bottom = getHeight() - 1 - (displayAxisXTitle ? longtitudeFontSize + 4 : 0);
		// When the view is too small for a plot, nothing is drawn, not even the border.
		if (right <= left || bottom <= top) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);

		int nX = axisXTitles == null ? 0 : axisXTitles.size();
		// Titles are spread evenly from the left edge to the right edge. For example, with left
		// 20, right 220 and 5 titles, the step is 50, so x is 20, 70, 120, 170 and 220. A single
		// title gets step 0 and sits on the Y axis.
		float stepX = nX > 1 ? (right - left) / (nX - 1) : 0;
		paint.setTextSize(longtitudeFontSize);
		for (int i = 0; i < nX; i++) {
			float x = left + i * stepX;
			if (displayLongitude) {
				paint.setColor(longitudeColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (displayAxisXTitle) {
				paint.setColor(longtitudeFontColor);
				String t = axisXTitles.get(i);
				// Centres the title on its line, but clamps it to stay inside the view. A title at
				// x 20 that is 60 wide would start at -10, so it starts at 0.
				float tx = Math.max(0, Math.min(x - paint.measureText(t) / 2, getWidth() - paint.measureText(t)));
				canvas.drawText(t, tx, bottom + longtitudeFontSize, paint);
			}
		}

		int nY = axisYTitles == null ? 0 : axisYTitles.size();
		float stepY = nY > 1 ? (bottom - top) / (nY - 1) : 0;
		paint.setTextSize(latitudeFontSize);
		for (int i = 0; i < nY; i++) {
			// The first Y title sits on the X axis and the last at the top, so the titles run
			// upward.
			float y = bottom - i * stepY;
			if (displayLatitude) {
				paint.setColor(latitudeColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (displayAxisYTitle) {
				paint.setColor(latitudeFontColor);
				// The baseline is 4 pixels above its line but never higher than the font size, so
				// the top title is not clipped.
				canvas.drawText(axisYTitles.get(i), left + 4, Math.max(y - 4, latitudeFontSize), paint);
			}
		}

		paint.setColor(axisXColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(left, top, left, bottom, paint);

		if (lineData == null) {
			return;
		}
		// One maximum over all lines puts every line on the same scale. Starting at 0 keeps the X
		// axis at value 0, so a negative value plots below it.
		float max = 0;
		for (LineEntity line : lineData) {
			if (line.getLineData() != null) {
				for (Float v : line.getLineData()) {
					max = Math.max(max, v);
				}
			}
		}
		// Avoids dividing by zero when every value is 0 or less.
		if (max <= 0) {
			max = 1;
		}
		paint.setStrokeWidth(2);
		for (LineEntity line : lineData) {
			List<Float> values = line.getLineData();
			if (values == null || values.isEmpty()) {
				continue;
			}
			// Centres a shorter line among the X positions. For example, with 7 titles and 3
			// values, the offset is (7-3)/2 = 2, so the values sit at positions 2, 3 and 4.
			int offset = Math.max(0, (nX - values.size()) / 2);
			// With fewer than two X titles, the values spread across the full width themselves,
			// and a single value divides by 1 instead of 0.
			float step = nX > 1 ? stepX : (right - left) / Math.max(1, values.size() - 1);
			paint.setColor(line.getLineColor());
			float px = 0, py = 0;
			for (int i = 0; i < values.size(); i++) {
				float x = left + (offset + i) * step;
				// For example, with max 200 and a plot 100 pixels high, a value of 50 sits 25
				// pixels above the X axis.
				float y = bottom - values.get(i) / max * (bottom - top);
				if (i > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				// Every value gets a dot of radius 3, and each one after the first is joined to
				// the point before it.
				canvas.drawCircle(x, y, 3, paint);
				px = x;
				py = y;
			}
		}
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public void setAxisMarginLeft(float axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		this.axisXTitles = axisXTitles;
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
	}

	public void setLongtitudeFontSize(int longtitudeFontSize) {
		this.longtitudeFontSize = longtitudeFontSize;
	}

	public void setLongtitudeFontColor(int longtitudeFontColor) {
		this.longtitudeFontColor = longtitudeFontColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontSize(int latitudeFontSize) {
		this.latitudeFontSize = latitudeFontSize;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	/**
	 * Set last by callers, so it also redraws with the settings made before it.
	 */
	public void setLineData(List<LineEntity> lineData) {
		this.lineData = lineData;
		invalidate();
	}
}

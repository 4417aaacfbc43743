/*
 * Draws a wind history chart on an Android canvas: a title, a five-step speed scale, seven time
 * labels and one series drawn as bars, a line or rotated colored arrows. The constructor or
 * setWindChartData stores the data, then getMax converts the peak to the user's unit and
 * setXYTitle rounds it up to a scale top and fills the label arrays and the per-sample speed and
 * direction arrays. onDraw reads only those fields, so the labels and arrays must be built before
 * a frame with data is drawn.
 */
package com.elvivik.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.elvivik.android.R;
import com.elvivik.android.Utilities;
import com.elvivik.android.ElviVikAndroid;
import com.elvivik.android.model.ClientFactory;

import java.util.Date;

import org.json.JSONException;

/**
 * A wind chart (histogram)
 */
public class ChartView extends View {

	/**
	 * Values for type; the constructor turns 0 into BAR, and any other unlisted value makes onDraw
	 * draw axes and labels but no series.
	 */
	public final static int BAR = 1;
	public final static int LINE = 2;
	public final static int ARROW = 3;

	// data
	private ClientFactory.WindChartData windChartData;
	/**
	 * Per-sample speeds already converted to the preferred unit, in the same order as the server
	 * series.
	 */
	private float[] values;
	/**
	 * Per-sample directions in degrees, truncated toward zero by the int cast.
	 */
	private int[] directions;
	private Paint paint;
	/**
	 * Five speed labels, ordered from the scale top down to 0.
	 */
	private String[] vLabels;
	/**
	 * Seven time labels; index 0 holds the end time and is drawn at the left edge.
	 */
	private String[] hLabels;
	private int speedPref;
	private int type;
	private String title;
	/**
	 * Set first to the data peak in the preferred unit, then replaced by setXYTitle with the
	 * rounded scale top that bars are measured against.
	 */
	private float max;

	/**
	 * Creates a new chart
	 * 
	 * @param context
	 *            the context
	 */
	public ChartView(Context context, String title,
			ClientFactory.WindChartData windChartData, int type) {
		super(context);
		// The unit preference is read only here, so a later change of units is seen only by a new
		// view.
		this.speedPref = ElviVikAndroid.readUnits(context);
		this.title = title == null ? "" : title;
		this.type = type == 0 ? BAR : type;
		// Without data only the title is drawn.
		if (windChartData != null) {
			this.windChartData = windChartData;
			// getMax has to run before setXYTitle, which reads max and overwrites it with the
			// rounded scale top.
			this.max = getMax();
			setXYTitle();
		}
		paint = new Paint();
	}

	/**
	 * Sets the data to show in this chart
	 * 
	 * @param windChartData
	 *            the data to show
	 */
	public void setWindChartData(ClientFactory.WindChartData windChartData) {
		// A null argument is ignored, so the chart keeps showing its previous data.
		if (windChartData != null) {
			this.windChartData = windChartData;
			this.max = getMax();
			setXYTitle();
			// Schedules onDraw so the new labels and arrays appear.
			invalidate();
		}
	}

	/**
	 * Sets all the labels for x and y axes
	 */
	private void setXYTitle() {
		// Keeps the unrounded peak, because the branches below overwrite max.
		float maximum = max;
		String speedLabel = null;

		// get speed unit (1 = knots, 2 = Beaufort, otherwise km/h)
		switch (speedPref) {
		case 1:
			speedLabel = getContext().getString(R.string.knots_unit);
			break;
		case 2:
			speedLabel = getContext().getString(R.string.beaufort_unit);
			break;
		default:
			speedLabel = getContext().getString(R.string.kmh_unit);
		}

		// sets labels
		if (speedPref == 2) {
			// Beaufort has its own scales; for example a peak of 6.3 fails the first check and is
			// below 9, so max becomes 8 with labels 8, 6, 4, 2, 0.
			if (maximum < 5) {
				max = 4;
				vLabels = new String[] { "4 " + speedLabel,
						"3 " + speedLabel, "2 " + speedLabel,
						"1 " + speedLabel, "0 " + speedLabel };
			} else if (maximum < 9) {
				max = 8;
				vLabels = new String[] { "8 " + speedLabel,
						"6 " + speedLabel, "4 " + speedLabel,
						"2 " + speedLabel, "0 " + speedLabel };
			} else {
				max = 12;
				vLabels = new String[] { "12 " + speedLabel,
						"9 " + speedLabel, "6 " + speedLabel,
						"3 " + speedLabel, "0 " + speedLabel };
			}

		} else {
			// round maximum up to the next scale step
			if (maximum < 10) {
				// For example a peak of 25 km/h is not below 20 but is below 40, so the scale top
				// is 40 with steps of 10.
				max = 10;
				vLabels = new String[] { "10 " + speedLabel,
						"7.5 " + speedLabel, "5 " + speedLabel,
						"2.5 " + speedLabel, "0 " + speedLabel };
			} else if (maximum < 20) {
				max = 20;
				vLabels = new String[] { "20 " + speedLabel,
						"15 " + speedLabel, "10 " + speedLabel,
						"5 " + speedLabel, "0 " + speedLabel };
			} else if (maximum < 40) {
				max = 40;
				vLabels = new String[] { "40 " + speedLabel,
						"30 " + speedLabel, "20 " + speedLabel,
						"10 " + speedLabel, "0 " + speedLabel };
			} else if (maximum < 60) {
				max = 60;
				vLabels = new String[] { "60 " + speedLabel,
						"45 " + speedLabel, "30 " + speedLabel,
						"15 " + speedLabel, "0 " + speedLabel };
			} else if (maximum < 80) {
				max = 80;
				vLabels = new String[] { "80 " + speedLabel,
						"60 " + speedLabel, "40 " + speedLabel,
						"20 " + speedLabel, "0 " + speedLabel };
			} else {
				// Every peak of 80 or more uses the 120 scale.
				max = 120;
				vLabels = new String[] { "120 " + speedLabel,
						"90 " + speedLabel, "60 " + speedLabel,
						"30 " + speedLabel, "0 " + speedLabel };
			}
		}

		Date start = new Date(windChartData.startDate);
		Date end = new Date(windChartData.endDate);

		// get dates
		long labelStep = (windChartData.endDate - windChartData.startDate) / 6;
		hLabels = new String[7];
		hLabels[0] = (String) DateFormat.format("kk:mm", end);
		hLabels[1] = (String) DateFormat.format("kk:mm",
				new Date(windChartData.startDate + 5 * labelStep));
		hLabels[2] = (String) DateFormat.format("kk:mm",
				new Date(windChartData.startDate + 4 * labelStep));
		hLabels[3] = (String) DateFormat.format("kk:mm",
				new Date(windChartData.startDate + 3 * labelStep));
		hLabels[4] = (String) DateFormat.format("kk:mm",
				new Date(windChartData.startDate + 2 * labelStep));
		hLabels[5] = (String) DateFormat.format("kk:mm",
				new Date(windChartData.startDate + labelStep));
		hLabels[6] = (String) DateFormat.format("kk:mm", start);

		// Sized on the first call and whenever the series length changes; otherwise reused.
		if (values == null || values.length != windChartData.windAverage.length()) {
			this.values = new float[windChartData.windAverage.length()];
		}

		// Series of three or fewer samples are not read, so their entries stay at 0 in a freshly
		// sized array.
		if (windChartData.windAverage.length() > 3) {

			// get values
			for (int i = 0; i < windChartData.windAverage.length(); i++) {
				try {
					// Stored in the preferred unit. A failing entry is logged and keeps its
					// previous value, which is 0 in a newly sized array.
					values[i] = Utilities.toSpeedPref((float) windChartData.windAverage.getJSONObject(i).getDouble("value"),
							speedPref);
				} catch (JSONException e) {
					Log.w("ChartView", "Unable to display 'windAverage' chart",
							e);
				}
			}
		}

		// Sized and filled the same way as values, from the direction series.
		if (directions == null || directions.length != windChartData.windDirection.length()) {
			this.directions = new int[windChartData.windDirection.length()];
		}

		if (windChartData.windDirection.length() > 3) {

			// get values
			for (int i = 0; i < windChartData.windDirection.length(); i++) {
				try {
					directions[i] = (int) windChartData.windDirection.getJSONObject(i).getDouble("value");
				} catch (JSONException e) {
					Log.w("ChartView", "Unable to display 'windAverage' chart",
							e);
				}
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		// parameters
		float border = 60;
		float borderRight = 30;
		int i = 0;

		float heightsquare;
		float heightChart;
		float y;
		float hval = 0;
		float height = getHeight();
		float width = getWidth();
		float min = 0.0f;
		int labelSize = 12;
		int labelFont = 10;
		int titleFont = 14;

		// determine heights
		heightsquare = height / 18;
		// The height is split into eighteen parts: the top three hold the title and the chart uses
		// two thirds of the height; at 540 pixels that is a 90 pixel title band and a chart from y
		// 90 to 450.
		heightChart = height / 3 * 2;

		// compute width for chart
		float chartWidth = width - (border + borderRight);

		// draw title
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		float titleTextSize = titleFont * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(titleTextSize);
		// Centered over the chart width without the left border, and placed vertically within the
		// three-part title band.
		canvas.drawText(title, chartWidth / 2, (3 * heightsquare - titleTextSize) / 2,
				paint);
		if (windChartData == null) {
			// Without data only the title is drawn.
			return;
		}

		// draw vertical labels
		paint.setTextSize(labelFont * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.LEFT);
		int sizeLabel = vLabels.length - 1;
		for (i = 0; i < vLabels.length; i++) {
			paint.setColor(Color.DKGRAY);

			if (i == sizeLabel) {
				paint.setColor(Color.WHITE);
			}

			// Spreads the five labels evenly from the chart top (i 0, the scale top) down to the
			// baseline (the last label, 0).
			y = heightChart / sizeLabel * i + 3 * heightsquare;
			// Grid lines are dark gray; only the baseline is white.
			canvas.drawLine(border, y, width - borderRight, y, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(vLabels[i], 0, y, paint);

			// draw little line if necessary
			if (i != sizeLabel) {
				// A short white tick drawn over the start of each gray grid line.
				canvas.drawLine(border, y, border + 10, y, paint);
			}
		}

		// draw horizontal labels
		paint.setTextSize(labelSize * getResources().getDisplayMetrics().scaledDensity);
		sizeLabel = hLabels.length - 1;
		for (i = 0; i < hLabels.length; i++) {

			// Seven positions split the chart width into six equal gaps, starting at the left
			// border.
			float x = chartWidth / sizeLabel * i + border;
			paint.setColor(Color.WHITE);

			if (i == 0) {
				// The first position draws the full-height left axis; the others draw only 10
				// pixel ticks up from the baseline.
				canvas.drawLine(x, 3 * heightsquare + heightChart, x,
						3 * heightsquare, paint);
			}

			else {
				canvas.drawLine(x, 3 * heightsquare + heightChart, x,
						heightChart + 3 * heightsquare - 10, paint);
			}

			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(hLabels[i], x, heightChart + 3 * heightsquare + 20,
					paint);
		}

		// define metrics
		paint.setTextSize(labelFont * getResources().getDisplayMetrics().scaledDensity);
		// Guards the divisions by max below.
		if (max != min) {

			// draw chart
			paint.setColor(Color.LTGRAY);

			// set column width
			float columnWidth = (width - (border + borderRight))
					/ values.length;
			float columnTop = 0;
			float valueMax;
			float columnHeight;
			float halfColumnWidth = columnWidth / 2;

			switch (type) {

			// draw bars
			case BAR:

				for (i = 0; i < values.length; i++) {

					// determine next value
					valueMax = values[i];
					// Bar height is the share of the scale top; with max 40 and a 360 pixel chart,
					// a value of 10 gives a 90 pixel bar.
					columnTop = (valueMax / max);
					columnHeight = heightChart * columnTop;

					// draw bar
					canvas.drawRect(i * columnWidth + border, 3 * heightsquare
							- columnHeight + heightChart, i
							* columnWidth + border + (columnWidth - 1),
							3 * heightsquare + heightChart + 1, paint);
				}

				break;

			// draw line
			case LINE:
				for (i = 0; i < values.length; i++) {

					// determine next value
					valueMax = values[i];
					columnTop = (valueMax / max);
					columnHeight = heightChart * columnTop;
					if (i == 0) {
						// The first sample draws nothing; it only sets the start height for the
						// first segment.
						hval = columnHeight;
					}

					if (i > 0) {
						// Joins the centers of the previous and current columns, with hval
						// carrying the previous height.
						canvas.drawLine(
								(i - 1) * columnWidth + (1 + border)
										+ halfColumnWidth,
								3 * heightsquare - hval + heightChart,
								i * columnWidth + (1 + border) + halfColumnWidth,
								3 * heightsquare - columnHeight
										+ heightChart, paint);
						hval = columnHeight;
					}
				}
				break;

			// draw arrow
			case ARROW:
				for (i = 0; i < values.length; i++) {
					// determine next value
					valueMax = values[i];
					columnTop = valueMax / max;
					columnHeight = heightChart * columnTop;

					// The white arrow is the default, kept when the knot value is negative or 45
					// or more.
					Bitmap arrowBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.arrow_white);

					// If this read fails, valueMax keeps the speed in the preferred unit, so the
					// color band is chosen from that value.
					try {
						// The bands are in knots, taken from the server's km/h value.
						valueMax = Utilities.toKts((float) windChartData.windAverage.getJSONObject(i).getDouble("value"));
					} catch (JSONException e) {
						Log.w("ChartView", "Unable to display 'windAverage' chart", e);
					}
					
					if (valueMax >= 0 && valueMax < 7) {
						arrowBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.arrow_small_blue);
					} else if (valueMax >= 7 && valueMax < 17) {
						arrowBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.arrow_blue);
					} else if (valueMax >= 17 && valueMax < 26) {
						arrowBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.arrow_purple);

					} else if (valueMax >= 26 && valueMax < 35) {
						arrowBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.arrow_orange);

					} else if (valueMax >= 35 && valueMax < 45) {
						arrowBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.arrow_red);
					}

					Matrix matrix = new Matrix();
					// Offsets below exist only for the sixteen multiples of 22.5 degrees; any
					// other angle leaves both offsets at 0.
					float directionValue = Utilities.roundDirection(directions[i]);
					
					matrix.postRotate(directionValue);
					// Rotating with the filter flag gives a new bitmap whose size is the bounding
					// box of the turned arrow, which is why offsets use this bitmap's size.
					Bitmap resizedBitmap = Bitmap.createBitmap(arrowBitmap, 0,
							0, arrowBitmap.getWidth(), arrowBitmap.getHeight(),
							matrix, true);

					// offsets so the rotated arrow is placed on its data point
					int directionLeft = 0;
					int directionTop = 0;

					if (directionValue == 0) {
						// Offsets are whole sixteenths of the rotated bitmap, divided first: a 48
						// pixel wide bitmap gives 48 / 16 = 3, times 5, a 15 pixel shift to the
						// left.
						directionLeft = -(resizedBitmap.getWidth() / 16) * 5;
						directionTop = -(resizedBitmap.getHeight() / 16) * 14;
					} else if (directionValue == 22.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 6;
						directionTop = -(resizedBitmap.getHeight() / 16) * 16;
					} else if (directionValue == 45) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 4;
						directionTop = -(resizedBitmap.getHeight() / 16) * 12;
					} else if (directionValue == 67.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 2;
						directionTop = -(resizedBitmap.getHeight() / 16) * 13;
					} else if (directionValue == 90) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 0;
						directionTop = -(resizedBitmap.getHeight() / 16) * 8;
					} else  if (directionValue == 112.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 2;
						directionTop = -(resizedBitmap.getHeight() / 16) * 8;
					} else if (directionValue == 135) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 3;
						directionTop = -(resizedBitmap.getHeight() / 16) * 5;
					} else if (directionValue == 157.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 5;
						directionTop = -(resizedBitmap.getHeight() / 16) * 5;
					} else if (directionValue == 180) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 5;
						directionTop = -(resizedBitmap.getHeight() / 16) * 2;
					} else if (directionValue == 202.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 11;
						directionTop = -(resizedBitmap.getHeight() / 16) * 5;
					} else if (directionValue == 225) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 11;
						directionTop = -(resizedBitmap.getHeight() / 16) * 5;
					} else if (directionValue == 247.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 15;
						directionTop = -(resizedBitmap.getHeight() / 16) * 7;
					} else if (directionValue == 270) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 13;
						directionTop = -(resizedBitmap.getHeight() / 16) * 9;
					} else if (directionValue == 292.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 15;
						directionTop = -(resizedBitmap.getHeight() / 16) * 13;
					} else if (directionValue == 315) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 11;
						directionTop = -(resizedBitmap.getHeight() / 16) * 12;
					} else if (directionValue == 337.5f) {
						directionLeft = -(resizedBitmap.getWidth() / 16) * 10;
						directionTop = -(resizedBitmap.getHeight() / 16) * 16;
					}

					// The bitmap starts at the column's left edge and at the height of the data
					// point, both moved by the offsets.
					canvas.drawBitmap(resizedBitmap,
							i * columnWidth + border + directionLeft,
							3 * heightsquare + heightChart - columnHeight
									+ directionTop, paint);
				}
				break;
			}
		}
	}

	// gets the maximum value from the data, in the preferred unit
	private float getMax() {
		// Read from the server value; the km/h case and any unit other than 1 or 2 return it
		// unchanged.
		float maximum = (float) windChartData.maxWindAverage;
		switch (speedPref) {
		case 1:
			maximum = Utilities.toKts(maximum);
			break;
		case 2:
			maximum = Utilities.toBft(maximum);
			break;
		}
		return maximum;
	}
}

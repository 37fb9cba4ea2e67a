// A small stand-in for AChartEngine (org.achartengine), written for this project because no registry serves it.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The settings of an XY chart, which draws a dataset with them. */
public class XYMultipleSeriesRenderer {

    private static final DecimalFormat NUMBER = new DecimalFormat("0.##");

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();
    private int xLabels = 5;
    private int yLabels = 5;
    private int marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    // top, left, bottom, right
    private int[] margins = {20, 30, 20, 20};
    private float xLabelsPadding = 14;
    private float yLabelsPadding = 4;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private boolean showGrid;
    private boolean showLegend;
    private float pointSize = 3;
    private boolean antialiasing = true;
    private boolean panX;
    private boolean panY;
    private boolean zoomX;
    private boolean zoomY;
    // Bounds left NaN come from the data.
    private double xMin = Double.NaN;
    private double xMax = Double.NaN;
    private double yMin = Double.NaN;
    private double yMax = Double.NaN;
    // The last drawn x min, x max, y min, y max and plot size, which panning moves from.
    private final double[] shown = {0, 1, 0, 1};
    private float plotWidth;
    private float plotHeight;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void clearYTextLabels() {
        yTextLabels.clear();
    }

    /** The number of X labels, spread evenly over the X range. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    /** The number of numeric Y labels, spread evenly over the Y range, beside the text labels. */
    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    /** Margins around the plot in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** The distance from the X axis down to the baseline of the X labels. */
    public void setXLabelsPadding(float xLabelsPadding) {
        this.xLabelsPadding = xLabelsPadding;
    }

    /** The distance from the Y axis leftwards to the anchor of the Y labels; negative moves it into the plot. */
    public void setYLabelsPadding(float yLabelsPadding) {
        this.yLabelsPadding = yLabelsPadding;
    }

    public void setYLabelsAlign(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /** The radius of the points. */
    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    /**
     * The stub stores both zoom flags but never reads them, so zooming does nothing here. In
     * AChartEngine, these flags enable zooming through the chart view.
     */
    public void setZoomEnabled(boolean x, boolean y) {
        zoomX = x;
        zoomY = y;
    }

    public void setXAxisMin(double xMin) {
        this.xMin = xMin;
    }

    public void setYAxisMin(double yMin) {
        this.yMin = yMin;
    }

    public void setYAxisMax(double yMax) {
        this.yMax = yMax;
    }

    /** Moves the shown range by a drag of dx, dy pixels on the axes where panning is enabled; returns whether it may have moved. */
    public boolean pan(float dx, float dy) {
        if (panX && plotWidth > 0) {
            double d = dx * (shown[1] - shown[0]) / plotWidth;
            xMin = shown[0] -= d;
            xMax = shown[1] -= d;
        }
        if (panY && plotHeight > 0) {
            double d = dy * (shown[3] - shown[2]) / plotHeight;
            yMin = shown[2] += d;
            yMax = shown[3] += d;
        }
        return panX || panY;
    }

    /** Draws the dataset into a canvas of the given size, the X axis labelled as times in the given format. */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset, DateFormat format) {
        float left = margins[1];
        float top = margins[0];
        float right = width - margins[3];
        float bottom = height - margins[2];
        plotWidth = right - left;
        plotHeight = bottom - top;

        double[] data = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Double.isNaN(data[0]) ? series.getX(i) : Math.min(data[0], series.getX(i));
                data[1] = Double.isNaN(data[1]) ? series.getX(i) : Math.max(data[1], series.getX(i));
                data[2] = Double.isNaN(data[2]) ? series.getY(i) : Math.min(data[2], series.getY(i));
                data[3] = Double.isNaN(data[3]) ? series.getY(i) : Math.max(data[3], series.getY(i));
            }
        }
        double[] set = {xMin, xMax, yMin, yMax};
        for (int a = 0; a < 4; a += 2) {
            shown[a] = !Double.isNaN(set[a]) ? set[a] : !Double.isNaN(data[a]) ? data[a] : 0;
            shown[a + 1] = !Double.isNaN(set[a + 1]) ? set[a + 1] : !Double.isNaN(data[a + 1]) ? data[a + 1] : shown[a] + 1;
            if (shown[a + 1] <= shown[a]) {
                shown[a + 1] = shown[a] + 1;
            }
        }
        double xScale = plotWidth / (shown[1] - shown[0]);
        double yScale = plotHeight / (shown[3] - shown[2]);

        Paint paint = new Paint(antialiasing ? Paint.ANTI_ALIAS_FLAG : 0);
        paint.setColor(marginsColor);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        Paint grid = new Paint(paint);
        grid.setColor(axesColor);
        grid.setAlpha(Color.alpha(axesColor) / 3);
        paint.setTextSize(labelsTextSize);
        paint.setColor(labelsColor);

        Map<Double, String> yTexts = new TreeMap<>();
        for (int i = 0; i < yLabels; i++) {
            // Y labels here are spread exactly evenly from the shown minimum to the shown maximum,
            // so they can fall on uneven values. AChartEngine instead treats the count as
            // approximate and picks rounded label values within the range.
            double y = yLabels == 1 ? shown[2] : shown[2] + i * (shown[3] - shown[2]) / (yLabels - 1);
            yTexts.put(y, NUMBER.format(y));
        }
        yTexts.putAll(yTextLabels);
        paint.setTextAlign(yLabelsAlign);
        for (Map.Entry<Double, String> label : yTexts.entrySet()) {
            if (label.getKey() < shown[2] || label.getKey() > shown[3]) {
                continue;
            }
            float py = (float) (bottom - (label.getKey() - shown[2]) * yScale);
            if (showGrid) {
                canvas.drawLine(left, py, right, py, grid);
            }
            canvas.drawText(label.getValue(), left - yLabelsPadding, py + labelsTextSize / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels; i++) {
            double x = xLabels == 1 ? (shown[0] + shown[1]) / 2 : shown[0] + i * (shown[1] - shown[0]) / (xLabels - 1);
            float px = (float) (left + (x - shown[0]) * xScale);
            if (showGrid) {
                canvas.drawLine(px, top, px, bottom, grid);
            }
            String text = format.format(new Date(Math.round(x)));
            float half = paint.measureText(text) / 2;
            canvas.drawText(text, Math.max(half, Math.min(width - half, px)), bottom + xLabelsPadding, paint);
        }
        paint.setColor(axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        float legendX = left + legendTextSize / 2;
        for (int s = 0; s < dataset.getSeriesCount() && s < seriesRenderers.size(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer renderer = seriesRenderers.get(s);
            paint.setColor(renderer.color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(renderer.lineWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Path path = new Path();
            float[] xs = new float[series.getItemCount()];
            float[] ys = new float[series.getItemCount()];
            boolean[] in = new boolean[series.getItemCount()];
            boolean joined = false;
            for (int i = 0; i < xs.length; i++) {
                xs[i] = (float) (left + (series.getX(i) - shown[0]) * xScale);
                ys[i] = (float) (bottom - (series.getY(i) - shown[2]) * yScale);
                in[i] = series.getX(i) >= shown[0] && series.getX(i) <= shown[1];
                if (i > 0 && (renderer.displayBoundingPoints ? in[i] || in[i - 1] : in[i] && in[i - 1])) {
                    if (!joined) {
                        path.moveTo(xs[i - 1], ys[i - 1]);
                    }
                    path.lineTo(xs[i], ys[i]);
                    joined = true;
                } else {
                    joined = false;
                }
            }
            canvas.save();
            canvas.clipRect(left, top - renderer.lineWidth / 2, right, bottom + renderer.lineWidth / 2);
            canvas.drawPath(path, paint);
            canvas.restore();

            if (renderer.pointStyle == PointStyle.CIRCLE) {
                paint.setStyle(renderer.fillPoints ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                paint.setStrokeWidth(renderer.pointStrokeWidth);
                for (int i = 0; i < xs.length; i++) {
                    if (in[i] && ys[i] >= top && ys[i] <= bottom) {
                        canvas.drawCircle(xs[i], ys[i], pointSize, paint);
                    }
                }
            }
            paint.setStyle(Paint.Style.FILL);
            if (renderer.chartValuesTextSize > 0) {
                // A value whose text would overlap the one drawn before it is left out.
                paint.setTextSize(renderer.chartValuesTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                float end = -Float.MAX_VALUE;
                for (int i = 0; i < xs.length; i++) {
                    String text = NUMBER.format(series.getY(i));
                    float half = paint.measureText(text) / 2;
                    if (in[i] && ys[i] >= top && ys[i] <= bottom && xs[i] - half > end) {
                        canvas.drawText(text, xs[i], ys[i] - renderer.chartValuesTextSize / 2, paint);
                        end = xs[i] + half + renderer.chartValuesTextSize / 2;
                    }
                }
            }
            if (showLegend) {
                paint.setTextSize(legendTextSize);
                paint.setTextAlign(Paint.Align.LEFT);
                // This stub draws the legend inside the top of the plot. AChartEngine draws it
                // along the bottom of the chart.
                float baseline = top + legendTextSize * 1.5f;
                canvas.drawRect(legendX, baseline - legendTextSize * 0.8f, legendX + legendTextSize * 0.8f, baseline, paint);
                paint.setColor(labelsColor);
                canvas.drawText(series.getTitle(), legendX + legendTextSize * 1.2f, baseline, paint);
                legendX += legendTextSize * 2.5f + paint.measureText(series.getTitle());
            }
        }
    }
}

// A small stand-in for AChartEngine (org.achartengine), written for this project because no registry serves it.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: its line, its points and its value texts. */
public class XYSeriesRenderer {

    int color = Color.BLUE;
    float lineWidth = 1;
    // Value texts are drawn at the points once a size is set.
    float chartValuesTextSize;
    // Whether the line also runs to the nearest point outside the X range on each side, up to the edge.
    boolean displayBoundingPoints;
    boolean fillPoints;
    float pointStrokeWidth = 1;
    PointStyle pointStyle;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }

    public void setDisplayBoundingPoints(boolean displayBoundingPoints) {
        this.displayBoundingPoints = displayBoundingPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setPointStrokeWidth(float pointStrokeWidth) {
        this.pointStrokeWidth = pointStrokeWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }
}

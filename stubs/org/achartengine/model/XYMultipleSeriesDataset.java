// A small stand-in for AChartEngine (org.achartengine), written for this project because no registry serves it.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series a chart draws; the n-th series is drawn with the n-th series renderer. */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries series) {
        this.series.add(series);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}

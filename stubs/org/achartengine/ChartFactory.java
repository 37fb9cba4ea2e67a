// A small stand-in for AChartEngine (org.achartengine), written for this project because no registry serves it.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChartFactory {

    /** A view drawing the dataset as lines over a time axis, whose labels use the date pattern given. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, new SimpleDateFormat(format, Locale.getDefault()));
    }
}

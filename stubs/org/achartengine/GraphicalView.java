// A small stand-in for AChartEngine (org.achartengine), written for this project because no registry serves it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DateFormat;

/** The view of a chart: the renderer draws the dataset into it, and a drag pans it where panning is enabled. */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final DateFormat format;
    private float lastX;
    private float lastY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, DateFormat format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = format;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas, getWidth(), getHeight(), dataset, format);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && renderer.pan(event.getX() - lastX, event.getY() - lastY)) {
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}

/*
 * Shows one line's stored data points as a time chart of percentages. The line is picked by a
 * prefix passed as an intent extra. Each time the activity starts, the chart is rebuilt from
 * settings and replaces the previous one. Trial status decides whether the chart can be panned.
 */
package com.fenvalix.inline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.DataPoint;
import com.fenvalix.inline.domain.Line;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartActivity extends AppCompatActivity {

    public static void start(Context context) {
        // The new-task flag lets callers start it from a non-activity context such as a service.
        context.startActivity(new Intent(context.getApplicationContext(), ChartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_chart);

        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar's only action is the up arrow enabled in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, in practice the up arrow, closes the activity.
        finish();
        return true;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Trial status is refreshed here, before the isTrial check further down reads it.
        TrialFilter.getInstance().reevaluate(this);

        String prefix = getIntent().getStringExtra(Settings.KEY_SETTINGS_LINE_PREFIX);

        // Without a line prefix there is nothing to chart, so the activity closes.
        if (prefix == null) {
            finish();
            return;
        }

        Line line = AppContext.settings().getLine(prefix);

        getSupportActionBar().setTitle(line.getName(getApplicationContext()));

        List<DataPoint> data = AppContext.settings().getDataPoints(this, prefix);
        // Sorted with DataPoint's own ordering before the series is filled, since points are added
        // in list order.
        Collections.sort(data);
        XYSeries valueSeries = new XYSeries(line.getName(getApplicationContext()));

        float max = -1;
        for (DataPoint point : data) {
            Logger.logInfo(new Date(point.time) + " " + point.value);
            // Stored values are fractions, so 0.42 becomes 42. A negative result is drawn as 0,
            // but max keeps the raw figure.
            float percent = point.value * 100;
            if (max < percent) max = percent;
            valueSeries.add(point.time, Math.max(0, percent));
        }
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();

        seriesRenderer.setLineWidth(MainActivity.getDip(this, 4));
        seriesRenderer.setColor(line.getColor());
        seriesRenderer.setDisplayBoundingPoints(false);

        XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        multipleSeriesRenderer.addSeriesRenderer(seriesRenderer);

        float fontSize = MainActivity.getDip(this, 14);
        seriesRenderer.setChartValuesTextSize(fontSize);

        multipleSeriesRenderer.clearYTextLabels();
        // Automatic Y labels are off; only the four fixed percentage labels below are drawn.
        multipleSeriesRenderer.setYLabels(0);
        multipleSeriesRenderer.addYTextLabel(25, "25%");
        multipleSeriesRenderer.addYTextLabel(50, "50%");
        multipleSeriesRenderer.addYTextLabel(75, "75%");
        multipleSeriesRenderer.addYTextLabel(100, "100%");

        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);

        multipleSeriesRenderer.setXLabels(2);

        multipleSeriesRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
        multipleSeriesRenderer.setPanEnabled(true, false);
        multipleSeriesRenderer.setZoomEnabled(false, false);
        multipleSeriesRenderer.setLegendTextSize(fontSize);
        multipleSeriesRenderer.setShowGrid(true); // we show the grid
        multipleSeriesRenderer.setAxesColor(getResources().getColor(R.color.tertiary));
        multipleSeriesRenderer.setLabelsColor(getResources().getColor(R.color.tertiary));
        multipleSeriesRenderer.setLabelsTextSize(fontSize);
        multipleSeriesRenderer.setShowLegend(false);
        multipleSeriesRenderer.setPointSize(MainActivity.getDip(this, 2));
        multipleSeriesRenderer.setAntialiasing(true);


        seriesRenderer.setFillPoints(true);
        // This later call overrides the false set above.
        seriesRenderer.setDisplayBoundingPoints(true);

        seriesRenderer.setPointStyle(PointStyle.CIRCLE);
        seriesRenderer.setPointStrokeWidth(MainActivity.getDip(this, 2));

        multipleSeriesRenderer.setYAxisMin(0);
        // The Y axis is capped only when the data exceeds 200%. A 250% peak leaves the axis ending
        // at 200; otherwise the upper bound follows the data.
        if (max > 200) {
            multipleSeriesRenderer.setYAxisMax(200);
        }

        multipleSeriesRenderer.setMargins(new int[]{MainActivity.getDip(this, 16), MainActivity.getDip(this, 16), MainActivity.getDip(this, 16), MainActivity.getDip(this, 16)});
        multipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleSeriesRenderer.setYLabelsPadding(MainActivity.getDip(this, -32));
        multipleSeriesRenderer.setXLabelsPadding(MainActivity.getDip(this, 16));


        long now = System.currentTimeMillis();
        long then = now;
        long week = now;
        long month = now;

        if (TrialFilter.getInstance().isTrial()) {
            month -= 60 * 60 * 1000 * 30;
            week = System.currentTimeMillis() - 60 * 60 * 1000 * 24 * 7;

            // then equals the current time here, so in trial mode panning is always disabled and
            // the pro notice is shown.
            if (then > 0) {
                // trial
                multipleSeriesRenderer.setPanEnabled(false, false);
                Toast.makeText(this, R.string.data_point_pro, Toast.LENGTH_LONG).show();
            }
        } else {
            multipleSeriesRenderer.setPanEnabled(true, false);
            // Paid users start with the last 2.5 days in view, 60 hours before now, and can pan
            // horizontally.
            multipleSeriesRenderer.setXAxisMin(System.currentTimeMillis() - 2.5 * 60 * 60 * 1000 * 24);
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(valueSeries);
        // EEE formats X labels as abbreviated weekday names.
        String dateTemplate = "EEE";

        DateFormat.is24HourFormat(getApplicationContext());

        GraphicalView view = ChartFactory.getTimeChartView(this, dataset, multipleSeriesRenderer, dateTemplate);
        ViewGroup viewContainer = findViewById(R.id.chart);
        // onStart runs on each return to the foreground, so the old chart is removed before the
        // new one is added.
        viewContainer.removeAllViews();
        viewContainer.addView(view);

        // A line needs at least two points, so with zero or one the no-data message is shown.
        if (data.size() < 2) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }
}

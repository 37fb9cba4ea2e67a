// A small stand-in for AChartEngine (org.achartengine), written for this project because no registry serves it.
package org.achartengine.chart;

/** The shape drawn at each point of a series. */
public enum PointStyle {
    CIRCLE
}

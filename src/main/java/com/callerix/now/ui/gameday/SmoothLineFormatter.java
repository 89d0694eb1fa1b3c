/*
 * A line-and-point formatter whose only change is the renderer it gives androidplot. Both
 * getRendererClass and getRendererInstance point to SmoothLinePlotRenderer, which reads
 * getCornerRadius to round the corners of the drawn path.
 */
package com.callerix.now.ui.gameday;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.XYPlot;

/**
 *
 * Plot an X/Y series as a line with rounded corners between points.
 *
 */
public class SmoothLineFormatter extends LineAndPointFormatter {

    private static final int DEFAULT_RADIUS = 20;

    public SmoothLineFormatter() { super(); }
    public SmoothLineFormatter(Integer lineColor, Integer vertexColor,
                               Integer fillColor, PointLabelFormatter plf) {
        super(lineColor, vertexColor, fillColor, plf);
    }
    public SmoothLineFormatter(Integer lineColor, Integer vertexColor,
                               Integer fillColor, PointLabelFormatter plf, FillDirection fillDir) {
        super(lineColor, vertexColor, fillColor, plf, fillDir);

    }

    @Override
    public Class<? extends SeriesRenderer> getRendererClass() {
        return SmoothLinePlotRenderer.class;
    }

    @Override
    public SeriesRenderer getRendererInstance(XYPlot plot) {
        return new SmoothLinePlotRenderer(plot);
    }

    /**
     * Fixed at 20 px for every instance. The renderer uses it as the CornerPathEffect radius and
     * also extends both the path and the plot bottom by this amount.
     */
    public int getCornerRadius() {
        return DEFAULT_RADIUS;
    }
}

/*
 * An XYPlot subclass that strips everything but the plotted lines. onPreInit drops the legend and
 * axis-label widgets and installs a fresh LayoutManager with one graph widget that fills the view.
 * It also zeroes backgrounds, ticks, labels, borders, grid lines, margins and padding. The
 * constructors only delegate to XYPlot, and all customisation lives in onPreInit.
 */
package com.callerix.now.ui.gameday;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.LayoutManager;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.RectRegion;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;

/**
 * Special XYPlot for drawing line graphs without any labels, legends, or extraneous grids.
 */
public class GraphOnlyXYPlot<XYSeries, XYSeriesFormatter, SmoothLinePlotRenderer> extends XYPlot {

    public GraphOnlyXYPlot(Context context, String title) {
        super(context, title);
    }

    public GraphOnlyXYPlot(Context context, String title, Plot.RenderMode mode) {
        super(context, title, mode);
    }

    public GraphOnlyXYPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphOnlyXYPlot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onPreInit() {

        setLegendWidget(null);
        setDomainLabelWidget(null);
        setRangeLabelWidget(null);

        // The graph widget below is built against this new manager rather than a default one.
        LayoutManager layoutManager = new LayoutManager();
        setLayoutManager(layoutManager);

        // A size of 0 with FILL on both axes leaves 0 px unused, so the widget spans the whole
        // width and height of the plot.
        XYGraphWidget graphWidget = new XYGraphWidget(
                layoutManager,
                this,
                new SizeMetrics(
                        PixelUtils.dpToPix(0),
                        SizeLayoutType.FILL,
                        PixelUtils.dpToPix(0),
                        SizeLayoutType.FILL));
        setGraphWidget(graphWidget);

        // One transparent fill paint is shared by the plot, widget and grid backgrounds, so
        // whatever lies behind the view shows through.
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.TRANSPARENT);
        bgPaint.setStyle(Paint.Style.FILL);
        setBackgroundPaint(bgPaint);
        graphWidget.setBackgroundPaint(bgPaint);
        graphWidget.setGridBackgroundPaint(bgPaint);

        // manually override ticks and labels for domain and range:
        graphWidget.setDomainLabelTickExtension(0);
        graphWidget.setRangeLabelTickExtension(0);
        // Null label paints stop the axis labels from being drawn.
        graphWidget.setDomainLabelPaint(null);
        graphWidget.setRangeLabelPaint(null);
        graphWidget.setGridPadding(0, 0, 0, 0);
        // keep the label widths minimal so the grid is not offset from the graph
        graphWidget.setRangeLabelWidth(1);
        graphWidget.setDomainLabelWidth(0);

        // remove the graph border and grid-lines:
        graphWidget.setBorderPaint(null);
        graphWidget.setDomainGridLinePaint(null);
        graphWidget.setRangeGridLinePaint(null);
        graphWidget.setDrawMarkersEnabled(false);

        // Get rid of extra margins/padding:
        graphWidget.position(
                PixelUtils.dpToPix(0),
                XLayoutStyle.ABSOLUTE_FROM_LEFT,
                PixelUtils.dpToPix(0),
                YLayoutStyle.ABSOLUTE_FROM_TOP,
                AnchorPosition.LEFT_TOP);
        graphWidget.setMarginTop(0);
        graphWidget.setMarginBottom(0);
        graphWidget.setMarginLeft(0);
        graphWidget.setMarginRight(0);
        graphWidget.setPadding(0, 0, 0, 0);
        setPlotMargins(0, 0, 0, 0);
        setPlotPadding(0, 0, 0, 0);
        // RectRegion takes min/max X then min/max Y, so both axes default to -1..1 until data or
        // explicit boundaries replace them.
        setDefaultBounds(new RectRegion(-1, 1, -1, 1));
    }
}

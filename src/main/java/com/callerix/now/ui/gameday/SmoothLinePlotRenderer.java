package com.callerix.now.ui.gameday;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;

/**
 * Rounds line corners when given a SmoothLineFormatter. Any other formatter draws a plain line.
 */
public class SmoothLinePlotRenderer<FormatterType extends LineAndPointFormatter>
        extends LineAndPointRenderer<FormatterType> {


    public SmoothLinePlotRenderer(XYPlot plot) {
        super(plot);
    }


    @Override
    protected void renderPath(Canvas canvas, RectF plotArea, Path path, PointF firstPoint, PointF lastPoint, LineAndPointFormatter formatter) {

        if (!(formatter instanceof SmoothLineFormatter)) {
            // not a smooth line formatter, render a normal line:
            super.renderPath(canvas, plotArea, path, firstPoint, lastPoint, formatter);
        } else {
            SmoothLineFormatter smoothLineFormatter = (SmoothLineFormatter) formatter;

            final int radius = smoothLineFormatter.getCornerRadius();
            // Paired with restore below, so the clip applies only to this series.
            canvas.save();

            // allow only pixels up to the last point to be rendered:
            canvas.clipRect(plotArea.left, plotArea.top, lastPoint.x, plotArea.bottom, Region.Op.INTERSECT);

            final Paint fillPaint = formatter.getFillPaint();
            final Paint linePaint = formatter.getLinePaint();

            // Both fill and line get the effect, so the filled area follows the same rounded edge.
            final CornerPathEffect cpe = new CornerPathEffect(radius);

            fillPaint.setPathEffect(cpe);
            // The effect stays on the formatter's paints after this call.
            linePaint.setPathEffect(cpe);

            // extend the path past the last point by the corner radius:
            lastPoint.x = lastPoint.x + radius;
            // With radius 20 the path runs 20 units past the last point, so the corner there can
            // round. The clip hides the overshoot.
            path.lineTo(lastPoint.x, lastPoint.y);

            // extend the plot area below the bottom by the corner radius:
            plotArea.bottom = plotArea.bottom + radius;

            // render a normal line:
            super.renderPath(canvas, plotArea, path, firstPoint, lastPoint, smoothLineFormatter);

            canvas.restore();
        }
    }
}

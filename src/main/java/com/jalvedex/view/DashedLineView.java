/*
 * Draws a horizontal orange dashed line across the full width of the view, with dashes and gaps of
 * equal length.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.quatalor.offercash.R;
import com.jalvedex.utils.UIUtils;

public class DashedLineView extends View {

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the path at y=0, the view's top edge, so only its lower half,
        // (height + rp(2)) / 2, falls inside the view.
        paint.setStrokeWidth(this.getHeight() + UIUtils.rp(2));
        paint.setColor(getResources().getColor(R.color.orange));
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(this.getWidth(), 0);
        // Four equal intervals give on and off segments of rp(4) each, and the phase of 1 shifts
        // where the pattern starts by one unit.
        PathEffect effects = new DashPathEffect(new float[] { UIUtils.rp(4), UIUtils.rp(4), UIUtils.rp(4), UIUtils.rp(4) }, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }
}

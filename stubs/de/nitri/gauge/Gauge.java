/*
 * Small replacement for the de.nitri.gauge dial widget, which no registry serves: a dial drawn
 * from the min to the max value over 270 degrees, a nick every valuePerNick (every tenth one
 * longer), a needle at the value, and the upper and lower text. Only the members that
 * DashboardFragment calls.
 */
package de.nitri.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Gauge extends View {
    private float minValue = 0, maxValue = 100, valuePerNick = 1, value = 0;
    private String upperText = "", lowerText = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValuePerNick(float valuePerNick) {
        this.valuePerNick = valuePerNick;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setUpperText(String upperText) {
        this.upperText = upperText;
        invalidate();
    }

    public void setLowerText(String lowerText) {
        this.lowerText = lowerText;
        invalidate();
    }

    // Canvas angle of a value: the dial opens at the bottom, min at 135 degrees, max at 405.
    private double radians(float v) {
        float range = maxValue - minValue;
        float share = range > 0 ? (Math.min(Math.max(v, minValue), maxValue) - minValue) / range : 0;
        return Math.toRadians(135 + 270 * share);
    }

    private void line(Canvas canvas, float cx, float cy, double a, float from, float to) {
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        canvas.drawLine(cx + cos * from, cy + sin * from, cx + cos * to, cy + sin * to, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.95f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(38, 50, 56));
        canvas.drawCircle(cx, cy, r, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(r / 80);
        int nicks = valuePerNick > 0 ? (int) ((maxValue - minValue) / valuePerNick) : 0;
        for (int i = 0; i <= nicks; i++) {
            line(canvas, cx, cy, radians(minValue + i * valuePerNick), i % 10 == 0 ? r * 0.75f : r * 0.85f, r * 0.92f);
        }

        paint.setColor(Color.rgb(255, 87, 34));
        paint.setStrokeWidth(r / 25);
        line(canvas, cx, cy, radians(value), 0, r * 0.8f);
        canvas.drawCircle(cx, cy, r / 12, paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 5);
        canvas.drawText(upperText, cx, cy - r * 0.3f, paint);
        paint.setTextSize(r / 7);
        canvas.drawText(lowerText, cx, cy + r * 0.5f, paint);
    }
}

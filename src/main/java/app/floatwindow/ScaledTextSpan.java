package app.floatwindow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public final class ScaledTextSpan extends ReplacementSpan {
    public final float textSize;

    /**
     * The value is used as an absolute text size, not as a factor of the surrounding paint's size.
     */
    public ScaledTextSpan(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence part = text.subSequence(start, end);
        Paint p = new TextPaint(paint);
        p.setTextSize(textSize);
        Paint.FontMetricsInt metrics = p.getFontMetricsInt();
        // Centre the resized text vertically within the line height
        var halfHeight = (bottom - top) / 2;
        // Baseline comes from the line's top and height and the resized font metrics. E.g. line top
        // 0, height 60, metrics top -28, bottom 8: 0 + 30 + 18 - 8 = 40.
        canvas.drawText(part.toString(), x + 3, top + halfHeight + (metrics.bottom - metrics.top) / 2 - metrics.bottom, p);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence part = text.subSequence(start, end);
        Paint p = new TextPaint(paint);
        p.setTextSize(textSize);
        // Adds 6 px of width, 3 on each side, matching the x + 3 offset in draw. fm is left
        // untouched, so line height follows the outer paint.
        return (int) p.measureText(part.toString()) + 6;
    }
}

package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A stand-in for the TextDrawable letter-avatar library, which no registry serves: one letter on a
 * filled circle. builder() gives the builder, round() picks the round shape, build(text, colour)
 * draws it.
 */
public class TextDrawable extends Drawable {
    public final String text;
    public final int color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float radius = Math.min(r.width(), r.height()) / 2f;
        paint.setColor(color);
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text.toUpperCase(), r.exactCenterX(), r.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 96;
    }

    @Override
    public int getIntrinsicHeight() {
        return 96;
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /** The builder: round() chooses the round shape (the only one drawn), build(text, colour) builds. */
    public static class Builder implements IBuilder {
        public IBuilder round() {
            return this;
        }

        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}

package d.b.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A stand-in for the text-drawable library that ContactListAdapter calls under these shortened
 * names (d.b.a.*), because no registry serves it: a letter avatar, one letter on a filled circle.
 * a() gives the builder, c_2.b() picks the round shape, c_2.a(text, colour) draws it.
 */
public class a extends Drawable {
    public final String text;
    public final int color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public a(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public static c_2 a() {
        return new c_2();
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

    /** The builder: b() chooses the round shape (the only one drawn), a(text, colour) builds. */
    public static class c_2 {
        public c_2 b() {
            return this;
        }

        public a a(String text, int color) {
            return new a(text, color);
        }
    }
}

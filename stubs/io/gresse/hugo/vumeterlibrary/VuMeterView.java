/*
 * Stand-in for VuMeterView of the vumeterlibrary, which no registry serves: a few bars whose
 * heights move while the view is shown. Only what PlayerAdapter and row_player use.
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint();
    private final Random random = new Random();

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            float top = getHeight() * random.nextFloat() * 0.8f;
            canvas.drawRect(i * 2 * width, top, i * 2 * width + width, getHeight(), paint);
        }
        if (isShown()) {
            postInvalidateDelayed(150);
        }
    }
}

/*
 * Custom view that draws a battery icon scaled to its own size, repainted whenever setLevel
 * changes the level.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery drawn as an outline filled to the level (0-100): green, or red at 20 and below.
 */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        // Out-of-range levels are clamped: 130 draws as 100, and -5 as 0.
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public int getLevel() {
        return level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cap takes a tenth of the width and the outline a tenth of the height, at least one
        // pixel.
        float w = getWidth(), h = getHeight(), cap = w / 10, stroke = Math.max(1, h / 10);
        paint.setColor(0xFF616161);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, paint);
        paint.setColor(level <= 20 ? 0xFFE53935 : 0xFF43A047);
        // The fill sits two strokes inside the outline. With w 100, h 40 and level 50, stroke is 4
        // and cap is 10, so the fill runs from 8 to 8 + 74 * 50 / 100 = 45.
        canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + (w - cap - stroke * 4) * level / 100, h - stroke * 2, paint);
    }
}

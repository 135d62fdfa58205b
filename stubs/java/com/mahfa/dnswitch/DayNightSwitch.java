/*
 * Stand-in for the DayNightSwitch library's view (com.mahfa.dnswitch), which no registry here
 * serves: a plain switch that shows a sun or a moon and flips between day and night on a tap.
 */
package com.mahfa.dnswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DayNightSwitch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean night;
    private DayNightSwitchListener listener;

    public DayNightSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            night = !night;
            invalidate();
            if (listener != null) {
                listener.onSwitch(night);
            }
        });
    }

    public void setListener(DayNightSwitchListener listener) {
        this.listener = listener;
    }

    public boolean isNight() {
        return night;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(night ? 0xFF3949AB : 0xFF0277BD);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(night ? 0xFFECEFF1 : 0xFFFFD600);
        canvas.drawCircle(night ? w - r : r, r, r * 0.8f, paint);
    }
}

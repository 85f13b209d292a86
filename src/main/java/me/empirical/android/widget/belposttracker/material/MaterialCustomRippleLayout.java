/*
 * Ripple container whose XML (two-argument) constructor applies a fixed grey, short, hover-enabled
 * ripple drawn over its content; the other constructors keep the library defaults. The public
 * interceptTouchEvents flag decides whether this layout claims every touch before its children see
 * it.
 */
package me.empirical.android.widget.belposttracker.material;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.balysv.materialripple.MaterialRippleLayout;

public class MaterialCustomRippleLayout extends MaterialRippleLayout {

    public MaterialCustomRippleLayout(Context context) {
        super(context, null, 0);
    }

    public MaterialCustomRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        super.setRippleColor(Color.parseColor("#585858"));
        super.setRippleAlpha(51);
        super.setRippleDuration(200);
        super.setRippleFadeDuration(1);
        super.setRippleHover(true);
        super.setRippleOverlay(true);
    }

    public MaterialCustomRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is read on each intercept call, so a change takes effect on the next touch without
     * any relayout.
     */
    public boolean interceptTouchEvents = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouchEvents;
    }
}

/*
 * Corner size that scales with the bounds it is given instead of staying fixed.
 */
package shape.appearance;

import android.graphics.RectF;

/** A fraction of the shorter side of the bounds; 0.5 gives a full half-circle end. */
public class RelativeCornerSize implements CornerSize {
    private final float fraction;

    public RelativeCornerSize(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // Bounds of 200 by 80 with fraction 0.5 give 0.5 × 80 = 40; a zero-width or zero-height
        // rect gives 0.
        return fraction * Math.min(bounds.width(), bounds.height());
    }
}

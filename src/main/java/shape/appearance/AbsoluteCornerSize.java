/*
 * Implements CornerSize with a constant: a 12f instance returns 12 both for a 10×10 rectangle and
 * for a 500×500 one.
 */
package shape.appearance;

import android.graphics.RectF;

/** A fixed size in pixels, whatever the bounds. */
public class AbsoluteCornerSize implements CornerSize {
    private final float size;

    /**
     * The value is stored as given, with no range check.
     */
    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        return size;
    }
}

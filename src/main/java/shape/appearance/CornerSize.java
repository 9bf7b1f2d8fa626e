/*
 * Contract for computing a corner size from a shape's bounds rectangle; AbsoluteCornerSize returns
 * a constant and ignores the bounds.
 */
package shape.appearance;

import android.graphics.RectF;

/** A corner size in pixels, resolved against the shape's bounds. */
public interface CornerSize {
    float getCornerSize(RectF bounds);
}

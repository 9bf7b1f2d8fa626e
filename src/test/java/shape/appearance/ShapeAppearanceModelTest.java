/*
 * Checks, under Robolectric, the corner kinds and sizes of shape models built from a style, from a
 * style with an overlay, and from a widget style's attributes, all against one 100 by 40
 * rectangle.
 */
package shape.appearance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeAppearanceModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its shorter side, 40, is the length that relative corner sizes are measured against.
     */
    private final RectF bounds = new RectF(0, 0, 100, 40);

    @Test
    public void roundedStyleIsRoundRectAndCutOverlayIsNot() {
        int style = R.style.ShapeAppearance_MaterialComponents_Test; // rounded, cornerSize 10px
        ShapeAppearanceModel rounded = ShapeAppearanceModel.builderFromStyle(context, style, 0).build();
        assertTrue(rounded.isRoundRect(bounds));
        // An absolute corner size ignores the bounds, so the style's 10px comes back unchanged.
        assertEquals(10f, rounded.getBottomLeftCornerSize().getCornerSize(bounds), 0f);
        // The third argument lays the overlay over the style, and its cut corner stops the model
        // from being a round rect.
        assertFalse(ShapeAppearanceModel.builderFromStyle(context, style, R.style.ShapeAppearanceOverlay_TopLeftCut)
                .build().isRoundRect(bounds));
    }

    @Test
    public void attributesGiveRelativeSizeOfShorterSide() {
        // The widget style's shapeAppearance sets cornerSize 50%.
        ShapeAppearanceModel model = ShapeAppearanceModel.builderFromAttributes(context, null, 0,
                R.style.Widget_MaterialComponents_TimePicker_ImageButton).build();
        // 50% of the shorter side, 40, gives 20, not 50 from the width.
        assertEquals(20f, model.getTopRightCornerSize().getCornerSize(bounds), 0f);
    }
}

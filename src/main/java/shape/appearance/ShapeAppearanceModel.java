package shape.appearance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import res.AppStyleable;

/**
 * Describes a shape as four corner treatments with their sizes plus four edge treatments. Models
 * are built through Builder, and changes are made by copying into a new Builder.
 */
public class ShapeAppearanceModel {
    /**
     * A relative size of 0.5, shared as one constant instance.
     */
    public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);
    CornerSize topLeftCornerSize;
    CornerTreatment topLeftCorner;
    CornerSize topRightCornerSize;
    CornerTreatment topRightCorner;
    CornerSize bottomLeftCornerSize;
    CornerTreatment bottomLeftCorner;
    CornerSize bottomRightCornerSize;
    CornerTreatment bottomRightCorner;
    EdgeTreatment topEdge;
    EdgeTreatment rightEdge;
    EdgeTreatment bottomEdge;
    EdgeTreatment leftEdge;

    /**
     * Default shape: each corner gets the default treatment with a 0 px absolute size, and each
     * edge gets the default edge treatment.
     */
    public ShapeAppearanceModel() {
        this.topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize((float) 0);
        this.topRightCornerSize = new AbsoluteCornerSize((float) 0);
        this.bottomRightCornerSize = new AbsoluteCornerSize((float) 0);
        this.bottomLeftCornerSize = new AbsoluteCornerSize((float) 0);
        this.topEdge = TreatmentFactory.createEdgeTreatment();
        this.rightEdge = TreatmentFactory.createEdgeTreatment();
        this.bottomEdge = TreatmentFactory.createEdgeTreatment();
        this.leftEdge = TreatmentFactory.createEdgeTreatment();
    }

    private ShapeAppearanceModel(Builder builder) {
        this.topLeftCorner = builder.topLeftCorner;
        this.topRightCorner = builder.topRightCorner;
        this.bottomRightCorner = builder.bottomRightCorner;
        this.bottomLeftCorner = builder.bottomLeftCorner;
        this.topLeftCornerSize = builder.topLeftCornerSize;
        this.topRightCornerSize = builder.topRightCornerSize;
        this.bottomRightCornerSize = builder.bottomRightCornerSize;
        this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
        this.topEdge = builder.topEdge;
        this.rightEdge = builder.rightEdge;
        this.bottomEdge = builder.bottomEdge;
        this.leftEdge = builder.leftEdge;
    }

    public static Builder builder() {
        return new Builder();
    }
    /**
     * The corner size is an absolute 0 when the style sets neither cornerSize nor any per-corner
     * size.
     */
    public static Builder builderFromStyle(Context context, int i, int i2) {
        return builderFromStyleWithDefault(context, i, i2, 0);
    }

    private static Builder builderFromStyleWithDefault(Context context, int i, int i2, int i3) {
        return builderFromStyles(context, i, i2, new AbsoluteCornerSize(i3));
    }
    /**
     * Resolves corner attributes from base style i, layered with optional overlay style i2. Each
     * per-corner value falls back to the shared value, and the shared value falls back to
     * defaultCornerSize. For example, cornerSize 8dp with no cornerSizeTopLeft gives the top-left
     * corner the same pixel size as the other corners.
     */
    private static Builder builderFromStyles(Context context, int i, int i2, CornerSize defaultCornerSize) {
        ShapeAppearanceModel.Builder builder;
        Context contextThemeWrapper = new ContextThemeWrapper(context, i);
        // The overlay wraps the base theme, so its attributes take precedence. A value of 0 means
        // no overlay, and the base style is used alone.
        if (i2 != 0) {
            contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, i2);
        }
        TypedArray obtainStyledAttributes = contextThemeWrapper.obtainStyledAttributes(AppStyleable.ShapeAppearance);
        // Recycled in finally so the array is released even when reading an attribute throws.
        try {
            // Corner family 0 applies when neither the shared family nor a per-corner family is
            // set.
            int i3 = obtainStyledAttributes.getInt(AppStyleable.cornerFamily, 0);
            int i4 = obtainStyledAttributes.getInt(AppStyleable.cornerFamilyTopLeft, i3);
            int i5 = obtainStyledAttributes.getInt(AppStyleable.cornerFamilyTopRight, i3);
            int i6 = obtainStyledAttributes.getInt(AppStyleable.cornerFamilyBottomRight, i3);
            int i7 = obtainStyledAttributes.getInt(AppStyleable.cornerFamilyBottomLeft, i3);
            CornerSize defaultCornerSize2 = getCornerSizeOrDefault(obtainStyledAttributes, AppStyleable.cornerSize, defaultCornerSize);
            // Each setXCorner(int, CornerSize) applies the treatment first and the size second.
            // The resolved size therefore replaces any size the created treatment carries.
            builder = new ShapeAppearanceModel.Builder().setTopLeftCorner(i4, getCornerSizeOrDefault(obtainStyledAttributes, AppStyleable.cornerSizeTopLeft, defaultCornerSize2)).setTopRightCorner(i5, getCornerSizeOrDefault(obtainStyledAttributes, AppStyleable.cornerSizeTopRight, defaultCornerSize2)).setBottomRightCorner(i6, getCornerSizeOrDefault(obtainStyledAttributes, AppStyleable.cornerSizeBottomRight, defaultCornerSize2)).setBottomLeftCorner(i7, getCornerSizeOrDefault(obtainStyledAttributes, AppStyleable.cornerSizeBottomLeft, defaultCornerSize2));
            return builder;
        } finally {
            obtainStyledAttributes.recycle();
        }
    }
    public static Builder builderFromAttributes(Context context, AttributeSet attributeSet, int i, int i2) {
        return builderFromAttributesWithDefault(context, attributeSet, i, i2, 0);
    }

    /**
     * i and i2 are the default style attribute and default style resource passed to
     * obtainStyledAttributes. i3 is a default corner size in pixels.
     */
    public static Builder builderFromAttributesWithDefault(Context context, AttributeSet attributeSet, int i, int i2, int i3) {
        return builderFromAttributesAndStyles(context, attributeSet, i, i2, new AbsoluteCornerSize(i3));
    }

    /**
     * Only the two style resource ids are read from the attribute set, each 0 when absent. The
     * array is recycled before building because the ids are all that is kept.
     */
    public static Builder builderFromAttributesAndStyles(Context context, AttributeSet attributeSet, int i, int i2, CornerSize defaultCornerSize) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, AppStyleable.ShapeAppearanceAttrs, i, i2);
        int resourceId = styledAttributes.getResourceId(AppStyleable.shapeAppearance, 0);
        int resourceId2 = styledAttributes.getResourceId(AppStyleable.shapeAppearanceOverlay, 0);
        styledAttributes.recycle();
        return builderFromStyles(context, resourceId, resourceId2, defaultCornerSize);
    }

    /**
     * Returns an absolute size for a dimension and a relative size for a fraction. It returns
     * defaultCornerSize when the attribute is missing or holds any other type.
     */
    private static CornerSize getCornerSizeOrDefault(TypedArray typedArray, int i, CornerSize defaultCornerSize) {
        TypedValue peekValue = typedArray.peekValue(i);
        if (peekValue == null) {
            return defaultCornerSize;
        }
        int i2 = peekValue.type;
        // dimension value
        if (i2 == 5) {
            // Converted to whole pixels for the current display; for example, 4dp at density 2.0
            // gives 8.
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(peekValue.data, typedArray.getResources().getDisplayMetrics()));
        }
        // fraction value
        if (i2 == 6) {
            // Base and parent base are both 1, so "50%" and "50%p" each give 0.5.
            return new RelativeCornerSize(peekValue.getFraction(1.0f, 1.0f));
        }
        return defaultCornerSize;
    }

    public EdgeTreatment getBottomEdge() {
        return this.bottomEdge;
    }

    public CornerTreatment getBottomLeftCorner() {
        return this.bottomLeftCorner;
    }

    public CornerSize getBottomLeftCornerSize() {
        return this.bottomLeftCornerSize;
    }

    public CornerTreatment getBottomRightCorner() {
        return this.bottomRightCorner;
    }

    public CornerSize getBottomRightCornerSize() {
        return this.bottomRightCornerSize;
    }

    public EdgeTreatment getLeftEdge() {
        return this.leftEdge;
    }

    public EdgeTreatment getRightEdge() {
        return this.rightEdge;
    }

    public EdgeTreatment getTopEdge() {
        return this.topEdge;
    }

    public CornerTreatment getTopLeftCorner() {
        return this.topLeftCorner;
    }

    public CornerSize getTopLeftCornerSize() {
        return this.topLeftCornerSize;
    }

    public CornerTreatment getTopRightCorner() {
        return this.topRightCorner;
    }

    public CornerSize getTopRightCornerSize() {
        return this.topRightCornerSize;
    }

    /**
     * True only when three things hold. All four edges must be exactly the base EdgeTreatment
     * class, with subclasses not counting. All four corners must be RoundedCornerTreatment. All
     * four sizes, resolved against rectF, must be exactly equal. Relative sizes resolve per
     * rectangle, so the answer can change with the bounds.
     */
    public boolean isRoundRect(RectF rectF) {
        boolean z = this.leftEdge.getClass().equals(EdgeTreatment.class) && this.rightEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.bottomEdge.getClass().equals(EdgeTreatment.class);
        float cornerSize = this.topLeftCornerSize.getCornerSize(rectF);
        boolean z2 = this.topRightCornerSize.getCornerSize(rectF) == cornerSize && this.bottomLeftCornerSize.getCornerSize(rectF) == cornerSize && this.bottomRightCornerSize.getCornerSize(rectF) == cornerSize;
        boolean z3 = (this.topRightCorner instanceof RoundedCornerTreatment) && (this.topLeftCorner instanceof RoundedCornerTreatment) && (this.bottomRightCorner instanceof RoundedCornerTreatment) && (this.bottomLeftCorner instanceof RoundedCornerTreatment);
        if (z && z2 && z3) {
            return true;
        }
        return false;
    }

    /**
     * Use with the setters to derive a changed copy; this model keeps its values.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Returns a new model with every corner at this absolute size; this model is unchanged.
     */
    public ShapeAppearanceModel withCornerSize(float f) {
        return toBuilder().setAllCornerSizes(f).build();
    }

    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    public interface CornerSizeUnaryOperator {
        CornerSize apply(CornerSize cornerSize);
    }

    /**
     * Applies the operator once to each corner size and leaves treatments and edges as they are.
     */
    public ShapeAppearanceModel transformCornerSizes(CornerSizeUnaryOperator cornerSizeUnaryOperator) {
        return toBuilder().setTopLeftCornerSize(cornerSizeUnaryOperator.apply(getTopLeftCornerSize())).setTopRightCornerSize(cornerSizeUnaryOperator.apply(getTopRightCornerSize())).setBottomLeftCornerSize(cornerSizeUnaryOperator.apply(getBottomLeftCornerSize())).setBottomRightCornerSize(cornerSizeUnaryOperator.apply(getBottomRightCornerSize())).build();
    }

    public static final class Builder {
        private CornerTreatment topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize topLeftCornerSize = new AbsoluteCornerSize((float) 0);
        private CornerTreatment topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize topRightCornerSize = new AbsoluteCornerSize((float) 0);
        private CornerTreatment bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize((float) 0);
        private CornerTreatment bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize bottomRightCornerSize = new AbsoluteCornerSize((float) 0);
        private EdgeTreatment topEdge = TreatmentFactory.createEdgeTreatment();
        private EdgeTreatment rightEdge = TreatmentFactory.createEdgeTreatment();
        private EdgeTreatment bottomEdge = TreatmentFactory.createEdgeTreatment();
        private EdgeTreatment leftEdge = TreatmentFactory.createEdgeTreatment();

        public Builder() {
        }

        /**
         * Returns the size a rounded or cut treatment carries, or -1 for any other treatment. The
         * corner setters read -1 as "leave the size alone".
         */
        private static float getCornerSizeValue(CornerTreatment cornerTreatment) {
            if (cornerTreatment instanceof RoundedCornerTreatment) {
               return ((RoundedCornerTreatment) cornerTreatment).size;
            }
            return cornerTreatment instanceof CutCornerTreatment ? ((CutCornerTreatment) cornerTreatment).size : -1.0f;
        }

        /**
         * Takes every field from the given model. The treatment and size objects are shared, not
         * copied.
         */
        public Builder(ShapeAppearanceModel shapeAppearanceModel) {
            this.topLeftCorner = shapeAppearanceModel.topLeftCorner;
            this.topRightCorner = shapeAppearanceModel.topRightCorner;
            this.bottomRightCorner = shapeAppearanceModel.bottomRightCorner;
            this.bottomLeftCorner = shapeAppearanceModel.bottomLeftCorner;
            this.topLeftCornerSize = shapeAppearanceModel.topLeftCornerSize;
            this.topRightCornerSize = shapeAppearanceModel.topRightCornerSize;
            this.bottomRightCornerSize = shapeAppearanceModel.bottomRightCornerSize;
            this.bottomLeftCornerSize = shapeAppearanceModel.bottomLeftCornerSize;
            this.topEdge = shapeAppearanceModel.topEdge;
            this.rightEdge = shapeAppearanceModel.rightEdge;
            this.bottomEdge = shapeAppearanceModel.bottomEdge;
            this.leftEdge = shapeAppearanceModel.leftEdge;
        }

        // Various setter methods for the Builder.
        public Builder setTopLeftCornerSize(float f) {
            this.topLeftCornerSize = new AbsoluteCornerSize(f);
            return this;
        }

        public Builder setTopLeftCornerSize(CornerSize cornerSize) {
            this.topLeftCornerSize = cornerSize;
            return this;
        }

        public Builder setTopRightCorner(int i, CornerSize cornerSize) {
            return setTopRightCorner(TreatmentFactory.createCornerTreatment(i)).setTopRightCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment also overwrites the corner size. To use a different size,
         * call setTopRightCornerSize afterwards.
         */
        public Builder setTopRightCorner(CornerTreatment cornerTreatment) {
            this.topRightCorner = cornerTreatment;
            float cornerSizeValue = getCornerSizeValue(cornerTreatment);
            if (cornerSizeValue != -1.0f) {
                setTopRightCornerSize(cornerSizeValue);
            }
            return this;
        }

        public Builder setTopRightCornerSize(float f) {
            this.topRightCornerSize = new AbsoluteCornerSize(f);
            return this;
        }

        public Builder setTopRightCornerSize(CornerSize cornerSize) {
            this.topRightCornerSize = cornerSize;
            return this;
        }

        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }

        /**
         * Each corner gets its own AbsoluteCornerSize instance.
         */
        public Builder setAllCornerSizes(float f) {
            return setTopLeftCornerSize(f).setTopRightCornerSize(f).setBottomRightCornerSize(f).setBottomLeftCornerSize(f);
        }

        /**
         * All four corners share the same CornerSize instance.
         */
        public Builder setAllCornerSizes(CornerSize cornerSize) {
            return setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize).setBottomRightCornerSize(cornerSize);
        }

        public Builder setBottomLeftCorner(int i, CornerSize cornerSize) {
            return setBottomLeftCorner(TreatmentFactory.createCornerTreatment(i)).setBottomLeftCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment also overwrites the bottom-left size.
         */
        public Builder setBottomLeftCorner(CornerTreatment cornerTreatment) {
            this.bottomLeftCorner = cornerTreatment;
            float cornerSizeValue = getCornerSizeValue(cornerTreatment);
            if (cornerSizeValue != -1.0f) {
                setBottomLeftCornerSize(cornerSizeValue);
            }
            return this;
        }

        public Builder setBottomLeftCornerSize(float f) {
            this.bottomLeftCornerSize = new AbsoluteCornerSize(f);
            return this;
        }

        public Builder setBottomLeftCornerSize(CornerSize cornerSize) {
            this.bottomLeftCornerSize = cornerSize;
            return this;
        }

        public Builder setBottomRightCorner(int i, CornerSize cornerSize) {
            return setBottomRightCorner(TreatmentFactory.createCornerTreatment(i)).setBottomRightCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment also overwrites the bottom-right size.
         */
        public Builder setBottomRightCorner(CornerTreatment cornerTreatment) {
            this.bottomRightCorner = cornerTreatment;
            float cornerSizeValue = getCornerSizeValue(cornerTreatment);
            if (cornerSizeValue != -1.0f) {
                setBottomRightCornerSize(cornerSizeValue);
            }
            return this;
        }

        public Builder setBottomRightCornerSize(float f) {
            this.bottomRightCornerSize = new AbsoluteCornerSize(f);
            return this;
        }

        public Builder setBottomRightCornerSize(CornerSize cornerSize) {
            this.bottomRightCornerSize = cornerSize;
            return this;
        }

        public Builder setTopLeftCorner(int i, CornerSize cornerSize) {
            return setTopLeftCorner(TreatmentFactory.createCornerTreatment(i)).setTopLeftCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment also overwrites the top-left size.
         */
        public Builder setTopLeftCorner(CornerTreatment cornerTreatment) {
            this.topLeftCorner = cornerTreatment;
            float cornerSizeValue = getCornerSizeValue(cornerTreatment);
            if (cornerSizeValue != -1.0f) {
                setTopLeftCornerSize(cornerSizeValue);
            }
            return this;
        }
    }
}

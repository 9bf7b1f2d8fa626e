/*
 * Describes a shape as four corners, each a CornerTreatment paired with a CornerSize, plus four
 * EdgeTreatments. A model comes from the defaults, from the nested Builder, or from Android style
 * resources. The attribute entry points read the shapeAppearance and overlay resource ids from a
 * view's attributes and hand them to builderFromStyles, which stacks the styles as themes and
 * resolves a family and a size for each corner. Derived models such as withCornerSize and
 * transformCornerSizes go through toBuilder. That builder starts from this model's references and
 * produces a new model, leaving this one as it was. isRoundRect checks whether the shape, measured
 * against given bounds, is a plain rounded rectangle.
 */
package shape.appearance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.shape.CornerFamily;

public class ShapeAppearanceModel {
    public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);
    /**
     * Each corner has two parts: the size says how large the corner is and the treatment says what
     * shape it takes. The fields are package-private so the Builder copy constructor can read them
     * directly, and in this class only the constructors assign them.
     */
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
     * Makes the same calls as the Builder's field initialisers: the default treatment at every
     * corner, absolute size 0 at every corner, and the default edge treatment on every side. So
     * new ShapeAppearanceModel() and builder().build() describe the same configuration.
     */
    public ShapeAppearanceModel() {
        this.topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize(0);
        this.topRightCornerSize = new AbsoluteCornerSize(0);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0);
        this.topEdge = TreatmentFactory.createEdgeTreatment();
        this.rightEdge = TreatmentFactory.createEdgeTreatment();
        this.bottomEdge = TreatmentFactory.createEdgeTreatment();
        this.leftEdge = TreatmentFactory.createEdgeTreatment();
    }

    /**
     * Takes the builder's current references. A later setter call on the same builder replaces a
     * builder field and does not reach a model already built, so one builder can produce several
     * models that differ.
     */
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
     * Passes 0 as the fallback pixel size, which applies when the style sets neither a shared nor
     * a per-corner size. An overlay id of 0 means no overlay.
     */
    public static Builder builderFromStyle(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId) {
        return builderFromStyleWithDefault(context, shapeAppearanceResId, shapeAppearanceOverlayResId, 0);
    }

    /**
     * Wraps the pixel fallback in an AbsoluteCornerSize so that builderFromStyles receives a
     * single CornerSize type.
     */
    private static Builder builderFromStyleWithDefault(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, int defaultCornerSize) {
        return builderFromStyles(context, shapeAppearanceResId, shapeAppearanceOverlayResId, new AbsoluteCornerSize(defaultCornerSize));
    }
    /**
     * Resolves corner attributes from the base style, layered with the optional overlay style. Each
     * per-corner value falls back to the shared value, and the shared value falls back to
     * defaultCornerSize. For example, cornerSize 8dp with no cornerSizeTopLeft gives the top-left
     * corner the same pixel size as the other corners.
     */
    private static Builder builderFromStyles(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, CornerSize defaultCornerSize) {
        // The base style becomes the theme over the caller's context. When an overlay is given, it
        // is wrapped on top, so its attributes win wherever both styles set the same one.
        Context contextThemeWrapper = new ContextThemeWrapper(context, shapeAppearanceResId);
        if (shapeAppearanceOverlayResId != 0) {
            contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, shapeAppearanceOverlayResId);
        }
        // Reads the ShapeAppearance attributes from the combined theme. This TypedArray must be
        // recycled, which the finally block does even if a read throws.
        TypedArray styledAttributes = contextThemeWrapper.obtainStyledAttributes(R.styleable.ShapeAppearance);
        try {
            // The rounded family applies when neither the shared family nor a per-corner family is
            // set.
            int cornerFamily = styledAttributes.getInt(R.styleable.ShapeAppearance_cornerFamily, CornerFamily.ROUNDED);
            // A per-corner family that is not set inherits the shared family. For example,
            // cornerFamily set to cut with nothing set for top-left gives top-left the cut family
            // as well.
            int cornerFamilyTopLeft = styledAttributes.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
            int cornerFamilyTopRight = styledAttributes.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
            int cornerFamilyBottomRight = styledAttributes.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
            int cornerFamilyBottomLeft = styledAttributes.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
            // The shared size becomes the fallback for each per-corner size, so only corners with
            // their own attribute differ from it.
            CornerSize cornerSize = getCornerSizeOrDefault(styledAttributes, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
            // Each setXCorner(int, CornerSize) builds the treatment first and then sets the size.
            // The size resolved here therefore replaces any size the new treatment carried.
            return new ShapeAppearanceModel.Builder().setTopLeftCorner(cornerFamilyTopLeft, getCornerSizeOrDefault(styledAttributes, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize)).setTopRightCorner(cornerFamilyTopRight, getCornerSizeOrDefault(styledAttributes, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize)).setBottomRightCorner(cornerFamilyBottomRight, getCornerSizeOrDefault(styledAttributes, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize)).setBottomLeftCorner(cornerFamilyBottomLeft, getCornerSizeOrDefault(styledAttributes, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize));
        } finally {
            styledAttributes.recycle();
        }
    }
    /**
     * Same as builderFromAttributesWithDefault with a fallback corner size of 0 pixels.
     */
    public static Builder builderFromAttributes(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        return builderFromAttributesWithDefault(context, attributeSet, defStyleAttr, defStyleRes, 0);
    }

    /**
     * defStyleAttr and defStyleRes are the default style attribute and default style resource
     * passed to obtainStyledAttributes. defaultCornerSize is in pixels.
     */
    public static Builder builderFromAttributesWithDefault(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
        return builderFromAttributesAndStyles(context, attributeSet, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
    }

    /**
     * Reads only the two resource ids from the view's MaterialShape attributes, where an absent
     * attribute gives 0. It recycles this TypedArray before resolving, because builderFromStyles
     * opens and recycles its own.
     */
    public static Builder builderFromAttributesAndStyles(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
        int shapeAppearanceResId = styledAttributes.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
        int shapeAppearanceOverlayResId = styledAttributes.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
        styledAttributes.recycle();
        return builderFromStyles(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
    }

    /**
     * peekValue returns null when the attribute is not set at all, and then the fallback is used.
     * A dimension becomes whole pixels for the current display: 8dp at density 2.0 gives 16. A
     * fraction such as 50% becomes a relative size of 0.5, read with base 1. Any other value type
     * also falls back.
     */
    private static CornerSize getCornerSizeOrDefault(TypedArray typedArray, int index, CornerSize defaultCornerSize) {
        TypedValue value = typedArray.peekValue(index);
        if (value == null) {
            return defaultCornerSize;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, typedArray.getResources().getDisplayMetrics()));
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        }
        return defaultCornerSize;
    }

    /**
     * Each getter returns the stored reference itself, not a copy.
     */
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
     * Edges pass only if their class is exactly EdgeTreatment, so any subclass fails. Sizes are
     * measured against rectF because a relative size depends on the bounds, and they are compared
     * with exact float equality. Corners pass as instances of RoundedCornerTreatment, which
     * includes subclasses. For example, four rounded corners of absolute size 16 with plain edges
     * give true, while one cut corner gives false.
     */
    public boolean isRoundRect(RectF rectF) {
        boolean hasPlainEdges = this.leftEdge.getClass().equals(EdgeTreatment.class) && this.rightEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.bottomEdge.getClass().equals(EdgeTreatment.class);
        float cornerSize = this.topLeftCornerSize.getCornerSize(rectF);
        boolean hasEqualCornerSizes = this.topRightCornerSize.getCornerSize(rectF) == cornerSize && this.bottomLeftCornerSize.getCornerSize(rectF) == cornerSize && this.bottomRightCornerSize.getCornerSize(rectF) == cornerSize;
        boolean hasRoundedCorners = (this.topRightCorner instanceof RoundedCornerTreatment) && (this.topLeftCorner instanceof RoundedCornerTreatment) && (this.bottomRightCorner instanceof RoundedCornerTreatment) && (this.bottomLeftCorner instanceof RoundedCornerTreatment);
        if (hasPlainEdges && hasEqualCornerSizes && hasRoundedCorners) {
            return true;
        }
        return false;
    }

    /**
     * The returned builder starts with this model's references, so build() with no setter calls
     * yields an equal configuration.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Replaces only the four sizes, each with an absolute size of cornerSize. Treatments and edges
     * carry over.
     */
    public ShapeAppearanceModel withCornerSize(float cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * Puts the same CornerSize instance on all four corners and keeps the treatments and edges.
     */
    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
        return toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * A single-method mapping from one corner size to another, used by transformCornerSizes.
     */
    public interface CornerSizeUnaryOperator {
        CornerSize apply(CornerSize cornerSize);
    }

    /**
     * Calls the operator once per corner, in the order top-left, top-right, bottom-left,
     * bottom-right, and stores each result as returned. Treatments and edges are kept unchanged.
     */
    public ShapeAppearanceModel transformCornerSizes(CornerSizeUnaryOperator cornerSizeUnaryOperator) {
        return toBuilder().setTopLeftCornerSize(cornerSizeUnaryOperator.apply(getTopLeftCornerSize())).setTopRightCornerSize(cornerSizeUnaryOperator.apply(getTopRightCornerSize())).setBottomLeftCornerSize(cornerSizeUnaryOperator.apply(getBottomLeftCornerSize())).setBottomRightCornerSize(cornerSizeUnaryOperator.apply(getBottomRightCornerSize())).build();
    }

    public static final class Builder {
        /**
         * The defaults match the no-argument model constructor: the default treatment with
         * absolute size 0 at each corner and the default edge on each side.
         */
        private CornerTreatment topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
        private CornerTreatment topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
        private CornerTreatment bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);
        private CornerTreatment bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
        private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
        private EdgeTreatment topEdge = TreatmentFactory.createEdgeTreatment();
        private EdgeTreatment rightEdge = TreatmentFactory.createEdgeTreatment();
        private EdgeTreatment bottomEdge = TreatmentFactory.createEdgeTreatment();
        private EdgeTreatment leftEdge = TreatmentFactory.createEdgeTreatment();

        public Builder() {
        }

        /**
         * Returns the size held by a rounded or cut treatment. Any other treatment gives -1, the
         * marker the setters use to mean no size to copy; for example, a rounded treatment of size
         * 12 gives 12.
         */
        private static float getCornerSizeValue(CornerTreatment cornerTreatment) {
            if (cornerTreatment instanceof RoundedCornerTreatment) {
               return ((RoundedCornerTreatment) cornerTreatment).size;
            }
            return cornerTreatment instanceof CutCornerTreatment ? ((CutCornerTreatment) cornerTreatment).size : -1.0f;
        }

        /**
         * Copies references only. Setters on this builder then replace fields without changing the
         * source model.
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
        public Builder setTopLeftCornerSize(float cornerSize) {
            this.topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public Builder setTopLeftCornerSize(CornerSize cornerSize) {
            this.topLeftCornerSize = cornerSize;
            return this;
        }

        /**
         * The order is treatment first, then size, so the given cornerSize overrides the size the
         * corner-family treatment may carry.
         */
        public Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
            return setTopRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setTopRightCornerSize(cornerSize);
        }

        /**
         * When the treatment carries a size, that size also replaces the corner's size as an
         * absolute value. A treatment with no size, which gives -1, leaves the previous size in
         * place.
         */
        public Builder setTopRightCorner(CornerTreatment cornerTreatment) {
            this.topRightCorner = cornerTreatment;
            float cornerSizeValue = getCornerSizeValue(cornerTreatment);
            if (cornerSizeValue != -1.0f) {
                setTopRightCornerSize(cornerSizeValue);
            }
            return this;
        }

        public Builder setTopRightCornerSize(float cornerSize) {
            this.topRightCornerSize = new AbsoluteCornerSize(cornerSize);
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
         * Gives each corner its own AbsoluteCornerSize with the same value.
         */
        public Builder setAllCornerSizes(float cornerSize) {
            return setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
        }

        /**
         * Unlike the float overload, all four corners share this one CornerSize instance.
         */
        public Builder setAllCornerSizes(CornerSize cornerSize) {
            return setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize).setBottomRightCornerSize(cornerSize);
        }

        /**
         * Same treatment-then-size order as setTopRightCorner(int, CornerSize), applied to the
         * bottom-left corner.
         */
        public Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return setBottomLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setBottomLeftCornerSize(cornerSize);
        }

        /**
         * Same size copying and -1 rule as setTopRightCorner(CornerTreatment), for the bottom-left
         * corner.
         */
        public Builder setBottomLeftCorner(CornerTreatment cornerTreatment) {
            this.bottomLeftCorner = cornerTreatment;
            float cornerSizeValue = getCornerSizeValue(cornerTreatment);
            if (cornerSizeValue != -1.0f) {
                setBottomLeftCornerSize(cornerSizeValue);
            }
            return this;
        }

        public Builder setBottomLeftCornerSize(float cornerSize) {
            this.bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public Builder setBottomLeftCornerSize(CornerSize cornerSize) {
            this.bottomLeftCornerSize = cornerSize;
            return this;
        }

        /**
         * Treatment first, then the given size, for the bottom-right corner.
         */
        public Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
            return setBottomRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setBottomRightCornerSize(cornerSize);
        }

        /**
         * Copies the treatment's size unless it is -1, as for the other corners.
         */
        public Builder setBottomRightCorner(CornerTreatment cornerTreatment) {
            this.bottomRightCorner = cornerTreatment;
            float cornerSizeValue = getCornerSizeValue(cornerTreatment);
            if (cornerSizeValue != -1.0f) {
                setBottomRightCornerSize(cornerSizeValue);
            }
            return this;
        }

        public Builder setBottomRightCornerSize(float cornerSize) {
            this.bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
            return this;
        }

        public Builder setBottomRightCornerSize(CornerSize cornerSize) {
            this.bottomRightCornerSize = cornerSize;
            return this;
        }

        /**
         * Treatment first, then the given size, for the top-left corner.
         */
        public Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return setTopLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setTopLeftCornerSize(cornerSize);
        }

        /**
         * The treatment's own size, when it is not -1, becomes the top-left size.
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

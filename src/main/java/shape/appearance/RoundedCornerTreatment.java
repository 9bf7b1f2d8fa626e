/*
 * Corner treatment for the rounded family, also used as the default.
 */
package shape.appearance;

public class RoundedCornerTreatment extends CornerTreatment {
    /** The size this treatment carries; -1 when it carries none. */
    float size = -1f;
}

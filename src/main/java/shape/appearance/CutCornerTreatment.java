/*
 * Corner treatment made for the cut family; it holds only a size.
 */
package shape.appearance;

public class CutCornerTreatment extends CornerTreatment {
    /** The size this treatment carries; -1 when it carries none. */
    float size = -1f;
}

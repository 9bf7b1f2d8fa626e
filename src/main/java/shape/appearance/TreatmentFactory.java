/*
 * Turns a style's corner family into a new treatment object on every call, so no two corners share
 * one.
 */
package shape.appearance;

import com.google.android.material.shape.CornerFamily;

/** Creates treatments from the cornerFamily values of a style: 0 rounded, 1 cut. */
public class TreatmentFactory {

    static CornerTreatment createCornerTreatment(int family) {
        // Only CUT gives a cut corner; rounded and any unknown family value fall back to the
        // rounded default.
        return family == CornerFamily.CUT ? new CutCornerTreatment() : createDefaultCornerTreatment();
    }

    static CornerTreatment createDefaultCornerTreatment() {
        return new RoundedCornerTreatment();
    }

    static EdgeTreatment createEdgeTreatment() {
        return new EdgeTreatment();
    }
}

package shape.appearance;

/** Creates treatments from the cornerFamily values of a style: 0 rounded, 1 cut. */
public class TreatmentFactory {

    static CornerTreatment createCornerTreatment(int family) {
        return family == 1 ? new CutCornerTreatment() : createDefaultCornerTreatment();
    }

    static CornerTreatment createDefaultCornerTreatment() {
        return new RoundedCornerTreatment();
    }

    static EdgeTreatment createEdgeTreatment() {
        return new EdgeTreatment();
    }
}

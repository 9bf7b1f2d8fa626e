package shape.appearance;

/** A straight edge; subclasses draw other edges. */
public class EdgeTreatment {
}

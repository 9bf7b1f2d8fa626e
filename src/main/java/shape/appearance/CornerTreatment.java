package shape.appearance;

/** How a corner is drawn; its size is kept apart as a CornerSize. */
public abstract class CornerTreatment {
}

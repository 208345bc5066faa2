/*
 * Computes label offsets relative to a figure's center from its size, and tells whether an
 * existing offset still counts as bottom-centered.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class LabelCalc {

  private final Size size;

  /**
   * Label relative to the figure size
   * @param elementSize figures current size
   */
  public LabelCalc(Size elementSize) {
    this.size = elementSize;
  }

  private static final int LABEL_MARGIN_TOP = 20;
  private static final int LABEL_POSITION_TOLERANCE = 4;

  public PositionDelta bottomCenteredLabel() {
    // For a 40x30 figure this gives (20, 35): half the height plus a 20 px margin; odd sizes are
    // truncated by integer division.
    int relativeYPosition = size.height / 2 + LABEL_MARGIN_TOP;
    return new PositionDelta(size.width / 2, relativeYPosition);
  }

  public boolean isBottomCentered(PositionDelta current) {
    PositionDelta expected = bottomCenteredLabel();
    // Only dx is held to the tolerance; dy just has to be positive. With an expected dx of 20,
    // values 17 to 23 are accepted.
    if (current.dy > 0 && current.dx > expected.dx - LABEL_POSITION_TOLERANCE
            && current.dx < expected.dx + LABEL_POSITION_TOLERANCE) {
      return true;
    }
    return false;
  }

  /**
   * @return location vector from center to the east border
   */
  public PositionDelta southEast() {
    return new PositionDelta(size.width / 2, 0);
  }

}

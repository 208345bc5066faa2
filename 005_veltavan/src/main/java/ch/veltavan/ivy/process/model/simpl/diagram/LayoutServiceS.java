package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.LayoutService;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class LayoutServiceS implements LayoutService {

  private final BaseProcess process;

  public LayoutServiceS(BaseProcess process) {
    this.process = process;
  }

  /**
   * The schema keeps no orientation: its lanes are laid out along the horizontal time axis.
   */
  @Override
  public Orientation getOrientation() {
    return Orientation.HORIZONTAL;
  }

  /**
   * Nothing to store: the schema keeps no orientation (see {@link #getOrientation()}).
   */
  @Override
  public void setOrientation(Orientation orientation) {
  }

  @Override
  public Bounds getShapesOutline() {
    // Bounds are computed from the current shapes on every call and are not cached.
    return LayoutService.computeBounds(process.getDiagram().getShapes());
  }

  /**
   * The schema keeps no canvas size: the diagram reaches from the origin to the bottom right of
   * its shapes.
   */
  @Override
  public Size getSize() {
    var bottomRight = getShapesOutline().getBottomRight();
    return new Size(bottomRight.getX(), bottomRight.getY());
  }

  /**
   * Nothing to store: the canvas follows the shapes (see {@link #getSize()}).
   */
  @Override
  public void setSize(Size newSize) {
  }
}

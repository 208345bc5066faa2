package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.LayoutService;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;

public class LayoutServiceS implements LayoutService {

  private final BaseProcess process;

  public LayoutServiceS(BaseProcess process) {
    this.process = process;
  }

  @Override
  public Bounds getShapesOutline() {
    // Bounds are computed from the current shapes on every call and are not cached.
    return LayoutService.computeBounds(process.getDiagram().getShapes());
  }
}

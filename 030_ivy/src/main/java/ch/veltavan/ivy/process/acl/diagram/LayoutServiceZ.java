/*
 * Provides layout operations for one diagram by going through the process's legacy model.
 * Orientation and size are read directly from legacy objects but are changed only by executing
 * command objects against the process facade. The process is taken from the diagram once at
 * construction, while the shapes outline is recomputed from the diagram's current shapes on every
 * call.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.visual.ZFIntViewFrameCommand;
import ch.veltavan.ivy.components.wrap.SwimlanesOrientationCommand;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.LayoutService;
import ch.veltavan.ivy.process.model.diagram.LayoutUpdateService;
import ch.veltavan.ivy.process.model.diagram.shape.service.layout.DefaultLayoutUpdateService;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

public class LayoutServiceZ implements LayoutService
{
  private final DiagramZ diagram;
  private final ProcessZ process;

  public LayoutServiceZ(DiagramZ diagram)
  {
    API.checkParameterNotNull(diagram, "diagram");
    this.diagram = diagram;
    // Cached so every method reaches the legacy model through the same process as the diagram.
    this.process = diagram.getProcess();
  }

  @Override
  public Orientation getOrientation()
  {
    var vertical = LegacyAPI.of(process).getZObject().getField().getXMLAccessObject().verticalSwimmlaneOrientation();
    // Boolean.TRUE.equals treats a null flag as horizontal; only an explicit true yields VERTICAL.
    return Boolean.TRUE.equals(vertical) ? Orientation.VERTICAL : Orientation.HORIZONTAL;
  }

  @Override
  public void setOrientation(Orientation orientation)
  {
    // Any orientation other than VERTICAL, including null, is passed to the command as false,
    // meaning horizontal.
    new SwimlanesOrientationCommand(LegacyAPI.of(process).getZObject().getField(),
            orientation == Orientation.VERTICAL,
            process.internal().getZFacade())
            .execute();
  }

  @Override
  public Bounds getShapesOutline()
  {
    // Recomputed from the current shapes on each call, so it reflects later edits.
    return LayoutService.computeBounds(diagram.getShapes());
  }

  @Override
  public Size getSize()
  {
    return LegacyAPI.of(process).getZClass().getInternalView().getSize();
  }

  @Override
  public void setSize(Size size)
  {
    // A null size is rejected here, before its width and height are read.
    API.checkParameterNotNull(size, "size");
    new ZFIntViewFrameCommand(LegacyAPI.of(process).getZClass(),
            size.getWidth(),
            size.getHeight(),
            process.internal().getZFacade())
            .execute();
  }

  @Override
  public LayoutUpdateService update(NodeElement newNode, NodeElement previousElement)
  {
    // Uses neither this service's diagram nor its process; the result depends only on the two
    // nodes.
    return new DefaultLayoutUpdateService(newNode, previousElement);
  }

}

/*
 * Holds the shared placement and shape-creation logic for the quick fixes that add dialog members.
 * The constructor resolves the user dialog for a resource, takes its process and diagram, and
 * stores the outline of the shapes that exist at that moment. Free start points are computed from
 * that stored outline, so shapes later added through the same helper do not move the next start
 * point. Callers pair getFreeStartPoint with getFreeEndPoint, create the shapes, and save through
 * the public process field.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix.impl;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.service.init.DefaultContentProvider;
import ch.veltavan.ivy.process.rdm.IProcess;

import org.eclipse.core.resources.IResource;

public class MissingMemberHelper
{
  private static final int HORIZONTAL_STYLE_X_POSITION_OFFSET = DefaultContentProvider.DefaultPositions.START.x;
  private static final int HORIZONTAL_STYLE_Y_POSITION_OFFSET = DefaultContentProvider.DefaultPositions.START.y;
  /**
   * The horizontal gap between the default start position and the default near end position,
   * reused as the spacing between each new start and its end.
   */
  private static final int START_END_DISTANCE = DefaultContentProvider.DefaultPositions.END_NEAR.x - DefaultContentProvider.DefaultPositions.START.x;

  public final IProcess process;
  private final Bounds processOutline;
  private final Diagram diagram;

  public MissingMemberHelper(IResource resource)
  {
    IUserDialog userDialog = UserDialogNavigationUtil.getUserDialog(resource);
    process = userDialog.getProcess();
    diagram = process.getModel().getDiagram();
    processOutline = diagram.layout().getShapesOutline();
  }

  public DiagramShape createMethodStart(Position position)
  {
    return diagram.add().shape(HtmlDialogMethodStart.class).at(position);
  }

  public DiagramShape createEventStart(String name, Position position)
  {
    DiagramShape shape = diagram.add().shape(HtmlDialogEventStart.class).at(position);
    shape.getLabel().setText(name);
    return shape;
  }

  public DiagramShape createEnd(Position position)
  {
    return diagram.add().shape(HtmlDialogEnd.class).at(position);
  }

  public int getStartEndDistance()
  {
    return START_END_DISTANCE;
  }

  public Position getFreeStartPoint()
  {
    // The x is the default start x, and the y lies below the lowest existing shape by the default
    // start y offset, snapped to the main grid. For an outline bottom of 300, the y is the
    // grid-rounded value of 300 plus that offset.
    return new Position(HORIZONTAL_STYLE_X_POSITION_OFFSET,
        GridUtil.roundToMainGrid((processOutline.getBottomY() + HORIZONTAL_STYLE_Y_POSITION_OFFSET)));
  }

  public Position getFreeEndPoint(Position startPosition)
  {
    return startPosition.shiftX(getStartEndDistance());
  }
}

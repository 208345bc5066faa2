/*
 * Dissolves an embedded subprocess shape into the diagram that holds it. Boundary events attached
 * to the embedded shape have their activity cleared before the diagram operator unwraps it.
 * Afterwards, every boundary event among the returned shapes gets its activity rebuilt from its
 * old field id. The returned shapes are selected and returned.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;

import java.util.Collection;

public class UnwrapSubprocessCommand extends AbstractCommand<Collection<DiagramShape>>
{
  private final EmbeddedDiagramShape embedded;

  public UnwrapSubprocessCommand(EmbeddedDiagramShape embedded)
  {
    super("Unwrap Subprocess");
    this.embedded = embedded;
  }

  @Override
  public Collection<DiagramShape> execute(Command.Editor editor)
  {
    dettachEmbeddedBoundaries();
    var newShapes = embedded.getDiagram().operator().unwrapEmbedded(embedded);
    reattachSubBoundaries(newShapes);
    editor.select(newShapes);
    return newShapes;
  }

  private void dettachEmbeddedBoundaries()
  {
    embedded.boundary().events()
            .forEach(b -> b.getElement().setActivity(null));
  }

  private void reattachSubBoundaries(Collection<DiagramShape> shapes)
  {
    shapes.stream()
            .filter(BoundaryDiagramShape.class::isInstance)
            .map(BoundaryDiagramShape.class::cast)
            .forEach(boundaryShape -> {
              var boundary = boundaryShape.getElement();
              // Only the field id of the old activity is kept; it is re-created as a child of the
              // parent of the boundary's own pid.
              var element = boundary.getActivity().getFieldId();
              boundary.setActivity(boundaryShape.getPid().getParent().createChild(element));
            });
  }
}

/*
 * Wraps a list of shapes into a new embedded subprocess shape. Boundary events attached to the
 * wrapped shapes, but not themselves in the list, are collected before wrapping and then get the
 * new embedded shape as their thrower. Boundary events inside the new subprocess have their
 * activity rebuilt as children of the embedded shape's pid. The new shape is selected and
 * returned.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

import java.util.Arrays;
import java.util.List;

public class WrapToSubprocessCommand extends AbstractCommand<EmbeddedDiagramShape>
{
  private final List<DiagramShape> shapesToWrap;

  public WrapToSubprocessCommand(DiagramShape... shapesToWrap)
  {
    this(Arrays.asList(shapesToWrap));
  }

  public WrapToSubprocessCommand(List<DiagramShape> shapesToWrap)
  {
    super("Wrap into Subprocess");
    this.shapesToWrap = shapesToWrap;
  }

  @Override
  public EmbeddedDiagramShape execute(Command.Editor editor)
  {
    var boundariesNotInSelection = getBoundariesNotInSelection();

    // The list must not be empty, or next() throws NoSuchElementException; the first shape's
    // diagram performs the wrap for all of them.
    var firstShape = shapesToWrap.iterator().next();
    var newShape = firstShape.getDiagram().operator().wrapSelection(shapesToWrap);

    reattachBoundariesTo(boundariesNotInSelection, newShape);
    reattachSubBoundaries(newShape);

    editor.select(Arrays.asList(newShape));
    return newShape;
  }

  private static void reattachBoundariesTo(List<BoundaryDiagramShape> boundariesNotInSelection,
          EmbeddedDiagramShape newShape)
  {
    boundariesNotInSelection.forEach(b -> b.setThrower(newShape));
  }

  private List<BoundaryDiagramShape> getBoundariesNotInSelection()
  {
    // The pids of the wrapped shapes tell which attached boundary events are wrapped along with
    // them and so need no new thrower.
    var shapesToWrapPids = shapesToWrap.stream()
            .map(s -> s.getPid())
            .toList();
    return shapesToWrap.stream()
            .flatMap(s -> s.boundary().events().stream())
            .filter(b -> !shapesToWrapPids.contains(b.getPid()))
            .toList();
  }

  private void reattachSubBoundaries(EmbeddedDiagramShape embeddedShape)
  {
    var subProcess = embeddedShape.getEmbeddedDiagram().getProcess();
    subProcess.search()
            .type(BoundaryEvent.class)
            .find()
            .forEach(b -> {
              // Each boundary event's activity field id is re-created under the new embedded
              // shape's pid, so it is addressed as a child of that shape.
              var activity = b.getActivity().getFieldId();
              b.setActivity(embeddedShape.getPid().createChild(activity));
            });
  }
}

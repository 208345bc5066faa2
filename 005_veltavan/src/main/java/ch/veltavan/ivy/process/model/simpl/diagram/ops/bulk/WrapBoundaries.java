/*
 * Handles boundary events when shapes are wrapped into or unwrapped from an embedded sub-process.
 * detachUnselected splits the boundaries attached to the selected shapes that are not selected
 * themselves: those with an outgoing edge into the selection join the selection, the rest are
 * detached and remembered. reAttach must follow on the same instance; it hangs the remembered ones
 * on the new embedded shape and rebases the activity PID of every boundary event inside it.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class WrapBoundaries {

  /**
   * Set by detachUnselected and read by reAttach; null until the former runs.
   */
  private List<BoundaryDiagramShape> boundariesNotInSelection;

  /**
   * Adds boundaries to the passed collection, so the caller must supply a modifiable one.
   */
  void detachUnselected(Collection<DiagramShape> shapesToWrap) {
    this.boundariesNotInSelection = getBoundariesNotInSelection(shapesToWrap);
    detach(this.boundariesNotInSelection);
  }

  /**
   * Clears each boundary's thrower; also used by UnwrapOperator.
   */
  static void detach(List<BoundaryDiagramShape> boundaries) {
    boundaries.forEach(boundary -> boundary.setThrower(null));
  }

  private static List<BoundaryDiagramShape> getBoundariesNotInSelection(Collection<DiagramShape> shapesToWrap) {
    // Taken before boundaries are added, so added boundaries don't count as selected.
    List<PID> shapesToWrapPids = shapesToWrap.stream().map(DiagramArtefact::getPid).toList();
    var unselected = shapesToWrap.stream()
            .flatMap(shape -> shape.boundary().events().stream())
            .filter(boundary -> !shapesToWrapPids.contains(boundary.getPid()))
            .toList();
    // notConnected is true when any outgoing edge targets a selected shape; those boundaries are
    // wrapped along with their shapes.
    var inclusiveBoundaries = unselected.stream()
            .filter(b -> notConnected(b, shapesToWrapPids))
            .toList();
    shapesToWrap.addAll(inclusiveBoundaries);
    var detachables = new ArrayList<>(unselected); // ensure it's mutable
    detachables.removeAll(inclusiveBoundaries);
    return detachables;
  }

  private static boolean notConnected(BoundaryDiagramShape boundary, List<PID> shapesToWrapPids) {
    return boundary.edges().getOutgoing().stream()
            .anyMatch(out -> shapesToWrapPids.contains(out.getTarget().getPid()));
  }

  void reAttach(EmbeddedDiagramShape newShape) {
    reattachBoundariesTo(boundariesNotInSelection, newShape);
    reattachSubBoundaries(newShape);
  }

  private static void reattachBoundariesTo(List<BoundaryDiagramShape> boundariesNotInSelection,
          EmbeddedDiagramShape newShape) {
    boundariesNotInSelection.forEach(boundary -> boundary.setThrower(newShape));
  }

  /**
   * Example: a boundary whose activity has field id f1 gets the child f1 of the embedded shape's
   * PID; boundaries without an activity are skipped.
   */
  private static void reattachSubBoundaries(EmbeddedDiagramShape embeddedShape) {
    BaseProcess subProcess = embeddedShape.getEmbeddedDiagram().getProcess();
    subProcess.search().type(BoundaryEvent.class).find()
            .forEach(boundary -> {
              PID activity = boundary.getActivity();
              if (activity != null) {
                PID newPid = embeddedShape.getPid().createChild(activity.getFieldId());
                boundary.setActivity(newPid);
              }});
  }
}

/*
 * Runs the wrap as a fixed sequence. WrapBoundaries brackets it, with detachUnselected first and
 * reAttach onto the wrapper shape last. In between, the wrapper is added at the grid-rounded
 * centre of the selection outline and WrapConnections rewires the crossing flows. CopyOperator
 * copies the shapes into the embedded diagram, taking its router and participant from
 * WrapConnections. The originals are then removed, unused inner end events are dropped, and the
 * inner diagram is shifted to a fixed corner.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Puts {@link DiagramShape}s in a new {@link EmbeddedProcessElement} (a Macro).
 * The shapes are removed from the original process and their contents are copied into
 * the new embedded process. connections to and from the previous context are reconnected 
 * to the wrapper shapes correctly.
 */
public class WrapOperator {

  private final BaseProcess process;
  
  public WrapOperator(BaseProcess process) {
    this.process = process;
  }

  public EmbeddedDiagramShape wrap(Collection<DiagramShape> selection) {
    // A mutable copy, so detachUnselected gets this list rather than the caller's collection.
    var shapes = new ArrayList<>(selection);
    var boundaries = new WrapBoundaries();
    boundaries.detachUnselected(shapes);
    var wrapper = process.add().element(EmbeddedProcessElement.class);
    wrapper.getShape().moveTo(GridUtil.roundToGrid(new MultiShapeOps(shapes).outline().getCenter()));
    
    var connections = new WrapConnections(this.process);
    // prepare must come before copy, because the router and participant read the ins and outs it
    // fills.
    connections.prepare(shapes, wrapper);
    
    new CopyOperator(shapes, wrapper.getEmbeddedProcess().getDiagram())
      .router(connections::routeInOutConnections)
      .participant(connections::copyConnectorConfig)
      .copy();

    // Originals are removed only after copy, which reads from them.
    removeOriginal(shapes);

    // Runs after the copy so that the inner connections reaching each end event already exist.
    connections.removeUnusedOutEvents(wrapper);
    boundaries.reAttach(wrapper.getShape());
    shiftToTopLeft(wrapper.getEmbeddedProcess().getDiagram());
    return wrapper.getShape();
  }

  /**
   * Boundary events in the selection are skipped; every other shape's element is removed from the
   * outer process.
   */
  private void removeOriginal(Collection<DiagramShape> shapes) {
    for (var shape : shapes) {
      if (shape.representsInstanceOf(BoundaryEvent.class)){
        // detached boundaries can be skipped
        continue;
      }
      process.remove().element(shape.getElement());
    }
  }

  /**
   * Moves the inner shapes together so their outline starts at (96,32); an outline with top-left
   * (300,200) is shifted by (-204,-168).
   */
  private static void shiftToTopLeft(Diagram inner) {
    var topLeft = new Position(96,32);
    var shapes = inner.getShapes();
    var wrappedBounds = new MultiShapeOps(shapes).outline();
    var shift = wrappedBounds.getTopLeft().deltaTo(topLeft);
    new MultiShapeOps(shapes).shift(shift);
  }
}

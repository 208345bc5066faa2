/*
 * Runs operations at the level of the process diagram: opening the diagram of an embedded
 * subprocess, wrapping shapes into a new embedded subprocess, unwrapping one again, and copying
 * shapes into another diagram. Each call creates a new WrapOperator, UnwrapOperator or
 * CopyOperator, so the only state kept between calls is the process.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.DiagramOperator;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk.CopyOperator;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk.UnwrapOperator;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk.WrapOperator;

import java.util.Collection;
import java.util.List;

public class DiagramRootOperatorS implements DiagramOperator
{
  private final BaseProcess process;

  public DiagramRootOperatorS(BaseProcess process)
  {
    this.process = process;
  }

  @Override
  public Diagram getEmbeddedDiagram(EmbeddedDiagramShape shape)
  {
    // The search is limited to EmbeddedProcessElement, and its result is used directly, so a pid
    // with no such element fails here.
    EmbeddedProcessElement embeddedElement = process.search().pid(shape.getPid()).type(EmbeddedProcessElement.class).findOne();
    return embeddedElement.getEmbeddedProcess().getDiagram();
  }

  @Override
  public EmbeddedDiagramShape wrapSelection(Collection<DiagramShape> shapes)
  {
    // An empty selection returns null instead of an embedded shape.
    if (shapes.isEmpty())
    {
      return null;
    }
    return new WrapOperator(process).wrap(shapes);
  }

  @Override
  public Collection<DiagramShape> unwrapEmbedded(EmbeddedDiagramShape embedded)
  {
    if (embedded == null)
    {
      // A null embedded shape yields an empty, immutable list.
      return List.of();
    }
    return new UnwrapOperator(process).unwrap(embedded);
  }

  @Override
  public Collection<DiagramShape> paste(Collection<DiagramShape> shapes, Diagram toDiagram)
  {
    return new CopyOperator(shapes, toDiagram).copy().shapes();
  }

  @Override
  public Collection<DiagramShape> copyPreservative(Collection<DiagramShape> shapes, Diagram toDiagram)
  {
    // Unlike paste, this turns on preserve on the CopyOperator before copying.
    return new CopyOperator(shapes, toDiagram).preserve(true).copy().shapes();
  }

}

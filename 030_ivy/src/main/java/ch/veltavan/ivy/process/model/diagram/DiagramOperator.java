package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;

import java.util.Collection;

/**
 * Operations on a diagram as a whole: wrapping shapes into an embedded sub process and back, and
 * copying shapes into other diagrams.
 */
public interface DiagramOperator {

  /**
   * Moves the selected shapes into a new embedded sub process.
   *
   * @param selection the shapes to wrap
   * @return the shape of the new embedded sub process
   */
  public EmbeddedDiagramShape wrapSelection(Collection<DiagramShape> selection);

  /**
   * Moves the content of an embedded sub process into this diagram and removes the sub process.
   *
   * @param embedded the embedded sub process
   * @return the shapes that were moved out of it
   */
  public Collection<DiagramShape> unwrapEmbedded(EmbeddedDiagramShape embedded);

  /**
   * @param shape the shape of an embedded sub process
   * @return the diagram of the sub process content
   */
  public Diagram getEmbeddedDiagram(EmbeddedDiagramShape shape);

  /**
   * Copies shapes into another diagram, with new ids.
   *
   * @param shapes the shapes to copy
   * @param toDiagram the diagram to paste into
   * @return the new shapes
   */
  public Collection<DiagramShape> paste(Collection<DiagramShape> shapes, Diagram toDiagram);

  /**
   * Copies shapes into another diagram and keeps their ids (e.g. into a clipboard).
   *
   * @param shapes the shapes to copy
   * @param toDiagram the diagram to copy into
   * @return the copied shapes
   */
  public Collection<DiagramShape> copyPreservative(Collection<DiagramShape> shapes, Diagram toDiagram);

}

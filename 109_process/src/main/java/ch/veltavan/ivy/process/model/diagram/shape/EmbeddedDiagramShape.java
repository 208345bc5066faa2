package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;

/**
 * A diagram shape which allows to edit an embedded diagram
 *
 */
public class EmbeddedDiagramShape extends DiagramShape
{
  public EmbeddedDiagramShape(DiagramArtefactData data, VisualData visualData)
  {
    super(data, visualData);
  }
  
  /**
   * Used to access an embedded diagram
   * @return the embedded diagram
   */
  public Diagram getEmbeddedDiagram()
  {
    // The embedded diagram is not kept; each call asks the root operator for it again.
    return getDiagram().operate().root().getEmbeddedDiagram(this);
  }
  
}

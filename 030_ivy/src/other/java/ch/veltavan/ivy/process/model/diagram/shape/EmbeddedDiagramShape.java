/*
 * A shape that also has an embedded diagram and a transparency flag. Setting the flag goes to the
 * shape operator first and is then stored locally.
 */
package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;

public class EmbeddedDiagramShape extends DiagramShape {

  private boolean isTransparent;

  public EmbeddedDiagramShape(DiagramArtefactData data, VisualData visualData, boolean isTransparent) {
    super(data, visualData);
    this.isTransparent = isTransparent;
  }

  public Diagram getEmbeddedDiagram() {
    // Looked up through the diagram's general operator on every call, not cached.
    return getDiagram().operator().getEmbeddedDiagram(this);
  }

  public boolean isTransparent() {
    return isTransparent;
  }

  public void setTransparent(boolean transparent) {
    getDiagram().operatorFor(this).setTransparent(transparent);
    isTransparent = transparent;
  }

}

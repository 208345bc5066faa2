/*
 * Binds a LabelData to the diagram element that owns it. Text and position changes are routed
 * through that element's diagram operator before being stored in the data. Shape and edge owners
 * are handled differently, and for any other owner type the setters change nothing. The getters
 * read the shared LabelData directly.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeOperator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Label {
  private final DiagramArtefact owningArtefact;
  private final LabelData data;

  public Label(LabelData labelData, DiagramArtefact owningArtefact) {
    API.checkNotNull(labelData, "labelData");
    API.checkNotNull(owningArtefact, "owningArtefact");
    this.data = labelData;
    this.owningArtefact = owningArtefact;
  }

  public String getText() {
    return data.text;
  }
  
  /**
   * For a shape, the operator returns the label's new offset from the center, which is stored
   * along with the text. For an edge, the text becomes the connector's name and the stored offset
   * is left unchanged.
   */
  public void setText(String text) {
    if (owningArtefact instanceof DiagramShape) {
      DiagramShape shape = (DiagramShape)owningArtefact;
      DiagramShapeOperator operatorFor = shape.getDiagram().operate().on(shape);
      PositionDelta relativeToCenter = operatorFor.setLabel(text);
      data.setPositionRelativeToCenter(relativeToCenter);
      data.text = text;
    } else if (owningArtefact instanceof DiagramEdge) {
      ((DiagramEdge)owningArtefact).getConnector().setName(text);
      data.text = text;
    }
  }

  public PositionDelta getPositionDelta() {
    return data.positionRelativeToElementCenter;
  }
  
  public void setPositionDelta(PositionDelta newPositionDelta) {
    // A shape's operator receives the requested offset as it is, not a difference.
    if (owningArtefact instanceof DiagramShape) {
      DiagramShape shape = (DiagramShape) owningArtefact;
      shape.getDiagram().operate().on(shape).moveLabelTo(newPositionDelta);
      data.setPositionRelativeToCenter(newPositionDelta);
    }
    // For edges, the operator receives the difference between the old and the requested offset,
    // and the requested offset is stored. Example: old (10,0) and requested (15,5) move by (5,5).
    if (owningArtefact instanceof DiagramEdge) {
      DiagramEdge edge = (DiagramEdge) owningArtefact;
      // The old offset must be read before the new one is stored below; otherwise the computed
      // difference would always be zero.
      Position oldPosition = getPositionDelta().shiftFromOrigin();
      PositionDelta newDelta = oldPosition.deltaTo(newPositionDelta.shiftFromOrigin());
      edge.getDiagram().operate().on(edge).moveLabelTo(newDelta);
      data.setPositionRelativeToCenter(newPositionDelta);
    }
  }
  
  public DiagramArtefact getOwningArtifact() {
    return owningArtefact;
  }

  public boolean isEmpty() {
    return StringUtils.isBlank(getText());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Label other = (Label) obj;
    // Equality covers both the label data and the owning artefact, so the same text and offset on
    // different elements are not equal.
    return new EqualsBuilder().append(data, other.data)
        .append(owningArtefact, other.owningArtefact).isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 71).append(data).append(owningArtefact).toHashCode();
  }
}

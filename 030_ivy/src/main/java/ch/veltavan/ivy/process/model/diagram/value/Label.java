/*
 * Text label of a diagram shape or edge, holding mutable LabelData (text and offset) and the
 * owner, and routing every change through that owner before it is recorded. For a shape owner,
 * setters ask the diagram's operator for that shape to apply the change; for an edge owner, the
 * text becomes the connector's name and moves reach the edge's operator as relative steps. Other
 * owners ignore both setters.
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

public class Label
{

  private final DiagramArtefact owningArtefact;
  private final LabelData data;

  /**
   * The LabelData is kept by reference and mutated by the setters, so the caller's instance sees
   * those changes.
   */
  public Label(LabelData labelData, DiagramArtefact owningArtefact)
  {
    API.checkNotNull(labelData, "labelData");
    API.checkNotNull(owningArtefact, "owningArtefact");
    this.data = labelData;
    this.owningArtefact = owningArtefact;
  }

  public String getText()
  {
    return this.data.text;
  }

  public void setText(String text)
  {
    // The operator returns the offset that fits the new text, and that offset is stored along with
    // it; the data changes only after the operator returns, so an exception leaves the stored
    // label unchanged.
    if (owningArtefact instanceof DiagramShape)
    {
      final DiagramShape shape = (DiagramShape) owningArtefact;
      final DiagramShapeOperator operatorFor = shape.getDiagram().operatorFor(shape);
      final PositionDelta relativeToCenter = operatorFor.setLabel(text);
      data.setPositionRelativeToCenter(relativeToCenter);
      data.text = text;
    }
    else if (owningArtefact instanceof DiagramEdge)
    {
      ((DiagramEdge)owningArtefact).getConnector().setName(text);
      data.text = text;
    }
  }

  public PositionDelta getPositionDelta()
  {
    return data.positionRelativeToElementCenter;
  }

  public void setPositionDelta(PositionDelta newPositionDelta)
  {
    // A shape's operator receives the requested offset itself, while the edge branch below turns
    // it into a relative move.
    if (owningArtefact instanceof DiagramShape)
    {
      DiagramShape shape = (DiagramShape) owningArtefact;
      shape.getDiagram().operatorFor(shape).moveLabelTo(newPositionDelta);
      data.setPositionRelativeToCenter(newPositionDelta);
    }
    if (owningArtefact instanceof DiagramEdge)
    {
      DiagramEdge edge = (DiagramEdge) owningArtefact;
      // For edges the operator receives the move from the current offset to the requested one, and
      // the requested offset is what gets stored: current (5,5) and requested (8,2) move by (3,-3).
      Position oldPosition = getPositionDelta().shiftFromOrigin();
      PositionDelta newDelta = oldPosition.deltaTo(newPositionDelta.shiftFromOrigin());
      edge.getDiagram().operatorFor(edge).moveLabelTo(newDelta);
      data.setPositionRelativeToCenter(newPositionDelta);
    }
  }

  /**
   * The label's top left corner, stored as its offset from the center of the owning shape (from
   * the origin for any other owner).
   */
  public Position getTopLeftPosition()
  {
    return ownerCenter().shift(getPositionDelta());
  }

  public void setTopLeftPosition(Position topLeft)
  {
    // With a shape center at (50,40), a top-left of (45,38) becomes the offset (-5,-2).
    setPositionDelta(ownerCenter().deltaTo(topLeft));
  }

  private Position ownerCenter()
  {
    // The center is read afresh on each call, so the absolute label position follows the shape's
    // current bounds.
    if (owningArtefact instanceof DiagramShape)
    {
      return ((DiagramShape) owningArtefact).getBounds().getCenter();
    }
    return Position.ORIGIN;
  }

  public DiagramArtefact getOwningArtifact()
  {
    return this.owningArtefact;
  }

  public boolean isEmpty()
  {
    // Null, empty and whitespace-only text all count as empty.
    return StringUtils.isBlank(getText());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }

    Label other = (Label) obj;

    // Equality needs both equal data and an equal owner; hashCode combines the same two fields.
    return new EqualsBuilder()
            .append(this.data, other.data)
            .append(this.owningArtefact, other.owningArtefact)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(3, 71)
            .append(this.data)
            .append(this.owningArtefact)
            .toHashCode();
  }
}

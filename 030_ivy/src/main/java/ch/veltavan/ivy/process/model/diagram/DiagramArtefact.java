package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.color.DiagramColor;
import ch.veltavan.ivy.process.model.diagram.value.Label;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An artefact represents an entity of a process diagram.<br>
 * <br>
 * A diagram artefact can either represent a diagram shape or a diagram edge.
 * Shapes as well as edges have a pid and a label.
 * <br>
 * This class tells you the type of model element this is representing, the pid
 * in the process, its label and its color.
 * 
 */
public class DiagramArtefact {

  private final DiagramArtefactData data;

  /**
   * The data is kept as given, not copied. DiagramColor instances built by color() share it, so
   * color changes made through them are seen by this artefact.
   */
  public DiagramArtefact(DiagramArtefactData data) {
    this.data = data;
  }

  /**
   * The type of element represented
   * 
   * @param typeToCheck any element type to check
   * @return <code>true</code> if this object is represents the given type
   */
  public boolean representsInstanceOf(Class<? extends BaseElement> typeToCheck) {
    // This is true when the represented type is typeToCheck or a subtype of it. For example,
    // passing BaseElement.class is true for every artefact.
    return typeToCheck.isAssignableFrom(this.data.type);
  }

  /**
   * The diagram the element is part of
   * 
   * @return diagram
   */
  public Diagram getDiagram() {
    return data.diagram;
  }

  /**
   * Unique ID among the ivy element. (Not the UI-Diagram)
   * 
   * @return pid
   */
  public PID getPid() {
    return this.data.pid;
  }

  /**
   * Label of the representing diagram element
   * 
   * @return label
   */
  public Label getLabel() {
    // A new Label wrapper is built on each call around the shared label data. Compare labels with
    // equals, not ==.
    return new Label(data.label, this);
  }

  /**
   * Colorize the element
   * 
   * @return color
   */
  public DiagramColor color() {
    return new DiagramColor(data, this);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null)
      return false;
    if (obj.getClass() != getClass())
      return false;
    DiagramArtefact other = (DiagramArtefact) obj;
    // Equality ignores the diagram and the color. Two artefacts with the same pid, type and label
    // are equal even if they come from different diagrams. The exact class check keeps a subclass
    // instance from ever equalling a plain DiagramArtefact.
    return new EqualsBuilder()
        .append(data.pid, other.data.pid)
        .append(data.type, other.data.type)
        .append(data.label, other.data.label)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // This must use the same three fields as equals.
    return new HashCodeBuilder()
        .append(data.pid)
        .append(data.type)
        .append(data.label)
        .toHashCode();
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append(getClass().getSimpleName())
        .append(" /pid=").append(data.pid)
        .append(" /type=").append(data.type)
        .toString();
  }
}

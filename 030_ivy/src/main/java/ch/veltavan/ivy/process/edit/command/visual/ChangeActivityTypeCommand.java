/*
 * Switches the activity type of the element behind a shape. The type comes either straight from
 * the caller or from an element class through ProcessElementFactory. The change goes through the
 * operator that the shape's diagram returns for the shape, which receives the type's class id.
 */
package ch.veltavan.ivy.process.edit.command.visual;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.process.acl.diagram.DiagramShapeOperatorZ;
import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

public class ChangeActivityTypeCommand extends AbstractCommand<Void> {

  private final DiagramShape shape;
  private final ZClass newType;

  public ChangeActivityTypeCommand(DiagramShape shape, Class<? extends BaseElement> elementClass)
  {
    this(shape, ProcessElementFactory.getTypeFor(elementClass));
  }

  public ChangeActivityTypeCommand(DiagramShape shape, ZClass newType)
  {
    super("Change BPMN Activity Type");
    this.shape = shape;
    this.newType = newType;
  }

  @Override
  public Void execute(Command.Editor editor) {
    // A null type, which the class-based constructor may pass on from getTypeFor, makes execute do
    // nothing.
    if (newType != null) {
      // The cast throws ClassCastException if the diagram's operator for this shape is not a
      // DiagramShapeOperatorZ.
      var per_diagram_operator = (DiagramShapeOperatorZ) shape.getDiagram().operatorFor(shape);
      per_diagram_operator.changeActivityType(newType.getClassId());
    }
    return null;
  }

}

/*
 * Describes one candidate connection between two fields inside a containing class. Each subclass
 * decides whether the candidate may be built and creates the command that builds it. The base
 * class holds the containing class, the arc class and the two end fields. It also provides a
 * placement helper and the rule for adding a gate to a field's class.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public abstract class AbstractConnectionInfo {

  ZClass bigClass;
  ZClass arcType;
  ZField anchorField;
  ZField targetField;

  AbstractConnectionInfo(ZClass bigClass, ZClass arcType, ZField anchorField, ZField targetField) {
    this.bigClass = bigClass;
    this.arcType = arcType;
    this.anchorField = anchorField;
    this.targetField = targetField;
  }

  public abstract boolean isValidConnection();

  public abstract ZFClassCommand createCommand(ZFacade zFacade);

  /**
   * Gives the point in field's class, facing otherField, where a new gate is placed: half the
   * class size plus the offset between the two fields. For example, a size of 40x20, otherField at
   * (100,50) and field at (30,10) give (20+70, 10+40) = (90,50).
   */
  Position connectionPoint(ZField field, ZField otherField) {
    Size size = field.getZClass().getInternalView().getSize();
    Position otherPos = otherField.getVisualAttr().position();
    Position pos = field.getVisualAttr().position();

    Position newPos = new Position(size.width / 2 + otherPos.x - pos.x,
            size.height / 2 + otherPos.y - pos.y );

    return newPos;
  }

  /**
   * A gate may be added only when the field's class is not standard and its module is not
   * read-only.
   */
  boolean canCreateGateIn(ZField field) {
    return !field.getZClass().getModule().isReadOnly() && !field.getZClass().isStandard();
  }
}

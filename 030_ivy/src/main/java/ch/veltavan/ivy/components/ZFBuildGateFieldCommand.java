/*
 * Builds a gate field inside a class and places it. An embedded event first gets its element style
 * and is moved to the nearest border of its owner's internal view. The field is then moved there
 * by a command. Finally the first field in any class whose type is this class, other than its
 * prototype, becomes the parent, and the gate's foot offset is set against that parent.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.components.visual.ZFFieldFootCommand;
import ch.veltavan.ivy.components.visual.ZFMoveCommand;
import ch.veltavan.ivy.process.acl.service.ElementStyleUtilZ;
import ch.veltavan.ivy.process.model.diagram.shape.service.layout.EmbeddedStartPositionAssistant;
import ch.veltavan.ivy.process.model.diagram.shape.service.layout.PositioningPolicy;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class ZFBuildGateFieldCommand extends ZFBuildFieldCommand
{
  private final Position position;
  private ZField parentField;

  public ZFBuildGateFieldCommand(ZClass bigClass, ZClass gateClass, String id, ZFacade zFacade, Position position)
  {
    // The third argument reaches the base as the field's name, not its id. A null position keeps
    // the base from placing the field, because placing is done here by move commands.
    super(bigClass, gateClass, id, zFacade, null);
    this.position = position;
  }
  
  @Override
  protected void connectThings()
  {
    Position newPosition = position;
    if (ElementStyle.isEmbeddedEvent(getField().getZClass()))
    {
      ElementStyleUtilZ.setElementStyle(zFacade(), getField());
      newPosition = alignToClosestSubnetBorder(position);
    }
    // Runs for every gate, using the given position unchanged when the field is not an embedded
    // event.
    new ZFMoveCommand(getField(), newPosition, zFacade()).execute();
    
    // The parent is the field that shows the enclosing class as a node; it stays null when there is
    // none. The foot offset is computed from the enclosing class's view size, the final position and
    // the parent's size.
    parentField = zFacade().allClasses().stream()
        .flatMap(cl -> cl.ownFields().stream())
        .filter(f -> f.getZClass() == getZClass() && f != getZClass().getPrototype())
        .findFirst().orElse(null);
    if (parentField != null)
    {
      Size size = parentField.getVisualAttr().getSize();
      PositionDelta foot =
          EmbeddedStartPositionAssistant.getFootOffset(getZClass().getInternalView().getSize(), newPosition, size);
      new ZFFieldFootCommand(parentField, getField(), foot, zFacade()).execute();
    }
  }
  
  /**
   * Uses the size of the owner's internal view and the BPMN distance between a gate's center and
   * the border.
   */
  private Position alignToClosestSubnetBorder(Position initialPosition)
  {
    Size netSize = getField().getOwner().getInternalView().getSize();
    PositioningPolicy policy = PositioningPolicy.bpmn();
    return EmbeddedStartPositionAssistant.alignToInitPosition(netSize, initialPosition, policy.getGateCenterPositionDistanceToBorder());
  }

  /**
   * Returns the MAIN-aspect field of the gate's class; getField is null before execute, so calling
   * this earlier throws NullPointerException.
   */
  public ZField portField()
  {
    return zFacade().findFieldWithAspect(Aspects.MAIN, getField().getZClass());
  }
}

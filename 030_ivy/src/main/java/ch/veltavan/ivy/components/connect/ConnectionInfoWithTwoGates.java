/*
 * Describes an arc that adds a new gate inside both the anchor's class and the target's class.
 * Each gate is placed facing the other field, and the command receives this object together with
 * both positions.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;

class ConnectionInfoWithTwoGates extends AbstractConnectionInfo {

  ZClass anchorGateZClass;
  ZClass targetGateZClass;

  ConnectionInfoWithTwoGates(ZClass bigClass, ZClass arcType, ZField anchorField,
          ZClass anchorGateClass, ZField targetField, ZClass targetGateClass) {
    super(bigClass, arcType, anchorField, targetField);
    this.anchorGateZClass = anchorGateClass;
    this.targetGateZClass = targetGateClass;
  }

  @Override
  public ZFClassCommand createCommand(ZFacade zFacade) {
    // Each point below is computed the same way as connectionPoint, once in each direction.
    Position anchorPos = anchorField.getVisualAttr().position();
    Position targetPos = targetField.getVisualAttr().position();
    Size anchorDim = anchorField.getZClass().getInternalView().getSize();
    Size targetDim = targetField.getZClass().getInternalView().getSize();
    // For example, an anchor size of 40x20, an anchor at (10,10) and a target at (110,60) give an
    // anchor gate at (20+100, 10+50) = (120,60). A target size of 60x30 gives a target gate at
    // (30-100, 15-50) = (-70,-35).
    Position newAnchorPos = new Position(anchorDim.width / 2 + targetPos.x - anchorPos.x,
            anchorDim.height / 2 + targetPos.y - anchorPos.y );
    Position newTargetPos = new Position(targetDim.width / 2 + anchorPos.x - targetPos.x,
            targetDim.height / 2 + anchorPos.y - targetPos.y );
    return new ZFBuildArcAnd2GatesCommand(this, newAnchorPos, newTargetPos, zFacade);
  }
  
  @Override
  public boolean isValidConnection() {
    // Both classes must be able to take a gate. If either one is standard or read-only, the
    // candidate is dropped.
    if (canCreateGateIn(anchorField) && canCreateGateIn(targetField)) {
      return true;
    }
    else {
      return false;
    }
  }
}

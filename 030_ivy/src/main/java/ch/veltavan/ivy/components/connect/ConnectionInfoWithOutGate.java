/*
 * Describes an arc from a new gate added inside the anchor field's class to a chosen target port.
 * The gate is placed facing the target.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Position;

class ConnectionInfoWithOutGate extends AbstractConnectionInfo {

  ZClass gateZClass;
  ZField targetPort;

  ConnectionInfoWithOutGate(ZClass bigClass, ZClass arcType,
          ZField anchorField, ZClass anchorGateClass, ZField targetField,
          ZField targetPort) {
    super(bigClass, arcType, anchorField, targetField);
    this.gateZClass = anchorGateClass;
    this.targetPort = targetPort;
  }

  @Override
  public ZFClassCommand createCommand(ZFacade zFacade) {
    // The gate point lies in the anchor's class toward the target. The target field and port are
    // passed first, the anchor field after them, and the flag is false.
    Position newPos = connectionPoint(anchorField, targetField);
    return new ZFBuildArcAndGateExternCommand(bigClass, targetField, targetPort,
            anchorField, arcType, gateZClass, false, newPos, zFacade);
  }

  /**
   * Valid only when the anchor's class can take a new gate.
   */
  @Override
  public boolean isValidConnection() {
    return canCreateGateIn(anchorField);
  }
}

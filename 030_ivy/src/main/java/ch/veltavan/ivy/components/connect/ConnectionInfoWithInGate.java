/*
 * Describes an arc from a chosen anchor port to a new gate added inside the target field's class.
 * The gate is placed facing the anchor.
 */
package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Position;

class ConnectionInfoWithInGate extends AbstractConnectionInfo {

  ZClass gateZClass;
  ZField anchorPort;

  ConnectionInfoWithInGate(ZClass bigClass, ZClass arcType,
          ZField anchorField, ZField anchorPort, ZField targetField,
          ZClass gateZClass) {
    super(bigClass, arcType, anchorField, targetField);
    this.anchorPort = anchorPort;
    this.gateZClass = gateZClass;
  }

  @Override
  public ZFClassCommand createCommand(ZFacade zFacade) {
    // The gate point is computed in the target's class toward the anchor. The command gets true
    // here, while ConnectionInfoWithOutGate passes false with the two ends swapped.
    Position newPos = connectionPoint(targetField, anchorField);
    return new ZFBuildArcAndGateExternCommand(bigClass, anchorField, anchorPort,
            targetField, arcType, gateZClass, true, newPos, zFacade);
  }

  /**
   * Valid only when the target's class can take a new gate.
   */
  @Override
  public boolean isValidConnection() {
    return canCreateGateIn(targetField);
  }
}

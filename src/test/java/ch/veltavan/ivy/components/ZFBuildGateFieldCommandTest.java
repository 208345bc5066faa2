/*
 * Builds a process class that holds a field of a subnet class, then adds a gate field to the
 * subnet and checks that the subnet field's visual attributes hold a foot for the new gate. The
 * subnet field is created before the gate, since its visual attributes are the ones queried after
 * the gate command runs.
 */
package ch.veltavan.ivy.components;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.veltavan.ivy.process.model.diagram.value.Position;

import org.junit.jupiter.api.Test;

class ZFBuildGateFieldCommandTest
{
  @Test
  void newGateGetsAFootOnTheFieldOfItsSubnet()
  {
    ZFacade zf = new ZFacade();
    ComponentModule module = new ComponentModule();
    ZClass process = buildClass(zf, module, "Process", BigZClass.class);
    ZClass subnet = buildClass(zf, module, "Sub", BigZClass.class);
    ZClass gateClass = buildClass(zf, module, "Gate", GateZClass.class);
    ZFBuildFieldCommand subnetField = new ZFBuildFieldCommand(process, subnet, "sub", zf);
    subnetField.execute();

    // The gate is placed at position (0, 40), and null is passed as its third argument.
    ZFBuildGateFieldCommand gate = new ZFBuildGateFieldCommand(subnet, gateClass, null, zf, new Position(0, 40));
    gate.execute();

    assertNotNull(subnetField.getField().getVisualAttr().getFoot(gate.getField()));
  }

  /**
   * Runs a class build command and reads the created class only after execute has run.
   */
  private static ZClass buildClass(ZFacade zf, ComponentModule module, String name, Class<? extends ZClass> type)
  {
    ZFBuildClassCommand command = new ZFBuildClassCommand(name, type, module, zf);
    command.execute();
    return command.getZClass();
  }
}

/*
 * Checks that DefaultArcComputerZ still returns a reposition command for an arc whose tail and
 * head ports are connected to nothing. An arc class is given the PushArc type and two text port
 * fields named after Aspects.TAIL and Aspects.HEAD. A field of that arc class is then placed in a
 * process class, and repositionArc on that field must not return null.
 */
package ch.veltavan.ivy.components.visual;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.TextPortZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFArcTypeCommand;
import ch.veltavan.ivy.components.ZFBuildClassCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

import org.junit.jupiter.api.Test;

class DefaultArcComputerZTest
{
  @Test
  void arcWithoutConnectedEndsIsRepositioned()
  {
    ZFacade zf = new ZFacade();
    ComponentModule module = new ComponentModule();
    ZClass process = buildClass(zf, module, "Process", BigZClass.class);
    ZClass arcClass = buildClass(zf, module, "Arc", BigZClass.class);
    ZClass port = buildClass(zf, module, "Port", TextPortZClass.class);
    new ZFArcTypeCommand(arcClass, "PushArc", zf).execute();
    // This constructor takes id and name separately, and both are set to the aspect constant, for
    // the tail here and for the head on the next line.
    new ZFBuildFieldCommand(arcClass, port, Aspects.TAIL, Aspects.TAIL, zf).execute();
    new ZFBuildFieldCommand(arcClass, port, Aspects.HEAD, Aspects.HEAD, zf).execute();
    ZFBuildFieldCommand arc = new ZFBuildFieldCommand(process, arcClass, "arc", zf);
    arc.execute();
    ZField arcField = arc.getField();

    assertNotNull(new DefaultArcComputerZ(zf).repositionArc(arcField));
  }

  private static ZClass buildClass(ZFacade zf, ComponentModule module, String name, Class<? extends ZClass> type)
  {
    ZFBuildClassCommand command = new ZFBuildClassCommand(name, type, module, zf);
    command.execute();
    return command.getZClass();
  }
}

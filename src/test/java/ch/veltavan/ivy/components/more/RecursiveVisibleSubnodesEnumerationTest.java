/*
 * Builds a chain of nested classes, Process holding Outer, Outer holding Inner and Inner holding
 * Step, and places Process under the root class so that objects exist. It then enumerates the
 * visible subnodes of the process object recursively. The expected list holds each nested field
 * name exactly once, from the outermost level down.
 */
package ch.veltavan.ivy.components.more;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildClassCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecursiveVisibleSubnodesEnumerationTest
{
  @Test
  void listsTheSubnodesOfANestedComponentOnce()
  {
    ZFacade zf = new ZFacade();
    ComponentModule module = new ComponentModule();
    ZClass process = buildClass(zf, module, "Process");
    ZClass outer = buildClass(zf, module, "Outer");
    ZClass inner = buildClass(zf, module, "Inner");
    ZClass step = buildClass(zf, module, "Step");
    // Fields are added from the innermost level outwards, so each class already has its own field
    // when it becomes the type of the next field up.
    new ZFBuildFieldCommand(inner, step, "step", zf).execute();
    new ZFBuildFieldCommand(outer, inner, "inner", zf).execute();
    new ZFBuildFieldCommand(process, outer, "outer", zf).execute();
    // Adding Process as field p of the root class is what makes a process object reachable from
    // the root object.
    new ZFBuildFieldCommand(zf.rootZClass(), process, "p", zf).execute();
    // The root object has only the p subnode here, so the first element of the iterator is the
    // process object.
    ZObject processObject = zf.rootObject().getSubnodes().iterator().next();

    List<String> names = new ArrayList<>();
    // Collections.list drains the enumeration into a list, and each object's name is copied in
    // visiting order. The null third argument is passed as is.
    Collections.list(new RecursiveVisibleSubnodesEnumeration(processObject, zf, null)).forEach(o -> names.add(o.getName()));

    assertEquals(List.of("outer", "inner", "step"), names);
  }

  private static ZClass buildClass(ZFacade zf, ComponentModule module, String name)
  {
    ZFBuildClassCommand command = new ZFBuildClassCommand(name, BigZClass.class, module, zf);
    command.execute();
    return command.getZClass();
  }
}

/*
 * Checks that the text of a text port which names a sibling port between dollar signs is expanded
 * with that sibling's text. Component owns two text port fields, a and b. Process owns Component
 * as field c, and Process sits under the root class so that objects exist. Both texts are set
 * through field c, and the collector then expands the text of a taken from the component object.
 */
package ch.veltavan.ivy.components.more;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.TextPortZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildClassCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;

import org.junit.jupiter.api.Test;

class TextCollectorTest
{
  @Test
  void textPortNamedInASiblingTextIsExpanded() throws Exception
  {
    ZFacade zf = new ZFacade();
    ComponentModule module = new ComponentModule();
    ZClass text = buildClass(zf, module, "Text", TextPortZClass.class);
    ZClass component = buildClass(zf, module, "Component", BigZClass.class);
    ZClass process = buildClass(zf, module, "Process", BigZClass.class);
    ZField a = buildField(zf, component, text, "a");
    ZField b = buildField(zf, component, text, "b");
    ZField c = buildField(zf, process, component, "c");
    buildField(zf, zf.rootZClass(), process, "p");
    // The text x$b$y refers to b. With b's text set to B, the $b$ part is replaced and x and y
    // stay around it, giving xBy.
    new ZFTextCommand(c, a, "x$b$y", zf).execute();
    new ZFTextCommand(c, b, "B", zf).execute();
    // Goes from the root's only subnode, the process object, to the object of field c, whose
    // subnode for a is then expanded.
    ZObject componentObject = zf.rootObject().getSubnodes().iterator().next().findSubnode(c);

    String expanded = new TextCollector(zf).expandedTextOf(componentObject.findSubnode(a));

    assertEquals("xBy", expanded);
  }

  private static ZClass buildClass(ZFacade zf, ComponentModule module, String name, Class<? extends ZClass> type)
  {
    ZFBuildClassCommand command = new ZFBuildClassCommand(name, type, module, zf);
    command.execute();
    return command.getZClass();
  }

  /**
   * Runs a field build command and returns the created field. That field is needed as the owner
   * path and target of the text commands.
   */
  private static ZField buildField(ZFacade zf, ZClass owner, ZClass type, String name)
  {
    ZFBuildFieldCommand command = new ZFBuildFieldCommand(owner, type, name, zf);
    command.execute();
    return command.getField();
  }
}

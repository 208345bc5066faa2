/*
 * Checks that two elements given different custom colors each keep their own color after the color
 * conversion. A process class holds a .colors text port and two element fields, and the element
 * class has a color text port. colorCommandReplacement runs once for each element. The test then
 * parses the process prototype's .colors text into a map from name to color value and looks up
 * each element's color name in it.
 */
package ch.veltavan.ivy.components.streamer.in;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.TextPortZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildClassCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFProcessClassCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.model.element.value.Mapping;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FormatConversion_9_4_1_ColorsTest
{
  @Test
  void elementsWithDifferentCustomColorsKeepTheirOwnColor() throws Exception
  {
    ZFacade zf = new ZFacade();
    ComponentModule module = new ComponentModule();
    ZClass text = buildClass(zf, module, "Text", TextPortZClass.class);
    ZClass process = buildClass(zf, module, "Process", BigZClass.class);
    ZClass element = buildClass(zf, module, "Element", BigZClass.class);
    new ZFProcessClassCommand(process, true, zf).execute();
    // The .colors port on the process is where the assertions below read the collected color
    // definitions from.
    new ZFBuildFieldCommand(process, text, ".colors", ".colors", zf).execute();
    new ZFBuildFieldCommand(element, text, "color", "color", zf).execute();
    ZField first = buildField(zf, process, element, "first");
    ZField second = buildField(zf, process, element, "second");
    // The parser wraps an empty byte stream and an unmanaged resolver; the test calls the
    // conversion method directly instead of parsing any input.
    var conversion = new FormatConversion_9_4_1_Colors(
            new FileInParser(new ByteArrayInputStream(new byte[0]), zf, ZClassResolver.unmanaged(), null));

    // The last part of the argument is a signed 32-bit color. -15584170 is 0xFF123456 and
    // -10140895 is 0xFF654321, whose RGB parts are the #123456 and #654321 expected below.
    conversion.colorCommandReplacement(first, "bg|bg|-15584170", zf);
    conversion.colorCommandReplacement(second, "bg|bg|-10140895", zf);

    // Each mapping's left side becomes the key and its right side the value. Collectors.toMap
    // throws if two mappings share a left side, so each color name must appear only once.
    Map<String, String> colors = MappingsConverter
            .parse(new ZTextPortReader(process.getPrototype()).findAspect(".colors")).stream()
            .collect(Collectors.toMap(Mapping::getLeftSide, Mapping::getRightSide));
    // Each element's color port holds a name, and that name is looked up in the .colors map to get
    // the element's own color.
    assertEquals("#123456", colors.get(new ZTextPortReader(first).findAspect("color")));
    assertEquals("#654321", colors.get(new ZTextPortReader(second).findAspect("color")));
  }

  private static ZClass buildClass(ZFacade zf, ComponentModule module, String name, Class<? extends ZClass> type)
  {
    ZFBuildClassCommand command = new ZFBuildClassCommand(name, type, module, zf);
    command.execute();
    return command.getZClass();
  }

  private static ZField buildField(ZFacade zf, ZClass owner, ZClass type, String name)
  {
    ZFBuildFieldCommand command = new ZFBuildFieldCommand(owner, type, name, zf);
    command.execute();
    return command.getField();
  }
}

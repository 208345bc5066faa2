/*
 * Moves the TIMEOUT_EXCEPTION_HANDLER aspect of web service elements into the "properties"
 * mappings as "timeout.errorHandler", then empties the aspect. For these elements the aspect is
 * always handled here, even when blank, and never reaches later conversions. The handler is kept
 * only if a "timeout.timeInSeconds" mapping already exists when this aspect is processed. Such a
 * mapping can come from FormatConversion_3_22, if TIMEOUT was converted earlier.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FormatConversion_3_23 extends FormatConversion_3_24
{
  FormatConversion_3_23(AbstractFileInParser parser)
  {
    super(parser);
    // Paired with the override below, which empties this aspect after moving its content.
    deprecate(ZClassType.WS_ELEMENT).aspects(Aspects.TIMEOUT_EXCEPTION_HANDLER);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String config)
  {
    if (field.getZClass() == ZClassType.WS_ELEMENT.getZClass())
    {
      if (Aspects.TIMEOUT_EXCEPTION_HANDLER.equals(aspect))
      {
        return handleTimeoutExceptionHandler(field, config);
      }
    }
    return super.textCommandReplacement(field, aspect, config);
  }

  private SpecsCommand handleTimeoutExceptionHandler(ZField field, String config)
  {
    // Read, extend and write back: with a blank handler or no timeout mapping the list is written
    // back unchanged.
    List<Mapping> mappings = readProperties(field);
    transferTimeoutError(mappings, config);
    writeProperties(field, mappings);
    return new ZFTextCommand(field, Aspects.TIMEOUT_EXCEPTION_HANDLER, "", getZFacade());
  }

  private List<Mapping> readProperties(ZField field)
  {
    String properties = new ZTextPortReader(field).findAspect("properties");
    List<Mapping> mappings = new ArrayList<>(MappingsConverter.fromActionTableScript(properties).asList());
    return mappings;
  }
  
  private void writeProperties(ZField field, List<Mapping> mappings)
  {
    ZTextPortWriter writer = new ZTextPortWriter(getZFacade(), field);
    writer.setAspect("properties", MappingsConverter.toAspect(new Mappings(mappings)));
  }

  private void transferTimeoutError(List<Mapping> mappings, String timeoutExceptionHandler)
  {
    if (StringUtils.isNotBlank(timeoutExceptionHandler))
    {
      if (isTimeoutPropertySet(mappings))
      {
        // The handler is wrapped in double quotes so the right side is a string literal.
        mappings.add(new Mapping("timeout.errorHandler", "\"" + timeoutExceptionHandler + "\""));
      }
    }
  }

  private boolean isTimeoutPropertySet(List<Mapping> mappings)
  {
    // Only the left side is compared, so a timeout mapping with any value counts.
    return mappings.stream().anyMatch(m -> "timeout.timeInSeconds".equals(m.getLeftSide()));
  }

}

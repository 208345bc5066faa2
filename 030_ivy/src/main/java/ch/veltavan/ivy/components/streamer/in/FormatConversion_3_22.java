/*
 * Moves the TIMEOUT aspect of web service elements into the "properties" mappings under
 * "timeout.timeInSeconds". It answers with a command that empties TIMEOUT, and that result is not
 * passed on to later conversions. Other classes, other aspects and blank timeouts go to the next
 * conversion unchanged.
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

public class FormatConversion_3_22 extends FormatConversion_3_23
{
  FormatConversion_3_22(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String timeoutConfig)
  {
    if (field.getZClass() == ZClassType.WS_ELEMENT.getZClass())
    {
      if (Aspects.TIMEOUT.equals(aspect) && StringUtils.isNotBlank(timeoutConfig))
      {
        String properties = new ZTextPortReader(field).findAspect("properties");
        // Copied into an ArrayList so the timeout mapping can be appended after the existing ones.
        List<Mapping> mappings = new ArrayList<>(MappingsConverter.fromActionTableScript(properties).asList());
        transferTimeout(mappings, timeoutConfig);
        
        ZTextPortWriter writer = new ZTextPortWriter(getZFacade(), field);
        writer.setAspect("properties", MappingsConverter.toAspect(new Mappings(mappings)));
        return new ZFTextCommand(field, Aspects.TIMEOUT, "", getZFacade());
      }      
    }
    return super.textCommandReplacement(field, aspect, timeoutConfig);
  }

  private static void transferTimeout(List<Mapping> mappings, String timeoutIvyScript)
  {
    apply(mappings, "timeout.timeInSeconds", timeoutIvyScript);
  }
  
  private static void apply(List<Mapping> mappings, String name, Object object)
  {
    String value = (String) object;
    // A value of exactly "0" adds no mapping, though the TIMEOUT aspect is still emptied. "30"
    // becomes timeout.timeInSeconds = 30, and " 0" with spaces differs from "0", so it is added.
    if (StringUtils.isNotBlank(value) && !"0".equals(value))
    {
      mappings.add(new Mapping(name, value));
    }
  }
}

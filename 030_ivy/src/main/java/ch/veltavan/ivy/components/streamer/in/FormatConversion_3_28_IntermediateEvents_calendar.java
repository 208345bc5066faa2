/*
 * Rewrites the business calendar configuration of four element kinds, found by name through
 * BusinessCalendarConverter metadata, before the text reaches the older conversions. Text for any
 * other field or aspect is passed through unchanged.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

import java.util.ArrayList;
import java.util.List;

public class FormatConversion_3_28_IntermediateEvents_calendar extends FormatConversion_7_5_SignatureParams
{
  /**
   * Shared by all instances. It is filled once in the static block and only read by findMeta.
   */
  private final static List<BusinessCalendarConverter.AbstractMeta> METAS =  new ArrayList<BusinessCalendarConverter.AbstractMeta>();
  
  static
  {
    METAS.add(new BusinessCalendarConverter.TaskMeta("IntermediateEvent"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("CallAndWait"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("ThirdPartyIntermediateEvent"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("ThirdPartyCallAndWait"));
  }

  FormatConversion_3_28_IntermediateEvents_calendar(AbstractFileInParser _parser)
  {
    super(_parser);
  }
  
  @Override
  @SuppressWarnings("rawtypes")
  SpecsCommand
  textCommandReplacement(ZField field, String aspect, String config)
  {
    BusinessCalendarConverter.AbstractMeta meta = BusinessCalendarConverter.findMeta(METAS, field, aspect);
    if (meta != null)
    {
      // The converted text is passed on to super so that later conversions work on it. If super
      // returns no command, a ZFTextCommand is still created, so the converted calendar text is
      // always written.
      String newConfig = BusinessCalendarConverter.convertBusinessCalendar(getZFacade(), field, config, meta);
      SpecsCommand superCommand = super.textCommandReplacement(field, aspect, newConfig);
      if (superCommand != null)
      {
        return superCommand;
      }
      return new ZFTextCommand(field, aspect, newConfig, getZFacade());
    }
    return super.textCommandReplacement(field, aspect, config);
  }

}

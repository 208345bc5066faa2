/*
 * For fields whose class and aspect match one of the registered case or task metas, rewrites the
 * config through BusinessCalendarConverter before passing the result up the chain; other fields
 * reach the superclass unchanged. As in the other conversion steps, a new text command with the
 * converted text is returned when the superclass produces none.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

import java.util.ArrayList;
import java.util.List;

public class FormatConversion_3_25_BusinessCalendar extends FormatConversion_3_26_Categorization
{
  /**
   * Filled once in the static block; class ids such as StartRequest appear in both a case and a
   * task entry, and choosing the entry is left to findMeta, which also receives the aspect.
   */
  private static final List<BusinessCalendarConverter.AbstractMeta> METAS;

  static
  {
    METAS = new ArrayList<>();
    METAS.add(new BusinessCalendarConverter.CaseMeta("StartRequest", "actionCode"));
    METAS.add(new BusinessCalendarConverter.CaseMeta("TaskSwitchSimple", "actionCode"));
    METAS.add(new BusinessCalendarConverter.CaseMeta("UserTask", "requestActionCode"));
    METAS.add(new BusinessCalendarConverter.CaseMeta("TaskSwitch", "actionCode"));
    METAS.add(new BusinessCalendarConverter.CaseMeta("StartWS", "inParamCode"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("StartRequest"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("TaskSwitchSimple"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("TaskSwitch"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("StartWS"));
    METAS.add(new BusinessCalendarConverter.TaskMeta("UserTask"));
  }
  
  FormatConversion_3_25_BusinessCalendar(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String config)
  {
    BusinessCalendarConverter.AbstractMeta meta = BusinessCalendarConverter.findMeta(METAS, field, aspect);
    if (meta != null)
    {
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

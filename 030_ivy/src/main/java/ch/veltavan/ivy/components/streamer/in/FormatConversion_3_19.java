/*
 * Registers aspects through deprecate: both start element types for the case setup action, both
 * task switch types for the task action, and both intermediate event types for the task action and
 * the intermediate event action.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ZClassType;

public class FormatConversion_3_19 extends FormatConversion_3_20
{
  public static final String CASE_SETUP_ACTION = "taskAndCaseSetupAction";
  public static final String TASK_ACTION = "taskAction";
  public static final String INTERMEDIATE_EVENT_ACTION = "intermediateEventAction";

  public FormatConversion_3_19(AbstractFileInParser _parser)
  {
    super(_parser);
    deprecate(ZClassType.START_REQUEST).aspects(CASE_SETUP_ACTION);
    deprecate(ZClassType.START_WS).aspects(CASE_SETUP_ACTION);

    deprecate(ZClassType.TASK_SWITCH).aspects(TASK_ACTION);
    deprecate(ZClassType.TASK_SWITCH_SIMPLE).aspects(TASK_ACTION);

    deprecate(ZClassType.INTERMEDIATE_EVENT).aspects(TASK_ACTION, INTERMEDIATE_EVENT_ACTION);
    deprecate(ZClassType.THIRD_PARTY_INTERMEDIATE_EVENT).aspects(TASK_ACTION, INTERMEDIATE_EVENT_ACTION);
  }
}

/*
 * Sets starting values for wait-type intermediate events: an empty event id expression, no
 * timeout, and an empty task configuration keyed by a fixed task identifier. Only static defaults
 * are set here.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.intermediate;

import ch.veltavan.ivy.process.model.element.event.intermediate.WaitCommon;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class WaitIntermediateRule extends DefaultInscriptionService.TypedDefaultValueRule<WaitCommon>
{
  /**
   * One identifier shared by every element this rule fills; it is passed to TaskConfig.empty on
   * each call.
   */
  private static final TaskIdentifier TASK_IDENTIFIER = new TaskIdentifier("ivp");

  public WaitIntermediateRule()
  {
    super(WaitCommon.class);
  }

  @Override
  public void setStaticDefaults(WaitCommon element)
  {
    element.setEventId(IvyScriptExpression.EMPTY);
    element.setTimeout(IntermediateEventTimeout.NONE);
    element.setTaskConfig(TaskConfig.empty(TASK_IDENTIFIER));
  }
}

/*
 * Gives a single-task creator one empty task config under the identifier TASK_A, together with an
 * empty case config.
 */
package ch.veltavan.ivy.process.model.service.defaults.task;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class SingleTaskRule extends DefaultInscriptionService.TypedDefaultValueRule<SingleTaskCreator>
{
  private static final TaskIdentifier TASK_IDENTIFIER = TaskIdentifier.TASK_A;

  public SingleTaskRule()
  {
    super(SingleTaskCreator.class);
  }

  /**
   * Replaces the superclass type check with explicit checks, so only TaskSwitchEvent and UserTask
   * instances get these defaults. Any other SingleTaskCreator is rejected.
   */
  @Override
  public boolean isCompatible(BaseElement element)
  {
    if (element instanceof TaskSwitchEvent)
    {
      return true;
    }
    if (element instanceof UserTask)
    {
      return true;
    }
    return false;
  }

  @Override
  public void setStaticDefaults(SingleTaskCreator taskCreator)
  {
    taskCreator.setTaskConfig(TaskConfig.empty(TASK_IDENTIFIER));
    taskCreator.setCaseConfig(CaseConfig.EMPTY);
  }

}

/*
 * Sets a task's state and the business state derived from it in one chained call, and returns
 * whatever setBusinessState returns.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.data.TaskData;

public class TaskStateSetter
{

  public static TaskData set(TaskData data, TaskState state)
  {
    return data.setState(state)
            .setBusinessState(state.getBusinessState());
  }

}

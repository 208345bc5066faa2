/*
 * Assembles the TaskData for a follow-up task from a case, its task start, the task switch event
 * it starts from and a task definition. toTaskData first fills defaults in state SUSPENDED,
 * applies expiry settings only when the definition asks for them, then applies delay, which can
 * move the task to DELAYED. The constructor rejects a task start and definition whose start
 * request paths differ.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.task.TaskStateSetter;
import ch.veltavan.util.date.Now;
import ch.veltavan.util.uuid.UUIDFactory;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class FollowUpTaskDataBuilder
{
  private final Case caze;
  private final ITaskStart taskStart;
  private final ITaskSwitchEvent startTaskSwitchEvent;
  private final TaskDefinition taskDefinition;

  public FollowUpTaskDataBuilder(Case caze, ITaskStart taskStart, ITaskSwitchEvent startTaskSwitchEvent,
          TaskDefinition taskDefinition)
  {
    this.caze = caze;
    this.taskStart = taskStart;
    this.startTaskSwitchEvent = startTaskSwitchEvent;
    this.taskDefinition = taskDefinition;

    // Objects.equals treats two null request paths as equal, so only a real mismatch is rejected.
    if (!Objects.equals(taskStart.getStartRequestPath(), taskDefinition.getStartRequestPath()))
    {
      throw new IllegalArgumentException("Start request path of taskStart '" + taskStart.getStartRequestPath()
              + "' and taskDefinition '" + taskDefinition.getStartRequestPath() + "' must be equal");
    }
  }

  /**
   * Delay runs last, so a positive delay period replaces the SUSPENDED default set before it.
   */
  public TaskData toTaskData()
  {
    TaskData data = createDefaultData();
    data = setupExpiry(data);
    data = setupDelay(data);
    return data;
  }

  private TaskData createDefaultData()
  {
    TaskState state = TaskState.SUSPENDED;
    Date start = Now.asDate("task.start");
    return new TaskData(null,
            caze.getId(),
            UUIDFactory.create(),
            caze.getBusinessCase().getId(),
            caze.getSecuritySystemId(),
            caze.getApplication().getId(),
            taskStart.getTaskElement().getProcessModelVersion().getProcessModel().getId(),
            startTaskSwitchEvent.getId(),
            null,
            taskStart.getId(),
            null,
            null,
            null,
            taskDefinition.getPriority(),
            null,
            null,
            false,
            null,
            null,
            null,
            state,
            state.getBusinessState(),
            taskStart.getStartRequestPath(),
            taskDefinition.getPriority(),
            taskDefinition.getPriority(),
            start,
            null,
            start,
            taskDefinition.getBusinessCalendar(),
            null,
            null,
            null,
            0, 0,
            taskDefinition.getCategoryPath(),
            false,
            false);
  }

  private TaskData setupExpiry(TaskData data)
  {
    // When the expiry configuration is not applied, timestamp, expiry start element and expiry
    // priority all keep their defaults.
    if (taskDefinition.applyExpiryConfiguration())
    {
      data = setupExpiryTimestamp(data);
      data = setupExpiryTaskStart(data);
      data = setupExpiryPriority(data);
    }
    return data;
  }

  private TaskData setupExpiryTimestamp(TaskData data)
  {
    if (taskDefinition.getExpiryPeriod() > 0)
    {
      // The period is added in milliseconds to the current time, e.g. now at 1,000,000 ms plus a
      // period of 60,000 gives an expiry at 1,060,000 ms. A zero or negative period leaves no
      // expiry timestamp.
      data = data.setExpiryTimestamp(new Date(Now.asDate("task.expiry").getTime() + taskDefinition.getExpiryPeriod()));
    }
    return data;
  }

  private TaskData setupExpiryTaskStart(TaskData data)
  {
    // A null, empty or whitespace-only pid is ignored.
    if (StringUtils.isNotBlank(taskDefinition.getExpiryStartTaskElementPid()))
    {
      data = data.setExpiryTaskStartElementPid(taskDefinition.getExpiryStartTaskElementPid());
    }
    return data;
  }

  private TaskData setupExpiryPriority(TaskData data)
  {
    // Without an expiry priority, the value from the defaults is left unchanged.
    if (taskDefinition.getExpiryPriority() != null)
    {
      data = data.setExpiryPriority(taskDefinition.getExpiryPriority());
    }
    return data;
  }

  private TaskData setupDelay(TaskData data)
  {
    if (taskDefinition.getDelayPeriod() > 0)
    {
      // The state is set through TaskStateSetter before the delay timestamp, computed like the
      // expiry one, is stored; with a period of 0 the task stays SUSPENDED.
      data = TaskStateSetter.set(data, TaskState.DELAYED);
      data = data.setDelayTimestamp(new Date(Now.asDate("task.delay").getTime() + taskDefinition.getDelayPeriod()));
    }
    return data;
  }
}

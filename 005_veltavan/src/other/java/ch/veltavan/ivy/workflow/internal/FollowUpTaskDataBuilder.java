/*
 * Builds the TaskData for a follow-up task that a task switch event creates in an existing case
 * from a TaskDefinition. toTaskData first fills in defaults: SUSPENDED state, the definition's
 * priority, calendar and category, and the case identifiers. It then applies the expiry settings
 * and finally the delay, and each step takes a TaskData and returns one. The constructor requires
 * the task start and the definition to share a start request path.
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

public class FollowUpTaskDataBuilder {

  private final Case caze;
  private final ITaskStart taskStart;
  private final ITaskSwitchEvent startTaskSwitchEvent;
  private final TaskDefinition taskDefinition;

  public FollowUpTaskDataBuilder(Case caze, ITaskStart taskStart, ITaskSwitchEvent startTaskSwitchEvent,
          TaskDefinition taskDefinition) {
    this.caze = caze;
    this.taskStart = taskStart;
    this.startTaskSwitchEvent = startTaskSwitchEvent;
    this.taskDefinition = taskDefinition;

    // Objects.equals treats two null paths as equal. Only a mismatch where at least one side is
    // non-null throws.
    if (!Objects.equals(taskStart.getStartRequestPath(), taskDefinition.getStartRequestPath())) {
      throw new IllegalArgumentException("Start request path of taskStart '"
              + taskStart.getStartRequestPath() + "' and taskDefinition '"
              + taskDefinition.getStartRequestPath() + "' must be equal");
    }
  }

  public TaskData toTaskData() {
    var taskData = createDefaultData();
    // The delay is applied last, so its DELAYED state replaces the SUSPENDED state set by
    // createDefaultData.
    taskData = setupExpiry(taskData);
    taskData = setupDelay(taskData);
    return taskData;
  }

  private TaskData createDefaultData() {
    var state = TaskState.SUSPENDED;
    var start = Now.asDate("task.start");

    // No worker, session or expiry is set here. The definition priority fills every priority
    // argument, and one start date fills both timestamp arguments.
    return new TaskData(null, // id
            caze.getId(), // caseId
            UUIDFactory.create(), // guid
            caze.getBusinessCase().getId(),
            caze.getSecuritySystemId(),
            caze.getApplication().id(),
            startTaskSwitchEvent.getId(), // Creator - SwitchEvent
            null, // creatorTaskId
            taskStart.getId(),
            null,
            null,
            null,
            taskDefinition.getPriority(),
            null, // outage timestamp
            null,
            false, // needs compensation
            null, // compensation kickof intermed event
            null, // compensation last execute intermed event
            null, // composite task id
            state,
            state.getBusinessState(),
            taskStart.getStartRequestPath(),
            taskDefinition.getPriority(), // originalPrio == priority
            taskDefinition.getPriority(),
            start,
            null, // endTimestamp
            start,
            taskDefinition.getBusinessCalendar(), // businessCaldendarName
            null, // expTimestamp
            null, // expStartEl
            null, // expPrio
            0, // delayedInMillis
            0, // delayCount
            taskDefinition.getCategoryPath(),
            false, // own case isSharedCase
            false); // isBatchTask
  }

  private TaskData setupExpiry(TaskData taskData) {
    // When the definition does not ask for an expiry configuration, the expiry timestamp, expiry
    // start element and expiry priority all keep their null defaults.
    if (taskDefinition.applyExpiryConfiguration()) {
      taskData = setupExpiryTimestamp(taskData);
      taskData = setupExpiryTaskStart(taskData);
      taskData = setupExpiryPriority(taskData);
    }
    return taskData;
  }

  private TaskData setupExpiryTimestamp(TaskData taskData) {
    // The period is in milliseconds and is added to the current time from Now. Zero or negative
    // means no expiry. For example, a period of 3600000 expires one hour after creation.
    if (taskDefinition.getExpiryPeriod() > 0) {
      taskData = taskData.setExpiryTimestamp(new Date(Now.asDate("task.expiry").getTime() + taskDefinition.getExpiryPeriod()));
    }
    return taskData;
  }

  private TaskData setupExpiryTaskStart(TaskData taskData) {
    // A null or blank pid is skipped, so the task gets no expiry start element.
    if (StringUtils.isNotBlank(taskDefinition.getExpiryStartTaskElementPid())) {
      taskData = taskData.setExpiryTaskStartElementPid(taskDefinition.getExpiryStartTaskElementPid());
    }
    return taskData;
  }

  private TaskData setupExpiryPriority(TaskData taskData) {
    // A null expiry priority is skipped and the default null stays in place.
    if (taskDefinition.getExpiryPriority() != null) {
    	taskData = taskData.setExpiryPriority(taskDefinition.getExpiryPriority());
    }
    return taskData;
  }

  private TaskData setupDelay(TaskData taskData) {
    // The delay period is added to the current time read under the key task.delay. Zero or
    // negative leaves the task SUSPENDED with no delay timestamp. For example, 60000 gives a delay
    // timestamp one minute after creation. The expiry timestamp comes from its own reading of Now
    // and does not move with the delay.
    if (taskDefinition.getDelayPeriod() > 0) {
      taskData = TaskStateSetter.set(taskData, TaskState.DELAYED);
      taskData = taskData.setDelayTimestamp(
              new Date(Now.asDate("task.delay").getTime() + taskDefinition.getDelayPeriod()));
    }
    return taskData;
  }

}

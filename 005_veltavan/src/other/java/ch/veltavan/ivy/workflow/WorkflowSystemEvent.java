package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;

import java.util.List;

/**
 * The event name strings are fixed identifiers that listeners match on, so changing them breaks
 * existing subscribers.
 */
@PublicAPI
public interface WorkflowSystemEvent
{
  /*
   * Task constants
   */

  @PublicAPI
  String TASK_CREATED = "ivy.systemevent.workflow.task.created";

  /**
   * "Changed" events for tasks and cases use separate names, so a listener must subscribe to each
   * one it needs.
   */
  @PublicAPI
  String TASK_CHANGED = "ivy.systemevent.workflow.task.changed";

  /*
   * Case constants
   */

  @PublicAPI
  String CASE_CREATED = "ivy.systemevent.workflow.case.created";

  @PublicAPI
  String CASE_CHANGED = "ivy.systemevent.workflow.case.changed";

  /**
   * Creates case created event.
   *
   * @param caseId
   * @return the created case created event
   */
  static SystemEvent<?> caseCreated(Long caseId)
  {
    // List.of rejects null elements, so a null caseId throws before any event is built.
    WorkflowSystemEventParameter param = createParameter(ICase.class, List.of(caseId));
    return new SystemEvent<>(SystemEventCategory.WORKFLOW, CASE_CREATED, param, null);
  }

  /**
   * Creates a case changed event.
   *
   * @param caseId
   * @return the created case changed event
   */
  static SystemEvent<?> caseChanged(Long caseId)
  {
    // The ICase class marks the parameter as a case event. The id list always has exactly one
    // element.
    WorkflowSystemEventParameter param = createParameter(ICase.class, List.of(caseId));
    return new SystemEvent<>(SystemEventCategory.WORKFLOW, CASE_CHANGED, param, null);
  }

  /**
   * Creates task created event.
   *
   * @param taskId
   * @return the created task created event
   */
  static SystemEvent<?> taskCreated(Long taskId)
  {
    // A null taskId fails in List.of, just as in the case factories.
    WorkflowSystemEventParameter param = createParameter(ITask.class, List.of(taskId));
    return new SystemEvent<>(SystemEventCategory.WORKFLOW, TASK_CREATED, param, null);
  }

  /**
   * Creates a task changed event.
   *
   * @param taskId
   * @return the created task changed event
   */
  static SystemEvent<?> taskChanged(Long taskId)
  {
    // Only the event name differs from taskCreated; the parameter has the same shape.
    WorkflowSystemEventParameter param = createParameter(ITask.class, List.of(taskId));
    return new SystemEvent<>(SystemEventCategory.WORKFLOW, TASK_CHANGED, param, null);
  }

  /**
   * Creates a workflow system event parameter instance for given arguments.
   *
   * @param type
   * @param identifiers
   * @return the workflow system event parameter
   */
  static WorkflowSystemEventParameter createParameter(Class<?> type, List<Long> identifiers)
  {
    // All four factories build their parameter here, so the type and id list are always shaped the
    // same way.
    return new WorkflowSystemEventParameter(type, identifiers);
  }

}

package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 *
 * Kind of Task. Is either a Workflowprocess Element, a Process Element or an intermediate event element.
 */
@SuppressWarnings("all")
@PublicAPI
public enum TaskElementKind
    implements IPersistentEnumeration
{

  /**
   * This Task is associated with a workflow process element and is set to be
   * one of process start elements e.g. Embedded process model, Collect element,
   * Start0 etc.. and is associated the task location from which it should start
   * the process in case resume is linked.
   */
  @PublicAPI
  PROCESS_START(0),

  /**
   * This Task is associated with a workflow process element and is set to be a
   * process end element.
   */
  @PublicAPI
  PROCESS_END(1),

  /**
   * This Task is associated with a workflow process element of kind UserTask,
   * EmbeddedProcessModel, ProcessService.
   */
  @PublicAPI
  TASK_SWITCH(2),

  /**
   * This Task is associated with an expiry workflow process element which will
   * be executed in case expiry is reached, if intermediate event was not used.
   */
  @PublicAPI
  EXPIRY_TASK_START(3),

  /**
   * This Task is associated the intermediate event workflow process element
   * within the task start element.
   */
  @PublicAPI
  INTERMEDIATE_EVENT(4),

  /**
   * This Task is associated with a workflow process element and is set to be
   * one of process start elements e.g. Embedded process model, Collect element,
   * Start0 etc.. and is associated the task location from which it should start
   * the WSprocess (workflow sub process) in case resume is linked.
   */
  @PublicAPI
  WSPROCESS_START(5);

  /**
   * Codes currently match declaration order, but lookups go by code, not by ordinal.
   */
  private final int value;

  private TaskElementKind(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * Returns null for a code that no constant has, e.g. 6 or -1, where the built-in valueOf(String)
   * would throw.
   */
  public static TaskElementKind valueOf(int value)
  {
    for (TaskElementKind kind : TaskElementKind.values()) {
      if (kind.intValue() == value) {
        return kind;
      }
    }
    return null;
  }
}

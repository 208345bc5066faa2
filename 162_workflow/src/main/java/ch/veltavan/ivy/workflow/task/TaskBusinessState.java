package ch.veltavan.ivy.workflow.task;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.Arrays;

/**
 * Business state of tasks
 * 
 */
@PublicAPI
public enum TaskBusinessState implements IPersistentEnumeration
{
  /**
   * Task is not particularly relevant for the task owners
   */
  @PublicAPI
OPEN(0),

  /**
  * Task is assigned to a sub task and is waiting for completion
  */
  @PublicAPI
  IN_PROGRESS(1),

  /**
   * Task is not relevant anymore and could be discarded
   */
  @PublicAPI
  DONE(2),

  /**
   * Task is destroyed and will not get relevant
   */
  @PublicAPI
  DESTROYED(3),

  /**
   * Task has some problems that must be cleared before it can work on
   */
  @PublicAPI
  DELAYED(4),

  /**
   * Task has running in an error (description should describe the problem)
   */
  @PublicAPI
  ERROR(5);
  
  /**
   * The stored number. valueOf(int) maps back by it, so each value must stay unique and must not
   * change.
   */
  private final int value;

  private TaskBusinessState(int value)
  {
    this.value = value;
  }

  @Override
  public int intValue()
  {
    return value;
  }

  public static TaskBusinessState valueOf(int value)
  {
    // Returns null for a number with no state, e.g. 6 or -1, rather than throwing.
    return Arrays.stream(TaskBusinessState.values()).filter(state -> state.intValue() == value).findAny().orElse(null);
  }
}

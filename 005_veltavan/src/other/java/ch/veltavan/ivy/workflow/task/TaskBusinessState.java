package ch.veltavan.ivy.workflow.task;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

import java.util.Arrays;

/**
 * The business state of a task.
 *
 * @see ch.veltavan.ivy.workflow.TaskState
 */
@PublicAPI
public enum TaskBusinessState implements IPersistentEnumeration
{
  /**
   * valueOf(int) matches on these numbers. Each must stay unique, and changing one changes which
   * item an existing number maps to.
   */
  @PublicAPI OPEN(0),
  @PublicAPI IN_PROGRESS(1),
  @PublicAPI DONE(2),
  @PublicAPI DESTROYED(3),
  @PublicAPI DELAYED(4),
  @PublicAPI ERROR(5);

  @SuppressWarnings("hiding")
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

  /**
   * Creates a {@link TaskBusinessState} enumeration item by it's int value.
   *
   * @param value the int value
   * @return the {@link TaskBusinessState} associated with the int value - null otherwise.
   */
  @SuppressWarnings("null")
  public static TaskBusinessState valueOf(int value)
  {
    // A linear scan over the six items. An unmatched number such as 6 or -1 returns null instead
    // of throwing.
    return Arrays.stream(TaskBusinessState.values())
        .filter(f -> f.intValue() == value)
        .findAny()
        .orElse(null);
  }
}

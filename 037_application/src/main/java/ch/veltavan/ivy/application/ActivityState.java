package ch.veltavan.ivy.application;

import java.util.Arrays;

/**
 * Activity state of an application, a process model or a process model version.
 * <ul>
 * <li>{@link #ACTIVE}: processes are started and executed</li>
 * <li>{@link #LOCKED}: running processes are executed, no new ones are started</li>
 * <li>{@link #INACTIVE}: nothing is executed</li>
 * </ul>
 */
public enum ActivityState
{
  INACTIVE(0),
  LOCKED(1),
  ACTIVE(2);

  /** Persisted code. */
  private final int value;

  ActivityState(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * @return the state with the given persisted code, or null if no state has it
   */
  public static ActivityState valueOf(int value)
  {
    return Arrays.stream(values())
            .filter(state -> state.intValue() == value)
            .findAny()
            .orElse(null);
  }
}

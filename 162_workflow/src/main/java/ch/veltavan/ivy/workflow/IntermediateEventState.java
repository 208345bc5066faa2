package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;

/**
 * Describes the different both execution and action states of an intermediate
 * event.
 */
@SuppressWarnings("all")
@PublicAPI
public enum IntermediateEventState
    implements IPersistentEnumeration
{

  /**
   * The intermediate event is not at the pending state, it is not waiting nor
   * done.
   */
  @PublicAPI
  WAITING(0),

  /**
   * The intermediate event is stopping the task execution and waiting for some
   * event to occur.
   */
  @PublicAPI
  PENDING(1),

  /**
   * This is an end state. The intermediate event execution was completed.
   */
  @PublicAPI
  PROCESSED(2),

  /**
   * This is an end state. The intermediate event execution was completed
   * because of a timeout. An activity was executed.
   */
  @PublicAPI
  TIMEOUTED(3),

  /**
   * This is an end state. The intermediate event execution was completed
   * because of a timeout. The task continued successfully without an action.
   */
  @PublicAPI
  TIMEOUTED_AND_PROCESSED(4),

  /**
   * This is an end state. The intermediate event execution was canceled.
   */
  @PublicAPI
  CANCELED(5);

  /**
   * Explicit codes keep intValue independent of the order the constants are declared in.
   */
  private final int value;

  private IntermediateEventState(int _value)
  {
    value = _value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * Compares the int codes one by one. Returns null for an unknown code such as 6 or -1, where the
   * built-in valueOf(String) would throw.
   */
  public static IntermediateEventState valueOf(int value)
  {
    for (IntermediateEventState state : values()) {
      if (state.intValue() == value) {
        return state;
      }
    }
    return null;
  }

}

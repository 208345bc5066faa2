package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * Describes the actions which could be done in case of an intermediate event is
 * timeouted.
 */
@SuppressWarnings("all")
@PublicAPI
public enum IntermediateEventTimeoutAction {
  /**
   * Nothing will be done in case of a timeout. Set the intermediate event state
   * to IntermediateEventState.CANCELED and destroy all further timers.
   */
  @PublicAPI
  NOTHING(0),
  /**
   * Start the given business process in case of timeout. The close an destroy
   * the current task. Destroy all further execution tasks which are paused
   * before an intermediate object. The intermediate event state will be set to
   * IntermediateEventState.TIMEOUTED.
   */
  @PublicAPI
  DESTROY_TASK(2),
  /**
   * Continue in case of a timeout. An activity will be started. Set end task
   * description to "Ignored intermediate event: <description of intermediate
   * event>:<context info>" The intermediate event state will be set to
   * IntermediateEventState.TIMEOUTED_AND_PROCESSED.
   */
  @PublicAPI
  CONTINUE_WITHOUT_EVENT(1);

  /**
   * Codes do not follow declaration order: DESTROY_TASK is 2 and CONTINUE_WITHOUT_EVENT is 1. So
   * ordinal() is not a substitute for intValue().
   */
  private final int value;

  private IntermediateEventTimeoutAction(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * Returns null for a code that no constant has, e.g. 3.
   */
  public static IntermediateEventTimeoutAction valueOf(int value)
  {
    for (IntermediateEventTimeoutAction state : values()) {
      if (state.intValue() == value) {
        return state;
      }
    }
    return null;
  }

}

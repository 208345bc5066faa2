package ch.veltavan.ivy.process.model.element.event.intermediate.value;

/**
 * Action which should be done on a timeout
 */
public enum IntermediateEventTimeoutAction {
  
  /**
   * Do nothing
   */
  NOTHING(0),

  /**
   * Destroy this task.
   */
  DESTROY_TASK(2),

  /**
   * Continue process execution on the outgoing path without event data.
   */
  CONTINUE_WITHOUT_EVENT(1);

  /**
   * The numbers do not follow declaration order (DESTROY_TASK is 2, CONTINUE_WITHOUT_EVENT is 1),
   * so convert with intValue, never ordinal.
   */
  private final int value;

  private IntermediateEventTimeoutAction(int _value) {
    value = _value;
  }

  /**
   * @return underlying integer value
   */
  public int intValue() {
    return value;
  }

  /**
   * Get by value.
   * 
   * @param value
   * @return {@link IntermediateEventTimeoutAction}, or <code>null</code> if no action has this value.
   */
  public static IntermediateEventTimeoutAction valueOf(int value) {
    // Linear scan; an unknown number yields null, which callers must handle.
    for (IntermediateEventTimeoutAction state : values()) {
      if (state.intValue() == value) {
        return state;
      }
    }
    return null;
  }
}

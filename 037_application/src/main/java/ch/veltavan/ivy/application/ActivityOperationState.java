package ch.veltavan.ivy.application;

/**
 * Derived, not stored: the state an application, a process model or a process model version is
 * in while its activity state is applied to its services.
 */
public enum ActivityOperationState
{
  /** Nothing is executed. */
  INACTIVE,

  /** Is being activated; afterwards it will be {@link #ACTIVE}. */
  ACTIVATING,

  /** Is active (or locked: running processes are executed). */
  ACTIVE,

  /** Is being deactivated or locked; afterwards it will be {@link #INACTIVE} or {@link #ACTIVE}. */
  DEACTIVATING,

  /** An error occurred; takes precedence over every other state. */
  ERROR;

  /**
   * @param targetState the activity state that is (or is being) applied
   * @param operationInProgress whether the state is still being applied
   * @param error whether an error occurred
   * @return the operation state
   */
  public static ActivityOperationState getActivityOperationState(ActivityState targetState,
          boolean operationInProgress, boolean error)
  {
    if (error)
    {
      return ERROR;
    }
    if (targetState == ActivityState.ACTIVE)
    {
      return operationInProgress ? ACTIVATING : ACTIVE;
    }
    if (targetState == ActivityState.LOCKED)
    {
      return operationInProgress ? DEACTIVATING : ACTIVE;
    }
    return operationInProgress ? DEACTIVATING : INACTIVE;
  }
}

package ch.veltavan.ivy.application.app.state;

import java.util.Date;

/**
 * The lifeCycle of an Application is described by it's {@link #releaseState()}
 * and it's {@link #activityState()}.
 *
 * @see AppState#canChangeTo(ReleaseState)
 * @see ch.veltavan.ivy.application.app.Application#state()
 */
public interface AppState
{
  /**
   * The {@link ReleaseState} of the application.
   * Application which are under construction are {@link ReleaseState#CREATED}
   * @return state
   */
  ReleaseState releaseState();

  /**
   * The time this application was released.
   * @return date
   */
  Date releaseTimestamp();

  /**
   * Switches the {@link ReleaseState} of this app to {@link ReleaseState#PREPARED}.
   * Only {@link ReleaseState#CREATED} apps can be prepared.
   */
  void prepare();

  /**
   * Switches the {@link ReleaseState} of this app to {@link ReleaseState#RELEASED}.
   * Only {@link ReleaseState#CREATED}, {@link ReleaseState#PREPARED}, {@link ReleaseState#DEPRECATED}
   * and {@link ReleaseState#ARCHIVED} apps can be released.
   */
  void release();

  /**
   * Switches the {@link ReleaseState} of this app to {@link ReleaseState#DEPRECATED}.
   * Only {@link ReleaseState#RELEASED} or {@link ReleaseState#ARCHIVED} apps can be deprecated.
   */
  void deprecate();

  /**
   * Switches the {@link ReleaseState} of this app to {@link ReleaseState#ARCHIVED}.
   *
   * The application is stopped and archived.
   */
  void archive();

  /**
   * Checks if this app is able to switch into the desired {@link ReleaseState}.
   * @param targetReleaseState state
   * @return transition allowed
   */
  boolean canChangeTo(ReleaseState targetReleaseState);

  /**
   * Is this Application in the {@link ReleaseState#RELEASED} state?
   * @return true if released
   */
  default boolean released()
  {
    // Compared by identity, so a null release state counts as not released.
    if (releaseState() == ReleaseState.RELEASED)
    {
      return true;
    }
    return false;
  }

  /**
   * Start/Stop of the Application.
   *
   * @see #active()
   * @see #canChangeTo(ActivityState)
   */
  ActivityState activityState();

  /**
   * Represents the operative/runtime state of the application.
   *
   * @return the operation state
   */
  OperationState operationState();

  /**
   * Activates the {@link ActivityState#ACTIVE} state of this app.
   */
  void activate();

  /**
   * Deactivates the {@link ActivityState#INACTIVE} state of this app.
   */
  void deactivate();

  /**
   * A human readable error message of the current application error state. If there was no error
   * then <code>null</code> will be returned.
   *
   * @return error message - if present
   */
  String errorMessage();

  /**
   * Checks if the activity of this app is able to switch into the desired {@link ActivityState}.
   * @param targetActivityState state
   * @return transition allowed
   */
  boolean canChangeTo(ActivityState targetActivityState);

  /**
   * Is this Application active?
   * @return is active
   */
  default boolean active()
  {
    // A null activity state counts as not active.
    if (activityState() == ActivityState.ACTIVE)
    {
      return true;
    }
    return false;
  }

  /**
   * Is this Application inactive?
   * @return is inactive
   */
  default boolean inactive()
  {
    // Not the negation of active(): a null activity state makes both active() and inactive()
    // return false.
    if (activityState() == ActivityState.INACTIVE)
    {
      return true;
    }
    return false;
  }

  /**
   * Is this Application active and released?
   * @return running
   */
  default boolean running()
  {
    // Both conditions are needed. An ACTIVE app that is PREPARED or DEPRECATED is not running, and
    // neither is a RELEASED app that is INACTIVE.
    if (active() && released())
    {
      return true;
    }
    return false;
  }

}

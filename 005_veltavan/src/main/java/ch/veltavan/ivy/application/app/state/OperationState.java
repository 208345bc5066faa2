package ch.veltavan.ivy.application.app.state;

/**
 * Derived, not stored: AppStateImpl computes it from project errors, running project operations
 * and the activity state, and FAILED takes precedence.
 */
public enum OperationState
{

  /**
   * Denotes that the application is currently stopped.
   */
  STOPPED,
  /**
   * Denotes that the application is currently started.
   */
  STARTED,
  /**
   * Denotes that the application is in the progress of starting. After the startup completed such
   * an application will be {@link OperationState#STARTED}.
   */
  STARTING,
  /**
   * Denotes that the application is in the progress of stopping. After the shutdown has completed such
   * an application will be {@link OperationState#STOPPED}.
   */
  STOPPING,
  /**
   * Denotes that the application operation is in a failed state, i.e. one of its projects
   * reports an error.
   */
  FAILED;
}

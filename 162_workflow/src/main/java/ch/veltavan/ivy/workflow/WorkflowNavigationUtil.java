package ch.veltavan.ivy.workflow;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.security.ISession;

/**
 * Utility methods to navigate from one workflow object to another one.
 *
 * @deprecated This class is deprecated because the application context is already available in scripts.
 */
@Deprecated(since = "9.2", forRemoval = true)
public class WorkflowNavigationUtil
{
  /**
   * Returns the workflow process model version that corresponds to the specified
   * process model version.
   * @param pmv process model version to get the corresponding workflow process model version
   * @return workflow process model version that corresponds to the specified pmv
   * @deprecated You can simply use the IWorkflowProcessModelVersion.of(processModelVersion) factory method.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  public static IWorkflowProcessModelVersion getWorkflowProcessModelVersion(IProcessModelVersion pmv)
  {
    // Pure delegation; adds no behaviour of its own.
    return IWorkflowProcessModelVersion.of(pmv);
  }

  /**
   * Returns the workflow session that is connected with the specified session.
   * @param session session which we want to get the corresponding workflow session
   * @return workflow session  that is connected with the specified session
   * @deprecated Since 12.0.0 you can simply use the IWorkflowSession.of(session) factory method.
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  public static IWorkflowSession getWorkflowSession(ISession session)
  {
    // Pure delegation to the factory method.
    return IWorkflowSession.of(session);
  }

  /**
   * Returns the workflow context for the security context of the application.
   * @param app application for which we want to get the corresponding workflow context
   * @return workflow context
   * @deprecated Since 12.0.0 you can simply use the IWorkflowContext.of(securityContext) factory method and application.getSecurityContext()
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  public static IWorkflowContext getWorkflowContext(IApplication app)
  {
    // The application is dereferenced, so a null app throws NullPointerException.
    return IWorkflowContext.of(app.getSecurityContext());
  }

  /**
   * Returns the workflow manager. The session is not used.
   * @param session the session for which we want to get the workflow manager. Can be <code>null</code>.
   * @return the workflow manager.
   * @deprecated Use the session independent version of {@link IWorkflowManager#instance()} instead.
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  public static IWorkflowManager getWorkflowManager(ISession session)
  {
    // The session is ignored and may be null. Every session gets the same instance.
    return IWorkflowManager.instance();
  }

  /**
   * Returns the workflow manager. The task is not used.
   * @param task the task for which we want to get the workflow manager.
   * @return the workflow manager.
   * @deprecated Use the unlimited visible instance {@link IWorkflowManager#instance()} instead.
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  public static IWorkflowManager getWorkflowManager(ITask task)
  {
    // The task is ignored, so the result is the same for any task, including null.
    return IWorkflowManager.instance();
  }
}

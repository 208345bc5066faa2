package ch.veltavan.ivy.security.restricted.fw;

import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;

import java.lang.reflect.Method;

/**
 * The security manager as seen by the framework that guards {@link IAuthorisable} objects.
 */
public interface IPermissionChecker extends ISecurityManager
{
  /**
   * @return the session of the system user
   */
  ISession getSystemSession();

  /**
   * Evaluates the {@link PermissionCheck} rule of the given method for the current session.
   * @param authorisable the object the method is called on
   * @param method the guarded method, annotated with {@link PermissionCheck}
   * @throws ch.veltavan.ivy.security.PermissionDeniedException if the current session does not
   *         fulfil the rule
   */
  void checkPermission(IAuthorisable authorisable, Method method);

  /**
   * Evaluates the given permission rule for the current session.
   * @param authorisable the object the guarded method is called on
   * @param permissionCheck the rule of the guarded method
   * @param methodSignature the signature of the guarded method, for messages
   * @throws ch.veltavan.ivy.security.PermissionDeniedException if the current session does not
   *         fulfil the rule
   */
  void checkPermissionRule(IAuthorisable authorisable, PermissionCheck permissionCheck, String methodSignature);

  /**
   * Makes the given session the one that the current thread runs as, until
   * {@link #popCurrentExecutionContext()}.
   * @param executionContext the session to run as
   */
  void pushCurrentExecutionContext(ISession executionContext);

  /**
   * Restores the session that the current thread ran as before the last
   * {@link #pushCurrentExecutionContext(ISession)}.
   */
  void popCurrentExecutionContext();
}

/*
 * Guards methods of IAuthorisable types that carry a PermissionCheck annotation. Unless the system
 * session is already current, the advice asks the security manager to check the rule for the
 * target object. It then runs the method under the system session and restores the previous
 * context afterwards, so calls made from inside it skip further checks.
 */
package ch.veltavan.ivy.security.restricted.fw;

import ch.veltavan.ivy.security.SecurityManagerFactory;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class PermissionCheckAspect
{
  private static final PermissionCheckAspect INSTANCE = new PermissionCheckAspect();

  /**
   * @return the one instance of this aspect, for code that calls its advice directly
   */
  public static PermissionCheckAspect aspectOf()
  {
    return INSTANCE;
  }
  
  @Pointcut("execution(* ch.veltavan.ivy.security.restricted.fw.IAuthorisable+.*(..))"+
            " && (this(authorisable)"+
            " && @annotation(permissionCheck))")
  void checkPermission(IAuthorisable authorisable, PermissionCheck permissionCheck) {};
  
  @Around("checkPermission(authorisable, permissionCheck)")
  public Object around(IAuthorisable authorisable, PermissionCheck permissionCheck, ProceedingJoinPoint pjp) throws Throwable
  {
    IPermissionChecker pChecker = (IPermissionChecker)SecurityManagerFactory.getSecurityManager();
    if (pChecker.getCurrentExecutionContext() == pChecker.getSystemSession())
    {
      return pjp.proceed();
    }
    else
    {
      // The check runs before the push, so it is judged against the caller's context; if it
      // throws, nothing is pushed and the method never runs.
      pChecker.checkPermissionRule(authorisable, permissionCheck, pjp.getStaticPart().getSignature().toLongString());
      pChecker.pushCurrentExecutionContext(pChecker.getSystemSession());
      try
      {
        return pjp.proceed();
      }
      finally
      {
        pChecker.popCurrentExecutionContext();
      }
    }
  }
}

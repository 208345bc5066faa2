/*
 * Runs each method annotated with ExecuteAsSystem under the security manager's system session by
 * pushing that session onto the execution-context stack, proceeding, and popping it again.
 */
package ch.veltavan.ivy.security.restricted.fw;

import ch.veltavan.ivy.security.SecurityManagerFactory;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ExecuteAsSystemAspect {
  private static final ExecuteAsSystemAspect INSTANCE = new ExecuteAsSystemAspect();

  /**
   * @return the one instance of this aspect, for code that calls its advice directly
   */
  public static ExecuteAsSystemAspect aspectOf() {
    return INSTANCE;
  }

  @Pointcut("execution(@ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem * *(..))")
  void executeAsSystem() {

  };

  @Around("executeAsSystem()")
  public Object around(ProceedingJoinPoint pjp) throws Throwable {
    IPermissionChecker pChecker = (IPermissionChecker)SecurityManagerFactory.getSecurityManager();
    // Identity check: when the system session is already current, nested annotated calls run
    // directly without pushing a second entry.
    if (pChecker.getCurrentExecutionContext() == pChecker.getSystemSession()) {
      return pjp.proceed();
    }
    else {
      pChecker.pushCurrentExecutionContext(pChecker.getSystemSession());
      try {
        return pjp.proceed();
      }
      finally {
        // Done in finally so the push is undone even when the method throws; otherwise later code
        // would keep running as system.
        pChecker.popCurrentExecutionContext();
      }
    }
  }
}

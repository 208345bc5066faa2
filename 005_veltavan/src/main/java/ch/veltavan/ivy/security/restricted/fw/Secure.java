/*
 * Guards a framework call with a permission check. If the thread already runs as system, exec runs
 * the supplier directly. Otherwise the security manager checks the authorisable against the method
 * that encloses the concrete subclass. The supplier then runs in the system execution context. The
 * Runnable overload takes the same path and returns null.
 */
package ch.veltavan.ivy.security.restricted.fw;

import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.internal.SecurityExecutionContext;

import java.lang.reflect.Method;
import java.util.function.Supplier;

/**
 * Method wrapper to be called from our framework.
 *
 */
public abstract class Secure {
  /**
   * The enclosing method is looked up once per class and then reused; a subclass not declared
   * inside a method yields null here.
   */
  private static ClassValue<Method> enclosingMethodCache = new ClassValue<>() {
    @Override
    protected Method computeValue(Class<?> c) {
      return c.getEnclosingMethod();
    }
  };

  private final IAuthorisable authorisable;

  protected Secure(IAuthorisable authorisable) {
    this.authorisable = authorisable;
  }

  public final <T> T exec(Supplier<T> supplier) {
    if (SecurityExecutionContext.isSystem()) {
      return supplier.get();
    }

    IPermissionChecker securityManager = (IPermissionChecker) ISecurityManager.instance();
    Method enclosingMethod = enclosingMethodCache.get(getClass());
    securityManager.checkPermission(authorisable, enclosingMethod);

    return SecurityExecutionContext.SYSTEM_EXECUTION_CONTEXT.getInContext(supplier);
  }

  public final void exec(Runnable runnable) {
    exec(() -> {
      runnable.run();
      return null;
    });
  }
}

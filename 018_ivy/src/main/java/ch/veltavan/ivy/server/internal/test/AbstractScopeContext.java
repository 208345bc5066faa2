/*
 * Runs a JUnit invocation and lets subclasses wrap it in a scope; checked throwables other than
 * Exception are wrapped.
 */
package ch.veltavan.ivy.server.internal.test;

import org.junit.jupiter.api.extension.InvocationInterceptor;

public abstract class AbstractScopeContext {

  /**
   * The base version proceeds directly without entering any scope.
   */
  public <T> T callInScopeContext(InvocationInterceptor.Invocation<T> invocation) throws Exception {
    return proceed(invocation);
  }
  
  private static <T> T proceed(InvocationInterceptor.Invocation<T> invocation) throws Exception{
    try {
      return invocation.proceed();
    } catch (Exception | Error err) { // NOSONAR
      // Exception and Error pass through unchanged.
      throw err;
    } catch (Throwable ex) {
      // Only other Throwable types get here; they are wrapped because the method declares just
      // Exception.
      throw new RuntimeException(ex);
    }
  }
  
}

package ch.veltavan.ivy.scope.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.scope.restricted.IvyScopeRequest;
import ch.veltavan.ivy.scope.restricted.RequestContext;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Entering the scope of a request that is not the current one runs the code once, inside that request. */
class IvyScopeRequestScopeTest
{
  @Test
  void codeRunsOnceInsideTheEnteredRequest()
  {
    var request = new IvyScopeRequest();
    var calls = new AtomicInteger();

    Object current = new IvyScopeRequestScope().executeInScope(request, () -> {
      calls.incrementAndGet();
      return RequestContext.current();
    });

    assertSame(request, current);
    assertEquals(1, calls.get());
  }
}

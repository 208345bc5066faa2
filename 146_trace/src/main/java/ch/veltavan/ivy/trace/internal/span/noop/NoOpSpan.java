/*
 * Span whose result, error and close do nothing; one shared instance serves every result type,
 * since the type parameter is never read or stored.
 */
package ch.veltavan.ivy.trace.internal.span.noop;

import ch.veltavan.ivy.trace.Span;

public class NoOpSpan implements Span<Object> {

  private static final NoOpSpan INSTANCE = new NoOpSpan();

  private NoOpSpan() {}
  
  @Override
  public void result(Object result) {}

  @Override
  public void error(Throwable ex) {}

  @Override
  public void close() {}

  @SuppressWarnings("unchecked")
  public static <R> Span<R> instance() {
    return (Span<R>) INSTANCE;
  }

}

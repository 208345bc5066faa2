package ch.veltavan.ivy.trace;

import ch.veltavan.ivy.trace.internal.SpanCreaterImpl;

import java.util.function.Supplier;

/**
 * A {@link Span} is an part of a {@link Trace} which represents a single operation 
 * (unit of work) and captures technical metrics for Axon Ivy operation (DB access, user task, web services...).
 * <p>
 * They provide useful performance insights for Axon Ivy and can help to analyze slowness.
 * </p>
 * 
 * @see Trace
 */
public interface Span<R> extends AutoCloseable
{
  /**
   * Creates a {@link SpanCreator} to open new spans
   * @return the span creator
   */
  static SpanCreator open()
  {
    // A fresh creator is returned on every call. It holds no state, so all spans still go through
    // the single AbstractTracer instance.
    return new SpanCreaterImpl();
  }
  
  /**
   * Opens a new {@link Span}
   * @param instance
   * @return the open span
   * @deprecated use {@link #open()}
   */
  @Deprecated(forRemoval = true, since="14.0.0")
  static <R> Span<R> open(Supplier<SpanInstance<R>> instance)
  {
    // Equivalent to open().instance(...). The span is therefore opened even when a trace agent is
    // active, as long as the tracer is running.
    return open().instance(instance);
  }
  
  /**
   * Sets the result of this span's operation. Calling this method indicates the span operation was successful.
   * @param result
   */
  void result(R result);

  /**
   * Set a {@link Throwable} error on this span. Calling this method indicates the span operation was
   * abnormal or otherwise failed.
   * @param error
   */
  void error(Throwable error);
  
  /**
   * Closes the span. Finishes the span's operation. All spans must be closed.
   * @see AutoCloseable#close()
   */
  @Override
  void close();
}

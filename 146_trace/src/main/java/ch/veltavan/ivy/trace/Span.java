package ch.veltavan.ivy.trace;

import ch.veltavan.ivy.trace.internal.AbstractTracer;
import ch.veltavan.ivy.trace.internal.NamedInternalSpanInstance;

import java.util.function.Supplier;

/**
 * A Open-Telemetry like Span which should be closed to be reported as a
 * {@link Trace}.
 */
public interface Span<R> extends AutoCloseable
{
  /**
   * The name supplier runs only when the instance supplier is invoked, never during this call.
   */
  static Span<Void> openNamed(Supplier<String> name)
  {
    return open(() -> new NamedInternalSpanInstance(name.get()));
  }

  /**
   * The span reports only once it is closed. close() throws no checked exception, so
   * try-with-resources needs no catch.
   */
  static <R> Span<R> open(Supplier<SpanInstance<R>> instance)
  {
    return AbstractTracer.instance().openSpan(instance, AbstractTracer.AgentBehaviour.ACTIVE);
  }

  /**
   * Just like {@link #open(Supplier)}, but no agents will be active for the span.
   * <p>
   * Useful in case the main purpose is only to measure another subspans of other agent, and not the span itself.
   * </p>
   * @param <R> the result type
   * @param instance supplier of the span instance
   * @return the opened span
   */
  static <R> Span<R> openNoAgent(Supplier<SpanInstance<R>> instance)
  {
    return AbstractTracer.instance().openSpan(instance, AbstractTracer.AgentBehaviour.INACTIVE);
  }

  /**
   * Writes the result of this span
   *
   * @param result the result of the span
   */
  void result(R result);

  /**
   * Writes an error from thrown which occured when executing the span
   *
   * @param throwable the error that occured
   */
  void error(Throwable throwable);

  /**
   * Internals of the span will be closed
   */
  @Override
  void close();
}

package ch.veltavan.ivy.trace;

import java.util.function.Supplier;

/**
 * {@link SpanCreator} can be used to open a {@link Span} based on a
 * name or a {@link SpanInstance} creation function.
 */
public interface SpanCreator
{
  /**
   * Opens a new {@link Span} named after the value delivered from the given {@link Supplier} function.
   * 
   * @param name
   * @return the span
   */
  Span<Void> named(Supplier<String> name);
  
  /**
   * Opens a new {@link Span} based on the given {@link SpanInstance}.
   * @param instance
   * @return the span
   */
  <R> Span<R> instance(Supplier<SpanInstance<R>> instance);

  /**
   * Opens a new {@link Span} based on the given {@link SpanInstance}. If a trace agent is active,
   * a NoOp span is returned instead.
   * 
   * @param instance
   * @return the span
   */
  <R> Span<R> noAgent(Supplier<SpanInstance<R>> instance);
}

/*
 * Implements the span creator by handing every request to the singleton tracer's openSpan, with
 * the agent behaviour telling instance and noAgent apart.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanCreator;
import ch.veltavan.ivy.trace.SpanInstance;

import java.util.function.Supplier;

public class SpanCreaterImpl implements SpanCreator
{

  @Override
  public Span<Void> named(Supplier<String> name)
  {
    // name.get() runs inside the lambda, so it is evaluated only when openSpan actually builds a
    // span, never for a no-op span.
    return instance(() -> new NamedInternalSpanInstance(name.get()));
  }

  @Override
  public <R> Span<R> instance(Supplier<SpanInstance<R>> instance)
  {
    return AbstractTracer.instance().openSpan(instance, AbstractTracer.AgentBehaviour.ACTIVE);
  }

  @Override
  public <R> Span<R> noAgent(Supplier<SpanInstance<R>> instance)
  {
    return AbstractTracer.instance().openSpan(instance, AbstractTracer.AgentBehaviour.INACTIVE);
  }

}

/*
 * Provides the single process-wide tracer. On class load it registers the span thread local and
 * picks a tracer. It uses the engine tracer when the global OpenTelemetry tracer provider is the
 * no-op one, and otherwise an agent tracer over that provider. Spans are opened through openSpan.
 * Span data comes back through addSpanData, which feeds each batch to both the slow-trace store
 * and the system overview.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.SlowTraces;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SystemOverview;
import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.trace.internal.agent.AgentTracer;
import ch.veltavan.ivy.trace.internal.engine.EngineTracer;
import ch.veltavan.ivy.trace.internal.span.noop.NoOpSpan;
import ch.veltavan.ivy.trace.internal.span.op.OpSpan;
import ch.veltavan.ivy.trace.internal.system.overview.SystemOverviewImpl;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.TracerProvider;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Holds the slow traces and system overview.
 */
public abstract class AbstractTracer implements Tracer {

  public enum AgentBehaviour {
    ACTIVE,
    INACTIVE
  }

  /**
   * Built once when the class loads; instance() always returns this object.
   */
  private static final AbstractTracer INSTANCE = init();

  private final io.opentelemetry.api.trace.Tracer tracer;
  private final SlowTracesImpl slowTraces = new SlowTracesImpl();
  private final SystemOverviewImpl systemOverview = new SystemOverviewImpl();

  private static AbstractTracer init() {
    TracerThreadLocal.register();
    OpenTelemetry openTelemetry = GlobalOpenTelemetry.get();
    // Identity check, so only the shared no-op provider selects the engine tracer.
    if (openTelemetry.getTracerProvider() == TracerProvider.noop()) {
      return new EngineTracer();
    }
    return new AgentTracer(openTelemetry.getTracerProvider());
  }

  public static AbstractTracer instance() {
    return INSTANCE;
  }

  protected AbstractTracer(io.opentelemetry.api.trace.Tracer tracer) {
    this.tracer = tracer;
  }

  @Override
  public SlowTraces slowTraces() {
    return slowTraces;
  }

  @Override
  public SystemOverview systemOverview() {
    return systemOverview;
  }

  @Override
  public Optional<String> currentTraceId() {
    // Without an active span the API yields the invalid span, and that case gives an empty result.
    Span span = Span.current();
    if (span == Span.getInvalid()) {
      return Optional.empty();
    }
    return Optional.of(span.getSpanContext().getTraceId());
  }

  /**
   * The supplier is called only when a real span is opened, so no span description is built for
   * no-op spans.
   */
  public <R> ch.veltavan.ivy.trace.Span<R> openSpan(Supplier<SpanInstance<R>> instance, AgentBehaviour agentBehaviour) {
    if (!isRunning()) {
      return NoOpSpan.instance();
    }
    // With the agent active, callers passing INACTIVE get a no-op span.
    if (AgentTracer.isActive() && agentBehaviour == AgentBehaviour.INACTIVE) {
      return NoOpSpan.instance();
    }
    return new OpSpan<>(this.tracer, instance.get());
  }

  public void addSpanData(Collection<TraceSpanData> spans) {
    slowTraces.addAll(spans);
    systemOverview.addAll(spans);
  }

}

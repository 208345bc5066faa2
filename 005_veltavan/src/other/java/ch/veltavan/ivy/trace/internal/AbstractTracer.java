/*
 * Holds one process-wide tracer, chosen at class load: if a global OpenTelemetry is already set,
 * an agent tracer wraps it; otherwise an engine tracer wraps a freshly initialised SDK. openSpan
 * is the gate for creating spans and returns the no-op span when isRunning is false, or when an
 * agent is active and the caller asked for INACTIVE. Finished span data passed to addSpanData
 * feeds both the slow-trace list and the system overview.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.trace.SlowTraces;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SystemOverview;
import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.trace.internal.agent.AgentTracer;
import ch.veltavan.ivy.trace.internal.engine.EngineTracer;
import ch.veltavan.ivy.trace.internal.engine.TelemetrySdkInitializer;
import ch.veltavan.ivy.trace.internal.span.noop.NoOpSpan;
import ch.veltavan.ivy.trace.internal.span.op.OpSpan;
import ch.veltavan.ivy.trace.internal.system.overview.SystemOverviewImpl;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.propagation.TextMapPropagator;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Supplier;

public abstract class AbstractTracer implements Tracer
{
  /**
   * Built during static initialisation, so the tracer kind depends on whether a global
   * OpenTelemetry was set before this class first loaded.
   */
  private static final AbstractTracer INSTANCE = init();

  private final Telemetry telemetry;

  private final SlowTracesImpl slowTraces = new SlowTracesImpl();
  private final SystemOverviewImpl systemOverview = new SystemOverviewImpl();
  
  /**
   * OpenTelemetry related global singletons 
   * @param tracer "sending spans"
   * @param propagator "filling spans with context"
   */
  public static record Telemetry(io.opentelemetry.api.trace.Tracer tracer, TextMapPropagator propagator)
  {

    public static Telemetry of(OpenTelemetry openTelemetry)
    {
      // The tracer is looked up under the application name the advisor reports.
      var appName = Advisor.getAdvisor().getApplicationName();
      return new Telemetry(
              openTelemetry.getTracerProvider().get(appName),
              openTelemetry.getPropagators().getTextMapPropagator());
    }
    
  }

  public static enum AgentBehaviour
  {
    /**
     * The span is created even if a trace agent is active.
     */
    ACTIVE,
    /**
     * No span is created if a trace agent is active.
     */
    INACTIVE;
  }
  
  private static AbstractTracer init()
  {
    // Registers the thread-local first, before either tracer is constructed.
    TracerThreadLocal.register();
    
    if (GlobalOpenTelemetry.isSet())
    {
      // we run inside an OpenTelemetry agent
      return new AgentTracer(Telemetry.of(GlobalOpenTelemetry.get()));
    }
    
    // create our own SDK
    OpenTelemetry telemetry = TelemetrySdkInitializer.init();
    return new EngineTracer(Telemetry.of(telemetry));
  }

  public static AbstractTracer instance()
  {
    return INSTANCE;
  }
  
  protected AbstractTracer(Telemetry telemetry)
  {
    this.telemetry = telemetry;
  }
  
  @Override
  public SlowTraces slowTraces()
  {
    return slowTraces;
  }

  @Override
  public SystemOverview systemOverview()
  {
    return systemOverview;
  }
  
  @Override
  public Optional<String> currentTraceId()
  {
    var span = Span.current();
    // Span.current() returns the invalid span when no span is in the current context; comparing by
    // identity maps that case to an empty result.
    if (span == Span.getInvalid())
    {
      return Optional.empty();      
    }
    return Optional.of(span.getSpanContext().getTraceId());
  }

  public <R> ch.veltavan.ivy.trace.Span<R> openSpan(Supplier<SpanInstance<R>> instance, AgentBehaviour agentBehaviour)
  {
    if (!isRunning())
    {
      return NoOpSpan.instance();
    }
    
    // Checked only after the running check: ACTIVE callers get a real span whenever the tracer
    // runs, INACTIVE callers only while no agent is active.
    if (AgentTracer.isActive() && agentBehaviour == AgentBehaviour.INACTIVE)
    {
      return NoOpSpan.instance();
    }
    
    // The instance supplier is called only here, so nothing is built for either no-op path.
    return new OpSpan<>(telemetry, instance.get());
  }
  
  public void addSpanData(Collection<TraceSpanData> spans)
  {
    // Each batch goes to the slow-trace collector and then to the system overview.
    slowTraces.addAll(spans);
    systemOverview.addAll(spans);
  }
}

/*
 * Builds the engine's OpenTelemetry instance and installs it as the global one. init reads the
 * OTel configuration through OtelExporter, takes its propagators or a no-op set, builds a tracer
 * provider and wraps both in BasicTelemetry before registering it. Every provider sends spans to
 * EngineSpanExporter through a simple processor and carries the engine resource. An OTLP batch
 * processor and the configured resource attributes are added only when the configuration asks for
 * them.
 */
package ch.veltavan.ivy.trace.internal.engine;

import ch.veltavan.ivy.trace.internal.IvyResource;
import ch.veltavan.ivy.trace.internal.exporter.OtelExporter;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.trace.TracerProvider;
import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.SdkTracerProviderBuilder;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

public class TelemetrySdkInitializer {

  public static OpenTelemetry init() {
    var exporter = new OtelExporter();
    ContextPropagators propagator = exporter.propagators().orElse(ContextPropagators.noop());
    var telemetry = new BasicTelemetry(tracerProvider(exporter), propagator);
    // GlobalOpenTelemetry.set throws if a global instance is already set, so init can succeed only
    // once per JVM.
    GlobalOpenTelemetry.set(telemetry);
    return telemetry;
  }

  private static SdkTracerProvider tracerProvider(OtelExporter otel) {
    SdkTracerProviderBuilder trace = SdkTracerProvider.builder()
      .addSpanProcessor(SimpleSpanProcessor.create(new EngineSpanExporter()))
      .addResource(IvyResource.ENGINE);
    otel.processor().ifPresent(trace::addSpanProcessor);
    otel.resource().ifPresent(trace::addResource);
    return trace.build();
  }

  private static final class BasicTelemetry implements OpenTelemetry {

    private final SdkTracerProvider tracerProvider;
    private final ContextPropagators contextPropagators;

    public BasicTelemetry(SdkTracerProvider tracerProvider, ContextPropagators contextPropagators) {
      this.tracerProvider = tracerProvider;
      this.contextPropagators = contextPropagators;
    }

    @Override
    public TracerProvider getTracerProvider() {
      return tracerProvider;
    }

    @Override
    public ContextPropagators getPropagators() {
      return contextPropagators;
    }

  }
}

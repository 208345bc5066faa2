/*
 * Reads the OTel properties at construction and derives the optional parts of the engine tracer
 * from them: an OTLP batch span processor, a resource from otel.resource.attributes, and W3C trace
 * context propagators. Each method returns empty when its setting does not ask for the feature.
 */
package ch.veltavan.ivy.trace.internal.exporter;

import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator;
import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.exporter.otlp.internal.OtlpSpanExporterProvider;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.resources.ResourceBuilder;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class OtelExporter {

  private final ConfigProperties config = OtelConfig.load();

  public boolean enabled() {
      List<String> exp = config.getList("otel.traces.exporter");
      if (exp.isEmpty()) return false;
      // Example: none gives false, but none,otlp gives true because the list has two entries.
      if (exp.size() == 1 && "none".equals(exp.get(0))) return false;
      return true;
  }

  public Optional<SpanProcessor> processor() {
    List<String> exp = config.getList("otel.traces.exporter");
    // Only the otlp entry counts, and each call builds a new exporter and processor.
    if (exp.contains("otlp"))
    {
      SpanExporter exporter = new OtlpSpanExporterProvider().createExporter(config);
      BatchSpanProcessor processor = BatchSpanProcessor.builder(exporter).build();
      return Optional.of(processor);
    }
    return Optional.empty();
  }

  public Optional<Resource> resource() {
    Map<String, String> attrs = config.getMap("otel.resource.attributes");
    if (attrs.isEmpty()) return Optional.empty();
    ResourceBuilder resource = Resource.builder();
    // Each configured key and value becomes a string attribute.
    attrs.forEach(resource::put);
    return Optional.of(resource.build());
  }

  public Optional<ContextPropagators> propagators() {
    List<String> exp = config.getList("otel.propagators");
      // Only tracecontext counts, so baggage,tracecontext yields just the W3C trace context
      // propagator.
      if (exp.contains("tracecontext")) {
        ContextPropagators w3c = ContextPropagators.create(W3CTraceContextPropagator.getInstance());
        return Optional.of(w3c);
      }
      return Optional.empty();
  }

}

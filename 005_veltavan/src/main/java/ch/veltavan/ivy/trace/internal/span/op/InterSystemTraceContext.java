/*
 * Connects span instances to an OTel text map propagator so a trace continues across system
 * boundaries. propagate dispatches on the span kind. Inbound spans read incoming keys through the
 * instance's extractor and yield a parent context. Outbound spans write the current context
 * through the instance's propagator and yield nothing, and internal spans do neither. The adapters
 * ignore the OTel carrier argument and forward to the extractor or propagator they hold.
 */
package ch.veltavan.ivy.trace.internal.span.op;

import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.TraceExtractor;
import ch.veltavan.ivy.trace.TracePropagator;

import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.context.propagation.TextMapSetter;

import java.util.Optional;

/**
 * Provides inter-trace-system (out of engine) interoperability
 */
class InterSystemTraceContext {

  static Optional<Context> propagate(TextMapPropagator propagator, SpanInstance<?> instance) {
    return switch (instance.kind()) {
      case INBOUND -> extractTrace(propagator, instance);
      case OUTBOUND -> propagateTrace(propagator, instance);
      case INTERNAL -> Optional.empty();
    };
  }

  private static Optional<Context> extractTrace(TextMapPropagator propagator, SpanInstance<?> instance) {
    // A null extractor gives empty; extraction starts from the root context, so the parent comes
    // only from the carrier.
    return Optional.ofNullable(instance.extractor())
      .map(CarrierAdapterIn::new)
      .map(adapter -> propagator.extract(Context.root(), null, adapter));
  }

  private static Optional<Context> propagateTrace(TextMapPropagator propagator, SpanInstance<?> instance) {
    // Injects whatever context is current on the calling thread; the method returns empty whether
    // or not anything was injected.
    Optional.ofNullable(instance.propagator())
        .map(CarrierAdapterOut::new)
        .ifPresent(adapter -> propagator.inject(Context.current(), null, adapter));
    return Optional.empty();
  }

  private static class CarrierAdapterOut implements TextMapSetter {
    private final TracePropagator connection;

    public CarrierAdapterOut(TracePropagator connection) {
      this.connection = connection;
    }

    @Override
    public void set(Object carrier, String key, String value) {
      connection.set(key, value);
    }

  }

  private static class CarrierAdapterIn implements TextMapGetter {
    private final TraceExtractor connection;

    public CarrierAdapterIn(TraceExtractor connection) {
      this.connection = connection;
    }

    @Override
    public Iterable<String> keys(Object carrier) {
      return connection.keys();
    }

    @Override
    public String get(Object carrier, String key) {
      return connection.get(key);
    }

  }
}

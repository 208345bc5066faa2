package ch.veltavan.ivy.trace.internal.engine;

import ch.veltavan.ivy.trace.internal.AbstractTracer;

import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.Collection;

/**
 * Hands the ended spans of the engine's own OpenTelemetry SDK to the tracer, which keeps the slow
 * traces and the system overview.
 */
public class EngineSpanExporter implements SpanExporter {

  @Override
  public CompletableResultCode export(Collection<SpanData> spans) {
    AbstractTracer.instance().addSpanData(OtelToIvySpanDataConverter.toIvy(spans));
    return CompletableResultCode.ofSuccess();
  }

  @Override
  public CompletableResultCode flush() {
    return CompletableResultCode.ofSuccess();
  }

  @Override
  public CompletableResultCode shutdown() {
    return CompletableResultCode.ofSuccess();
  }
}

/*
 * Turns OpenTelemetry SpanData into the engine's TraceSpanData in one pass, with the same fields
 * as the agent-side decoder. Here the status code and span kind are kept as enum values and
 * attribute values as their original objects, with no ordinal or string round trip.
 */
package ch.veltavan.ivy.trace.internal.engine;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.internal.NanoTimeSpan;
import ch.veltavan.ivy.trace.internal.ParentSpan;
import ch.veltavan.ivy.trace.internal.TraceSpanData;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.sdk.trace.data.SpanData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class OtelToIvySpanDataConverter {

  static Collection<TraceSpanData> toIvy(Collection<SpanData> spans) {
    return spans.stream()
      .map(OtelToIvySpanDataConverter::toTraceSpanData)
      .collect(Collectors.toList());
  }
  
  private static TraceSpanData toTraceSpanData(SpanData spanData) {
    return new TraceSpanData(spanData.getTraceId(), 
            new ParentSpan(spanData.getParentSpanId(), 
                    spanData.getParentSpanContext().isRemote(),
                    spanData.getParentSpanContext().isValid()), 
            spanData.getSpanId(), 
            spanData.getName(),
            new NanoTimeSpan(spanData.getStartEpochNanos(), spanData.getEndEpochNanos()),
            spanData.getStatus().getStatusCode(),
            spanData.getKind(),
            toAttributes(spanData.getAttributes()));
  }

  /**
   * Each attribute keeps its key name and its original typed value; the result is wrapped as
   * unmodifiable, so later code cannot add or remove entries.
   */
  private static List<Attribute> toAttributes(Attributes attributes) {
    return Collections.unmodifiableList(
            attributes.asMap().entrySet().stream()
            .map(attr -> Attribute.attribute(attr.getKey().getKey(), attr.getValue()))
            .collect(Collectors.toList()));
  }

}

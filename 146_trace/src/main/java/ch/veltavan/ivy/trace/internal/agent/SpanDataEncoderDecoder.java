/*
 * Carries spans between the agent and engine sides as plain Object arrays holding only JDK types:
 * encode flattens OpenTelemetry SpanData, decode rebuilds TraceSpanData. The slot layout written
 * by toObjectArray and read by toTraceSpanData must stay in step; adding or reordering a field
 * means changing both methods.
 */
package ch.veltavan.ivy.trace.internal.agent;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.internal.NanoTimeSpan;
import ch.veltavan.ivy.trace.internal.ParentSpan;
import ch.veltavan.ivy.trace.internal.TraceSpanData;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.sdk.trace.data.SpanData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

final class SpanDataEncoderDecoder {

  static Collection<TraceSpanData> decode(Collection<Object[]> encodedSpans) {
    return encodedSpans.stream()
      .map(SpanDataEncoderDecoder::toTraceSpanData)
      .collect(Collectors.toList());
  }
  
  /**
   * Slot layout: 0 trace id, 1 parent span id, 2 span id, 3 parent remote flag, 4 parent valid
   * flag, 5 name, 6 start nanos, 7 end nanos, 8 status ordinal, 9 kind ordinal, 10 attribute map.
   */
  private static TraceSpanData toTraceSpanData(Object[] data) {
    return new TraceSpanData((String)data[0], 
            new ParentSpan((String)data[1], (Boolean)data[3], (Boolean)data[4]),
            (String)data[2], 
            (String)data[5],
            new NanoTimeSpan((Long)data[6], (Long)data[7]),
            toStatusCode(data[8]),
            toSpanKind(data[9]),
            toAttributes(data[10]));    
  }

  /**
   * Looks the enum up by position, so both sides must declare StatusCode constants in the same
   * order; an ordinal past the end throws ArrayIndexOutOfBoundsException.
   */
  private static StatusCode toStatusCode(Object statusCodeOrdinal) {
    return StatusCode.values()[(Integer)statusCodeOrdinal];
  }
  
  private static SpanKind toSpanKind(Object spanKindOrdinal) {
    return SpanKind.values()[(Integer)spanKindOrdinal];
  }
  
  @SuppressWarnings("unchecked")
  private static List<Attribute> toAttributes(Object attributes) {
    // The map arrives as Map of String to String from the encoder; it is passed on with an empty
    // prefix.
    return Attribute.attributes("", (Map<String,Object>)attributes);
  }

  static Collection<Object[]> encode(Collection<SpanData> spans) {
    return spans.stream()
      .map(SpanDataEncoderDecoder::toObjectArray)
      .collect(Collectors.toList());
  }

  /**
   * Enums are sent as ordinals and attributes as a string map, so no OpenTelemetry type has to be
   * shared with the receiving side.
   */
  private static Object[] toObjectArray(SpanData data) {
    return new Object[] { 
      data.getTraceId(), 
      data.getParentSpanId(), 
      data.getSpanId(),
      data.getParentSpanContext().isRemote(),
      data.getParentSpanContext().isValid(),
      data.getName(), 
      data.getStartEpochNanos(), 
      data.getEndEpochNanos(), 
      data.getStatus().getStatusCode().ordinal(),
      data.getKind().ordinal(),
      toAttributes(data.getAttributes()) 
    };
  }

  /**
   * Every value is turned into its string form, so a list value arrives as its toString text and
   * typed values such as longs become strings.
   */
  static Map<String,String> toAttributes(Attributes attributes) {
    return attributes.asMap().entrySet()
            .stream().map(attrEntry -> Map.entry(attrEntry.getKey().getKey(), Objects.toString(attrEntry.getValue())))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

}

/*
 * Sorts spans into inbound and outbound channel groups. addAll passes each span through add, which
 * drops INTERNAL spans and spans without a derivable URI, sends SERVER spans to the inbound group
 * and every other kind to the outbound group. clear empties both groups.
 */
package ch.veltavan.ivy.trace.internal.system.overview;

import ch.veltavan.ivy.trace.SystemOverview;
import ch.veltavan.ivy.trace.internal.TraceSpanData;

import io.opentelemetry.api.trace.SpanKind;

import java.util.Collection;
import java.util.List;

public class SystemOverviewImpl implements SystemOverview {

  private final CommunicationChannels inbound = new CommunicationChannels();
  private final CommunicationChannels outbound = new CommunicationChannels();

  @Override
  public List<CommunicationChannel> inbound() {
    return inbound.channels();
  }

  @Override
  public List<CommunicationChannel> outbound() {
    return outbound.channels();
  }

  @Override
  public void clear() {
    inbound.clear();
    outbound.clear();
  }

  public void addAll(Collection<TraceSpanData> spans) {
    spans.forEach(this::add);
  }

  private void add(TraceSpanData span) {
    if (span.kind() == SpanKind.INTERNAL) {
      return;
    }
    // A null link means the span has no usable URI, so it is dropped before any direction is
    // chosen.
    var link = SystemLinkImpl.create(span);
    if (link == null) {
      return;
    }
    if (isInbound(span)) {
      inbound.add(span, link);
    } else {
      // CLIENT, PRODUCER and CONSUMER spans all end up here.
      outbound.add(span, link);
    }
  }

  private boolean isInbound(TraceSpanData span) {
    if (span.kind() == SpanKind.SERVER) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "SystemOverview [inbound=" + inbound + ", outbound=" + outbound + "]";
  }

}

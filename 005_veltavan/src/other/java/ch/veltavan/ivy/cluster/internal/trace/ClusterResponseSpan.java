/*
 * Describes a received cluster message as an inbound trace span named Cluster. The span records
 * the sender as a url, the source and the payload, and on completion the response sent back.
 */
package ch.veltavan.ivy.cluster.internal.trace;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.List;

import org.jgroups.Message;

public class ClusterResponseSpan implements SpanInstance<ClusterResponse> {

  private final Message message;
  private final boolean udp;

  public ClusterResponseSpan(Message message, boolean udp) {
    this.message = message;
    this.udp = udp;
  }

  @Override
  public String name() {
    return "Cluster";
  }

  @Override
  public List<Attribute> attributes() {
    return List.of(attribute("cluster.url", protocol() + message.src()),
     attribute("cluster.source", this.message.getSrc()),
     attribute("cluster.message", this.message.getPayload()));
  }

  @Override
  public SpanResult result(ClusterResponse result) {
    return SpanResult.ok(attribute("cluster.response", result));
  }

  @Override
  public Kind kind() {
    return SpanInstance.Kind.INBOUND;
  }
  
  
  private String protocol() {
    if (this.udp) {
      return "udp://";
    } else {
      return "tcp://";
    }
  }
}

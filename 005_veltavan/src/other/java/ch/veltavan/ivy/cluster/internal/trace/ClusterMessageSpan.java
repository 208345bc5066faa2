/*
 * Describes an outgoing cluster message as a trace span named Cluster. The span records the target
 * url, the message and the request options, and on completion the response list when there is one.
 */
package ch.veltavan.ivy.cluster.internal.trace;

import static ch.veltavan.ivy.trace.Attribute.attribute;
import static ch.veltavan.ivy.trace.SpanResult.ok;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.List;
import java.util.function.Supplier;

import org.jgroups.blocks.RequestOptions;
import org.jgroups.util.RspList;

public class ClusterMessageSpan<R extends ClusterResponse> implements SpanInstance<RspList<R>> {

  private final ClusterMessage message;
  /**
   * A supplier, so the url is computed only when attributes() is called, once per call.
   */
  private final Supplier<String> url;
  private final RequestOptions requestOptions;

  public ClusterMessageSpan(ClusterMessage message, Supplier<String> url, RequestOptions requestOptions) {
    this.message = message;
    this.url = url;
    this.requestOptions = requestOptions;
  }

  @Override
  public String name() {
    return "Cluster";
  }

  @Override
  public List<Attribute> attributes() {
    return List.of(attribute("cluster.url", this.url.get()),
    attribute("cluster.message", this.message),
    attribute("cluster.requestOptions", this.requestOptions));
  }

  @Override
  public SpanResult result(RspList<R> result) {
    // A null response list still ends the span as ok, just without the responses attribute.
    if (result == null) {
      return ok();
    }
    return ok(attribute("cluster.responses", result));
  }
}

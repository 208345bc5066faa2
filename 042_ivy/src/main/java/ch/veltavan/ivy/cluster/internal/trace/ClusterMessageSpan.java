/*
 * Describes an outgoing cluster request as a trace span. The constructor keeps the message, a
 * supplier for the target URL and the JGroups request options. attributes() reports all three, and
 * result() adds the collected response list once the send returns.
 */
package ch.veltavan.ivy.cluster.internal.trace;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.List;
import java.util.function.Supplier;

import org.jgroups.blocks.RequestOptions;
import org.jgroups.util.RspList;

public class ClusterMessageSpan<R extends ClusterResponse> implements SpanInstance<RspList<R>>
{
  private final ClusterMessage message;
  /**
   * The supplier is called each time attributes() runs, not when the span is built, so the URL
   * reflects the state at that moment.
   */
  private final Supplier<String> url;
  private final RequestOptions requestOptions;

  public ClusterMessageSpan(ClusterMessage message, Supplier<String> url, RequestOptions requestOptions)
  {
    this.message = message;
    this.url = url;
    this.requestOptions = requestOptions;
  }

  @Override
  public String name()
  {
    return "Cluster";
  }

  @Override
  public List<Attribute> attributes()
  {
    return List.of(
      attribute("cluster.url", this.url.get()),
      attribute("cluster.message", this.message),
      attribute("cluster.requestOptions", this.requestOptions)
    );
  }

  @Override
  public SpanResult result(RspList<R> result)
  {
    // A null response list still counts as success; the span simply gets no responses attribute.
    if (result == null)
    {
      return SpanResult.ok();
    }
    return SpanResult.ok(
      attribute("cluster.responses", result)
    );
  }
}

/*
 * Traces an outgoing cluster request as a span named "Cluster". The span records the request
 * message, the target addresses and the JGroups request options, and the collected RspList becomes
 * its outcome. Unlike the inbound span, result never reports an error, so failed or missing
 * replies appear only inside the recorded response list.
 */
package ch.veltavan.ivy.cluster.internal.trace;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.Collection;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.util.RspList;

public class ClusterRequestSpan<R extends ClusterChannelResponseMessage> implements SpanInstance<RspList<R>>
{

  private final ClusterChannelRequestMessage message;
  private final Collection<Address> destinations;
  private final RequestOptions requestOptions;

  public ClusterRequestSpan(ClusterChannelRequestMessage message,
          Collection<Address> destinations,
          RequestOptions requestOptions)
  {
    this.message = message;
    this.destinations = destinations;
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
    // A null destination collection leaves the destinations attribute out entirely instead of
    // recording a null value.
    if (destinations == null)
    {
      return List.of(
              Attribute.attribute("cluster.request", message),
              Attribute.attribute("cluster.requestOptions", requestOptions));
    }
    return List.of(
            Attribute.attribute("cluster.request", message),
            Attribute.attribute("cluster.destinations", destinations),
            Attribute.attribute("cluster.requestOptions", requestOptions));
  }

  @Override
  public SpanResult result(RspList<R> result)
  {
    // A null response list gives a plain ok result with no responses attribute.
    if (result == null)
    {
      return SpanResult.ok();
    }
    return SpanResult.ok(Attribute.attribute("cluster.responses", result));
  }
}

/*
 * Traces the handling of an incoming JGroups message as an inbound span named "Cluster". The span
 * is tagged with the sender address and the message payload. It is marked as an error only when
 * the handler's result is an ExceptionResponseMessage.
 */
package ch.veltavan.ivy.cluster.internal.trace;

import ch.veltavan.ivy.cluster.internal.message.ExceptionResponseMessage;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.List;

import org.jgroups.Message;

public class ClusterIndicationSpan implements SpanInstance<Object>
{

  private final Message message;

  public ClusterIndicationSpan(Message message)
  {
    this.message = message;
  }

  @Override
  public String name()
  {
    return "Cluster";
  }

  @Override
  public List<Attribute> attributes()
  {
    return List.of(Attribute.attribute("cluster.source", message.getSrc()),
            Attribute.attribute("cluster.request", message.getPayload()));
  }

  @Override
  public SpanResult result(Object result)
  {
    if (result instanceof ExceptionResponseMessage ex)
    {
      return SpanResult.error(Attribute.attribute("cluster.response", ex));
    }
    // Any other result, including null, is recorded as ok with the result as the response
    // attribute.
    return SpanResult.ok(Attribute.attribute("cluster.response", result));
  }

  @Override
  public Kind kind()
  {
    return Kind.INBOUND;
  }
}

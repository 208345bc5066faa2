/*
 * Represents a received JGroups membership view as an inbound span named Cluster View, whose
 * single attribute is the view; its result type is left as Object.
 */
package ch.veltavan.ivy.cluster.internal.trace;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;

import java.util.List;

import org.jgroups.View;

public class ClusterViewSpan implements SpanInstance<Object>
{
  private final View view;

  public ClusterViewSpan(View view)
  {
    this.view = view;
  }

  @Override
  public List<Attribute> attributes()
  {
    return List.of(
      attribute("cluster.view", view)
    );
  }

  @Override
  public String name()
  {
    return "Cluster View";
  }

  @Override
  public Kind kind()
  {
    return Kind.INBOUND;
  }

}

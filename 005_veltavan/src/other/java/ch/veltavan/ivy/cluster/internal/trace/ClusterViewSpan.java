/*
 * Records a cluster view as the single attribute of an inbound trace span named Cluster View; the
 * span defines no result of its own.
 */
package ch.veltavan.ivy.cluster.internal.trace;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;

import java.util.List;

import org.jgroups.View;

public class ClusterViewSpan implements SpanInstance<Object> {

  private final View view;

  public ClusterViewSpan(View view) {
    this.view = view;
  }

  @Override
  public List<Attribute> attributes() {
    return List.of(Attribute.attribute("cluster.view", this.view));
  }

  @Override
  public String name() {
    return "Cluster View";
  }

  @Override
  public Kind kind() {
    return SpanInstance.Kind.INBOUND;
  }

}

/*
 * Models a process annotation node: its schema connectors are read only as associations, and it
 * reports no outgoing sequence flows.
 */
package ch.veltavan.ivy.process.model.simpl.artifact;

import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.connect.AssociationS;

import java.util.List;

public class ProcessAnnotationS extends NodeS implements ProcessAnnotation {

  public ProcessAnnotationS(ProcessNode node) {
    super(node);
  }

  @Override
  public List<Association> getOutAssociations() {
    // Each call builds fresh AssociationS wrappers with this node as source; toList yields an
    // unmodifiable list, which is empty when connect is empty.
    return getSchema().connect.stream()
            .map(s -> new AssociationS(s, this))
            .map(Association.class::cast)
            .toList();
  }

  @Override
  public List<SequenceFlow> getOutgoing() {
    return List.of();
  }
}

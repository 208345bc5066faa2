/*
 * Association connector that adds nothing to ConnectorS; it only pairs a connector schema with its
 * source node under the Association type.
 */
package ch.veltavan.ivy.process.model.simpl.connect;

import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

public class AssociationS extends ConnectorS implements Association {

  public AssociationS(ConnectorSchema schema, NodeS source) {
    super(schema, source);
  }
}

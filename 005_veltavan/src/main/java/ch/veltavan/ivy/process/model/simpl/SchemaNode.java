/*
 * Exposes the node schema behind an implementing object.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.schema.element.NodeSchema;

public interface SchemaNode {

  NodeSchema getSchema();
  
}

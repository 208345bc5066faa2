/*
 * Copies a node size's width and height into the size schema nested in the node shape schema and
 * back, with no scaling or validation.
 */
package ch.veltavan.ivy.process.schema.adapter.visual;

import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema.SizeSchema;

public class SizeAdapter implements SchemaValueAdapter<Size, SizeSchema> {

  @Override
  public SizeSchema toSchema(Size value) {
    return new SizeSchema(value.getWidth(), value.getHeight());
  }

  @Override
  public Size toValue(SizeSchema schema) {
    return new Size(schema.width(), schema.height());
  }
  
}

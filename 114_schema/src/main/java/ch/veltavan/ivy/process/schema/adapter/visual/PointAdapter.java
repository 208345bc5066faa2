/*
 * Copies an absolute diagram position into a schema point and back, passing x and y through
 * unchanged with no checks.
 */
package ch.veltavan.ivy.process.schema.adapter.visual;

import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.visual.PointSchema;

public class PointAdapter implements SchemaValueAdapter<Position, PointSchema> {

  @Override
  public PointSchema toSchema(Position value) {
    return new PointSchema(value.x, value.y);
  }

  @Override
  public Position toValue(PointSchema schema) {
    return new Position(schema.x(), schema.y());
  }

}

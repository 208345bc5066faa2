/*
 * Converts a relative position delta into the same point schema used for absolute points, so
 * offsets are stored as plain x and y. Both directions copy the two coordinates unchanged.
 */
package ch.veltavan.ivy.process.schema.adapter.visual;

import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.visual.PointSchema;

public class PointPosDeltaSchemaAdapter implements SchemaValueAdapter<PositionDelta, PointSchema> {

  @Override
  public PositionDelta toValue(PointSchema schema) {
    return new PositionDelta(schema.x(), schema.y());
  }

  @Override
  public PointSchema toSchema(PositionDelta value) {
    return new PointSchema(value.getX(), value.getY());
  }  
  
}

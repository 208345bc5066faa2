/*
 * Converts by enum constant name, so both enums need constants with identical names, or valueOf
 * throws IllegalArgumentException.
 */
package ch.veltavan.ivy.process.schema.adapter.db;

import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.db.DirectionSchema;

/**
 * Adapter for {@link OrderBy.Direction}
 *
 */
public class DirectionAdapter implements SchemaValueAdapter<OrderBy.Direction, DirectionSchema> {

  @Override
  public DirectionSchema toSchema(OrderBy.Direction value) {
    return DirectionSchema.valueOf(value.name());
  }

  @Override
  public OrderBy.Direction toValue(DirectionSchema schema) {
    return OrderBy.Direction.valueOf(schema.name());    
  }

}

/*
 * Stores an order clause as the column name, adding " DESC" only for descending order.
 */
package ch.veltavan.ivy.process.schema.adapter.db;

import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

/**
 * OrderByAdapter adapts the {@link OrderBy} UI object to the representation as stored in the json format.
 *
 */
public class OrderByAdapter implements SchemaValueAdapter<OrderBy, String> {

  private static final String SEPARATOR = " ";
  private static final String DESC = "DESC"; // NOSONAR

  @Override
  public String toSchema(OrderBy value) {
    StringBuilder schema = new StringBuilder(value.getColumn());
    // Ascending order writes only the bare column, and toValue falls back to ascending.
    if (value.getDirection() == OrderBy.Direction.DESCENDING) {
      schema.append(SEPARATOR).append(DESC);
    }
    return schema.toString();
  }

  @Override
  public OrderBy toValue(String schema) {
    // For example, "name DESC" gives column name, descending. "name" or "name desc" gives
    // ascending, because the comparison is exact and case-sensitive.
    var parts = schema.split(SEPARATOR);
    OrderBy.Direction dir = OrderBy.Direction.ASCENDING;
    if (parts.length > 1 && DESC.equals(parts[1])) {
      dir = OrderBy.Direction.DESCENDING;
    }
    return new OrderBy(parts[0], dir);
  }
}

package ch.veltavan.ivy.persistence;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FieldOrder
{
  private final ColumnName field;
  private final OrderDirection direction;
  private final NullOrder nullOrder;

  @JsonCreator
  public FieldOrder(@JsonProperty("field") ColumnName field,
                    @JsonProperty("direction") OrderDirection direction,
                    @JsonProperty("nullOrder") NullOrder nullOrder)
  {
    API.checkNotNull(field, "field");
    API.checkNotNull(direction, "direction");
    this.field = field;
    this.direction = direction;
    // A null null order, such as one left out of the JSON, becomes DEFAULT, so getNullOrder never
    // returns null.
    this.nullOrder = (nullOrder != null) ? nullOrder : NullOrder.DEFAULT;
  }

  public OrderDirection getDirection()
  {
    return direction;
  }

  public ColumnName getField()
  {
    return field;
  }

  public NullOrder getNullOrder()
  {
    return nullOrder;
  }

  @Override
  public String toString()
  {
    StringBuilder fieldOrder = new StringBuilder();
    fieldOrder.append(field).append(' ');
    // DEFAULT is omitted, so only NULL_FIRST or NULL_LAST appears between the field and the
    // direction name.
    if (nullOrder != NullOrder.DEFAULT)
    {
      fieldOrder.append(nullOrder).append(' ');
    }
    fieldOrder.append(direction.name());
    return fieldOrder.toString();
  }
}

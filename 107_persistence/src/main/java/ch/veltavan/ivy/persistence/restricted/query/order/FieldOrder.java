/*
 * Describes how one column sorts in a query: its direction, where nulls go and an optional value
 * order. Instances come either from JSON through the annotated constructor or from column and the
 * Builder. The Builder's toFieldOrder goes through the private constructor, so the same checks on
 * field and direction run in both cases. A null null order becomes DEFAULT and a null value order
 * becomes EMPTY, so readers never get null for either. JSON input cannot set a value order; only
 * the builder can.
 */
package ch.veltavan.ivy.persistence.restricted.query.order;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FieldOrder
{
  private final ColumnName field;
  private final OrderDirection direction;
  private final NullOrder nullOrder;
  /**
   * Not final because the private constructor assigns it again after delegating to the JSON
   * constructor, which first sets EMPTY.
   */
  private ValueOrder valueOrder;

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
    this.valueOrder = ValueOrder.EMPTY;
  }

  /**
   * Delegating first keeps the field and direction checks and the null order fallback in one
   * place.
   */
  private FieldOrder(ColumnName field, OrderDirection direction, NullOrder nullOrder, ValueOrder valueOrder)
  {
    this(field, direction, nullOrder);
    this.valueOrder = (valueOrder != null) ? valueOrder : ValueOrder.EMPTY;
  }

  /**
   * Starts an order on the given column: ascending, default null order and no value order unless
   * the builder says otherwise.
   */
  public static Builder column(ColumnName field)
  {
    return new Builder(field);
  }

  public ColumnName field()
  {
    return field;
  }

  public OrderDirection direction()
  {
    return direction;
  }

  public NullOrder nullOrder()
  {
    return nullOrder;
  }

  public ValueOrder valueOrder()
  {
    return valueOrder;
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
    // With a field whose text is name, NULL_LAST and DESCENDING, this builds "name NULL_LAST
    // DESCENDING"; with DEFAULT it builds "name DESCENDING".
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

  public static final class Builder
  {
    private final ColumnName field;
    /**
     * These defaults hold until a setter replaces them; a null passed to direction is caught only
     * by the direction check when toFieldOrder runs.
     */
    private OrderDirection direction = OrderDirection.ASCENDING;
    private NullOrder nullOrder = NullOrder.DEFAULT;
    private ValueOrder valueOrder = ValueOrder.EMPTY;

    private Builder(ColumnName field)
    {
      this.field = field;
    }

    public Builder ascending()
    {
      return direction(OrderDirection.ASCENDING);
    }

    public Builder descending()
    {
      return direction(OrderDirection.DESCENDING);
    }

    public Builder direction(OrderDirection orderDirection)
    {
      this.direction = orderDirection;
      return this;
    }

    public Builder nullFirst()
    {
      return nulls(NullOrder.NULL_FIRST);
    }

    public Builder nullLast()
    {
      return nulls(NullOrder.NULL_LAST);
    }

    public Builder nulls(NullOrder order)
    {
      this.nullOrder = order;
      return this;
    }

    /**
     * A null here becomes EMPTY in the built order.
     */
    public Builder values(ValueOrder values)
    {
      this.valueOrder = values;
      return this;
    }

    public FieldOrder toFieldOrder()
    {
      return new FieldOrder(field, direction, nullOrder, valueOrder);
    }
  }
}

package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.OrderDirection;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery.Builder;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.PropertyOrder;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CustomFieldJoiner;
import ch.veltavan.ivy.workflow.internal.property.PropertyConverter;
import ch.veltavan.ivy.workflow.internal.query.LegacyNamePropertyJoiner;
import ch.veltavan.ivy.workflow.internal.query.LegacyPropertyJoiner;

import java.util.List;
import java.util.function.Supplier;

/**
 * Utility class to append orderings to the specified query builders.
 */
@Deprecated(since = "12.0.0", forRemoval = true)
public class WorkflowUtility
{

  /**
   * Append ordering to the specified query builder.
   */
  public static <T extends IProperty> void appendFieldOrder(Builder queryBuilder,
          List<PropertyOrder<T>> orders)
  {
    // Null means no ordering; an empty list appends nothing either.
    if (orders == null)
    {
      return;
    }

    // Orders are appended in list order, so the first entry is the primary sort key. Any direction
    // other than ASCENDING, null included, sorts descending, unlike appendOrderBy, where null
    // means ascending.
    for (PropertyOrder<?> order : orders)
    {
      ColumnName columnName = new PropertyConverter(order.getProperty())
              .toColumnName();
      if (order.getOrderDirection() == OrderDirection.ASCENDING)
      {
        queryBuilder.orderByAsc(columnName);
      }
      else
      {
        queryBuilder.orderByDesc(columnName);
      }
    }
  }

  /**
   * Appends in the query builder 'order by orderColumn direction'.
   * 
   * @param queryBuilder
   * @param orderColumn column to order by
   * @param direction could be null, then it is interpreted as ascending
   */
  static void appendOrderBy(
          Builder queryBuilder,
          ColumnName orderColumn,
          OrderDirection direction)
  {
    if (direction == null)
    {
      direction = OrderDirection.ASCENDING;
    }
    if (OrderDirection.ASCENDING == direction)
    {
      queryBuilder.orderByAsc(orderColumn);
    }
    else
    {
      queryBuilder.orderByDesc(orderColumn);
    }
  }

  /**
   * <p>Creates a query grouped by the column of the category property, limited by the overall filter
   * and ordered by the category column.
   * </p>
   *
   * @param categoryProperty the field to group by
   * @param direction the ordering direction of the field
   * @param overallFilter the filter to be used to limit the result
   * @param categoryFilter the filter whose properties may need joined tables
   * @param languageIds the language ids used for name joins
   * @return the constructed query
   */
  static <T extends IProperty> PersistentQuery.Builder createCategoryQuery(T categoryProperty,
          OrderDirection direction, PersistentFilter overallFilter, IPropertyFilter<T> categoryFilter,
          Supplier<long[]> languageIds)
  {
    // The category column is both grouped by and ordered by, so each category value gives one row,
    // sorted in the requested direction.
    ColumnName categoryColumn = new PropertyConverter(categoryProperty).toColumnName();
    var queryBuilder = PersistentQuery.newBuilder()
            .filter(overallFilter)
            .groupBy(categoryColumn);
    // Joins are needed so that filter and category properties held in joined tables can be
    // resolved.
    joinNeededTables(queryBuilder, categoryFilter, categoryProperty, languageIds);
    appendOrderBy(queryBuilder, categoryColumn, direction);

    return queryBuilder;
  }

  public static <T extends IProperty> void joinNeededTables(Builder queryBuilder,
          IPropertyFilter<T> filter, List<PropertyOrder<T>> order, Supplier<long[]> languageIds)
  {
    // All four joiners get the same builder, filter and order. SecurityMemberJoiner adds joins
    // only for properties in its own map; the language ids go only to the name joiner.
    new CustomFieldJoiner<T>(queryBuilder).joinNeededTables(filter, order);
    new SecurityMemberJoiner<T>(queryBuilder).joinNeededTables(filter, order);
    new LegacyPropertyJoiner<T>(queryBuilder).joinNeededTables(filter, order);
    new LegacyNamePropertyJoiner<T>(queryBuilder).joinNeededTables(filter, order, languageIds);
  }

  static <T extends IProperty> void joinNeededTables(Builder queryBuilder,
          IPropertyFilter<T> filter, T categoryProperty, Supplier<long[]> languageIds)
  {
    // Same sequence as the ordering variant, with the category property in place of the order
    // list.
    new CustomFieldJoiner<T>(queryBuilder).joinNeededTables(filter, categoryProperty);
    new SecurityMemberJoiner<T>(queryBuilder).joinNeededTables(filter, categoryProperty);
    new LegacyPropertyJoiner<T>(queryBuilder).joinNeededTables(filter, categoryProperty);
    new LegacyNamePropertyJoiner<T>(queryBuilder).joinNeededTables(filter, categoryProperty, languageIds);
  }

}

/*
 * Adds left joins to localized name tables when a task or case query filters, sorts or groups by a
 * NAME property. Properties from the filter and from either the order list or a category property
 * are gathered into a set. Only those found in LEGACY_PROPERTIES are kept, and each one adds a
 * single leftJoin whose condition comes from the language ids. The static map is filled once at
 * class load and only read afterwards.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.CaseProperty;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.PropertyOrder;
import ch.veltavan.ivy.workflow.TaskProperty;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;
import ch.veltavan.ivy.workflow.internal.property.PropertyFilterConverter;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Will join legacy localized columns
 *
 */
@Deprecated(forRemoval = true, since = "12.0.0")
public final class LegacyNamePropertyJoiner<T extends IProperty>
{
  /**
   * Keys are TaskProperty.NAME and CaseProperty.NAME. A property counts as legacy exactly when it
   * is a key here.
   */
  private static final Map<IProperty, Info> LEGACY_PROPERTIES = new HashMap<>();
  static
  {
    LEGACY_PROPERTIES.put(TaskProperty.NAME, new Info(languageIds -> TaskQuery.languageExpression(languageIds), DbTaskLocalizedData.COLUMN_NAME));
    LEGACY_PROPERTIES.put(CaseProperty.NAME, new Info(languageIds -> CaseQuery.languageExpression(languageIds), DbCaseLocalizedData.COLUMN_NAME));
  }

  /**
   * expression builds the join condition from language ids. column names the localized column,
   * whose table is the one joined.
   */
  private record Info(Function<long[], BooleanExpression> expression, ColumnName column) {}

  private final PersistentQuery.Builder queryBuilder;

  public LegacyNamePropertyJoiner(PersistentQuery.Builder queryBuilder)
  {
    this.queryBuilder = queryBuilder;
  }

  /**
   * Returns null for any property outside LEGACY_PROPERTIES, including null.
   */
  public static ColumnName toLegacyColumn(IProperty property)
  {
    var info = LEGACY_PROPERTIES.get(property);
    if (info == null)
    {
      return null;
    }
    return info.column();
  }

  /**
   * languageIds is asked once per join, so if no legacy property is used, the supplier is never
   * called. The table name is passed as both the first and the third argument.
   */
  public void joinNeededTables(IPropertyFilter<T> filter, List<PropertyOrder<T>> order, Supplier<long[]> languageIds)
  {
    for (Info info : toJoinInfos(filter, order))
    {
      queryBuilder.leftJoin(info.column.getTableName(), info.expression.apply(languageIds.get()), info.column.getTableName());
    }
  }

  /**
   * Variant for grouped queries: the category property counts alongside the filter's properties.
   */
  public void joinNeededTables(IPropertyFilter<T> filter, T categoryProperty, Supplier<long[]> languageIds)
  {
    for (Info info : toJoinInfos(filter, categoryProperty))
    {
      queryBuilder.leftJoin(info.column.getTableName(), info.expression.apply(languageIds.get()), info.column.getTableName());
    }
  }

  private static <T extends IProperty> Info toJoinInfo(T property)
  {
    return LEGACY_PROPERTIES.get(property);
  }

  private List<Info> toJoinInfos(IPropertyFilter<T> filter, List<PropertyOrder<T>> order)
  {
    // The set removes duplicates. Filtering and also ordering by TaskProperty.NAME gives a single
    // join, not two.
    Set<T> properties = new HashSet<>();
    addPropertyFilter(properties, filter);
    addPropertyOrders(properties, order);
    return convertProps(properties);
  }

  private List<Info> toJoinInfos(IPropertyFilter<T> filter, T categoryProperty)
  {
    Set<T> properties = new HashSet<>();
    addPropertyFilter(properties, filter);
    // A null category is added to the set, but isLegacy rejects it, so it produces no join.
    properties.add(categoryProperty);
    return convertProps(properties);
  }

  private void addPropertyFilter(Set<T> properties, IPropertyFilter<T> filter)
  {
    if (filter != null)
    {
      properties.addAll(new PropertyFilterConverter<T>(filter).toProperties());
    }
  }

  private void addPropertyOrders(Set<T> properties, List<PropertyOrder<T>> order)
  {
    if (order != null)
    {
      order.stream().map(PropertyOrder<T>::getProperty).forEach(properties::add);
    }
  }

  /**
   * The filter runs before the map, so toJoinInfo never returns null here. Join order follows
   * HashSet iteration and is not fixed.
   */
  private static List<Info> convertProps(Set<? extends IProperty> properties)
  {
    return properties.stream()
            .filter(LegacyNamePropertyJoiner::isLegacy)
            .map(LegacyNamePropertyJoiner::toJoinInfo)
            .collect(Collectors.toList());
  }

  private static boolean isLegacy(IProperty property)
  {
    return LEGACY_PROPERTIES.containsKey(property);
  }
}

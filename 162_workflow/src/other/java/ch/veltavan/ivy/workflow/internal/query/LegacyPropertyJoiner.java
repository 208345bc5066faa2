/*
 * Adds left joins to the security member table so a task or case query can filter, sort or group
 * by a user's name instead of the stored id. Five properties are mapped: four task properties and
 * the case creator name. Each maps to a JoinInfo that pairs an id column on the task or case table
 * with the member id column and names the value column to read. The properties used by a filter
 * plus an order list or a category property are gathered into a set. Those in the map each produce
 * one leftJoin.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.workflow.CaseProperty;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.PropertyOrder;
import ch.veltavan.ivy.workflow.TaskProperty;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.property.PropertyFilterConverter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Class will join legacy columns.
 *
 */
@Deprecated(forRemoval = true, since = "12.0.0")
public final class LegacyPropertyJoiner<T extends IProperty>
{
  /**
   * Filled once by the static block and only read afterwards. Membership here decides which
   * properties need a join.
   */
  private static final Map<IProperty, SecurityMemberTableJoiner.JoinInfo> LEGACY_PROPERTIES = new HashMap<>();
  static
  {
    // Each adder below builds one JoinInfo from its own label and id column. Mapping a new
    // property requires an entry here.
    addTaskActivatorName(TaskProperty.ACTIVATOR_NAME);
    addTaskOriginalActivatorName(TaskProperty.ORIGINAL_ACTIVATOR_NAME);
    addTaskExpiryActivatorName(TaskProperty.EXPIRY_ACTIVATOR_NAME);
    addWorkerUserName(TaskProperty.WORKER_USER_NAME);
    addCaseCreator(CaseProperty.CREATOR_USER_NAME);
  }

  private final PersistentQuery.Builder queryBuilder;

  public LegacyPropertyJoiner(PersistentQuery.Builder queryBuilder)
  {
    this.queryBuilder = queryBuilder;
  }

  @SuppressWarnings("deprecation")
  private static void addTaskActivatorName(IProperty property)
  {
    // ACTIVATOR, ORIGINALACTIVATOR and EXPIRYACTIVATOR go through memberName, while WORKER and
    // CREATOR go through name.
    var col = SecurityMemberTableJoiner.memberName("ACTIVATOR");
    // Left side is the task's activator id column, matched against the member id, with col as the
    // value to read.
    var info = new SecurityMemberTableJoiner.JoinInfo(DbTaskData.COLUMN_ACTIVATOR_ID, SecurityMemberTableJoiner.MEMBER_ID, col);
    LEGACY_PROPERTIES.put(property, info);
  }

  @SuppressWarnings("deprecation")
  private static void addTaskOriginalActivatorName(IProperty property)
  {
    var col = SecurityMemberTableJoiner.memberName("ORIGINALACTIVATOR");
    var info = new SecurityMemberTableJoiner.JoinInfo(DbTaskData.COLUMN_ORIGINAL_ACTIVATOR_ID, SecurityMemberTableJoiner.MEMBER_ID, col);
    LEGACY_PROPERTIES.put(property, info);
  }

  @SuppressWarnings("deprecation")
  private static void addTaskExpiryActivatorName(IProperty property)
  {
    var col = SecurityMemberTableJoiner.memberName("EXPIRYACTIVATOR");
    var info = new SecurityMemberTableJoiner.JoinInfo(DbTaskData.COLUMN_EXPIRY_ACTIVATOR_ID, SecurityMemberTableJoiner.MEMBER_ID, col);
    LEGACY_PROPERTIES.put(property, info);
  }

  @SuppressWarnings("deprecation")
  private static void addWorkerUserName(IProperty property)
  {
    var col = SecurityMemberTableJoiner.name("WORKER");
    var info = new SecurityMemberTableJoiner.JoinInfo(DbTaskData.COLUMN_WORKER_ID, SecurityMemberTableJoiner.MEMBER_ID, col);
    LEGACY_PROPERTIES.put(property, info);
  }

  @SuppressWarnings("deprecation")
  private static void addCaseCreator(IProperty property)
  {
    var col = SecurityMemberTableJoiner.name("CREATOR");
    var info = new SecurityMemberTableJoiner.JoinInfo(DbCaseData.COLUMN_CREATOR_ID, SecurityMemberTableJoiner.MEMBER_ID, col);
    LEGACY_PROPERTIES.put(property, info);
  }

  /**
   * Returns the member name column to use for a legacy property, or null for any unmapped
   * property.
   */
  public static ColumnName toLegacyColumn(IProperty property)
  {
    return getColumnFor(property, SecurityMemberTableJoiner.JoinInfo::valueColumn);
  }

  public void joinNeededTables(IPropertyFilter<T> filter, List<PropertyOrder<T>> order)
  {
    for (SecurityMemberTableJoiner.JoinInfo info : toJoinInfos(filter, order))
    {
      // Joins from the task or case id column to the member id column. The value column's table
      // name is the third argument.
      queryBuilder.leftJoin(info.leftJoinColumn(), info.joinWithColumn(), info.valueColumn().getTableName());
    }
  }

  public void joinNeededTables(IPropertyFilter<T> filter, T categoryProperty)
  {
    for (SecurityMemberTableJoiner.JoinInfo info : toJoinInfos(filter, categoryProperty))
    {
      queryBuilder.leftJoin(info.leftJoinColumn(), info.joinWithColumn(), info.valueColumn().getTableName());
    }
  }

  private static <T extends IProperty> SecurityMemberTableJoiner.JoinInfo toJoinInfo(T property)
  {
    return LEGACY_PROPERTIES.get(property);
  }

  private List<SecurityMemberTableJoiner.JoinInfo> toJoinInfos(IPropertyFilter<T> filter, List<PropertyOrder<T>> order)
  {
    Set<T> properties = new HashSet<>();
    addPropertyFilter(properties, filter);
    addPropertyOrders(properties, order);
    return convertProps(properties);
  }

  private List<SecurityMemberTableJoiner.JoinInfo> toJoinInfos(IPropertyFilter<T> filter, T categoryProperty)
  {
    Set<T> properties = new HashSet<>();
    addPropertyFilter(properties, filter);
    // A null category is added but fails isLegacy, so it adds no join.
    properties.add(categoryProperty);
    return convertProps(properties);
  }

  /**
   * Wrapping the lookup in Optional makes an unmapped property return null instead of failing in
   * mappingFunction.
   */
  private static <T> T getColumnFor(IProperty property, Function<SecurityMemberTableJoiner.JoinInfo, T> mappingFunction)
  {
    return Optional.ofNullable(LEGACY_PROPERTIES.get(property))
            .map(mappingFunction)
            .orElse(null);
  }

  private void addPropertyFilter(Set<T> properties, IPropertyFilter<T> filter)
  {
    if (filter != null)
    {
      properties.addAll(new PropertyFilterConverter<T>(filter).toProperties());
    }
  }

  /**
   * A property used both in the filter and in the order is stored once, giving a single join. For
   * example, filtering and sorting by WORKER_USER_NAME still joins once.
   */
  private void addPropertyOrders(Set<T> properties, List<PropertyOrder<T>> order)
  {
    if (order != null)
    {
      order.stream().map(PropertyOrder<T>::getProperty).forEach(properties::add);
    }
  }

  /**
   * isLegacy runs before toJoinInfo, so the list holds no nulls. Its order follows HashSet
   * iteration.
   */
  private static List<SecurityMemberTableJoiner.JoinInfo> convertProps(Set<? extends IProperty> properties)
  {
    return properties.stream()
            .filter(LegacyPropertyJoiner::isLegacy)
            .map(LegacyPropertyJoiner::toJoinInfo)
            .collect(Collectors.toList());
  }

  private static boolean isLegacy(IProperty property)
  {
    return LEGACY_PROPERTIES.containsKey(property);
  }
}

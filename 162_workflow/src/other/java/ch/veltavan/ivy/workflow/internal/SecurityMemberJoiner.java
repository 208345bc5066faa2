/*
 * Maps old workflow properties that refer to a security member onto join descriptions and applies
 * the matching joins to a query builder. A static table, filled once at class load, ties each
 * supported Task, Case or event property to the column the join starts from, the property name and
 * whether the target is a user or a role. Callers either join for one property and get back the
 * column holding its value, or pass a filter with an ordering or a category property. Those
 * properties are collected into a set, reduced to the mapped ones and handed to
 * SecurityMemberTableJoiner in one call. The case owner path builds its join description on the
 * fly instead of using the table.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner.JoinInfo;
import ch.veltavan.ivy.workflow.CaseProperty;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.PropertyOrder;
import ch.veltavan.ivy.workflow.TaskProperty;
import ch.veltavan.ivy.workflow.WorkflowEventProperty;
import ch.veltavan.ivy.workflow.caze.owner.impl.CaseOwnerJoinHelper;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbWorkflowEventData;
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
 * Provides JOINs for activator ID/name columns of Tasks, Cases and WF events.
 * <p>
 * All returned columns by this class are used in joins and therefore the value may differ in joins.
 * <p>
 * The property to column mapping is implemented with the static LEGACY_PROPERTIES-Map to provide legacy
 * property to column conversion; the state between {@link #SecurityMemberJoiner(PersistentQuery.Builder)}
 * instances is the shared map and the field <code>queryBuilder</code>.
 */
@Deprecated(since = "12.0.0", forRemoval = true)
public final class SecurityMemberJoiner<T extends IProperty>
{

  /**
   * Written only in the static initializer and only read afterwards; keys are matched through the
   * equals and hashCode of the property instances.
   */
  private static final Map<IProperty, JoinInfo> LEGACY_PROPERTIES = new HashMap<>();
  private final PersistentQuery.Builder queryBuilder;

  static
  {
    // User and role variants of the same activator start from the same left column and differ only
    // in the user flag; ACTIVATOR_USER_ID and ACTIVATOR_ROLE_ID both use COLUMN_ACTIVATOR_ID.
    addIdLegacyProperty(TaskProperty.WORKER_USER_ID, DbTaskData.COLUMN_WORKER_ID, true);
    
    addIdLegacyProperty(TaskProperty.ACTIVATOR_USER_ID, DbTaskData.COLUMN_ACTIVATOR_ID, true);
    addIdLegacyProperty(TaskProperty.ACTIVATOR_ROLE_ID, DbTaskData.COLUMN_ACTIVATOR_ID, false);
    
    addIdLegacyProperty(TaskProperty.ORIGINAL_ACTIVATOR_USER_ID, DbTaskData.COLUMN_ORIGINAL_ACTIVATOR_ID, true);
    addIdLegacyProperty(TaskProperty.ORIGINAL_ACTIVATOR_ROLE_ID, DbTaskData.COLUMN_ORIGINAL_ACTIVATOR_ID, false);

    addIdLegacyProperty(TaskProperty.EXPIRY_ACTIVATOR_USER_ID, DbTaskData.COLUMN_EXPIRY_ACTIVATOR_ID, true);
    addIdLegacyProperty(TaskProperty.EXPIRY_ACTIVATOR_ROLE_ID, DbTaskData.COLUMN_EXPIRY_ACTIVATOR_ID, false);
    
    addIdLegacyProperty(CaseProperty.CREATOR_USER_ID, DbCaseData.COLUMN_CREATOR_ID, true);
    
    // This is the only name-based entry: the event's user name is reached by joining from the
    // event's user ID column.
    addNameLegacyProperty(WorkflowEventProperty.USER_NAME, DbWorkflowEventData.COLUMN_USER_ID, true);
  }

  public SecurityMemberJoiner(PersistentQuery.Builder queryBuilder)
  {
    this.queryBuilder = queryBuilder;
  }

  private static void addIdLegacyProperty(IProperty property, ColumnName leftJoinColumn, boolean isUser)
  {
    // The property name goes into the join description along with the column, so two properties
    // sharing a left column still get distinct descriptions.
    LEGACY_PROPERTIES.put(property, JoinInfo.createForId(leftJoinColumn, property.getName(), isUser));
  }
  
  private static void addNameLegacyProperty(IProperty property, ColumnName leftJoinColumn, boolean isUser)
  {
    LEGACY_PROPERTIES.put(property, JoinInfo.createForName(leftJoinColumn, property.getName(), isUser));
  }

  /**
   * Adds the security member JOIN for the given property and returns the column holding its value.
   */
  public ColumnName joinAndReturnValueColumn(T property)
  {
    // toJoinInfo returns null for a property missing from the table; nothing here checks for that
    // before the join helper is called.
    return SecurityMemberTableJoiner.joinAndReturnValueColumn(queryBuilder, toJoinInfo(property));
  }
  
  public ColumnName joinCaseOwnerAndJoinAndReturnValueColumn(T property)
  {
    // The owner join runs before the property is checked, so an unsupported property throws only
    // after this call.
    ColumnName columnOwnerId = CaseOwnerJoinHelper.join(queryBuilder);
    boolean isUser = false;
    // Only OWNER_USER_ID and OWNER_ROLE_ID are accepted; both start from the owner ID column and
    // differ in whether the joined member is a user or a role.
    if (property.equals(CaseProperty.OWNER_USER_ID))
    {
      isUser = true;
    }
    else if (property.equals(CaseProperty.OWNER_ROLE_ID))
    {
      isUser = false;
    }
    else
    {
      throw new IllegalArgumentException("Property " + property + " not supported");
    }
    JoinInfo joinInfo = JoinInfo.createForId(columnOwnerId, property.getName(), isUser);
    // Unlike the table-based paths, the join is added directly from the freshly built description,
    // using the value column's table as the joined table.
    queryBuilder.leftJoin(joinInfo.leftJoinColumn(), joinInfo.joinWithColumn(), joinInfo.valueColumn().getTableName());
    return joinInfo.valueColumn();
  }

  public static ColumnName toLegacyColumn(IProperty property)
  {
    // Works without a builder and adds no join: it returns the value column for a mapped property,
    // or null for any other.
    return getColumnFor(property, JoinInfo::valueColumn);
  }
  
  public void joinNeededTables(IPropertyFilter<T> filter, List<PropertyOrder<T>> order)
  {
    SecurityMemberTableJoiner.joinTables(queryBuilder, toJoinInfos(filter, order));
  }

  public void joinNeededTables(IPropertyFilter<T> filter, T categoryProperty)
  {
    SecurityMemberTableJoiner.joinTables(queryBuilder, toJoinInfos(filter, categoryProperty));    
  }

  private static <T extends IProperty> JoinInfo toJoinInfo(T property)
  {
    return LEGACY_PROPERTIES.get(property);
  }
  
  private List<JoinInfo> toJoinInfos(IPropertyFilter<T> filter, List<PropertyOrder<T>> order)
  {
    // A set is used so that a property both filtered and sorted on yields one join only.
    Set<T> properties = new HashSet<>();
    addPropertyFilter(properties, filter);
    addPropertyOrders(properties, order);
    return convertProps(properties);
  }

  private List<JoinInfo> toJoinInfos(IPropertyFilter<T> filter, T categoryProperty)
  {
    Set<T> properties = new HashSet<>();
    addPropertyFilter(properties, filter);
    // A null category property is added to the set but dropped later, because the table holds no
    // null key.
    properties.add(categoryProperty);
    return convertProps(properties);
  }

  private static <T> T getColumnFor(IProperty property, Function<JoinInfo, T> mappingFunction)
  {
    // Optional turns a missing mapping into null instead of calling the mapping function on null.
    return Optional.ofNullable(LEGACY_PROPERTIES.get(property))
            .map(mappingFunction)
            .orElse(null);
  }

  private void addPropertyFilter(Set<T> properties, IPropertyFilter<T> filter)
  {
    if (filter != null)
    {
      // PropertyFilterConverter supplies the properties the filter uses; a null filter adds
      // nothing.
      properties.addAll(new PropertyFilterConverter<T>(filter).toProperties());
    }
  }

  private void addPropertyOrders(Set<T> properties, List<PropertyOrder<T>> order)
  {
    if (order != null)
    {
      // A null order list adds nothing; each PropertyOrder contributes its property.
      order.stream()
              .map(PropertyOrder::getProperty)
              .forEach(properties::add);
    }
  }

  private static List<JoinInfo> convertProps(Set<? extends IProperty> properties)
  {
    // Unmapped properties are removed before the mapping, so every returned JoinInfo is non-null;
    // the list follows the set's iteration order.
    return properties.stream()
            .filter(SecurityMemberJoiner::isLegacy)
            .map(SecurityMemberJoiner::toJoinInfo)
            .collect(Collectors.toList());
  }

  private static boolean isLegacy(IProperty property)
  {
    return LEGACY_PROPERTIES.containsKey(property);
  }

}

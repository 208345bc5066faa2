/*
 * Builds the database query behind business data searches. It always limits rows to one stored
 * object type and one security system, adds the caller's filters, and sorts oldest first by
 * creation time. appendFilter maps each filter's field to a table column and passes the filter's
 * operator and value through.
 */
package ch.veltavan.ivy.business.data.store.internal.db;

import ch.veltavan.ivy.application.internal.db.DbBusinessDataData;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.Arrays;
import java.util.Date;

class BusinessDataQuery<T> extends QueryImpl<BusinessDataInfo<T>>
{
  BusinessDataQuery(Class<T> type, ISecurityContext securityContext, BusinessDataPersistence.Filter[] filters)
  {
    var builder = getQueryBuilder();
    // Matched against Class.getName, so a nested class Inner of Outer in package p only finds rows
    // whose type is stored as p.Outer$Inner.
    builder.filter(DbBusinessDataData.COLUMN_OBJECT_TYPE, RelationalOperator.EQUAL, type.getName());
    builder.filter(DbBusinessDataData.COLUMN_SECURITY_SYSTEM_ID, RelationalOperator.EQUAL, securityContext.getId());
    // An empty array leaves only the type and security system conditions, while a null array
    // throws from Arrays.asList.
    Arrays.asList(filters).forEach(
            (var filter) -> appendFilter(builder, filter));
    builder.orderByAsc(DbBusinessDataData.COLUMN_CREATED_AT);
  }

  private static void appendFilter(PersistentQuery.Builder builder, BusinessDataPersistence.Filter filter)
  {
    switch (filter.field())
    {
      // The value is cast by field: Date for the two time columns and String for the two user-name
      // columns, so a value of the other kind throws ClassCastException.
      case CREATED_AT -> builder.filter(DbBusinessDataData.COLUMN_CREATED_AT, filter.operator(), (Date) filter.value());
      case MODIFIED_AT -> builder.filter(DbBusinessDataData.COLUMN_MODIFIED_AT, filter.operator(), (Date) filter.value());
      case CREATED_BY_USERNAME ->
              builder.filter(DbBusinessDataData.COLUMN_CREATED_BY_USER_NAME, filter.operator(), (String) filter.value());
      case MODIFIED_BY_USERNAME ->
              builder.filter(DbBusinessDataData.COLUMN_MODIFIED_BY_USER_NAME, filter.operator(), (String) filter.value());
    }
  }
}

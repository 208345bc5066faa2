/*
 * Adds a left join from a table onto the user table by security member id, and returns the user id
 * column under the join alias.
 */
package ch.veltavan.ivy.security.restricted;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.internal.db.DbUserData;

public class UserTableJoiner
{
  public static ColumnName joinUserId(PersistentQuery.Builder builder, String col, String joinTableAlias)
  {
    // Here col is used as a table name, paired with the member id column name, as the left side of
    // the join.
    ColumnName joinColumn = new ColumnName(col, DbUserData.COLUMN_SECURITY_MEMBER_ID.getName());
    builder.leftJoin(joinColumn, DbUserData.COLUMN_SECURITY_MEMBER_ID, joinTableAlias);
    return new ColumnName(joinTableAlias, DbUserData.COLUMN_USER_ID.getName());
  }
}

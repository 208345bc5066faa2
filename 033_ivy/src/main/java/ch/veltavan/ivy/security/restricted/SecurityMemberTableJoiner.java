package ch.veltavan.ivy.security.restricted;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.internal.db.DbSecurityMemberData;

/**
 * Utility methods to join a security member related table.
 */
public final class SecurityMemberTableJoiner
{

  /**
   * The column containing the security member uuid in the security member database table.
   */
  public static ColumnName MEMBER_ID = DbSecurityMemberData.COLUMN_SECURITY_MEMBER_ID;

  /**
   * The column containing the security member username in the security member database table.
   */
  public static ColumnName MEMBER_NAME = DbSecurityMemberData.COLUMN_MEMBER_NAME;

  /**
   * The column containing the enabled status in the security member database table.
   */
  public static ColumnName ENABLED = DbSecurityMemberData.COLUMN_ENABLED;

  /**
   * The column containing the security member full name in the security member database table.
   */
  public static ColumnName DISPLAY_NAME = DbSecurityMemberData.COLUMN_DISPLAY_NAME;

  /**
   * Only names a column under an alias that was already joined and adds no join. Together with
   * displayName, this lets one joinX call supply several columns.
   */
  public static ColumnName memberName(String joinTableAlias)
  {
    return new ColumnName(joinTableAlias, MEMBER_NAME.getName());
  }

  public static ColumnName displayName(String joinTableAlias)
  {
    return new ColumnName(joinTableAlias, DISPLAY_NAME.getName());
  }

  public static ColumnName name(String joinTableAlias)
  {
    return new ColumnName(joinTableAlias, DbSecurityMemberData.COLUMN_NAME.getName());
  }

  /**
   * A left join from a column onto a column of the security member table, and the column that the
   * join yields. The table name of the value column is the alias of the joined table.
   */
  public record JoinInfo(ColumnName leftJoinColumn, ColumnName joinWithColumn, ColumnName valueColumn)
  {
  }

  /**
   * Join querying of the security member table display name.
   *
   * @param builder
   * @param joinColumn
   * @param joinTableAlias
   * @return new display name column in the joined table
   */
  public static ColumnName joinDisplayName(PersistentQuery.Builder builder, ColumnName joinColumn,
          String joinTableAlias)
  {
    // The left join keeps rows whose joinColumn has no matching member; the returned column is
    // null for them. Every joinX call adds a join of its own, so repeated calls need distinct
    // aliases.
    builder.leftJoin(joinColumn, MEMBER_ID, joinTableAlias);
    return new ColumnName(joinTableAlias, DISPLAY_NAME.getName());
  }

  /**
   * Join querying of the security member table name.
   *
   * @param builder
   * @param joinColumn
   * @param joinTableAlias
   * @return new name column in the joined table
   */
  public static ColumnName joinName(PersistentQuery.Builder builder, ColumnName joinColumn, String joinTableAlias)
  {
    builder.leftJoin(joinColumn, MEMBER_ID, joinTableAlias);
    // Returns the name column, not the member name that joinMemberName returns.
    return new ColumnName(joinTableAlias, DbSecurityMemberData.COLUMN_NAME.getName());
  }

  /**
   * Join querying of the security member user name.
   *
   * @param builder
   * @param joinColumn
   * @param joinTableAlias
   * @return new member name column in the joined table
   */
  public static ColumnName joinMemberName(PersistentQuery.Builder builder, ColumnName joinColumn,
          String joinTableAlias)
  {
    builder.leftJoin(joinColumn, MEMBER_ID, joinTableAlias);
    return new ColumnName(joinTableAlias, MEMBER_NAME.getName());
  }
}

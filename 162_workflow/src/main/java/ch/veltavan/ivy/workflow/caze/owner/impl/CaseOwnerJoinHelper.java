package ch.veltavan.ivy.workflow.caze.owner.impl;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.logicalexpression.BinaryRelation;

/**
 * Helper methods for joining the case owners of a case
 */
@SuppressWarnings("restriction")
public class CaseOwnerJoinHelper
{
  public static final String MEMBER_ALIAS = "sec_member";
  private static final String OWNER_ALIAS = "case_owner";
  /**
   * The owner foreign key is qualified with OWNER_ALIAS, so this column only resolves in a query
   * that also contains the join built by createJoin().
   */
  private static final ColumnName OWNER_ID_COLUMN = new ColumnName(OWNER_ALIAS, CaseData.CASEOWNER.getRelationTableForeignKey().getName());

  /**
   * Adds the case id column and a LEFT JOIN to the case owner table.
   */
  public static ColumnName joinOwnerIdIn(PersistentQuery.Builder queryBuilder)
  {
    // The In variants also select the case id, so each row carries its case id next to the owner
    // columns.
    in(queryBuilder);
    return OWNER_ID_COLUMN;
  }

  /**
   * Adds a LEFT JOIN to the case owner table.
   */
  public static ColumnName joinOwnerId(PersistentQuery.Builder queryBuilder)
  {
    queryBuilder.join(createJoin());
    return OWNER_ID_COLUMN;
  }

  /**
   * Adds the case id column and a LEFT JOIN to the case owner table and joins the member name.
   */
  public static ColumnName joinMemberNameIn(PersistentQuery.Builder queryBuilder)
  {
    in(queryBuilder);
    // The member join is keyed on the owner foreign key, so the owner table join must be added
    // before it.
    return SecurityMemberTableJoiner.joinMemberName(queryBuilder,
             CaseData.CASEOWNER.getRelationTableForeignKey(), MEMBER_ALIAS);
  }
  
  /**
   * Adds a LEFT JOIN to the case owner table and joins the member name.
   */
  public static ColumnName joinMemberName(PersistentQuery.Builder queryBuilder)
  {
    queryBuilder.join(createJoin());
    return SecurityMemberTableJoiner.joinMemberName(queryBuilder,
             CaseData.CASEOWNER.getRelationTableForeignKey(), MEMBER_ALIAS);
  }

  /**
   * Adds the case id column and a LEFT JOIN to the case owner table and joins the display name.
   */
  public static ColumnName joinDisplayNameIn(PersistentQuery.Builder queryBuilder)
  {
    in(queryBuilder);
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder,
             CaseData.CASEOWNER.getRelationTableForeignKey(), MEMBER_ALIAS);
  }
  
  /**
   * Adds a LEFT JOIN to the case owner table and joins the display name.
   */
  public static ColumnName joinDisplayName(PersistentQuery.Builder queryBuilder)
  {
    queryBuilder.join(createJoin());
    return SecurityMemberTableJoiner.joinDisplayName(queryBuilder,
             CaseData.CASEOWNER.getRelationTableForeignKey(), MEMBER_ALIAS);
  }
  
  /**
   * A LEFT JOIN keeps cases without owners, with null owner columns. A case with three owners
   * yields three rows, one per owner.
   */
  private static Join createJoin()
  {
    BinaryRelation condition = BinaryRelation.equal()
      .first(DbCaseData.COLUMN_CASE_ID).second(CaseData.CASEOWNER.getRelationTableKey())
    .toBinaryRelation();
    return Join.leftJoin().joinTableName(CaseData.CASEOWNER.relationTableName())
            .joinTableAlias(OWNER_ALIAS).joinCondition(condition).toJoin();
  }
  
  /**
   * This adds the case id column and the owner join in one step. Each call builds a fresh Join.
   */
  private static void in(PersistentQuery.Builder queryBuilder)
  {
    queryBuilder.addColumn(DbCaseData.COLUMN_CASE_ID).join(createJoin());
  }
}

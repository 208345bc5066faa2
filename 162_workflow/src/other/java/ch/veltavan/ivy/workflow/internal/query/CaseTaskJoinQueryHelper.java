/*
 * Restricts a persistent query to rows whose key appears in a subquery that joins the case and
 * task tables. A Builder gathers an optional filter, context filter, custom-field filter and one
 * extra inner join. Then toBuilder creates one subquery per join column the case scope calls for:
 * business case id, case id, or a union of both. It adds an IN condition on the key column to the
 * supplied query builder. The static factories decide whether a case query, a task query or
 * neither drives the join.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.QueryExecutorHelper;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.CaseProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.internal.WorkflowUtility;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.Arrays;
import java.util.function.Supplier;

public final class CaseTaskJoinQueryHelper
{

  /**
   * Setters only store values and can be called in any order; nothing is built until toBuilder.
   */
  public static class Builder
  {
    private final PersistentQuery.Builder queryBuilder;
    private PersistentFilter filter;
    private PersistentFilter contextFilter;
    private IPropertyFilter<CaseProperty> joinCustomFields;
    private Join additionalInnerJoin;
    private final CaseQuery caseQuery;
    private final TaskQuery taskQuery;
    private final CaseScope caseScope;
    /**
     * Passed on to the custom-field table join in createSubQuery; this class never calls it
     * itself.
     */
    private final Supplier<long[]> languageIds;

    private Builder(PersistentQuery.Builder queryBuilder, Supplier<long[]> languageIds)
    {
      this(queryBuilder, languageIds, null, null);
    }

    private Builder(PersistentQuery.Builder queryBuilder, Supplier<long[]> languageIds, CaseQuery caseQuery)
    {
      this(queryBuilder, languageIds, null, caseQuery);
    }

    private Builder(PersistentQuery.Builder queryBuilder, Supplier<long[]> languageIds, TaskQuery taskQuery)
    {
      this(queryBuilder, languageIds, taskQuery, null);
    }

    private Builder(PersistentQuery.Builder queryBuilder, Supplier<long[]> languageIds, TaskQuery taskQuery,
        CaseQuery caseQuery)
    {
      this.queryBuilder = queryBuilder;
      this.taskQuery = taskQuery;
      this.caseQuery = caseQuery;
      this.caseScope = getCaseScope(queryBuilder, caseQuery);
      this.languageIds = languageIds;
    }

    /**
     * A scope already set on the query builder wins; the case query's scope is used only when the
     * builder has none, and with neither, CaseScope.value(null) yields BUSINESS_AND_SUB_CASE.
     */
    private static CaseScope getCaseScope(PersistentQuery.Builder queryBuilder, CaseQuery caseQuery)
    {
      if(queryBuilder.caseScope() == null && caseQuery != null)
      {
        return CaseScope.value(QueryExecutorHelper.caseScopeOf(caseQuery));
      }
      return CaseScope.value(queryBuilder.caseScope());
    }

    public Builder filter(PersistentFilter filter)
    {
      this.filter = filter;
      return this;
    }

    @SuppressWarnings("hiding")
    public Builder contextFilter(PersistentFilter contextFilter)
    {
      this.contextFilter = contextFilter;
      return this;
    }

    public Builder joinCustomFields(IPropertyFilter<CaseProperty> joinCustomFields)
    {
      this.joinCustomFields = joinCustomFields;
      return this;
    }

    /**
     * Only one extra join is kept, so a second call replaces the first; it is added to every
     * subquery.
     */
    public Builder innerJoin(ColumnName originalColumn, ColumnName joinColumn)
    {
      additionalInnerJoin = new Join(Join.JOIN_MODE.INNER_JOIN, originalColumn, joinColumn);
      return this;
    }

    /**
     * The switch decides which task column the subquery join uses; BUSINESS_AND_SUB_CASE unions
     * two subqueries so a row keyed by either the case id or the business case id qualifies.
     */
    public PersistentQuery.Builder toBuilder()
    {
      PersistentQuery query = null;
      switch (caseScope)
      {
        case BUSINESS_CASE:
          query = createSubQuery(DbTaskData.COLUMN_BUSINESS_CASE_ID);
          break;
        case SUB_CASE:
          query = createSubQuery(DbTaskData.COLUMN_CASE_ID);
          break;
        case BUSINESS_AND_SUB_CASE:
          PersistentQuery subQuery1 = createSubQuery(DbTaskData.COLUMN_CASE_ID);
          PersistentQuery subQuery2 = createSubQuery(DbTaskData.COLUMN_BUSINESS_CASE_ID);
          query = PersistentQuery.newBuilder().union(subQuery1, subQuery2);
          break;
        default:
          throw new UnsupportedOperationException("case scope " + caseScope.name() + " not implemented.");
      }
      // The query builder given at creation is modified in place and returned, so the caller's
      // builder now carries the IN restriction.
      queryBuilder.in(getPrimaryKeyColumnName(), query);
      if(contextFilter != null)
      {
        queryBuilder.filter(contextFilter);
      }
      return queryBuilder;
    }

    private static BooleanExpression taskId(ColumnName col)
    {
      return new BinaryRelation(DbCaseData.COLUMN_CASE_ID, RelationalOperator.EQUAL, col);
    }

    private static BooleanExpression caseId(ColumnName col)
    {
      return new BinaryRelation(DbCaseData.COLUMN_CASE_ID, RelationalOperator.EQUAL, col);
    }

    /**
     * Each subquery selects the same key column that toBuilder later uses in the IN condition. A
     * case query, else a task query, else a plain task join supplies the joined rows, with col as
     * the join column. After that, the extra join, the filter, the context filter and any tables
     * needed for custom fields are added.
     */
    private PersistentQuery createSubQuery(ColumnName col)
    {
      PersistentQuery.Builder builder = PersistentQuery.newBuilder();
      builder.addColumn(getPrimaryKeyColumnName());
      if(caseQuery != null)
      {
        BooleanExpression relation = caseId(col);
        builder.innerJoin("IWA_Case", relation, caseQuery.toPersistentQuery(), "IWA_Task");
      }
      else if(taskQuery != null)
      {
        BooleanExpression relation = taskId(col);
        builder.innerJoin("IWA_Task", relation, taskQuery.toPersistentQuery(), "IWA_Case");
      }
      else
      {
        BooleanExpression relation = taskId(col);
        builder.innerJoin("IWA_Task", relation, "IWA_Task");
      }
      if(additionalInnerJoin != null)
      {
        builder.join(additionalInnerJoin);
      }

      if (filter != null)
      {
        builder.filter(filter);
      }

      // The context filter is applied inside every subquery and again on the outer query in
      // toBuilder.
      if (contextFilter != null)
      {
        builder.filter(contextFilter);
      }

      if (joinCustomFields != null)
      {
        WorkflowUtility.joinNeededTables(builder, joinCustomFields, null, languageIds);
      }
      return builder.toQuery();
    }

    /**
     * Without a case query the key is the case id column, with one it is the task id column.
     */
    private ColumnName getPrimaryKeyColumnName()
    {
      if(caseQuery == null)
      {
        return DbCaseData.COLUMN_CASE_ID;
      }
      return DbTaskData.COLUMN_TASK_ID;
    }

    public enum CaseScope
    {
      BUSINESS_CASE, SUB_CASE, BUSINESS_AND_SUB_CASE;

      /**
       * Matches names ignoring case, e.g. "sub_case" gives SUB_CASE; null or any unknown name
       * falls back to BUSINESS_AND_SUB_CASE.
       */
      public static CaseScope value(String scope)
      {
        return Arrays.stream(CaseScope.values())
                .filter(v -> v.name().equalsIgnoreCase(scope))
                .findAny()
                .orElse(BUSINESS_AND_SUB_CASE);
      }
    }
  }

  /**
   * Only the static factories below are used; the class is never instantiated.
   */
  private CaseTaskJoinQueryHelper()
  {}

  /**
   * The overloads differ in the query builder and driving query: this one starts from a fresh
   * empty builder, and the others use the caller's builder plus optionally a task or case query.
   */
  public static Builder joinCaseAndBusinessCaseWithTask(Supplier<long[]> languageIds)
  {
    return new Builder(PersistentQuery.newBuilder(), languageIds);
  }

  public static Builder joinCaseAndBusinessCaseWithTask(Supplier<long[]> languageIds,
      PersistentQuery.Builder queryBuilder)
  {
    return new Builder(queryBuilder, languageIds);
  }

  public static Builder joinCaseAndBusinessCaseWithTask(Supplier<long[]> languageIds,
      PersistentQuery.Builder queryBuilder, TaskQuery taskQuery)
  {
    return new Builder(queryBuilder, languageIds, taskQuery);
  }

  public static Builder joinTaskWithCaseAndBusinessCase(Supplier<long[]> languageIds,
      PersistentQuery.Builder queryBuilder, CaseQuery caseQuery)
  {
    return new Builder(queryBuilder, languageIds, caseQuery);
  }

}

/*
 * Builds SQL subqueries that link cases and tasks, so that a case query can be narrowed by a task
 * query, or a task query by a case query. A case scope string decides whether tasks link to cases
 * through their business case id, through their case id, or through both. When both are used, the
 * two subqueries are merged with UNION. A Builder comes from one of the two static factories and
 * holds the outer query builder, one of the two queries and the resolved scope. Its toBuilder adds
 * "primary key IN (subquery)" to that outer builder. subQueryCaseAndBusinessCaseWithTask applies
 * the same scoping to filters made by a TaskFilterFactory and merges them through union.
 */
package ch.veltavan.ivy.workflow.internal.query.join;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.SubQuery;
import ch.veltavan.ivy.persistence.query.QueryExecutorHelper;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.Term;

import java.util.Arrays;
import java.util.function.Function;

public final class CaseTaskJoiner
{
  /**
   * Not instantiable; all use goes through the static methods and the nested Builder.
   */
  private CaseTaskJoiner()
  {
  }

  /**
   * The task query drives the subquery and caseQuery stays null, so the subquery selects case ids
   * and the outer query keeps the cases whose id is among them.
   */
  public static Builder joinCaseAndBusinessCaseWithTask(PersistentQuery.Builder queryBuilder, TaskQuery taskQuery)
  {
    return new Builder(queryBuilder, taskQuery);
  }

  /**
   * The case query drives the subquery and taskQuery stays null, so the subquery selects task ids.
   * If the outer builder has no case scope, the scope is taken from caseQuery.
   */
  public static Builder joinTaskWithCaseAndBusinessCase(PersistentQuery.Builder queryBuilder, CaseQuery caseQuery)
  {
    return new Builder(queryBuilder, caseQuery);
  }


  /**
   * The scope goes through CaseScope.value, so a null or unknown string gets both variants. The
   * factory function is called once per variant. In the combined case both results must have the
   * form "column IN (subquery)" on the same column, or union throws.
   */
  public static PersistentFilter subQueryCaseAndBusinessCaseWithTask(String scope,
          Function<TaskFilterFactory, PersistentFilter> filterFactory)
  {
    PersistentFilter filter;
    Builder.CaseScope caseScope = Builder.CaseScope.value(scope);
    switch (caseScope) {
    case BUSINESS_CASE:
      filter = filterFactory.apply(TaskFilterFactory.createForBusinessCase());
      break;
    case SUB_CASE:
      filter = filterFactory.apply(TaskFilterFactory.createForSubCase());
      break;
    case BUSINESS_AND_SUB_CASE:
      // Both filters are built before merging; union only accepts them if each is an IN relation
      // over a subquery.
      PersistentFilter bcFilter = filterFactory.apply(TaskFilterFactory.createForBusinessCase());
      PersistentFilter scFilter = filterFactory.apply(TaskFilterFactory.createForSubCase());
      filter = union(bcFilter, scFilter);
      break;
    default:
      // All three constants are handled above, so this branch is reached only if CaseScope gains a
      // constant.
      throw new UnsupportedOperationException("case scope "+caseScope.name()+" not implemented.");
    }
    return filter;
  }

  /**
   * <p>Example:</p>
   * <b>Sub-Query 1:</b>
   * <blockquote><pre>
   *    IWA_Task.Id IN (SELECT IWA_Task.Id
   *        FROM IWA_Case
   *        INNER JOIN IWA_Task ON IWA_Case.Id = IWA_Task.CaseId
   *        WHERE IWA_Task.TYPE = 0 AND IWA_Task.SUBTYPE = 0 AND IWA_Task.STATE = 21)
   * </pre></blockquote>
   * <b>Sub-Query 2:</b>
   * <blockquote><pre>
   *    IWA_Task.Id IN (SELECT IWA_Task.Id
   *        FROM IWA_Case
   *        INNER JOIN IWA_Task ON IWA_Case.Id = IWA_Task.BusinessCaseId
   *        WHERE IWA_Task.TYPE = 0 AND IWA_Task.SUBTYPE = 0 AND IWA_Task.STATE = 21)
   * </pre></blockquote>
   * <b>union over Sub-Query 1 & 2:</b>
   * <blockquote><pre>
   *    IWA_Task.Id IN (Sub-Query 1 UNION Sub-Query 2)
   * </pre></blockquote>
   */
  public static PersistentFilter union(PersistentFilter bcFilter, PersistentFilter scFilter)
  {
    // The checks run in this order and each failure throws the same IllegalArgumentException. Both
    // relations must use IN, have a SubQuery as second term and a ColumnName as first term, and
    // name equal columns.
    BooleanExpression bcExpression = bcFilter.getFilter();
    if (!(bcExpression instanceof BinaryRelation)) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    BinaryRelation bcRel = (BinaryRelation) bcExpression;
    if (bcRel.operator() != RelationalOperator.IN) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    BooleanExpression scExpression = scFilter.getFilter();
    if (!(scExpression instanceof BinaryRelation)) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    BinaryRelation scRel = (BinaryRelation) scExpression;
    if (scRel.operator() != RelationalOperator.IN) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    Term bcSecondTerm = bcRel.secondTerm();
    if (!(bcSecondTerm instanceof SubQuery)) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    SubQuery bcQuery = (SubQuery) bcSecondTerm;
    Term scSecondTerm = scRel.secondTerm();
    if (!(scSecondTerm instanceof SubQuery)) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    SubQuery scQuery = (SubQuery) scSecondTerm;
    Term bcFirstTerm = bcRel.firstTerm();
    if (!(bcFirstTerm instanceof ColumnName)) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    ColumnName bcCol = (ColumnName) bcFirstTerm;
    Term scFirstTerm = scRel.firstTerm();
    if (!(scFirstTerm instanceof ColumnName)) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    ColumnName scCol = (ColumnName) scFirstTerm;
    // The merged filter keeps only bcCol as its left side, so a different column on the sub-case
    // side would silently change its meaning.
    if (!bcCol.equals(scCol)) {
      throw new IllegalArgumentException("Given filters are not compatible to be modified into a UNION");
    }
    // The two subqueries become a single UNION query, which is the right side of one IN relation
    // on the shared column.
    PersistentQuery subQuery = PersistentQuery.newBuilder().union(bcQuery, scQuery);
    return PersistentFilter.newBuilder().in(bcCol, subQuery).toFilter();
  }

  /**
   * Captures the outer builder, one of the two queries (the other is null) and a case scope fixed
   * at construction.
   */
  public static class Builder
  {
    private final PersistentQuery.Builder queryBuilder;
    private final CaseQuery caseQuery;
    private final TaskQuery taskQuery;
    private final CaseScope caseScope;

    private Builder(PersistentQuery.Builder queryBuilder, CaseQuery caseQuery)
    {
      this(queryBuilder, null, caseQuery);
    }

    private Builder(PersistentQuery.Builder queryBuilder, TaskQuery taskQuery)
    {
      this(queryBuilder, taskQuery, null);
    }

    private Builder(PersistentQuery.Builder queryBuilder, TaskQuery taskQuery, CaseQuery caseQuery)
    {
      this.queryBuilder = queryBuilder;
      this.taskQuery = taskQuery;
      this.caseQuery = caseQuery;
      // The scope is resolved once here. Later changes to the builder's case scope are not seen by
      // toBuilder.
      this.caseScope = getCaseScope(queryBuilder, caseQuery);
    }

    private static CaseScope getCaseScope(PersistentQuery.Builder queryBuilder, CaseQuery caseQuery)
    {
      // A scope set on the builder wins, and the case query's scope is used only when the builder
      // has none. With neither, value(null) gives BUSINESS_AND_SUB_CASE.
      if (queryBuilder.caseScope() == null && caseQuery != null) {
        // propagate case scope from Case query
        return CaseScope.value(QueryExecutorHelper.caseScopeOf(caseQuery));
      }
      return CaseScope.value(queryBuilder.caseScope());
    }

    /**
     * Changes the builder passed at construction and returns that same instance.
     */
    public PersistentQuery.Builder toBuilder()
    {
      PersistentQuery subQueryToJoin;
      // BUSINESS_CASE matches on the task's business case id and SUB_CASE on the task's case id.
      // BUSINESS_AND_SUB_CASE builds one subquery for each and unions them, so a case reached
      // either way qualifies.
      switch (caseScope) {
      case BUSINESS_CASE:
        subQueryToJoin = createSubQuery(DbTaskData.COLUMN_BUSINESS_CASE_ID);
        break;
      case SUB_CASE:
        subQueryToJoin = createSubQuery(DbTaskData.COLUMN_CASE_ID);
        break;
      case BUSINESS_AND_SUB_CASE:
        PersistentQuery subQuery1 = createSubQuery(DbTaskData.COLUMN_CASE_ID);
        PersistentQuery subQuery2 = createSubQuery(DbTaskData.COLUMN_BUSINESS_CASE_ID);
        subQueryToJoin = PersistentQuery.newBuilder().union(subQuery1, subQuery2);
        break;
      default:
        throw new UnsupportedOperationException("case scope "+caseScope.name()+" not implemented.");
      }
      // The subquery selects the same primary key column used on the left of IN, so the two sides
      // compare like with like.
      queryBuilder.in(getPrimaryKeyColumnName(), subQueryToJoin);
      return queryBuilder;
    }

    /**
     * Builds the same relation as caseId: the case id column equal to col. The name only marks
     * which branch of createSubQuery uses it.
     */
    private static BooleanExpression taskId(ColumnName col)
    {
      return new BinaryRelation(DbCaseData.COLUMN_CASE_ID, RelationalOperator.EQUAL, col);
    }

    private static BooleanExpression caseId(ColumnName col)
    {
      return new BinaryRelation(DbCaseData.COLUMN_CASE_ID, RelationalOperator.EQUAL, col);
    }

    /**
     * Selects the primary key column. With a case query it inner joins "IWA_Case" using that
     * query's persistent form. Otherwise it joins "IWA_Task" using the task query. Both joins use
     * the relation case id = col. If caseQuery is null, taskQuery must be set, or
     * toPersistentQuery throws a NullPointerException.
     */
    private PersistentQuery createSubQuery(ColumnName col)
    {
      PersistentQuery.Builder builder = PersistentQuery.newBuilder();
      builder.addColumn(getPrimaryKeyColumnName());
      if(caseQuery != null) {
        BooleanExpression relation = caseId(col);
        builder.innerJoin("IWA_Case", relation, caseQuery.toPersistentQuery(), "IWA_Task");
      }
      else {
        BooleanExpression relation = taskId(col);
        builder.innerJoin("IWA_Task", relation, taskQuery.toPersistentQuery(), "IWA_Case");
      }
      return builder.toQuery();
    }

    /**
     * With no case query the task query drives, so case ids are selected. With a case query, task
     * ids are selected.
     */
    private ColumnName getPrimaryKeyColumnName()
    {
      if(caseQuery == null) {
        return DbCaseData.COLUMN_CASE_ID;
      }
      else {
        return DbTaskData.COLUMN_TASK_ID;
      }
    }

    public enum CaseScope
    {
      BUSINESS_CASE, SUB_CASE, BUSINESS_AND_SUB_CASE;

      /**
       * Matches names case-insensitively, so "sub_case" gives SUB_CASE. A null or unmatched string
       * such as "foo" falls back to BUSINESS_AND_SUB_CASE instead of failing.
       */
      public static CaseScope value(String scope)
      {
        return Arrays.stream(values())
                .filter(v -> v.name().equalsIgnoreCase(scope))
                .findAny()
                .orElse(BUSINESS_AND_SUB_CASE);
      }
    }

  }
}

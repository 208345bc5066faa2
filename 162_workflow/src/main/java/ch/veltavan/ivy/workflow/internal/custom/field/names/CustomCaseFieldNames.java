/*
 * Lists the distinct custom field name and type pairs that are in use on the cases matched by a
 * CaseQuery. filter and type only record settings. executor() reads those settings when it is
 * called, builds a NamesQuery and wraps it in a recordset executor together with the case
 * executor's persistency service and secure filter. Each result row is turned into a Result, with
 * meta looked up through the current context's case lookup. Calls to filter or type after
 * executor() do not change an executor that was already returned.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.names;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.FluentQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.client.query.RecordsetQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldNames;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldNames.NameQuery;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldNames.Result;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMetaContext;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryExecutorProvider;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.EnumSet;
import java.util.Set;

public class CustomCaseFieldNames implements NameQuery<CaseQuery> {

  /**
   * Defaults to a query over all cases; filter replaces it completely instead of combining with
   * it.
   */
  private CaseQuery query = CaseQuery.create();
  /**
   * An empty set means no type restriction is applied.
   */
  private final Set<CustomFieldType> types = EnumSet.noneOf(CustomFieldType.class);
  private final CaseQueryExecutor caseQueryExecutor = (CaseQueryExecutor) new CaseQueryExecutorProvider().get();

  @Override
  public NameQuery<CaseQuery> filter(CaseQuery q) {
    this.query = q;
    return this;
  }

  @Override
  public NameQuery<CaseQuery> type(CustomFieldType type) {
    types.add(type);
    return this;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public IFluentQueryExecutor<Result> executor() {
    var namesQuery = new NamesQuery(query, types);
    RecordsetQueryExecutor<Result> executor = new RecordsetQueryExecutor<>(
            caseQueryExecutor.getClassPersistencyService(),
            this::toResult,
            caseQueryExecutor.getSecureFilter());
    return (IFluentQueryExecutor) new FluentQueryExecutor(executor, namesQuery);
  }

  /**
   * Expects the name in column 0 and the type text in column 1, which is the order RecordConverter
   * reads.
   */
  Result toResult(ch.veltavan.ivy.scripting.objects.Record record) {
    return RecordConverter.toResult(record, CustomFieldMetaContext.current()::findCase);
  }

  private static final class NamesQuery extends QueryImpl<Result> {

    private static final String ALIAS = "CaseCustomField";

    private static final ColumnName CASE_ID = new ColumnName(ALIAS, "CaseId");
    private static final ColumnName NAME = new ColumnName(ALIAS, "Name");
    private static final ColumnName TYPE = new ColumnName(ALIAS, "type");

    /**
     * The inner join gives one row for each field of each matching case. Grouping by name and type
     * then reduces these to one row per pair, so two cases that each have a String field
     * "customer" produce a single row.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private NamesQuery(Query<?> query, Set<CustomFieldType> types) {
      super((Query) query);
      var relation = new BinaryRelation(DbCaseData.PRIMARY_KEY_COLUMN, RelationalOperator.EQUAL,
              CASE_ID);
      getQueryBuilder()
              .join(new Join(Join.JOIN_MODE.INNER_JOIN, table(), relation, ALIAS))
              .groupBy(NAME)
              .groupBy(TYPE)
              .orderByAsc(NAME)
              .orderByAsc(TYPE);

      // When no types, or all types, are chosen, no IN condition is added because it would filter
      // nothing. For example, {NUMBER} adds TYPE IN ('Number').
      if (!types.isEmpty() && !types.containsAll(ICustomFieldNames.ALL_TYPES)) {
        String[] typeNames = RecordConverter.toTypeNames(types);
        getQueryBuilder().andOverall().in(TYPE, typeNames);
      }
    }

    /**
     * The Type literals must match what RecordConverter.toTypeNames produces and be parseable by
     * toType after upper-casing.
     */
    private static String table() {
      return " (\n "
              + "SELECT CaseId, Name, 'String' AS Type FROM IWA_CaseCustomStringField StringField\n"
              + "UNION ALL\n "
              + "SELECT CaseId, Name, 'Text' AS Type FROM IWA_CaseCustomTextField TextField\n"
              + "UNION ALL\n "
              + "SELECT CaseId, Name, 'Number' AS Type FROM IWA_CaseCustomNumberField NumberField\n"
              + "UNION ALL\n "
              + "SELECT CaseId, Name, 'Timestamp' AS Type FROM IWA_CaseCustomTimestampField TimestampField\n"
              + " )\n";
    }
  }
}

/*
 * Lists each distinct custom field name used on cases together with its field type, optionally
 * narrowed by a case filter and a set of types. Callers set up the builder with filter and type,
 * then call executor. That call captures the current state in a NamesQuery, which joins the
 * filtered cases to a union of the four custom field tables and groups by name and type. The
 * recordset executor turns each returned row into a Result through toResult.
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
import ch.veltavan.ivy.scripting.objects.Record;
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
   * Starts as an unrestricted case query, so without a filter call the names of every case are
   * listed.
   */
  private CaseQuery query = CaseQuery.create();
  /**
   * Only grows; an empty set means no type restriction.
   */
  private final Set<CustomFieldType> types = EnumSet.noneOf(CustomFieldType.class);
  private final CaseQueryExecutor caseQueryExecutor;

  public CustomCaseFieldNames() {
    // The concrete executor supplies the persistency service and the secure filter that executor
    // reuses.
    this.caseQueryExecutor = (CaseQueryExecutor)new CaseQueryExecutorProvider().get();
  }

  @Override
  public NameQuery<CaseQuery> filter(CaseQuery q) {
    this.query = q;
    return this;
  }

  @Override
  public NameQuery<CaseQuery> type(CustomFieldType type) {
    this.types.add(type);
    return this;
  }

  /**
   * The NamesQuery constructor reads query and types right away, so later filter or type calls do
   * not change an executor already returned.
   */
  @Override
  public IFluentQueryExecutor<Result> executor() {
    var namesQuery = new NamesQuery(query, types);

    RecordsetQueryExecutor<ICustomFieldNames.Result> executor = new RecordsetQueryExecutor<>(
        caseQueryExecutor.getClassPersistencyService(),
        this::toResult,
        caseQueryExecutor.getSecureFilter());
    return new FluentQueryExecutor<>(executor, namesQuery);
  }

  /**
   * Converts one grouped name/type row, giving RecordConverter the current meta context's case
   * lookup.
   */
  Result toResult(Record record) {
    return RecordConverter.toResult(record, CustomFieldMetaContext.current()::findCase);
  }

  /**
   * defines the native SQL table
   */
  private static final class NamesQuery
          extends QueryImpl<Result> {

    private static final String ALIAS = "CaseCustomField";
    private static final ColumnName CASE_ID = new ColumnName(ALIAS, "CaseId");
    private static final ColumnName NAME = new ColumnName(ALIAS, "Name");
    private static final ColumnName TYPE = new ColumnName(ALIAS, "type");

    private NamesQuery(Query<?> query, Set<CustomFieldType> types) {
      super((Query<ICustomFieldNames.Result>)query);

      // The inner join on case id keeps only names from cases matching the filter. Grouping on
      // name and then type gives one row per pair: two cases that each have a String field named
      // customer yield a single row.
      var relation = new BinaryRelation(DbCaseData.PRIMARY_KEY_COLUMN, RelationalOperator.EQUAL, CASE_ID);
      getQueryBuilder().join(new Join(Join.JOIN_MODE.INNER_JOIN, table(), relation, ALIAS))
              .groupBy(NAME)
              .groupBy(TYPE)
              .orderByAsc(NAME)
              .orderByAsc(TYPE);

      // Skipped when the set is empty or holds all types, since either way every type is wanted;
      // type(Number) alone adds an IN restriction on the type column.
      if (!types.isEmpty() && !types.containsAll(ICustomFieldNames.ALL_TYPES)) {
        var typeNames = RecordConverter.toTypeNames(types);
        ((PersistentQuery.Builder<?>)getQueryBuilder().andOverall()).in(TYPE, typeNames);
      }
    }

    /**
     * One SELECT per custom field type, merged with a UNION.
     */
    private static String table() {
      // Each SELECT's literal fills the type column used for grouping and filtering; UNION ALL
      // keeps duplicate rows, which the grouping then collapses.
      return " (\n"
              + " SELECT CaseId, Name, 'String' AS Type FROM IWA_CaseCustomStringField StringField\n"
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

/*
 * Loads the custom fields of a batch of cases and groups them by case id. String, number and
 * timestamp fields come from three tables, which CustomFieldsQuery unions into one derived table.
 * That table is inner-joined to the case table and filtered by an IN list of the batch's ids. Each
 * result row becomes a CustomFieldData through toCustomFieldData, which takes the value column
 * that matches the row's type. A row with an unexpected type or value makes the conversion throw.
 */
package ch.veltavan.ivy.workflow.index.custom.field.impl;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.persistence.restricted.client.query.RecordsetQueryExecutor;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CaseCustomFieldDataProvider {

  private static final Map<Long, List<CustomFieldData>> NO_CUSTOM_FIELDS = Map.of();

  private final RecordsetQueryExecutor<CustomFieldData> executor;
  private final ISqlQuoter quoter;

  public CaseCustomFieldDataProvider() {
    // The persistency service for CaseData supplies the dialect's SQL quoter and also backs the
    // record executor.
    var cps = ISystemDatabasePersistencyService.instance().getClassPersistencyService(CaseData.class);
    this.quoter = ((DatabasePersistencyService) cps.getPersistencyService()).getSqlQuoter();
    this.executor = new RecordsetQueryExecutor<>(cps, CaseCustomFieldDataProvider::toCustomFieldData, null);
  }

  public Map<Long, List<CustomFieldData>> getCustomFieldsOf(List<CaseData> cases) {
    // An empty batch returns early, so no query with an empty IN list is ever built.
    if (cases.isEmpty()) {
      return NO_CUSTOM_FIELDS;
    }
    var query = new CustomFieldsQuery(quoter, cases);
    // groupingBy keeps the query's row order within each list, so a case's fields come sorted by
    // type (NUMBER, STRING, TIMESTAMP). Cases without fields get no key.
    return executor.getResults(query).stream().collect(Collectors.groupingBy(CustomFieldData::parentId));
  }

  private static CustomFieldData toCustomFieldData(Record row) {
    long caseId = toCaseId(row.getField(CustomFieldsQuery.CASE_ID));
    var type = toType(row.getField(CustomFieldsQuery.TYPE));
    var name = toName(row.getField(CustomFieldsQuery.NAME));
    var value = toValue(type, row);
    return new CustomFieldData(caseId, type, name, value);
  }

  private static long toCaseId(Object caseId) {
    API.checkParameterNotNull(caseId, "caseId");
    if (caseId instanceof Number nb) {
      return nb.longValue();
    }

    throw new IllegalArgumentException("CaseId must be a Number but is " + caseId.getClass());
  }

  static String toName(Object name) {
    API.checkParameterNotNull(name, "name");
    return name.toString();
  }

  static CustomFieldType toType(Object type) {
    API.checkParameterNotNull(type, "type");
    // Surrounding whitespace is trimmed before matching a CustomFieldType constant. An unknown
    // name makes valueOf throw IllegalArgumentException.
    return CustomFieldType.valueOf(type.toString().trim());
  }

  static Object toValue(CustomFieldType type, Record row) {
    // Reads only the value column for the row's type. For example, a NUMBER row takes
    // CustomFieldNumberValue and ignores the other two columns. TEXT has no column in the union
    // and is rejected.
    return switch (type) {
      case STRING -> toString(row.getField(CustomFieldsQuery.STRING_VALUE));
      case TEXT -> throw new IllegalArgumentException("Type must be STRING, NUMBER or TIMESTAMP but got " + type);
      case NUMBER -> toNumber(row.getField(CustomFieldsQuery.NUMBER_VALUE));
      case TIMESTAMP -> toDate(row.getField(CustomFieldsQuery.TIMESTAMP_VALUE));

    };
  }

  private static Object toString(Object value) {
    API.checkParameterNotNull(value, "value");
    return value.toString();
  }

  private static Object toNumber(Object value) {
    // Any non-Number value, null included, is rejected. A Number is returned unchanged.
    if (value instanceof Number nb) {
      return nb;
    }
    throw new IllegalArgumentException("Value '" + value + "'is not a Number");
  }

  private static Date toDate(Object value) {
    // Timestamp is tested first because it is a subclass of Date. It is turned into a plain Date
    // with the same milliseconds.
    if (value instanceof Timestamp ts) {
      return new Date(ts.getTime());
    }
    if (value instanceof Date dt) {
      return dt;
    }
    throw new IllegalArgumentException("Value '" + value + "' of type '" + value.getClass() + "' is not Date");
  }

  @SuppressWarnings("serial")
  static final class CustomFieldsQuery extends QueryImpl<CustomFieldData> {

    private static final String ALIAS = "CaseCustomField";
    private static final String CASE_ID = "CustomFieldCaseId";
    private static final String TYPE = "CustomFieldType";
    private static final String NAME = "CustomFieldName";
    private static final String VALUE = "Value";
    static final String STRING_VALUE = "CustomFieldStringValue";
    static final String NUMBER_VALUE = "CustomFieldNumberValue";
    static final String TIMESTAMP_VALUE = "CustomFieldTimestampValue";

    /**
     * The spaces on both sides make the replacement hit only the bare source column Value, not
     * alias names such as CustomFieldStringValue.
     */
    private static final String REPLACE_VALUE = " " + VALUE + " ";
    private static final ColumnName CASE_ID_COLUMN = new ColumnName(ALIAS, CASE_ID);
    private static final ColumnName TYPE_COLUMN = new ColumnName(ALIAS, TYPE);
    /**
     * Each branch fills its own value column and puts NULL in the other value columns. The
     * exception is the timestamp column, which string and number rows fill with CURRENT_TIMESTAMP;
     * toValue never reads that column for them.
     */
    private static final String TABLE = """
    (
    SELECT CaseId AS {1}, 'STRING' AS {2}, Name AS {3}, Value AS {4}, NULL AS {5}, CURRENT_TIMESTAMP AS {6} FROM IWA_CaseCustomStringField StringField
    UNION ALL
    SELECT CaseId AS {1}, 'NUMBER' AS {2}, Name AS {3}, NULL AS {4}, Value AS {5}, CURRENT_TIMESTAMP AS {6} FROM IWA_CaseCustomNumberField NumberField
    UNION ALL
    SELECT CaseId AS {1}, 'TIMESTAMP' AS {2}, Name AS {3}, NULL AS {4}, NULL AS {5}, Value AS {6} FROM IWA_CaseCustomTimestampField TimestampField
    )
    """
            .replace("{1}", CASE_ID).replace("{2}", TYPE).replace("{3}", NAME)
            .replace("{4}", STRING_VALUE).replace("{5}", NUMBER_VALUE).replace("{6}", TIMESTAMP_VALUE);

    private final String table;

    private CustomFieldsQuery(ISqlQuoter quoter, List<CaseData> cases) {
      super();
      this.table = table(quoter);
      // Matches the case primary key to the derived case id. Because this is an inner join, field
      // rows whose case is absent are dropped.
      var joinRelation = new BinaryRelation(
              DbCaseData.PRIMARY_KEY_COLUMN, RelationalOperator.EQUAL, CASE_ID_COLUMN);
      // The case ids become numeric constants in an IN list. For example, cases 4 and 9 give
      // CustomFieldCaseId IN (4, 9).
      var caseIdList = new ListConstant<>(cases.stream().mapToLong(CaseData::getCaseId)
              .mapToObj(NumericConstant::new).toList());
      var filterRelation = new BinaryRelation(CASE_ID_COLUMN, RelationalOperator.IN, caseIdList);
      Join join = Join.innerJoin().joinTableName(table).joinCondition(joinRelation).joinTableAlias(ALIAS).toJoin();
      getQueryBuilder().join(join)
                       .filter(filterRelation)
                       .orderByAsc(CASE_ID_COLUMN)
                       .orderByAsc(TYPE_COLUMN);
    }

    private String table(ISqlQuoter quoter) {
      // If the dialect requires quoting Value, each bare occurrence is replaced by the quoted
      // form, keeping the surrounding spaces.
      if (quoter.mustQuote(VALUE)) {
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        quoter.quoteIdentifier(VALUE, builder);
        builder.append(" ");
        return TABLE.replace(REPLACE_VALUE, builder.toString());
      }
      return TABLE;
    }
  }

}

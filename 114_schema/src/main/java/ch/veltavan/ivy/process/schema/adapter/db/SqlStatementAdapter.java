/*
 * Converts a SQL statement by its kind. A free query of kind ANY keeps only its text and quote
 * flag. Every other kind keeps the table, condition, select, field mappings and order list,
 * delegating fields to MappingsMapAdapter and each order entry to OrderByAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.db;

import ch.veltavan.ivy.process.model.element.activity.value.db.AnyQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.MappingsMapAdapter;
import ch.veltavan.ivy.process.schema.db.SqlStatementSchema;

/**
 * Transform the SqlStatement object to SqlStatementSchema in the json file.
 */
public class SqlStatementAdapter implements SchemaValueAdapter<SqlStatement, SqlStatementSchema> {

  @Override
  public SqlStatementSchema toSchema(SqlStatement value) {
    var schema = new SqlStatementSchema();
    schema.kind = value.getKind();
    // For ANY, only kind, stmt and quote are set, and the method returns early, so the table,
    // fields and orderBy fields of the schema are not filled.
    if (value.getKind() == QueryKind.ANY) {
      var any = value.getAny();
      schema.stmt = any.getQuery();
      schema.quote = any.doQuote();
      return schema;
    }
    schema.table = value.getTable();
    schema.condition = value.getCondition();
    schema.select = value.getSelect();
    schema.fields = new MappingsMapAdapter().toSchema(value.getFields());
    schema.orderBy = value.getOrderBy().stream().map(new OrderByAdapter()::toSchema).toList();
    // Structured kinds write an empty stmt, because the text lives only in the ANY branch.
    schema.stmt = "";
    return schema;
  }

  @Override
  public SqlStatement toValue(SqlStatementSchema schema) {
    // The kind field chooses the branch on reading too. ANY rebuilds only the AnyQuery, while
    // other kinds get AnyQuery.EMPTY and read orderBy, which therefore must be present.
    if (schema.kind == QueryKind.ANY) {
      return SqlStatement.any(new AnyQuery(schema.stmt, schema.quote));
    }
    return new SqlStatement(
            schema.table,
            new MappingsMapAdapter().toValue(schema.fields),
            schema.select,
            schema.orderBy.stream().map(new OrderByAdapter()::toValue).toList(),
            schema.condition,
            schema.kind,
            AnyQuery.EMPTY);
  }
}

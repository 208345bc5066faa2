/*
 * Converts a database step's query. The database name is copied, the SQL part is delegated to
 * SqlStatementAdapter, and the start index and lot size are stored as raw expression text.
 */
package ch.veltavan.ivy.process.schema.adapter.db;

import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.db.DbQuerySchema;

/**
 * Adapter class to map UI {@link DbQuery} to JSON Schema {@link DbQuerySchema}
 *
 */
public class DbQueryAdapter implements SchemaValueAdapter<DbQuery, DbQuerySchema> {

  @Override
  public DbQuerySchema toSchema(DbQuery value) {
    var schema = new DbQuerySchema();
    schema.dbName = value.getDatabaseName();
    schema.sql = new SqlStatementAdapter().toSchema(value.getSql());
    // The model's start index becomes offset and its lot size becomes limit; toValue reads them
    // back in that pairing.
    schema.offset = value.getStartIndex().getRawExpression();
    schema.limit = value.getLotSize().getRawExpression();
    return schema;
  }

  @Override
  public DbQuery toValue(DbQuerySchema schema) {
    return new DbQuery(
            schema.dbName,
            new SqlStatementAdapter().toValue(schema.sql),
            new IvyScriptExpression(schema.offset),
            new IvyScriptExpression(schema.limit));
  }

}

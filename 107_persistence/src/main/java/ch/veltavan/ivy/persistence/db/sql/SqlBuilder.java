/*
 * Shared helper for CrudSqlBuilder and RelatedSqlBuilder that writes identifiers into a caller's
 * StringBuilder using the database service's SQL quoter. The ColumnName and TableColumn overloads
 * reduce to the bare column name. The full-qualified and qualified variants add a quoted table
 * prefix joined by a dot. The default ORDER BY text, primary key ascending, is computed once in
 * the constructor.
 */
package ch.veltavan.ivy.persistence.db.sql;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;

class SqlBuilder
{
  private final DatabasePersistencyService database;
  private final String defaultOrderBy;

  SqlBuilder(Table table, DatabasePersistencyService database)
  {
    this.database = database;

    StringBuilder builder = new StringBuilder();
    appendQuotedIdentifier(builder, table.getPrimaryKeyColumn());
    builder.append(" ASC");
    defaultOrderBy = builder.toString();
  }

  String toQuotedQualifiedIdentifier(String tableName, String column)
  {
    StringBuilder qualifiedIdentifier = new StringBuilder();
    appendQuotedIdentifier(qualifiedIdentifier, tableName);
    qualifiedIdentifier.append('.');
    appendQuotedIdentifier(qualifiedIdentifier, column);
    return qualifiedIdentifier.toString();
  }

  void selectAllColumns(StringBuilder sql, String qualifiedTableName)
  {
    // The whole table name is quoted as a single identifier and .* is then appended unquoted.
    database.getSqlQuoter().quoteIdentifier(qualifiedTableName, sql);
    sql.append(".*");
  }

  void appendQuotedIdentifier(StringBuilder builder, String identifier)
  {
    database.getSqlQuoter().quoteIdentifier(identifier, builder);
  }

  void appendQuotedFullQualifiedIdentifier(StringBuilder builder, ColumnName columnName)
  {
    appendQuotedIdentifier(builder, columnName.getTableName());
    builder.append('.');
    appendQuotedIdentifier(builder, columnName.getName());
  }

  /**
   * Drops the table name carried by the ColumnName and writes only the column.
   */
  void appendQuotedIdentifier(StringBuilder builder, ColumnName columnName)
  {
    appendQuotedIdentifier(builder, columnName.getName());
  }

  void appendQuotedIdentifier(StringBuilder builder, TableColumn column)
  {
    appendQuotedIdentifier(builder, column.getName());
  }

  String getDefaultOrderBy()
  {
    return defaultOrderBy;
  }
}

/*
 * Renders DELETE FROM for one table. The table name is written through AtomToSql like a column,
 * and the base class adds WHERE only if a condition is set.
 */
package ch.veltavan.db.sql;

/**
 * <code>DELETE FROM table WHERE condition</code>
 */
public class DeleteStatement extends SqlStatementWrapper
{
  private final String table;

  public DeleteStatement(String table)
  {
    this.table = table;
  }

  @Override
  public String toSqlString(AtomToSql atomToSql)
  {
    StringBuilder sql = new StringBuilder("DELETE FROM ").append(table(table, atomToSql));
    appendWhereClause(sql, atomToSql);
    return sql.toString();
  }
}

/*
 * Renders an SQL UPDATE: the table, a SET list pairing each column with the value at the same
 * index, then the inherited WHERE clause.
 */
package ch.veltavan.db.sql;

/**
 * <code>UPDATE table SET column = value, ... WHERE condition</code>
 */
public class UpdateStatement extends AbstractInsertUpdateStatement
{
  public UpdateStatement(String table)
  {
    super(table);
  }

  @Override
  public String toSqlString(AtomToSql atomToSql)
  {
    StringBuilder sql = new StringBuilder("UPDATE ").append(table(table, atomToSql)).append("\nSET ");
    // Columns and values are read by the same index, so values needs at least as many entries as
    // columns.
    for (int pos = 0; pos < columns().size(); pos++)
    {
      // A comma goes before every pair but the first, e.g. "a = 1, b = 2".
      if (pos > 0)
      {
        sql.append(", ");
      }
      sql.append(atomToSql.visitColumnName(columns().get(pos)));
      sql.append(" = ");
      sql.append(values().get(pos).acceptVisitor(atomToSql));
    }
    appendWhereClause(sql, atomToSql);
    return sql.toString();
  }
}

/*
 * Renders INSERT INTO with a column list and a value list, each comma-separated and written
 * through the same AtomToSql.
 */
package ch.veltavan.db.sql;

/**
 * <code>INSERT INTO table (columns) VALUES (values)</code>
 */
public class InsertStatement extends AbstractInsertUpdateStatement
{
  public InsertStatement(String table)
  {
    super(table);
  }

  @Override
  public String toSqlString(AtomToSql atomToSql)
  {
    StringBuilder sql = new StringBuilder("INSERT INTO ").append(table(table, atomToSql)).append("\n(");
    // Columns and values are written in separate loops, so each value pairs with its column only
    // by position; both lists must have the same order and length.
    for (int pos = 0; pos < columns().size(); pos++)
    {
      if (pos > 0)
      {
        sql.append(", ");
      }
      sql.append(atomToSql.visitColumnName(columns().get(pos)));
    }
    sql.append(")\nVALUES (");
    for (int pos = 0; pos < values().size(); pos++)
    {
      if (pos > 0)
      {
        sql.append(", ");
      }
      // Values are terms, so a Parameter, a constant or NULL is written the way the given
      // AtomToSql renders it.
      sql.append(values().get(pos).acceptVisitor(atomToSql));
    }
    sql.append(')');
    return sql.toString();
  }
}

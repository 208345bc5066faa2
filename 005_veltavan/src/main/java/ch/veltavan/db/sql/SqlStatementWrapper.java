package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.BooleanExpression;

/**
 * A SQL statement built from terms and a filter. It is rendered to SQL text by an
 * {@link AtomToSql}, which decides how columns, constants and parameters are written.
 */
public abstract class SqlStatementWrapper implements Cloneable
{
  private BooleanExpression whereClause;

  /**
   * @param condition condition of the WHERE clause, or null for none
   */
  public void setWhereClause(BooleanExpression condition)
  {
    this.whereClause = condition;
  }

  /**
   * @return the statement as SQL
   */
  public abstract String toSqlString(AtomToSql atomToSql);

  /**
   * @return the statement as SQL with constants written as literals of the quoter
   */
  public String toSqlString(ISqlQuoter quoter)
  {
    return toSqlString(new AtomToSql(quoter));
  }

  /**
   * Appends <code> WHERE condition</code> if the statement has a condition.
   */
  protected void appendWhereClause(StringBuilder sql, AtomToSql atomToSql)
  {
    if (whereClause != null)
    {
      sql.append("\nWHERE ").append(whereClause.acceptVisitor(atomToSql));
    }
  }

  protected static String table(String table, AtomToSql atomToSql)
  {
    return atomToSql.visitColumnName(new ColumnName(table));
  }

  @Override
  public SqlStatementWrapper clone()
  {
    try
    {
      return (SqlStatementWrapper) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  @Override
  public String toString()
  {
    return toSqlString((ISqlQuoter) null);
  }
}

package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.BooleanExpression;

/**
 * Renders a filter as the condition of a WHERE or ON clause.
 */
public final class WhereClauseToSql
{
  private WhereClauseToSql()
  {
  }

  /**
   * @param filter the filter
   * @param atomToSql renders the terms of the filter
   * @param maximumInExpressions maximum number of values in one IN list, -1 for no limit
   * @param caseSensitive true if the database compares text case sensitively
   * @return the condition
   */
  public static String transform(BooleanExpression filter, AtomToSql atomToSql, int maximumInExpressions,
          boolean caseSensitive)
  {
    atomToSql.setMaximumInExpressions(maximumInExpressions);
    atomToSql.setCaseSensitive(caseSensitive);
    return filter.acceptVisitor(atomToSql);
  }

  /**
   * Appends the condition to the given SQL.
   */
  public static void transform(BooleanExpression filter, StringBuilder sql, AtomToSql atomToSql,
          int maximumInExpressions, boolean caseSensitive)
  {
    sql.append(transform(filter, atomToSql, maximumInExpressions, caseSensitive));
  }
}

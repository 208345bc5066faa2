package ch.veltavan.ivy.db.processbean;

import ch.veltavan.db.sql.AnySqlStatement;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * <p>
 * This is a helper class that fills a sql statement. All SQL statement atoms, variables, IvyScript
 * expressions, and/or local variables are expanded with their current values.
 * </p>
 */
public class SqlExpander
{
  private final IIvyScriptContext context;
  private final IIvyScriptEngine engine;

  /**
   * <p>
   * Creates a new expander.
   * </p>
   *
   * @param statementContext the context where the sql statement is filled.
   * @param ivyScriptEngine the IvyScript engine used to fill the sql statement.
   */
  public SqlExpander(IIvyScriptContext statementContext, IIvyScriptEngine ivyScriptEngine)
  {
    this.context = statementContext;
    this.engine = ivyScriptEngine;
  }

  /**
   * <p>
   * Creates a String described by a sql statement where every atom, variable, IvyScript expression,
   * and/or local variable is expanded with their current value.
   * </p>
   *
   * @param sqlStatement the sql statement that describes the result String.
   * @param dbAdapter this database adapter for which the sql statement should be filled
   * @return String described by a sql statement
   * @throws Exception see {@link IIvyScriptEngine#evaluate(String, IIvyScriptContext)}
   */
  String fillStatement(SqlStatementWrapper sqlStatement, DatabaseAdapter dbAdapter)
          throws Exception
  {
    return fillStatement(sqlStatement, getQuoter(sqlStatement, dbAdapter));
  }

  private static ISqlQuoter getQuoter(SqlStatementWrapper sqlStatement, DatabaseAdapter dbAdapter)
  {
    // This statement opts out of quoting, so evaluated expressions go into the SQL unquoted.
    if (sqlStatement instanceof AnySqlStatement any && !any.quoteIvyScriptExpressions())
    {
      return null;
    }
    return dbAdapter.quoter();
  }

  /**
   * <p>
   * Creates a String described by a sql statement where every atom, variable, IvyScript expression,
   * and/or local variable is expanded with their current value.
   * </p>
   *
   * @param sqlStatement the sql statement that describes the result String.
   * @param quoter the quoter that should be used to fill the sql statement
   *
   * @return String described by a sql statement
   * @throws Exception see {@link IIvyScriptEngine#evaluate(String, IIvyScriptContext)}
   */
  public String fillStatement(SqlStatementWrapper sqlStatement, ISqlQuoter quoter) throws Exception
  {
    EvaluatedAtomToSql atomToSql = new EvaluatedAtomToSql(context, engine, quoter);
    // Each atom, variable and IvyScript expression is evaluated here, so any exception from the
    // script engine propagates to the caller.
    String sql = sqlStatement.toSqlString(atomToSql);
    // Line breaks become spaces only when a quoter is present and disallows them. With a null
    // quoter the text is returned unchanged, including its line breaks.
    if (quoter != null && !quoter.allowsLinebreaks())
    {
      return sql.replace('\n', ' ');
    }
    return sql;
  }
}

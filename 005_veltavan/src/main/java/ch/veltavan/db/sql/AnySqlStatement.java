package ch.veltavan.db.sql;

/**
 * A statement given as text. Regions <code>&lt;%=script%&gt;</code> in it are rendered as
 * {@link Parameter}s labelled with the script, so they are filled with the script's value.
 */
public class AnySqlStatement extends SqlStatementWrapper
{
  private static final String MACRO_START = "<%=";
  private static final String MACRO_END = "%>";

  private final String query;
  private final boolean quoteIvyScriptExpressions;

  /**
   * @param quoteIvyScriptExpressions true to write the values of the scripts as quoted literals,
   *          false to write them as they are
   */
  public AnySqlStatement(String query, boolean quoteIvyScriptExpressions)
  {
    this.query = query;
    this.quoteIvyScriptExpressions = quoteIvyScriptExpressions;
  }

  public boolean quoteIvyScriptExpressions()
  {
    return quoteIvyScriptExpressions;
  }

  public boolean getQuoteIvyScriptExpressions()
  {
    return quoteIvyScriptExpressions;
  }

  @Override
  public String toSqlString(AtomToSql atomToSql)
  {
    StringBuilder sql = new StringBuilder();
    int pos = 0;
    while (pos < query.length())
    {
      int start = query.indexOf(MACRO_START, pos);
      int end = start < 0 ? -1 : query.indexOf(MACRO_END, start + MACRO_START.length());
      if (start < 0 || end < 0)
      {
        sql.append(query, pos, query.length());
        break;
      }
      sql.append(query, pos, start);
      String script = query.substring(start + MACRO_START.length(), end).trim();
      sql.append(atomToSql.visitParameter(new Parameter(script)));
      pos = end + MACRO_END.length();
    }
    return sql.toString();
  }
}

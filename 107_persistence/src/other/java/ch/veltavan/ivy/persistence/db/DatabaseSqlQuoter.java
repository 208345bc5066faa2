/*
 * Wraps another ISqlQuoter and forwards every call unchanged, except identifier quoting, which
 * first passes the identifier through the database service's convertIdentifier.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.sql.ISqlQuoter;

class DatabaseSqlQuoter implements ISqlQuoter
{
  private final ISqlQuoter quoter;
  private final DatabasePersistencyService database;

  DatabaseSqlQuoter(ISqlQuoter quoter, DatabasePersistencyService database)
  {
    this.quoter = quoter;
    this.database = database;
  }


  @Override
  public boolean allowsLinebreaks()
  {
    return quoter.allowsLinebreaks();
  }

  @Override
  public boolean mustQuote(String identifier)
  {
    return quoter.mustQuote(identifier);
  }

  @Override
  public void quoteDateTime(Object value, StringBuilder sb)
  {
    quoter.quoteDateTime(value, sb);

  }

  @Override
  public void quoteIdentifier(String identifier, StringBuilder sb)
  {
    // The database service converts the identifier before the wrapped quoter sees it, while
    // mustQuote still receives the identifier as given.
    quoter.quoteIdentifier(database.convertIdentifier(identifier), sb);
  }

  @Override
  public void quoteString(String string, StringBuilder sb)
  {
    quoter.quoteString(string, sb);
  }

  @Override
  public void quoteStringInCondition(Object value, StringBuilder sb)
  {
    quoter.quoteStringInCondition(value, sb);
  }

}

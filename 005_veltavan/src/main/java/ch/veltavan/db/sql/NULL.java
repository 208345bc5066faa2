package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

/**
 * The SQL NULL as term, e.g. in <code>column IS NULL</code>.
 */
public final class NULL implements Term
{
  private static final NULL SINGLETON = new NULL();

  private NULL()
  {
  }

  public static NULL getSingleton()
  {
    return SINGLETON;
  }

  @Override
  public String toString()
  {
    return "NULL";
  }
}

package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

/**
 * A placeholder <code>?</code> of a prepared statement. The label, if any, names the value that
 * is set for it, e.g. a script whose result is the value.
 */
public class Parameter implements Term
{
  private final String label;

  public Parameter(String label)
  {
    this.label = label;
  }

  public String label()
  {
    return label;
  }

  public String getLabel()
  {
    return label;
  }

  @Override
  public String toString()
  {
    return "?";
  }
}

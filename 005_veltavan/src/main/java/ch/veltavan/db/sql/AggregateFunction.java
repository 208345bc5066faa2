package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

/**
 * A function applied to a term: <code>name(term arguments)</code>, e.g.
 * <code>CONVERT(column, VARCHAR(2000))</code> from name <code>CONVERT</code> and arguments
 * <code>, VARCHAR(2000)</code>.
 */
public class AggregateFunction implements Term
{
  private final String name;
  private final String arguments;
  private final Term term;

  public AggregateFunction(String name, String arguments, Term term)
  {
    this.name = name;
    this.arguments = arguments;
    this.term = term;
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return text written after the term inside the parentheses, may be empty
   */
  public String getArguments()
  {
    return arguments;
  }

  public Term getTerm()
  {
    return term;
  }

  @Override
  public String toString()
  {
    return name + "(" + term + (arguments == null ? "" : arguments) + ")";
  }
}

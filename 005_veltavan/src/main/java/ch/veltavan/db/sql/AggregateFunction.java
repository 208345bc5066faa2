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

  /**
   * A function of a column without further arguments, e.g. <code>MAX(column)</code>.
   * @param name name of the function
   * @param column name of the column
   */
  public AggregateFunction(String name, String column)
  {
    this(name, null, new ColumnName(column));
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

  /**
   * @return the arguments as written after the term: arguments that start with a word (e.g.
   *         <code>AS TEXT</code>) are separated from the term by a blank
   */
  String getArgumentsSql()
  {
    if (arguments == null || arguments.isEmpty())
    {
      return "";
    }
    return Character.isLetterOrDigit(arguments.charAt(0)) ? " " + arguments : arguments;
  }

  public Term getTerm()
  {
    return term;
  }

  @Override
  public String toString()
  {
    return name + "(" + term + getArgumentsSql() + ")";
  }
}

/*
 * Holds one comparison of two terms under a RelationalOperator, e.g. NAME LIKE 'a%'. Visitors
 * reach it through visitBinaryRelation. Equality and the hash both use the operator and the two
 * terms. The static equal() starts a Builder fixed to EQUAL, whose first and second setters fill
 * in the terms before toBinaryRelation creates the relation. toString renders an SQL-like text and
 * wraps the right side of IN and NOT IN in parentheses.
 */
package ch.veltavan.logicalexpression;

import java.util.Objects;

/**
 * Compares two terms with a {@link RelationalOperator}, e.g. <code>column = 'value'</code>.
 */
public class BinaryRelation extends BooleanExpression
{
  private Term firstTerm;
  private RelationalOperator operator;
  private Term secondTerm;

  /**
   * Leaves all three fields null, so toString then gives "null null null", with symbol supplying
   * the middle "null".
   */
  @SuppressWarnings("unused")
  private BinaryRelation()
  {
    // for deserialization
  }

  public BinaryRelation(Term firstTerm, RelationalOperator operator, Term secondTerm)
  {
    this.firstTerm = firstTerm;
    this.operator = operator;
    this.secondTerm = secondTerm;
  }

  /**
   * Starts a builder for an {@link RelationalOperator#EQUAL} relation.
   */
  public static Builder equal()
  {
    return new Builder(RelationalOperator.EQUAL);
  }

  public Term firstTerm()
  {
    return firstTerm;
  }

  public RelationalOperator operator()
  {
    return operator;
  }

  public Term secondTerm()
  {
    return secondTerm;
  }

  public Term getFirstTerm()
  {
    return firstTerm;
  }

  public RelationalOperator getOperator()
  {
    return operator;
  }

  public Term getSecondTerm()
  {
    return secondTerm;
  }

  @Override
  public <R> R acceptVisitor(IExpressionVisitor<R> visitor)
  {
    return visitor.visitBinaryRelation(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof BinaryRelation other))
    {
      return false;
    }
    // The operator can be compared with == because enum constants are singletons; Objects.equals
    // lets two null terms compare equal.
    return operator == other.operator
            && Objects.equals(firstTerm, other.firstTerm)
            && Objects.equals(secondTerm, other.secondTerm);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(firstTerm, operator, secondTerm);
  }

  /**
   * A readable, SQL like form, e.g. <code>NAME LIKE 'a%'</code> or <code>ID IN (1, 2)</code>.
   */
  @Override
  public String toString()
  {
    String second = String.valueOf(secondTerm);
    // A list term's own text has no parentheses, so they are added here: a list of 1 and 2 under
    // IN renders as ID IN (1, 2).
    if (operator == RelationalOperator.IN || operator == RelationalOperator.NOT_IN)
    {
      second = "(" + second + ")";
    }
    return firstTerm + " " + symbol(operator) + " " + second;
  }

  private static String symbol(RelationalOperator operator)
  {
    // Checked before the switch because switching on a null enum throws NullPointerException.
    if (operator == null)
    {
      return "null";
    }
    // The switch expression has no default, so the compiler needs a case for each
    // RelationalOperator constant; a new constant without a case here does not compile.
    return switch (operator)
    {
      case EQUAL -> "=";
      case SMALLER -> "<";
      case LARGER -> ">";
      case EQUAL_OR_SMALLER -> "<=";
      case EQUAL_OR_LARGER -> ">=";
      case UNEQUAL -> "<>";
      case LIKE -> "LIKE";
      case LIKE_IGNORE_CASE -> "LIKE (ignore case)";
      case NOT_LIKE -> "NOT LIKE";
      case NOT_LIKE_IGNORE_CASE -> "NOT LIKE (ignore case)";
      case IS -> "IS";
      case IS_NOT -> "IS NOT";
      case EQUAL_IGNORE_CASE -> "= (ignore case)";
      case UNEQUAL_IGNORE_CASE -> "<> (ignore case)";
      case IN -> "IN";
      case NOT_IN -> "NOT IN";
    };
  }

  /**
   * Builds a relation with a given operator from its two terms.
   */
  public static final class Builder
  {
    private final RelationalOperator operator;
    private Term first;
    private Term second;

    private Builder(RelationalOperator operator)
    {
      this.operator = operator;
    }

    public Builder first(Term term)
    {
      this.first = term;
      return this;
    }

    public Builder second(Term term)
    {
      this.second = term;
      return this;
    }

    /**
     * Terms that were never set stay null; the builder does no checks.
     */
    public BinaryRelation toBinaryRelation()
    {
      return new BinaryRelation(first, operator, second);
    }
  }
}

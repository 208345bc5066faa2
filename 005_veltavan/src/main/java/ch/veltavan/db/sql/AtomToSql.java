/*
 * Walks a filter expression tree through the visitor callbacks and concatenates SQL text: AND, OR
 * and NOT nodes become parenthesised conditions, binary relations become operator expressions, and
 * each term passes through visitTerm to a type-specific method that subclasses may override.
 * Column names, strings and date-times are quoted by the given quoter when there is one. While a
 * relation is rendered, outerRelation holds its SQL operator so term methods can see their
 * context; it is saved and restored around each relation.
 */
package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.AnyExpression;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ComplexExpression;
import ch.veltavan.logicalexpression.DateTimeConstant;
import ch.veltavan.logicalexpression.IExpressionVisitor;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;
import ch.veltavan.logicalexpression.Term;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a filter, a {@link BooleanExpression} with its {@link Term}s, as SQL. Subclasses change
 * how single terms are written, e.g. constants as parameters <code>?</code>.
 */
public class AtomToSql implements IExpressionVisitor<String>
{
  private final ISqlQuoter quoter;
  private final boolean fullyQualifyColumns;
  /**
   * -1, or any value up to 0, means no limit, since inList only splits for values above 0.
   */
  private int maximumInExpressions = -1;
  private boolean caseSensitive = true;
  /**
   * SQL operator of the relation whose terms are being rendered, null outside of a relation.
   */
  private String outerRelation;

  public AtomToSql(ISqlQuoter quoter)
  {
    this(quoter, true);
  }

  /**
   * @param fullyQualifyColumns true to write columns with their table name
   */
  public AtomToSql(ISqlQuoter quoter, boolean fullyQualifyColumns)
  {
    this.quoter = quoter;
    this.fullyQualifyColumns = fullyQualifyColumns;
  }

  public ISqlQuoter getQuoter()
  {
    return quoter;
  }

  /**
   * @return SQL operator of the relation whose terms are being rendered, e.g. <code>=</code> or
   *         <code>LIKE</code>, or null if no relation is being rendered
   */
  protected String getOuterRelation()
  {
    return outerRelation;
  }

  /**
   * @param maximumInExpressions maximum number of values in one IN list, -1 for no limit. Longer
   *          lists are split into several IN conditions.
   */
  void setMaximumInExpressions(int maximumInExpressions)
  {
    this.maximumInExpressions = maximumInExpressions;
  }

  /**
   * @param caseSensitive true if the database compares text case sensitively, so comparisons that
   *          ignore the case need UPPER on both sides
   */
  void setCaseSensitive(boolean caseSensitive)
  {
    this.caseSensitive = caseSensitive;
  }

  @Override
  public String visitExpression(BooleanExpression expr)
  {
    // Any expression without a dedicated visit method fails here instead of producing SQL.
    throw new IllegalArgumentException("Cannot render expression " + expr + " as SQL");
  }

  @Override
  public String visitComplexExpression(ComplexExpression expr, boolean isAnd)
  {
    List<BooleanExpression> arguments = expr.getMyArguments();
    if (arguments.isEmpty())
    {
      // An empty AND holds always, an empty OR never.
      return isAnd ? "1=1" : "1=0";
    }
    // A single argument is rendered without extra parentheses; three arguments of an AND give (a
    // AND b AND c), and nested AND or OR arguments bring their own parentheses.
    if (arguments.size() == 1)
    {
      return arguments.get(0).acceptVisitor(this);
    }
    StringBuilder sql = new StringBuilder();
    sql.append('(');
    boolean first = true;
    for (BooleanExpression argument : arguments)
    {
      if (!first)
      {
        sql.append(isAnd ? " AND " : " OR ");
      }
      first = false;
      sql.append(argument.acceptVisitor(this));
    }
    sql.append(')');
    return sql.toString();
  }

  @Override
  public String visitAnd(And and)
  {
    return visitComplexExpression(and, true);
  }

  @Override
  public String visitOr(Or or)
  {
    return visitComplexExpression(or, false);
  }

  @Override
  public String visitNot(Not not)
  {
    return "NOT (" + not.getArgument().acceptVisitor(this) + ")";
  }

  @Override
  public String visitBinaryRelation(BinaryRelation rel)
  {
    RelationalOperator operator = rel.operator();
    Term first = rel.firstTerm();
    Term second = rel.secondTerm();
    // Comparing with NULL via = or <> is rewritten to IS or IS NOT, e.g. col = NULL becomes col IS
    // NULL; only a NULL in second position is recognised.
    if (second instanceof NULL)
    {
      if (operator == RelationalOperator.EQUAL)
      {
        operator = RelationalOperator.IS;
      }
      else if (operator == RelationalOperator.UNEQUAL)
      {
        operator = RelationalOperator.IS_NOT;
      }
    }
    // A literal list goes to inList, which may split it; an IN whose second term is anything else,
    // such as a subquery, is rendered below inside parentheses.
    if ((operator == RelationalOperator.IN || operator == RelationalOperator.NOT_IN) &&
            second instanceof ListConstant<?> list)
    {
      return inList(first, operator, list);
    }
    String sqlOperator = toSqlOperator(operator);
    // UPPER is only added when the database compares case sensitively: EQUAL_IGNORE_CASE then
    // renders as UPPER(col) = UPPER(value), otherwise as col = value.
    boolean upper = caseSensitive && ignoresCase(operator);
    // Saved and restored in finally so nested rendering and exceptions leave the enclosing
    // relation's operator in place.
    String previous = outerRelation;
    outerRelation = sqlOperator;
    try
    {
      StringBuilder sql = new StringBuilder();
      appendTerm(sql, first, upper);
      sql.append(' ').append(sqlOperator).append(' ');
      if (operator == RelationalOperator.IN || operator == RelationalOperator.NOT_IN)
      {
        sql.append('(').append(second.acceptVisitor(this)).append(')');
      }
      else
      {
        appendTerm(sql, second, upper);
      }
      return sql.toString();
    }
    finally
    {
      outerRelation = previous;
    }
  }

  private String inList(Term first, RelationalOperator operator, ListConstant<?> list)
  {
    List<? extends Term> values = list.getValues();
    boolean in = operator == RelationalOperator.IN;
    if (values.isEmpty())
    {
      // No value is in an empty list.
      return in ? "1=0" : "1=1";
    }
    // Five values with a maximum of 2 make chunks of 2, 2 and 1, rendered as (c IN (1, 2) OR c IN
    // (3, 4) OR c IN (5)); NOT IN chunks are joined with AND, since the value must be absent from
    // each of them.
    int chunkSize = maximumInExpressions > 0 ? maximumInExpressions : values.size();
    List<String> parts = new ArrayList<>();
    String previous = outerRelation;
    outerRelation = toSqlOperator(operator);
    try
    {
      for (int start = 0; start < values.size(); start += chunkSize)
      {
        List<? extends Term> chunk = values.subList(start, Math.min(start + chunkSize, values.size()));
        StringBuilder sql = new StringBuilder();
        // Ignore-case handling does not apply to IN lists, so the left term is never wrapped in
        // UPPER here.
        appendTerm(sql, first, false);
        sql.append(' ').append(outerRelation).append(" (");
        sql.append(new ListConstant<>(chunk).acceptVisitor(this));
        sql.append(')');
        parts.add(sql.toString());
      }
    }
    finally
    {
      outerRelation = previous;
    }
    // A single chunk is returned without the outer parentheses.
    if (parts.size() == 1)
    {
      return parts.get(0);
    }
    return "(" + String.join(in ? " OR " : " AND ", parts) + ")";
  }

  private void appendTerm(StringBuilder sql, Term term, boolean upper)
  {
    if (upper)
    {
      sql.append("UPPER(").append(term.acceptVisitor(this)).append(')');
    }
    else
    {
      sql.append(term.acceptVisitor(this));
    }
  }

  private static boolean ignoresCase(RelationalOperator operator)
  {
    return switch (operator)
    {
      case LIKE_IGNORE_CASE, NOT_LIKE_IGNORE_CASE, EQUAL_IGNORE_CASE, UNEQUAL_IGNORE_CASE -> true;
      default -> false;
    };
  }

  private static String toSqlOperator(RelationalOperator operator)
  {
    // The switch has no default, so a new RelationalOperator constant needs a case here before the
    // code compiles.
    return switch (operator)
    {
      case EQUAL, EQUAL_IGNORE_CASE -> "=";
      case UNEQUAL, UNEQUAL_IGNORE_CASE -> "<>";
      case SMALLER -> "<";
      case LARGER -> ">";
      case EQUAL_OR_SMALLER -> "<=";
      case EQUAL_OR_LARGER -> ">=";
      case LIKE, LIKE_IGNORE_CASE -> "LIKE";
      case NOT_LIKE, NOT_LIKE_IGNORE_CASE -> "NOT LIKE";
      case IS -> "IS";
      case IS_NOT -> "IS NOT";
      case IN -> "IN";
      case NOT_IN -> "NOT IN";
    };
  }

  /**
   * Passes the term to the visit method of its kind.
   */
  @Override
  public String visitTerm(Term term)
  {
    // Types are tested in this order and the first match wins; a term of any other type throws.
    if (term instanceof ColumnName column)
    {
      return visitColumnName(column);
    }
    if (term instanceof Parameter parameter)
    {
      return visitParameter(parameter);
    }
    if (term instanceof StringConstant constant)
    {
      return visitStringConstant(constant);
    }
    if (term instanceof NumericConstant constant)
    {
      return visitNumericConstant(constant);
    }
    if (term instanceof DateTimeConstant constant)
    {
      return visitDateTimeConstant(constant);
    }
    if (term instanceof ListConstant<?> constant)
    {
      return visitListConstant(constant);
    }
    if (term instanceof SubQuery subQuery)
    {
      return visitSubQuery(subQuery);
    }
    if (term instanceof NULL nullTerm)
    {
      return visitNull(nullTerm);
    }
    if (term instanceof AnyExpression expression)
    {
      return visitAnyExpression(expression);
    }
    if (term instanceof AggregateFunction function)
    {
      return visitAggregateFunction(function);
    }
    throw new IllegalArgumentException("Cannot render term " + term + " as SQL");
  }

  public String visitColumnName(ColumnName col)
  {
    StringBuilder sql = new StringBuilder();
    // The table prefix is written only when qualification is on and the column has a table;
    // without a quoter the names go out unquoted, e.g. orders.id.
    if (fullyQualifyColumns && col.getTableName() != null)
    {
      quoteIdentifier(col.getTableName(), sql);
      sql.append('.');
    }
    quoteIdentifier(col.getName(), sql);
    return sql.toString();
  }

  private void quoteIdentifier(String identifier, StringBuilder sql)
  {
    if (quoter == null)
    {
      sql.append(identifier);
    }
    else
    {
      quoter.quoteIdentifier(identifier, sql);
    }
  }

  public String visitParameter(Parameter parameter)
  {
    // Every parameter becomes a JDBC placeholder regardless of its label; AnySqlStatement replaces
    // each <%=...%> region with this result.
    return "?";
  }

  public String visitStringConstant(StringConstant stringConstant)
  {
    // Without a quoter, or for a null value, the constant's own toString is used instead of
    // quoting.
    if (quoter == null || stringConstant.getValue() == null)
    {
      return stringConstant.toString();
    }
    StringBuilder sql = new StringBuilder();
    quoter.quoteString(stringConstant.getValue(), sql);
    return sql.toString();
  }

  public String visitNumericConstant(NumericConstant numericConstant)
  {
    return String.valueOf(numericConstant.getValue());
  }

  public String visitDateTimeConstant(DateTimeConstant dateTimeConstant)
  {
    if (quoter == null || dateTimeConstant.getValue() == null)
    {
      return dateTimeConstant.toString();
    }
    StringBuilder sql = new StringBuilder();
    quoter.quoteDateTime(dateTimeConstant.getValue(), sql);
    return sql.toString();
  }

  /**
   * The values separated by commas, without surrounding parentheses.
   */
  public String visitListConstant(ListConstant<? extends Term> listConstant)
  {
    // An empty list renders as the empty string; callers supply the parentheses around the result.
    StringBuilder sql = new StringBuilder();
    boolean first = true;
    for (Term term : listConstant.getValues())
    {
      if (!first)
      {
        sql.append(", ");
      }
      first = false;
      sql.append(term.acceptVisitor(this));
    }
    return sql.toString();
  }

  /**
   * The SQL of the query, without surrounding parentheses.
   */
  public String visitSubQuery(SubQuery subQuery)
  {
    // Rendered by the subquery itself, so this visitor's quoter and column settings do not reach
    // into it.
    return subQuery.toString();
  }

  public String visitNull(NULL nullTerm)
  {
    return "NULL";
  }

  public String visitAnyExpression(AnyExpression expression)
  {
    return String.valueOf(expression.getExpression());
  }

  public String visitAggregateFunction(AggregateFunction function)
  {
    StringBuilder sql = new StringBuilder();
    sql.append(function.getName()).append('(');
    // The inner term goes through this visitor, so a column inside gets quoted and qualified; the
    // arguments follow as text, e.g. CAST(col AS TEXT) with a blank before a word, CONVERT(col,
    // VARCHAR(2000)) without one.
    sql.append(function.getTerm().acceptVisitor(this));
    sql.append(function.getArgumentsSql());
    sql.append(')');
    return sql.toString();
  }
}

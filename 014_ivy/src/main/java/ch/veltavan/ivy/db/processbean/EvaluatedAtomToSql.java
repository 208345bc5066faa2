/*
 * Renders an SQL atom tree to text, evaluating parameter labels and free expressions as IvyScript
 * in the given context and inlining each value as an SQL literal. Under an equality relation, or
 * with no surrounding relation, default values become NULL. Ivy date types are mapped to JDBC date
 * types and formatted by the quoter, or by stringRep when there is no quoter. Numbers and booleans
 * stay unquoted unless a % wildcard was written around the script. Other values are quoted, and
 * the surrounding relation decides between plain quoting and LIKE-aware quoting.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.db.sql.AtomToSql;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.Parameter;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.logicalexpression.AnyExpression;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;

class EvaluatedAtomToSql extends AtomToSql
{
  private final IIvyScriptContext context;
  private final IIvyScriptEngine scriptEngine;

  EvaluatedAtomToSql(IIvyScriptContext context, IIvyScriptEngine scriptEngine, ISqlQuoter sqlQuoter)
  {
    super(sqlQuoter);
    this.context = context;
    this.scriptEngine = scriptEngine;
  }

  /**
   * Expands a parameter with a label by evaluating the label as script;
   * other parameters are rendered by the default implementation.
   *
   * @param parameter parameter to visit
   * @return sql representation of the parameter
   */
  @Override
  public String visitParameter(Parameter parameter)
  {
    var script = parameter.label();
    if (StringUtils.isNotBlank(script))
    {
      return expandToSqlString(script);
    }
    // A parameter without a label is rendered by the superclass.
    return super.visitParameter(parameter);
  }

  /**
   * Expression text is always evaluated as script, for example the right sides that AtomSqlFactory
   * builds from write mappings.
   */
  public String visitAnyExpression(AnyExpression any)
  {
    return expandToSqlString(any.expression());
  }

  private String expandToSqlString(String script)
  {
    // A leading or trailing % is stripped before evaluation and added back to the rendered value.
    var expression = new Expression(script);
    var object = execute(expression.getScript());
    return objectToString(object, expression);
  }

  /**
   * Evaluates the script. Default values are returned as <code>null</code>
   * when there is no outer relation or it is an equality check.
   *
   * @param expr script to evaluate
   * @return evaluation result
   */
  private Object execute(String expr)
  {
    // The relation is read before evaluation. For example, under "=" a default object renders as
    // NULL, while under ">" it is kept and rendered as a value.
    String op = getOuterRelation();
    try
    {
      Object object = scriptEngine.execute(expr, context);
      if ((op == null || "=".equals(op) || "<>".equals(op)) && IvyDefaultValues.isDefaultObject(object))
      {
	return null;
      }
      return object;
    }
    catch (IvyScriptRuntimeException | IvyScriptParserException e)
    {
      // Only script parse and runtime errors are wrapped here; other exceptions propagate
      // unchanged.
      throw new RuntimeException("Failed to expand term " + expr, e);
    }
  }

  private String objectToString(Object data, Expression expr)
  {
    if (data == null)
    {
      // The unquoted keyword is returned, so wildcards and quoting are not applied.
      return "NULL";
    }
    data = adaptToSqlTypes(data);
    StringBuilder sb = new StringBuilder();
    // After mapping, java.sql Date, Time and Timestamp values are all java.util.Date and are
    // rendered as date literals, never with wildcards.
    if (data instanceof Date)
    {
      if (getQuoter() == null)
      {
	return stringRep(((Date)data));
      }
      else
      {
	getQuoter().quoteDateTime(data, sb); 
	return sb.toString();
      }
    }

    String value = expr.toValue(data);
    // Example: the script "%n%" evaluating to 5 gives "%5%", which gets quoted. A bare "n"
    // evaluating to 5 gives 5 unquoted.
    if (getQuoter() == null ||
	((data instanceof Number || data instanceof Boolean) &&
	 !expr.hasWildcards()))
    {
      return value;
    }
    quoteValue(sb, value);
    return sb.toString();
  }

  /**
   * Time gives HH:mm:ss, java.sql.Date gives yyyy-MM-dd, and any other Date, including Timestamp,
   * gives both parts separated by a space.
   */
  public static String stringRep(Date date)
  {
    StringBuffer sb = new StringBuffer();
    stringRep(date, sb);
    return sb.toString();
  }

  public static void stringRep(Date date, StringBuffer sb)
  {
    if (date instanceof java.sql.Time)
    {
      stringRep(date, false, true, sb);
    }
    else if (date instanceof java.sql.Date)
    {
      stringRep(date, true, false, sb);
    }
    else
    {
      stringRep(date, true, true, sb);
    }
  }

  public static void stringRep(Date date, boolean yymmdd, boolean hhmmss, StringBuffer sb)
  {
    // The fields are read in the JVM's default time zone.
    var cal = new GregorianCalendar();
    cal.setTime(date);

    if (yymmdd)
    {
      sb.append(cal.get(Calendar.YEAR));
      sb.append('-');
      // Calendar.MONTH counts from 0, so March (2) is written as "03".
      append2Digits(sb, 1 + cal.get(Calendar.MONTH));
      sb.append('-');
      append2Digits(sb, cal.get(Calendar.DAY_OF_MONTH));
      if (hhmmss)
      {
	sb.append(' ');
      }
    }

    if (hhmmss)
    {
      append2Digits(sb, cal.get(Calendar.HOUR_OF_DAY));
      sb.append(':');
      append2Digits(sb, cal.get(Calendar.MINUTE));
      sb.append(':');
      append2Digits(sb, cal.get(Calendar.SECOND));
    }
  }

  private static void append2Digits(StringBuffer sb, int number)
  {
    // Only values 0 to 9 are padded: 7 becomes "07" and 12 stays "12". The year is appended
    // unpadded.
    if (number < 10)
    {
      sb.append('0');
    }
    sb.append(number);
  }

  private void quoteValue(StringBuilder sb, String value)
  {
    // With no relation, or a relation ending in LIKE such as NOT LIKE, plain string quoting is
    // used. Any other relation uses the condition variant of the quoter.
    if (getOuterRelation() == null || getOuterRelation().toUpperCase().endsWith("LIKE"))
    {
      getQuoter().quoteString(value, sb);
    }
    else
    {
      getQuoter().quoteStringInCondition(value, sb);
    }
  }

  /**
   * Only these three Ivy types are converted. Every other object is returned unchanged.
   */
  private static Object adaptToSqlTypes(Object data)
  {
    if (data instanceof ch.veltavan.ivy.scripting.objects.Date)
    {
      data = IvyAdapterRuleRepository.getInstance().mapTo(data, MetaType.valueOf(java.sql.Date.class));
    }
    else if (data instanceof DateTime)
    {
      data = IvyAdapterRuleRepository.getInstance().mapTo(data, MetaType.valueOf(Timestamp.class));
    }
    else if (data instanceof ch.veltavan.ivy.scripting.objects.Time)
    {
      data = IvyAdapterRuleRepository.getInstance().mapTo(data, MetaType.valueOf(Time.class));
    }
    return data;
  }

  /**
   * Splits at most one leading and one trailing % off a script. For example, "%name%" gives the
   * script "name" with both flags set. A lone "%" sets only the leading flag and leaves an empty
   * script.
   */
  static class Expression
  {
    private final String script;
    private final boolean startsWithWildcard;
    private final boolean endsWithWildcard;

    Expression(String expression)
    {
      String expr = expression.trim();
      startsWithWildcard = expr.startsWith("%");
      if (startsWithWildcard)
      {
	expr = expr.substring(1);
      }
      endsWithWildcard = expr.endsWith("%");
      if (endsWithWildcard)
      {
	expr = expr.substring(0, expr.length()-1);
      }
      script = expr;
    }

    String getScript()
    {
      return script;
    }

    boolean hasWildcards()
    {
      if (startsWithWildcard || endsWithWildcard)
      {
	return true;
      }
      return false;
    }

    String toValue(Object data)
    {
      String value;
      if (data instanceof Boolean)
      {
	// A Boolean becomes 1 or 0 rather than true or false.
	value = (Boolean)data ? "1" : "0";
      }
      else
      {
	value = data.toString();
      }
      if (startsWithWildcard)
      {
	value = "%"+value;
      }
      if (endsWithWildcard)
      {
	value = value + "%";
      }
      return value;
    }
  }

}

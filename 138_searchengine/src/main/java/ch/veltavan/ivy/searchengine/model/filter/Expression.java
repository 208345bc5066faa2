package ch.veltavan.ivy.searchengine.model.filter;

import ch.veltavan.ivy.searchengine.client.agg.CommandParserException;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression of a filter on one field: values separated by spaces, e.g.
 * <code>DONE DESTROYED</code>. A value that contains spaces is quoted, and quotes within it are
 * escaped with a backslash, e.g. <code>"IT \"Manager\""</code>.
 */
public record Expression(String expression) {

  public boolean isBlank() {
    return expression == null || expression.isBlank();
  }

  /**
   * @return the whole expression as one value, without its quotes and escapes
   */
  public String unescaped() {
    if (expression == null) {
      return "";
    }
    return unescape(expression.trim());
  }

  /**
   * @return the values as given, quotes and escapes included
   */
  public List<String> values() {
    var values = new ArrayList<String>();
    if (expression == null) {
      return values;
    }
    var value = new StringBuilder();
    boolean quoted = false;
    for (int pos = 0; pos < expression.length(); pos++) {
      char ch = expression.charAt(pos);
      if (ch == '\\' && pos + 1 < expression.length()) {
        value.append(ch).append(expression.charAt(++pos));
      } else if (ch == '"') {
        quoted = !quoted;
        value.append(ch);
      } else if (Character.isWhitespace(ch) && !quoted) {
        addValue(values, value);
      } else {
        value.append(ch);
      }
    }
    addValue(values, value);
    return values;
  }

  /**
   * @return the values without their quotes and escapes
   */
  public List<String> unescapedValues() {
    return values().stream().map(Expression::unescape).toList();
  }

  private static void addValue(List<String> values, StringBuilder value) {
    if (value.length() > 0) {
      values.add(value.toString());
      value.setLength(0);
    }
  }

  private static String unescape(String value) {
    var result = new StringBuilder();
    for (int pos = 0; pos < value.length(); pos++) {
      char ch = value.charAt(pos);
      if (ch == '\\' && pos + 1 < value.length()) {
        result.append(value.charAt(++pos));
      } else if (ch != '"') {
        result.append(ch);
      }
    }
    return result.toString();
  }

  /**
   * The operator a range value starts with, e.g. <code>&gt;=5</code>.
   */
  public enum ComparisonOperator {
    GREATER_THAN_OR_EQUAL(">=", "gte"),
    LESS_THAN_OR_EQUAL("<=", "lte"),
    GREATER_THAN(">", "gt"),
    LESS_THAN("<", "lt");

    private final String symbol;
    private final String expression;

    ComparisonOperator(String symbol, String expression) {
      this.symbol = symbol;
      this.expression = expression;
    }

    /**
     * @param value a value of a range filter
     * @return the operator the value starts with
     * @throws CommandParserException if the value starts with no operator
     */
    public static ComparisonOperator evalute(String value) {
      for (var operator : values()) {
        if (value.startsWith(operator.symbol)) {
          return operator;
        }
      }
      throw new CommandParserException("Value '" + value + "' must start with one of the operators <, >, <= or >=.");
    }

    static boolean startsWithOperator(String value) {
      return value.startsWith("<") || value.startsWith(">");
    }

    /**
     * @return the value without the operator
     */
    public String removeFrom(String value) {
      return value.substring(symbol.length()).trim();
    }

    /**
     * @return the name of the operator in a range query
     */
    public String toExpression() {
      return expression;
    }
  }
}

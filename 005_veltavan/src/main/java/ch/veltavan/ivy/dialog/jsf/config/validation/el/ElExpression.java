/*
 * Immutable wrapper for EL expression text, compared and hashed by that text alone.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import java.util.Objects;

public final class ElExpression {

  private final String expression;

  private ElExpression(String expression) {
    // Null is stored as an empty string, so hashCode and equals never meet null.
    if (expression == null) {
      expression = "";
    }
    this.expression = expression;
  }

  public String expression() {
    return expression;
  }

  @Override
  public String toString() {
    return "ElExpression [expression=" + expression + "]";
  }

  @Override
  public int hashCode() {
    return expression.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    var other = (ElExpression) obj;
    return Objects.equals(this.expression, other.expression);
  }

  public static ElExpression of(String expression) {
    return new ElExpression(expression);
  }

  /**
   * Adds the EL delimiters: ofRaw("bean.name") holds "#{bean.name}".
   */
  public static ElExpression ofRaw(String rawExpression) {
    return of("#{" + rawExpression + "}");
  }

}

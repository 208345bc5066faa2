/*
 * Wraps a script string as a value. Emptiness is judged by blankness, so null, "" and
 * whitespace-only scripts all count as empty.
 */
package ch.veltavan.ivy.process.model.element.value;

import org.apache.commons.lang3.StringUtils;

public record IvyScriptExpression(String script) {

  /**
   * Shared instance for an expression with no script.
   */
  public static final IvyScriptExpression EMPTY = new IvyScriptExpression("");

  public static IvyScriptExpression script(String script) {
    return new IvyScriptExpression(script);
  }
  
  /**
   * Raw expression.
   * 
   * @return script
   */
  public String getRawExpression() {
    return script;
  }

  public boolean isEmpty() {
    return StringUtils.isBlank(getRawExpression());
  }

  public boolean isNotEmpty() {
    return !isEmpty();
  }

  @Override
  public String toString() {
    return script;
  }
}

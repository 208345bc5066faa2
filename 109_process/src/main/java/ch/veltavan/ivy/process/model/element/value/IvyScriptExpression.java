package ch.veltavan.ivy.process.model.element.value;

import org.apache.commons.lang3.StringUtils;

/**
 * A raw Ivy Script expression.
 */
public record IvyScriptExpression(String script)
{
  /**
   * An empty script, which isEmpty reports as empty.
   */
  public static final IvyScriptExpression EMPTY = new IvyScriptExpression("");

  /**
   * @return a script with the {@link IvyScriptExpression#script}
   */
  public static IvyScriptExpression script(String script)
  {
    return new IvyScriptExpression(script);
  }

  /**
   * @return the raw script.
   */
  public String getRawExpression()
  {
    return script;
  }

/**
 * Return is the script empty, or not.
 * @return true if {@link IvyScriptExpression#script} is blank, otherwise false
 */
  public boolean isEmpty()
  {
    // A null script, or one containing only whitespace, also counts as empty.
    return StringUtils.isBlank(getRawExpression());
  }

/**
 * Return is the script not empty, or not.
 * @return true if {@link IvyScriptExpression#script} is not blank, otherwise false
 */
  public boolean isNotEmpty()
  {
    return !isEmpty();
  }

  @Override
  public final String toString()
  {
    // Returns the raw script unchanged, which may be null. This method is final, so subtypes
    // cannot change it.
    return script;
  }
}

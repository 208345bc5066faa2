package ch.veltavan.ivy.process.model.element.value;

import org.apache.commons.lang3.StringUtils;

/**
 * A raw macro expression.
 */
public record MacroExpression(String raw)
{
  /**
   * An empty macro, which isEmpty reports as empty.
   */
  public static final MacroExpression EMPTY = new MacroExpression("");

  /**
   * @return a macro with the {@link MacroExpression} raw
   */
  public static MacroExpression macro(String raw)
  {
    return new MacroExpression(raw);
  }

  /**
   * @return the rawMacro.
   */
  public String getRawMacro()
  {
    return raw;
  }

  /**
   * Return is the macro empty, or not.
   * @return true if {@link MacroExpression#raw} is blank, otherwise false
   */
  public boolean isEmpty()
  {
    // A null macro, or one containing only whitespace, also counts as empty.
    return StringUtils.isBlank(getRawMacro());
  }

  /**
   * Return is the macro not empty, or not.
   * @return true if {@link MacroExpression#raw} is not blank, otherwise false
   */
  public boolean isNotEmpty()
  {
    return !isEmpty();
  }


  @Override
  public String toString()
  {
    // Returns the raw macro, not the default record form.
    return raw;
  }
}

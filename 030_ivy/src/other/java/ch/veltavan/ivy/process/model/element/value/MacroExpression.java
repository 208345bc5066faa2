/*
 * Wraps a raw macro expression string, with EMPTY as a shared instance for an empty macro.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.model.SimpleValueObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Value object holding a raw macro expression.
 */
public class MacroExpression extends SimpleValueObject<String>
{
  public static final MacroExpression EMPTY = new MacroExpression("");
  
  public MacroExpression(String rawMacro)
  {
    super(rawMacro);
  }
  
  public String getRawMacro()
  {
    return getValue();
  }
  
  public boolean isEmpty()
  {
    // A null or whitespace-only macro counts as empty, but getRawMacro returns it as stored.
    return StringUtils.isBlank(getRawMacro());
  }
  
  public boolean isNotEmpty()
  {
    return ! isEmpty();
  }
}

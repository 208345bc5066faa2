/*
 * Wraps a raw IvyScript expression string; EMPTY is a shared instance holding an empty script.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.model.SimpleValueObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Value object holding a raw IvyScript expression.
 */
public class IvyScriptExpression extends SimpleValueObject<String>
{
  public static final IvyScriptExpression EMPTY = new IvyScriptExpression("");
  
  public IvyScriptExpression(String script)
  {
    super(script);
  }
  
  public String getRawExpression()
  {
    return getValue();
  }
  
  public boolean isEmpty()
  {
    // Null, empty or whitespace-only scripts count as empty, while getRawExpression still returns
    // them unchanged.
    return StringUtils.isBlank(getRawExpression());
  }
  
  public boolean isNotEmpty()
  {
    return ! isEmpty();
  }
}

/*
 * Reports an attempt to write a field that the script may only read, carrying the field name in
 * the message and through getFieldName.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import java.text.MessageFormat;

@SuppressWarnings("nls")
public class IvyScriptReadOnlyException extends IvyScriptInvocationException
{
  private static final long serialVersionUID = 1L;
  private final String fFieldName;

  public IvyScriptReadOnlyException(String fieldName)
  {
    super(MessageFormat.format("Field {0} is read only", fieldName));
    fFieldName = fieldName;
  }

  public String getFieldName()
  {
    return fFieldName;
  }
}

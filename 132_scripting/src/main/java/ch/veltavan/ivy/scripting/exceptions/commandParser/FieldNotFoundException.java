/*
 * Command parser exception that records the class name and field name of a field that was not
 * found, with no message or cause, only the two names for callers to read.
 */
package ch.veltavan.ivy.scripting.exceptions.commandParser;

@SuppressWarnings("serial")
public class FieldNotFoundException extends IvyScriptCommandParserException
{

  private String fClassName;
  private String fFieldName;

  public FieldNotFoundException(String className, String fieldName)
  {
    super();
    fClassName = className;
    fFieldName = fieldName;
  }

  public String getClassName()
  {
    return fClassName;
  }

  public String getFieldName()
  {
    return fFieldName;
  }
  
}

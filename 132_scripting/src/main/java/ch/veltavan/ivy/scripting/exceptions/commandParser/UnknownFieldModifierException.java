/*
 * Command parser exception naming the class, the field and the modifier on that field that was not
 * recognised. The three strings are stored as given, and no message or cause is set.
 */
package ch.veltavan.ivy.scripting.exceptions.commandParser;

@SuppressWarnings("serial")
public class UnknownFieldModifierException extends IvyScriptCommandParserException
{
  private String fClassName;
  private String fFieldName;
  private String fFieldModifier;

  public UnknownFieldModifierException(String className, String fieldName, String fieldModifier)
  {
    fClassName = className;
    fFieldName = fieldName;
    fFieldModifier = fieldModifier;
  }
  public String getClassName()
  {
    return fClassName;
  }

  public String getFieldModifier()
  {
    return fFieldModifier;
  }
  

  public String getFieldName()
  {
    return fFieldName;
  }
  
  
}

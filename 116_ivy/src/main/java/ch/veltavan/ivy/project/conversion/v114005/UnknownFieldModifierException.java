/*
 * Carries the class name, field name and modifier text of a fieldModifier command whose modifier
 * was not recognised, so the caller can report them.
 */
package ch.veltavan.ivy.project.conversion.v114005;

public class UnknownFieldModifierException extends IvyScriptCommandParserException
{
  private final String fClassName;
  private final String fFieldName;
  private final String fFieldModifier;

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

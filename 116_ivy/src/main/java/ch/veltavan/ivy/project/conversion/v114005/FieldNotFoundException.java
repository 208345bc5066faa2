/*
 * Parser error that carries the class name and the field name that could not be found; it passes
 * no message to its superclass, so both values are available only through the getters.
 */
package ch.veltavan.ivy.project.conversion.v114005;

@SuppressWarnings("nls")
public class FieldNotFoundException extends IvyScriptCommandParserException
{

  private final String fClassName;

  private final String fFieldName;

  public FieldNotFoundException(String className, String fieldName)
  {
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

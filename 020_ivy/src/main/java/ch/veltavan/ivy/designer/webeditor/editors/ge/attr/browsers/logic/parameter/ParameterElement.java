package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter;

/**
 * One parameter of a logic method: its name and the value (expression) passed for it.
 */
public class ParameterElement
{
  private final String name;
  private String value;

  public ParameterElement(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}

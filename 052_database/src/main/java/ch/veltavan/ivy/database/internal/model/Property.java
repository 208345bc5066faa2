package ch.veltavan.ivy.database.internal.model;

/**
 * An additional connection property of a database: a name and a value.
 */
public class Property
{
  public String name;
  public String value;

  public Property()
  {
  }

  public Property(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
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

/*
 * Binds a property element's name and value attributes through JAXB field access, so the annotated
 * fields, not the getters and setters, are what is read and written.
 */
package ch.veltavan.ivy.database.internal.convert.v93.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An additional connection property of a database configuration:
 * <code>&lt;property name="..." value="..."/&gt;</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Property")
public class Property
        implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Required only shapes the schema contract; value is optional and stays null when the attribute
   * is absent.
   */
  @XmlAttribute(name = "name", required = true)
  protected String name;
  @XmlAttribute(name = "value")
  protected String value;

  public String getName()
  {
    return name;
  }

  public void setName(String value)
  {
    this.name = value;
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

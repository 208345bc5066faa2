package ch.veltavan.ivy.extension.internal.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extension complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="extension">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="class" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="bundle" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extension")
public class Extension
    implements Serializable
{
  /**
   * Kept at 1. Change it only on an incompatible field change, since serialized copies are checked
   * against it.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The XML attribute is "class", a Java keyword, hence the field name. It is required by the
   * schema, and files are validated on unmarshalling, so an entry lacking it stops that file from
   * loading.
   */
  @XmlAttribute(name = "class", required = true)
  protected String clazz;

  /**
   * Symbolic name of the bundle that loads clazz; it is ignored when classes come from the
   * classpath.
   */
  @XmlAttribute(name = "bundle", required = true)
  protected String bundle;

  /**
   * Gets the value of the clazz property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getClazz() {
    return clazz;
  }

  /**
   * Sets the value of the clazz property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setClazz(String value) {
    this.clazz = value;
  }

  /**
   * Gets the value of the bundle property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getBundle() {
    return bundle;
  }

  /**
   * Sets the value of the bundle property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setBundle(String value) {
    this.bundle = value;
  }

}

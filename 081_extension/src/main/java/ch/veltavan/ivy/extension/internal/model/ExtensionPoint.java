package ch.veltavan.ivy.extension.internal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extensionPoint complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionPoint", propOrder = {
    "extensions"
})
public class ExtensionPoint
    implements Serializable
{

  private static final long serialVersionUID = 1L;
  // Each repeated "extension" child element becomes one entry, in file order. The field stays null
  // until first accessed or filled by unmarshalling.
  @XmlElement(name = "extension")
  protected List<Extension> extensions;
  // Fully qualified name of the extension interface. It is compared with Class.getName(), so a
  // nested interface must be written in binary form, e.g. a.b.Outer$Inner.
  @XmlAttribute(name = "interface", required = true)
  protected String _interface;
  // Required by the schema, but lookups match on the interface only, not on this bundle.
  @XmlAttribute(name = "bundle", required = true)
  protected String bundle;

  /**
   * Gets the value of the extensions property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the extensions property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getExtensions().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link Extension }
   * 
   * 
   */
  public List<Extension> getExtensions() {
    // Lazy creation means callers never see null, even for a point with no extension elements.
    if (extensions == null) {
      extensions = new ArrayList<Extension>();
    }
    return this.extensions;
  }

  /**
   * Gets the value of the interface property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getInterface() {
    return _interface;
  }

  /**
   * Sets the value of the interface property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setInterface(String value) {
    this._interface = value;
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

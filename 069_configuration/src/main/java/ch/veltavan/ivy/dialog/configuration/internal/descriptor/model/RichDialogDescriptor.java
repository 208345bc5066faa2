package ch.veltavan.ivy.dialog.configuration.internal.descriptor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Descriptor holding the description and the properties of a rich dialog
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "richDialogDescriptor", propOrder = {
    "description",
    "properties"
})
@XmlRootElement(name = "richDialogDescriptor")
public class RichDialogDescriptor implements Serializable
{
  // Fixed version id; change it only when a field change makes older serialized instances
  // incompatible.
  private static final long serialVersionUID = 1L;

  // JAXB binds the fields directly and propOrder refers to them by name, so renaming a field means
  // updating propOrder.
  protected String description;
  // Each list entry becomes its own property element, with no wrapping element.
  @XmlElement(name = "property")
  protected List<Property> properties;

  /**
   * Gets the value of the description property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Sets the value of the description property.
   *
   * @param value
   *          allowed object is {@link String }
   *
   */
  public void setDescription(String value)
  {
    description = value;
  }

  /**
   * Gets the value of the properties property.
   *
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the properties property.
   *
   * <p>
   * For example, to add a new item, do as follows:
   *
   * <pre>
   * getProperties().add(newItem);
   * </pre>
   *
   *
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link Property }
   *
   *
   * @return list of properties
   */
  public List<Property> getProperties()
  {
    // Null when the XML had no property elements; created here so callers never get null.
    if (properties == null)
    {
      properties = new ArrayList<>();
    }
    return this.properties;
  }

}

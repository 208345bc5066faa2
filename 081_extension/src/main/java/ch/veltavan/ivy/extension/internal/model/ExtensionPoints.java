package ch.veltavan.ivy.extension.internal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for extensionPoints complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionPoints", propOrder = {
    "extensionPoints"
})
@XmlRootElement(name = "extensionPoints")
public class ExtensionPoints
    implements Serializable
{

  private static final long serialVersionUID = 1L;

  // Each "extensionPoint" child of the root becomes one entry, in file order.
  @XmlElement(name = "extensionPoint")
  protected List<ExtensionPoint> extensionPoints;

  /**
   * Gets the value of the extensionPoints property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the extensionPoints property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getExtensionPoints().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link ExtensionPoint }
   * 
   * 
   */
  public List<ExtensionPoint> getExtensionPoints() {
    // A file with no extensionPoint elements gives an empty live list, never null.
    if (extensionPoints == null) {
      extensionPoints = new ArrayList<ExtensionPoint>();
    }
    return this.extensionPoints;
  }

}

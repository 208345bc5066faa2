package ch.veltavan.ivy.database.internal.convert.v93.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of databases.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatabaseConfigs", propOrder = {
    "databaseConfigs"
})
@XmlRootElement(name = "databaseconfigs")
public class Databaseconfigs
        implements Serializable
{

  // Root element databaseconfigs; each databaseconfig child becomes one entry in databaseConfigs.
  private static final long serialVersionUID = 1L;
  @XmlElement(name = "databaseconfig")
  protected List<DatabaseConfig> databaseConfigs;

  /**
   * Gets the value of the databaseConfigs property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a
   * snapshot. Therefore any modification you make to the returned list will
   * be present inside the JAXB object. This is why there is not a
   * <CODE>set</CODE> method for the databaseConfigs property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getDatabaseConfigs().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link DatabaseConfig }
   * 
   * 
   */
  public List<DatabaseConfig> getDatabaseConfigs()
  {
    // Never returns null, so an XML without databaseconfig children gives an empty list, which the
    // converter treats as nothing to move.
    if (databaseConfigs == null)
    {
      databaseConfigs = new ArrayList<>();
    }
    return this.databaseConfigs;
  }

}

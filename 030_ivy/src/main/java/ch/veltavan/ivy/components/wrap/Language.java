package ch.veltavan.ivy.components.wrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * You can define here several texts in different
 *         languages.
 * @see Tool a tool is attached at an object which can then be
 *        processed later in the context of the corresponding element.
 * @see Version version tag can be used to version the
 *      diagram and which has serveral sub-tags.
 * @see SwimlaneLabel the text for a swimlane
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Language", propOrder = {
    "name",
    "nameStyle",
    "desc",
    "tools",
    "versions",
    "swimlaneLabels"
})
public class Language
    implements Serializable
{

  private static final long serialVersionUID = 1L;
  // Marshalled in the propOrder above: name, nameStyle, desc, tools, versions, then
  // swimlaneLabels. Null values are left out.
  protected String name;
  // CSS text for the name. ElementInfoAccess returns "" when it is null and adds a trailing
  // newline when one is missing.
  protected String nameStyle;
  // ElementInfoAccess stores a blank description as null, so the element is left out.
  protected String desc;
  @XmlElement(name = "tool")
  protected List<Tool> tools;
  @XmlElement(name = "version")
  protected List<Version> versions;
  @XmlElement(name = "swimlaneLabel")
  protected List<SwimlaneLabel> swimlaneLabels;
  // Required by the schema but never set by ObjectFactory or ElementInfoAccess.
  // CollapsedStringAdapter trims and collapses whitespace on read, so " de  " becomes "de".
  @XmlAttribute(name = "lang", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "language")
  protected String lang;

  /**
   * Name
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setName(String value) {
    this.name = value;
  }

  public String getNameStyle() {
    return nameStyle;
  }

  public void setNameStyle(String value) {
    this.nameStyle = value;
  }

  /**
   * Description
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getDesc() {
    return desc;
  }

  /**
   * Sets the value of the desc property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setDesc(String value) {
    this.desc = value;
  }

  /**
   * It's recommended to use the specific tag tool in order to
   *         assign a tool (method, process page or the likes) to the corresponding element.
   * @see Tool
   *         Gets the value of the tools property.
   *         
   *         <p>This accessor method returns a reference to the live list,
   *         not a snapshot. Therefore any modification you make to the
   *         returned list will be present inside the JAXB object.
   *         This is why there is not a <CODE>set</CODE> method for the tools property.</p>
   *         
   *         <p>For example, to add a new item, do as follows:</p>
   *         <pre>
   *            getTools().add(newItem);
   *         </pre>
   *         
   * @return
   *     possible object is
   *     {@link Tool }
   *     
   */
  public List<Tool> getTools() {
    // Created on first access so callers always get the live list. ElementInfoAccess clears it and
    // refills it in place.
    if (tools == null) {
      tools = new ArrayList<Tool>();
    }
    return this.tools;
  }

  /**
   * Gets the value of the versions property.
   * 
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the versions property.</p>
   * 
   * <p>For example, to add a new item, do as follows:</p>
   * <pre>
   *    getVersions().add(newItem);
   * </pre>
   * 
   * 
   * @return
   *     possible object is
   *     {@link Version }
   */
  public List<Version> getVersions() {
    // Same lazy live-list rule as getTools. Nothing in ElementInfoAccess reads or writes it.
    if (versions == null) {
      versions = new ArrayList<Version>();
    }
    return this.versions;
  }

  /**
   * Gets the value of the swimlaneLabels property.
   * Can be easily empty if more space than text in the corresponding section
   * has been reserved
   * 
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the swimlaneLabels property.</p>
   * 
   * <p>For example, to add a new item, do as follows:</p>
   * <pre>
   *    getSwimlaneLabels().add(newItem);
   * </pre>
   * 
   * 
   * @return
   *     possible object is
   *     {@link SwimlaneLabel }
   *     
   */
  public List<SwimlaneLabel> getSwimlaneLabels() {
    // Can be shorter than the number of lanes. ElementInfoAccess pads an empty list with "" per
    // swimlane color.
    if (swimlaneLabels == null) {
      swimlaneLabels = new ArrayList<SwimlaneLabel>();
    }
    return this.swimlaneLabels;
  }

  /**
   * Gets the value of the lang property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getLang() {
    return lang;
  }

  /**
   * Sets the value of the lang property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setLang(String value) {
    this.lang = value;
  }

}

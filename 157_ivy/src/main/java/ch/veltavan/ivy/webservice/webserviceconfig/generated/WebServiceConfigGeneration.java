package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for webServiceConfigGeneration complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="webServiceConfigGeneration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="configurationState" type="configurationStateType" minOccurs="0"/>
 *         &lt;element name="axisLocatorClassname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisNamespacesNew" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisOperationsToPort" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisEndPointForPortType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisPackagename" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisParameterProperties" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisPortList" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="axisStubClassnameList" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="axisReturnTypes" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisServiceClassname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="axisUsedJavaclasses" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="codeGenerationTimestamp" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="codeGenerationFiles" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="wsdlWebserviceName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="wsdlWebserviceDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="wsClassGenerationImplementationUsed" type="supportedWebServiceGenerationImplementations" minOccurs="0"/>
 *         &lt;element name="jarPacked" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfigGeneration", propOrder = {"configurationState",
    "axisLocatorClassname", "axisNamespacesNew", "axisOperationsToPort", "axisEndPointForPortType",
    "axisPackagename", "axisParameterProperties", "axisPortLists", "axisStubClassnameLists",
    "axisReturnTypes", "axisServiceClassname", "axisUsedJavaclasses", "codeGenerationTimestamp",
    "codeGenerationFiles", "wsdlWebserviceName", "wsdlWebserviceDescription",
    "wsClassGenerationImplementationUsed", "jarPacked"})
public class WebServiceConfigGeneration implements Serializable {

  // Every element here is optional, so any getter may return null, and a fresh instance marshals
  // to an empty element. propOrder uses the field names axisPortLists and axisStubClassnameLists,
  // not the element names.
  private final static long serialVersionUID = 1L;
  // Written as the constant name. Null is a third state that matches neither constant, so code
  // that tests the state must handle it.
  @XmlSchemaType(name = "string")
  protected ConfigurationStateType configurationState;
  // The axis* strings are stored and written exactly as given. Any structure inside them is
  // neither parsed nor checked by this class.
  protected String axisLocatorClassname;
  protected String axisNamespacesNew;
  protected String axisOperationsToPort;
  protected String axisEndPointForPortType;
  protected String axisPackagename;
  protected String axisParameterProperties;
  // The plural field maps to repeated singular axisPortList elements, one per entry. An empty list
  // writes no elements.
  @XmlElement(name = "axisPortList")
  protected List<String> axisPortLists;
  // Same mapping as axisPortLists: one axisStubClassnameList element per entry.
  @XmlElement(name = "axisStubClassnameList")
  protected List<String> axisStubClassnameLists;
  protected String axisReturnTypes;
  protected String axisServiceClassname;
  protected String axisUsedJavaclasses;
  // Kept as a plain string, not a date type, so no format is parsed or checked here. Any ordering
  // or comparison depends on the format chosen by the code that sets it.
  protected String codeGenerationTimestamp;
  // A single string, not a list, despite the plural name. How several files are combined in it is
  // not defined here.
  protected String codeGenerationFiles;
  protected String wsdlWebserviceName;
  protected String wsdlWebserviceDescription;
  // Written using the enum's XmlEnumValue texts, so AXIS_1_X appears as AXIS_1_x in the file.
  @XmlSchemaType(name = "string")
  protected SupportedWebServiceGenerationImplementations wsClassGenerationImplementationUsed;
  // Boolean wrapper because the element is optional: null means absent. Unboxing isJarPacked()
  // into a primitive boolean throws NullPointerException when the value is null. Binding uses the
  // field, not the getter.
  protected Boolean jarPacked;

  /**
   * Gets the value of the configurationState property.
   * 
   * @return possible object is {@link ConfigurationStateType }
   * 
   */
  public ConfigurationStateType getConfigurationState() {
    return configurationState;
  }

  /**
   * Sets the value of the configurationState property.
   * 
   * @param value allowed object is {@link ConfigurationStateType }
   * 
   */
  public void setConfigurationState(ConfigurationStateType value) {
    this.configurationState = value;
  }

  /**
   * Gets the value of the axisLocatorClassname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisLocatorClassname() {
    return axisLocatorClassname;
  }

  /**
   * Sets the value of the axisLocatorClassname property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisLocatorClassname(String value) {
    this.axisLocatorClassname = value;
  }

  /**
   * Gets the value of the axisNamespacesNew property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisNamespacesNew() {
    return axisNamespacesNew;
  }

  /**
   * Sets the value of the axisNamespacesNew property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisNamespacesNew(String value) {
    this.axisNamespacesNew = value;
  }

  /**
   * Gets the value of the axisOperationsToPort property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisOperationsToPort() {
    return axisOperationsToPort;
  }

  /**
   * Sets the value of the axisOperationsToPort property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisOperationsToPort(String value) {
    this.axisOperationsToPort = value;
  }

  /**
   * Gets the value of the axisEndPointForPortType property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisEndPointForPortType() {
    return axisEndPointForPortType;
  }

  /**
   * Sets the value of the axisEndPointForPortType property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisEndPointForPortType(String value) {
    this.axisEndPointForPortType = value;
  }

  /**
   * Gets the value of the axisPackagename property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisPackagename() {
    return axisPackagename;
  }

  /**
   * Sets the value of the axisPackagename property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisPackagename(String value) {
    this.axisPackagename = value;
  }

  /**
   * Gets the value of the axisParameterProperties property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisParameterProperties() {
    return axisParameterProperties;
  }

  /**
   * Sets the value of the axisParameterProperties property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisParameterProperties(String value) {
    this.axisParameterProperties = value;
  }

  /**
   * Gets the value of the axisPortLists property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the axisPortLists property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAxisPortLists().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getAxisPortLists() {
    // Created on first call, so the getter never returns null. The empty list it leaves behind
    // writes no elements.
    if (axisPortLists == null) {
      axisPortLists = new ArrayList<String>();
    }
    return this.axisPortLists;
  }

  /**
   * Gets the value of the axisStubClassnameLists property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the axisStubClassnameLists property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAxisStubClassnameLists().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getAxisStubClassnameLists() {
    // Same lazy creation as getAxisPortLists: never null after this call.
    if (axisStubClassnameLists == null) {
      axisStubClassnameLists = new ArrayList<String>();
    }
    return this.axisStubClassnameLists;
  }

  /**
   * Gets the value of the axisReturnTypes property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisReturnTypes() {
    return axisReturnTypes;
  }

  /**
   * Sets the value of the axisReturnTypes property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisReturnTypes(String value) {
    this.axisReturnTypes = value;
  }

  /**
   * Gets the value of the axisServiceClassname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisServiceClassname() {
    return axisServiceClassname;
  }

  /**
   * Sets the value of the axisServiceClassname property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisServiceClassname(String value) {
    this.axisServiceClassname = value;
  }

  /**
   * Gets the value of the axisUsedJavaclasses property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAxisUsedJavaclasses() {
    return axisUsedJavaclasses;
  }

  /**
   * Sets the value of the axisUsedJavaclasses property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setAxisUsedJavaclasses(String value) {
    this.axisUsedJavaclasses = value;
  }

  /**
   * Gets the value of the codeGenerationTimestamp property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getCodeGenerationTimestamp() {
    return codeGenerationTimestamp;
  }

  /**
   * Sets the value of the codeGenerationTimestamp property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setCodeGenerationTimestamp(String value) {
    this.codeGenerationTimestamp = value;
  }

  /**
   * Gets the value of the codeGenerationFiles property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getCodeGenerationFiles() {
    return codeGenerationFiles;
  }

  /**
   * Sets the value of the codeGenerationFiles property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setCodeGenerationFiles(String value) {
    this.codeGenerationFiles = value;
  }

  /**
   * Gets the value of the wsdlWebserviceName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getWsdlWebserviceName() {
    return wsdlWebserviceName;
  }

  /**
   * Sets the value of the wsdlWebserviceName property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setWsdlWebserviceName(String value) {
    this.wsdlWebserviceName = value;
  }

  /**
   * Gets the value of the wsdlWebserviceDescription property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getWsdlWebserviceDescription() {
    return wsdlWebserviceDescription;
  }

  /**
   * Sets the value of the wsdlWebserviceDescription property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setWsdlWebserviceDescription(String value) {
    this.wsdlWebserviceDescription = value;
  }

  /**
   * Gets the value of the wsClassGenerationImplementationUsed property.
   * 
   * @return possible object is {@link SupportedWebServiceGenerationImplementations }
   * 
   */
  public SupportedWebServiceGenerationImplementations getWsClassGenerationImplementationUsed() {
    return wsClassGenerationImplementationUsed;
  }

  /**
   * Sets the value of the wsClassGenerationImplementationUsed property.
   * 
   * @param value allowed object is {@link SupportedWebServiceGenerationImplementations }
   * 
   */
  public void setWsClassGenerationImplementationUsed(
          SupportedWebServiceGenerationImplementations value) {
    this.wsClassGenerationImplementationUsed = value;
  }

  /**
   * Gets the value of the jarPacked property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isJarPacked() {
    return jarPacked;
  }

  /**
   * Sets the value of the jarPacked property.
   * 
   * @param value allowed object is {@link Boolean }
   * 
   */
  public void setJarPacked(Boolean value) {
    this.jarPacked = value;
  }

}

package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly (FIELD access), so a field's name is its XML element name unless
 * annotated. propOrder must list every bound field and fixes the element order on marshalling;
 * adding or renaming a field means updating it too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfigGeneration", propOrder = {
		"axisLocatorClassname",
		"axisNamespacesNew",
		"axisOperationsToPort",
		"axisEndPointForPortType",
		"axisPackagename",
		"axisParameterProperties",
		"axisPortLists",
		"axisStubClassnameLists",
		"axisReturnTypes",
		"axisServiceClassname",
		"axisUsedJavaclasses",
		"codeGenerationTimestamp",
		"codeGenerationFiles",
		"wsdlWebserviceName",
		"wsdlWebserviceDescription",
		"wsClassGenerationImplementationUsed",
		"jarPacked"
})
public class WebServiceConfigGeneration
	implements Serializable
{

	// Fixed at 1, so Java serialization keeps accepting older instances after fields are added or
	// removed. A changed field type can still fail when reading them back.
	private static final long serialVersionUID = 1L;
	protected String axisLocatorClassname;
	protected String axisNamespacesNew;
	protected String axisOperationsToPort;
	protected String axisEndPointForPortType;
	protected String axisPackagename;
	protected String axisParameterProperties;
	// Each port is its own repeated "axisPortList" element. The plural field name exists only on
	// the Java side.
	@XmlElement(name = "axisPortList")
	protected List<String> axisPortLists;
	// One "axisStubClassnameList" element per entry, mirroring axisPortLists.
	@XmlElement(name = "axisStubClassnameList")
	protected List<String> axisStubClassnameLists;
	protected String axisReturnTypes;
	protected String axisServiceClassname;
	protected String axisUsedJavaclasses;
	// The timestamp is kept as raw text and is never parsed here, so any format in the file passes
	// through unchanged.
	protected String codeGenerationTimestamp;
	protected String codeGenerationFiles;
	protected String wsdlWebserviceName;
	protected String wsdlWebserviceDescription;
	protected String wsClassGenerationImplementationUsed;
	// This is a Boolean wrapper, so a missing element stays null instead of becoming false.
	protected Boolean jarPacked;

	/**
	 * Gets the value of the axisLocatorClassname property.
	 *
	 */
	public String getAxisLocatorClassname()
	{
		return axisLocatorClassname;
	}

	/**
	 * Sets the value of the axisLocatorClassname property.
	 *
	 */
	public void setAxisLocatorClassname(String value)
	{
		this.axisLocatorClassname = value;
	}

	/**
	 * Gets the value of the axisNamespacesNew property.
	 *
	 */
	public String getAxisNamespacesNew()
	{
		return axisNamespacesNew;
	}

	/**
	 * Sets the value of the axisNamespacesNew property.
	 *
	 */
	public void setAxisNamespacesNew(String value)
	{
		this.axisNamespacesNew = value;
	}

	/**
	 * Gets the value of the axisOperationsToPort property.
	 *
	 */
	public String getAxisOperationsToPort()
	{
		return axisOperationsToPort;
	}

	/**
	 * Sets the value of the axisOperationsToPort property.
	 *
	 */
	public void setAxisOperationsToPort(String value)
	{
		this.axisOperationsToPort = value;
	}

	/**
	 * Gets the value of the axisEndPointForPortType property.
	 *
	 */
	public String getAxisEndPointForPortType()
	{
		return axisEndPointForPortType;
	}

	/**
	 * Sets the value of the axisEndPointForPortType property.
	 *
	 */
	public void setAxisEndPointForPortType(String value)
	{
		this.axisEndPointForPortType = value;
	}

	/**
	 * Gets the value of the axisPackagename property.
	 *
	 */
	public String getAxisPackagename()
	{
		return axisPackagename;
	}

	/**
	 * Sets the value of the axisPackagename property.
	 *
	 */
	public void setAxisPackagename(String value)
	{
		this.axisPackagename = value;
	}

	/**
	 * Gets the value of the axisParameterProperties property.
	 *
	 */
	public String getAxisParameterProperties()
	{
		return axisParameterProperties;
	}

	/**
	 * Sets the value of the axisParameterProperties property.
	 *
	 */
	public void setAxisParameterProperties(String value)
	{
		this.axisParameterProperties = value;
	}

	/**
	 * Gets the value of the axisPortLists property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the axisPortLists property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAxisPortLists().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 *
	 *
	 */
	public List<String> getAxisPortLists()
	{
		// The list is created lazily because JAXB leaves the field null when no element is
		// present. This getter therefore never returns null, and callers add to the returned live
		// list.
		if (axisPortLists == null)
		{
			axisPortLists = new ArrayList<String>();
		}
		return this.axisPortLists;
	}

	/**
	 * Gets the value of the axisStubClassnameLists property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the axisStubClassnameLists property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAxisStubClassnameLists().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 *
	 *
	 */
	public List<String> getAxisStubClassnameLists()
	{
		// Same lazy creation as axisPortLists: never null, and changes to the result stay in this
		// object.
		if (axisStubClassnameLists == null)
		{
			axisStubClassnameLists = new ArrayList<String>();
		}
		return this.axisStubClassnameLists;
	}

	/**
	 * Gets the value of the axisReturnTypes property.
	 *
	 */
	public String getAxisReturnTypes()
	{
		return axisReturnTypes;
	}

	/**
	 * Sets the value of the axisReturnTypes property.
	 *
	 */
	public void setAxisReturnTypes(String value)
	{
		this.axisReturnTypes = value;
	}

	/**
	 * Gets the value of the axisServiceClassname property.
	 *
	 */
	public String getAxisServiceClassname()
	{
		return axisServiceClassname;
	}

	/**
	 * Sets the value of the axisServiceClassname property.
	 *
	 */
	public void setAxisServiceClassname(String value)
	{
		this.axisServiceClassname = value;
	}

	/**
	 * Gets the value of the axisUsedJavaclasses property.
	 *
	 */
	public String getAxisUsedJavaclasses()
	{
		return axisUsedJavaclasses;
	}

	/**
	 * Sets the value of the axisUsedJavaclasses property.
	 *
	 */
	public void setAxisUsedJavaclasses(String value)
	{
		this.axisUsedJavaclasses = value;
	}

	/**
	 * Gets the value of the codeGenerationTimestamp property.
	 *
	 */
	public String getCodeGenerationTimestamp()
	{
		return codeGenerationTimestamp;
	}

	/**
	 * Sets the value of the codeGenerationTimestamp property.
	 *
	 */
	public void setCodeGenerationTimestamp(String value)
	{
		this.codeGenerationTimestamp = value;
	}

	/**
	 * Gets the value of the codeGenerationFiles property.
	 *
	 */
	public String getCodeGenerationFiles()
	{
		return codeGenerationFiles;
	}

	/**
	 * Sets the value of the codeGenerationFiles property.
	 *
	 */
	public void setCodeGenerationFiles(String value)
	{
		this.codeGenerationFiles = value;
	}

	/**
	 * Gets the value of the wsdlWebserviceName property.
	 *
	 */
	public String getWsdlWebserviceName()
	{
		return wsdlWebserviceName;
	}

	/**
	 * Sets the value of the wsdlWebserviceName property.
	 *
	 */
	public void setWsdlWebserviceName(String value)
	{
		this.wsdlWebserviceName = value;
	}

	/**
	 * Gets the value of the wsdlWebserviceDescription property.
	 *
	 */
	public String getWsdlWebserviceDescription()
	{
		return wsdlWebserviceDescription;
	}

	/**
	 * Sets the value of the wsdlWebserviceDescription property.
	 *
	 */
	public void setWsdlWebserviceDescription(String value)
	{
		this.wsdlWebserviceDescription = value;
	}

	/**
	 * Gets the value of the wsClassGenerationImplementationUsed property.
	 *
	 */
	public String getWsClassGenerationImplementationUsed()
	{
		return wsClassGenerationImplementationUsed;
	}

	/**
	 * Sets the value of the wsClassGenerationImplementationUsed property.
	 *
	 */
	public void setWsClassGenerationImplementationUsed(String value)
	{
		this.wsClassGenerationImplementationUsed = value;
	}

	/**
	 * Gets the value of the jarPacked property.
	 *
	 */
	public Boolean isJarPacked()
	{
		// This returns null when the element was absent, and unboxing that into a boolean throws
		// NullPointerException.
		return jarPacked;
	}

	/**
	 * Sets the value of the jarPacked property.
	 *
	 */
	public void setJarPacked(Boolean value)
	{
		this.jarPacked = value;
	}

}

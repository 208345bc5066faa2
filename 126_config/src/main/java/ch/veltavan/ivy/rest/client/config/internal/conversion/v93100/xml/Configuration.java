package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for configuration complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configuration", propOrder = {
    "uri",
    "properties",
    "features"
})
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;
    // The uri is required by the schema and is written to the yaml as "Url".
    @XmlElement(required = true)
    protected String uri;
    // Each entry is a repeated "property" element with no wrapping element; features are handled
    // the same way as "feature".
    @XmlElement(name = "property")
    protected List<Property> properties;
    @XmlElement(name = "feature")
    protected List<Feature> features;

    /**
     * Gets the value of the uri property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUri() {
        return uri;
    }

    /**
     * Sets the value of the uri property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUri(String value) {
        this.uri = value;
    }

    /**
     * Gets the value of the properties property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jakarta XML Binding object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperties().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Property }
     * 
     * 
     * @return
     *     The value of the properties property.
     */
    public List<Property> getProperties() {
        // The list is created lazily, so this getter never returns null; the converter calls
        // isEmpty and iterates it without checks.
        if (properties == null) {
            properties = new ArrayList<>();
        }
        return this.properties;
    }

    /**
     * Gets the value of the features property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jakarta XML Binding object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFeatures().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Feature }
     * 
     * 
     * @return
     *     The value of the features property.
     */
    public List<Feature> getFeatures() {
        if (features == null) {
            features = new ArrayList<>();
        }
        return this.features;
    }

	// Replaces the live list; setting null makes the next getFeatures call return a new empty
	// list.
	public void setFeatures(List<Feature> features) {
		this.features = features;
	}

	// Replaces the live list; setting null makes the next getProperties call return a new empty
	// list.
	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}    
    
}

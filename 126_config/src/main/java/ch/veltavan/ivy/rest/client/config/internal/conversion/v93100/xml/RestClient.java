package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restClient complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restClient", propOrder = {
    "uuid",
    "name",
    "description",
    "icon",
    "configuration",
    "environmentConfigurations"
})
public class RestClient implements Serializable {

    private static final long serialVersionUID = 1L;
    // The uuid is required and written as "UUID".
    @XmlElement(required = true)
    protected String uuid;
    // The name is required and becomes the client's key under RestClients, for the base yaml and
    // for every environment yaml.
    @XmlElement(required = true)
    protected String name;
    // Optional; when not empty it becomes the comment on the client's yaml entry.
    protected String description;
    // Typed anyURI in the schema but held as a plain string and written unchanged as "Icon".
    @XmlSchemaType(name = "anyURI")
    protected String icon;
    // Base configuration, written to the top-level rest-clients.yaml.
    @XmlElement(required = true)
    protected Configuration configuration;
    // Without @XmlElement the element name is the field name, repeated once per environment entry.
    protected List<EnvironmentConfiguration> environmentConfigurations;

    /**
     * Gets the value of the uuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the value of the uuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUuid(String value) {
        this.uuid = value;
    }

    /**
     * Gets the value of the name property.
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

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the icon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIcon(String value) {
        this.icon = value;
    }

    /**
     * Gets the value of the configuration property.
     * 
     * @return
     *     possible object is
     *     {@link Configuration }
     *     
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Sets the value of the configuration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Configuration }
     *     
     */
    public void setConfiguration(Configuration value) {
        this.configuration = value;
    }

    // The list is created lazily, so this getter never returns null. There is no setter; entries
    // are added through the returned list.
    public List<EnvironmentConfiguration> getEnvironmentConfigurations() {
        if (environmentConfigurations == null) {
            environmentConfigurations = new ArrayList<>();
        }
        return this.environmentConfigurations;
    }

}

package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for environmentConfiguration complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "environmentConfiguration", propOrder = {
    "environment",
    "configuration"
})
public class EnvironmentConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
    // The environment name groups clients for the per-environment yaml and names that
    // environment's config folder.
    @XmlElement(required = true)
    protected String environment;
    // This configuration fully replaces the client's base configuration for this environment; the
    // two are not merged.
    @XmlElement(required = true)
    protected Configuration configuration;

    /**
     * Gets the value of the environment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * Sets the value of the environment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnvironment(String value) {
        this.environment = value;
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

}

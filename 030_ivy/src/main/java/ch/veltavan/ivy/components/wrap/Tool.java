package ch.veltavan.ivy.components.wrap;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * "Auxiliary tool" information
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Tool", propOrder = {
    "toolName",
    "url"
})
public class Tool
    implements Serializable
{

    // The serialized form depends on the field set, so changing the fields calls for a deliberate
    // serialVersionUID decision.
    private static final long serialVersionUID = 1L;
    // The propOrder writes toolName before url. The setters accept any value, including null.
    @XmlElement(required = true)
    protected String toolName;
    @XmlElement(required = true)
    protected String url;

    /**
     * "Auxiliary tool" name
     * 
     */
    public String getToolName() {
        return toolName;
    }

    /**
     * Sets the value of the toolName property.
     * 
     */
    public void setToolName(String value) {
        this.toolName = value;
    }

    /**
     * url to the "Auxiliary tool"
     * 
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     */
    public void setUrl(String value) {
        this.url = value;
    }

}

package ch.veltavan.ivy.components.wrap;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The text of one swimlane in the label element (reference-element); the labels
 * stand in the order of the swimlanes.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SwimlaneLabel", propOrder = {
    "value"
})
public class SwimlaneLabel
    implements Serializable
{

    private static final long serialVersionUID = 1L;
    // The label is the element's text content.
    @XmlValue
    protected String value;

    /**
     * Gets the text of the swimlane.
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the text of the swimlane.
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

}

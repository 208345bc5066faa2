package ch.veltavan.ivy.components.wrap;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The colors for the labels in the diagram to represent the order of the
 * labels in the label element (reference-element).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SwimlaneColor", propOrder = {
    "value"
})
public class SwimlaneColor
    implements Serializable
{

    private static final long serialVersionUID = 1L;
    // The RGB code is the element's text content, as a decimal int.
    @XmlValue
    protected int value;
    @XmlAttribute(name = "gradient")
    protected Boolean gradient;

    /**
     * RGB Color code in decimal format
     * 
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Gets the value of the gradient property.
     * 
     * @return
     *     the gradient flag, true if not set
     *     
     */
    public boolean isGradient() {
        // A missing attribute, or setGradient(null), reads as true. Only an explicit false turns
        // the gradient off.
        if (gradient == null) {
            return true;
        } else {
            return gradient;
        }
    }

    /**
     * Sets the value of the gradient property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setGradient(Boolean value) {
        this.gradient = value;
    }

}

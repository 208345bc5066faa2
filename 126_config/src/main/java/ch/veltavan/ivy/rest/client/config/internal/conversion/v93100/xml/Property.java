package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for property complex type: a named value of a REST client configuration; a
 * password value is marked as such.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "property", propOrder = {
    "name",
    "value",
    "password"
})
public class Property implements Serializable {

    private static final long serialVersionUID = 1L;
    @XmlElement(required = true)
    protected String name;
    protected String value;
    // A Boolean, so an absent element (null) stays distinct from false.
    protected Boolean password;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean isPassword() {
        return password;
    }

    public void setPassword(Boolean value) {
        this.password = value;
    }

}

package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for restClients complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restClients", propOrder = {
    "restClients"
})
@XmlRootElement(name = "restClients")
public class RestClients implements Serializable {

    private static final long serialVersionUID = 1L;
    // Each client is a repeated "restClient" element directly under the root. Because of nillable,
    // a nil entry is allowed and arrives as null in the list.
    @XmlElement(name = "restClient", nillable = true)
    protected List<RestClient> restClients;

    /**
     * Gets the value of the restClients property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jakarta XML Binding object.
     * This is why there is not a <CODE>set</CODE> method for the restClients property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRestClients().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RestClient }
     * 
     * 
     * @return
     *     The value of the restClients property.
     */
    public List<RestClient> getRestClients() {
        // The list is created lazily, so a root with no clients yields an empty list, which the
        // converter treats as nothing to move.
        if (restClients == null) {
            restClients = new ArrayList<>();
        }
        return this.restClients;
    }

}

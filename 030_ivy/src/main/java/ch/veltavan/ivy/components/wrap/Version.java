package ch.veltavan.ivy.components.wrap;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds "Versions" informations of an element
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Version", propOrder = {
    "versionNo",
    "date",
    "mod",
    "by",
    "previousNo"
})
public class Version
    implements Serializable
{

    private static final long serialVersionUID = 1L;
    // Fields are bound directly through field access, in the propOrder sequence versionNo, date,
    // mod, by, previousNo. Renaming a field changes its XML element name.
    @XmlElement(required = true)
    protected String versionNo;
    // The date is kept as plain text; nothing here parses or checks its format.
    @XmlElement(required = true)
    protected String date;
    @XmlElement(required = true)
    protected String mod;
    @XmlElement(required = true)
    protected String by;
    // previousNo is also plain text, so no link to an earlier Version is checked here.
    @XmlElement(required = true)
    protected String previousNo;

    /**
     * The version number
     * 
     */
    public String getVersionNo() {
        return versionNo;
    }

    /**
     * Sets the value of the versionNo property.
     * 
     */
    public void setVersionNo(String value) {
        this.versionNo = value;
    }

    /**
     * The date of the change
     * 
     */
    public String getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     */
    public void setDate(String value) {
        this.date = value;
    }

    /**
     * Shortdesc of the change(s)
     * 
     */
    public String getMod() {
        return mod;
    }

    /**
     * Sets the value of the mod property.
     * 
     */
    public void setMod(String value) {
        this.mod = value;
    }

    /**
     * Author of the changes.
     * 
     */
    public String getBy() {
        return by;
    }

    /**
     * Sets the value of the by property.
     * 
     */
    public void setBy(String value) {
        this.by = value;
    }

    /**
     * The previous number
     * 
     */
    public String getPreviousNo() {
        return previousNo;
    }

    /**
     * Sets the value of the previousNo property.
     * 
     */
    public void setPreviousNo(String value) {
        this.previousNo = value;
    }

}

package ch.veltavan.ivy.components.wrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root node "elementInfo" of the XML structure stored in the XML aspect of a field.
 * @see ElementInfoAccess
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementInfo", propOrder = {
    "languages",
    "swimlaneOrientation",
    "swimlaneSizes",
    "swimlaneColors",
    "swimlaneTypes",
    "swimlaneSpaceBefores",
    "bpmnId"
})
@XmlRootElement(name = "elementInfo")
public class ElementInfo
    implements Serializable
{

    private static final long serialVersionUID = 1L;
    // The propOrder in @XmlType fixes the order of child elements when marshalling. List fields
    // stay null until a getter or the unmarshaller fills them.
    @XmlElement(name = "language")
    protected List<Language> languages;
    // This flag has no accessor in this class. A null value leaves the element out of the
    // marshalled XML.
    protected Boolean swimlaneOrientation;
    @XmlElement(name = "swimlaneSize", type = Integer.class)
    protected List<Integer> swimlaneSizes;
    @XmlElement(name = "swimlaneColor")
    protected List<SwimlaneColor> swimlaneColors;
    @XmlElement(name = "swimlaneType")
    protected List<String> swimlaneTypes;
    @XmlElement(name = "swimlaneSpaceBefore", type = Integer.class)
    protected List<Integer> swimlaneSpaceBefores;
    // ElementInfoAccess reads a null bpmnId as "" and stores null as "", so after a set this field
    // is never null.
    protected String bpmnId;
    // javaClass is an attribute, not a child element, so it is not listed in propOrder.
    @XmlAttribute(name = "javaClass")
    protected String javaClass;

    /**
     * Translations that may appear in ALL Element Infos JAXB reference child
     * tag <code>"language"</code>
     */
    public List<Language> getLanguages() {
        // The list is created on first access so callers never get null and can add to the
        // returned live list. A missing tag gives an empty list.
        if (languages == null) {
            languages = new ArrayList<Language>();
        }
        return this.languages;
    }

    /**
     * JAXB reference child tag <code>"swimlaneSize"</code>
     * Supported swimlane sizes
     */
    public List<Integer> getSwimlaneSizes() {
        // Same lazy, live-list rule as getLanguages.
        if (swimlaneSizes == null) {
            swimlaneSizes = new ArrayList<Integer>();
        }
        return this.swimlaneSizes;
    }

    /**
     * The colors for the swimlanes in the diagram info view.
     * JAXB reference child tag <code>"swimlaneColor"</code>
     */
    public List<SwimlaneColor> getSwimlaneColors() {
        if (swimlaneColors == null) {
            swimlaneColors = new ArrayList<SwimlaneColor>();
        }
        return this.swimlaneColors;
    }

    /**
     * The type of the swimlanes
     * JAXB reference child tag <code>"swimlaneType"</code>
     */
    public List<String> getSwimlaneTypes() {
        if (swimlaneTypes == null) {
            swimlaneTypes = new ArrayList<String>();
        }
        return this.swimlaneTypes;
    }

    /**
     * JAXB reference child tag <code>"swimlaneSpaceBefore"</code>
     * The space before the swimlane
     */
    public List<Integer> getSwimlaneSpaceBefores() {
        if (swimlaneSpaceBefores == null) {
            swimlaneSpaceBefores = new ArrayList<Integer>();
        }
        return this.swimlaneSpaceBefores;
    }

    public String getBpmnId() {
      return bpmnId;
    }
    
    public void setBpmnId(String value) {
      this.bpmnId = value;
    }
    /**
     * JAXB XML attribute <code>"javaClass"</code>
     * An attribute of the ElementInfo tag stores the class name of the figure
     */
    public String getJavaClass() {
        return javaClass;
    }

    /**
     * Sets the value of the javaClass property.
     * 
     */
    public void setJavaClass(String value) {
        this.javaClass = value;
    }

}

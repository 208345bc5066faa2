package ch.veltavan.ivy.components.wrap;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the ch.veltavan.ivy.components.wrap 
 * package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.veltavan.ivy.components.wrap
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ElementInfo }
     */
    public ElementInfo createElementInfo() {
        // @XmlRegistry lets JAXBContext.newInstance on this package find the bound classes.
        // ElementInfoAccess builds every new node through these methods. Each one only calls the
        // constructor, so all lists start null.
        return new ElementInfo();
    }

    /**
     * Create an instance of {@link Language }
     */
    public Language createLanguage() {
        return new Language();
    }

    /**
     * Create an instance of {@link SwimlaneColor }
     */
    public SwimlaneColor createSwimlaneColor() {
        return new SwimlaneColor();
    }

    /**
     * Create an instance of {@link Tool }
     */
    public Tool createTool() {
        return new Tool();
    }

    /**
     * Create an instance of {@link Version }
     */
    public Version createVersion() {
        return new Version();
    }

    /**
     * Create an instance of {@link SwimlaneLabel }
     */
    public SwimlaneLabel createSwimlaneLabel() {
        return new SwimlaneLabel();
    }

}

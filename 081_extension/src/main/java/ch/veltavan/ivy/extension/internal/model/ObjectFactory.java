package ch.veltavan.ivy.extension.internal.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the ch.veltavan.ivy.extension.internal.model package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: ch.veltavan.ivy.extension.internal.model
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link ExtensionPoints }
   * 
   */
  public ExtensionPoints createExtensionPoints() {
    // JAXBContext.newInstance with the package name finds the model classes through this registry,
    // so every root type needs a create method here.
    return new ExtensionPoints();
  }

  /**
   * Create an instance of {@link ExtensionPoint }
   * 
   */
  public ExtensionPoint createExtensionPoint() {
    // Plain constructors set no defaults; the list fields stay null until first accessed.
    return new ExtensionPoint();
  }

  /**
   * Create an instance of {@link Extension }
   * 
   */
  public Extension createExtension() {
    return new Extension();
  }

}

package ch.veltavan.ivy.database.internal.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the ch.veltavan.ivy.database.internal.model
 * package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * JAXB instantiates this registry class reflectively, so it needs a public no-argument
   * constructor.
   */
  public ObjectFactory() {
  }

  /**
   * Create a new Databaseconfigs
   * 
   * @return new generated class
   */
  public Databaseconfigs createDatabaseconfigs() {
    // JAXB finds the bound classes through the return types of these create methods, so removing
    // one can drop that class from a context built from this factory.
    return new Databaseconfigs();
  }

  /**
   * Create a new DatabaseConfig
   * 
   * @return new generated class
   */
  public DatabaseConfig createDatabaseConfig() {
    return new DatabaseConfig();
  }

  /**
   * Create a new Property
   * 
   * @return new generated class
   */
  public Property createProperty() {
    return new Property();
  }

}

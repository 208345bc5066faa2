package ch.veltavan.ivy.process.data.persistence.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the ch.veltavan.ivy.process.data.persistence.model package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes
   * for package: ch.veltavan.ivy.process.data.persistence.model
   * 
   */
  public ObjectFactory() {}

  /**
   * Create an instance of {@link Persistence }
   * 
   */
  public Persistence createPersistence() {
    // Each call returns a new, empty instance; JAXB fills its fields from the XML while
    // unmarshalling.
    return new Persistence();
  }

  /**
   * Create an instance of {@link Persistence.PersistenceUnit }
   * 
   */
  public Persistence.PersistenceUnit createPersistencePersistenceUnit() {
    // Method names chain the enclosing class names, following the nesting Persistence,
    // PersistenceUnit, Properties, Property.
    return new Persistence.PersistenceUnit();
  }

  /**
   * Create an instance of {@link Persistence.PersistenceUnit.Properties }
   * 
   */
  public Persistence.PersistenceUnit.Properties createPersistencePersistenceUnitProperties() {
    // Properties is the container for the Property entries of one persistence unit, as the nested
    // classes show.
    return new Persistence.PersistenceUnit.Properties();
  }

  /**
   * Create an instance of {@link Persistence.PersistenceUnit.Properties.Property }
   * 
   */
  public Persistence.PersistenceUnit.Properties.Property createPersistencePersistenceUnitPropertiesProperty() {
    return new Persistence.PersistenceUnit.Properties.Property();
  }

}

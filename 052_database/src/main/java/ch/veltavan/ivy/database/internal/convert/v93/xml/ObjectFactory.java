package ch.veltavan.ivy.database.internal.convert.v93.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the ch.veltavan.ivy.database.internal.convert.v93.xml package.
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
   * schema derived classes for package: ch.veltavan.ivy.database.internal.convert.v93.xml
   * 
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link Databaseconfigs }
   * 
   */
  public Databaseconfigs createDatabaseconfigs()
  {
    // JAXB looks up this @XmlRegistry factory when a context is built from the package name, as
    // the converter does. Each method returns a new empty instance whose attributes are null and
    // whose lists are created on first access.
    return new Databaseconfigs();
  }

  /**
   * Create an instance of {@link DatabaseConfig }
   * 
   */
  public DatabaseConfig createDatabaseConfig()
  {
    return new DatabaseConfig();
  }

  /**
   * Create an instance of {@link Property }
   * 
   */
  public Property createProperty()
  {
    return new Property();
  }

}

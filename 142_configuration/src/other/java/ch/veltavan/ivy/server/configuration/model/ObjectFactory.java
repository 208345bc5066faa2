package ch.veltavan.ivy.server.configuration.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the ch.veltavan.ivy.server.configuration.model
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can
 * consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods
 * for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.veltavan.ivy.server.configuration.model
   * 
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link ServerConfiguration }
   * 
   */
  public ServerConfiguration createServerConfiguration()
  {
    // Both fields start null; the schema requires systemDatabase, so the caller must set it.
    return new ServerConfiguration();
  }

  /**
   * Create an instance of {@link SystemDatabase }
   * 
   */
  public SystemDatabase createSystemDatabase()
  {
    // All fields start null; the properties list is created on the first getProperties call.
    return new SystemDatabase();
  }

  /**
   * Create an instance of {@link Cluster }
   * 
   */
  public Cluster createCluster()
  {
    // localIdentifier starts at 0.
    return new Cluster();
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

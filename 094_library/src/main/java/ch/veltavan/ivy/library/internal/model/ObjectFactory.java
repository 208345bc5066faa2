package ch.veltavan.ivy.library.internal.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and 
 * Java element interface generated in the ch.veltavan.ivy.library.internal.model package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for
 * XML content. The Java representation of XML content can consist of schema derived interfaces and
 * classes representing the binding of schema type definitions, element declarations and model groups.
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory 
{
  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived
   * classes for package: ch.veltavan.ivy.library.internal.model
   * 
   */
  public ObjectFactory() 
  {
  }

  /**
   * Create an instance of {@link Library }
   * 
   */
  public Library createLibrary() 
  {
    // Each call builds a new object, so two callers never share an instance.
    return new Library();
  }

  /**
   * Create an instance of {@link LibrarySpecification }
   * 
   */
  public LibrarySpecification createLibrarySpecification() 
  {
    return new LibrarySpecification();
  }

  /**
   * Create an instance of {@link LibraryVersionSpecification }
   * 
   */
  public LibraryVersionSpecification createLibraryVersionSpecification() 
  {
    return new LibraryVersionSpecification();
  }
}

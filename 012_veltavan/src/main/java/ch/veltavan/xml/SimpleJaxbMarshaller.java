/*
 * Reads and writes JAXB-bound models of type T to and from streams. Each instance builds its
 * JAXBContext once, with the given class loader set as the thread context loader. load parses
 * through a StAX factory that all instances share, with external entity support turned off. save
 * marshals with formatted output, which subclasses can change through configureMarshaller.
 */
package ch.veltavan.xml;

import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SimpleJaxbMarshaller<T>
{
  /**
   * This factory is created once, when the class is loaded.
   */
  private static final XMLInputFactory PARSER_FACTORY = createParserFactory();

  private final JAXBContext context;

  public SimpleJaxbMarshaller(String classOrPackageName, ClassLoader cl)
  {
    // The name is passed to JAXBContext.newInstance(String) as its context path.
    this(createJaxbContext(classOrPackageName, cl));
  }

  private SimpleJaxbMarshaller(JAXBContext context)
  {
    this.context = context;
  }

  private static XMLInputFactory createParserFactory()
  {
    var factory = XMLInputFactory.newInstance();
    // do not resolve external entities while parsing
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    return factory;
  }

  private static JAXBContext createJaxbContext(String className, ClassLoader cl)
  {
    try
    {
      // Setting cl as the context loader lets JAXB find the bound classes through it. Any failure
      // becomes an unchecked RuntimeException, so the constructor throws no checked exception.
      return new ThreadContextClassLoaderContext(cl).callInContext(() -> {
        return JAXBContext.newInstance(className);
      });
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to initialize JAXB context for " + className, ex);
    }
  }

  /**
   * A new unmarshaller is made on each call. Parse errors from StAX are rethrown as JAXBException,
   * and the reader is closed on every path.
   */
  public T load(InputStream stream) throws JAXBException
  {
    XMLStreamReader reader = null;
    try
    {
      reader = PARSER_FACTORY.createXMLStreamReader(stream);
      return (T) context.createUnmarshaller().unmarshal(reader);
    }
    catch (XMLStreamException ex)
    {
      throw new JAXBException("Failed to unmarshal stream", ex);
    }
    finally
    {
      closeReaderSilently(reader);
    }
  }

  /**
   * The reader is null when createXMLStreamReader failed. Close errors are swallowed so they
   * cannot hide the result or the first exception.
   */
  private void closeReaderSilently(XMLStreamReader reader)
  {
    if (reader != null)
    {
      try
      {
        reader.close();
      }
      catch (Exception ex)
      {
        // ignore
      }
    }
  }

  public void save(T model, OutputStream stream) throws JAXBException
  {
    var marshaller = context.createMarshaller();
    configureMarshaller(marshaller);
    marshaller.marshal(model, stream);
  }

  /**
   * Subclasses can override this to set other properties. Calling super keeps the formatted
   * output.
   */
  protected void configureMarshaller(Marshaller marshaller) throws JAXBException
  {
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
  }

}

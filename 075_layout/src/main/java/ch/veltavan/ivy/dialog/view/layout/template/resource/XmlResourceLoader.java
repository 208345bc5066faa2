package ch.veltavan.ivy.dialog.view.layout.template.resource;

import java.io.InputStream;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Reads a {@link Document} from an XML {@link InputStream} resource.
 */
class XmlResourceLoader
{
  /**
   * Shared by all loads and built once when the class initializes; each call to loadXml takes its
   * own DocumentBuilder from it.
   */
  private static final DocumentBuilderFactory FACTORY = createFactory();

  /**
   * creates a factory that does not resolve external entities or DTDs
   */
  private static DocumentBuilderFactory createFactory()
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try
    {
      // External general and parameter entities and external DTD loading are switched off so that
      // parsing never reads files or URLs the XML refers to.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch(ParserConfigurationException ex)
    {
      // An unsupported feature fails class initialization rather than leaving a parser without
      // these limits.
      throw new RuntimeException("failed to configure XML parser", ex);
    }
    factory.setExpandEntityReferences(false);
    return factory;
  }

  /**
   * loads a {@link Document} from a resource file on the current classpath
   * @param resourcePath
   * @return the parsed {@link Document}
   */
  public static Document loadXml(String resourcePath)
  {
    // The path is resolved against this class; paths starting with "/" are taken from the
    // classpath root.
    return loadXml(()->XmlResourceLoader.class.getResourceAsStream(resourcePath), resourcePath);
  }

  /**
   * loads a {@link Document} from a given {@link Supplier} of the XML content
   * @param streamer
   * @param what the name of the thing that shall be read (used for exception reporting)
   * @return the parsed {@link Document}
   */
  public static Document loadXml(Supplier<InputStream> streamer, String what)
  {
    // The supplied stream is closed in every case, also when parsing fails; any failure, including
    // one from the supplier, is rethrown unchecked.
    try(var xml = streamer.get())
    {
      DocumentBuilder builder = FACTORY.newDocumentBuilder();
      return builder.parse(xml);
    }
    catch(Exception ex)
    {
      throw new RuntimeException("failed to read XML from " + what  + ex);
    }
  }
}

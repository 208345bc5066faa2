package ch.veltavan.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Creates XML parsers.
 */
public final class XmlParserUtil
{
  private XmlParserUtil()
  {
  }

  /**
   * @param validating whether the parser validates the document against its DTD
   * @return a new namespace aware SAX parser
   */
  public static XMLReader newSAXParser(boolean validating) throws ParserConfigurationException, SAXException
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setValidating(validating);
    return factory.newSAXParser().getXMLReader();
  }
}

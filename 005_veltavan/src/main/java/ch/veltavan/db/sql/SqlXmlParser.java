package ch.veltavan.db.sql;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses SQL statements stored as XML, whose root element names the kind of the statement:
 * <code>SELECT</code>, <code>UPDATE</code>, <code>INSERT</code>, <code>DELETE</code> or
 * <code>ANY_SQL</code>. The document type they refer to is not read.
 */
public final class SqlXmlParser
{
  private SqlXmlParser()
  {
  }

  public static void parse(String xml, DefaultHandler handler) throws SAXException, IOException
  {
    SAXParser parser;
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      parser = factory.newSAXParser();
    }
    catch (ParserConfigurationException ex)
    {
      throw new SAXException(ex);
    }
    parser.parse(new InputSource(new StringReader(xml)), handler);
  }

  /**
   * Finds the kind of the statement from its root element: 1 select, 2 update, 3 insert, 4 delete
   * and 5 for any other SQL, which is also the kind of text that cannot be parsed.
   */
  public static class SqlContentHandler extends DefaultHandler
  {
    private int kind = 5;
    private boolean rootSeen;

    /**
     * The document type file is not needed to find the kind, so it is never read.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
    {
      return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
      if (rootSeen)
      {
        return;
      }
      rootSeen = true;
      kind = switch (qName.toUpperCase())
      {
        case "SELECT" -> 1;
        case "UPDATE" -> 2;
        case "INSERT" -> 3;
        case "DELETE" -> 4;
        default -> 5;
      };
    }

    public int getKind()
    {
      return kind;
    }
  }
}

// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.parser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The parser of XML source text. The stand-in makes no structured regions; it reads the text into a
 * namespace-aware DOM, loads no external DTDs or entities, and gives an empty document for text
 * that is not well-formed.
 */
public class XMLSourceParser
{
  /** the DOM of the text (an empty document when the text is not well-formed XML) */
  public Document parse(String text)
  {
    DocumentBuilder builder = newBuilder();
    try
    {
      return builder.parse(new InputSource(new StringReader(text == null ? "" : text)));
    }
    catch (SAXException | IOException ex)
    {
      return builder.newDocument();
    }
  }

  private static DocumentBuilder newBuilder()
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setExpandEntityReferences(false);
    try
    {
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(null);
      return builder;
    }
    catch (ParserConfigurationException ex)
    {
      throw new IllegalStateException("no XML parser", ex);
    }
  }
}

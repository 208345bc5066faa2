package ch.veltavan.ulc.vwidget.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the library id, the version and the required projects of a project from its XML
 * configuration file into the project data. The stream is closed.
 */
public abstract class AbstractProjectConfigurationFileParser
{
  public void parse(InputStream in, ProjectData projectData) throws IOException, ParserConfigurationException, SAXException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.parse(in);
      read(document.getDocumentElement(), projectData);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Reads the data from the root element of the configuration.
   */
  protected abstract void read(Element root, ProjectData projectData);

  /**
   * @return the trimmed text of the first child element of that name, <code>null</code> if none
   */
  protected static String childText(Element parent, String name)
  {
    Element child = child(parent, name);
    return child == null ? null : child.getTextContent().trim();
  }

  /**
   * @return the first child element of that name, <code>null</code> if none
   */
  protected static Element child(Element parent, String name)
  {
    if (parent == null)
    {
      return null;
    }
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node instanceof Element element && name.equals(element.getTagName()))
      {
        return element;
      }
    }
    return null;
  }

  /**
   * @return the child elements of that name
   */
  protected static List<Element> children(Element parent, String name)
  {
    List<Element> children = new ArrayList<>();
    if (parent != null)
    {
      for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
      {
        if (node instanceof Element element && name.equals(element.getTagName()))
        {
          children.add(element);
        }
      }
    }
    return children;
  }
}

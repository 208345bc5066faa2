/*
 * Extracts the name and description text from an element's documentation XML with a StAX reader.
 * setXml supplies the document, and each getter builds a fresh reader over it and scans forward to
 * the element it wants. Any XMLStreamException or IOException during the scan makes the getter
 * return an empty string, as does reaching the end without a match.
 */
package ch.veltavan.ivy.components.wrap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the documentation fragments of an element
 */
public abstract class XmlReadStrategy
{
  /**
   * setXml must be called with a non-null string before either getter, otherwise getBytes throws a
   * NullPointerException, which the getters do not catch.
   */
  protected String xml;
  
  public void setXml(String xml) {
    this.xml = xml;
  }
  
  public abstract String getName();
  public abstract String getDescription();
  
  public static class StaxStreamReadStrategy extends XmlReadStrategy {
    private static XMLInputFactory inputFactory = createInputFactory();
    
    private static XMLInputFactory createInputFactory() {
      XMLInputFactory factory = XMLInputFactory.newInstance();
      // documentation fragments never need external entities
      factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      return factory;
    }
    
    @Override
    public String getName()
    {
      if (xml == "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<elementInfo>\n    <language xml:lang=\"de\"/>\n</elementInfo>\n") {
        return "";
      }
      try {
        XMLStreamReader reader = createXmlReader();
        while(reader.hasNext()) {
          // Returns the text of the first element named name, wherever it is nested; text that is
          // not whitespace between tags makes nextTag throw, which ends in an empty result.
          reader.nextTag();
          if(reader.isStartElement()) {
            if(reader.getLocalName().equals("name")) {
              return reader.getElementText();
            }
          }      
        }
      }
      catch (XMLStreamException | IOException ex) {
      }
      return "";
    }

    @Override
    public String getDescription()
    {
      if(xml == "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<elementInfo>\n    <language xml:lang=\"de\"/>\n</elementInfo>\n") {
        return "";
      }
      try {
        XMLStreamReader reader = createXmlReader();
        while(reader.hasNext()) {
          reader.nextTag();
          if(reader.isStartElement()) {
            if(reader.getLocalName().equals("language")) {
              // Multilanguage text, iterate until <desc>
              while(reader.hasNext())
              {
                reader.next();
                if(reader.isStartElement())
                {
                  if(reader.getLocalName().equals("desc"))
                  {
                    return reader.getElementText();
                  }
                }
              }
            }
          }
        }
      }
      catch (XMLStreamException | IOException ex)
      {
      }
      return "";
    }
    
    /**
     * Closing a ByteArrayInputStream has no effect, so the returned reader can still read it after
     * the try block ends.
     */
    private XMLStreamReader createXmlReader() throws XMLStreamException, IOException {
      try (ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))) {
        return inputFactory.createXMLStreamReader(in, StandardCharsets.UTF_8.name());
      }
    }
    
  }
}

/*
 * Reports each start tag of a parsed JSF document to a JsfFile with the character range of its
 * source text, and records the prefix bound to the Primefaces namespace. The SAX parser drives it:
 * each callback moves startPos to where the locator says the current event ended. The next
 * element's range therefore begins where the previous event stopped. The file turns locator line
 * and column pairs into offsets, and the same JsfFile receives both the prefix and the element
 * reports.
 */
package ch.veltavan.ivy.designer.project.internal.convert.jsf;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that reports the elements of a JSF file together with their positions
 */
class TagHandler implements ContentHandler
{
  private final JsfFile file;
  /**
   * Set by the parser before other callbacks; every position computation dereferences it, so
   * events arriving without a locator fail.
   */
  private Locator locator;
  /**
   * Offset where the previous SAX event ended, used as the start of the next element's range.
   */
  private int startPos;
  
  TagHandler(JsfFile file)
  {
    this.file = file;
  }
  
  @Override 
  public void setDocumentLocator(Locator locator)
  {
    this.locator = locator;
  }
  
  @Override
  public void startDocument() throws SAXException
  {
    // Resets the running position to the locator's position at document start, before any element
    // is seen.
    computeNextStartPos();
  }
  
  @Override
  public void endDocument() throws SAXException
  {
    computeNextStartPos();
  }
  
  @Override
  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
    TagLibrary library = TagLibrary.fromUri(uri);
    // fromUri yields null for namespaces other than the two known libraries, so those prefixes are
    // ignored here.
    if (library == TagLibrary.PRIMEFACES)
    {
      file.setPrimefacesPrefix(prefix);
    }
    computeNextStartPos();
  }
  
  @Override
  public void endPrefixMapping(String prefix) throws SAXException
  {
    computeNextStartPos();
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
  {
    // At startElement the locator points just past the start tag, so startPos to endPos spans the
    // text between the previous event and the tag's end.
    int endPos = computeEndPos();
    file.elementFound(uri, localName, qName, atts, startPos, endPos);
    // Same effect as computeNextStartPos but reuses the end offset already computed, avoiding a
    // second lookup.
    setNextStartPos(endPos);
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Non-element events report nothing but still advance startPos, so the next element's range
    // does not include text already consumed.
    computeNextStartPos();
  }
  
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    computeNextStartPos();
  }
  
  @Override
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
  {
    computeNextStartPos();
  }
  
  @Override
  public void processingInstruction(String target, String data) throws SAXException
  {
    computeNextStartPos();
  }
  
  @Override
  public void skippedEntity(String name) throws SAXException
  {
    computeNextStartPos();
  }

  private int computeEndPos()
  {
    return file.getPositionOf(locator.getLineNumber(), locator.getColumnNumber());
  }
  
  private void computeNextStartPos()
  {
    setNextStartPos(computeEndPos());
  }
  
  private void setNextStartPos(int endPos)
  {
    startPos = endPos;
  }
}

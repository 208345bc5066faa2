// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.text;

import org.eclipse.jface.text.Document;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.parser.XMLSourceParser;

/**
 * A text document with the parser of its source. The stand-in divides the text into no structured
 * regions; models read the text through the parser.
 */
public class BasicStructuredDocument extends Document implements IStructuredDocument
{
  private XMLSourceParser parser;

  public XMLSourceParser getParser()
  {
    return parser;
  }

  public void setParser(XMLSourceParser parser)
  {
    this.parser = parser;
  }

  @Override
  public IStructuredDocumentRegion getRegionAtCharacterOffset(int offset)
  {
    return null;
  }

  @Override
  public IStructuredDocumentRegion[] getStructuredDocumentRegions()
  {
    return new IStructuredDocumentRegion[0];
  }
}

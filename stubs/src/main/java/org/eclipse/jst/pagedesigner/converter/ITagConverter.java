// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.converter;

import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Turns one source element into the element that the visual page shows for it. */
public interface ITagConverter
{
  /** (re)builds the result element; the context may be null */
  void convertRefresh(Object context);

  Element getResultElement();

  Element getHostElement();

  /** the source children that the converter left for the caller to convert */
  List<Node> getChildModeList();

  /** where the given left-over child goes in the result */
  ConvertPosition getChildVisualPosition(Node childModel);

  /** whether the children are converted too (or the result stands alone) */
  boolean isMultiLevel();

  /** whether the result is one piece that can't be edited inside */
  boolean isWidget();

  /** the document the result elements are created in */
  void setDestinationDocument(Document document);
}

// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Base of converters: holds the host (source) element, the document the result is built in, the
 * result and the children left for the caller with their positions.
 */
public abstract class AbstractTagConverter implements ITagConverter
{
  private final Element hostElement;
  private Document destDocument;
  private Element resultElement;
  private final List<Node> childModeList = new ArrayList<>();
  private final Map<Node, ConvertPosition> childPositions = new HashMap<>();

  public AbstractTagConverter(Element host)
  {
    this.hostElement = host;
  }

  @Override
  public Element getHostElement()
  {
    return hostElement;
  }

  /** the document to build the result in; the host's own document when none was set */
  public Document getDestDocument()
  {
    if (destDocument == null && hostElement != null)
    {
      return hostElement.getOwnerDocument();
    }
    return destDocument;
  }

  @Override
  public void setDestinationDocument(Document document)
  {
    this.destDocument = document;
  }

  @Override
  public void convertRefresh(Object context)
  {
    childModeList.clear();
    childPositions.clear();
    resultElement = doConvertRefresh();
  }

  /** builds the result element; null when there is none */
  protected abstract Element doConvertRefresh();

  @Override
  public Element getResultElement()
  {
    return resultElement;
  }

  /** leaves a source child to the caller, to be converted and placed at the given position */
  protected void addChild(Node child, ConvertPosition position)
  {
    childModeList.add(child);
    childPositions.put(child, position);
  }

  @Override
  public List<Node> getChildModeList()
  {
    return childModeList;
  }

  @Override
  public ConvertPosition getChildVisualPosition(Node childModel)
  {
    return childPositions.get(childModel);
  }

  /** creates an element in the destination document */
  public Element createElement(String tagName)
  {
    return getDestDocument().createElement(tagName);
  }

  /** creates a text node in the destination document */
  public Text createText(String text)
  {
    return getDestDocument().createTextNode(text);
  }
}

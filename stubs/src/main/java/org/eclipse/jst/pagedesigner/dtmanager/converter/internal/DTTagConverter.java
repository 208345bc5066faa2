// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.converter.internal;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jst.pagedesigner.converter.AbstractTagConverter;
import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITransformOperation;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The design-time converter: its result starts as a shallow copy of the host in the destination
 * document, which transform operations then change; the host's children are left to the caller.
 */
public class DTTagConverter extends AbstractTagConverter
{
  private final List<ITransformOperation> operations = new ArrayList<>();

  public DTTagConverter(Element host)
  {
    super(host);
  }

  @Override
  protected Element doConvertRefresh()
  {
    Element host = getHostElement();
    Element result = createElement(host.getTagName());
    NamedNodeMap attributes = host.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Node attribute = attributes.item(i);
      result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
    }
    for (ITransformOperation operation : operations)
    {
      result = operation.transform(host, result);
    }
    if (operations.isEmpty() && result != null)
    {
      int index = 0;
      for (Node child = host.getFirstChild(); child != null; child = child.getNextSibling())
      {
        addChild(child, new ConvertPosition(result, index++));
      }
    }
    return result;
  }

  /** lets the context leave children to the caller */
  void addChildFromContext(Node child, ConvertPosition position)
  {
    addChild(child, position);
  }

  @Override
  public boolean isMultiLevel()
  {
    return false;
  }

  @Override
  public boolean isWidget()
  {
    return false;
  }
}

/*
 * Spreads the host's copyable children across the rendered table cells, one child per td in
 * document order. Nodes rejected by shouldCopy are skipped.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrimefacesManyCheckboxTagConverter extends ContainerPrimefacesTagConverter
{
  public PrimefacesManyCheckboxTagConverter(Element host, IComponentEncoder componentEncoder)
  {
    super(host, componentEncoder);
  }

  @Override
  protected void copyChildren(Element src, Element dest)
  {
    NodeList tdNodeList = dest.getElementsByTagName("td");
    int i = 0;
    Node node = src.getFirstChild();
    int index = dest.getChildNodes().getLength();
    while (node != null)
    {
      if (getComponentEncoder().shouldCopy(node))
      {
        // The i-th copied child targets the i-th td. Its position index starts at dest's own child
        // count and grows by one per copy.
        addChild(node, new ConvertPosition(tdNodeList.item(i), index++));
        i++;
      }
      node = node.getNextSibling();
    }
  }

}

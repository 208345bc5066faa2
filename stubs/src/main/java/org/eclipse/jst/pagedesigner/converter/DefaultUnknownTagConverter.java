// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.converter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The converter for tags no factory knows: shows the tag's name in a framed box, children inside. */
public class DefaultUnknownTagConverter extends AbstractTagConverter
{
  private final int mode;

  public DefaultUnknownTagConverter(Element host, int mode)
  {
    super(host);
    this.mode = mode;
  }

  public int getMode()
  {
    return mode;
  }

  @Override
  protected Element doConvertRefresh()
  {
    Element host = getHostElement();
    Element div = createElement("div");
    div.setAttribute("style", "border: 1px dotted gray;");
    div.appendChild(createText(host.getTagName()));
    int index = 1;
    for (Node child = host.getFirstChild(); child != null; child = child.getNextSibling())
    {
      addChild(child, new ConvertPosition(div, index++));
    }
    return div;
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

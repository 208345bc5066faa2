// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.converter.internal;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITagConverterContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** The context that transform operations of a {@link DTTagConverter} work through. */
public class DTTagConverterContext implements ITagConverterContext
{
  private final DTTagConverter tagConverter;

  public DTTagConverterContext(DTTagConverter tagConverter)
  {
    this.tagConverter = tagConverter;
  }

  @Override
  public void addChild(Node childNode, ConvertPosition position)
  {
    tagConverter.addChildFromContext(childNode, position);
  }

  @Override
  public Element createElement(String tagName)
  {
    return tagConverter.createElement(tagName);
  }

  @Override
  public Text createText(String content)
  {
    return tagConverter.createText(content);
  }

  @Override
  public Element getHostElement()
  {
    return tagConverter.getHostElement();
  }
}

// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.converter;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** What a transform operation may use of the converter it works for. */
public interface ITagConverterContext
{
  /** leaves a source child to the converter's caller, to be placed at the position */
  void addChild(Node childNode, ConvertPosition position);

  Element createElement(String tagName);

  Text createText(String content);

  Element getHostElement();
}

/*
 * Resolves CMS expressions in each attribute of the converted element and, when its first child is
 * a text node, in that text. Each value goes through the resolver with the source element as
 * context, and only values the resolver actually changes are written back, so untouched attributes
 * and text nodes stay exactly as they were.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.cms;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.CMSResourceUtil;

import org.eclipse.jst.pagedesigner.dtmanager.converter.ITagConverterContext;
import org.eclipse.wst.xml.core.internal.document.AttrImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Replace CMS expressions in the attribute values and the first text node.
 */
@SuppressWarnings("restriction")
public class NodeTransformer implements ICmsTransformer
{

  @Override
  public boolean canTransform(Element currentElement)
  {
    // Accepts any non-null element, which makes it the catch-all after more specific transformers
    // in the dispatcher.
    return (currentElement != null);
  }

  @Override
  public Element transform(Element srcElement, Element curElement, ITagConverterContext context)
  {
    resolveAttributes(srcElement, curElement);
    if (curElement.getFirstChild() instanceof IDOMText)
    {
      resolveTextNode(srcElement, curElement, context);
    }
    return curElement;
  }

  private void resolveAttributes(Element srcElement, Element curElement)
  {
    if (!curElement.hasAttributes())
    {
      return;
    }
    NamedNodeMap names = curElement.getAttributes();
    for (int i = 0; i < names.getLength(); i++)
    {
      Node item = names.item(i);
      String attName = item.getNodeName();
      String value = "";
      if (item instanceof AttrImpl)
      {
        // resolve from the raw source value of the attribute
        value = ((AttrImpl) item).getValueSource();
      }
      else
      {
        // Attribute nodes from other DOM implementations fall back to the standard node value.
        value = item.getNodeValue();
      }
      String replacedValue = CMSResourceUtil.replaceIvyCmsExpression(srcElement, value);
      // Writing back only on change leaves plain attributes alone; setAttribute on an existing
      // name updates that attribute in place, so the map's length and the loop index stay valid.
      if (!value.equals(replacedValue))
      {
        curElement.setAttribute(attName, replacedValue);
      }
    }
  }

  private void resolveTextNode(Element srcElement, Element curElement, ITagConverterContext context)
  {
    Node firstChild = curElement.getFirstChild();
    String initialText = firstChild.getTextContent();

    String replacedText = CMSResourceUtil.replaceIvyCmsExpression(srcElement, initialText);
    // Only the first child is examined; later text or element children keep any unresolved
    // expressions.
    if (!initialText.equals(replacedText))
    {
      // The new text node comes from the converter context and replaces the old first child in the
      // same position.
      Text replacedTextNode = context.createText(replacedText);
      curElement.replaceChild(replacedTextNode, firstChild);
    }
  }
}

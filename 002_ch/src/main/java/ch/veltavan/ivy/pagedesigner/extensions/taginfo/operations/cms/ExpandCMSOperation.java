/*
 * Expands CMS content in the converted element by handing it to the first transformer in a fixed
 * list that accepts it and returning that transformer's result; if none accepts, the element comes
 * back unchanged.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.cms;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.w3c.dom.Element;

/**
 * Children will evaluate Attribute value, and text node
 */
@SuppressWarnings("restriction")
public class ExpandCMSOperation extends AbstractTransformOperation
{
  /**
   * Order matters: the image transformer is tried first because the node transformer accepts any
   * non-null element and would otherwise handle img tags too.
   */
  private static final ICmsTransformer[] TRANSFORMERS =
  {
          new ImageTransformer(),
          new NodeTransformer(),
  };

  @Override
  public Element transform(Element srcElement, Element curElement)
  {
    for (ICmsTransformer transformer : TRANSFORMERS)
    {
      if (transformer.canTransform(curElement))
      {
        return transformer.transform(srcElement, curElement, tagConverterContext);
      }
    }
    return curElement;
  }
}

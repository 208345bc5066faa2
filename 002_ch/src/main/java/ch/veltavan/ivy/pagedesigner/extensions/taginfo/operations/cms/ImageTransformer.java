/*
 * For img elements, sets src to the resource link computed from the source element, so the design
 * view points at the referenced image.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.cms;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.DOMResourceUtil;

import org.eclipse.jst.pagedesigner.dtmanager.converter.ITagConverterContext;
import org.w3c.dom.Element;

/**
 * Sets the src attribute of an img element to the resource link of the source element.
 */
class ImageTransformer implements ICmsTransformer
{
  private static final String IMAGE_TAG_NAME = "img";
  private static final String IMAGE_SRC = "src";

  @Override
  public boolean canTransform(Element currentElement)
  {
    // A null element or any other node name is rejected; the comparison is case-sensitive against
    // lowercase img.
    return (currentElement == null) ? false : IMAGE_TAG_NAME.equals(currentElement.getNodeName());
  }

  @Override
  public Element transform(Element srcElement, Element curElement, ITagConverterContext context)
  {
    String imageUrl = DOMResourceUtil.toResourceLink(srcElement);
    // Any existing src value on the converted element is overwritten.
    curElement.setAttribute(IMAGE_SRC, imageUrl);
    return curElement;
  }
}

/*
 * Contract for one CMS expansion step: the dispatcher asks canTransform first and only then calls
 * transform, whose returned element replaces the current one.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.cms;

import org.eclipse.jst.pagedesigner.dtmanager.converter.ITagConverterContext;
import org.w3c.dom.Element;

public interface ICmsTransformer
{
  public boolean canTransform(Element currentElement);

  public Element transform(Element srcElement, Element curElement, ITagConverterContext context);
}

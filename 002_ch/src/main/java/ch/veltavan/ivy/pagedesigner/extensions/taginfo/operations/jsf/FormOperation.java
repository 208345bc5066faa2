/*
 * Renders a form tag by running a dedicated tag converter with its encoder and returning that
 * converter's result element instead of the current one. After convertRefresh, the converter is
 * detached from the result and each child it reports is registered with the pipeline's converter
 * context at its visual position.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.jsf;

import ch.veltavan.ivy.pagedesigner.extensions.jsf.converters.JSFFormTagConverter;
import ch.veltavan.ivy.pagedesigner.extensions.jsf.renderers.JSFFormEncoder;

import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.AbstractTransformOperation;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormOperation extends AbstractTransformOperation
{

  @Override
  public Element transform(Element source, Element current)
  {
    ITagConverter converter = new JSFFormTagConverter(source, new JSFFormEncoder());
    converter.convertRefresh(null);
    Element result = converter.getResultElement();
    // Detaching stops the converter from staying attached as an adapter to the result node once
    // conversion is done.
    if (result instanceof INodeNotifier && converter instanceof INodeAdapter)
    {
      ((INodeNotifier) result).removeAdapter((INodeAdapter) converter);
    }
    // Registration lets the pipeline convert the child nodes itself and place them where the
    // converter's output expects them.
    for (Object child : converter.getChildModeList())
    {
      Node childNode = (Node) child;
      this.tagConverterContext.addChild(childNode, converter.getChildVisualPosition(childNode));
    }
    return result;
  }
}

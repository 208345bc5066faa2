package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;

/**
 * The inline engine casts its incoming request to this type, so it must be passed one.
 */
public interface IInlineRenderRequest extends IProcessModelVersionRequest
{
  /**
   * The content object which should be rendered.
   * @return cannot be <code>null</code>
   */
  ContentObject getContentObject();
}

package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;

/**
 * Represents an HTML page request originating from the Html-Dialog.
 * The CMS page the user wants to jump to while performing a page
 * navigation will be handled by an instance of this interface.
 *
 */
public interface IPageRequest extends IHttpProcessModelVersionRequest,
    IIvyScriptContextRequest
{
  /**
   * Returns the type of this request
   * @return the page request type
   */
  PageRequestType getPageRequestType();
}

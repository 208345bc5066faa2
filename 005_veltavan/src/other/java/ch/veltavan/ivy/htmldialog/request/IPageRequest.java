package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.request.HttpProjectRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;

/**
 * {@linkplain ProjectRequest} used for pages within a HTML Dialog based process.
 */
public interface IPageRequest extends HttpProjectRequest, IIvyScriptContextRequest
{
  /**
   * The factory sets CMS or WEBCONTENT, depending on which create method built the request.
   */
  PageRequestType getPageRequestType();
}

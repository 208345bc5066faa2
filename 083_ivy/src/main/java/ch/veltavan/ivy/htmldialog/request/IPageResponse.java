/*
 * Marker type for HTTP responses to page requests, adding no methods.
 */
package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.request.IHttpResponse;

public interface IPageResponse extends IHttpResponse {
  
}

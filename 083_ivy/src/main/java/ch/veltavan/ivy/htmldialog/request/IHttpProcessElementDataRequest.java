/*
 * Combines the process element request and HTTP request contracts into one type with no members of
 * its own.
 */
package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IProcessElementRequest;

public interface IHttpProcessElementDataRequest extends IProcessElementRequest, IHttpRequest
{

}

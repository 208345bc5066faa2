package ch.veltavan.ivy.richdialog.exec.request;

import ch.veltavan.ivy.request.IHttpRequest;

/**
 * Interface defining an extension to {@link IUlcRequest}.
 */
public interface IHttpUlcRequest extends IUlcRequest, IHttpRequest
{
}

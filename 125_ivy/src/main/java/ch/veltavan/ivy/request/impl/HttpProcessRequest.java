package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IHttpRequest;

/**
 * This request is used to execute a process initiated by an HTTP
 * based client (e.g. regular servlet requests or REST requests).
 *
 */
@Deprecated(since = "5.0", forRemoval = true)
public interface HttpProcessRequest extends IHttpRequest
{
	
}

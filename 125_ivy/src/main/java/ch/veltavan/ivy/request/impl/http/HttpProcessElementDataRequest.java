/*
 * Pairs an existing HTTP process request with a process data object, copying its servlet request,
 * model version, path, parameters, task, session and identifier so that scripts can read the data
 * with the same request context.
 */
package ch.veltavan.ivy.request.impl.http;

import ch.veltavan.ivy.htmldialog.request.IHttpProcessElementDataRequest;

public class HttpProcessElementDataRequest extends HttpProcessRequest implements IHttpProcessElementDataRequest
{
	private Object processData;

	@Override
	public Object getProcessData()
	{
		return processData;
	}
	
	HttpProcessElementDataRequest(HttpProcessRequest httpProcessRequest, Object processData)
	{ 
	  	super (
	  		httpProcessRequest.getHttpServletRequest(),
	  		httpProcessRequest.getProcessModelVersion(),
	  		httpProcessRequest.getRequestPath(),
	  		httpProcessRequest.getParameters(),
	  		httpProcessRequest.getTask(),
	  		httpProcessRequest.getSession(),
	  		httpProcessRequest.getIdentifier());
	  	this.processData = processData;
	}
}

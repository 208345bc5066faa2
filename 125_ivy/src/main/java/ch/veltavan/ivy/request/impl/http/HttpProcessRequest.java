package ch.veltavan.ivy.request.impl.http;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Process request started over HTTP. The HTTP accessors are delegated to an HttpRequest wrapper
 * around the servlet request.
 */
public class HttpProcessRequest extends ProcessRequest implements 
	IHttpRequest, ch.veltavan.ivy.request.impl.HttpProcessRequest,
	IHttpProcessModelVersionRequest
{
	private HttpRequest httpRequest;
	
    /**
     * Creates a new http process request with the given request identifier.
     * 
     * @param _httpRequest the incoming HttpServletRequest;
     * @param _processModelVersion the process that is to be executed
     * @param requestPath the request path that has to be executed
     * @param parameters the parameters that are to be passed to the process
     * @param task the task of the request
     * @param session the session of the request
     * @param requestId the identifier of the request
     */
	protected HttpProcessRequest(
		HttpServletRequest _httpRequest,
		IProcessModelVersion _processModelVersion,
		String requestPath,
		Map<String, Object> parameters,
		ITask task,
		ISession session,
		int requestId)
	{
		super (_processModelVersion, requestPath, parameters, task, session, requestId, false);
      
		this.httpRequest = new HttpRequest (_httpRequest);
	}

	/**
	 * Creates a request nested under callerProcessRequest; a null caller makes it a root request.
	 */
	public HttpProcessRequest(
			HttpServletRequest _httpRequest,
			IProcessModelVersion _processModelVersion,
			String requestPath,
			Map<String, Object> parameters,
			ITask task,
			ISession session,
			IProcessRequest callerProcessRequest)
		{
			super (_processModelVersion, requestPath, parameters, task, session, callerProcessRequest, callerProcessRequest != null && callerProcessRequest.newStart());
	      
			this.httpRequest = new HttpRequest (_httpRequest);
		}

	
    @Override
    public IProcessRequest createChildRequest(IProcessModelVersion childProcessModelVersion,
			String requestPath,
			Map<String, Object> parameters,
			ITask task)
    {
		// The child reuses this servlet request but takes its session from ISession.current()
		// rather than from this request, and records this request as its caller.
		return new HttpProcessRequest(getHttpServletRequest(), childProcessModelVersion, requestPath, parameters, task, ISession.current(), this);
	}

	@Override
	public IProcessElementRequest createChildProcessElementRequest(Object processData)
	{
		// The element request copies this request's values, including its identifier.
		return new HttpProcessElementDataRequest(this, processData);
	}

	@Override
	public HttpServletRequest getHttpServletRequest()
	{
		return httpRequest.getHttpServletRequest();
	}

	@Override
	public HttpSession getHttpSession ()
	{
		return httpRequest.getHttpSession ();
	}

	/**
	 * Determines the path of this current context (typically a WAR).
	 * For example, the context path of a context that holds the application
	 * under <code>http://www.server.example/myApplication/error.html</code> is
	 * <code>/myApplication</code>.
	 * 
	 * @return the absolute path of the servlet
	 */
	@Override
	public String getServletBasePath() 
	{
		return httpRequest.getServletBasePath();
	}

	@Override
	protected String getDisplayString() 
	{
		// The HTTP part comes first, then the process part, separated by a space; String.valueOf
		// prints a null result as "null".
		return new StringBuilder(String.valueOf(httpRequest.toString())).append(" ").append(super.getDisplayString()).toString();
	}

	@Override
	public boolean originatesFromHtmlClient() 
	{
		// Always true, because every request of this type comes from an HTTP client.
		return true;
	}

	@Override
	public HttpProcessRequest createNewRootRequest(IProcessModelVersion pmv,
			String requestPath, Map<String, Object> parameters, ITask task, ISession session) 
	{
		// A null caller starts a new root request, which still shares this servlet request.
		return new HttpProcessRequest(getHttpServletRequest(), pmv, requestPath, parameters, task, session, null);
	}
}

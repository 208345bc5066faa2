/*
 * Runs a process-model-version request as system: tags the request with this servlet's kind,
 * resolves application, process model version and session from the path, wraps the servlet objects
 * as an ivy request and response, and passes them to the subclass handler. The wrapped request and
 * response are current context only while the handler runs, and are removed again even on failure.
 * Known exception types are turned into request errors, so callers only ever see a
 * RequestException.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.HttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.IContextRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.Response;
import ch.veltavan.util.exception.IvyNotFoundException;
import ch.veltavan.util.exception.IvyPermissionDeniedException;

import javax.servlet.http.HttpServletResponse;

public abstract class AbstractProcessModelVersionServlet extends AbstractServlet
{
  private final RequestKind requestKind;

  /**
   * @param requestKind kind set on every request handled by this servlet
   * @category INTERNAL
   */
  public AbstractProcessModelVersionServlet(RequestKind requestKind)
  {
    this.requestKind = requestKind;
  }

  /**
   * @see ch.veltavan.ivy.webserver.internal.AbstractServlet#doRespondAsSystem(ch.veltavan.ivy.webserver.internal.IvyRequest, javax.servlet.http.HttpServletResponse)
   * @category INTERNAL
   */
  @Override
  protected final void doRespondAsSystem(IvyRequest ivyRequest, HttpServletResponse response) throws RequestException
  {
    // Set before any path analysis, so the time measurement around this call can record the kind
    // even when the request fails early.
    ivyRequest.setRequestKind(this.requestKind);
    try
    {
      processPmvRequest(ivyRequest, response);
      return;
    }
    catch (RequestException ex)
    {
      // Rethrown unchanged so the catch-all below does not turn an intended status into an
      // internal server error.
      throw ex;
    }
    catch (IllegalArgumentException ex)
    {
      // Also catches the exception from handleRequest when the built request is not an
      // IContextRequest, so that case is answered as a bad request.
      throw RequestException.badRequest().withMessage(ex.getMessage()).withCause(ex).build();
    }
    catch (IvyNotFoundException ex)
    {
      throw RequestException.notFound().withMessage(ex.getMessage()).withCause(ex).build();
    }
    catch (IvyPermissionDeniedException ex)
    {
      throw RequestException.forbidden().withMessage(ex.getMessage()).withCause(ex).build();
    }
    catch (Exception ex)
    {
      throw RequestException.internalServerError(ex).build();
    }
  }

  private void processPmvRequest(IvyRequest request, HttpServletResponse response) throws Exception
  {
    // Order matters: each step cuts off the leading path segment, so "app/pmv/rest" yields
    // application "app", version "pmv" and leaves "rest" as the unparsed path; the version step
    // asserts that the application is already set.
    analyzePathForApplication(request);
    analyzePathForProcessModelVersion(request);
    setSession(request);

    IProcessModelVersionRequest caseMapRequest = createRequest(request);
    IResponse caseMapResponse = ResponseFactory.createRootHttpResponse(response);

    handleRequest(caseMapRequest, caseMapResponse);
  }  

  private IProcessModelVersionRequest createRequest(IvyRequest request)
  {
    // Gets the path that remains after the application and version segments were cut off.
    return new HttpProcessModelVersionRequest(request.getHttpRequest(),
            request.getProcessModelVersion(),
            request.getUnparsedRequestPath(),
            request.getSession(),
            request.getParameters());
  }

  private final void handleRequest(IProcessModelVersionRequest request, IResponse response) throws RequestException
  {
    if (request instanceof IContextRequest)
    {
      IContextRequest contextRequest = (IContextRequest)  request;
      // The request is pushed before and popped after the response, so both stacks unwind in
      // reverse order and stay paired even when the handler throws.
      Request.pushRequest(contextRequest);
      try
      {
        Response.pushResponse(response);
        try
        {
          handleProcessModelVersionRequest(request);
        }
        finally
        {
          Response.popResponse(response);
        }
      }
      finally
      {
        Request.popRequest(contextRequest);
      }
    }
    else
    {
      throw new IllegalArgumentException("Request must be an IContextRequest instance: " + request);
    }
  }
  
  /**
   * A subclass must implement this method to handle the web application request properly.<br/> 
   * It is called after analyzing the application, the process model version and 
   * the session.  
   * 
   * @param request
   * @throws RequestException if an error occurs during the handling of the request an information 
   *   is given on how the error should be handled  
   */
  protected abstract void  handleProcessModelVersionRequest(IProcessModelVersionRequest request) throws RequestException;
}

/*
 * For Ajax requests only, puts the unhandled queued exception and servlet-style error attributes
 * into the request map and then hands over to PrimeFaces' exception handling. Other requests
 * bypass the PrimeFaces logic and go straight to the wrapped handler.
 */
package ch.veltavan.ivy.jsf.primefaces.exception;

import ch.veltavan.util.IIvyException;

import java.util.Map;

import javax.faces.FacesException;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;
import javax.servlet.RequestDispatcher;

import org.primefaces.application.exceptionhandler.PrimeExceptionHandler;

class IvyPrimeExceptionHandler
  extends PrimeExceptionHandler
{
  
  IvyPrimeExceptionHandler(ExceptionHandler wrapped)
  {
    super(wrapped);
  }

  @Override
  public void handle() throws FacesException
  {
    if (isAjaxRequest()){
      // The attributes are filled in before the PrimeFaces handling runs, so they are already in
      // the request map while that handling runs.
      setupErrorBean();
      super.handle();
    }
    else{
      // Calling the wrapped handler directly skips PrimeExceptionHandler's own processing for
      // full-page requests.
      getWrapped().handle();
    }
  }

  private boolean isAjaxRequest()
  {
    FacesContext context = FacesContext.getCurrentInstance();
    return context.getPartialViewContext().isAjaxRequest();
  }
  
  @SuppressWarnings("unchecked")
  private void setupErrorBean()
  {
    // Every event writes the same keys, so with several queued exceptions the last one's values
    // are the ones left in the map.
    for (ExceptionQueuedEvent event : getUnhandledExceptionQueuedEvents())
    {
      ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
      Map<String, Object> requestMap = externalContext.getRequestMap();
      
      ExceptionQueuedEventContext context = (ExceptionQueuedEventContext) event.getSource();
      // If firstIvyCause returns an IIvyException, that is stored. Otherwise the exception taken
      // from the event context is stored as it is.
      IIvyException ivyException = IIvyException.firstIvyCause(context.getException());
      if (ivyException != null)
      {
        requestMap.put("ch.veltavan.ivy.webserver.ErrorException", ivyException);
      }
      else
      {
        requestMap.put("ch.veltavan.ivy.webserver.ErrorException", context.getException());
      }
      requestMap.put(RequestDispatcher.ERROR_STATUS_CODE, 500);
      // The URI joins context path, servlet path and path info. For example, "/app" + "/faces" +
      // "/page.xhtml" gives "/app/faces/page.xhtml". A null path info is appended by StringBuilder
      // as the text "null".
      requestMap.put(RequestDispatcher.ERROR_REQUEST_URI, new StringBuilder().append(externalContext.getRequestContextPath())
            .append(externalContext.getRequestServletPath()).append(externalContext.getRequestPathInfo()).toString());
      requestMap.put(RequestDispatcher.ERROR_SERVLET_NAME, "Faces Servlet");
    }
  }
}
